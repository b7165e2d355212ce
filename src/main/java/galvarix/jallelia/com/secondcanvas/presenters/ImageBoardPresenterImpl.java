/*
 * Downloads one image on a background thread and shows it centered on an image board.
 * downloadImage submits a DownloaderImageRunnable whose listener sends start and end events to the
 * board and passes the bitmap to invalidate, or null on error. invalidate computes the centering
 * shift at once and applies it without animation. centerPostZoom later animates recentering on the
 * ThreadExecutor pool, and progress returns through the OnCenterListener methods. mBitmap and
 * mImageCenteringRunnable are shared between these paths. dispose cancels work, recycles the
 * bitmap and shuts the executor down, so it must be the last call.
 */
package galvarix.jallelia.com.secondcanvas.presenters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.lang.ref.WeakReference;

import galvarix.jallelia.com.secondcanvas.controls.ImageBoardView;
import galvarix.jallelia.com.secondcanvas.interfaces.IDisposable;
import galvarix.jallelia.com.secondcanvas.interfaces.IImageBoard;
import galvarix.jallelia.com.secondcanvas.interfaces.IImageBoardPresenter;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.animations.CenteringImageRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderImageRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.SingletonRequestQueue;
import galvarix.jallelia.com.secondcanvas.util.download.ThreadExecutor;

public class ImageBoardPresenterImpl implements IDisposable, IImageBoardPresenter, CenteringImageRunnable.OnCenterListener {
    /**
     * One interpolator is shared by every centering runnable this presenter creates.
     */
    private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Held weakly, and each use checks get() for null first.
     */
    private WeakReference<Context> mContext;
    private DownloaderImageRunnable mDownloaderRunnable;
    private IImageBoard mBoardView;
    private Bitmap mBitmap = null;
    /**
     * Only the runnable started by centerPostZoom is kept here; the one built in invalidate stays
     * local.
     */
    private CenteringImageRunnable mImageCenteringRunnable = null;

    /**
     * Presenter for an image board.
     *
     * @param imageBoardView {@link ImageBoardView} instance, must extend View.
     */
    public ImageBoardPresenterImpl(Context context, final ImageBoardView imageBoardView) {
        // Checked at run time because invalidate casts mBoardView to View for
        // Helper.getOriginPoint.
        if (!View.class.isAssignableFrom(imageBoardView.getClass()))
            throw new RuntimeException("imageBoardView must extend View");

        mBoardView = imageBoardView;
        mContext = new WeakReference<>(context);
    }

    /**
     * Stops the download and any centering run before recycling the bitmap. It then cancels every
     * request on the SingletonRequestQueue queue, not just this presenter's, because the filter
     * accepts all requests.
     */
    public void dispose() {
        if (null != mDownloaderRunnable) {
            mDownloaderRunnable.cancel();
        }
        if (null != mImageCenteringRunnable) {
            mImageCenteringRunnable.setCancel(true);
        }
        disposeBitmap();
        Context context = mContext.get();
        if (null != context) {
            SingletonRequestQueue.getInstance(context).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        // The getInstance result is discarded; the call is made only before the static shutdown.
        ThreadExecutor.getInstance();
        ThreadExecutor.shutdown();
    }

    /**
     * Detaches the image from the board and requests a redraw before recycling, so the board is
     * not left holding a recycled bitmap. It also works when mBitmap is already null.
     */
    private void disposeBitmap() {
        mBoardView.setImage(null, false);
        mBoardView.needInvalidate();
        if (null != mBitmap) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Forwards only when internal is false, which the download listener always passes.
     */
    public void startImageDownload(boolean internal) {
        if (!internal)
            mBoardView.onStartImageDownload(internal);
    }

    public void endImageDownload(boolean internal) {
        if (!internal)
            mBoardView.onEndImageDownload(internal);
    }

    /**
     * A non-null bitmap starts from the matrix returned by initZoomImage, is shifted into place
     * and is set on the board. The board gets start, centering and end events all within this one
     * call. A null bitmap reports a download error instead.
     */
    public void invalidate(Bitmap bitmap) {
        mBitmap = bitmap;
        if (null != mBitmap) {
            Matrix matrix = mBoardView.initZoomImage();
            if (null != mBoardView)
                mBoardView.onStartCentering();
            // This runnable is never submitted; it only computes the centering offsets from the
            // current scale, origin and bitmap size.
            CenteringImageRunnable centeringImageRunnable = new CenteringImageRunnable(mBoardView, mInterpolator, this, Helper.getScaleFactor(matrix), Helper.getOriginPoint(matrix, (View) mBoardView), mBitmap.getWidth(), mBitmap.getHeight(), false);
            float[] incs = centeringImageRunnable.getIncsFloats();
            // Applies the offsets at once. For incs {40, -10}, the image moves 40 right and 10 up.
            matrix.postTranslate(incs[0], incs[1]);
            mBoardView.setImage(mBitmap, true);
            mBoardView.setCurrentMatrix(matrix);
            if (null != mBoardView) {
                mBoardView.onCentering(Helper.getScaleFactor(matrix), Helper.getOriginPoint(matrix, (View) mBoardView));
            }
            if (null != mBoardView)
                mBoardView.onEndCentering();
        } else {
            if (null != mBoardView)
                mBoardView.onErrorImageDownload();
        }
    }

    public void initialize(FileToDownload fileToDownload, final int attemps) {
        downloadImage(fileToDownload, attemps);

    }

    /**
     * If the context is gone, no new runnable is built. The listener routes an error to
     * invalidate(null), and a cancel does nothing.
     */
    private void downloadImage(final FileToDownload fileToDownload, final int attemps) {
        Context context = mContext.get();
        if (null != context) {
            mDownloaderRunnable = new DownloaderImageRunnable(fileToDownload, attemps, context, new DownloaderImageRunnable.OnImageDownloadedListener() {
                @Override
                public void onStartImageDownload() {
                    ImageBoardPresenterImpl.this.startImageDownload(false);

                }

                @Override
                public void onEndImageDownload() {
                    ImageBoardPresenterImpl.this.endImageDownload(false);

                }

                @Override
                public void onDownloaded(Bitmap bitmap) {
                    ImageBoardPresenterImpl.this.invalidate(bitmap);
                }

                @Override
                public void onError(String message) {
                    ImageBoardPresenterImpl.this.invalidate(null);
                }

                @Override
                public void onCanceled() {

                }
            });
        }
        ThreadExecutor.getInstance();
        ThreadExecutor.getThreadService().submit(mDownloaderRunnable);
    }

    /**
     * getScaledHeight converts from the bitmap's density to the display's, so 100 px at 160 dpi
     * becomes 200 on a 320 dpi screen. Returns 0 with no bitmap or no context.
     */
    public float getBitmapHeight() {
        if (null != mBitmap) {
            Context context = mContext.get();
            if (null != context) {
                return mBitmap.getScaledHeight(context.getResources().getDisplayMetrics());
            }
        }
        return 0;
    }

    /**
     * Same conversion and fallback to 0 as getBitmapHeight, applied to the width.
     */
    public float getBitmapWidth() {
        if (null != mBitmap) {
            Context context = mContext.get();
            if (null != context) {
                return mBitmap.getScaledWidth(context.getResources().getDisplayMetrics());
            }
        }
        return 0;
    }

    /**
     * Cancel animations post zoom centering image.
     */
    public void cancelAnimations() {
        if (null != mImageCenteringRunnable) {
            mImageCenteringRunnable.setCancel(true);
        }
    }

    public void onStartCentering() {
        if (null != mBoardView)
            mBoardView.onStartCentering();
    }

    /**
     * Relays each animation step's scale and origin to the board.
     */
    public void onCentering(float scaleFactor, PointF origin) {
        if (null != mBoardView)
            mBoardView.onCentering(scaleFactor, origin);
    }


    /**
     * Runs the same way whether the animation finished or was canceled, and sets the image again
     * with the flag false.
     */
    public void onEndCentering(float scaleFactor, PointF origin, boolean finished, boolean canceled) {
        if (null != mBoardView) {
            mBoardView.onEndCentering();
            mBoardView.setImage(mBitmap, false);

        }

    }

    /**
     * Marks any earlier centering runnable canceled before the reference is replaced, since it
     * could not be reached afterwards. With no bitmap, nothing is started.
     */
    public void centerPostZoom(float scaleFactor, PointF origin, boolean setFixedScale) {
        cancelAnimations();
        if (null != mBitmap) {
            mImageCenteringRunnable = new CenteringImageRunnable(mBoardView, mInterpolator, this, scaleFactor, origin, mBitmap.getWidth(), mBitmap.getHeight(), setFixedScale);
            ThreadExecutor.getInstance();
            ThreadExecutor.getThreadService().submit(mImageCenteringRunnable);
        }
    }
}
