/*
 * Uploads one file's bytes as the raw body of an HTTP POST and reports the outcome to a weakly
 * held listener. run() checks, in order, that the context is still alive, that the path and URL
 * are non-empty and that cancel() has not been called. It then reports the start and sends the
 * request on the calling thread. Success needs status 200 with the reason phrase "ok" in any
 * letter case; every other status and every I/O failure goes to onFileUploadError. The stream and
 * the connection are closed in every outcome.
 */
package galvarix.jallelia.com.secondcanvas.util.download;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class UploaderFileRunnable implements Runnable {

    private static final int DATA_SIZE = 1024;
    private static final int BUFFER_SIZE = DATA_SIZE * 8;
    private static final String TAG = UploaderFileRunnable.class.getName();

    /**
     * Held strongly, so a queued upload still has them when run() executes. An empty value is
     * reported as a missing path or url.
     */
    String url;
    String filePath;
    /**
     * Weak, so once the listener is collected the upload still runs but no callbacks are made.
     */
    WeakReference<OnFileUploadedListener> onFileUploadedListenerRef;
    /**
     * If the context has been collected by the time run() starts, the upload returns without any
     * callback.
     */
    private WeakReference<Context> mContext;

    /**
     * Read only once, before the start callback; cancelling after that point does not stop an
     * upload already under way.
     */
    private volatile boolean mCancelRunnable = false;

    /**
     * Subir el archivo
     * @param url
     * @param filePath
     * @param context
     * @param onFileUploadedListener
     */
    public UploaderFileRunnable(String url, String filePath, Context context, OnFileUploadedListener onFileUploadedListener) {
        this.mContext = new WeakReference<>(context);
        this.url = url;
        this.filePath = filePath;
        this.onFileUploadedListenerRef = new WeakReference<>(onFileUploadedListener);
    }

    @Override
    public void run () {
        uploadFile();
    }

    /***
     * Cancelar la subida del archivo si se está llevando a cabo
     */
    public void cancel() {
        mCancelRunnable = true;
    }

    /**
     * Subir el archivo al servidor con un POST, enviando su contenido como cuerpo de la petición
     */
    private void uploadFile() {
        OnFileUploadedListener onFileUploadedListener = onFileUploadedListenerRef.get();
        Context context = mContext.get();
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        String pathToOurFile;
        String urlServer;

        if ( context == null )
            return;

        pathToOurFile = filePath;
        if ( TextUtils.isEmpty(pathToOurFile) ){
            if ( onFileUploadedListener != null )
                onFileUploadedListener.onFileUploadError(context.getString(R.string.upload_file_no_path_error));

            return;
        }

        urlServer = this.url;
        if ( TextUtils.isEmpty(urlServer) ){
            if ( onFileUploadedListener != null )
                onFileUploadedListener.onFileUploadError(context.getString(R.string.upload_file_no_url_error));

            return;
        }

        if ( mCancelRunnable ) {
            if ( onFileUploadedListener != null )
                onFileUploadedListener.onFileUploadCanceled();

            return;
        }

        if ( onFileUploadedListener != null )
            onFileUploadedListener.onStartFileUploaded();

        try {

            URL url = new URL(urlServer);

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            outputStream = new DataOutputStream( connection.getOutputStream() );

            File sourceFile = new File(pathToOurFile);
            byte[] buffer = Helper.readBytesFromFile(sourceFile);

            // The bytes go out in a single write, with no multipart framing or content type set
            // here.
            outputStream.write(buffer);

            outputStream.flush();

            if ( onFileUploadedListener != null ) {
                // The response is read and checked only while a listener is reachable; for example
                // 200 "OK" succeeds, while 200 "Accepted" or any 201 reports the unknown-error
                // string.
                int responseCode = connection.getResponseCode();

                //Validar que sea 200 y además que el mensaje de respuesta sea Ok
                if ( responseCode == HttpURLConnection.HTTP_OK && "ok".equalsIgnoreCase(connection.getResponseMessage()) )
                    onFileUploadedListener.onFileUploaded(pathToOurFile);
                else
                    onFileUploadedListener.onFileUploadError(mContext.get().getString(R.string.upload_file_unknown_error));
            }
        }
        catch (MalformedURLException ex) {
            // MalformedURLException and ProtocolException extend IOException, so these catches
            // must stay above the IOException one; all three forward the exception's message,
            // which may be null.
            if ( onFileUploadedListener != null )
                onFileUploadedListener.onFileUploadError(ex.getMessage());
        }
        catch (ProtocolException e) {
            if ( onFileUploadedListener != null )
                onFileUploadedListener.onFileUploadError(e.getMessage());
        }
        catch (IOException e) {
            if ( onFileUploadedListener != null )
                onFileUploadedListener.onFileUploadError(e.getMessage());
        }
        finally {
            if ( outputStream != null ) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            if ( connection != null )
                connection.disconnect();
        }
    }

    /**
     * onStartFileUploaded always comes before onFileUploaded or a request error; the path, URL and
     * cancel checks report an error or onFileUploadCanceled without any start call.
     */
    public interface OnFileUploadedListener
    {
        void onFileUploaded(String fileUploaded);
        void onFileUploadError(String errorMessage);
        void onFileUploadCanceled();
        void onStartFileUploaded();
    }
}
