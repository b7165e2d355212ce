/*
 * Collects travel settings through chained setters that each return this builder, and creates a
 * TravellingParameter1 from them. Any setter not called leaves its value at null, 0 or 0f, which
 * is passed on unchecked; the builder can be reused, with each create call reading the current
 * fields.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.util.animations.TravellingRunnable;

public class TravellingParameter1Builder {

    private IGigapixelBoard boardView;

    private Interpolator interpolator;

    private TravellingRunnable.OnTravellingListener travellingListener;

    private Hotspot hotspot;

    /**
     * Stays 0 when setElapsedTimeMilis is never called, and the created parameter then reports 0
     * from getElapsedTime.
     */
    private int elapsedTimeMilis;

    private float durationMilis;

    private Enumerations.TravellingHorizontalAlign horizontalAlign;

    private Enumerations.TravellingVerticalAlign verticalAlign;

    public TravellingParameter1Builder setBoardView(IGigapixelBoard boardView) {
        this.boardView = boardView;
        return this;
    }

    public TravellingParameter1Builder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public TravellingParameter1Builder setTravellingListener(TravellingRunnable.OnTravellingListener travellingListener) {
        this.travellingListener = travellingListener;
        return this;
    }

    public TravellingParameter1Builder setHotspot(Hotspot hotspot) {
        this.hotspot = hotspot;
        return this;
    }

    public TravellingParameter1Builder setDurationMilis(float durationMilis) {
        this.durationMilis = durationMilis;
        return this;
    }

    public TravellingParameter1Builder setHorizontalAlign(Enumerations.TravellingHorizontalAlign horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
        return this;
    }

    public TravellingParameter1Builder setVerticalAlign(Enumerations.TravellingVerticalAlign verticalAlign) {
        this.verticalAlign = verticalAlign;
        return this;
    }

    public TravellingParameter1 createTravellingParameter1()
    {
        // durationMilis goes before elapsedTimeMilis to match the constructor's float-then-int
        // order; elapsedTimeMilis arrives as elapsedTime on the parameter side.
        return new TravellingParameter1(
                this.boardView,
                this.interpolator,
                this.travellingListener,
                this.hotspot,
                this.durationMilis,
                this.elapsedTimeMilis,
                this.horizontalAlign,
                this.verticalAlign);
    }

    /**
     * Declared after the factory method, but setter order does not matter: the value only counts
     * if this is called before createTravellingParameter1.
     */
    public TravellingParameter1Builder setElapsedTimeMilis(int elapsedTimeMilis) {
        this.elapsedTimeMilis = elapsedTimeMilis;
        return this;
    }
}
