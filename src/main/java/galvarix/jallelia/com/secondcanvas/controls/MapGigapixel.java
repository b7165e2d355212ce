package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Request;

import galvarix.jallelia.com.secondcanvas.interfaces.IMapGigapixelListener;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderImageRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.ThreadExecutor;

/**
 * Mapa del gigapixel: muestra la tesela 0_0_0, que contiene la imagen completa, y encima el
 * rectangulo de la parte visible. The picture fills the view exactly, so the rectangle can be
 * given as fractions of the view's own width and height.
 */
public class MapGigapixel extends FrameLayout {

    private static final String TAG = MapGigapixel.class.getName();

    /**
     * Longer side of the map in dp; the other side follows the picture's aspect ratio.
     */
    private static final int MAP_SIZE_TABLET_DP = 200;
    private static final int MAP_SIZE_PHONE_DP = 120;

    private ImageView mIvMapa;
    private DrawRectangleView mDrawRectangleView;

    private IMapGigapixelListener mMapaGigapixelListener;
    // Written on the UI thread, read from the animation threads through drawRectangleMap.
    private volatile boolean mIsMapaGigapixelReady = false;
    private DownloaderImageRunnable mDownloaderRunnable;

    public MapGigapixel(Context context) {
        super(context);
        init();
    }

    public MapGigapixel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapGigapixel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The picture is stretched to the view, whose size is set to the picture's ratio in
        // setURLImage, so no part of the view is left empty.
        mIvMapa = new ImageView(getContext());
        mIvMapa.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mIvMapa, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mDrawRectangleView = new DrawRectangleView(getContext(), null);
        addView(mDrawRectangleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMapaGigapixelListener(IMapGigapixelListener mapaGigapixelListener) {
        mMapaGigapixelListener = mapaGigapixelListener;
    }

    /**
     * True once the picture is shown. It stays true when a new picture is requested later, since
     * the one shown keeps the same ratio.
     */
    public boolean isMapaGigapixelReady() {
        return mIsMapaGigapixelReady;
    }

    /**
     * Keeps the rectangle, in this view's pixels, and redraws. It may be called from any thread.
     */
    public void drawRectangle(Rect rect) {
        mDrawRectangleView.setRectangleToDraw(rect);
        mDrawRectangleView.postInvalidate();
    }

    /**
     * Sizes the map to the picture and loads the 0_0_0 tile, from its local path when it is there
     * or else from its url. It may be called from any thread; the view is changed and the
     * listener told on the UI thread.
     */
    public void setURLImage(final GigapixelData gigapixelData, FileToDownload tile000, final boolean isTablet) {
        if (tile000 == null) {
            return;
        }

        // Only the last request counts.
        if (mDownloaderRunnable != null) {
            mDownloaderRunnable.cancel();
        }

        mDownloaderRunnable = new DownloaderImageRunnable(tile000, Request.Method.GET, getContext(), new DownloaderImageRunnable.OnImageDownloadedListener() {
            @Override
            public void onDownloaded(final Bitmap bitmap) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setMapSize(gigapixelData, isTablet);
                        mIvMapa.setImageBitmap(bitmap);
                        // Posted again so that the listener, which reads this view's size, runs
                        // after the new size has been laid out.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Ready before the listener runs, because the listener draws
                                // the rectangle, which checks it.
                                mIsMapaGigapixelReady = true;
                                if (mMapaGigapixelListener != null) {
                                    mMapaGigapixelListener.onReadyToDraw();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onCanceled() {

            }

            @Override
            public void onError(String errorMessage) {
                Log.e(TAG, "Map image not loaded: " + errorMessage);
            }

            @Override
            public void onStartImageDownload() {

            }

            @Override
            public void onEndImageDownload() {

            }
        });

        ThreadExecutor.getInstance();
        ThreadExecutor.getThreadService().submit(mDownloaderRunnable);
    }

    /**
     * The longer side gets the base size, larger on tablets, and the other side the picture's
     * ratio. For example, a 4000x3000 picture on a tablet at density 2 gives 400x300 px.
     */
    private void setMapSize(GigapixelData gigapixelData, boolean isTablet) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null || gigapixelData == null || gigapixelData.getGigapixelSize() == null) {
            return;
        }

        float width = gigapixelData.getGigapixelSize().width;
        float height = gigapixelData.getGigapixelSize().height;
        if (width <= 0 || height <= 0) {
            return;
        }

        float side = (isTablet ? MAP_SIZE_TABLET_DP : MAP_SIZE_PHONE_DP) * getResources().getDisplayMetrics().density;
        if (width >= height) {
            params.width = (int) side;
            params.height = (int) (side * height / width);
        } else {
            params.width = (int) (side * width / height);
            params.height = (int) side;
        }
        setLayoutParams(params);
    }
}
