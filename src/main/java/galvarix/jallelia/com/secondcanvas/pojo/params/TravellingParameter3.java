/*
 * Holds the same kind of travel settings as TravellingParameter1, plus two ints, a soft buttons
 * bar height and a current rotation, with a listener typed to TravellingSquareRunnable instead.
 * Values are fixed in the constructor and read through getters; TravellingParameter3Builder fills
 * all ten arguments.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.util.animations.TravellingSquareRunnable;

public class TravellingParameter3 {

    private final IGigapixelBoard boardView;

    private final Interpolator interpolator;

    private final TravellingSquareRunnable.OnTravellingListener travellingListener;

    private final Hotspot hotspot;

    private final float durationMilis;

    private final Enumerations.TravellingHorizontalAlign horizontalAlign;

    private final Enumerations.TravellingVerticalAlign verticalAlign;

    private int elapsedTime;

    /**
     * Stored as given, with no range check; neither this field nor mCurrentRotation is final,
     * though no method here changes them.
     */
    private int softButtonsBarHeight;

    private int mCurrentRotation;

    /**
     * The last two parameters are both int: softButtonsBarHeight comes first and currentRotation
     * second, and the latter is stored in the field mCurrentRotation.
     */
    public TravellingParameter3(IGigapixelBoard boardView, Interpolator interpolator,
                                TravellingSquareRunnable.OnTravellingListener travellingListener,
                                Hotspot hotspot, float durationMilis, int elapsedTime,
                                Enumerations.TravellingHorizontalAlign horizontalAlign,
                                Enumerations.TravellingVerticalAlign verticalAlign,
                                int softButtonsBarHeight,
                                int currentRotation) {
        this.boardView = boardView;
        this.interpolator = interpolator;
        this.travellingListener = travellingListener;
        this.hotspot = hotspot;
        this.durationMilis = durationMilis;
        this.horizontalAlign = horizontalAlign;
        this.verticalAlign = verticalAlign;
        this.elapsedTime = elapsedTime;
        this.softButtonsBarHeight = softButtonsBarHeight;
        this.mCurrentRotation = currentRotation;
    }

    /**
     * Returns the value passed as currentRotation; no unit or range is enforced, so whatever int
     * the builder held, 0 if never set, comes back.
     */
    public int getCurrentRotation() {
        return mCurrentRotation;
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
    };


    public int getSoftButtonsBarHeight() {
        return softButtonsBarHeight;
    }
}
