/*
 * Fetches the public metadata of one Vimeo video as JSON and hands the first decoded Vimeo object
 * to a listener. The constructor builds the request URL from the id and takes the shared Volley
 * queue. run() only builds and enqueues a GET request and then returns; the outcome arrives later
 * through the response or error listener made in getInputStreamVolleyRequest. A body is parsed
 * with Gson unless cancel() has already set the volatile flag, and parse failures and network
 * errors both end in onError.
 */
package galvarix.jallelia.com.secondcanvas.util.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderCancelable;
import galvarix.jallelia.com.secondcanvas.pojo.json.Vimeo;

public class DownloaderJSONVimeoRunnable implements Runnable, IDownloaderCancelable {
    private final static String TAG = DownloaderJSONVimeoRunnable.class.getName();
    private final SingletonRequestQueue mJSONDownloader;
    /**
     * Volatile because cancel() writes it on the caller's thread while the response listener reads
     * it on Volley's delivery thread.
     */
    private volatile boolean mCancelRunnable = false;
    /**
     * A fresh object for each instance, so cancelAll(Tag) on the shared queue matches only the
     * request this instance enqueued.
     */
    private Object Tag = new Object();

    private OnJSONDownloadedListener mOnJSONDownloadedListener = null;
    private String mUrl;

    public DownloaderJSONVimeoRunnable(String vimeoId, final Context context, OnJSONDownloadedListener listener) {
        // The id is inserted as it is; a null id becomes the text "null" in the path.
        this.mUrl = String.format("http://vimeo.com/api/v2/video/%s.json", vimeoId);
        mJSONDownloader = SingletonRequestQueue.getInstance(context);
        this.mOnJSONDownloadedListener = listener;
    }

    @Override
    public void run () {
        downloadJSON();
    }

    private void downloadJSON() {
        InputStreamVolleyRequest request = getInputStreamVolleyRequest(mUrl, Request.Method.GET);

        //Cargar descarga
        mJSONDownloader.getRequestQueue().add(request);
    }

    /**
     * Cancelar la descarga si se está llevando a cabo
     */
    public void cancel() {
        mCancelRunnable = true;
        // Volley skips delivery for cancelled requests, so after cancel() the listener may get no
        // callback at all; onCanceled comes only from a response that was already being delivered.
        mJSONDownloader.getRequestQueue().cancelAll(Tag );
    }

    @NonNull
    private InputStreamVolleyRequest getInputStreamVolleyRequest(final String url, int method_get) {
        Map<String, String> headers = new HashMap<>();

        final InputStreamVolleyRequest request = new InputStreamVolleyRequest(method_get, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // A null body ends the request with no callback to the listener.
                        if (response != null) {
                            Vimeo vimeoData = null;

                            if (!mCancelRunnable) {
                                try {
                                    // parseJSON returns null for an empty array, so onDownloaded
                                    // can receive null.
                                    vimeoData = parseJSON(response);
                                } catch (JsonParseException e) {
                                    Log.e(TAG, "Invalid JSON", e);
                                    sendError(e.getMessage());
                                    return;
                                }

                                if ( mOnJSONDownloadedListener != null )
                                    mOnJSONDownloadedListener.onDownloaded(vimeoData);
                            }
                            else {
                                if ( mOnJSONDownloadedListener != null )
                                    mOnJSONDownloadedListener.onCanceled();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = VolleyErrorHelper.getMessage(error);

                // The message is logged only when non-empty, but it is forwarded to onError in
                // every case, even when empty.
                if (!TextUtils.isEmpty((errorMessage))) {
                    Log.e(TAG, errorMessage);
                }

                sendError(errorMessage);
            }
        }, headers);

        // Volley tiene una política de reintentos predeterminada que hace que las descargas se ejecuten varias veces en lugar de solo fallar.
        // Por eso definimos nuestra propia política, con 3 reintentos y un timeout alto
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(25000, 3, 1.0f);
        // Volley adds the current timeout times the multiplier on each retry, so 1.0 doubles it:
        // attempts wait 25, 50, 100 and 200 s, up to 375 s before onErrorResponse runs.
        request.setRetryPolicy(retryPolicy);
        request.setShouldCache(false); // no bother caching binary data
        request.setTag(Tag);
        return request;
    }

    /***
     * Quiere decir que no se descargó
     * @param errorMessage
     */
    private void sendError(String errorMessage) {
        if ( mOnJSONDownloadedListener != null ) {
            mOnJSONDownloadedListener.onError(errorMessage);
        }
    }

    /***
     * Convertir el JSON que viene del Server en un objeto
     * @param response
     * @return
     */
    private Vimeo parseJSON(byte[] response) {
        InputStreamReader jsonStream = new InputStreamReader(new ByteArrayInputStream(response));
        Gson gson = new GsonBuilder().create();

        // Expects a JSON array and keeps only its first element; an empty array or a null result
        // gives null.
        Vimeo[] json = gson.fromJson(jsonStream, Vimeo[].class);
        if ( json != null && json.length > 0 )
            return json[0];
        else
            return null;
    }

    /***
     * Retornar el JSON si se pudo descargar con tiempo
     */
    public interface OnJSONDownloadedListener
    {
        /**
         * Receives the first parsed element, which may be null; onError carries either the Gson
         * parse message or the Volley error message.
         */
        void onDownloaded(Vimeo vimeo);
        void onError(String errorMessage);
        /**
         * Raised only when a response reaches the listener after cancel() has set the flag.
         */
        void onCanceled();
    }
}
