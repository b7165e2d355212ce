/*
 * Binds a thumbnail load to an ImageView and delivers the resulting bitmap. download first asks
 * cancelPotentialDownload whether a new task is needed, then puts a DownloadedDrawable holding the
 * task into the view and starts the task. That drawable is the only link between a view and its
 * running task; getBitmapDownloaderTask reads it back, and the list tasks in this package reuse
 * this logic. When the task finishes, onPostExecute shows the bitmap (optionally with a fade),
 * hands it to the ImageDownloadListener, or recycles it when nothing can use it.
 */
package galvarix.jallelia.com.secondcanvas.util.download.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.interfaces.ThumbnailDownloadable;

public class ThumbnailDownloadTask extends AsyncTask<Void, Void, Bitmap> implements ThumbnailDownloadable {
    private static final String TAG = ThumbnailDownloadTask.class.getName();
    private Context mContext;
    private Integer mReqWidth;
    private Integer mReqHeight;
    private String mUrl;

    private Animation mAlphaAnimation = null;
    private boolean mIsTablet;
    private ImageDownloadListener mListener;

    /**
     * Weak so a pending task does not keep a detached view alive; it stays null when no view was
     * passed, which sends results straight to the listener.
     */
    private WeakReference<ImageView> mImageViewReference;

    public ThumbnailDownloadTask(Context context, String url, ImageView imageView, Integer reqWidth, Integer reqHeight,
                                 boolean isTablet, boolean applyAnimationFade, ImageDownloadListener listener) {
        this.mReqWidth = reqWidth;
        this.mReqHeight = reqHeight;
        this.mUrl = url;
        this.mContext = context;
        if (imageView != null) {
            this.mImageViewReference = new WeakReference<>(imageView);
        }
        this.mIsTablet = isTablet;
        // The fade is loaded only when there is a view to play it on; a null mAlphaAnimation means
        // the bitmap is set without animation.
        if (applyAnimationFade && imageView != null) {
            mAlphaAnimation = AnimationUtils.loadAnimation(context, R.anim.imagen_enter_fade);
        }
        if (listener != null) {
            mListener = listener;
        }
    }

    @SuppressLint("NewApi")
    public static void download(Context context, String url, ImageView imageView, Integer reqWidth, Integer reqHeight,
                                boolean isTablet, boolean applyAnimationFade, ImageDownloadListener listener) {
        // Returns false for an empty URL or when the view already loads this same URL, so no
        // duplicate task starts.
        if (cancelPotentialDownload(url, imageView)) {
            try {
                ThumbnailDownloadTask task = new ThumbnailDownloadTask(context, url, imageView, reqWidth, reqHeight, isTablet, applyAnimationFade, listener);
                // The placeholder must be in the view before execution so that a later download
                // call for the same view finds this task and can cancel or skip it.
                DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
                if (imageView != null)
                    imageView.setImageDrawable(downloadedDrawable);
                // From Honeycomb on, execute() runs tasks one after another; the thread pool
                // executor lets several thumbnails load at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            } catch (RejectedExecutionException e) {
                Log.e(TAG, " Error al cargar: " + url);
                if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                    Log.e(TAG, e.getMessage(), e);
                }
                if (!TextUtils.isEmpty(url)) {
                    Log.e(TAG, url + "...failed");
                }
            }
        }
    }

    /**
     * Empty URL gives false. No task in the view, or a task not implementing
     * ThumbnailDownloadable, gives true. A task for a different or null URL is cancelled and true
     * is returned. A task for the same URL gives false. Example: a view loading a.jpg asked for
     * b.jpg cancels the a.jpg task and returns true.
     */
    public static boolean cancelPotentialDownload(String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            AsyncTask<Void, Void, Bitmap> bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
            if (bitmapDownloaderTask != null && bitmapDownloaderTask instanceof ThumbnailDownloadable) {
                String bitmapUrl = ((ThumbnailDownloadable) bitmapDownloaderTask).getUrl();
                if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                    if (!bitmapDownloaderTask.isCancelled()) {
                        bitmapDownloaderTask.cancel(true);
                    }
                } else {
                    // The same URL is already being downloaded.
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Cancels whatever ThumbnailDownloadable task the view's placeholder points to, with no URL
     * comparison and no result.
     */
    public static void cancelPotentialDownload(ImageView imageView) {
        AsyncTask<Void, Void, Bitmap> bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null && bitmapDownloaderTask instanceof ThumbnailDownloadable) {
            bitmapDownloaderTask.cancel(true);
        }
    }

    /**
     * Returns null when the view is null, shows no drawable, or shows something other than a
     * DownloadedDrawable (such as a finished bitmap), or when the weakly held task has been
     * collected.
     */
    public static AsyncTask<Void, Void, Bitmap> getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                if (drawable instanceof DownloadedDrawable) {
                    DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                    return downloadedDrawable.getBitmapDownloaderTask();
                }
            }
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        // Dropping the view reference on cancel keeps a cancelled task from touching a view that
        // may now be showing another download.
        if (mImageViewReference != null) {
            mImageViewReference.clear();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (!isCancelled()) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        super.onPostExecute(bitmap);

        // Guard for a task cancelled after its work finished: the bitmap is recycled so its memory
        // is freed instead of shown.
        if (isCancelled()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            return;
        }

        if (mImageViewReference != null) {
            final ImageView imageView = mImageViewReference.get();
            if (imageView != null) {
                // Stops any fade still running from an earlier result before the new image is set.
                imageView.clearAnimation();

                if (bitmap != null) {
                    // isShown is false when the view or an ancestor is not visible, so the fade is
                    // played only on screen.
                    if (mAlphaAnimation != null && imageView.isShown()) {
                        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // A hardware layer is used only for the length of the fade and
                                // removed when it ends.
                                imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                imageView.setLayerType(View.LAYER_TYPE_NONE, null);

                                // With the fade, the listener hears of success only after the
                                // animation ends; without the fade the bitmap is shown and the
                                // listener is not called.
                                if (mListener != null)
                                    mListener.imageDownloaded(mUrl, bitmap);
                                else {
                                    if (mListener != null)
                                        mListener.imageDownloadFailed(mUrl);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        imageView.setImageBitmap(bitmap);
                        imageView.startAnimation(mAlphaAnimation);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    // A null result with a live view counts as a failure.
                    if (mListener != null)
                        mListener.imageDownloadFailed(mUrl);
                }
            } else {
                // The view was collected: the bitmap goes to the listener if one exists, otherwise
                // it is recycled because nothing else holds it.
                if (bitmap != null) {
                    if (mListener != null)
                        mListener.imageDownloaded(mUrl, bitmap);
                    else
                        bitmap.recycle();
                } else {
                    if (mListener != null)
                        mListener.imageDownloadFailed(mUrl);
                }
            }
            mImageViewReference.clear();
        } else {
            // No view was ever given, so the listener is the only consumer; without one the bitmap
            // is recycled.
            if (bitmap != null) {
                if (mListener != null)
                    mListener.imageDownloaded(mUrl, bitmap);
                else
                    bitmap.recycle();
            } else {
                if (mListener != null)
                    mListener.imageDownloadFailed(mUrl);
            }
        }
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    /**
     * Called from onPostExecute or the fade's end callback, both on the main thread.
     */
    public interface ImageDownloadListener {
        public void imageDownloaded(String url, Bitmap bitmap);

        public void imageDownloadFailed(String url);
    }


}
