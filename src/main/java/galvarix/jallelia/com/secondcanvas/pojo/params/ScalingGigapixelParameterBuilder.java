/*
 * Gathers scaling settings through chained setters, each returning this builder, and turns them
 * into a ready ScalingGigapixelRunnable. Unset fields are passed on as null or 0f, since neither
 * the setters nor the factory check anything.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.graphics.Point;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.util.animations.ScalingGigapixelRunnable;

public class ScalingGigapixelParameterBuilder {

    private IGigapixelBoard boardView;
    private Interpolator interpolator;
    private ScalingGigapixelRunnable.OnGigapixelScalingListener scalingListener;
    private float finalScale;
    private float duration;
    private Point screenDimension;

    public ScalingGigapixelParameterBuilder setBoardView(IGigapixelBoard boardView) {
        this.boardView = boardView;
        return this;
    }

    public ScalingGigapixelParameterBuilder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ScalingGigapixelParameterBuilder setScalingListener(ScalingGigapixelRunnable.OnGigapixelScalingListener scalingListener) {
        this.scalingListener = scalingListener;
        return this;
    }

    public ScalingGigapixelParameterBuilder setFinalScale(float finalScale) {
        this.finalScale = finalScale;
        return this;
    }

    public ScalingGigapixelParameterBuilder setDuration(float duration) {
        this.duration = duration;
        return this;
    }

    public ScalingGigapixelParameterBuilder setScreenDimension(Point screenDimension) {
        this.screenDimension = screenDimension;
        return this;
    }

    /**
     * Despite its name this returns a ScalingGigapixelRunnable, not the parameter: it first wraps
     * the six fields in a new ScalingGigapixelParameter in constructor order, then passes that to
     * the runnable, so callers never hold the parameter object. Each call builds a fresh pair from
     * the current field values.
     */
    public ScalingGigapixelRunnable createScalingGigapixelParameter()
    {
        return new ScalingGigapixelRunnable(
                new ScalingGigapixelParameter(
                        this.boardView,
                        this.interpolator,
                        this.scalingListener,
                        this.finalScale,
                        this.duration,
                        this.screenDimension));

    }
}
