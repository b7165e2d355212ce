/*
 * Collects the ten values a DownloaderParameter needs through chained setters, each storing one
 * value and returning the same builder, then hands them all to its constructor in one call.
 * Nothing is checked: a setter never called leaves its field at the Java default, so objects stay
 * null, the float 0f and the ints 0. The fields remain after createDownloaderParameter, so calling
 * it again yields a new parameter with the same references, and later setter calls affect only
 * parameters created afterwards.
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

public class DownloaderParameterBuilder {

    /**
     * Only a weak reference is held, so this builder does not keep the Context reachable; get()
     * can return null once the Context is collected.
     */
    private WeakReference<Context> context;
    private GigapixelData gigapixelData;
    private Mode mode;
    private RectF rectPosition;
    private float currentScale;
    private PointF originPoint;
    private int maxLevel;
    private int method;
    /**
     * A sorted, concurrent map from Integer keys to Tile objects; the caller's map itself is
     * stored, so tiles the caller later adds or removes are visible through this field.
     */
    private ConcurrentSkipListMap<Integer, Tile> graphicsCollectionLevel;
    private IDownloaderBitmap downloaderBitmap;

    public  DownloaderParameterBuilder setContext(WeakReference<Context> context)
    {
        this.context = context;
        return this;
    }

    public  DownloaderParameterBuilder setGigapixelData(GigapixelData gigapixelData)
    {
        this.gigapixelData = gigapixelData;
        return this;
    }

    public  DownloaderParameterBuilder setMode(Mode mode)
    {
        this.mode = mode;
        return this;
    }

    public  DownloaderParameterBuilder setRectPosition(RectF rectPosition)
    {
        this.rectPosition = rectPosition;
        return this;
    }

    public  DownloaderParameterBuilder setCurrentScale(float currentScale)
    {
        this.currentScale = currentScale;
        return this;
    }

    public  DownloaderParameterBuilder setOriginPoint(PointF originPoint)
    {
        this.originPoint = originPoint;
        return this;
    }

    public  DownloaderParameterBuilder setGraphicsCollectionLevel(ConcurrentSkipListMap<Integer, Tile> graphicsCollectionLevel)
    {
        this.graphicsCollectionLevel = graphicsCollectionLevel;
        return this;
    }

    public  DownloaderParameterBuilder setMethod(int method)
    {
        this.method = method;
        return this;
    }

    public  DownloaderParameterBuilder setMaxLevel(int maxLevel)
    {
        this.maxLevel = maxLevel;
        return this;
    }

    public  DownloaderParameterBuilder setDownloaderBitmap(IDownloaderBitmap downloaderBitmap) {
        this.downloaderBitmap = downloaderBitmap;
        return this;
    }

    public DownloaderParameter createDownloaderParameter()
    {
        // Arguments are positional: graphicsCollectionLevel comes before method, and method before
        // maxLevel, unlike the field order above; method and maxLevel are both int, so swapping
        // them would compile and go unnoticed.
        return new DownloaderParameter(this.context,
                this.gigapixelData,
                this.mode,
                this.rectPosition,
                this.currentScale,
                this.originPoint,
                this.graphicsCollectionLevel,
                this.method,
                this.maxLevel,
                this.downloaderBitmap);
    }
}
