/*
 * Holds the inputs for a download job that covers one whole level. It carries the context, the
 * gigapixel data, the mode, the level number, the tile map for that level, a method code and a
 * bitmap callback. DownloaderAllParameterBuilder creates it. The context is held only weakly, so
 * this object does not keep an Android Context from being collected.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentSkipListMap;

import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderBitmap;
import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;
import galvarix.jallelia.com.secondcanvas.pojo.Mode;
import galvarix.jallelia.com.secondcanvas.pojo.Tile;

public class DownloaderAllParameter {

    /**
     * get() may return null once the Context has been collected, so readers must check for null
     * before using it.
     */
    private final WeakReference<Context>            context;
    private final GigapixelData                     gigapixelData;
    private final int                               level;
    /**
     * Tiles sorted by Integer key in a concurrent map, so several threads can read and update it
     * without outside locking. It is the caller's map, not a copy.
     */
    private final ConcurrentSkipListMap<Integer,Tile> graphicsCollectionLevel;
    private final int                               method;
    private IDownloaderBitmap                       downloaderBitmap;
    private Mode                                    mode;

    /**
     * The argument order (mode comes before level) differs from the field order, and the builder
     * follows the argument order. The values are stored without any checks.
     */
    public DownloaderAllParameter(WeakReference<Context> context, GigapixelData gigapixelData, Mode mode, int level, ConcurrentSkipListMap<Integer, Tile> graphicsCollectionLevel, int method, IDownloaderBitmap downloaderBitmap) {
        this.context = context;
        this.gigapixelData = gigapixelData;
        this.level = level;
        this.graphicsCollectionLevel = graphicsCollectionLevel;
        this.method = method;
        this.downloaderBitmap = downloaderBitmap;
        this.mode = mode;
    }

    public WeakReference<Context> getContext() {
        return context;
    }

    public GigapixelData getGigapixelData() {
        return gigapixelData;
    }

    public int getLevel() {
        return level;
    }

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
}
