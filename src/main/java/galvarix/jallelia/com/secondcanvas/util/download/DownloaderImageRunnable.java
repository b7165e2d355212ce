/*
 * Loads the image described by a FileToDownload and hands it to a listener. It first tries a local
 * path, either an asset or a file. It uses the network only when there is no local path, the local
 * copy cannot be decoded, or the Context is gone. run() calls downloadImage, which asks
 * canDownloadBitmap whether to go online and, if so, queues a Volley request built by
 * getInputStreamVolleyRequest. Its success callback decodes the bytes within a bound just under
 * the GPU's maximum texture size, caches the raw bytes on a background executor, optionally scales
 * to the requested size and delivers the bitmap. cancel() sets a volatile flag the callbacks read
 * and cancels every queued request that carries this instance's tag.
 */
package galvarix.jallelia.com.secondcanvas.util.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.lang.ref.WeakReference;

import galvarix.jallelia.com.secondcanvas.constants.Constants;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.UtilOpenGL1;
import galvarix.jallelia.com.secondcanvas.util.UtilOpenGL2;

/**
 * Runnable that downloads the Original Bitmap Image
 */
public class DownloaderImageRunnable implements Runnable {

    private static final String TAG = DownloaderImageRunnable.class.getName();

    // Volley Singleton
    private final SingletonRequestQueue mImageDownloader;

    /**
     * Holds the remote url, an optional local path and optional requested width and height, all
     * read by both the local and the network paths.
     */
    private FileToDownload mUrl;
    /**
     * Weak, so a pending download does not keep the Context reachable; once it is cleared, local
     * loading is skipped and the network is used.
     */
    private WeakReference<Context> mContext;
    private int mMethod;
    /**
     * A separate object per runnable, used as the Volley tag so that cancel() removes only this
     * runnable's requests from the shared queue.
     */
    private Object Tag = new Object();
    /**
     * Volatile so that a cancel() made on one thread is seen by run() and the Volley callbacks,
     * which read it on other threads.
     */
    private volatile boolean mCancelRunnable = false;

    /**
     * Held strongly here; the network callbacks also keep weak copies and use those for delivery
     * and errors.
     */
    private OnImageDownloadedListener mOnImageDownloadedListener = null;


    /**
     * Constructor
     *
     * @param url                      Url
     * @param method                   Volley Method
     * @param context                  Context
     * @param downloadedListener       OnImageDownloadedListener
     */
    public DownloaderImageRunnable(FileToDownload url, int method, Context context, OnImageDownloadedListener downloadedListener) {
        mUrl = url;
        mMethod = method;
        mContext = new WeakReference<>(context);
        mOnImageDownloadedListener = downloadedListener;
        mImageDownloader = SingletonRequestQueue.getInstance(context);
    }

    @Override
    public void run() {
        // Only queues work: for a network load, run() returns before the response arrives and the
        // result comes later through the listener.
        downloadImage();
    }

    /**
     * Cancel runnable
     */
    public void cancel() {
        // The flag stops later start/end notifications and makes a local load recycle its bitmap
        // instead of delivering it; cancelAll drops queued requests with this tag.
        mCancelRunnable = true;
        mImageDownloader.getRequestQueue().cancelAll(Tag);
    }

    /**
     * Download image
     */
    private void downloadImage() {

        // True means no local bitmap was obtained, so a network request is built and queued.
        if (canDownloadBitmap(mUrl)) {
            InputStreamVolleyRequest request = getInputStreamVolleyRequest(mUrl.getUrl(), mMethod);
            mImageDownloader.getRequestQueue().add(request);
        }
    }

    /**
     * Can download and get image as bitmap?
     * <p>
     * Try to get the image from assets or sdcard
     *
     * @return {@link Boolean}
     */
    private boolean canDownloadBitmap(FileToDownload url) {
        Context context = mContext.get();
        // Without a Context neither assets nor the local path are tried, so the method goes
        // straight to the network.
        if (context == null) return true;

        // get image from assets or sd only if there is a local path, otherwise download it because url is an url to web

        if (!TextUtils.isEmpty(url.getPathLocal())) {

            // A path with the asset URL prefix is read from the APK assets; any other non-empty
            // path is treated as a filesystem path.
            if (url.getPathLocal().startsWith("file:///android_asset/")) {

                Bitmap bitmap = Helper.getBitmapFromAssets(context, url.getPathLocal(), url.getReqWidth(), url.getReqHeight());
                if (bitmap != null) {
                    // When canceled, the decoded bitmap is recycled instead of delivered; either
                    // way the method returns false and no download starts.
                    if (!mCancelRunnable) {
                        if (mOnImageDownloadedListener != null) {
                            mOnImageDownloadedListener.onDownloaded(bitmap);
                        }
                    } else {
                        bitmap.recycle();
                    }
                } else {
                    // An asset that is missing or cannot be decoded falls back to downloading the
                    // url.
                    return true;
                }

            } else {
                File path = new File(url.getPathLocal());
                Bitmap bitmap = Helper.getBitmapFromSD(path, url.getReqWidth(), url.getReqHeight());
                if (bitmap != null) {
                    if (!mCancelRunnable) {
                        if (mOnImageDownloadedListener != null) {
                            mOnImageDownloadedListener.onDownloaded(bitmap);
                        }
                    } else {
                        bitmap.recycle();
                    }
                } else {
                    // A local file that cannot be decoded is deleted before the network download
                    // is requested.
                    path.delete();
                    return true;
                }
            }
        } else {
            return true;
        }

        // Reached only when a local bitmap was decoded, whether it was delivered or recycled.
        return false;
    }

    /**
     * Method that creates an object to download the image with Volley library
     *
     * @return {@link InputStreamVolleyRequest} request created
     */
    @NonNull
    private InputStreamVolleyRequest getInputStreamVolleyRequest(final String url, int method) {
        // Weak copies captured by the callbacks: if the FileToDownload is collected before the
        // response, the response is ignored; if the listener is collected, nothing is delivered.
        final WeakReference<FileToDownload> _UrlWeak = new WeakReference<>(mUrl);
        final WeakReference<OnImageDownloadedListener> _OnImageDownloadedListenerWeak = new WeakReference<>(mOnImageDownloadedListener);

        // Fires on the thread calling run(), before the request is even added to the queue.
        if (!mCancelRunnable) {
            if (mOnImageDownloadedListener != null) {
                mOnImageDownloadedListener.onStartImageDownload();
            }
        }

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(
                method,
                url,
                new Response.Listener<byte[]>() {

                    @Override
                    public void onResponse(final byte[] response) {

                        // Sent before decoding, through the strong field rather than the weak
                        // copy, so it precedes onDownloaded or onError.
                        if (!mCancelRunnable) {
                            if (mOnImageDownloadedListener != null) {
                                mOnImageDownloadedListener.onEndImageDownload();
                            }
                        }

                        FileToDownload fdownload = _UrlWeak.get();
                        OnImageDownloadedListener listener = _OnImageDownloadedListenerWeak.get();

                        if (response != null && fdownload != null) {
                            Bitmap bitmap = null;

                            try {

                                int texMaxSize;

                                // On Jelly Bean MR1 and later the limit comes from UtilOpenGL2,
                                // otherwise from UtilOpenGL1.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                    texMaxSize = UtilOpenGL2.getMaximumTextureSize();
                                } else {
                                    int texSizeWidth = UtilOpenGL1.getMaximumTextureSize();
                                    texMaxSize = texSizeWidth;
                                }

                                // Keeps a 100 pixel margin under the limit: a maximum of 4096
                                // gives a square bound of 3996 by 3996 for the decode.
                                int textureSize = texMaxSize - 100;


                                // Both bounds are non-null here, so getBitmap takes the sampled
                                // decode and resize path, and it returns null on failure.
                                bitmap = getBitmap(response, textureSize, textureSize);


                                if (bitmap != null) {

                                    ThreadExecutor.getInstance();
                                    // The raw response bytes are saved, keyed by url, on the
                                    // shared executor so that disk writes do not delay delivery;
                                    // this happens only after a decode succeeded.
                                    ThreadExecutor.getThreadService().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context context = mContext.get();
                                            if (context != null) {
                                                Helper.saveFiletoArtworkCacheDir(response, url);
                                            }
                                        }
                                    });

                                    // With both requested dimensions set, the bitmap is scaled to
                                    // exactly that size, ignoring aspect ratio; for example, 3996
                                    // by 2997 with 400 by 400 requested becomes 400 by 400.
                                    if (fdownload.getReqHeight() != null && fdownload.getReqWidth() != null) {

                                        Bitmap endBitmap = Bitmap.createScaledBitmap(bitmap, fdownload.getReqWidth(),
                                                fdownload.getReqHeight(), true);

                                        // createScaledBitmap can return its source when no scaling
                                        // is needed, so the source is recycled only when a new
                                        // bitmap came back.
                                        if (bitmap != endBitmap) {
                                            bitmap.recycle();
                                        }

                                        if (listener != null) {
                                            listener.onDownloaded(endBitmap);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onDownloaded(bitmap);
                                        }
                                    }
                                } else if (listener != null) {
                                    // A failed decode is reported without caching anything.
                                    listener.onError("Unable to decode image");
                                }
                            } catch (Exception e) {

                                // Any exception while decoding, scaling or delivering removes the
                                // cached copy for this url and frees the bitmap. The listener
                                // always gets onError.
                                Context context = mContext.get();
                                // Delete the cached file so it is downloaded again next time
                                if (mContext != null) {
                                    Helper.deleteBitmap(context, fdownload.getUrl());
                                }

                                if (bitmap != null)
                                    bitmap.recycle();

                                // Only messages that are not empty are logged; the listener still
                                // gets the exception's toString when there is no message.
                                if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                                    Log.e(TAG, e.getMessage(), e);
                                }
                                if (listener != null) {
                                    listener.onError(e.getMessage() != null ? e.getMessage() : e.toString());
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        OnImageDownloadedListener listener = _OnImageDownloadedListenerWeak.get();

                        if (listener != null) {
                            // Converts the Volley error to text only when a listener is still
                            // reachable.
                            String errorMessage = VolleyErrorHelper.getMessage(error);

                            if (!TextUtils.isEmpty(errorMessage)) {
                                Log.e(TAG, errorMessage);
                            }

                            if (listener != null) {
                                listener.onError(errorMessage);
                            }
                        }

                        // On failure the end notification follows onError, whereas on success it
                        // comes before decoding.
                        if (!mCancelRunnable) {
                            if (mOnImageDownloadedListener != null) {
                                mOnImageDownloadedListener.onEndImageDownload();
                            }
                        }
                    }
                },
                null
        );

        // Timeout and retry count come from Constants, with Volley's default backoff multiplier
        // between retries.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_DOWNLOAD_IMAGE, Constants.MAX_DOWNLOAD_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Lets cancel() find this request through cancelAll(Tag).
        request.setTag(Tag);
        // Volley's own response cache is bypassed; the bytes are cached instead through
        // saveFiletoArtworkCacheDir once a decode succeeds.
        request.setShouldCache(false);

        return request;
    }

    /**
     * Get image as Bitmap from bytes
     *
     * @param response  Response byte array
     * @param reqWidth  Required width
     * @param reqHeight Required height
     * @return {@link Bitmap}
     */
    @Nullable
    private Bitmap getBitmap(byte[] response, Integer reqWidth, Integer reqHeight) {

        // Decodes at most twice: an OutOfMemoryError triggers garbage collection and one retry,
        // while any other exception returns null without a retry.
        Bitmap bitmap = null;
        boolean shouldForcegc = false;

        try {
            // Null bounds mean a full resolution decode; the network path always passes non-null
            // bounds.
            if (reqWidth != null && reqHeight != null) {
                bitmap = decodeSampledBitmapFromResource(response, reqWidth, reqHeight);
            } else {
                bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
            }

        } catch (OutOfMemoryError e) {
            Log.d(TAG, "OutOfMemoryError: " + e.toString());
            shouldForcegc = true;
            // Both collector calls run before the single retry below.
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception ex) {
            Log.d(TAG, "error", ex);
        }

        // On this retry a second OutOfMemoryError or other exception is logged and null is
        // returned.
        if (shouldForcegc) {
            try {
                if (reqWidth != null && reqHeight != null) {
                    bitmap = decodeSampledBitmapFromResource(response, reqWidth, reqHeight);
                } else {
                    bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
                }
            } catch (OutOfMemoryError e) {

                Log.d(TAG, "OutOfMemoryError: " + e.toString());

                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }

                System.gc();
                Runtime.getRuntime().gc();
                bitmap = null;

            } catch (Exception ex) {
                Log.d(TAG, "error", ex);

                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }


    /**
     * Decode bitmap from byte array and resize it
     *
     * @param response  Response byte array
     * @param reqWidth  Required width
     * @param reqHeight Required height
     * @return {@link Bitmap}
     */
    private Bitmap decodeSampledBitmapFromResource(byte[] response, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // First pass reads only the image dimensions into options without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(response, 0, response.length, options);
        // Helper chooses the subsampling factor from the original dimensions and the requested
        // bounds.
        options.inSampleSize = Helper.calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;

        // After this full decode, options.outWidth and outHeight give the sampled bitmap's size,
        // which resizeBitmap uses.
        Bitmap sampledSrcBitmap = BitmapFactory.decodeByteArray(response, 0, response.length, options);

        Bitmap endBitmap = resizeBitmap(sampledSrcBitmap, options, reqWidth, reqHeight);

        return endBitmap;

    }

    /**
     * Resize bitmap
     *
     * @param sampledSrcBitmap Bitmap
     * @param options          Options
     * @param reqWidth         Required width
     * @param reqHeight        Required height
     * @return {@link Bitmap}
     */
    private Bitmap resizeBitmap(Bitmap sampledSrcBitmap, BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int width;
        int height;

        // Width over height of the sampled bitmap; values above 1 mean landscape.
        float ratio = (float) options.outWidth / (float) options.outHeight;

        // Fits the sampled bitmap inside reqWidth by reqHeight while keeping its ratio; with
        // square bounds from the network path, the else branch runs.
        if (reqWidth > reqHeight) {
            if (ratio > 1) {
                width = reqWidth;
                height = (int) ((float) width / ratio);

            } else {
                height = reqHeight;
                width = (int) (height * ratio);
            }
        } else {

            // Example: bounds 3996 by 3996 and a sampled 4000 by 5000 image give ratio 0.8, so
            // height = 3996 / 0.8 = 4995 exceeds 3996, height becomes 3996 and width becomes 3196.
            if (ratio > 1) {
                width = (int) (reqHeight * ratio);
                if (width > reqWidth) {
                    width = reqWidth;
                    height = (int) ((float) width / ratio);
                } else {
                    height = reqHeight;
                }
            } else {
                height = (int) ((float) reqWidth / ratio);
                if (height > reqHeight) {
                    height = reqHeight;
                    width = (int) (height * ratio);
                } else {
                    width = reqWidth;
                }
            }
        }

        // Scales only when the bitmap is wider than reqWidth and at least reqHeight tall: 4000 by
        // 5000 becomes 3196 by 3996, while 4000 by 2000 against 3996 bounds is returned unchanged.
        if (reqWidth < options.outWidth && reqHeight <= options.outHeight) {
            Bitmap endBitmap = Bitmap.createScaledBitmap(sampledSrcBitmap, width,
                    height, true);
            // The sampled source is recycled once the scaled copy exists, so only the returned
            // bitmap stays valid.
            sampledSrcBitmap.recycle();

            return endBitmap;
        } else {
            return sampledSrcBitmap;
        }
    }


    /**
     * Interface to notify downloader taks listeners
     */
    public interface OnImageDownloadedListener {

        /**
         * Called from the thread running run() for local images and from the Volley response
         * callback for downloaded ones.
         */
        void onDownloaded(Bitmap bitmap);

        void onCanceled();

        void onError(String errorMessage);

        /**
         * Start and end bracket only the network phase and are skipped after cancel(); local loads
         * send neither.
         */
        void onStartImageDownload();

        void onEndImageDownload();
    }
}
