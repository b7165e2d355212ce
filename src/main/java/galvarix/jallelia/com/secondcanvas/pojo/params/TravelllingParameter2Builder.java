/*
 * Gathers settings for a TravelllingParameter2 through chained setters, each returning this
 * builder, and creates the parameter from whatever the fields hold at that moment. Unset objects
 * arrive as null and unset numbers as 0 or 0f, with nothing checked.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.util.animations.TravellingRunnable;

public class TravelllingParameter2Builder {
    private IGigapixelBoard boardView;

    private Interpolator interpolator;

    private TravellingRunnable.OnTravellingListener travellingListener;

    /**
     * The caller's PointF is kept as is, so the created parameter shares it with the caller and
     * with any later parameters built from this builder.
     */
    private PointF originFinal;

    private float scaleFinal;

    private float durationMilis;

    private Enumerations.TravellingHorizontalAlign horizontalAlign;

    private Enumerations.TravellingVerticalAlign verticalAlign;

    /**
     * Declared last and set by a setter placed after the factory method; it still reaches the
     * constructor as its seventh argument, after durationMilis.
     */
    private int elapsedTimeMilis;

    public TravelllingParameter2Builder setBoardView(IGigapixelBoard boardView) {
        this.boardView = boardView;
        return this;
    }

    public TravelllingParameter2Builder setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public TravelllingParameter2Builder setTravellingListener(TravellingRunnable.OnTravellingListener travellingListener) {
        this.travellingListener = travellingListener;
        return this;
    }

    public TravelllingParameter2Builder setOriginFinal(PointF originFinal) {
        this.originFinal = originFinal;
        return this;
    }

    public TravelllingParameter2Builder setScaleFinal(float scaleFinal) {
        this.scaleFinal = scaleFinal;
        return this;
    }

    public TravelllingParameter2Builder setDurationMilis(float durationMilis) {
        this.durationMilis = durationMilis;
        return this;
    }

    public TravelllingParameter2Builder setHorizontalAlign(Enumerations.TravellingHorizontalAlign horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
        return this;
    }

    public TravelllingParameter2Builder setVerticalAlign(Enumerations.TravellingVerticalAlign verticalAlign) {
        this.verticalAlign = verticalAlign;
        return this;
    }

    public TravelllingParameter2 createTravelllingParameter2()
    {
        // scaleFinal and durationMilis are both float and adjacent, so the order here must match
        // the constructor exactly: scale first, then duration, then the int elapsed time.
        return new TravelllingParameter2(
                this.boardView,
                this.interpolator,
                this.travellingListener,
                this.originFinal,
                this.scaleFinal,
                this.durationMilis,
                this.elapsedTimeMilis,
                this.horizontalAlign,
                this.verticalAlign);
    }

    /**
     * Accepts any int; if never called, the parameter's getElapsedTime returns 0.
     */
    public TravelllingParameter2Builder setElapsedTimeMilis(int elapsedTimeMilis) {
        this.elapsedTimeMilis = elapsedTimeMilis;
        return this;
    }
}
