/*
 * Loads one image for a listener, either from the app's assets or over the network through the
 * SingletonRequestQueue. run() first asks canDownloadBitmap whether a network fetch is still
 * needed, and only then builds and queues a request. The response callback decodes the bytes to
 * fit the GPU texture limit and saves the raw bytes to the artwork cache on a background thread.
 * It can then rescale the bitmap to the requested size before handing it to the listener. cancel()
 * may come from another thread: it sets a volatile flag the callbacks read and drops every queued
 * request that carries this instance's tag.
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
import java.io.IOException;
import java.lang.ref.WeakReference;

import galvarix.jallelia.com.secondcanvas.constants.Constants;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.UtilOpenGL1;
import galvarix.jallelia.com.secondcanvas.util.UtilOpenGL2;

public class DownloaderImageRunnableAngelCopy implements Runnable {

private static final String TAG = DownloaderImageRunnableAngelCopy.class.getName();
/**
 * A fresh object for each runnable, used only as a Volley request tag, so cancel() removes this
 * runnable's requests and leaves requests with other tags in the queue.
 */
private Object Tag = new Object();
//---------------------------------------------------------------------------------------------------------------------------------------CONSTRUCTORSGETTERSSETTERS

public DownloaderImageRunnableAngelCopy(final FileToDownload pUrl, int method, final Context context, OnImageDownloadedListener onImageDownloadedListener) {
    mUrl = pUrl;
    mMethod = method;
    // Held weakly so a pending download does not keep a Context alive; every use reads it again
    // and has to handle null.
    mContext = new WeakReference<Context>(context);
    mOnImageDownloadedListener = onImageDownloadedListener;
    mImageDownloader = SingletonRequestQueue.getInstance(context);

}

@Override
public void run() {

        downloadImage();

}

/**
 * The flag is set before the queue is cancelled, so callbacks that still run see it and skip the
 * notifications that check it.
 */
public void cancel(){

    mCancelRunnable = true;
    mImageDownloader.getRequestQueue().cancelAll(Tag);
}

//---------------------------------------------------------------------------------------------------------------------------------------METHODS
private void downloadImage() {
        // When canDownloadBitmap returns false, the image was already served from assets and no
        // request is queued.
        if(canDownloadBitmap(mUrl)){
            InputStreamVolleyRequest jsObjRequest = getInputStreamVolleyRequest(mUrl.getUrl(), mMethod);
            mImageDownloader.getRequestQueue().add(jsObjRequest);
        }
}

/**
 * Returns false only when the local path is an asset URI and the asset decodes to a non-null
 * bitmap. In every other case it returns true and the caller downloads from the URL: a collected
 * Context, an empty local path, an undecodable asset or a plain file path.
 */
private boolean canDownloadBitmap(FileToDownload url){
    Context context = mContext.get();
    if(context == null)return true;

    if(!TextUtils.isEmpty(url.getPathLocal())){
        if(url.getPathLocal().startsWith("file:///android_asset/")){
            Bitmap bitmap = Helper.getBitmapFromAssets(context,url.getPathLocal(),url.getReqWidth(),url.getReqHeight());
            if(bitmap != null){
                // If cancel() came first, the listener is skipped and the bitmap is recycled so
                // its pixel memory is released at once.
                if(!mCancelRunnable) {
                    if (mOnImageDownloadedListener != null) {
                        mOnImageDownloadedListener.onDownloaded(bitmap);
                    }
                }else{
                    bitmap.recycle();
                }
                return false;
            }


        }else{
            // For a non-asset local path the file's bytes are decoded and the file is then
            // deleted, even if reading failed; control falls through to return true, so the
            // network request still runs.
            File file = new File(url.getPathLocal());
            try {
                getBitmap(Helper.readBytesFromFile(file),url.getReqWidth(),url.getReqHeight());
            } catch (IOException e) {
                e.printStackTrace();
            }

            file.delete();
        }

    }
    return true;
}

@NonNull
private InputStreamVolleyRequest getInputStreamVolleyRequest(final String url, int method) {

    final WeakReference<FileToDownload> pUrl = new WeakReference<>(mUrl);

    final WeakReference<OnImageDownloadedListener> onImageDownloadedListener = new WeakReference<>(mOnImageDownloadedListener);

    // onStartImageDownload fires while the request is being built, so it precedes the queueing in
    // downloadImage.
    if(!mCancelRunnable) {
        if (mOnImageDownloadedListener != null) {
            mOnImageDownloadedListener.onStartImageDownload();
        }
    }
        InputStreamVolleyRequest mInputStremVolleyRequest = new InputStreamVolleyRequest(method, url,
            new Response.Listener<byte[]>() {
                @Override
                public void onResponse(final byte[] response) {
                    // onEndImageDownload is signalled before decoding starts, so a listener sees
                    // the end of the transfer ahead of onDownloaded or onError.
                    if (!mCancelRunnable && mOnImageDownloadedListener != null) {
                        mOnImageDownloadedListener.onEndImageDownload();
                    }

                    // Either reference may be cleared by the time Volley delivers; with no
                    // FileToDownload the response is dropped without any further callback.
                    FileToDownload fileToDownload = pUrl.get();
                    OnImageDownloadedListener onImageDownloadedListener1 = onImageDownloadedListener.get();

                    if (response != null && fileToDownload != null) {
                        Bitmap thumb = null;
                        try {
                            final int maxTextureSize;
                            // API 17 and later read the limit through UtilOpenGL2, older versions
                            // through UtilOpenGL1. A 100 pixel margin is subtracted, so a limit of
                            // 4096 decodes the image to fit within 3996 by 3996.
                            if (Build.VERSION.SDK_INT >= 17) {
                                maxTextureSize = UtilOpenGL2.getMaximumTextureSize() - 100;
                            } else {
                                maxTextureSize = UtilOpenGL1.getMaximumTextureSize() - 100;
                            }
                            thumb = getBitmap(response,maxTextureSize,maxTextureSize);

                            if (thumb != null) {
                                // Save full resolution bitmap in the cache
                                ThreadExecutor.getInstance();
                                // The full response bytes are written on the executor so disk I/O
                                // stays off the callback thread; the write is skipped once the
                                // Context has been collected.
                                ThreadExecutor.getThreadService().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        Context context = mContext.get();
                                        if (context != null) {
                                            Helper.saveFiletoArtworkCacheDir(response, url);
                                        }
                                    }
                                });

                                // Only when both requested dimensions are set is the bitmap
                                // stretched to exactly that size, which can change its aspect
                                // ratio. createScaledBitmap may return the same object when the
                                // size already matches, so the source is recycled only when a new
                                // bitmap was made.
                                if (fileToDownload.getReqHeight() != null && fileToDownload.getReqWidth() != null) {
                                        Bitmap thumbanail = Bitmap.createScaledBitmap(thumb, fileToDownload.getReqWidth(), fileToDownload.getReqHeight(), true);
                                        if (thumb != thumbanail) {
                                            thumb.recycle();
                                        }

                                        if (onImageDownloadedListener1 != null) {
                                            onImageDownloadedListener1.onDownloaded(thumbanail);
                                        }


                                } else {
                                    if (onImageDownloadedListener1 != null) {
                                        onImageDownloadedListener1.onDownloaded(thumb);
                                    }
                                }

                            } else if (onImageDownloadedListener1 != null) {
                                onImageDownloadedListener1.onError("Unable to decode image");
                            }
                        } catch (Exception e) {
                            Context context = mContext.get();
                            if (mContext != null) { // Remove the cached copy of the image
                                Helper.deleteBitmap(context, fileToDownload.getUrl());
                            }

                            if (thumb != null) {
                                thumb.recycle();
                            }
                            // The exception is logged only when it carries a non-empty message;
                            // onError is called in every case.
                            if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                            if (onImageDownloadedListener1 != null) {
                                onImageDownloadedListener1.onError(e.getMessage() != null ? e.getMessage() : e.toString());
                            }
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The error reaches only a listener that is still reachable. The
                    // onEndImageDownload call below uses the field instead and is gated by the
                    // cancel flag.
                    OnImageDownloadedListener onImageDownloadedListener1 = onImageDownloadedListener.get();
                    if (onImageDownloadedListener1 != null) {
                        String message = VolleyErrorHelper.getMessage(error);
                        if (!TextUtils.isEmpty(message)) {
                            Log.e(TAG, message);
                        }

                        if (onImageDownloadedListener1 != null) {
                            onImageDownloadedListener1.onError(message);
                        }
                    }
                    if (!mCancelRunnable && mOnImageDownloadedListener != null) {
                        mOnImageDownloadedListener.onEndImageDownload();
                    }
                }
            }, null);
    // The tag ties the request to cancel(). With Volley's own cache disabled, the only copy kept
    // is the one written to the artwork cache directory in onResponse.
    mInputStremVolleyRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_DOWNLOAD_IMAGE, Constants.MAX_DOWNLOAD_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    mInputStremVolleyRequest.setTag(Tag);
    mInputStremVolleyRequest.setShouldCache(false);
    return mInputStremVolleyRequest;
    }

/**
 * Returns null when decoding fails twice. Without both requested sizes the full image is decoded;
 * otherwise it is subsampled and fitted. An OutOfMemoryError triggers a garbage collection and
 * exactly one more attempt. Any other exception on the first try leaves thumb null and is not
 * retried.
 */
@Nullable
private Bitmap getBitmap(byte[] response, Integer reqWidth, Integer reqHeight) {
    Bitmap thumb = null;
    boolean tryAgain = false;
    try {
        if(reqWidth == null || reqHeight == null) {
            thumb = BitmapFactory.decodeByteArray(response, 0, response.length);
        }else{
            thumb = decodeSampledBitmapFromResource(response, reqWidth, reqHeight);
        }
    } catch (OutOfMemoryError e) {
        Log.d(TAG, "OutOfMemoryError: " + e.toString());
        tryAgain = true;
        System.gc();
        Runtime.getRuntime().gc();
    }catch(Exception e){
        Log.d(TAG,"error", e);
    }

    if(tryAgain){
        try {
            // Decode once more after the garbage collector has run
            if(reqWidth == null || reqHeight == null) {
                thumb = BitmapFactory.decodeByteArray(response, 0, response.length);
            }else{
                thumb = decodeSampledBitmapFromResource(response, reqWidth, reqHeight);
            }
        } catch (OutOfMemoryError e) {
            Log.d(TAG, "OutOfMemoryError: " + e.toString());
            if (thumb != null) {
                thumb.recycle();
                thumb = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
        }
        catch(Exception e){
            Log.d(TAG,"error", e);
            if (thumb != null) {
                thumb.recycle();
            }
        }
    }
    return thumb;
}

/**
 * Decodes in two passes. The bounds pass only reads width and height into options, without
 * allocating pixels. Helper.calculateInSampleSize turns those into a subsampling factor. The
 * second pass decodes at that reduced size before resizeBitmap fits the result.
 */
private Bitmap decodeSampledBitmapFromResource(byte[] data,
                                               int reqWidth, int reqHeight) {

    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(data, 0, data.length, options);

    // Calculate inSampleSize
    options.inSampleSize = Helper.calculateInSampleSize(options, reqWidth, reqHeight);

    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;

    Bitmap fullImage = BitmapFactory.decodeByteArray(data, 0, data.length, options);

    return resizeBitmap(fullImage,options,reqWidth,reqHeight);
}

/**
 * Fits the image inside reqWidth by reqHeight while keeping the aspect ratio of the dimensions the
 * decode left in options. Example: options reporting 2000 by 1000 (ratio 2.0) into 800 by 600
 * gives 800 by 400, which fits. 1000 by 2000 (ratio 0.5) into 600 by 800 first gives 600 by 1200;
 * since 1200 exceeds 800, it becomes 400 by 800.
 */
private Bitmap resizeBitmap(Bitmap fullImage, BitmapFactory.Options options, int reqWidth, int reqHeight) {
    int width;
    int heigth;
    float ratio = (float)options.outWidth / (float)options.outHeight;
    if(reqWidth > reqHeight){
        if(ratio<= 1) {
            width = (int)(reqHeight * ratio);

            if (width > reqWidth) {
                heigth = (int)( reqWidth / ratio);
                width = reqWidth;
            }else {
                heigth = reqHeight;
            }

        }else{
            width = reqWidth;
            heigth = (int) (width / ratio);
            if (heigth > reqHeight) {
                width = (int)(reqHeight * ratio);
                heigth = reqHeight;
            }
        }
    }else{
        if(ratio<= 1) {
            width = reqWidth;
            heigth = (int)( reqWidth / ratio);
            if(heigth>reqHeight){
                width = (int)(reqHeight * ratio);
                heigth = reqHeight;
            }

        }else{
            heigth = reqHeight;
            width = (int)(reqHeight * ratio);
            if (width > reqWidth) {
                heigth = (int)( reqWidth / ratio);
                width = reqWidth;
            }
        }

    }

    // Scaling happens only when the image is wider than requested and at least as tall; otherwise
    // the decoded bitmap is returned unchanged, so smaller images are not enlarged. The original
    // is recycled because only the scaled copy is returned.
    if(reqWidth < options.outWidth && reqHeight <= options.outHeight) {
        Bitmap result = Bitmap.createScaledBitmap(fullImage, width, heigth, true);
        fullImage.recycle();
        return result;
    }
    return fullImage;
}

//---------------------------------------------------------------------------------------------------------------------------------------INNERCLASSESINTERFACE
public interface OnImageDownloadedListener {
    void onDownloaded(Bitmap bitMap);
    void onStartImageDownload();
    void onEndImageDownload();
    void onError(String message);
    void onCanceled();
}
//---------------------------------------------------------------------------------------------------------------------------------------VARIABLES
private final SingletonRequestQueue mImageDownloader;
/**
 * Volatile because cancel() and the Volley callbacks can run on different threads; it is read
 * before onStartImageDownload, onEndImageDownload and the asset delivery.
 */
private volatile boolean mCancelRunnable = false;
private int mMethod;
private FileToDownload mUrl;
private OnImageDownloadedListener mOnImageDownloadedListener = null;
private WeakReference<Context> mContext;

}
