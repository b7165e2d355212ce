/*
 * Bundles a board, an interpolator, a listener, a target scale, a duration and a screen size,
 * fixed at construction and exposed through getters. ScalingGigapixelParameterBuilder creates it
 * and passes it straight to the ScalingGigapixelRunnable constructor.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.graphics.Point;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.util.animations.ScalingGigapixelRunnable;

public class ScalingGigapixelParameter {

    private final IGigapixelBoard boardView;
    private final Interpolator interpolator;
    private final ScalingGigapixelRunnable.OnGigapixelScalingListener scalingListener;
    private final float finalScale;
    /**
     * Stored as a float with no unit fixed by this class; a value of 0 is accepted as is, since
     * nothing here checks it.
     */
    private final float duration;
    /**
     * Point is mutable with int coordinates; only the reference is final, so changes the caller
     * makes to it after construction show through getScreenDimension.
     */
    private final Point screenDimension;

    public ScalingGigapixelParameter(IGigapixelBoard boardView,
                                     Interpolator interpolator,
                                     ScalingGigapixelRunnable.OnGigapixelScalingListener scalingListener,
                                     float finalScale,
                                     float duration,
                                     Point screenDimension) {
        this.boardView = boardView;
        this.interpolator = interpolator;
        this.scalingListener = scalingListener;
        this.finalScale = finalScale;
        this.duration = duration;
        this.screenDimension = screenDimension;
    }

    public IGigapixelBoard getBoardView() {
        return boardView;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public ScalingGigapixelRunnable.OnGigapixelScalingListener getScalingListener() {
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
