/*
 * Holds the inputs for a download job tied to the current view. Besides the context, data, mode,
 * tile map, method code and bitmap callback, it carries the visible rectangle, the current scale,
 * the origin point and a maximum level. The context is held through a WeakReference, so this
 * object does not keep the Context alive. The mutable RectF, PointF and concurrent tile map are
 * stored by reference and not copied, so changes made elsewhere show up here.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentSkipListMap;

import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderBitmap;
import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;
import galvarix.jallelia.com.secondcanvas.pojo.Mode;
import galvarix.jallelia.com.secondcanvas.pojo.Tile;

public class DownloaderParameter {

    private final WeakReference<Context>        context;
    private final GigapixelData                 gigapixelData;
    private final RectF                         rectPosition;
    /**
     * A plain float scale taken as given, with no range checks here.
     */
    private final float                         currentScale;
    private final PointF                      originPoint;
    private final ConcurrentSkipListMap<Integer,Tile> graphicsCollectionLevel;
    private final int                           method;
    /**
     * An upper level bound supplied by the caller, separate from any level found in the tile map.
     */
    private final int                           maxLevel;
    private IDownloaderBitmap                   downloaderBitmap;
    private Mode                                mode;

    /**
     * The argument order differs from the field order: mode comes third, and maxLevel comes just
     * before the callback. Callers must keep this order. The float and int arguments sit next to
     * each other, so swapping two ints would still compile.
     */
    public DownloaderParameter(WeakReference<Context> context, GigapixelData gigapixelData, Mode mode, RectF rectPosition, float currentScale, PointF originPoint, ConcurrentSkipListMap<Integer, Tile> graphicsCollectionLevel, int method, int maxLevel, IDownloaderBitmap downloaderBitmap) {
        this.context = context;
        this.gigapixelData = gigapixelData;
        this.rectPosition = rectPosition;
        this.currentScale = currentScale;
        this.originPoint = originPoint;
        this.graphicsCollectionLevel = graphicsCollectionLevel;
        this.method = method;
        this.downloaderBitmap = downloaderBitmap;
        this.mode = mode;
        this.maxLevel = maxLevel;
    }

    /**
     * The Context inside may already be gone, so get() can return null.
     */
    public WeakReference<Context> getContext() {
        return context;
    }

    public GigapixelData getGigapixelData() {
        return gigapixelData;
    }

    public RectF getRectPosition() {
        return rectPosition;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public PointF getOriginPoint() {
        return originPoint;
    }

    /**
     * A live, shared map that other threads may change while a reader iterates over it.
     */
    public ConcurrentSkipListMap<Integer, Tile> getGraphicsCollectionLevel() {
        return graphicsCollectionLevel;
    }

    public int getMethod() {
        return method;
    }

    public IDownloaderBitmap getDownloaderBitmap() {
        return downloaderBitmap;
    }

    public Mode getMode() {
        return mode;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
