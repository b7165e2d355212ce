package com.jallelia.secondcanvasexhibition.activities;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.Request;

import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderImageRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.ThreadExecutor;

/**
 * Base of the screens that show one downloaded image. downloadImage reads the local copy first and
 * downloads on a miss; the result comes to onThumbnailDownloaded or onThumbnailError, always on the UI
 * thread and never after the activity is finishing.
 */
public abstract class ACThumbnailDownloaderActivity extends AppCompatActivity {

    private DownloaderImageRunnable mDownloaderImageRunnable;

    /**
     * Kept in a field: the runnable holds its listener only weakly for the network response. It is not
     * the activity itself, so the subclasses' own onCanceled/onError overloads do not clash with it.
     */
    private DownloaderImageRunnable.OnImageDownloadedListener mImageDownloadedListener = new DownloaderImageRunnable.OnImageDownloadedListener() {
        @Override
        public void onDownloaded(final Bitmap bitmap) {
            // A local hit arrives on the executor thread, a download on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed())
                        return;
                    onThumbnailDownloaded(bitmap);
                }
            });
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void onError(final String errorMessage) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed())
                        return;
                    onThumbnailError(errorMessage);
                }
            });
        }

        @Override
        public void onStartImageDownload() {
        }

        @Override
        public void onEndImageDownload() {
        }
    };

    /**
     * A new request cancels the one still running.
     */
    protected void downloadImage(FileToDownload fileToDownload) {
        if (mDownloaderImageRunnable != null)
            mDownloaderImageRunnable.cancel();

        mDownloaderImageRunnable = new DownloaderImageRunnable(fileToDownload, Request.Method.GET, this, mImageDownloadedListener);
        ThreadExecutor.getInstance().getThreadService().submit(mDownloaderImageRunnable);
    }

    protected abstract void onThumbnailDownloaded(Bitmap bitmap);

    protected abstract void onThumbnailError(String error);

    @Override
    protected void onDestroy() {
        if (mDownloaderImageRunnable != null)
            mDownloaderImageRunnable.cancel();

        super.onDestroy();
    }
}
