/*
 * Fetches selected metadata for one Dailymotion video from the public Dailymotion API and hands
 * the parsed DailyMotion object to a listener. The constructor builds the full GET URL, run()
 * queues one request on the shared Volley queue, and the Volley callbacks parse the body and pick
 * onDownloaded, onError or onCanceled. Nothing is written to disk, and cancel() works through a
 * volatile flag plus the per-instance request tag.
 */
package galvarix.jallelia.com.secondcanvas.util.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
import galvarix.jallelia.com.secondcanvas.pojo.json.DailyMotion;

public class DownloaderJSONDailymotionRunnable implements Runnable, IDownloaderCancelable {
	private static final String TAG = DownloaderJSONDailymotionRunnable.class.getName();

    /**
     * Volatile because cancel() and the response callback may run on different threads.
     */
    private volatile boolean mCancelRunnable = false;

    //Variables para volley
    private Object Tag = new Object();
    private SingletonRequestQueue mJSONDownloader;
    private String mUrl;

	public DownloaderJSONDailymotionRunnable(String videoId, Context context, OnJSONDownloadedListener listener) {
		// The fields list limits the reply to the page URL and the thumbnail URLs, e.g. id "x1"
		// gives ".../video/x1?fields=url,thumbnail_60_url,...,thumbnail_720_url,thumbnail_url";
		// the id is inserted without encoding, so it must already be URL-safe.
		mUrl = String.format("https://api.dailymotion.com/video/%1$s?fields=", videoId)
				.concat("url,")
				.concat("thumbnail_60_url,")
				.concat("thumbnail_120_url,")
				.concat("thumbnail_180_url,")
				.concat("thumbnail_240_url,")
				.concat("thumbnail_360_url,")
				.concat("thumbnail_480_url,")
				.concat("thumbnail_720_url,")
				.concat("thumbnail_url");
		mJSONDownloader =SingletonRequestQueue.getInstance(context);
		mOnJSONDownloadedListener = listener;
    }

    @Override
    public void run() {
        downloadJSON();
    }

    private void downloadJSON(){
        // Always GET, with every input carried in the URL's query string.
        int method = Request.Method.GET;

        InputStreamVolleyRequest request = getInputStreamVolleyRequest(mUrl, method);

        RequestQueue queue = mJSONDownloader.getRequestQueue();
        queue.add(request);
    }

    @Override
    public void cancel() {
        mCancelRunnable = true;
        // Drops pending requests with this instance's tag; a response that still arrives sees the
        // flag and becomes onCanceled.
        mJSONDownloader.getRequestQueue().cancelAll(Tag);
    }

    @NonNull
    private InputStreamVolleyRequest getInputStreamVolleyRequest(String url, int method) {
        //use map to add params if POST

        Map<String, String> params = new HashMap<>();
        // An empty params map is passed, so the URL and method are the only request inputs.
        final InputStreamVolleyRequest request = new InputStreamVolleyRequest(method, url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(final byte[] response) {

                if (response!=null) {
                    if (!mCancelRunnable){
                        final DailyMotion dailyMotion;
                        // parseJSON does not catch here, so malformed JSON is caught at this point
                        // and its exception message becomes the error text; the return stops the
                        // success callback.
                        try {
                            dailyMotion = parseJSON(response);
                        } catch (JsonParseException e) {
                            Log.e(TAG, "Invalid JSON", e);
                            sendError(e.getMessage());
                            return;
                        }

                        // onDownloaded receives whatever parseJSON returned, which is null for an
                        // empty body.
                        if (mOnJSONDownloadedListener!=null) {
                            mOnJSONDownloadedListener.onDownloaded(dailyMotion);
                        }
                    }else{
						if (mOnJSONDownloadedListener != null) {
							mOnJSONDownloadedListener.onCanceled();
						}
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
				String message = VolleyErrorHelper.getMessage(error);
				if (!TextUtils.isEmpty(message)) {
					Log.e(TAG, message);
				}
				// Network failures and parse failures share the single-string onError, with no
				// error code.
				sendError(message);
            }
        }, params);


        // 25000 ms first timeout and 3 retries; multiplier 1.0 doubles the timeout on each retry
        // in Volley, giving attempts at 25, 50, 100 and 200 s.
        request.setRetryPolicy(new DefaultRetryPolicy(25000,
                3,
                1.0F));
        // Skips Volley's HTTP cache so each run fetches fresh data.
        request.setShouldCache(false);
        request.setTag(Tag);
        return request;
    }

    private void sendError(String error){
		if (mOnJSONDownloadedListener!=null) {
			mOnJSONDownloadedListener.onError(error);
		}
    }

    private DailyMotion parseJSON(byte[] response) {

        final InputStreamReader streamReader = new InputStreamReader(new ByteArrayInputStream(response));
        final Gson gson = new GsonBuilder().create();
        // Throws JsonParseException subclasses on malformed input; the response callback catches
        // them.
        return gson.fromJson(streamReader, DailyMotion.class);
    }

    private OnJSONDownloadedListener mOnJSONDownloadedListener = null;

    // Callbacks
    public interface OnJSONDownloadedListener {
        public void onError(String error);
        public void onCanceled();
        public void onDownloaded(DailyMotion dailyMotion);
    }

}
