/*
 * Bundles the values for one travel move toward a Hotspot: the board, an interpolator, a
 * TravellingRunnable listener, a duration, an elapsed time and horizontal and vertical alignments.
 * Every value is set once in the constructor and read through getters; TravellingParameter1Builder
 * supplies them, with unset values arriving as null or 0.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.util.animations.TravellingRunnable;

public class TravellingParameter1 {

    private final IGigapixelBoard boardView;

    private final Interpolator interpolator;

    private final TravellingRunnable.OnTravellingListener travellingListener;

    private final Hotspot hotspot;

    /**
     * Kept as a float while elapsedTime is an int; nothing here requires it to be positive or
     * larger than elapsedTime.
     */
    private final float durationMilis;

    private final Enumerations.TravellingHorizontalAlign horizontalAlign;

    private final Enumerations.TravellingVerticalAlign verticalAlign;

    /**
     * Not final, unlike the other fields, yet this class offers no way to change it, so it keeps
     * its constructor value.
     */
    private int elapsedTime;

    /**
     * durationMilis (float) comes before elapsedTime (int), and callers must follow that order
     * positionally; the assignments below run in a different order, which has no effect because
     * each only stores its own argument.
     */
    public TravellingParameter1(IGigapixelBoard boardView,
                                Interpolator interpolator,
                                TravellingRunnable.OnTravellingListener travellingListener,
                                Hotspot hotspot,
                                float durationMilis,
                                int elapsedTime,
                                Enumerations.TravellingHorizontalAlign horizontalAlign,
                                Enumerations.TravellingVerticalAlign verticalAlign) {

        this.boardView = boardView;
        this.interpolator = interpolator;
        this.travellingListener = travellingListener;
        this.hotspot = hotspot;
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

    public Hotspot getHotspot() {
        return hotspot;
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
