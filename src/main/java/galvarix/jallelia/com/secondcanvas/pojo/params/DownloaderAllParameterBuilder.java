/*
 * Builds a DownloaderAllParameter through chained setters, each overwriting one value and
 * returning the builder. Nothing is checked or required, so unset references arrive as null and
 * unset ints as 0. The tile map and the weak context reference are passed by reference, so every
 * parameter built from this builder shares the same map instance.
 */
package galvarix.jallelia.com.secondcanvas.pojo.params;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentSkipListMap;

import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderBitmap;
import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;
import galvarix.jallelia.com.secondcanvas.pojo.Mode;
import galvarix.jallelia.com.secondcanvas.pojo.Tile;

public class DownloaderAllParameterBuilder {

    private WeakReference<Context>              context;
    private GigapixelData                       gigapixelData;
    private Mode                                mode;
    private int                                 level;
    private ConcurrentSkipListMap<Integer, Tile> graphicsCollectionLevel;
    private int                                 method;
    private IDownloaderBitmap                   downloaderBitmap;

    /**
     * The caller wraps the Context itself, so this builder never holds a strong reference to it.
     */
    public DownloaderAllParameterBuilder setContext(WeakReference<Context> context) {
        this.context = context;
        return this;
    }

    public DownloaderAllParameterBuilder setGigapixelData(GigapixelData gigapixelData) {
        this.gigapixelData = gigapixelData;
        return this;
    }

    public DownloaderAllParameterBuilder setMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    public DownloaderAllParameterBuilder setLevel(int level) {
        this.level = level;
        return this;
    }

    /**
     * Stores the caller's concurrent map, which the built parameter then shares.
     */
    public DownloaderAllParameterBuilder setGraphicsCollectionLevel(ConcurrentSkipListMap<Integer, Tile> graphicsCollectionLevel) {
        this.graphicsCollectionLevel = graphicsCollectionLevel;
        return this;
    }

    public DownloaderAllParameterBuilder setMethod(int method) {
        this.method = method;
        return this;
    }

    public DownloaderAllParameterBuilder setDownloaderBitmap(IDownloaderBitmap downloaderBitmap) {
        this.downloaderBitmap = downloaderBitmap;
        return this;
    }

    /**
     * Passes mode before level to match the constructor's parameter order. Any other order would
     * not compile only because Mode and int differ in type.
     */
    public DownloaderAllParameter createDownloaderAllParameter() {
        return new DownloaderAllParameter(context, gigapixelData, mode, level, graphicsCollectionLevel, method, downloaderBitmap);
    }
}
