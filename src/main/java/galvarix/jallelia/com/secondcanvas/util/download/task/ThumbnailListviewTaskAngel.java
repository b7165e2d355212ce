/*
 * Loads a thumbnail for one RecyclerView row the way ThumbnailListviewTask does, but first decodes
 * the file directly at its expected save path through BitmapHelper. On a miss it downloads to that
 * path and, on success, reads the image through Helper.getBitmapEveryWhere by folder and file
 * name. The same placeholder-drawable bookkeeping from ThumbnailDownloadTask skips repeated
 * requests and cancels stale ones. In onPostExecute the holder-position check decides whether a
 * result is shown or recycled.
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
import galvarix.jallelia.com.secondcanvas.util.BitmapHelper;
import galvarix.jallelia.com.secondcanvas.util.CacheHelper;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class ThumbnailListviewTaskAngel extends AsyncTask<Void, Void, Bitmap> implements ThumbnailDownloadable {
    private static final String TAG = ThumbnailListviewTaskAngel.class.getName();
    private Context mContext;
    private Integer mReqWidth;
    private Integer mReqHeight;
    private String mUrl;
    private RecyclerView.ViewHolder mHolder;
    private int mPosition;

    private Animation mAlphaAnimation = null;
    private Boolean mIsTablet;


    private WeakReference<ImageView> mImageViewReference;
    /**
     * Set from the useGeneralCache argument: true picks a hash-based name in the general cache,
     * false picks the URL's last path segment and the artwork path.
     */
    private boolean useHashAsName;

    public ThumbnailListviewTaskAngel(Context context, int position, String url, RecyclerView.ViewHolder holder, ImageView imageView, Integer reqWidth, Integer reqHeight,
                                      Boolean isTablet, boolean applyAnimationFade, boolean useGeneralCache) {
        this.mPosition = position;
        this.mHolder = holder;
        this.mContext = context;
        this.mReqWidth = reqWidth;
        this.mReqHeight = reqHeight;
        this.mUrl = url;
        this.mIsTablet = isTablet;
        // Made even for a null view; get() then returns null and the result is recycled.
        this.mImageViewReference = new WeakReference<ImageView>(imageView);

        if (applyAnimationFade && imageView != null) {
            mAlphaAnimation = AnimationUtils.loadAnimation(context, R.anim.imagen_enter_fade);
        }

        this.useHashAsName = useGeneralCache;

    }

    @SuppressLint("NewApi")
    public static void download(Context context, int position, String url, RecyclerView.ViewHolder holder, ImageView imageView, Integer reqWidth, Integer reqHeight,
                                Boolean isTablet, boolean applyAnimationFade, boolean useGeneralCache) {
        if (ThumbnailDownloadTask.cancelPotentialDownload(url, imageView)) {
            try {
                ThumbnailListviewTaskAngel task = new ThumbnailListviewTaskAngel(context, position, url, holder, imageView, reqWidth, reqHeight, isTablet, applyAnimationFade, useGeneralCache);
                DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
                // Set before execution so a later call for the same view finds this task and can
                // skip or cancel it.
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
            if (useHashAsName) {
                // A URL whose hashCode is -42 gets the name "-42"; negative hashes keep their
                // sign.
                fileName = String.valueOf(mUrl.hashCode());
                localPath = CacheHelper.getGeneralCacheFileName(mContext, fileName);
            } else {
                // .../art/pic.jpg gives pic.jpg; a URL without '/' gives lastIndexOf -1, so the
                // whole URL is kept.
                fileName = mUrl.substring(mUrl.lastIndexOf('/') + 1);
                localPath = ExhibitionProject.getArtworkLocalPathFromUrl(mUrl);
            }
            // Reads the file at localPath directly, scaled to the requested size; a hit skips both
            // the folder lookup and the network.
            Bitmap bitmap = BitmapHelper.getBitmap(localPath, mReqWidth, mReqHeight);
            // folderName is used only by the lookup after a successful download.
            String folderName = Helper.getFileNameFromURL(mContext, mIsTablet, mUrl, true);

            if (bitmap == null) {
                // Downloads into localPath; on success the bitmap is read back by folder and file
                // name, and on failure null is returned.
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

        // Guard for a task cancelled after its work finished: the bitmap is recycled instead of
        // shown.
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

                // A holder rebound to another row, or unbound, reports a different position. For
                // example, a task for row 3 whose holder now shows row 9 recycles its bitmap.
                if (mHolder.getAdapterPosition() == mPosition) {
                    if (mAlphaAnimation != null && imageView.isShown()) {
                        mAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // A hardware layer is held only while the fade plays and dropped
                                // in onAnimationEnd.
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
                bitmap.recycle();
            }
        } else if (bitmap != null) {
            // No view reference exists and there is no listener, so the bitmap is freed.
            bitmap.recycle();
        }
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
