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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

import galvarix.jallelia.com.secondcanvas.constants.Constants;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoardPresenter;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.pojo.Tile;
import galvarix.jallelia.com.secondcanvas.pojo.params.DownloaderParameter;
import galvarix.jallelia.com.secondcanvas.pojo.params.IndexDownloadParameter;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/***
 * Ejecutar las imágenes a dibujar
 */
public class DownloaderRunnable implements Runnable {
    /**
     * Tag used in log output for this class.
     */
    private final static String TAG = DownloaderRunnable.class.getName();
    private final SingletonRequestQueue mImageDownloader;
    private volatile boolean mCancelRunnable = false;
    private IGigapixelBoardPresenter mActionListener = null;
    private DownloaderParameter mDownloaderConfigure;

    /**
     * The Context is read from its weak reference only here. If it is already gone, getInstance
     * can only return a queue that already exists.
     */
    public DownloaderRunnable(final DownloaderParameter downloaderParameter) {
        this.mDownloaderConfigure = downloaderParameter;

        // Inicia la descarga de imágenes
        mImageDownloader = SingletonRequestQueue.getInstance(mDownloaderConfigure.getContext().get());
    }

    /***
     * Hilo que ejecuta el GigapixelBoard para notificar cada vez que una imagen se descarga
     * @param actionListener
     */
    public void setActionListener(IGigapixelBoardPresenter actionListener) {
        this.mActionListener = actionListener;
    }

    @Override
    public void run () {
        downloadImages(true);
    }

    /**
     * The flag is never reset. After the cleanup pass run here, no pass of this instance
     * iterates tiles, loads local files or runs queue cleanup again.
     */
    public void cancel() {
        mCancelRunnable = true;
        downloadImages(false);
    }

    //ESTAS funciones y objetos podrían ir en una nueva clase DownloadData que calcula los indices para descargar
    /***
     * Descargar todas las imágenes a partir del pixel que está en el borde del sistema de referencia
     * Currentlevel debio ser el nivel actual y no puedo calcularlo de nuevo, podría causar sobrecosto el hacerlo 8 veces
     *
     */
    private void downloadImages(boolean needDownload) {
        // Without gigapixel data no level can be derived, so nothing is requested or cancelled.
        if ( mDownloaderConfigure.getGigapixelData() == null)
            return;

        /*
        De la escala actual de la imagen, hallar el nivel actual de descarga. Verificar que no supere el nivel máximo
         */
        int currentLevel = mDownloaderConfigure.getGigapixelData().levelScale(mDownloaderConfigure.getCurrentScale(), mDownloaderConfigure.getMode());
        // Clamps the level so tile indices are never computed above maxLevel. Example: levelScale
        // 9 with maxLevel 7 gives 7.
        currentLevel = Math.min(currentLevel, mDownloaderConfigure.getMaxLevel());
        if ( !needDownload )
            Log.i(TAG, "Se cancela para nivel " + currentLevel);

        Hashtable<Integer, String> validUrls = new Hashtable<>();

        /*
        Con el nivel actual y la posición del rectángulo en la imagen global, que da sus 4 coordenadas,
        detectar las TILES que hay que descargar

        TODO:IDEA. Se debe mantener una imagen por cada tile y se cuantas layers hay por tile para la vista. Y entonces dibujar las tiles completas
         */
        int[] arrIndex = Helper.getIndexToDownload(new IndexDownloadParameter(mDownloaderConfigure.getGigapixelData(), mDownloaderConfigure.getRectPosition(), currentLevel, mDownloaderConfigure.getCurrentScale(), mDownloaderConfigure.getOriginPoint()));

        /*
        TODO:IDEA: if (currentLevel <= maxLevel)
        Mantenga una sola imagen maxLevel y le haga crecer o encoger el canvas según la escala actual
         */
        if ( arrIndex != null ) {
            Log.i("Limits", "Va a descargar. Xmin=" + arrIndex[0] + ", Xmax=" + arrIndex[2] + "Ymin=" + arrIndex[1] + ", Ymax=" + arrIndex[3]);
            int xmin = arrIndex[0];
            int ymin = arrIndex[1];
            int xmax = arrIndex[2];
            int ymax = arrIndex[3];

            // A single negative bound skips the whole pass, including the cleanup of stale
            // requests.
            if ( xmin >= 0 && ymin >= 0 && xmax >= 0 && ymax >= 0 ) {
                // Example: x 2..3 and y 0..1 visits 4 tiles. Cancellation is checked only in the
                // inner loop, so after a cancel the outer loop just runs through empty columns.
                for ( int x = xmin; x <= xmax; x++)
                    for ( int y = ymin; y <= ymax && (mCancelRunnable == false || !needDownload); y++ ) {
                        //Armar la url de la tile multiplicando el factor de escala
                        FileToDownload urlLocal = mDownloaderConfigure.getDownloaderBitmap().getUrlBitmap(mDownloaderConfigure.getMode().getUrl().clone(), currentLevel, x, y);
                        // The lookup key is built from level, x, y and the mode's hashCode.
                        int key = Helper.getKeyGraphics(currentLevel, x, y, mDownloaderConfigure.getMode().hashCode());
                        Tile tile = mDownloaderConfigure.getGraphicsCollectionLevel().get(key);

                        //Si ya descargó esa TILE, no volverla a descargar
                        if ( tile == null && needDownload )
                            downloadImage(new Tile(currentLevel, x, y, mDownloaderConfigure.getMode()), urlLocal);

                        // Keyed by the URL's hashCode, so two URLs with equal hashes count as one
                        // valid entry.
                        validUrls.put(urlLocal.getUrl().hashCode(), urlLocal.getUrl());
                    }

                // Cleanup runs only after a full pass. A download pass stopped by cancel leaves the
                // queue untouched; the pass that cancel() runs always cleans up.
                if ( !mCancelRunnable || !needDownload ) {
                    cancelAllRequestLevel(currentLevel, validUrls);
                }
            }
        }
    }

    /***
     * Cancelar las peticiones cuya tile ya tiene imagen y, de las que no la tienen,
     * aquellas del nivel actual que no estén en validUrls
     * @param currentLevel
     */
    private void cancelAllRequestLevel(final int currentLevel, final Hashtable<Integer, String> validUrls) {
        // Only requests tagged with a Tile are considered, so requests tagged differently on the
        // same shared queue are never removed here. A tile that already has a foreground is always
        // cancelled. A tile without one is kept if its URL is in validUrls or if it belongs to
        // another level.
        mImageDownloader.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                if ( !(request.getTag() instanceof Tile) )
                    return false;

                boolean cancelRequest = true;
                Tile requestTag = (Tile) request.getTag();
                Bitmap bitmapTag = requestTag.getForeground();
                if ( bitmapTag == null ) {
                    //Detener descarga siempre y cuando no esté en el arreglo validUrls que son las del último nivel
                    if ( validUrls != null ) {
                        //Se mantienen las válidas y las de otro nivel
                        if ( validUrls.containsKey(request.getUrl().hashCode()) || requestTag.getDeep() != currentLevel )
                            cancelRequest = false;
                    }
                    else if ( requestTag.getDeep() != currentLevel )
                        cancelRequest = false;
                }

                //En caso de cancelación, se notifica como fin de descarga, pero sin descargar
                if ( cancelRequest && mActionListener != null )
                {
                    // Each cancelled request reports end of download with isLocal false, the same
                    // flag its start was reported with.
                    mActionListener.onEndImageDownload(request.getUrl(), false);
                }

               return cancelRequest;
            }
        });
    }

    /**
     * The redraw request goes out before the end-of-download notice.
     */
    private void invalidate(boolean isLocalImage, String imageUrl) {
        if ( mActionListener != null )
        {
            mActionListener.needPostInvalidate();
            mActionListener.onEndImageDownload(imageUrl, isLocalImage);
        }
    }

    /***
     * Bajar el bitmap y dibujarlo
     * @param tile
     * @param fileToDownload
     */
    private void downloadImage(Tile tile, FileToDownload fileToDownload) {
        //TODO: Si es necesario, descargar
        if (canDownloadBitmap(tile, fileToDownload)) {
            if ( mActionListener != null )
                mActionListener.onStartImageDownload(fileToDownload.getUrl(), false);

            Log.i(TAG , "Procede a descargar " + fileToDownload.getUrl());

            // onStartImageDownload is reported before the request is queued.
            InputStreamVolleyRequest request = getInputStreamVolleyRequest(tile, fileToDownload.getUrl());

            //Cargar descarga
            mImageDownloader.getRequestQueue().add(request);
        }
    }

    /**
     * Returns true when there is no Context, no local path, or a local file that fails to decode.
     * Returns false when a local bitmap was loaded, whether it was drawn or recycled because of
     * cancellation.
     */
    private boolean canDownloadBitmap(Tile tile, FileToDownload fileToDownload) {
        /*
        Poder hacer la comprobación del tipo descargar o no descargar desde los datos cargados en el filetoDownload, no comprobando la existencia física de los bitmaps
         */
        boolean mustDownload = false;
        Bitmap bitmap = null;
        Context context = mDownloaderConfigure.getContext().get();

        // Without a Context, assets and files are not opened, so the tile goes to the network.
        if ( context == null )
            return true;

        if ( !TextUtils.isEmpty(fileToDownload.getPathLocal()) ) {
            // Paths with this prefix are read from the APK assets. Any other path is treated as a
            // filesystem path.
            boolean startsWithAssets = fileToDownload.getPathLocal().startsWith("file:///android_asset/");

            if ( startsWithAssets ) {
                bitmap = Helper.getBitmapFromAssets(context, fileToDownload.getPathLocal());
                if ( bitmap != null ) {
                    if ( !mCancelRunnable ) {
                        if ( mActionListener != null )
                            mActionListener.onStartImageDownload(fileToDownload.getUrl(), true);

                        tile.setForeground(bitmap);
                        int key = Helper.getKeyGraphics(tile);
                        mDownloaderConfigure.getGraphicsCollectionLevel().put(key, tile);

                        invalidate(true, fileToDownload.getUrl());
                    }
                    else
                        //Asegurarse que se liberó la memoria de la imagen
                        bitmap.recycle();
                }
                else
                    mustDownload = true;   //Si es falso, dibuja la imagen
            }
            else {
                File bitmapTemp = new File(fileToDownload.getPathLocal());

                bitmap = Helper.getBitmapFromSD(bitmapTemp);
                if (bitmap != null) {
                    if ( !mCancelRunnable ) {
                        if ( mActionListener != null )
                            mActionListener.onStartImageDownload(fileToDownload.getUrl(), true);

                        tile.setForeground(bitmap);
                        int key = Helper.getKeyGraphics(tile);
                        mDownloaderConfigure.getGraphicsCollectionLevel().put(key, tile);

                        invalidate(true, fileToDownload.getUrl());
                    }
                    else {
                        Log.i(TAG, "Se había encontrado bitmap " + fileToDownload.getPathLocal() + ", pero se borra");
                        bitmap.recycle();
                    }
                } else {
                    //Si hay error al abrir una imagen local, el mecanismo de caroussel se bloquea. Se elimina para poderlo descargar de nuevo
                    bitmapTemp.delete();
                    mustDownload = true;   //Si es falso, dibuja la imagen
                }
            }
        }
        else
            mustDownload = true;   //Si no hay imagen local cuya ruta leer, siempre tendrá que ir a descargar la imagen

        return mustDownload;
    }

    @NonNull
    private InputStreamVolleyRequest getInputStreamVolleyRequest(final Tile tileToDraw, final String url) {
        // These are weak references, so a queued request does not keep the configuration,
        // presenter or tile alive. If any of them is collected, the response is dropped or not
        // reported.
        final WeakReference<DownloaderParameter> downloaderConfigureRef = new WeakReference<DownloaderParameter>(mDownloaderConfigure);
        final WeakReference<IGigapixelBoardPresenter> actionListenerRef = new WeakReference<IGigapixelBoardPresenter>(mActionListener);
        final WeakReference<Tile> tileRef = new WeakReference<Tile>(tileToDraw);

        final InputStreamVolleyRequest request = new InputStreamVolleyRequest(mDownloaderConfigure.getMethod(), url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        Tile tile = tileRef.get();

                        if (response != null && tile != null) {
                            //Si ya tiene imagen cancelar la descarga
                            if ( tile.getForeground() != null )
                                return;

                            DownloaderParameter downloaderConfigure = downloaderConfigureRef.get();
                            IGigapixelBoardPresenter actionListener = actionListenerRef.get();

                            if (downloaderConfigure == null)
                                return;

                            Bitmap bitmap = getBitmap(response);

                            if (bitmap != null) {
                                //Guardar la imagen al discio, de aparte para que no demore el canvas
                                ThreadExecutor.getInstance();
                                // This depends on the getInstance() call just above.
                                // getThreadService() returns null until that call creates the
                                // pool, and again after shutdown.
                                ThreadExecutor.getThreadService().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The Context is only checked for presence. The file is
                                        // saved under the url.
                                        Context context = downloaderConfigure.getContext().get();

                                        if ( context != null )
                                            Helper.saveFiletoArtworkCacheDir(response, url);
                                    }
                                });

                                //Incluir el bitmap en el tile
                                tile.setForeground(bitmap);

                                if ( downloaderConfigure != null ) {
                                    //Actualiza el tile en el gridtemp
	                                int key = Helper.getKeyGraphics(tile);
	                                // Stores the tile under the same level/x/y/mode key that
	                                // downloadImages uses to skip tiles already downloaded.
	                                downloaderConfigure.getGraphicsCollectionLevel().put(key, tile);
                                    invalidate(false, url);
                                }
                            }
                            //Validación para cargar las que no salen y están en el último nivel
                            else if ( actionListener != null )
                                actionListener.onEndImageDownload(url, false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                IGigapixelBoardPresenter actionListener = actionListenerRef.get();

                String errorMessage = VolleyErrorHelper.getMessage(error);

                if (!TextUtils.isEmpty((errorMessage))) {
                    Log.e(TAG, errorMessage);
                }

                //Validación para cargar las que no salen y están en el último nivel
                if ( actionListener != null )
                    actionListener.onEndImageDownload(url, false);
            }
        }, null);

        // Volley tiene una política de reintentos predeterminada que hace que las descargas se ejecuten varias veces en lugar de solo fallar.
        // Por eso definimos nuestra propia política, con 3 reintentos y un timeout alto
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(Constants.TIMEOUT_DOWNLOAD_IMAGE, Constants.MAX_DOWNLOAD_RETRIES, 1.0f);
        request.setRetryPolicy(retryPolicy);
        request.setShouldCache(false); // no bother caching binary data
        // The Tile is the tag so cancelAllRequestLevel can read its level and foreground.
        request.setTag(tileToDraw);
        return request;
    }

    /***
     * Decodificar los bytes descargados. Ante un OutOfMemoryError se libera memoria y se reintenta una vez
     * @param result
     * @return
     */
    @Nullable
    private Bitmap getBitmap(byte[] result) {
        // executeCreation marks the single retry after an OutOfMemoryError. needException set to
        // true forces a null return.
        boolean executeCreation = false;
        boolean needException = true;
        Bitmap bitmap = null;
        int byteSize = result.length;

        // Decodificar bitmap
        try {
            // decodeByteArray returns null without throwing for bytes it cannot decode. The
            // response listener then reports onEndImageDownload with false.
            bitmap = BitmapFactory.decodeByteArray(result, 0, byteSize);

            needException = false;
        } catch (OutOfMemoryError e) {
            Log.d(TAG, "OutOfMemoryError: " + e.toString());
            // Hay que probar liberando memoria
            System.gc();
            Runtime.getRuntime().gc();

            executeCreation = true;
        } catch (Exception e) {
            Log.d(TAG, "error", e);
            needException = true;
        }

        if (executeCreation) {
            try {
                // This is the only retry, made after asking for a GC. A second OutOfMemoryError
                // returns null.
                bitmap = BitmapFactory.decodeByteArray(result, 0, byteSize);
                needException = false;
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "OutOfMemoryError: " + e.toString());

                if ( bitmap != null )
                    bitmap.recycle();

                bitmap = null;

                System.gc();
                Runtime.getRuntime().gc();
                needException = true;
            } catch (Exception ex) {
                Log.d(TAG, "error", ex);
                needException = true;

                if ( bitmap != null ) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        }

        if (needException) {
            bitmap = null;
        }

        return bitmap;
    }
}
