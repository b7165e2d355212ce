/*
 * Declares the callbacks that link a touch-reporting view and a timeout timer.
 */
package galvarix.jallelia.com.secondcanvas.exhibition;

public class TimeOutContract {
    public interface TimeOutListener {
        void onTimeOut();
    }

    public interface ScreenTouchListener{
        void onScreenTouch();
    }

    public interface TimeOutRestarterView {
        void setScrenTouchListener(ScreenTouchListener listener);
    }
}
