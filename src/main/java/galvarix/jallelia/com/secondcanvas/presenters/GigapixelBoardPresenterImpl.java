/*
 * Shows a tiled gigapixel image on a board view. It turns scale and origin changes into per-level
 * tile downloads, which run on a shared thread executor. Downloaded tiles go into a map keyed by
 * level, whose inner maps are keyed by tile. The board's draw pass paints those tiles and evicts
 * the ones it no longer needs. Centering, travelling, full-screen, scaling, double-tap and
 * rotation animations run as runnables, and their end callbacks feed the final scale and origin
 * back into download processing. Download callbacks, animation threads and drawing share state
 * through concurrent maps and plain fields. `initialize` resets that state, recenters the matrix
 * and queues the preload levels; the first draw that finds gigapixel data then reports
 * `onInitialized` and may start the full-screen animation.
 */
package galvarix.jallelia.com.secondcanvas.presenters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.controls.GigapixelBoardView;
import galvarix.jallelia.com.secondcanvas.interfaces.IDisposable;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoardPresenter;
import galvarix.jallelia.com.secondcanvas.interfaces.OnActionTravellingListener;
import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.pojo.Mode;
import galvarix.jallelia.com.secondcanvas.pojo.Tile;
import galvarix.jallelia.com.secondcanvas.pojo.params.CenteringGigapixelParameterBuilder;
import galvarix.jallelia.com.secondcanvas.pojo.params.DoubleTapGigapixelParameterBuilder;
import galvarix.jallelia.com.secondcanvas.pojo.params.DownloaderAllParameter;
import galvarix.jallelia.com.secondcanvas.pojo.params.DownloaderAllParameterBuilder;
import galvarix.jallelia.com.secondcanvas.pojo.params.DownloaderParameterBuilder;
import galvarix.jallelia.com.secondcanvas.pojo.params.IndexDownloadParameter;
import galvarix.jallelia.com.secondcanvas.pojo.params.ScalingGigapixelParameterBuilder;
import galvarix.jallelia.com.secondcanvas.pojo.params.TravellingParameter1Builder;
import galvarix.jallelia.com.secondcanvas.pojo.params.TravellingParameter3Builder;
import galvarix.jallelia.com.secondcanvas.pojo.params.TravelllingParameter2Builder;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.animations.CenteringGigapixelRunnable;
import galvarix.jallelia.com.secondcanvas.util.animations.DoubleTapGigapixelRunnable;
import galvarix.jallelia.com.secondcanvas.util.animations.FullScreenGigapixelRunnable;
import galvarix.jallelia.com.secondcanvas.util.animations.RotateGigapixelRunnable;
import galvarix.jallelia.com.secondcanvas.util.animations.ScalingGigapixelRunnable;
import galvarix.jallelia.com.secondcanvas.util.animations.TravellingRunnable;
import galvarix.jallelia.com.secondcanvas.util.animations.TravellingSquareRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderAllLevelRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.SingletonRequestQueue;
import galvarix.jallelia.com.secondcanvas.util.download.ThreadExecutor;
import galvarix.jallelia.com.secondcanvas.util.download.ThreadScheduledExecutor;

/**
 * Implements the centering, full-screen and both scaling listener interfaces. This lets the
 * presenter pass itself to the animations it starts, so each animation's end is routed back here
 * and can trigger tile downloads for the final scale and origin.
 */
public class GigapixelBoardPresenterImpl implements IDisposable,
        IGigapixelBoardPresenter, CenteringGigapixelRunnable.OnCenterListener,
        FullScreenGigapixelRunnable.OnGigapixelFullScreenListener, ScalingGigapixelRunnable.OnGigapixelScalingListener, DoubleTapGigapixelRunnable.OnGigapixelScalingListener {
    private static final boolean DEBUG = false;
    private static final String TAG = GigapixelBoardPresenterImpl.class.getName();
    /**
     * Shared by the centering, travelling, scaling and double-tap animations; rotation builds its
     * own LinearInterpolator instead.
     */
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * Variables for processing downloader
     */
    private ConcurrentSkipListMap<Integer, ConcurrentSkipListMap<Integer, Tile>> mGraphicsCollection = new ConcurrentSkipListMap<>();
    /**
     * At most one DownloaderRunnable per level is kept here. A new request for a level cancels the
     * one already stored, while downloaders of other levels keep running.
     */
    private ConcurrentSkipListMap<Integer, DownloaderRunnable> mDownloaderRunnableCollection = new ConcurrentSkipListMap<>();
    /**
     * Network downloads in progress, keyed by the URL's hashCode. Only its transitions between
     * empty and non-empty notify the board. Two URLs with the same hashCode count as one entry.
     */
    private ConcurrentSkipListMap<Integer, String> mUrlsCollection = new ConcurrentSkipListMap<>();
    /**
     * Level for the latest zoom or drag. drawBitmaps passes it to canRemoveTile to decide which
     * tiles to keep.
     */
    private Integer mNewLevel = 0;
    /**
     * Replaced with a new object rather than mutated, so drawBitmaps can copy the reference and
     * keep a stable value for the whole pass.
     */
    private PointF mNewOriginPoint = new PointF();
    /**
     * Scale of the latest zoom or drag. It is fed with the origin into Helper.getIndexToDownload
     * when drawing.
     */
    private float mNewScaleFactor;
    /**
     * The animation runnables are kept as fields so that cancelAnimations, stopCurrentTravelling
     * and dispose can set their cancel flags.
     */
    private TravellingSquareRunnable mTravellingSquareRunnable;
    private CenteringGigapixelRunnable mCenteringGigapixelRunnable;
    private TravellingRunnable mTravellingRunnable;
    private FullScreenGigapixelRunnable mFullScreenGigapixelRunnable = null;
    private DoubleTapGigapixelRunnable mDoubleTapGigapixelRunnable;
    private ScalingGigapixelRunnable mScalingGigapixelRunnable = null;
    /**
     * Non-null while a rotation is running. Further executeRotation calls add to it instead of
     * starting a second one, and it is cleared in its own onEndRotation.
     */
    RotateGigapixelRunnable mRotateGigapixelRunnable;
    /**
     * Set by initialize and consumed by the next drawBitmaps that has gigapixel data, which
     * schedules the full-screen animation once.
     */
    private boolean mHasFullScreenAnimation = false;
    //Manage reference to Board, draw conversion coords and messages to view
    private IGigapixelBoard mBoardView;
    //Used for load cache and resources
    private WeakReference<Context> mContext;
    //True while a travelling or centering animation is running
    private boolean mModeTravelling;
    /**
     * Set by canDelete() and cleared at the end of every drawBitmaps. It therefore enables the
     * eviction of tiles from other levels for a single draw pass only.
     */
    private boolean mCanDelete = false;
    //Flag for checking if the gigapixel board is ready
    private boolean mInitialized = false;
    private long mCurrRotationStartTime = 0;
    private long mCurrRotationTotalTime = 0;
    private float mCurrRotation = 0f;
    /**
     * Level of the board's current matrix, stored by setCurrentLevel. It stays -1 until
     * setCurrentLevel runs; canRemoveTile keeps the visible tiles of this level.
     */
    private int mCurrentLevel = -1;
    /**
     * Set by onLowMemory and cleared at the end of the next drawBitmaps. For that one pass it
     * evicts every tile except level 0 and the preload level.
     */
    private boolean mIsLowMemoryMode = false;
    /**
     * Milliseconds. Used as the rotation duration and as both delay values passed to
     * executeFullScreenAnimation.
     */
    private final int ROTATION_TIME = 1000;


    /**
     * The board is declared as GigapixelBoardView, but it is checked at runtime because later code
     * casts it to View (initialize, executeRotation). The context is held weakly, and most entry
     * points return early once it has been collected.
     */
    public GigapixelBoardPresenterImpl(Context context, GigapixelBoardView board) {
        if (!View.class.isAssignableFrom(board.getClass())) {
            throw new RuntimeException("gigapixelBoardView must extend View");
        }
        mBoardView = board;
        mContext = new WeakReference<>(context);
    }

    /**
     * Downloads all the tiles of a level.
     *
     * @param level     Level to download.
     * @param onlyLevel Flag for receiving the download events in this presenter.
     */
    private void downloadPreLoadLevel(int level, boolean onlyLevel) {
        // configCollection returns the same map instance that drawLevel reads, so tiles written by
        // the runnable show up on the next draw.
        ConcurrentSkipListMap<Integer, Tile> indexMap = configCollection(level);
        DownloaderAllParameter downloaderAllParameter = new DownloaderAllParameterBuilder()
                .setContext(mContext)
                .setGigapixelData(mBoardView.getGigapixelData())
                .setMode(mBoardView.getMode())
                .setLevel(level).setGraphicsCollectionLevel(indexMap)
                .setMethod(0)
                .setDownloaderBitmap(mBoardView.getDownloaderBitmapListener())
                .createDownloaderAllParameter();
        DownloaderAllLevelRunnable allRunnable = new DownloaderAllLevelRunnable(downloaderAllParameter);
        // Only when onlyLevel is true does the runnable get this presenter as its action listener,
        // so that its callbacks reach this class.
        if (onlyLevel) {
            allRunnable.setActionListener(this);
        }
        // Queued on the shared executor; the method returns without waiting for the level to
        // finish.
        ThreadExecutor.getInstance().getThreadService().execute(allRunnable);
    }

    /**
     * Processes download of images according
     * the scale and origin point.
     *
     * @param scaleFactor Current scale factor of matrix.
     * @param originPoint Current origin point.
     */
    @Override
    public void downloadImagesLevel(float scaleFactor, PointF originPoint, RectF rectVisible) {
        // Without a live context or gigapixel data nothing is downloaded.
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        GigapixelData gigapixelData = mBoardView.getGigapixelData();
        if (gigapixelData == null) {
            return;
        }
        // Compute max level of the image
        int maxLevel = GigapixelData.lastLevel(gigapixelData.getGigapixelSize(), gigapixelData.getTileSize());
        GigapixelData data = mBoardView.getGigapixelData();
        if (data == null) {
            return;
        }
        // getCurrentLevel clamps the level to the last level and returns -1 when data or context
        // is missing. Only levels above 0 are fetched here, because level 0 is fetched whole by
        // downloadPreLoadLevel from initialize and updateModeGigapixel.
        int newLevel = getCurrentLevel(scaleFactor);
        if (newLevel > 0) {
            ConcurrentSkipListMap<Integer, Tile> indexMap = configCollection(newLevel);
            // A downloader still running for this same level is cancelled, so only the latest
            // viewport is fetched at that level.
            if (mDownloaderRunnableCollection.containsKey(newLevel)) {
                DownloaderRunnable runnable = mDownloaderRunnableCollection.get(newLevel);
                runnable.cancel();
            }
            // The downloader receives the visible rect, scale, origin and maxLevel, and writes the
            // tiles it gets into indexMap, the shared map for this level.
            DownloaderRunnable downloaderRunnable = new DownloaderRunnable(new DownloaderParameterBuilder()
                    .setContext(mContext).setGigapixelData(mBoardView.getGigapixelData())
                    .setMode(mBoardView.getMode()).setRectPosition(rectVisible).setCurrentScale(scaleFactor)
                    .setOriginPoint(originPoint).setGraphicsCollectionLevel(indexMap)
                    .setMethod(0).setMaxLevel(maxLevel)
                    .setDownloaderBitmap(mBoardView.getDownloaderBitmapListener())
                    .createDownloaderParameter());
            downloaderRunnable.setActionListener(this);
            // Stored before it is executed, so that a later call for this level, or dispose, can
            // cancel it.
            mDownloaderRunnableCollection.put(newLevel, downloaderRunnable);
            ThreadExecutor.getInstance().getThreadService().execute(downloaderRunnable);
        }
    }

    /**
     * Create a new level in collection if it isn't in he map.
     *
     * @param level Level.
     * @return New or created collection to level.
     */
    private ConcurrentSkipListMap<Integer, Tile> configCollection(int level) {
        // Repeated calls for the same level return the same inner map, which the downloaders and
        // the draw code share.
        ConcurrentSkipListMap<Integer, Tile> indexMap;
        if (mGraphicsCollection.containsKey(level)) {
            indexMap = mGraphicsCollection.get(level);
        } else {
            indexMap = new ConcurrentSkipListMap<>();
            mGraphicsCollection.put(level, indexMap);
        }
        return indexMap;
    }

    @Override
    public void needInvalidate() {
        // Forwards to the board. Inside this class it is used from stopCurrentTravelling and
        // onLowMemory.
        mBoardView.needInvalidate();
    }

    @Override
    public void needPostInvalidate() {
        // Forwards to the board. The frame callbacks of the travelling and rotation animations use
        // this variant.
        mBoardView.needPostInvalidate();
    }

    /**
     * Called when an image from downloader runnable is starting.
     *
     * @param url URL of image.
     */
    @Override
    public void onStartImageDownload(String url, boolean fromCache) {
        // Cache hits are ignored, so only real network downloads are counted.
        if (!fromCache) {
            if (!mUrlsCollection.containsKey(url.hashCode())) {
                // Emptiness is read before the put, so the board hears startImageDownload only
                // when the first pending download appears. For example, three URLs starting one
                // after another produce a single start notification.
                boolean empty = mUrlsCollection.isEmpty();
                mUrlsCollection.put(url.hashCode(), url);
                if (empty) {
                    mBoardView.startImageDownload(url, fromCache);
                }
            }
        }
    }

    /**
     * Called when an image from downloader runnable is finishing.
     *
     * @param url URL of image.
     */
    @Override
    public void onEndImageDownload(String url, boolean fromCache) {
        if (!fromCache) {
            // An end for an unknown hash is ignored. endImageDownload fires only when the last
            // pending URL finishes; with three pending, only the third end reaches the board.
            if (mUrlsCollection.containsKey(url.hashCode())) {
                mUrlsCollection.remove(url.hashCode());
                if (mUrlsCollection.isEmpty()) {
                    mBoardView.endImageDownload(url, fromCache);
                }
            }
        }
    }

    /**
     * Dispose resources from cancel all request from volley and clear
     * collection of bitmaps if they had been created.
     */
    @Override
    public void dispose() {
        // The context is read first because it is needed after the executors start shutting down.
        Context context = mContext.get();
        // Order matters. Animations are flagged as cancelled, every tile bitmap is recycled, each
        // downloader is cancelled, the Volley requests are cancelled, and finally both shared
        // executors are shut down.
        cancelAnimations();
        disposeAllBitmaps();
        for (DownloaderRunnable runnable : mDownloaderRunnableCollection.values()) {
            runnable.cancel();
        }
        if (context != null) {
            // A filter that returns true matches every request, so any other request queued in the
            // same singleton queue is cancelled too.
            SingletonRequestQueue.getInstance(context).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        ThreadExecutor.shutdown();
        ThreadScheduledExecutor.shutdown();
    }

    /**
     * Method for recycle bitmaps from all the collection.
     */
    @Override
    public void disposeAllBitmaps() {
        // Recycles every foreground at every level and then empties the maps. drawBitmap checks
        // isRecycled before drawing, so a draw running at the same time skips the freed bitmaps.
        if (mGraphicsCollection != null) {
            for (Integer key : mGraphicsCollection.keySet()) {
                ConcurrentSkipListMap<Integer, Tile> graphic = mGraphicsCollection.get(key);
                if (graphic != null) {
                    for (Integer keyTile : graphic.keySet()) {
                        Tile tile = graphic.get(keyTile);
                        Bitmap fg = tile.getForeground();
                        if (fg != null) {
                            fg.recycle();
                        }
                    }
                    graphic.clear();
                }
            }
            mGraphicsCollection.clear();
        }
    }

    /**
     * Process the draw of all bitmaps in the collection.
     *
     * @param canvas Canvas to be draw.
     */
    @Override
    public void drawBitmaps(Canvas canvas) {
        // Runs during the board's draw. It paints level 0 first, then the detail levels on top,
        // and it evicts tiles along the way through drawLevel.
        Log.i("Limits", "-------------COMIENZA PINTADO---------");
        if (mBoardView != null) {
            // These fields can be replaced from download or animation threads, so they are copied
            // once and the whole pass uses the same values.
            int newLevel = mNewLevel;
            float scaleFactor = mNewScaleFactor;
            PointF newOrigin = mNewOriginPoint;
            if (mBoardView.getGigapixelData() != null) {
                // Clones give this pass a snapshot of the data and mode that later changes cannot
                // alter halfway through.
                GigapixelData copyGigapixelData = mBoardView.getGigapixelData().clone();
                Mode copyMode = mBoardView.getMode().clone();
                int[] locationBoard = new int[2];
                // Unlike processZoomDragEvent, this rect keeps the board's own width and height
                // and is not shifted by the status bar height.
                mBoardView.getBoardLocationOnScreen(locationBoard);
                int limitLeft = locationBoard[0];
                int limitTop = locationBoard[1];
                int limitRight = limitLeft + mBoardView.getWidth();
                int limitBottom = limitTop + mBoardView.getHeight();
                RectF rectVisible = new RectF(limitLeft, limitTop, limitRight, limitBottom);
                // Level 0 is the background. If the current mode has no usable level-0 tile yet,
                // the level-0 tile of the board's last mode is drawn instead.
                if (!drawBitmapLevel0(canvas, copyGigapixelData, copyMode)) {
                    drawBitmapLevel0(canvas, copyGigapixelData, mBoardView.getLastMode());
                }
                // While a travel or centering animation runs and a preload level exists, only that
                // level is drawn over level 0. Otherwise every cached level is drawn in ascending
                // key order, so finer levels land on top.
                if (mModeTravelling && mBoardView.getPreloadLevel() != 0) {
                    drawLevel(canvas, newLevel, scaleFactor, newOrigin, copyGigapixelData, copyMode, rectVisible, mBoardView.getPreloadLevel());
                } else {
                    for (Integer level : mGraphicsCollection.keySet()) {
                        drawLevel(canvas, newLevel, scaleFactor, newOrigin, copyGigapixelData, copyMode, rectVisible, level);
                    }
                }
                // Scheduled here rather than in initialize, so the animation starts only after the
                // first frame with data has been drawn.
                if (mHasFullScreenAnimation) {
                    executeFullScreenAnimation(ROTATION_TIME, ROTATION_TIME);
                    mHasFullScreenAnimation = false;
                }
                // Reports the board's matrix once after each initialize reset.
                if (!mInitialized) {
                    onInitialized(mBoardView.getCurrentMatrix());
                    mInitialized = true;
                }
            }
        }
        // Both flags are cleared after every call, even when there was no board or data, so each
        // of them lasts for exactly one draw pass.
        mCanDelete = false;
        mIsLowMemoryMode = false;
    }

    private void onInitialized(Matrix matrix) {
        if (mBoardView != null) {
            mBoardView.onInitialized(matrix);
        }
    }

    /**
     * Auxiliary method for @see {@link #drawBitmaps(Canvas)}.
     *
     * @param canvas       Canvas to be draw.
     * @param newLevel     New level calculated on scaling Matrix.
     * @param scaleFactor  Current scale factor of matrix.
     * @param newOrigin    Current origin point.
     * @param gpd          Gigapixel data.
     * @param rectVisible  Current rectangle visible.
     * @param indexedLevel Index level of map.
     */
    private void drawLevel(Canvas canvas, Integer newLevel, float scaleFactor, PointF newOrigin, GigapixelData gpd, Mode copyMode, RectF rectVisible, Integer indexedLevel) {
        // Draws one cached level and evicts its tiles that canRemoveTile rejects. Does nothing
        // when the level has no map or the context is gone.
        ConcurrentSkipListMap<Integer, Tile> graphic = mGraphicsCollection.get(indexedLevel);
        Context context = mContext.get();
        if (graphic != null && context != null) {
            IndexDownloadParameter idp = new IndexDownloadParameter(gpd, rectVisible, indexedLevel, scaleFactor, newOrigin);
            // Returns tile index limits for this level, read by canRemoveTile as [xMin, yMin,
            // xMax, yMax].
            int[] downloadLimits = Helper.getIndexToDownload(idp);
            Log.i("Limits", "Va a pintar. Nivel=" + indexedLevel + ", newLevel=" + newLevel + ", Xmin=" + downloadLimits[0] + ", Xmax=" + downloadLimits[2] + "Ymin=" + downloadLimits[1] + ", Ymax=" + downloadLimits[3]);
            for (Integer keyGraphic : graphic.keySet()) {
                Tile tile = graphic.get(keyGraphic);
                if (tile != null && tile.getForeground() != null) {
                    // A tile's position at its own level is its tile index times the tile size.
                    // For example, with a tile size of 256 and x=3, the position is 768.
                    int x = (int) gpd.getTileSize() * tile.getX();
                    int y = (int) gpd.getTileSize() * tile.getY();
                    // Each level halves the scale: deep 0 gives 1, deep 2 gives 0.25, deep 3 gives
                    // 0.125.
                    float tileScale = (float) (1d / (Math.pow(2, tile.getDeep())));
                    int modeHashCode = copyMode.hashCode();
                    int maxLevel = GigapixelData.lastLevel(gpd.getGigapixelSize(), gpd.getTileSize());
                    // Removing entries while iterating keySet is allowed on a
                    // ConcurrentSkipListMap, whose iterators are weakly consistent. Each evicted
                    // bitmap is recycled at once.
                    boolean canRemove = canRemoveTile(downloadLimits, tile, newLevel, modeHashCode, maxLevel);
                    if (!canRemove) {
                        int tileHashCode = tile.getMode().hashCode();
                        // A tile can reach this point with another mode's hash only if it is a
                        // level-0 tile, because canRemoveTile keeps every deep-0 tile before it
                        // compares modes. Such tiles stay cached for the last-mode fallback but
                        // are not painted here.
                        if (tileHashCode == modeHashCode) {
                            drawBitmap(canvas, tile.getForeground(), tileScale, x, y);
                        }
                    } else {
                        graphic.remove(keyGraphic);
                        if (tile.getForeground() != null) {
                            tile.getForeground().recycle();
                        }
                    }
                }
            }
        }
    }

    /**
     * Aux method for draw level 0 with part of map, to
     * prevent delays in drawing.
     *
     * @param canvas  Canvas to be draw.
     * @param gpd     Gigapixel data.
     * @param copyMode Last mode or current mode.
     */
    private boolean drawBitmapLevel0(Canvas canvas, GigapixelData gpd, Mode copyMode) {
        // Draws only the single level-0 tile whose key Helper.getKeyGraphics builds from zeros and
        // the mode's hash code. It returns true only if that tile existed and was not recycled,
        // which lets drawBitmaps fall back to the last mode.
        boolean isDrawed = false;
        ConcurrentSkipListMap<Integer, Tile> graphic = mGraphicsCollection.get(0);
        if (graphic != null) {
            Tile tile = graphic.get(Helper.getKeyGraphics(0, 0, 0, copyMode.hashCode()));
            if (tile != null && tile.getForeground() != null) {
                if (!tile.getForeground().isRecycled()) {
                    int x = (int) gpd.getTileSize() * tile.getX();
                    int y = (int) gpd.getTileSize() * tile.getY();
                    float tileScale = (float) (1d / (Math.pow(2, tile.getDeep())));
                    drawBitmap(canvas, tile.getForeground(), tileScale, x, y);
                    isDrawed = true;
                }
            }
        }
        return isDrawed;
    }

    /**
     * Aux method for drawing a tile foreground level.
     *
     * @param canvas    Canvas.
     * @param fgTile    Foreground to be drawing.
     * @param tileScale Scale of x and y.
     * @param x         Point x of image.
     * @param y         Point y of image.
     */
    private void drawBitmap(Canvas canvas, Bitmap fgTile, float tileScale, int x, int y) {
        // Every tile is drawn through this method.
        if (fgTile == null) {
            return;
        }
        Matrix imageMatrix = new Matrix();
        // Scaling comes first and the translation is multiplied by the same factor, so the offset
        // is in level-0 units. For example, x=768 at scale 0.25 gives an offset of 192.
        imageMatrix.postScale(tileScale, tileScale);
        imageMatrix.postTranslate(x * tileScale, y * tileScale);
        // Tiles are recycled from other threads by eviction and dispose, so recycled bitmaps are
        // skipped.
        if (!fgTile.isRecycled()) {
            canvas.drawBitmap(fgTile, imageMatrix, null);
            //Let the board draw its own content over the tile.
            mBoardView.drawBitmap(canvas, fgTile, imageMatrix);
        }
    }

    /**
     * Check if the tile can be removed or not based on
     * various aspects and until the device does not go
     * into a low memory state. If the devices goes into this state.
     *
     * @param downloadLimits Index download.
     * @param tile           Tile to be checked.
     * @param newLevel       New level of scale factor of Matrix.
     * @param modeHashCode   Mode hash code for prevent visualize old tiles from another mode.
     * @return Flag if the tile can or not be removed.
     */
    private boolean canRemoveTile(int downloadLimits[], Tile tile, int newLevel, int modeHashCode, int maxLevel) {
        // The checks are ordered and the first match decides. A recycled tile is removed. Level 0
        // is always kept. A tile of another mode is removed. The preload level is kept. Low-memory
        // mode removes the rest. Only after these do the level and limit rules apply.
        if (tile.getForeground().isRecycled()) {
            return true;
        }
        if (tile.getDeep() == 0) {
            return false;
        }
        // Compared by hash code, matching how drawLevel and the tile keys identify a mode.
        int tileHashCode = tile.getMode().hashCode();
        if (tileHashCode != modeHashCode) {
            return true;
        }
        //Tile Original
        if (tile.getDeep() == mBoardView.getPreloadLevel()) {
            return false;
        }
        //Si se esta bajando memoria, se puede borrar todos.
        if (mIsLowMemoryMode) {
            return true;
        }
        //El nivel no es el maximo.
        //El nivel del tile evaluado es distinto al actual y al nuevo.
        if (mCanDelete && newLevel < maxLevel &&
                tile.getDeep() != newLevel &&
                tile.getDeep() != mCurrentLevel) {
            return true;
        }
        //Tiles of other levels are kept; the new, current and (past the maximum) last level
        //keep only the tiles inside the download limits.
        boolean checkLimits = tile.getDeep() == newLevel || tile.getDeep() == mCurrentLevel
                || (newLevel > maxLevel && tile.getDeep() == maxLevel);
        if (!checkLimits) {
            return false;
        }
        // With no limits available, every tile of a checked level is removed.
        if (downloadLimits == null) {
            return true;
        }
        int xMin = downloadLimits[0];
        int yMin = downloadLimits[1];
        int xMax = downloadLimits[2];
        int yMax = downloadLimits[3];
        int x = tile.getX();
        int y = tile.getY();
        // Bounds are inclusive. With x limits 4..8 and y limits 1..3, a tile at (8,3) is kept and
        // a tile at (9,3) is removed.
        boolean insideX = (x >= xMin && x <= xMax);
        boolean insideY = (y >= yMin && y <= yMax);
        return !(insideX && insideY);
    }

    /**
     * Draw geometric shapes for debug behavior.
     *
     * @param tile      Tile to be draw.
     * @param tileScale Scale of x and y.
     * @param originalScale Origin scale.
     * @param canvas    Canvas.
     */
    private void drawRectDebug(Tile tile, final float tileScale, final float originalScale, final Canvas canvas) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        int xR = (int) mBoardView.getGigapixelData().getTileSize() * tile.getX();
        int yR = (int) mBoardView.getGigapixelData().getTileSize() * tile.getY();
        RectF rectR = new RectF(xR * tileScale, yR * tileScale, (xR + mBoardView.getGigapixelData().getTileSize()) * tileScale, (yR + mBoardView.getGigapixelData().getTileSize()) * tileScale);
        Paint paintDebug = new Paint();
        paintDebug.setStyle(Paint.Style.STROKE);
        paintDebug.setColor(Color.BLUE);
        paintDebug.setStrokeWidth(1f / originalScale);
        paintDebug.setAntiAlias(true);
        canvas.drawRect(rectR, paintDebug);
        Paint fontDebug = new Paint();
        fontDebug.setColor(Color.WHITE);
        fontDebug.setTextSize(30f / originalScale);
        String textDebug = String.valueOf(tile.getDeep()) + "-" + String.valueOf(tile.getX()) + "-" + String.valueOf(tile.getY());
        float xText = rectR.left + Helper.dpToPx(context, 30) * tileScale;
        float yText = rectR.top + Helper.dpToPx(context, 30) * tileScale;
        canvas.drawText(textDebug, xText, yText, fontDebug);
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Then call the {@link #downloadImagesLevel(float, PointF, RectF)}.
     */
    @Override
    public void processZoomDragEvent(float scaleFactor, PointF originPoint) {
        // Records the latest scale and origin for drawing, then requests tiles for the resulting
        // level. Nothing is stored or requested when the level is 0 or lower, or when it is -1
        // because the context or data is missing.
        Context context = mContext.get();
        Log.i("Limits", "-------------COMIENZA DESCARGA---------");
        if (context != null) {
            int newLevel = getCurrentLevel(scaleFactor);
            if (newLevel > 0) {
                // New objects replace the fields, which drawBitmaps copies at the start of each
                // pass.
                mNewOriginPoint = originPoint;
                mNewScaleFactor = scaleFactor;
                if (mNewLevel != newLevel) {
                    mNewLevel = newLevel;
                }
                int[] locationBoard = new int[2];
                mBoardView.getBoardLocationOnScreen(locationBoard);
                // The top is moved up by the status bar height.
                locationBoard[1] -= Helper.getStatusBarHeight(context);
                int limitLeft = locationBoard[0];
                int limitTop = locationBoard[1];
                // The rect is a square whose side is the larger board dimension. A 1080×1920 board
                // gives a 1920×1920 rect, which covers the board whichever side is longer.
                int max = Math.max(mBoardView.getWidth(), mBoardView.getHeight());
                int limitRight = limitLeft + max;
                int limitBottom = limitTop + max;
                RectF rectVisible = new RectF(limitLeft, limitTop, limitRight, limitBottom);
                downloadImagesLevel(scaleFactor, originPoint, rectVisible);
            }
        }
    }

    @Override
    public void processDragEvent(float scaleFactor, PointF originPoint) {
        Context context = mContext.get();
        if (context != null) {
            int newLevel = getCurrentLevel(scaleFactor);
            if (newLevel > 0) {
                mNewOriginPoint = originPoint;
                mNewScaleFactor = scaleFactor;
                mNewLevel = newLevel;

                int[] locationBoard = new int[2];
                mBoardView.getBoardLocationOnScreen(locationBoard);
                locationBoard[1] -= Helper.getStatusBarHeight(context);
                int limitLeft = locationBoard[0];
                int limitTop = locationBoard[1];
                int max = Math.max(mBoardView.getWidth(), mBoardView.getHeight());
                int limitRight = limitLeft + max;
                int limitBottom = limitTop + max;
                RectF rectVisible = new RectF(limitLeft, limitTop, limitRight, limitBottom);
                downloadImagesLevel(scaleFactor, originPoint, rectVisible);
            }
        }
    }

    /**
     * Cancel if the board at that moment is doing an animation.
     */
    @Override
    public void cancelAnimations() {
        // Only sets each runnable's cancel flag and does not wait for any of them. The rotation
        // runnable is not in this list, so a running rotation continues.
        if (mTravellingSquareRunnable != null) {
            mTravellingSquareRunnable.setCancel(true);
        }
        if (mCenteringGigapixelRunnable != null) {
            mCenteringGigapixelRunnable.setCancel(true);
        }
        if (mTravellingRunnable != null) {
            mTravellingRunnable.setCancel(true);
        }
        if (mFullScreenGigapixelRunnable != null) {
            mFullScreenGigapixelRunnable.setCancel(true);
        }
        if (mScalingGigapixelRunnable != null) {
            mScalingGigapixelRunnable.setCancel(true);
        }
        if (mDoubleTapGigapixelRunnable != null) {
            mDoubleTapGigapixelRunnable.setCancel(true);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void centerPostZoom(final float scale, final PointF origin, final boolean processZoom, final boolean processDrag, final boolean animated) {
        // Uses the centering runnable's default duration.
        centerPostZoom(scale, origin, processZoom, processDrag, animated, CenteringGigapixelRunnable.DURATION_ANIMATION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void centerPostZoom(float scale, PointF origin, boolean processZoom, boolean processDrag, boolean animated, float duration) {
        // Passes this presenter as the listener, so onEndCentering turns the final scale and
        // origin into zoom or drag processing.
        centerPostZoom(scale, origin, processZoom, processDrag, animated, duration, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void centerPostZoom(float scale, PointF origin, boolean processZoom, boolean processDrag, boolean animated, float duration, CenteringGigapixelRunnable.OnCenterListener listener) {
        // Any running animation is flagged as cancelled before the centering starts.
        cancelAnimations();
        mCenteringGigapixelRunnable = new CenteringGigapixelParameterBuilder().
                setBoardView(mBoardView).setInterpolator(mInterpolator).addCenterListener(listener).
                addCenterListener(new CenteringGigapixelRunnable.OnCenterListener() {
                    @Override
                    public void onStartCentering() {
                        mModeTravelling = true;
                    }

                    @Override
                    public void onEndCentering(float _scale, PointF origin, boolean processZoom, boolean processDrag) {
                        mModeTravelling = false;
                    }

                    @Override
                    public void onCentering(float scale, PointF origin) {

                    }
                }).setScale(scale).
                setOrigin(origin).setProcessZoom(processZoom).setProcessDrag(processDrag).setAnimated(animated).
                setDuration(duration).createCenteringGigapixelParameter();
        ThreadExecutor.getInstance().getThreadService().execute(mCenteringGigapixelRunnable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void executeTravelling(final Hotspot hotspot, int durationMilis, int elapsedTimeMilis, Enumerations.TravellingHorizontalAlign horizontalAlign, Enumerations.TravellingVerticalAlign verticalAlign, final OnActionTravellingListener onActionTravellingListener) {
        // Travels to a hotspot, then rotates the image to the hotspot's rotation.
        cancelAnimations();
        Context context = mContext.get();
        if (context != null) {
            TravellingSquareRunnable.OnTravellingListener listener = new TravellingSquareRunnable.OnTravellingListener() {
                @Override
                public void onEndTravelling(float scale, PointF origin, boolean isCancel) {
                    // Only a completed travel rotates. The rotation is posted to the main looper,
                    // and RotationHandler calls the board's executeRotation with relative set to
                    // false.
                    if (!isCancel) {
                        final RotationHandler handler = new RotationHandler(GigapixelBoardPresenterImpl.this, hotspot.getRotation(), false);
                        final Message message = handler.obtainMessage();
                        handler.sendMessage(message);
                    }
                    // Travelling mode ends even on cancel, but downloads for the final view are
                    // requested only after a completed travel.
                    mModeTravelling = false;
                    if(!isCancel) {
                        processZoomDragEvent(scale, origin);
                    }
                    if (onActionTravellingListener != null) {
                        onActionTravellingListener.onEndTravelling();
                    }
                }

                @Override
                public void onFrameTravelling(float scale, PointF origin) {
                    needPostInvalidate();
                    // Frames are forwarded only when they carry a non-negative scale and a
                    // non-null origin; the invalidate above happens for every frame.
                    if (scale >= 0 && origin != null && onActionTravellingListener != null) {
                        onActionTravellingListener.onTravelling(scale, origin);
                    }
                }

                @Override
                public void onStartTravelling() {
                    // Entering travelling mode drops every detail level except level 0 and the
                    // preload level, which are the only levels drawn during travel.
                    mModeTravelling = true;
                    clearAllLevelOnModeTravelling();
                    if (onActionTravellingListener != null) {
                        onActionTravellingListener.onStartTravelling();
                    }
                }
            };
            // Helper.getSoftButtonsBarHeight takes the context cast to Activity, so this method
            // needs an Activity context to run.
            mTravellingSquareRunnable = new TravellingSquareRunnable(new TravellingParameter3Builder()
                    .setBoardView(mBoardView).setInterpolator(mInterpolator).
                            setTravellingListener(listener).setHotspot(hotspot).
                            setDurationMilis(durationMilis).setHorizontalAlign(horizontalAlign).
                            setVerticalAlign(verticalAlign).setElapsedTimeMilis(elapsedTimeMilis).
                            setSoftButtonsBarHeight(Helper.getSoftButtonsBarHeight((Activity) context)).
                            setCurrentRotation(mBoardView.getGigapixelRotation()).createTravellingParameter3());
            ThreadExecutor.getInstance().getThreadService().execute(mTravellingSquareRunnable);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Matrix getMatrixAfterTravelling(Hotspot hotspot, int durationMilis, int elapsedTimeMilis, Enumerations.TravellingHorizontalAlign horizontalAlign, Enumerations.TravellingVerticalAlign verticalAlign, PointF originFinal, float scaleFinal) {
        // The runnable is built with no listener and is never executed; it only computes the end
        // matrix. Running animations are still cancelled, and mTravellingRunnable is replaced.
        cancelAnimations();
        mTravellingRunnable = new TravellingRunnable(new TravellingParameter1Builder().
                setBoardView(mBoardView).setInterpolator(mInterpolator).setTravellingListener(null).
                setHotspot(hotspot).setDurationMilis(durationMilis).setHorizontalAlign(horizontalAlign).
                setVerticalAlign(verticalAlign).setElapsedTimeMilis(elapsedTimeMilis).createTravellingParameter1());
        return mTravellingRunnable.getMatrixAfterTravelling(originFinal, scaleFinal);
    }

    /**
     * Release every level except level 0 and the preload level.
     */
    private void clearAllLevelOnModeTravelling() {
        // The inner maps stay registered (now empty), so downloaders that hold them can still add
        // tiles to them.
        for (Integer keyLevel : mGraphicsCollection.keySet()) {
            if (keyLevel != 0 && keyLevel != mBoardView.getPreloadLevel()) {
                ConcurrentSkipListMap<Integer, Tile> tileMap = mGraphicsCollection.get(keyLevel);
                if (tileMap != null) {
                    for (Integer keyTile : tileMap.keySet()) {
                        Tile tile = tileMap.get(keyTile);
                        if (tile != null && tile.getForeground() != null) {
                            tile.getForeground().recycle();
                        }
                        // Each entry is removed whether or not its tile had a foreground.
                        tileMap.remove(keyTile);
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void executeTravelling(PointF originFinal, float scaleFinal, int durationMilis, int elapsedTimeMilis, Enumerations.TravellingHorizontalAlign horizontalAlign, Enumerations.TravellingVerticalAlign verticalAlign, final OnActionTravellingListener listener) {
        // Travels to an explicit origin and scale. Unlike the hotspot variant, it doesn't check
        // the context, forwards every frame to the listener unguarded, and does no rotation at the
        // end.
        cancelAnimations();
        TravellingRunnable.OnTravellingListener onTravellingListener = new TravellingRunnable.OnTravellingListener() {
            @Override
            public void onEndTravelling(float scale, PointF origin, boolean isCancel) {
                mModeTravelling = false;
                if (!isCancel) {
                    processZoomDragEvent(scale, origin);
                }

                if (listener != null) {
                    listener.onEndTravelling();
                }
            }

            @Override
            public void onFrameTravelling(float scale, PointF origin) {
                needPostInvalidate();
                if (listener != null) {
                    listener.onTravelling(scale, origin);
                }
            }

            @Override
            public void onStartTravelling() {
                mModeTravelling = true;
                clearAllLevelOnModeTravelling();
                if (listener != null) {
                    listener.onStartTravelling();
                }
            }
        };
        mTravellingRunnable = new TravellingRunnable(new TravelllingParameter2Builder().setBoardView(mBoardView).setInterpolator(mInterpolator).setTravellingListener(onTravellingListener).setOriginFinal(originFinal).setScaleFinal(scaleFinal).setDurationMilis(durationMilis).setHorizontalAlign(horizontalAlign).setVerticalAlign(verticalAlign).setElapsedTimeMilis(elapsedTimeMilis).createTravelllingParameter2());
        ThreadExecutor.getInstance().getThreadService().execute(mTravellingRunnable);
    }

    /**
     * Execute a full screen animation.
     *
     * @param delayMilis               Delay to execute the animation.
     * @param delayForCenterPostZoomMs Value handed to the full screen runnable.
     */
    private void executeFullScreenAnimation(int delayMilis, float delayForCenterPostZoomMs) {
        // Cancels any running animation before scheduling the full-screen one.
        cancelAnimations();
        mFullScreenGigapixelRunnable = new FullScreenGigapixelRunnable(mBoardView,
                mInterpolator, this, delayForCenterPostZoomMs);
        // getInstance is called before the static threadService is read; its return value is not
        // used.
        ThreadScheduledExecutor.getInstance();
        // Runs delayMilis later on the scheduled executor.
        ThreadScheduledExecutor.threadService.schedule(mFullScreenGigapixelRunnable, delayMilis, TimeUnit.MILLISECONDS);
    }

    /**
     * Initialize method: resets the state, centers the origin matrix
     * and starts the download of the preload levels.
     *
     * @param hasFullScreenAnimation Flag for process fullscreen animation.
     */
    @Override
    public void initialize(boolean hasFullScreenAnimation) {
        // The draw state is reset so that the next draw reports onInitialized again.
        // mHasFullScreenAnimation then decides whether that draw also schedules the full-screen
        // animation.
        mInitialized = false;
        mHasFullScreenAnimation = hasFullScreenAnimation;
        mNewLevel = 0;
        mNewScaleFactor = 0;
        mNewOriginPoint = new PointF();

        // Corrects the board's zoom first, so the scale and origin read next reflect the corrected
        // matrix.
        mBoardView.correctZoomImage();
        float scaleFactor = mBoardView.getScaleFactor();
        float infLimitSpace = mBoardView.getGigapixelData().levelScale(scaleFactor, mBoardView.getMode());
        PointF originPoint = mBoardView.getOriginPoint();
        mNewOriginPoint = originPoint;
        mNewScaleFactor = scaleFactor;
        int newLevel = (int) infLimitSpace;

        if (mNewLevel != newLevel) {
            mNewLevel = newLevel;
        }

        // Built only to read the centering offsets; it is never executed here. Storing it in the
        // field still lets cancelAnimations flag it.
        mCenteringGigapixelRunnable = new CenteringGigapixelParameterBuilder().
                setBoardView(mBoardView).setInterpolator(mInterpolator).addCenterListener(this).
                addCenterListener(new CenteringGigapixelRunnable.OnCenterListener() {
                    @Override
                    public void onStartCentering() {
                        mModeTravelling = true;
                    }

                    @Override
                    public void onEndCentering(float scale, PointF origin, boolean processZoom, boolean processDrag) {
                        mModeTravelling = false;
                    }

                    @Override
                    public void onCentering(float scale, PointF origin) {

                    }
                }).setScale(mNewScaleFactor).
                setOrigin(mNewOriginPoint).setProcessZoom(false).setProcessDrag(true).setAnimated(false).
                setDuration(CenteringGigapixelRunnable.DURATION_ANIMATION).createCenteringGigapixelParameter();

        // The centering translation is applied to the board matrix directly, without animation.
        float[] incs = mCenteringGigapixelRunnable.getIncsFloats();
        mBoardView.getCurrentMatrix().postTranslate(incs[0], incs[1]);
        PointF newOrigin = Helper.getOriginPoint(mBoardView.getCurrentMatrix(), (View)mBoardView);
        float newScale = Helper.getScaleFactor(mBoardView.getCurrentMatrix());
        // The level, scale and origin are recomputed from the updated matrix. When that level is
        // above 0, this overwrites the values stored above and starts the visible-tile download.
        processZoomDragEvent(newScale, newOrigin);


        // Level 0 is always fetched whole. The preload level is fetched too when the board has one
        // above 0.
        downloadPreLoadLevel(0, true);
        if (mBoardView.getPreloadLevel() > 0) {
            downloadPreLoadLevel(mBoardView.getPreloadLevel(), true);
        }
    }

    /**
     * Method for stop the current animations of travelling.
     */
    @Override
    public void stopCurrentTravelling() {
        // Only the two travelling runnables are cancelled. Centering and other animations keep
        // running.
        if (mTravellingRunnable != null) {
            mTravellingRunnable.setCancel(true);
        }
        if (mTravellingSquareRunnable != null) {
            mTravellingSquareRunnable.setCancel(true);
        }
        // Clearing the flag at once makes the next draw paint every cached level again.
        mModeTravelling = false;
        needInvalidate();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onStartCentering() {
        if (mBoardView != null) {
            mBoardView.onStartCentering();
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onCentering(float scale, PointF origin) {
        if (mBoardView != null) {
            if (origin != null) {
                // The board gets its own copy of the origin instead of the runnable's object.
                mBoardView.onCentering(scale, new PointF(origin.x, origin.y));
            } else {
                mBoardView.onCentering(scale, null);
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onEndCentering(float scale, PointF origin, boolean processZoom, boolean processDrag) {
        if (mBoardView != null) {
            mBoardView.onEndCentering();
        }
        // processZoom takes precedence when both flags are set; with neither flag, nothing is
        // downloaded.
        if (processZoom) {
            processZoomDragEvent(scale, origin);
        } else if (processDrag) {
            processDragEvent(scale, origin);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onStartFullScreen() {
        if (mBoardView != null) {
            mBoardView.onStartFullScreenAnimation();
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onEndFullScreen(float scale, PointF origin, boolean isCancel) {
        // A cancelled full-screen animation requests no tiles but still reports its end to the
        // board.
        if (!isCancel) {
            processDragEvent(scale, origin);
        }
        if (mBoardView != null) {
            mBoardView.onEndFullScreenAnimation();
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onStartScaling() {
        if (mBoardView != null) {
            mBoardView.onStartScalingAnimation();
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onEndScaling(float scale, PointF origin, boolean isCancel) {
        // These start and end methods serve both the ScalingGigapixelRunnable and
        // DoubleTapGigapixelRunnable listener interfaces.
        if (!isCancel) {
            processDragEvent(scale, origin);
        }
        if (mBoardView != null) {
            mBoardView.onEndScalingAnimation();
        }
    }

    @Override
    public void updateModeGigapixel() {
        // Work runs on the executor thread, including the final processDragEvent, so the caller
        // does not wait for it.
        ThreadExecutor.getInstance().getThreadService().execute(new Runnable() {
            @Override
            public void run() {
                Context context = mContext.get();
                if (context != null) {
                    // Tile keys include the mode's hash, so level 0 and the preload level are
                    // fetched again for the new mode.
                    downloadPreLoadLevel(0, true);
                    if (mBoardView.getPreloadLevel() > 0) {
                        downloadPreLoadLevel(mBoardView.getPreloadLevel(), true);
                    }
                    final Mode copyMode = mBoardView.getMode();
                    float scale = Helper.getScaleFactor(mBoardView.getCurrentMatrix());
                    // If the current scale is above the mode's maximum at this device density, the
                    // view animates down to that maximum over 1000 ms, and onEndScaling then
                    // requests tiles. For example, a scale of 6 with a maximum of 4 animates to 4.
                    // Otherwise tiles are requested for the current view right away.
                    float maxScale = GigapixelData.getMaxScale(copyMode, Helper.getScaleDevice(context.getResources().getDisplayMetrics().density));
                    if (maxScale < scale) {
                        cancelAnimations();
                        mScalingGigapixelRunnable = new ScalingGigapixelParameterBuilder()
                                .setBoardView(mBoardView)
                                .setInterpolator(mInterpolator)
                                .setScalingListener(GigapixelBoardPresenterImpl.this)
                                .setFinalScale(maxScale)
                                .setDuration(1000)
                                .setScreenDimension(Helper.getScreenDimensions(context))
                                .createScalingGigapixelParameter();
                        ThreadExecutor.getInstance().getThreadService().execute(mScalingGigapixelRunnable);
                    } else {
                        processDragEvent(mBoardView.getScaleFactor(), mBoardView.getOriginPoint());
                    }
                }
            }
        });

    }

    @Override
    public void doubleZoom(final PointF origin) {
        Context context = mContext.get();
        if (context != null) {
            cancelAnimations();
            // The target is twice the current scale, for example 1.5 becomes 3.0. It is animated
            // over 250 ms from the tap point, and the scale is not clamped here.
            float scale = mBoardView.getScaleFactor() * 2;
            Point screenDimension = Helper.getScreenDimensions(context);
            // Without screen dimensions, no animation starts, although the running ones have
            // already been cancelled.
            if (screenDimension != null) {
                mDoubleTapGigapixelRunnable = new DoubleTapGigapixelParameterBuilder()
                        .setBoardView(mBoardView)
                        .setInterpolator(mInterpolator)
                        .setScalingListener(GigapixelBoardPresenterImpl.this)
                        .setFinalScale(scale)
                        .setDuration(250)
                        .setScreenDimension(screenDimension)
                        .setTapPoint(origin)
                        .createDoubleTapGigapixelParameter();
                ThreadExecutor.getInstance().getThreadService().execute(mDoubleTapGigapixelRunnable);
            }
        }

    }

    /**
     * Returns -1 when the context is gone or there is no data. Otherwise it returns levelScale
     * clamped to the last level; for example, levelScale 7 with last level 5 gives 5.
     */
    private int getCurrentLevel(float scale) {
        Context context = mContext.get();
        int currentLevel = -1;
        if (context != null) {
            if (mBoardView.getGigapixelData() != null) {
                GigapixelData gpd = mBoardView.getGigapixelData();
                int currLastLevel = GigapixelData.lastLevel(gpd.getGigapixelSize(), gpd.getTileSize());
                currentLevel = Math.min(mBoardView.getGigapixelData().levelScale(scale, mBoardView.getMode()), currLastLevel);
            }
        }
        return currentLevel;
    }

    @Override
    public void canDelete() {
        // Lasts only until the end of the next drawBitmaps.
        mCanDelete = true;
    }

    /**
     * Method for execute scaling animations to adjust screen.
     *
     * @param onGigapixelScalingListener Listener.
     * @param duration                   Duration of animation.
     */
    @Override
    public void scaleToAdjustScreen(ScalingGigapixelRunnable.OnGigapixelScalingListener onGigapixelScalingListener, int duration) {
        Context context = mContext.get();
        if (context != null) {
            // setScale replaces every value of the copy, so the board's matrix is left untouched.
            // correctZoomImage adjusts this near-zero scale, and the result becomes the target
            // scale of the animation.
            Matrix tempMatrix = new Matrix(mBoardView.getCurrentMatrix());
            tempMatrix.setScale(0.01f, 0.01f);
            mBoardView.correctZoomImage(tempMatrix);
            float scale = Helper.getScaleFactor(tempMatrix);
            cancelAnimations();
            mScalingGigapixelRunnable = new ScalingGigapixelParameterBuilder()
                    .setBoardView(mBoardView)
                    .setInterpolator(mInterpolator)
                    .setScalingListener(onGigapixelScalingListener)
                    .setFinalScale(scale)
                    .setDuration(duration)
                    .setScreenDimension(Helper.getScreenDimensions(context))
                    .createScalingGigapixelParameter();
            ThreadExecutor.getInstance().getThreadService().execute(mScalingGigapixelRunnable);
        }
    }

    @Override
    public void refresh() {
        // Requests tiles again for the board's current scale and origin.
        processDragEvent(mBoardView.getScaleFactor(), mBoardView.getOriginPoint());
    }

    @Override
    public void setCurrentLevel() {
        // Same clamping as getCurrentLevel, but based on the scale of the board's current matrix.
        // The result is stored so that canRemoveTile keeps the visible tiles of this level.
        Context context = mContext.get();
        if (context != null) {
            Matrix currentMatrix = mBoardView.getCurrentMatrix();
            GigapixelData gigapixelData = mBoardView.getGigapixelData();
            int currentModeLastLevel = GigapixelData.lastLevel(gigapixelData.getGigapixelSize(), gigapixelData.getTileSize());
            mCurrentLevel = Math.min(gigapixelData.levelScale(Helper.getScaleFactor(currentMatrix), mBoardView.getMode()), currentModeLastLevel);
        }
    }

    @Override
    public void onLowMemory() {
        // Cancels every Volley request in the shared queue and asks for garbage collection;
        // running downloaders are not cancelled. The flag plus invalidate make the next draw evict
        // every tile except level 0 and the preload level.
        Context context = mContext.get();
        if (context != null) {
            SingletonRequestQueue.getInstance(context).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        System.gc();
        Runtime.getRuntime().gc();
        mIsLowMemoryMode = true;
        needInvalidate();
    }

    @Override
    public void reset(final CenteringGigapixelRunnable.OnCenterListener onCenterListener) {
        // Same setup as initialize, but the board matrix is first reset to identity and no
        // animations are cancelled. The centering runnable is actually run, without animation. No
        // preload downloads are queued; this presenter's onEndCentering sees processDrag true and
        // calls processDragEvent.
        mNewLevel = 0;
        mNewScaleFactor = 0;
        mNewOriginPoint = new PointF();
        mBoardView.getCurrentMatrix().set(new Matrix());
        mBoardView.correctZoomImage();
        float scaleFactor = mBoardView.getScaleFactor();

        float infLimitSpace = mBoardView.getGigapixelData().levelScale(scaleFactor, mBoardView.getMode());
        PointF originPoint = mBoardView.getOriginPoint();
        mNewOriginPoint = originPoint;
        mNewScaleFactor = scaleFactor;
        int newLevel = (int) infLimitSpace;

        if (mNewLevel != newLevel) {
            mNewLevel = newLevel;
        }

        mCenteringGigapixelRunnable = new CenteringGigapixelParameterBuilder().
                setBoardView(mBoardView).setInterpolator(mInterpolator).addCenterListener(this).
                addCenterListener(new CenteringGigapixelRunnable.OnCenterListener() {
                    @Override
                    public void onStartCentering() {
                        mModeTravelling = true;
                        if (onCenterListener != null) {
                            onCenterListener.onStartCentering();
                        }
                    }

                    @Override
                    public void onEndCentering(float scale, PointF origin, boolean processZoom, boolean processDrag) {
                        mModeTravelling = false;
                        if (onCenterListener != null) {
                            onCenterListener.onEndCentering(scale, origin, processZoom, processDrag);
                        }
                    }

                    @Override
                    public void onCentering(float scale, PointF origin) {
                        if (onCenterListener != null) {
                            onCenterListener.onCentering(scale, origin);
                        }
                    }
                }).setScale(mNewScaleFactor).
                setOrigin(mNewOriginPoint).setProcessZoom(false).setProcessDrag(true).setAnimated(false).
                setDuration(CenteringGigapixelRunnable.DURATION_ANIMATION).createCenteringGigapixelParameter();

        ThreadExecutor.getInstance().getThreadService().execute(mCenteringGigapixelRunnable);
    }

    @Override
    public void executeRotation(final int rotation, final boolean relative) {
        // The Log.i calls log the matrix's real minimum coordinates before and after the rotation.
        Matrix currentMatrix = mBoardView.getCurrentMatrix();
        float[] values = Helper.getMinCoordsReales(currentMatrix, (View) mBoardView);
        Log.i("NewOriginPoint", "ANTES DE ROTAR, origen reales x=" + values[0] + ",y=" + values[1]);
        // Only one rotation runs at a time. A call made while one runs adds its degrees to it, and
        // the first call's relative flag stays in force.
        if (mRotateGigapixelRunnable == null) {
            mRotateGigapixelRunnable = new RotateGigapixelRunnable(mBoardView, rotation, relative, ROTATION_TIME, new LinearInterpolator(), new RotateGigapixelRunnable.OnGigapixelRotationListener() {
                @Override
                public void onStartRotation() {

                }

                @Override
                public void onFrameRotation(float frameDegress) {
                    needPostInvalidate();
                }

                @Override
                public void onEndRotation(float finalDegress, boolean isCancel) {
                    if (!isCancel) {
                        // Only a completed rotation reports its final degrees to the board; a
                        // cancelled one just redraws.
                        mBoardView.onEndRotationAnimation((int) finalDegress, relative);
                    } else {
                        needPostInvalidate();
                    }
                    float[] values2 = Helper.getMinCoordsReales(mBoardView.getCurrentMatrix(), (View) mBoardView);
                    Log.i("newOriginFinal", "DESPUÉS DE ROTAR, origen reales x=" + values2[0] + ",y=" + values2[1]);
                    // Cleared on both normal end and cancel, so the next executeRotation starts a
                    // new runnable.
                    mRotateGigapixelRunnable = null;
                }
            });
            ThreadExecutor.getInstance().getThreadService().execute(mRotateGigapixelRunnable);
        } else {
            mRotateGigapixelRunnable.addRotation(rotation);
        }
    }

    /**
     * Holds the presenter weakly and runs the board's executeRotation when its message is handled,
     * unless the presenter has been collected.
     */
    private static class RotationHandler extends Handler {
        private final WeakReference<GigapixelBoardPresenterImpl> mPresenter;
        private float mRotation;
        private boolean mRelativeRotation;

        RotationHandler(GigapixelBoardPresenterImpl presenter, float rotation, boolean relativeRotation) {
            // Bound to the main looper whichever thread creates it, so the rotation call always
            // runs on the UI thread.
            super(Looper.getMainLooper());
            mPresenter = new WeakReference<>(presenter);
            mRotation = rotation;
            mRelativeRotation = relativeRotation;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GigapixelBoardPresenterImpl presenter = mPresenter.get();
            if (presenter != null) {
                // Calls the board's executeRotation, not the presenter's, passing the rotation
                // truncated to an int.
                presenter.mBoardView.executeRotation((int) mRotation, mRelativeRotation);
            }
        }
    }
}
