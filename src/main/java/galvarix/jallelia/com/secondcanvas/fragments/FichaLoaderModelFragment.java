/*
 * Downloads a list of image URLs into the app's general cache, shows a percentage progress bar
 * while doing so, and reports the outcome to the host activity. The URL list and an error message
 * come in through the fragment arguments and are restored from saved state when the fragment is
 * recreated. onStart hands the list to a DownloaderBundle task when no task is held. The task
 * fetches each URL in order on a background thread, updates the bar after every file and holds a
 * partial wake lock while it runs. When it finishes, it either notifies the host listener of
 * success or shows the error message and reports failure.
 */
package galvarix.jallelia.com.secondcanvas.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.interfaces.MainInterfaces;
import galvarix.jallelia.com.secondcanvas.util.CacheHelper;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class FichaLoaderModelFragment extends Fragment {

    private MainInterfaces.OnLoaderModelFragmentListener mListener;

    private ArrayList<String> mUrlsToDownload;
    /**
     * Holds the running task, or null when none is held; onStart only starts a task while this is
     * null, and it is cleared only after a task completes without being cancelled.
     */
    private DownloaderBundle mDownloaderBundle = null;
    private ProgressBar mPbProcess;
    private TextView mTxtProgreso;
    /**
     * Partial wake lock, acquired in onPreExecute and released and nulled in onPostExecute or
     * onCancelled, so that the lock is released once.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Read from the isTablet boolean resource and passed to Helper.getFileNameFromURL, so the
     * cache file name can differ between tablet and phone builds.
     */
    private boolean mIsTablet;

    private static final String PARAM_EXTRA_ERROR_DOWNLOAD_MODEL = "errorModelDownload";
    public static final String PARAM_EXTRA_URLS_TO_DOWNLOAD = "urlsToDownload";

    private static String TAG = FichaLoaderModelFragment.class.getCanonicalName();

    /**
     * Message shown in a toast when any download fails; it is kept across recreation together with
     * the URL list.
     */
    private String mErrorModelDownload;

    public FichaLoaderModelFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments are the only way the list and message reach a new instance, because the framework
     * recreates fragments through the empty constructor.
     */
    public static FichaLoaderModelFragment newInstance(ArrayList<String> urlsToDownload, String errorMessageDownloadModel) {
        FichaLoaderModelFragment fragment = new FichaLoaderModelFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(PARAM_EXTRA_URLS_TO_DOWNLOAD, urlsToDownload);
        args.putString(PARAM_EXTRA_ERROR_DOWNLOAD_MODEL, errorMessageDownloadModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the lists as they are now held, so a recreated fragment downloads the same URLs
        // again rather than reading possibly stale arguments.
        outState.putStringArrayList(PARAM_EXTRA_URLS_TO_DOWNLOAD, mUrlsToDownload);
        outState.putString(PARAM_EXTRA_ERROR_DOWNLOAD_MODEL, mErrorModelDownload);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();

        // Saved state takes priority over arguments; on a first creation savedInstanceState is
        // null and the arguments are read instead.
        if(savedInstanceState != null){
            mUrlsToDownload = savedInstanceState.getStringArrayList(PARAM_EXTRA_URLS_TO_DOWNLOAD);
            mErrorModelDownload =  savedInstanceState.getString(PARAM_EXTRA_ERROR_DOWNLOAD_MODEL);
        }else{
            mUrlsToDownload = getArguments().getStringArrayList(PARAM_EXTRA_URLS_TO_DOWNLOAD);
            mErrorModelDownload = getArguments().getString(PARAM_EXTRA_ERROR_DOWNLOAD_MODEL);
        }

        View v = inflater.inflate(R.layout.fragment_loader_modelo_ficha, container, false);
        mPbProcess = (ProgressBar) v.findViewById(R.id.pbProcess);
        // A maximum of 100 lets setProgress pass a percentage straight to the bar.
        mPbProcess.setMax(100);
        mTxtProgreso = (TextView) v.findViewById(R.id.txtProgreso);
        ExhibitionProject.setCMSFont(mTxtProgreso);
        Resources resources = context.getResources();
        mIsTablet = resources.getBoolean(R.bool.isTablet);

        // The view starts at "0 %" before the task publishes anything.
        setProgress(0);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // AN AsyncTask CAN BE EXECUTED ONLY ONCE, SO onStart BUILDS A NEW TASK WHEN NONE IS
        // RUNNING, AND EACH NEW TASK DOWNLOADS THE LIST AGAIN FROM THE FIRST URL.
        if (mDownloaderBundle == null) {
            mDownloaderBundle = new DownloaderBundle();
            mDownloaderBundle.execute(mUrlsToDownload);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mDownloaderBundle != null) {
            // cancel(true) may interrupt the background thread; the download loop also polls
            // isCancelled, so a running download stops and deletes its partial file.
            mDownloaderBundle.cancel(true);
        }
    }

    /**
     * Shows the message given at creation, then tells the host that loading failed; the listener
     * is checked for null because the toast may fire after the fragment has lost it.
     */
    private void showError(Context context) {
        Toast.makeText(context, mErrorModelDownload,
                Toast.LENGTH_SHORT).show();

        if (mListener != null)
            mListener.onErrorLoadImagesModeloInteraction();
    }

    // BOTH onAttach OVERLOADS CHECK THAT THE HOST IMPLEMENTS THE LISTENER INTERFACE
    // AND THROW OTHERWISE

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainInterfaces.OnLoaderModelFragmentListener) {
            mListener = (MainInterfaces.OnLoaderModelFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnLoaderModelFragmentListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainInterfaces.OnLoaderModelFragmentListener) {
            mListener = (MainInterfaces.OnLoaderModelFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoaderModelFragmentListener");
        }
    }

    /**
     * Clamps to 100 and formats with a literal percent sign, so 42 shows as "42 %" and 130 shows
     * as "100 %".
     */
    private void setProgress(int progress) {
        progress = Math.min(progress, 100);
        final String txtPorc = String.format(Locale.getDefault(), "%d %%", progress);
        mPbProcess.setProgress(progress);
        mTxtProgreso.setText(txtPorc);
    }

    /**
     * Takes the URL list as its single parameter, publishes Float percentages and returns whether
     * every file downloaded.
     */
    class DownloaderBundle extends AsyncTask<ArrayList<String>,Float, Boolean > {

        @Override
        protected Boolean doInBackground(ArrayList<String>... params) {

            Activity activity = getActivity();
            if(activity == null)
                return Boolean.TRUE;

            ArrayList<String> urlsToDownload = params[0];

            // With an empty list the loop never runs, so there is no division by zero; progress
            // goes from 0 straight to 100 and the task returns true.
            int totalImagesToDownload = urlsToDownload.size();
            float p = 0;
            publishProgress(p);
            int downloaded = 0;
            boolean success = true;
            for (final String imageURL : urlsToDownload) {
                // GET THE FILE NAME THAT IS GOING TO BE USED TO SAVE THE FILE
                final String urlImagenFileName = Helper.getFileNameFromURL(activity, mIsTablet, imageURL, true);
                final String destinationPath = CacheHelper.getGeneralCacheFileName(activity, urlImagenFileName);

                // DOWNLOAD IMAGE
                final File file = new File(destinationPath);

                // Stops at the first failed file; later URLs are not tried, and success stays
                // false for the result.
                success = downloadFile(imageURL, file);
                if(!success)
                    break;

                downloaded++;
                // Percentage of files done, not bytes; with 3 URLs, after the first one this is
                // 33.33, which is shown as 33.
                p = ((float) downloaded * 100.0f)/(float) totalImagesToDownload;
                publishProgress(p);

                // Checked after each file so a cancelled task stops before opening the next
                // connection.
                if( isCancelled() )
                    break;
            }

            // WE ENSURE THAT THE PROGRESS BAR ALWAYS REACHES 100 AT THE END OF THE LOOP
            publishProgress(100.0f);

            // success is true only if the loop ended without a failed download, including an empty
            // or cancelled-between-files run.
            return success;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if( mWakeLock != null ){
                mWakeLock.release();
                mWakeLock = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // TAKE CPU LOCK TO PREVENT CPU FROM GOING OFF DURING OPERATION
            Context context = getActivity();
            // Without an attached activity there is no context for the PowerManager, so the task
            // runs without a wake lock.
            if(context != null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        getClass().getName());
                mWakeLock.acquire();
            }

        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // RELEASE CPU LOCK
            if( mWakeLock != null ){
                mWakeLock.release();
                mWakeLock = null;
            }

            // A cancelled task neither clears mDownloaderBundle nor calls the listener.
            if( isCancelled() )
                return;

            // Clearing the reference before notifying the host allows a later onStart to run a
            // fresh download.
            mDownloaderBundle = null;
            if(success){
                mListener.onLoadedImagesInteraction();
            }else{
                Activity activity = getActivity();
                showError(activity);
            }

        }

        @Override
        protected void onProgressUpdate(Float... values) {
            // intValue truncates, so 66.67 is shown as 66.
            setProgress(values[0].intValue());
        }

        /**
         * Streams one URL into the given file in 4096-byte chunks. It returns true only when the
         * server answers 200 and the whole body is copied without an IOException or cancellation.
         * The finally block closes the streams and disconnects on every path, including the early
         * return for a non-200 status.
         */
        private boolean downloadFile(String url, File file) {
            OutputStream output = null;
            InputStream input = null;
            HttpURLConnection connection = null;
            boolean isSuccess = false;
            try {
                // GET A NEW CONNECTION
                final URL imageURL = new URL(url);
                connection = (HttpURLConnection) imageURL
                        .openConnection();
                connection.connect();

                // EXPECT HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "Server returned HTTP "
                            + connection.getResponseCode() + " "
                            + connection.getResponseMessage());
                    return false;
                }

                // DOWNLOAD THE FILE
                input = connection.getInputStream();
                output = new FileOutputStream(file);

                final byte data[] = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);

                    // ALLOW CANCELING
                    if (isCancelled()) {
                        file.delete();
                        break;
                    }
                }

                // A cancel that arrives after the last chunk still counts as failure.
                isSuccess = !isCancelled();

            } catch (IOException ignored) {
            } finally {
                if (output != null) {
                    try {
                        output.flush();
                    } catch (IOException ignored) {
                    }
                    try {
                        output.close();
                    } catch (IOException ignored) {
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return isSuccess;
        }

    }

}
