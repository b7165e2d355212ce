/*
 * Runs an inactivity timeout on a background thread that checks a deadline once per second and
 * then reports expiry on the main thread. restartTimer moves the deadline forward; touches
 * reported through onScreenTouch call it. startTimer needs a listener, resets the deadline and
 * starts at most one live thread. stopTimer interrupts that thread.
 */
package galvarix.jallelia.com.secondcanvas.exhibition;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Class to manage timeout. Create an instance and call startTimer() while activity is onResume()
 */

public class TimeOutController implements TimeOutContract.ScreenTouchListener {

    private long mEndTime;
    /**
     * Used in seconds when the constructor receives a value of zero or less.
     */
    private static int DEFAULT_TIME_OUT = 60;
    private static final int SLEEP_TIME_MS = 1000;
    private int mTimeOutMs;
    private Thread timeOutThread;

    private TimeOutContract.TimeOutListener mListener;



    /**
     * tiempoMaximo is in seconds; for example, 30 becomes 30000 ms.
     */
    public TimeOutController(int tiempoMaximo, TimeOutContract.TimeOutListener listener){
        mTimeOutMs = DEFAULT_TIME_OUT * 1000;
        if(tiempoMaximo > 0) {
            mTimeOutMs = tiempoMaximo * 1000;
        }
        mListener = listener;

    }

    /**
     * The value has no positive check and only takes effect at the next restartTimer, because that
     * is where mEndTime is computed.
     */
    public void setTimeOut(int tiempoMaximo) {
        mTimeOutMs = tiempoMaximo * 1000;
    }

    public void startTimer() {
        if(mListener == null) return;
        restartTimer();
        // The deadline is refreshed even when a thread is already running, so calling startTimer
        // again simply extends the timeout.
        if(timeOutThread != null && timeOutThread.isAlive()) {
            return;
        }
        timeOutThread = new Thread(runnable);
        timeOutThread.start();

        Log.i("TimeOutController", "start timer");
    }

    public void stopTimer() {
        if(!(timeOutThread == null || !timeOutThread.isAlive()))        {
            timeOutThread.interrupt();
            timeOutThread = null;
        } else {
            return;
        }
        Log.i("TimeOutController", "stop timer");
    }

    public void restartTimer() {
        mEndTime = System.currentTimeMillis() + mTimeOutMs;
        Log.i("TimeOutController", "restart timer");
    }

    /**
     * The deadline is reread on every pass. With a 60 s timeout and a touch at 30 s, the loop runs
     * on until 90 s, and expiry can be seen up to one second late.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            while(System.currentTimeMillis()<mEndTime){
                try {
                    Thread.sleep(SLEEP_TIME_MS);
                } catch (InterruptedException e) {
                    Log.i("TimeOutController", "thread sale");
                    // An interrupt from stopTimer ends the thread without sending the timeout
                    // message.
                    return;
                }
            }
            Log.i("TimeOutController", "thread manda mensaje");
            // The Handler is bound to the main Looper, so onTimeOut runs on the UI thread.
            timeOutHandler.sendEmptyMessage(0);
        }
    };

    Handler timeOutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if(mListener != null) mListener.onTimeOut();

            super.handleMessage(msg);
        }
    };

    @Override
    public void onScreenTouch() {
        restartTimer();
    }
}
