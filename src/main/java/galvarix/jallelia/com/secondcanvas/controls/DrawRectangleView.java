/*
 * Draws the outline of a single rectangle as a 2 px white stroke, using whatever Rect the caller
 * last passed in.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DrawRectangleView extends View {
    private Rect mRect = null;
    private Paint mPaint = null;

    public DrawRectangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
        setFocusable(true);
    }

    public DrawRectangleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until a rectangle has been set; passing null removes it on the next
        // draw.
        if(mRect != null){
            canvas.drawRect(mRect, mPaint);
        }
    }

    /**
     * Stores the given reference without calling invalidate, so the new rectangle shows up only on
     * the next redraw.
     */
    public void setRectangleToDraw(Rect rectToDraw){
        mRect = rectToDraw;
    }
}
