/*
 * Pairs a listener that receives MotionEvents with a deliverer that stores and returns that single
 * listener.
 */
package galvarix.jallelia.com.secondcanvas.exhibition;

import android.view.MotionEvent;

public class MultiTouchContract {
    public interface OnMultiTouchEventListener {
        void onMultiTouch(MotionEvent event);
    }

    public interface OnMultiTouchEventDeliverer{
        void setMultiTouchEventListener(OnMultiTouchEventListener listener);

        OnMultiTouchEventListener getMultiTouchEventListener();
    }
}
