/*
 * Fluent builder for TravelllingParameter4. Each setter stores one value and returns this, so
 * calls can be chained in any order, and a repeated call simply overwrites the earlier value.
 * createTravelllingParameter4 passes the current values to the constructor, so one builder can
 * produce several objects. Any field left unset keeps the Java default: null for references and 0
 * for numbers.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.util.animations.TravellingSquareRunnable;

public class TravelllingParameter4Builder {
    private IGigapixelBoard boardView;
    private Interpolator interpolator;
    private TravellingSquareRunnable.OnTravellingListener travellingListener;
    private PointF originFinal;
    private float scaleFinal;
    private float durationMilis;
    private Enumerations.TravellingHorizontalAlign horizontalAlign;
    private Enumerations.TravellingVerticalAlign verticalAlign;
    /**
     * Named elapsedTimeMilis here, but it becomes the elapsedTime field of the built object.
     */
    private int elapsedTimeMilis;
    private int softButtonsBarHeight;

    public TravelllingParameter4Builder setBoardView(IGigapixelBoard boardView) {
        this.boardView = boardView;
        return this;
    }

    public TravelllingParameter4Builder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public TravelllingParameter4Builder setTravellingListener(TravellingSquareRunnable.OnTravellingListener travellingListener) {
        this.travellingListener = travellingListener;
        return this;
    }

    public TravelllingParameter4Builder setOriginFinal(PointF originFinal) {
        this.originFinal = originFinal;
        return this;
    }

    public TravelllingParameter4Builder setScaleFinal(float scaleFinal) {
        this.scaleFinal = scaleFinal;
        return this;
    }

    public TravelllingParameter4Builder setDurationMilis(float durationMilis) {
        this.durationMilis = durationMilis;
        return this;
    }

    public TravelllingParameter4Builder setHorizontalAlign(Enumerations.TravellingHorizontalAlign horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
        return this;
    }

    public TravelllingParameter4Builder setVerticalAlign(Enumerations.TravellingVerticalAlign verticalAlign) {
        this.verticalAlign = verticalAlign;
        return this;
    }

    /**
     * Arguments must follow the constructor's order. scaleFinal and durationMilis are adjacent
     * floats, so swapping them would still compile but would swap their meaning. Nothing is
     * validated: a builder given only setScaleFinal(2f) yields scale 2, duration 0, elapsed time 0
     * and a null listener.
     */
    public TravelllingParameter4 createTravelllingParameter4() {
        return new TravelllingParameter4(boardView, interpolator, travellingListener, originFinal, scaleFinal, durationMilis, elapsedTimeMilis, horizontalAlign, verticalAlign, softButtonsBarHeight);
    }

    public TravelllingParameter4Builder setElapsedTimeMilis(int elapsedTimeMilis) {
        this.elapsedTimeMilis = elapsedTimeMilis;
        return this;
    }

    /**
     * Left at 0 when never set.
     */
    public TravelllingParameter4Builder setSoftButtonsBarHeight(int softButtonsBarHeight) {
        this.softButtonsBarHeight = softButtonsBarHeight;
        return this;
    }
}
