/*
 * Draws a pointer drawable centred on every touch point it is handed. The constructor registers
 * the view with its Context, which must implement OnMultiTouchEventDeliverer, so points arrive
 * through onMultiTouch and not through this view's own onTouchEvent. onMultiTouch copies up to ten
 * pointer positions into a preallocated PointF array and a count, then calls invalidate. onDraw
 * then draws one marker for each stored point from that shared state.
 */
package galvarix.jallelia.com.secondcanvas.exhibition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import galvarix.jallelia.com.secondcanvas.R;

public class ShowTouchesView extends View implements MultiTouchContract.OnMultiTouchEventListener {

    PointF pointers[];
    int nPointers;

    /**
     * Field initializers run after the View super constructor returns, so getContext() already
     * holds the context here.
     */
    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.pointer);

    public static final int SIZE_X = 0;
    public static final int SIZE_Y = 1;
    /**
     * Half the drawable's intrinsic width and height, used to centre each marker on its touch
     * point.
     */
    int [] midDrawSize = new int[2];

    public ShowTouchesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        midDrawSize[SIZE_X] = drawable.getIntrinsicWidth() / 2;
        midDrawSize[SIZE_Y] = drawable.getIntrinsicHeight() / 2;

        if(context instanceof MultiTouchContract.OnMultiTouchEventDeliverer) {
            ((MultiTouchContract.OnMultiTouchEventDeliverer)context).setMultiTouchEventListener(this);
        } else {
            // Failing at construction makes a missing deliverer show up at once, rather than as a
            // view that never draws.
            throw new RuntimeException(context.toString() + " must implement OnMultiTouchEventDeliverer");
        }
        // Ten PointF objects are allocated once and reused, so handling an event allocates
        // nothing.
        pointers = new PointF[10];
        nPointers = 0;
        for(int i = 0; i < pointers.length; i++) {
            pointers[i] = new PointF();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        for(int i = 0; i < nPointers; i++) {
            PointF pointer = pointers[i];
            // The bounds are centred on the point: a 40x40 drawable at touch (100, 50) gets bounds
            // (80, 30, 120, 70).
            drawable.setBounds((int)(pointer.x - midDrawSize[SIZE_X]),
                               (int)(pointer.y - midDrawSize[SIZE_Y]),
                               (int)(pointer.x + midDrawSize[SIZE_X]),
                               (int)(pointer.y + midDrawSize[SIZE_Y]));
            drawable.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines every gesture, leaving touches to other views; points reach
        // this view only through onMultiTouch.
        return false;
    }

    @Override
    public void onMultiTouch(MotionEvent event) {
        // The count is reset first, so any action other than DOWN, POINTER_DOWN or MOVE leaves
        // zero points and clears the markers.
        nPointers = 0;
        // Masking removes the pointer-index bits, so POINTER_DOWN is recognised for any finger.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if(action == MotionEvent.ACTION_DOWN
                || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_MOVE) {
            // This local count shadows the field and is capped at the array size of ten; the loop
            // raises this.nPointers once per copied point.
            int nPointers = event.getPointerCount();
            if(nPointers > 10) nPointers = 10;
            for(int i = 0; i < nPointers; i++) {
                pointers[i].x = event.getX(i);
                pointers[i].y = event.getY(i);
                this.nPointers++;
            }
            invalidate();
            return;
        }
        // For UP, POINTER_UP, CANCEL and other actions, the redraw erases all markers until a
        // later MOVE fills the array again.
        invalidate();
    }

    /**
     * Rotates the local point about the view origin by the view's rotation and adds the on-screen
     * position. For example, (3, 4) with rotation 90 gives magnitude 5 and angle 143.13 degrees,
     * which becomes (-4, 3) plus the screen offset.
     */
    void getRowPoint(MotionEvent event, int pointerIndex, PointF point) {
        int[] pos = new int[] {0, 0};
        getLocationOnScreen(pos);

        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);
        double angle = Math.toDegrees(Math.atan2(y, x)) + getRotation();
        double magnitude = PointF.length(x, y);
        point.set((float)(magnitude * Math.cos(Math.toRadians(angle))) + pos[0],
                (float) (magnitude * Math.sin(Math.toRadians(angle))) + pos[1]);
    }
}
