/*
 * Fires a delayed callback. Starting the timer schedules onAppExits and sets wasInBackground after
 * 5000 ms on the Timer's background thread, unless stopActivityTransitionTimer runs first, which
 * cancels the callback and clears the flag.
 */
package galvarix.jallelia.com.secondcanvas.util;

import java.util.Timer;
import java.util.TimerTask;

public class ExitAppDetector {
  private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 5000;
  private Timer mActivityTransitionTimer;
  private TimerTask mActivityTransitionTimerTask;
  public boolean wasInBackground;
  public onAppExitListener listener;


  public ExitAppDetector(onAppExitListener listener) {
    this.listener = listener;
  }

  public void startActivityTransitionTimer() {
    this.mActivityTransitionTimer = new Timer();
    this.mActivityTransitionTimerTask = new TimerTask() {
      public void run() {
        if (listener != null) {
          listener.onAppExits();
        }
        wasInBackground = true;
      }
    };

    this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
        MAX_ACTIVITY_TRANSITION_TIME_MS);
  }

  /**
   * Cancels only the most recently started timer and task; Timer.cancel also ends that timer's
   * thread, which is why each start creates a new Timer.
   */
  public void stopActivityTransitionTimer() {
    if (this.mActivityTransitionTimerTask != null) {
      this.mActivityTransitionTimerTask.cancel();
    }

    if (this.mActivityTransitionTimer != null) {
      this.mActivityTransitionTimer.cancel();
    }

    this.wasInBackground = false;
  }

  public interface onAppExitListener {
    void onAppExits();
  }


}
