/*
 * Downloads the list of languages available for one project through the shared Volley queue and
 * hands the listener a List<SCLanguage>, an error code with description, or a cancel notice. run()
 * only queues the request; parsing into SCLanguages and the choice of callback happen in the
 * Volley response and error listeners. Nothing is written to disk, and cancel() pairs a volatile
 * flag with cancelling this instance's tagged requests.
 */
package galvarix.jallelia.com.secondcanvas.util.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderCancelable;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCLanguage;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCLanguages;

public class DownloaderJSONLanguagesRunnable implements Runnable, IDownloaderCancelable{
	private static final String TAG = DownloaderJSONLanguagesRunnable.class.getName();

	/**
	 * Volatile because cancel() and the response callback may run on different threads.
	 */
	private volatile boolean mCancelRunnable = false;

	//Variables para volley
	private Object Tag = new Object();
	private SingletonRequestQueue mJSONDownloader;
	private String mUrl;
	private int mMethod;
	private String mProject;

	public DownloaderJSONLanguagesRunnable(String url, String project, int method, Context context, OnJSONDownloadedListener listener) {
		mUrl = url;
		mMethod = method;
		mProject = project;
		mJSONDownloader =SingletonRequestQueue.getInstance(context);
		mOnJSONDownloadedListener = listener;
	}

	@Override
	public void run() {
		downloadJSON();
	}

	private void downloadJSON(){
		InputStreamVolleyRequest request = getInputStreamVolleyRequest(mUrl, mMethod);

		RequestQueue queue = mJSONDownloader.getRequestQueue();
		queue.add(request);
	}

	@Override
	public void cancel() {
		mCancelRunnable = true;
		// Pending tagged requests are dropped; a response that still arrives sees the flag and
		// becomes onCanceled.
		mJSONDownloader.getRequestQueue().cancelAll(Tag);
	}

	@NonNull
	private InputStreamVolleyRequest getInputStreamVolleyRequest(String url, int method) {
		//use map to add params if POST

		Map<String, String> params = new HashMap<>();
		// Fixed action name, the project and a constant "d" of "1"; all come from the constructor,
		// so each run sends the same parameters.
		params.put("action", "getLanguages");
		params.put("p", mProject);
		params.put("d", "1");
		final InputStreamVolleyRequest request = new InputStreamVolleyRequest(method, url, new Response.Listener<byte[]>() {
			@Override
			public void onResponse(final byte[] response) {
				// A null body produces no callback at all.
				if (response!=null) {
					if (!mCancelRunnable){
						final SCLanguages parseJSON = parseJSON(response);
						// When the parse yields null (an empty or malformed body), an error is sent instead.
						if (parseJSON!=null) {
							if (mOnJSONDownloadedListener != null) {

								// A parsed object with a non-empty error field is reported with
								// its msg instead of data.
								if (!TextUtils.isEmpty(parseJSON.error)){
									sendError(parseJSON.error, parseJSON.msg);
								}else {
									// Only the inner Languages list reaches the listener, not the
									// wrapper.
									mOnJSONDownloadedListener.onDownloaded(parseJSON.Languages);
								}
							}
						} else {
							// Code "1000" with a null description, so listeners must accept a null
							// errorDesc.
							sendError("1000", null);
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
				// Transport failures share code "1000" with parse failures; the message may be
				// empty or null.
				sendError("1000", message);
			}
		}, params);


		// 25000 ms first timeout and 3 retries; multiplier 1.0 makes Volley double the timeout per
		// retry: 25, 50, 100, then 200 s.
		request.setRetryPolicy(new DefaultRetryPolicy(25000,
				3,
				1.0F));
		// Skips Volley's HTTP cache so every run fetches fresh data.
		request.setShouldCache(false);
		// One tag object per instance, so cancel() reaches only this downloader's requests.
		request.setTag(Tag);
		return request;
	}

	private void sendError(String errorId, String errorDesc) {
		if (mOnJSONDownloadedListener!=null) {
			mOnJSONDownloadedListener.onError(errorId, errorDesc);
		}
	}

	private SCLanguages parseJSON(byte[] response) {

		final InputStreamReader streamReader = new InputStreamReader(new ByteArrayInputStream(response));
		final Gson gson = new GsonBuilder().create();
		try {
			// An empty body makes Gson return null rather than throw.
			return gson.fromJson(streamReader, SCLanguages.class);
		} catch (JsonParseException e) {
			Log.e(TAG, "Could not parse languages response", e);
			return null;
		}
	}

	private OnJSONDownloadedListener mOnJSONDownloadedListener = null;

	public interface OnJSONDownloadedListener {
		public void onError(String errorId, String errorDesc);
		public void onCanceled();
		public void onDownloaded(List<SCLanguage> languages);
	}

}
