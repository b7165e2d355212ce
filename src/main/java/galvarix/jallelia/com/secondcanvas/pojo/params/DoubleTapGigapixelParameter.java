/*
 * Holds the fixed inputs for a DoubleTapGigapixelRunnable: the board, the easing curve, the
 * scaling listener, the target scale, the duration, the screen size and the tap location.
 * DoubleTapGigapixelParameterBuilder fills it, and its fields cannot be reassigned after
 * construction. The Point and PointF objects are kept by reference, so changing them elsewhere
 * changes what this object returns.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.util.animations.DoubleTapGigapixelRunnable;

public class DoubleTapGigapixelParameter {

    private final IGigapixelBoard boardView;
    private final Interpolator interpolator;
    private final DoubleTapGigapixelRunnable.OnGigapixelScalingListener scalingListener;
    private final float finalScale;
    /**
     * A primitive, so a duration never set on the builder arrives as 0 rather than null.
     */
    private final float duration;
    private final Point screenDimension;
    private final PointF tapPoint;

    /**
     * The tap location as a float point, unlike the integer screen size.
     */
    public PointF getTapPoint() {
        return tapPoint;
    }

    /**
     * Takes the values in the builder's order and performs no checks.
     */
    public DoubleTapGigapixelParameter(IGigapixelBoard boardView, Interpolator interpolator, DoubleTapGigapixelRunnable.OnGigapixelScalingListener scalingListener, float finalScale, float duration, Point screenDimension, PointF tapPoint) {
        this.boardView = boardView;
        this.interpolator = interpolator;
        this.scalingListener = scalingListener;
        this.finalScale = finalScale;
        this.duration = duration;
        this.screenDimension = screenDimension;
        this.tapPoint = tapPoint;
    }

    public IGigapixelBoard getBoardView() {
        return boardView;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public DoubleTapGigapixelRunnable.OnGigapixelScalingListener getScalingListener() {
        return scalingListener;
    }

    public float getFinalScale() {
        return finalScale;
    }

    public float getDuration() {
        return duration;
    }

    public Point getScreenDimension() {
        return screenDimension;
    }
}
