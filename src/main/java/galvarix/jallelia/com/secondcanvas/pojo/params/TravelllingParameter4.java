/*
 * Holds the settings for one travelling animation on a board: the target origin and scale, the
 * duration, the interpolator, the listener, the horizontal and vertical alignment, the elapsed
 * time and the soft-buttons bar height. TravelllingParameter4Builder collects these values and
 * passes all ten to the constructor in one call. Callers then read them back through the getters,
 * and no method here changes them afterwards.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.util.animations.TravellingSquareRunnable;

public class TravelllingParameter4 {
    private final IGigapixelBoard boardView;
    private final Interpolator interpolator;
    private final TravellingSquareRunnable.OnTravellingListener travellingListener;
    /**
     * The PointF is stored by reference, so later changes the caller makes to that same object
     * show up through getOriginFinal.
     */
    private final PointF originFinal;
    private final float scaleFinal;
    private final float durationMilis;
    private final Enumerations.TravellingHorizontalAlign horizontalAlign;
    private final Enumerations.TravellingVerticalAlign verticalAlign;
    /**
     * These two fields are not final, but nothing in this class writes them after the constructor.
     */
    private int elapsedTime;
    private int softButtonsBarHeight;

    /**
     * elapsedTime sits between durationMilis and horizontalAlign in this parameter order, and the
     * builder depends on that order. No argument is checked, so null references and any numeric
     * values are stored as given.
     */
    public TravelllingParameter4(IGigapixelBoard boardView, Interpolator interpolator, TravellingSquareRunnable.OnTravellingListener travellingListener, PointF originFinal, float scaleFinal, float durationMilis, int elapsedTime, Enumerations.TravellingHorizontalAlign horizontalAlign, Enumerations.TravellingVerticalAlign verticalAlign, int softButtonsBarHeight) {
        this.boardView = boardView;
        this.interpolator = interpolator;
        this.travellingListener = travellingListener;
        this.originFinal = originFinal;
        this.scaleFinal = scaleFinal;
        this.durationMilis = durationMilis;
        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;
        this.elapsedTime = elapsedTime;
        this.softButtonsBarHeight = softButtonsBarHeight;
    }

    public IGigapixelBoard getBoardView() {
        return boardView;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public TravellingSquareRunnable.OnTravellingListener getTravellingListener() {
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

    public int getSoftButtonsBarHeight() {
        return softButtonsBarHeight;
    }
}
