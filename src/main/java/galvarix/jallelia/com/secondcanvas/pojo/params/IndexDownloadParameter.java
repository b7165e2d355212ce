/*
 * Holds five values fixed at construction and read back through getters, with no setters and no
 * checks. The fields are final, but RectF and PointF are mutable and stored as given, so a caller
 * that later changes its rect or point changes what getRectPosition and getOriginPoint return.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.graphics.PointF;
import android.graphics.RectF;

import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;

public class IndexDownloadParameter {

    private final GigapixelData gigapixelData;
    private final RectF rectPosition;
    private final int currentLevel;
    private final float currentScale;
    private final PointF originPoint;


    public IndexDownloadParameter(GigapixelData gigapixelData, RectF rectPosition, int currentLevel, float currentScale, PointF originPoint){

        this.gigapixelData = gigapixelData;
        this.rectPosition = rectPosition;
        this.currentLevel = currentLevel;
        this.currentScale = currentScale;
        this.originPoint = originPoint;
    }

    public GigapixelData getGigapixelData() {
        return gigapixelData;
    }

    public RectF getRectPosition() {
        return rectPosition;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public PointF getOriginPoint() {
        return originPoint;
    }
}
