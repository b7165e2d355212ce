/*
 * Holds settings for a travel move given by an end point and an end scale rather than a Hotspot,
 * along with the board, interpolator, TravellingRunnable listener, duration, elapsed time and
 * alignments. Each value is set by the constructor and read back through a getter;
 * TravelllingParameter2Builder supplies all nine.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.util.animations.TravellingRunnable;

public class TravelllingParameter2 {

    private final IGigapixelBoard boardView;

    private final Interpolator interpolator;

    private final TravellingRunnable.OnTravellingListener travellingListener;

    /**
     * Stored as the caller's mutable PointF; final fixes only the reference, so later changes to
     * the point show through getOriginFinal.
     */
    private final PointF originFinal;

    /**
     * A float with no bounds checked here; 0f is what arrives when the builder's setScaleFinal is
     * never called.
     */
    private final float scaleFinal;

    private final float durationMilis;

    private final Enumerations.TravellingHorizontalAlign horizontalAlign;

    private final Enumerations.TravellingVerticalAlign verticalAlign;

    private int elapsedTime;

    /**
     * Two float parameters sit side by side, scaleFinal then durationMilis, so swapping them in a
     * call would compile; elapsedTime follows as an int.
     */
    public TravelllingParameter2(IGigapixelBoard boardView, Interpolator interpolator, TravellingRunnable.OnTravellingListener travellingListener, PointF originFinal, float scaleFinal, float durationMilis, int elapsedTime, Enumerations.TravellingHorizontalAlign horizontalAlign, Enumerations.TravellingVerticalAlign verticalAlign) {
        this.boardView = boardView;
        this.interpolator = interpolator;
        this.travellingListener = travellingListener;
        this.originFinal = originFinal;
        this.scaleFinal = scaleFinal;
        this.durationMilis = durationMilis;
        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;
        this.elapsedTime = elapsedTime;
    }

    public IGigapixelBoard getBoardView() {
        return boardView;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public TravellingRunnable.OnTravellingListener getTravellingListener() {
        return travellingListener;
    }

    public PointF getOriginFinal() {
        return originFinal;
    }

    public float getScaleFinal() {
        return scaleFinal;
    }

    public float getDurationMilis() {
        return durationMilis;
    }

    public Enumerations.TravellingHorizontalAlign getHorizontalAlign() {
        return horizontalAlign;
    }

    public Enumerations.TravellingVerticalAlign getVerticalAlign() {
        return verticalAlign;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }
}
