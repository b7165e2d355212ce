/*
 * Collects double-tap zoom settings through chained setters and builds a
 * DoubleTapGigapixelRunnable from them. Each setter overwrites one value and returns the builder.
 * Unset values keep Java defaults: null for the board, interpolator, listener, screen size and tap
 * point, and 0 for the final scale and the duration. The builder can be used again, and each
 * create call wraps the current values in a new parameter object.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.util.animations.DoubleTapGigapixelRunnable;

public class DoubleTapGigapixelParameterBuilder {

    private IGigapixelBoard boardView;
    private Interpolator interpolator;
    private DoubleTapGigapixelRunnable.OnGigapixelScalingListener scalingListener;
    private float finalScale;
    private float duration;
    private Point screenDimension;
    private PointF tapPoint;

    public DoubleTapGigapixelParameterBuilder setBoardView(IGigapixelBoard boardView) {
        this.boardView = boardView;
        return this;
    }

    public DoubleTapGigapixelParameterBuilder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /**
     * Only one scaling listener is held, so a second call replaces the first.
     */
    public DoubleTapGigapixelParameterBuilder setScalingListener(DoubleTapGigapixelRunnable.OnGigapixelScalingListener scalingListener) {
        this.scalingListener = scalingListener;
        return this;
    }

    public DoubleTapGigapixelParameterBuilder setFinalScale(float finalScale) {
        this.finalScale = finalScale;
        return this;
    }

    public DoubleTapGigapixelParameterBuilder setDuration(float duration) {
        this.duration = duration;
        return this;
    }

    public DoubleTapGigapixelParameterBuilder setScreenDimension(Point screenDimension) {
        this.screenDimension = screenDimension;
        return this;
    }

    public DoubleTapGigapixelParameterBuilder setTapPoint(PointF tapPoint) {
        this.tapPoint = tapPoint;
        return this;
    }

    /**
     * Returns the runnable, not the bare parameter object. The screenDimension and tapPoint
     * objects are passed by reference, not copied.
     */
    public DoubleTapGigapixelRunnable createDoubleTapGigapixelParameter() {
        return new DoubleTapGigapixelRunnable(new DoubleTapGigapixelParameter(boardView, interpolator, scalingListener, finalScale, duration, screenDimension, tapPoint));
    }
}
