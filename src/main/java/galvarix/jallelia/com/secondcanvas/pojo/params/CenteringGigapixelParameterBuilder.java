/*
 * Gathers centering settings step by step and turns them into a ready CenteringGigapixelRunnable.
 * Each setter stores its value and returns the builder, so calls can be chained in any order.
 * Listeners build up in a list, while every other value is replaced by the last call. Values that
 * are never set keep Java defaults: null references, scale 0, and false flags.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.util.animations.CenteringGigapixelRunnable;

public class CenteringGigapixelParameterBuilder {

    private IGigapixelBoard boardView;
    private Interpolator interpolator;
    /**
     * Created up front, so a runnable built with no listeners gets an empty list, never null.
     */
    private ArrayList<CenteringGigapixelRunnable.OnCenterListener> centerListeners = new ArrayList<>();
    private float scale;
    private PointF origin;
    private boolean processZoom;
    private boolean processDrag;
    private boolean animated;
    /**
     * Stays null until setDuration is called, because the setter takes a primitive float that is
     * boxed on assignment.
     */
    private Float duration;

    public CenteringGigapixelParameterBuilder setBoardView(IGigapixelBoard boardView) {
        this.boardView = boardView;
        return this;
    }

    public CenteringGigapixelParameterBuilder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /**
     * Appends and never replaces, so the same listener added twice is kept twice.
     */
    public CenteringGigapixelParameterBuilder addCenterListener(CenteringGigapixelRunnable.OnCenterListener centerListener) {
        this.centerListeners.add(centerListener);
        return this;
    }

    public CenteringGigapixelParameterBuilder setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public CenteringGigapixelParameterBuilder setOrigin(PointF origin) {
        this.origin = origin;
        return this;
    }

    public CenteringGigapixelParameterBuilder setProcessZoom(boolean processZoom) {
        this.processZoom = processZoom;
        return this;
    }

    public CenteringGigapixelParameterBuilder setProcessDrag(boolean processDrag) {
        this.processDrag = processDrag;
        return this;
    }

    public CenteringGigapixelParameterBuilder setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public CenteringGigapixelParameterBuilder setDuration(float duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Returns the runnable itself, not the parameter object. It passes the builder's live listener
     * list, so further addCenterListener calls on this builder also reach runnables created
     * earlier.
     */
    public CenteringGigapixelRunnable createCenteringGigapixelParameter() {
        return new CenteringGigapixelRunnable(new CenteringGigapixelParameter(boardView, interpolator, centerListeners, scale, origin, processZoom, processDrag, animated, duration));
    }
}
