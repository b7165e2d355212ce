/*
 * Fetches the artworks list for one project and language through the shared Volley queue, parses
 * the body with Gson into SCArtWorks and reports to a listener as data, an error or a cancel.
 * run() only builds and queues the request; parsing and the choice of callback happen later in the
 * Volley response and error listeners. A successful body is also written raw to a cache file named
 * from language and project, and getLastSavedJSON reads it back through the same parser. cancel()
 * sets a volatile flag and drops queued requests carrying this instance's tag.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderCancelable;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWorks;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class DownloaderJSONArtWorksRunnable implements Runnable, IDownloaderCancelable {

	private static final String TAG = DownloaderJSONArtWorksRunnable.class.getName();

	public static String JSON_FILE_NAME_BASE = "jsonArtWorksRequest";

	/**
	 * Volatile because cancel() and the response callback may run on different threads; the
	 * callback reads it before parsing.
	 */
	private volatile boolean mCancelRunnable = false;

	//Variables para volley
	private Object Tag = new Object();
	private SingletonRequestQueue mJSONDownloader;
	private String mUrl;
	private int mMethod;
	private WeakReference<Context> mContext;
	public String jsonFileName;
	private String mProject;
	private String mLanguage;

	public DownloaderJSONArtWorksRunnable(String url, String project, String language, int method, Context context, OnJSONDownloadedListener listener) {
		mUrl = url;
		mMethod = method;
		mContext = new WeakReference<>(context);
		mProject = project;
		mLanguage = language;
		mJSONDownloader =SingletonRequestQueue.getInstance(context);
		mOnJSONDownloadedListener = listener;
		// Base plus language plus project, e.g. language "es" and project "12" give
		// "jsonArtWorksRequestes12.json"; both must be non-null since String.concat throws on
		// null, and readers of the cache must pass this same name to getLastSavedJSON.
		jsonFileName = JSON_FILE_NAME_BASE.concat(mLanguage).concat(mProject).concat(".json");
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
		// Volley drops every pending request with this tag; a response that still reaches the
		// callback sees the flag and becomes onArtworksDownloadCanceled.
		mJSONDownloader.getRequestQueue().cancelAll(Tag);
	}

	@NonNull
	private InputStreamVolleyRequest getInputStreamVolleyRequest(String url, int method) {
		//use map to add params if POST

		Map<String, String> params = new HashMap<>();
		// Fixed action name plus project, language and a constant "d" of "1", all taken from the
		// constructor, so one instance always sends the same parameters.
		params.put("action", "getArtworks");
		params.put("p", mProject);
		params.put("l", mLanguage);
		params.put("d", "1");
		final InputStreamVolleyRequest request = new InputStreamVolleyRequest(method, url, new Response.Listener<byte[]>() {
			@Override
			public void onResponse(final byte[] response) {
				// A null body produces no callback at all.
				if (response!=null) {
					if (!mCancelRunnable){
						final SCArtWorks parseJSON = parseJSON(response);
						if (parseJSON != null) {
							if (mOnJSONDownloadedListener != null) {

								// A well-formed body whose error field is set goes out with its
								// msg, and the save below is skipped, so the cache file only ever
								// holds bodies without an error.
								if (!TextUtils.isEmpty(parseJSON.error)) {
									sendError(parseJSON.error, parseJSON.msg);
								} else {
									mOnJSONDownloadedListener.onArtworksDownloaded(parseJSON);
									// The listener gets the data first; the file write then runs
									// on the ThreadExecutor pool. The context is held weakly, so
									// the write receives null once it has been collected.
									ThreadExecutor.getInstance().getThreadService().execute(new Runnable() {
										@Override
										public void run() {
											Helper.saveFileNametoGeneralCacheDir(mContext.get(), response, jsonFileName);
										}
									});
								}
							}
						}else{
							// Reached when the parse throws or Gson returns null, e.g. for an
							// empty body; code "1000" is shared with network failures.
							sendError("1000", "SCArtworks Object is null");
						}
					}else{
						if (mOnJSONDownloadedListener != null) {
							mOnJSONDownloadedListener.onArtworksDownloadCanceled();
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
				// Every transport failure is code "1000"; the message is forwarded even when empty
				// or null.
				sendError("1000", message);
			}
		}, params);


		// 25000 ms first timeout and 3 retries; with multiplier 1.0 Volley doubles the timeout
		// each retry, so up to four attempts at 25, 50, 100 and 200 s.
		request.setRetryPolicy(new DefaultRetryPolicy(25000,
				3,
				1.0F));
		// Skips Volley's HTTP cache so every run goes to the network; the file saved above is the
		// offline copy.
		request.setShouldCache(false);
		// One tag object per instance, so cancel() reaches only this downloader's requests on the
		// shared queue.
		request.setTag(Tag);
		return request;
	}

	private void sendError(String code, String description) {
		if (mOnJSONDownloadedListener!=null) {
			mOnJSONDownloadedListener.onArtworksDownloadError(code, description);
		}
	}

	private static SCArtWorks parseJSON(byte[] response) {

		final InputStreamReader streamReader = new InputStreamReader(new ByteArrayInputStream(response));
		final Gson gson = new GsonBuilder().create();
		try {
			// An empty body makes Gson return null rather than throw.
			return gson.fromJson(streamReader, SCArtWorks.class);
		} catch (JsonParseException e) {
			Log.e(TAG, "Could not parse artworks JSON", e);
			return null;
		}
	}

	private OnJSONDownloadedListener mOnJSONDownloadedListener = null;

	public interface OnJSONDownloadedListener {
		public void onArtworksDownloadError(String errorId, String errorDesc);
		public void onArtworksDownloaded(SCArtWorks artworks);
		public void onArtworksDownloadCanceled();
	}

	/**
	 * Returns null when the cache read yields null or the stored bytes do not parse.
	 */
	public static SCArtWorks getLastSavedJSON(Context context, String fileName) {
		byte[] fileFromGeneralCacheDir = Helper.getFileFromGeneralCacheDir(context, fileName);
		if (fileFromGeneralCacheDir != null) {
			return parseJSON(fileFromGeneralCacheDir);
		}
		return null;
	}
}
