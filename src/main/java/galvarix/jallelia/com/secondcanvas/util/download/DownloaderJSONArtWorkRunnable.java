/*
 * Fetches an artwork description as JSON through the SingletonRequestQueue and hands the parsed
 * SCArtwork to a listener. run() builds and queues a tagged request, sending project, artwork and
 * language as parameters when all three are given. A parsed body without an error field is
 * delivered, and its raw bytes are saved to the general cache under jsonFileName. Parse failures,
 * errors in the body and network failures all go through sendError, which can attach the last
 * cached copy when caching is enabled. cancel() sets a flag checked on response and drops requests
 * with this instance's tag.
 */
package galvarix.jallelia.com.secondcanvas.util.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderCancelable;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCArtwork;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class DownloaderJSONArtWorkRunnable implements Runnable, IDownloaderCancelable {

private static final String TAG = DownloaderJSONArtWorkRunnable.class.getName();
//---------------------------------------------------------------------------------------------------------------------------------------METHODS

private Object Tag = new Object();

public DownloaderJSONArtWorkRunnable(final String pUrl, int method, final Context pContext, OnJSONDownloadedListener pOnJSONDownloadedListener, boolean useCache) {
    mUrl = pUrl;
    mMethod = method;
    mContext = new WeakReference<Context>(pContext);
    mJSONDownloader = SingletonRequestQueue.getInstance(pContext);
    mOnJSONDownloadedListener = pOnJSONDownloadedListener;
    // The cache file name comes from the URL's hash code, so a hash of -42 yields
    // jsonArtWorkRequest-42.json. Different URLs with equal hashes share one file.
    jsonFileName = JSON_FILE_NAME_BASE.concat(String.valueOf(mUrl.hashCode())).concat(".json");
    mUseCache = useCache;

}

public DownloaderJSONArtWorkRunnable(final String pUrl, final String pProject, final String pLanguage, final String pArtwork, int method, final Context pContext, OnJSONDownloadedListener pOnJSONDownloadedListener, boolean useCache) {
    mUrl = pUrl;
    mMethod = method;
    mContext = new WeakReference<Context>(pContext);
    mProject = pProject;
    mLanguage = pLanguage;
    mArtwork = pArtwork;
    mJSONDownloader = SingletonRequestQueue.getInstance(pContext);
    mOnJSONDownloadedListener = pOnJSONDownloadedListener;
    // Language, project and artwork must all be non-null, since String.concat throws on null. They
    // are joined in that order, so en, p1 and a7 give jsonArtWorkRequestenp1a7.json.
    jsonFileName = JSON_FILE_NAME_BASE.concat(mLanguage).concat(mProject).concat(mArtwork).concat(".json");
    mUseCache = useCache;

}

@Override
public void run() {
    downloadJSON();
}

//---------------------------------------------------------------------------------------------------------------------------------------INNERCLASSESINTERFACE
public interface OnJSONDownloadedListener {
    void onDownloaded(SCArtwork scArtwork);
    void onError(SCArtwork scArtwork,String errorCode, String message);
    void onCanceled();
}

private void downloadJSON() {
    InputStreamVolleyRequest jsObjRequest = getInputStreamVolleyRequest(mUrl, mMethod);
    mJSONDownloader.getRequestQueue().add(jsObjRequest);
}

@Override
public void cancel() {
    mCancelRunnable = true;
    mJSONDownloader.getRequestQueue().cancelAll(Tag);
}

//---------------------------------------------------------------------------------------------------------------------------------------VARIABELS
private SingletonRequestQueue mJSONDownloader;
private OnJSONDownloadedListener mOnJSONDownloadedListener = null;
/**
 * Code reported for network-level failures and unreadable bodies, as opposed to errors returned in the JSON body.
 */
private String transportErrorCode = "1000";
private String mUrl;

@NonNull
private InputStreamVolleyRequest getInputStreamVolleyRequest(final String url, int method) {
    HashMap<String, String> params = new HashMap<>();
    // Parameters are sent only when all three values are non-empty; otherwise params stays empty
    // and the URL alone defines the request.
    if (!TextUtils.isEmpty(mProject) && !TextUtils.isEmpty(mArtwork) && !TextUtils.isEmpty(mLanguage)) {
        params.put("action", "getArtwork");
        params.put("p", mProject);
        params.put("h", mArtwork);
        params.put("l", mLanguage);
        params.put("d", "1");
    }
    InputStreamVolleyRequest mInputStremVolleyRequest = new InputStreamVolleyRequest(method, url,
            new Response.Listener<byte[]>() {
                @Override
                public void onResponse(final byte[] response) {
                    if (response != null) {
                        // A response that arrives after cancel() is not parsed; only onCanceled is
                        // reported.
                        if (!mCancelRunnable) {
                            SCArtwork scArtwork = parseJSON(response);
                            if (mOnJSONDownloadedListener != null) {
                                // An unparseable body is handled like a network failure, so it
                                // carries transportErrorCode rather than a code from the server.
                                if (scArtwork == null) {
                                    sendError(transportErrorCode, "Invalid response");
                                } else if (!TextUtils.isEmpty(scArtwork.error)) {
                                    sendError(scArtwork.error,scArtwork.msg);
                                } else {
                                    // The listener is notified before the bytes are cached. The
                                    // write runs on the executor with whatever Context is still
                                    // reachable, which may be null.
                                    mOnJSONDownloadedListener.onDownloaded(scArtwork);
                                    ThreadExecutor.getInstance();
                                    ThreadExecutor.getThreadService().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            Helper.saveFileNametoGeneralCacheDir(mContext.get(),response,jsonFileName);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (mOnJSONDownloadedListener != null) {
                                mOnJSONDownloadedListener.onCanceled();
                            }
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    String message = VolleyErrorHelper.getMessage(error);
                    if (!TextUtils.isEmpty(message)) {
                        Log.e(TAG, message);
                    }

                    // Network errors go to sendError with the transport code whether or not
                    // cancel() was called.
                    sendError(transportErrorCode,message);

                }
            }, params);
    // A 25 second initial timeout and three retries, with Volley's default backoff multiplier.
    mInputStremVolleyRequest.setRetryPolicy(new DefaultRetryPolicy(25000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    mInputStremVolleyRequest.setShouldCache(false);
    mInputStremVolleyRequest.setTag(Tag);
    return  mInputStremVolleyRequest;
}

/**
 * With mUseCache, the last saved copy for jsonFileName is parsed and passed along so the caller
 * can fall back to it. It is null when caching is off, no file exists or the file fails to parse.
 */
private void sendError(String scArtworkCode,String message) {
    SCArtwork scArtwork = null;
    if(mUseCache) {
        scArtwork = getLastSavedJSON(mContext.get(), jsonFileName);
    }

    if (mOnJSONDownloadedListener != null) {
        mOnJSONDownloadedListener.onError(scArtwork,scArtworkCode,message);
    }
}

private WeakReference<Context> mContext;

private boolean mUseCache;

public static String JSON_FILE_NAME_BASE = "jsonArtWorkRequest";

public String jsonFileName;

private String mProject;

private String mLanguage;

private String mArtwork;

private int mMethod;

/**
 * Volatile because cancel() can run on a different thread from the Volley response callback that
 * reads it.
 */
private volatile boolean mCancelRunnable = false;

/**
 * Returns null when no cached bytes are found; otherwise returns whatever parseJSON makes of them.
 */
public static SCArtwork getLastSavedJSON(Context pContext,String fileName) {

    byte[] response = Helper.getFileFromGeneralCacheDir(pContext,fileName);

    if(response != null){
        return parseJSON(response);
    }
    return null;

}

/**
 * Only JsonParseException is caught and turned into null; any other runtime exception propagates
 * to the caller.
 */
public static SCArtwork parseJSON(byte[] response) {
    InputStreamReader inputStreamReader =  new InputStreamReader(new ByteArrayInputStream(response));

    Gson gson = new GsonBuilder().create();
    SCArtwork scArtwork;
    try {
        scArtwork = gson.fromJson(inputStreamReader,SCArtwork.class);
    } catch (JsonParseException e) {
        Log.e(TAG, "Could not parse artwork JSON", e);
        return null;
    }
    return scArtwork;
}
}
