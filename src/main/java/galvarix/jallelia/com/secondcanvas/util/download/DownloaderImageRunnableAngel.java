/*
 * Loads the image described by a FileToDownload, trying a local asset or file first and
 * downloading the url through the shared Volley queue otherwise. run() calls downloadImage, which
 * asks canDownloadBitmap whether a local bitmap was obtained and, if not, queues the request from
 * getInputStreamVolleyRequest. Decoding at the requested size is left to BitmapHelper for both
 * local files and response bytes, with no texture limit and no scaling afterwards. Successful
 * response bytes are cached on a background executor, and cancel() sets a volatile flag and
 * cancels every request with this instance's tag.
 */
package galvarix.jallelia.com.secondcanvas.util.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.lang.ref.WeakReference;

import galvarix.jallelia.com.secondcanvas.constants.Constants;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.util.BitmapHelper;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 * Runnable that downloads the Original Bitmap Image
 */
public class DownloaderImageRunnableAngel implements Runnable {

    private static final String TAG = DownloaderImageRunnableAngel.class.getName();

    // Volley Singleton
    private final SingletonRequestQueue mImageDownloader;

    private FileToDownload mUrl;
    /**
     * Weak so a pending download does not keep the Context reachable; once it is cleared, the
     * local path is skipped and the url is downloaded.
     */
    private WeakReference<Context> mContext;
    private int mMethod;
    /**
     * A separate object per runnable, used as the Volley tag so cancel() affects only this
     * runnable's requests in the shared queue.
     */
    private Object Tag = new Object();
    /**
     * Volatile so a cancel() from another thread is seen by run() and by the Volley callbacks.
     */
    private volatile boolean mCancelRunnable = false;

    private OnImageDownloadedListener mOnImageDownloadedListener = null;


    /**
     * Constructor
     *
     * @param url                Url
     * @param method             Volley Method
     * @param context            Context
     * @param downloadedListener OnImageDownloadedListener
     */
    public DownloaderImageRunnableAngel(FileToDownload url, int method, Context context,
                                        OnImageDownloadedListener downloadedListener) {
        mUrl = url;
        mMethod = method;
        mContext = new WeakReference<>(context);
        mOnImageDownloadedListener = downloadedListener;
        // The request queue is shared through SingletonRequestQueue, so cancellation relies on the
        // tag rather than on stopping the queue.
        mImageDownloader = SingletonRequestQueue.getInstance(context);
    }

    @Override
    public void run() {
        downloadImage();
    }

    /**
     * Cancel runnable
     */
    public void cancel() {
        mCancelRunnable = true;
        // The flag suppresses later start/end notifications and local delivery; cancelAll removes
        // queued requests tagged with this runnable's object.
        mImageDownloader.getRequestQueue().cancelAll(Tag);
    }

    /**
     * Download image
     */
    private void downloadImage() {

        // True means no local bitmap was obtained, so the url is downloaded.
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
        // Without a Context, assets and local files are not tried at all.
        if (context == null) return true;

        // get image from assets or sd only if there is a local path, otherwise download it because url is an url to web

        if (!TextUtils.isEmpty(url.getPathLocal())) {

            if (url.getPathLocal().startsWith("file:///android_asset/")) {

                Bitmap bitmap = Helper.getBitmapFromAssets(context, url.getPathLocal(), url.getReqWidth(), url.getReqHeight());
                if (bitmap != null) {
                    if (!mCancelRunnable) {
                        if (mOnImageDownloadedListener != null) {
                            mOnImageDownloadedListener.onDownloaded(bitmap);
                        }
                    } else {
                        // A canceled load recycles the bitmap but still returns false, so no
                        // download is started.
                        bitmap.recycle();
                    }
                } else {
                    return true;
                }

            } else {
                File file = new File(url.getPathLocal());

                // A missing file goes straight to the network without any decode attempt.
                if (!file.exists()) {
                    return true;
                } else {
                    // BitmapHelper decodes the file using the requested width and height.
                    Bitmap bitmap = BitmapHelper.getBitmap(url.getPathLocal(), url.getReqWidth(), url.getReqHeight());
                    if (bitmap != null) {
                        if (!mCancelRunnable) {
                            if (mOnImageDownloadedListener != null) {
                                mOnImageDownloadedListener.onDownloaded(bitmap);
                            }
                        } else {
                            bitmap.recycle();
                        }
                    } else {
                        // An existing file that cannot be decoded is deleted, then the url is
                        // downloaded.
                        file.delete();
                        return true;
                    }
                }
            }
        } else {
            return true;
        }

        // Reached only after a local bitmap was decoded, whether it was delivered or recycled.
        return false;
    }

    /**
     * Method that creates an object to download the image with Volley library
     *
     * @return {@link InputStreamVolleyRequest} request created
     */
    @NonNull
    private InputStreamVolleyRequest getInputStreamVolleyRequest(final String url, int method) {
        // Weak copies used by the callbacks: a collected FileToDownload makes the response be
        // ignored, and a collected listener receives nothing.
        final WeakReference<FileToDownload> _UrlWeak = new WeakReference<>(mUrl);
        final WeakReference<OnImageDownloadedListener> _OnImageDownloadedListenerWeak = new WeakReference<>(mOnImageDownloadedListener);

        if (!mCancelRunnable) {
            if (mOnImageDownloadedListener != null) {
                // Sent on the thread running run(), before the request is queued.
                mOnImageDownloadedListener.onStartImageDownload();
            }
        }

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(
                method,
                url,
                new Response.Listener<byte[]>() {

                    @Override
                    public void onResponse(final byte[] response) {

                        // Sent before decoding, so it always precedes onDownloaded or onError on
                        // success.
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

                                long tiempo = System.currentTimeMillis();
                                // The requested size comes straight from the FileToDownload, so
                                // any limits and null handling are up to BitmapHelper.
                                bitmap = BitmapHelper.getBitmap(response, fdownload.getReqWidth(), fdownload.getReqHeight());
                                tiempo = System.currentTimeMillis() - tiempo;
                                // Logs how many milliseconds the decode took.
                                Log.i("canDownload", "termina getBitmap en " + tiempo);

                                if (bitmap != null) {

                                    ThreadExecutor.getInstance();
                                    // The raw bytes are saved, keyed by url, on the shared
                                    // executor, and only after a decode succeeded.
                                    ThreadExecutor.getThreadService().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            Context context = mContext.get();
                                            if (context != null) {
                                                Helper.saveFiletoArtworkCacheDir(response, url);
                                            }
                                        }
                                    });

                                }

                                // A null decode result is reported as an error.
                                if (bitmap != null && listener != null) {
                                    listener.onDownloaded(bitmap);
                                } else if (listener != null) {
                                    listener.onError("Unable to decode image");
                                }
                            } catch (Exception e) {

                                // Any exception here removes the cached copy for this url and
                                // frees the bitmap. onError is always sent.
                                Context context = mContext.get();
                                // Delete the cached file so it is downloaded again next time
                                if (mContext != null) {
                                    Helper.deleteBitmap(context, fdownload.getUrl());
                                }

                                if (bitmap != null)
                                    bitmap.recycle();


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

                        // Error text is built and logged only while the listener is still
                        // reachable.
                        OnImageDownloadedListener listener = _OnImageDownloadedListenerWeak.get();

                        if (listener != null) {
                            String errorMessage = VolleyErrorHelper.getMessage(error);

                            if (!TextUtils.isEmpty(errorMessage)) {
                                Log.e(TAG, errorMessage);
                            }

                            if (listener != null) {
                                listener.onError(errorMessage);
                            }
                        }

                        // On failure the end notification comes after onError, unlike success
                        // where it comes first.
                        if (!mCancelRunnable) {
                            if (mOnImageDownloadedListener != null) {
                                mOnImageDownloadedListener.onEndImageDownload();
                            }
                        }
                    }
                },
                null
        );

        // Timeout and retry count come from Constants, with Volley's default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_DOWNLOAD_IMAGE, Constants.MAX_DOWNLOAD_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(Tag);
        // Volley's own cache is off; caching happens through saveFiletoArtworkCacheDir after a
        // good decode.
        request.setShouldCache(false);

        return request;
    }


    /**
     * Interface to notify downloader taks listeners
     */
    public interface OnImageDownloadedListener {

        /**
         * Called on the thread running run() for local images and from the Volley response
         * callback for downloaded ones.
         */
        void onDownloaded(Bitmap bitmap);

        void onCanceled();

        void onError(String errorMessage);

        /**
         * Start and end wrap only the network phase and are skipped once cancel() has been called.
         */
        void onStartImageDownload();

        void onEndImageDownload();
    }

}
