/*
 * Fetches every tile of one zoom level into the shared tile collection. Each missing tile comes
 * from a local copy (asset or file) when one decodes, and otherwise from a queued Volley request.
 * run() drives downloadImages(), which skips positions already keyed in the collection;
 * canDownloadBitmap() loads local copies and says whether the network is needed;
 * getInputStreamVolleyRequest() builds the request whose callback decodes the bytes, writes them
 * to the artwork cache on a background executor and stores the tile. The optional presenter hears
 * the start and end of each tile and is asked to redraw. cancel() sets a flag checked before each
 * tile and before a local bitmap is stored.
 */
package galvarix.jallelia.com.secondcanvas.util.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.lang.ref.WeakReference;

import galvarix.jallelia.com.secondcanvas.constants.Constants;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoardPresenter;
import galvarix.jallelia.com.secondcanvas.pojo.Dimension;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.pojo.Tile;
import galvarix.jallelia.com.secondcanvas.pojo.params.DownloaderAllParameter;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class DownloaderAllLevelRunnable implements Runnable {

    private static final String TAG = DownloaderAllLevelRunnable.class.getName();
    private IGigapixelBoardPresenter mActionListener;
    private DownloaderAllParameter mDownloaderAllParameter;
    /**
     * Volatile so a cancel() issued from another thread is seen by the loop running on the worker
     * thread.
     */
    private volatile boolean mCancelRunnable;
    /**
     * Every network tile request is added to this holder's queue; it is fetched once, in the
     * constructor, from the parameter's context.
     */
    private final SingletonRequestQueue mImageDownloader;

    /**
     * Set it before run(): each request copies the listener current at build time into a weak
     * reference. If it is left null, tiles still load but no start, end or redraw callbacks
     * happen.
     */
    public void setActionListener(IGigapixelBoardPresenter actionListener) {
        mActionListener = actionListener;
    }

    public DownloaderAllLevelRunnable(DownloaderAllParameter downloaderAllParameter) {
        this.mDownloaderAllParameter = downloaderAllParameter;
        mImageDownloader = SingletonRequestQueue.getInstance(mDownloaderAllParameter.getContext().get());
    }

    public void cancel() {
        mCancelRunnable = true;
    }

    @Override
    public void run() {
        downloadImages();
    }

    private void downloadImages() {

        final Dimension numImages;

        final int level = mDownloaderAllParameter.getLevel();
        // The grid size of the level: X columns by Y rows. For example, a 3×2 level gives maxX=2
        // and maxY=1, and six positions are visited column by column, with x outer and y inner.
        numImages = mDownloaderAllParameter.getGigapixelData().imagesForLevel(mDownloaderAllParameter.getLevel());

        final int maxX = numImages.getX() - 1;
        final int maxY = numImages.getY() - 1;
        for (int x = 0; x <= maxX; x++) {
            for (int y = 0; y <= maxY; y++) {

                // Checked once per position, so cancel stops before the next tile; requests
                // already queued keep running.
                if (mCancelRunnable) return;

                final FileToDownload fileToDownload = mDownloaderAllParameter.getDownloaderBitmap()
                        .getUrlBitmap(mDownloaderAllParameter.getMode().getUrl().clone(), level, x, y);
                // The key mixes level, x, y and the mode's hashCode, so the same position in two
                // modes gets separate entries. It must match Helper.getKeyGraphics(tile), which is
                // used when storing.
                final int keyGraphics = Helper.getKeyGraphics(level, x, y, mDownloaderAllParameter.getMode().hashCode());
                final Tile currTile = mDownloaderAllParameter.getGraphicsCollectionLevel().get(keyGraphics);

                // Si está en la memoria caché, no descargarlo
                if (currTile == null) {
                    // A fresh Tile is built only for positions not already in the collection.
                    downloadImage(new Tile(level, x, y, mDownloaderAllParameter.getMode()), fileToDownload);
                }
            }
        }
    }

    /**
     * The start callback is sent with false only when a network fetch follows; local loads
     * announce themselves with true inside canDownloadBitmap.
     */
    private void downloadImage(Tile tile, FileToDownload fileToDownload) {
        if (canDownloadBitmap(tile, fileToDownload)) {
            if (mActionListener != null) {
                mActionListener.onStartImageDownload(fileToDownload.getUrl(), false);
            }
            InputStreamVolleyRequest request = getInputStreamVolleyRequest(tile, fileToDownload.getUrl());
            if (mImageDownloader != null) {
                mImageDownloader.getRequestQueue().add(request);
            }
        }
    }

    /**
     * Loads the tile from its local copy (assets or storage) when one is available.
     *
     * @param tile
     * @param fileToDownload
     * @return true if the bitmap has to be downloaded
     */
    private boolean canDownloadBitmap(Tile tile, final FileToDownload fileToDownload) {
        // If the context has been collected, assets cannot be read, so the tile falls back to the
        // network.
        Context context = mDownloaderAllParameter.getContext().get();
        if (context == null) return true;

        if (!TextUtils.isEmpty(fileToDownload.getPathLocal())) {

            final Bitmap bitmap;
            // Asset paths have their prefix stripped and are read through the asset manager. Any
            // other non-empty path is treated as a file on storage.
            if (fileToDownload.getPathLocal().startsWith("file:///android_asset/")) {
                bitmap = Helper.getBitmapFromAssets(context, fileToDownload.getPathLocal().replace("file:///android_asset/", ""));
                if (bitmap != null) {
                    // If cancel arrived while decoding, the bitmap is recycled instead of stored.
                    // False is still returned, so no network request follows.
                    if (!mCancelRunnable) {
                        if (mActionListener != null) {
                            mActionListener.onStartImageDownload(fileToDownload.getUrl(), true);
                        }
                        tile.setForeground(bitmap);
                        final int keyGraphics = Helper.getKeyGraphics(tile);
                        // The tile is stored under the same key downloadImages looks up;
                        // invalidate then asks for a redraw and reports the end.
                        mDownloaderAllParameter.getGraphicsCollectionLevel().put(keyGraphics, tile);
                        invalidate(fileToDownload.getUrl());
                    } else {
                        bitmap.recycle();
                    }
                } else {
                    return true;
                }
            } else {
                File fileLocal = new File(fileToDownload.getPathLocal());
                bitmap = Helper.getBitmapFromSD(fileLocal);
                if (bitmap != null) {
                    if (!mCancelRunnable) {
                        if (mActionListener != null) {
                            mActionListener.onStartImageDownload(fileToDownload.getUrl(), true);
                        }
                        tile.setForeground(bitmap);
                        final int keyGraphics = Helper.getKeyGraphics(tile);
                        mDownloaderAllParameter.getGraphicsCollectionLevel().put(keyGraphics, tile);
                        invalidate(fileToDownload.getUrl());
                    } else {
                        bitmap.recycle();
                    }
                } else {
                    fileLocal.delete(); // El archivo es incorrecto, por lo que lo eliminamos del SD
                    // Falls back to the network for this tile.
                    return true;
                }
            }
        } else {
            return true;
        }
        // Reached only after a local bitmap decoded, whether it was stored or recycled because of
        // a cancel.
        return false;
    }

    /**
     * The redraw is requested before the end is reported, and both use the field listener rather
     * than a weak copy.
     */
    private void invalidate(String url) {
        if (mActionListener != null) {
            mActionListener.needPostInvalidate();
            mActionListener.onEndImageDownload(url, false);
        }
    }

    @NonNull
    private InputStreamVolleyRequest getInputStreamVolleyRequest(Tile tile, final String url) {
        // The callbacks reach the parameter, listener and tile only through weak references. If
        // the parameter is gone, the response is ignored; if only the tile is gone, the bytes are
        // decoded and cached but nothing is stored or redrawn.
        final WeakReference<DownloaderAllParameter> _downloaderAllParameterWeak = new WeakReference<>(mDownloaderAllParameter);
        final WeakReference<IGigapixelBoardPresenter> _actionListenerWeak = new WeakReference<>(mActionListener);
        final WeakReference<Tile> _tileWeak = new WeakReference<>(tile);
        InputStreamVolleyRequest rq = new InputStreamVolleyRequest(mDownloaderAllParameter.getMethod(), url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        DownloaderAllParameter _downloaderAllParameter = _downloaderAllParameterWeak.get();
                        final IGigapixelBoardPresenter actionListener = _actionListenerWeak.get();
                        Tile tile = _tileWeak.get();
                        if (_downloaderAllParameter != null && response != null) {
                            Bitmap bitmap = getBitmap(response);
                            if (bitmap != null) {
                                // The cache write runs on the shared executor, keeping file I/O
                                // off the thread that delivers the response.
                                ThreadExecutor.getInstance().getThreadService().execute(new Runnable() {
                                    public void run() {
                                        // The context is read again inside the task because it may
                                        // have been collected by the time the task runs.
                                        final Context context = _downloaderAllParameter.getContext().get();
                                        if (context != null) {
                                            // Guardar en caché para la próxima vez que se deba dibujar.
                                            Helper.saveFiletoArtworkCacheDir(response, url);
                                        }
                                    }
                                });

                                if (tile != null) {
                                    tile.setForeground(bitmap);
                                    final int keyGraphics = Helper.getKeyGraphics(tile);
                                    _downloaderAllParameter.getGraphicsCollectionLevel().put(keyGraphics, tile);
                                    // invalidate goes through the field listener, not
                                    // actionListener, so it still fires when the weak copy has
                                    // been cleared.
                                    invalidate(url);
                                }
                            } else {
                                if (actionListener != null) {
                                    // Undecodable bytes end the tile without storing or redrawing
                                    // it.
                                    actionListener.onEndImageDownload(url, false);
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors only log a non-empty message and report the end. When the
                        // listener has been collected, nothing is logged.
                        final IGigapixelBoardPresenter actionListener = _actionListenerWeak.get();
                        if (actionListener != null) {
                            final String message = VolleyErrorHelper.getMessage(error);
                            if (!TextUtils.isEmpty(message)) {
                                Log.e(TAG, message);
                            }
                            if (actionListener != null) {
                                actionListener.onEndImageDownload(url, false);
                            }
                        }
                    }
                }, null) {
            @Override
            public Priority getPriority() {
                return Priority.NORMAL;
            }
        };
        // Per Volley's DefaultRetryPolicy, the arguments are the timeout in ms, the retry count
        // and a backoff multiplier; a multiplier of 1 keeps the same timeout on every retry.
        rq.setRetryPolicy(new DefaultRetryPolicy(Constants.TIMEOUT_DOWNLOAD_IMAGE, Constants.MAX_DOWNLOAD_RETRIES, 1f));
        // Volley's own cache is bypassed; the bytes are kept through saveFiletoArtworkCacheDir
        // instead.
        rq.setShouldCache(false);
        // The tag lets the queue's cancelAll(tag) target this tile's request.
        rq.setTag(tile);
        return rq;
    }

    /**
     * Decodes once; on OutOfMemoryError it requests garbage collection and decodes a second time.
     * A second OOM or any other exception leaves null, and data that decodeByteArray cannot read
     * also gives null.
     */
    @Nullable
    private Bitmap getBitmap(byte[] data) {
        Bitmap bitmap = null;
        boolean isOOM = false;
        try {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (OutOfMemoryError e) {
            isOOM = true;
            Log.d(TAG, "OutOfMemoryError: " + e.toString());
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Log.d(TAG, "error", e);
        }
        try {
            if (isOOM) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } catch (OutOfMemoryError e) {
            Log.d(TAG, "OutOfMemoryError: " + e.toString());
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            Log.d(TAG, "error", e);
        }
        return bitmap;
    }

}
