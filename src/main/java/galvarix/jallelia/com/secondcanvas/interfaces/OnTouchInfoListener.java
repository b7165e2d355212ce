/*
 * Single-method callback whose signature matches the presenter's dispatchVisorTouchEvent.
 */
package galvarix.jallelia.com.secondcanvas.interfaces;

import android.view.MotionEvent;

public interface OnTouchInfoListener {
    void dispatchVisorTouchEvent(MotionEvent ev);
}
