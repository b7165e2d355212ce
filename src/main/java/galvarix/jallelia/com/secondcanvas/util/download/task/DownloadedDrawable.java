/*
 * Black placeholder drawable that an ImageView shows while a thumbnail task runs. It holds that
 * task only weakly, so the view can later be asked which task owns it without keeping the task
 * alive.
 */
package galvarix.jallelia.com.secondcanvas.util.download.task;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class DownloadedDrawable extends ColorDrawable {
    private final WeakReference<AsyncTask<Void, Void, Bitmap>> bitmapDownloaderTaskReference;

    public DownloadedDrawable(AsyncTask<Void, Void, Bitmap> bitmapDownloaderTask) {
        super(Color.BLACK);
        bitmapDownloaderTaskReference =
                new WeakReference<>(bitmapDownloaderTask);
    }

    public AsyncTask<Void, Void, Bitmap> getBitmapDownloaderTask() {
        return bitmapDownloaderTaskReference.get();
    }
}
