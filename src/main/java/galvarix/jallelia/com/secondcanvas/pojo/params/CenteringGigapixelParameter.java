/*
 * Holds the immutable inputs for a CenteringGigapixelRunnable: the board, the easing, the
 * listeners, the target scale and origin, and flags for zoom, drag and animation.
 * CenteringGigapixelParameterBuilder creates it, and each value stays fixed after construction.
 * The listener list is not copied, so it is the very list the builder holds.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.util.animations.CenteringGigapixelRunnable;

public class CenteringGigapixelParameter {

    private final IGigapixelBoard boardView;
    private final Interpolator interpolator;
    /**
     * This is the builder's own list object. Adding listeners through that builder after
     * construction would change what this object returns.
     */
    private final ArrayList<CenteringGigapixelRunnable.OnCenterListener> centerListener;
    private final float scale;
    private final PointF origin;
    private final boolean processZoom;
    private final boolean processDrag;
    private final boolean animated;
    /**
     * Boxed so that a duration never set on the builder stays null instead of 0.
     */
    private final Float duration;

    /**
     * Stores the arguments as given, with no checks, so null board, interpolator, origin or
     * duration values pass through unchanged.
     */
    public CenteringGigapixelParameter(IGigapixelBoard boardView, Interpolator interpolator, ArrayList<CenteringGigapixelRunnable.OnCenterListener> centerListener, float scale, PointF origin, boolean processZoom, boolean processDrag, boolean animated, Float duration) {
        this.boardView = boardView;
        this.interpolator = interpolator;
        this.centerListener = centerListener;
        this.scale = scale;
        this.origin = origin;
        this.processZoom = processZoom;
        this.processDrag = processDrag;
        this.animated = animated;
        this.duration = duration;
    }

    public IGigapixelBoard getBoardView() {
        return boardView;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public ArrayList<CenteringGigapixelRunnable.OnCenterListener> getCenterListeners() {
        return centerListener;
    }

    public float getScale() {
        return scale;
    }

    public PointF getOrigin() {
        return origin;
    }

    public boolean isProcessZoom() {
        return processZoom;
    }

    public boolean isProcessDrag() {
        return processDrag;
    }

    public boolean isAnimated() {
        return animated;
    }

    public Float getDuration() {
        return duration;
    }
}
