/*
 * Loads a thumbnail for one RecyclerView row, reading it from local storage or downloading it
 * first, and shows it only if the row's holder is still bound to the same adapter position.
 * download reuses ThumbnailDownloadTask.cancelPotentialDownload and DownloadedDrawable, so a
 * repeated request for the same URL is skipped and a request for a new URL cancels the old task.
 * doInBackground picks a file name and save path from the useGeneralCache flag, looks the bitmap
 * up through Helper, downloads on a miss and looks again. onPostExecute recycles any bitmap that
 * cannot be shown.
 */
package galvarix.jallelia.com.secondcanvas.util.download.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.interfaces.ThumbnailDownloadable;
import galvarix.jallelia.com.secondcanvas.util.CacheHelper;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class ThumbnailListviewTask extends AsyncTask<Void, Void, Bitmap> implements ThumbnailDownloadable {
    private static final String TAG = ThumbnailListviewTask.class.getName();
    private Context mContext;
    private Integer mReqWidth;
    private Integer mReqHeight;
    private String mUrl;
    /**
     * Captured at start with mPosition; compared in onPostExecute to detect that the row was
     * rebound while loading.
     */
    private RecyclerView.ViewHolder mHolder;
    private int mPosition;

    private Animation mAlphaAnimation = null;
    private Boolean mIsTablet;


    private WeakReference<ImageView> mImageViewReference;
    private boolean useGeneralCache;

    public ThumbnailListviewTask(Context context, int position, String url, RecyclerView.ViewHolder holder, ImageView imageView, Integer reqWidth, Integer reqHeight,
                                 Boolean isTablet, boolean applyAnimationFade, boolean userGeneralCache) {
        this.mPosition = position;
        this.mHolder = holder;
        this.mContext = context;
        this.mReqWidth = reqWidth;
        this.mReqHeight = reqHeight;
        this.mUrl = url;
        this.mIsTablet = isTablet;
        // Unlike ThumbnailDownloadTask, a reference is made even for a null view; get() then
        // returns null and the result is recycled.
        this.mImageViewReference = new WeakReference<ImageView>(imageView);

        if (applyAnimationFade && imageView != null) {
            mAlphaAnimation = AnimationUtils.loadAnimation(context, R.anim.imagen_enter_fade);
        }

        this.useGeneralCache = userGeneralCache;

    }

    @SuppressLint("NewApi")
    public static void download(Context context, int position, String url, RecyclerView.ViewHolder holder, ImageView imageView, Integer reqWidth, Integer reqHeight,
                                Boolean isTablet, boolean applyAnimationFade, boolean useGeneralCache) {
        if (ThumbnailDownloadTask.cancelPotentialDownload(url, imageView)) {
            try {
                ThumbnailListviewTask task = new ThumbnailListviewTask(context, position, url, holder, imageView, reqWidth, reqHeight, isTablet, applyAnimationFade, useGeneralCache);
                DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
                // Set before execution so a later call for the same view finds this task.
                imageView.setImageDrawable(downloadedDrawable);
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
                    Log.e(TAG, url + "...cancel");
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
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
            String fileName;
            String localPath;
            if (useGeneralCache) {
                // Hash-based name: a URL whose hashCode is -42 is stored as "-42", since
                // String.valueOf keeps the minus sign.
                fileName = String.valueOf(mUrl.hashCode());
                localPath = CacheHelper.getGeneralCacheFileName(mContext, fileName);
            } else {
                // Name after the last '/': .../art/pic.jpg gives pic.jpg; with no slash,
                // lastIndexOf is -1, so the whole URL is used.
                fileName = mUrl.substring(mUrl.lastIndexOf('/') + 1);
                localPath = ExhibitionProject.getArtworkLocalPathFromUrl(mUrl);
            }
            String folderName = Helper.getFileNameFromURL(mContext, mIsTablet, mUrl, true);
            // First lookup before any network access; only a null result triggers a download.
            Bitmap bitmap = Helper.getBitmapEveryWhere(mContext, folderName, fileName, mReqWidth, mReqHeight);

            if (bitmap == null) {
                // The second lookup runs only if the download reports success; otherwise null is
                // returned.
                if (Helper.downloadAndSaveFileToPath(mUrl, localPath)) {
                    bitmap = Helper.getBitmapEveryWhere(mContext, folderName, fileName, mReqWidth, mReqHeight);
                }
            }
            return bitmap;
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap) {
        super.onPostExecute(bitmap);

        if (isCancelled()) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            return;
        }

        if (mImageViewReference != null) {
            final ImageView imageView = mImageViewReference.get();
            if (imageView != null) {
                imageView.clearAnimation();

                // getAdapterPosition differs when the holder was rebound to another row or is
                // unbound. For example, a task started for row 5 whose holder now shows row 12
                // recycles its bitmap instead of showing it in the wrong row.
                if (mHolder.getAdapterPosition() == mPosition) {
                    if (mAlphaAnimation != null && imageView.isShown()) {
                        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                imageView.setLayerType(View.LAYER_TYPE_NONE, null);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        // The bitmap is set before the fade starts so the animation reveals the
                        // new image.
                        imageView.setImageBitmap(bitmap);
                        imageView.startAnimation(mAlphaAnimation);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            } else if (bitmap != null) {
                // The view was collected and this task has no listener, so the bitmap is freed.
                bitmap.recycle();
            }
        } else if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
