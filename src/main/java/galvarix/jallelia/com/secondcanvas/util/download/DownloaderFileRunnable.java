/*
 * Streams one file from its URL to a local path on the thread that calls run(). It reports start,
 * per-percent progress, success, error or cancel to an optional listener. Context, file descriptor
 * and listener are held only weakly. downloadFile() checks that they are present, opens the
 * connection, copies the body in 1 KB reads through an 8 KB buffered stream, and polls the cancel
 * flag only when the percentage advances. Success requires the bytes read to reach the reported
 * length.
 */
package galvarix.jallelia.com.secondcanvas.util.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;

public class DownloaderFileRunnable implements Runnable {

    private static final String TAG = DownloaderFileRunnable.class.getName();

    private WeakReference<Context> mContext;
    private String artworkFolder;

    WeakReference<FileToDownload> _UrlWeak;
    WeakReference<OnFileDownloadedListener> _OnFileDownloadedListenerWeak;

    private static final int BUFFER_SIZE = 8192;
    private static final int DATA_SIZE = 1024;
    /**
     * Volatile because cancel() is expected from another thread while the copy loop runs.
     */
    private volatile boolean mCancelRunnable = false;

    /**
     * Every callback runs on the download thread, not the caller's.
     */
    public interface OnFileDownloadedListener {
        void onStartFileDownload();

        void onFileDownloaded(String path);

        void onFileError(String path, String downloadFileError);

        void onFileCanceled();

        void onFileProgress(int progress, int length);
    }

    public DownloaderFileRunnable(FileToDownload fileUrl, String artworkFolder, Context context, OnFileDownloadedListener onFileDownloadedListener) {
        this.mContext = new WeakReference<Context>(context);
        this.artworkFolder = artworkFolder;
        this._UrlWeak = new WeakReference<>(fileUrl);
        this._OnFileDownloadedListenerWeak = new WeakReference<>(onFileDownloadedListener);
    }

    @Override
    public void run() {
        downloadFile();
    }

    public void cancel() {
        mCancelRunnable = true;
    }

    private void downloadFile() {
        OnFileDownloadedListener onFileDownloadedListener = _OnFileDownloadedListenerWeak.get();
        Context context = mContext.get();
        // Without a context the error strings cannot be resolved, so the method returns with no
        // callback at all.
        if (context == null) return;
        FileToDownload fileToDownload = _UrlWeak.get();
        if (fileToDownload == null) {
            if (onFileDownloadedListener != null) {
                onFileDownloadedListener.onFileError(null, context.getString(R.string.download_file_no_url_error));
            }
            return;
        }
        String url = fileToDownload.getUrl();
        if (TextUtils.isEmpty(url)) {
            if (onFileDownloadedListener != null) {
                onFileDownloadedListener.onFileError(null, context.getString(R.string.download_file_no_url_error));
            }
            return;
        }
        String pathLocal = fileToDownload.getPathLocal();
        if (TextUtils.isEmpty(pathLocal)) {
            if (onFileDownloadedListener != null) {
                onFileDownloadedListener.onFileError(null, context.getString(R.string.download_file_no_local_path_error));
            }
            return;
        }
        // A cancel made before connecting reports onFileCanceled without opening the connection.
        if (mCancelRunnable) {
            if (onFileDownloadedListener != null) {
                onFileDownloadedListener.onFileCanceled();
            }
            return;
        }
        if (onFileDownloadedListener != null) {
            onFileDownloadedListener.onStartFileDownload();
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            URL dataUrl = new URL(url);
            URLConnection connection = dataUrl.openConnection();
            // Asking for identity stops the server from compressing, so a reported Content-Length
            // counts the same bytes the loop reads.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();

            // this will be useful so that you can show a tipical 0-100% progress bar
            int lenghtOfFile = connection.getContentLength();
            // -1 devuelve si la conexión se hace con Transfer Encoding chunked
            if (lenghtOfFile < 0) {
                // With an unknown size the divisor becomes 1. The first 1024-byte read then gives
                // 102400 %, so progress is published on every read, and the final check passes for
                // any non-empty body.
                lenghtOfFile = 1;
            }

            // download the file
            input = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);

            String fileLocal = url.substring(url.lastIndexOf('/') + 1);

            // Output stream
            output = new FileOutputStream(pathLocal);

            byte data[] = new byte[DATA_SIZE];

            long total = 0;
            int count;
            int percent = 1;
            long timerInicioDescarga = System.currentTimeMillis();
            Log.d(TAG, "Inicio descarga archivo tamaño: " + lenghtOfFile);
            while ((count = input.read(data)) != -1) {
                total += count;
                // Uses long arithmetic so total*100 cannot overflow. For example, with a length of
                // 200000, after 2048 bytes: 204800/200000 = 1 ≥ percent 1, so 1 is published and
                // percent becomes 2. A read that jumps several percent publishes once, and later
                // reads catch up one step at a time.
                int percentComplete = (int) ((total * 100) / lenghtOfFile);
                if (percentComplete >= percent) {
                    // Actualizar únicamente por cada %
                    percent++;
                    // Cancel is noticed only at these percent steps and only when a listener
                    // exists; the return still goes through finally, which closes both streams.
                    if (mCancelRunnable && onFileDownloadedListener != null) {
                        onFileDownloadedListener.onFileCanceled();
                        return;
                    }
                    publishProgress((int) (total * 100 / lenghtOfFile), lenghtOfFile, onFileDownloadedListener);
                }
                output.write(data, 0, count);
            }
            long timerFinalDescarga = System.currentTimeMillis();
            Log.d(TAG, "FIN descarga archivo tamaño: " + lenghtOfFile+". Ha tardado "+(timerFinalDescarga-timerInicioDescarga)+" ms");

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            if (onFileDownloadedListener != null) {
                // A total below the reported length means the stream ended early, and this is
                // reported as an error with an unknown cause.
                if (total >= lenghtOfFile) {
                    onFileDownloadedListener.onFileDownloaded(pathLocal);
                } else {
                    onFileDownloadedListener.onFileError(pathLocal, String.format(context.getString(R.string.download_file_error), url, context.getString(R.string.unknown)));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL, a connection error or a write error, is
            // reported with the exception message.
            Log.e(TAG, String.valueOf(e.getMessage()));

            if (onFileDownloadedListener != null) {
                onFileDownloadedListener.onFileError(pathLocal, String.format(context.getString(R.string.download_file_error), url, e.getMessage()));
            }
        } finally {
            // This also covers the early return on cancel and the exception path; errors from a
            // second close are ignored.
            if (output != null) try { output.close(); } catch (Exception ignored) { }
            if (input != null) try { input.close(); } catch (Exception ignored) { }
        }
    }

    /**
     * length is the server's reported size, or 1 when it was unknown.
     */
    public void publishProgress(int percentComplete, int length, OnFileDownloadedListener onFileDownloadedListener) {
        // Avisar por cada %
        if (onFileDownloadedListener != null) {
            onFileDownloadedListener.onFileProgress(percentComplete, length);
        }
    }
}
