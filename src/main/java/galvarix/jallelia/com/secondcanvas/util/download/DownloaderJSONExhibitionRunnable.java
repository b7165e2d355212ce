/*
 * Downloads one project's exhibitions through the shared Volley queue, parses them into an
 * SCExhibitions wrapper and reports data, an error or a cancel to a listener. The body may be
 * either a JSON array of exhibitions or an object carrying an error and message; parseJSON tries
 * the array first and falls back to the object. A successful body is written raw to a per-project
 * cache file, and getLastSavedJSON runs the same two-step parse on it. cancel() sets a volatile
 * flag and drops pending requests with this instance's tag.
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
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderCancelable;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibitions;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class DownloaderJSONExhibitionRunnable implements Runnable, IDownloaderCancelable{

	private static final String TAG = DownloaderJSONExhibitionRunnable.class.getName();

	public static String JSON_FILE_NAME_BASE = "jsonExhibitionRequest";

    /**
     * Volatile because cancel() and the response callback may run on different threads.
     */
    private volatile boolean mCancelRunnable = false;

    //Variables para volley
    private Object Tag = new Object();
    private SingletonRequestQueue mJSONDownloader;
	private WeakReference<Context> mContext;
    private String mUrl;
	private int mMethod;
	private String mProject;
	public String jsonFileName; 

	public DownloaderJSONExhibitionRunnable(String url, String project, int method, Context context, OnJSONDownloadedListener listener) {
		mUrl = url;
		mMethod = method;
		mProject = project;
		mContext = new WeakReference<>(context);
		// E.g. project "7" gives "jsonExhibitionRequest7.json"; project must be non-null because
		// concat throws on null, and the same name is needed to read the cache back.
		jsonFileName = JSON_FILE_NAME_BASE.concat(mProject).concat(".json");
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
        // becomes onExhibitionCanceled.
        mJSONDownloader.getRequestQueue().cancelAll(Tag);
    }

    @NonNull
    private InputStreamVolleyRequest getInputStreamVolleyRequest(String url, int method) {
        //use map to add params if POST

        Map<String, String> params = new HashMap<>();
        // Only the action name and project are sent, with no language, so the cache file is per
        // project alone.
        params.put("action", "getExhibition");
        params.put("p", mProject);
        final InputStreamVolleyRequest request = new InputStreamVolleyRequest(method, url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(final byte[] response) {
                if (response!=null) {
                    if (!mCancelRunnable){
                        final SCExhibitions parseJSON = parseJSON(response);
                        // A null parse means an empty body, an unparseable body or a read failure,
                        // and all reach the listener as code "1000".
                        if (parseJSON!=null) {
                            if (mOnJSONDownloadedListener != null) {

								// An error object parsed through the fallback path lands here and
								// goes out with its msg; the save below is skipped.
								if (!TextUtils.isEmpty(parseJSON.error)) {
									sendError(parseJSON.error, parseJSON.msg);
								} else {
									mOnJSONDownloadedListener.onExhibitionDownloaded(parseJSON);

									// Saved only after the listener has the data, on the
									// ThreadExecutor pool; mContext is weak, so a collected
									// context reaches the save as null.
									ThreadExecutor.getInstance().getThreadService().execute(new Runnable() {
										@Override
										public void run() {
											Helper.saveFileNametoGeneralCacheDir(mContext.get(), response, jsonFileName);
										}
									});
								}
                            }
                        }else{
							sendError("1000", "SCExhibition Object is null");
                        }
                    }else{
						if (mOnJSONDownloadedListener != null) {
							mOnJSONDownloadedListener.onExhibitionCanceled();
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


        // 25000 ms first timeout and 3 retries; with multiplier 1.0 Volley doubles the timeout per
        // retry, so attempts wait 25, 50, 100 and 200 s.
        request.setRetryPolicy(new DefaultRetryPolicy(25000,
                3,
                1.0F));
        // Skips Volley's HTTP cache; the saved file serves as the offline copy.
        request.setShouldCache(false);
        // One tag object per instance limits cancel() to this downloader's requests on the shared
        // queue.
        request.setTag(Tag);
        return request;
    }

    private void sendError(String code, String description) {
		if (mOnJSONDownloadedListener != null) {
			mOnJSONDownloadedListener.onExhibitionError(code, description);
		}
	}

	private static SCExhibitions parseJSON(byte[] response) {

		// Stays null unless the array parse succeeds, so a JsonIOException ends in a null return.
		SCExhibitions result = null;
		final InputStreamReader streamReader = new InputStreamReader(new ByteArrayInputStream(response));
		final Gson gson = new GsonBuilder().create();
		try {
			// An array body such as [{...},{...}] becomes a two-element list; an object body
			// throws JsonSyntaxException and goes to the error-object parse; an empty body makes
			// Gson return null.
			SCExhibition[] exhibitions = gson.fromJson(streamReader, SCExhibition[].class);
			if (exhibitions == null) {
				return null;
			}

			result = new SCExhibitions();
			result.setExhibitions(Arrays.asList(exhibitions));
		}catch (JsonSyntaxException e) {
			// try with an error object
			return parseErrorJSON(response);

		} catch (JsonIOException e) {
			// An I/O failure is only printed; result is still null, so the caller treats it as a
			// failed parse.
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Fallback for a non-array body: it opens a fresh reader over the same bytes, because the
	 * first one was already partly consumed, and maps the object onto SCExhibitions so its error
	 * and msg fields are filled; any further failure returns null.
	 */
	private static SCExhibitions parseErrorJSON(byte[] response) {
		final InputStreamReader streamReader = new InputStreamReader(new ByteArrayInputStream(response));
		final Gson gson = new GsonBuilder().create();
		try {
			return gson.fromJson(streamReader, SCExhibitions.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (JsonIOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private OnJSONDownloadedListener mOnJSONDownloadedListener = null;

	public interface OnJSONDownloadedListener {
		public void onExhibitionError(String errorId, String errorDesc);
		public void onExhibitionDownloaded(SCExhibitions Exhibitions);
		public void onExhibitionCanceled();
	}

	/**
	 * Returns null when the cache read yields null or the stored bytes parse to nothing by either
	 * path.
	 */
	public static SCExhibitions getLastSavedJSON(Context context, String fileName) {
		byte[] fileFromGeneralCacheDir = Helper.getFileFromGeneralCacheDir(context, fileName);
		if (fileFromGeneralCacheDir != null) {
			return parseJSON(fileFromGeneralCacheDir);
		}
		return null;
	}

}
