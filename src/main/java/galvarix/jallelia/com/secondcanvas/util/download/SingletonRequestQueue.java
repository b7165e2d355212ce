package galvarix.jallelia.com.secondcanvas.util.download;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.lang.ref.WeakReference;

import galvarix.jallelia.com.secondcanvas.controls.BasicNetwork;

/**
 * A single Volley queue shared by every downloader in the process. The Context is held weakly and
 * read only when the queue is first built.
 */
public class SingletonRequestQueue {
    private static SingletonRequestQueue mInstance;
    private RequestQueue mRequestQueue;
    private WeakReference<Context> mCtx;

    private SingletonRequestQueue(Context context) {
        mCtx = new WeakReference<>(context);
        mRequestQueue = getRequestQueue();
    }

    ///Se utiliza para poder llamar el por medio del contexto a cada instancia de volley.
    public static synchronized SingletonRequestQueue getInstance(Context context ) {
        // The first non-null context wins and later contexts are ignored. A null context returns
        // the existing instance, or null if none exists yet.
        if (mInstance == null && context != null) {
            mInstance = new SingletonRequestQueue(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Context context = mCtx.get();
            if ( context != null ) {
                File volleyCacheDir = context.getExternalCacheDir();
                if (volleyCacheDir == null) {
                    volleyCacheDir = context.getCacheDir();
                }
                // 1024 * 1024 * 10 = 10,485,760 bytes of disk cache in the external cache dir, or the
                // internal cache dir when external storage is unavailable. The
                // downloaders here turn caching off on each request.
                int diskCacheSize = 1024 * 1024 * 10;   //10Mb

                DiskBasedCache cache = new DiskBasedCache(volleyCacheDir, diskCacheSize);
                Network network = new BasicNetwork(new HurlStack());
                mRequestQueue = new RequestQueue(cache, network);
                // Starts the queue's dispatcher threads once. Nothing in this class stops them.
                mRequestQueue.start();
            }
        }

        return mRequestQueue;
    }
}
