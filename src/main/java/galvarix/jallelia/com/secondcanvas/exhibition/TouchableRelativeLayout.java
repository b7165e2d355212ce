/*
 * A RelativeLayout that reports touches on its children to a ScreenTouchListener without consuming
 * them, so any interaction can reset a timeout.
 */
package galvarix.jallelia.com.secondcanvas.exhibition;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchableRelativeLayout extends RelativeLayout implements TimeOutContract.TimeOutRestarterView {

    private TimeOutContract.ScreenTouchListener listener;

    public TouchableRelativeLayout(Context context) {
        super(context);
    }

    public TouchableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScrenTouchListener(TimeOutContract.ScreenTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("touchableRelativeLayout", "Recibo touch en onTouchEvent");
        // The layout never consumes a gesture itself; it only watches gestures on their way to its
        // children.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The interception pass sees events that are heading to children. Returning false below
        // never takes them, so the children still receive them.
        if(listener != null) {
            listener.onScreenTouch();
        }
        Log.i("touchableRelativeLayout", "Recibo touch en onInterceptTouchEvent");
        return false;
    }
}
