/*
 * Gathers settings for a TravellingParameter3 through chained setters that each store one value
 * and return this builder. Ten fields feed the ten constructor arguments, and any left unset
 * reaches the parameter as null, 0 or 0f with no check; setter order is free, and only the state
 * at creation time counts.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.util.animations.TravellingSquareRunnable;

public class TravellingParameter3Builder {

    private IGigapixelBoard boardView;

    private Interpolator interpolator;

    private TravellingSquareRunnable.OnTravellingListener travellingListener;

    private Hotspot hotspot;

    /**
     * Holds the value reported later by getElapsedTime; it stays 0 if setElapsedTimeMilis is never
     * called.
     */
    private int elapsedTimeMilis;

    private float durationMilis;

    private Enumerations.TravellingHorizontalAlign horizontalAlign;

    private Enumerations.TravellingVerticalAlign verticalAlign;

    private int softButtonsBarHeight;

    /**
     * Named with a leading m, unlike its neighbours; filled by setCurrentRotation and passed as
     * the constructor's last argument.
     */
    private int mCurrentRotation;

    /**
     * Like every setter here, it returns the same builder so calls chain, e.g.
     * setCurrentRotation(90).setSoftButtonsBarHeight(48) leaves both fields set on one builder.
     */
    public TravellingParameter3Builder setCurrentRotation(int currentRotation) {
        this.mCurrentRotation = currentRotation;
        return this;
    }

    public TravellingParameter3Builder setBoardView(IGigapixelBoard boardView) {
        this.boardView = boardView;
        return this;
    }

    public TravellingParameter3Builder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public TravellingParameter3Builder setTravellingListener(TravellingSquareRunnable.OnTravellingListener travellingListener) {
        this.travellingListener = travellingListener;
        return this;
    }

    public TravellingParameter3Builder setHotspot(Hotspot hotspot) {
        this.hotspot = hotspot;
        return this;
    }

    public TravellingParameter3Builder setDurationMilis(float durationMilis) {
        this.durationMilis = durationMilis;
        return this;
    }

    public TravellingParameter3Builder setHorizontalAlign(Enumerations.TravellingHorizontalAlign horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
        return this;
    }

    public TravellingParameter3Builder setVerticalAlign(Enumerations.TravellingVerticalAlign verticalAlign) {
        this.verticalAlign = verticalAlign;
        return this;
    }

    /**
     * This builds a TravellingParameter3. softButtonsBarHeight is passed before
     * mCurrentRotation to match the constructor. Both are int, so exchanging them here would still
     * compile.
     */
    public TravellingParameter3 createTravellingParameter3()
    {
        return new TravellingParameter3(this.boardView, this.interpolator, this.travellingListener,
                this.hotspot, this.durationMilis, this.elapsedTimeMilis, this.horizontalAlign,
                this.verticalAlign, this.softButtonsBarHeight, this.mCurrentRotation);
    }

    public TravellingParameter3Builder setElapsedTimeMilis(int elapsedTimeMilis) {
        this.elapsedTimeMilis = elapsedTimeMilis;
        return this;
    }

    /**
     * Accepts any int, negative included, and stores it for the next createTravellingParameter3
     * call.
     */
    public TravellingParameter3Builder setSoftButtonsBarHeight(int softButtonsBarHeight)
    {
        this.softButtonsBarHeight = softButtonsBarHeight;
        return this;
    }
}
