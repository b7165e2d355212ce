/*
 * Lets the user place one artwork of the selected exhibition into one grid position, open a cover
 * crop for it, and fetch its content for offline use. Intent extras give the artwork index, grid
 * position and cell size. onResume reads the grid to set the switch, and the switch listener
 * writes the artwork, or -1, back into ExhibApp.scRejilla, asking for confirmation when needed.
 * The offline path requests two JSON documents per exhibition and counts the replies down with
 * SafeThreadCounter. It then offers to download the details and gigapixel zips, which are unzipped
 * into their own folder and deleted. Results and errors are reported by posting a message to
 * uiHandler, which shows an optional alert and hides the progress bar.
 */
package com.jallelia.secondcanvasexhibition.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.jallelia.secondcanvasexhibition.ExhibApp;
import com.jallelia.secondcanvasexhibition.R;
import com.jallelia.secondcanvasexhibition.cropcover.SimpleCropViewActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.exhibition.admin.ExhibitionAdmin;
import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderCancelable;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWork;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWorks;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCArtwork;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.util.CacheHelper;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.HelperJSON;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderFileRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderJSONArtWorkRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderJSONArtWorksRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.ThreadExecutor;

/**
 * Gets thumbnail download support from its base class, and handles the callbacks for
 * single-artwork JSON, artwork-list JSON and file downloads itself.
 */
public class ConfigureArtworkActivity extends ACThumbnailDownloaderActivity
        implements DownloaderJSONArtWorkRunnable.OnJSONDownloadedListener, DownloaderJSONArtWorksRunnable.OnJSONDownloadedListener, DownloaderFileRunnable.OnFileDownloadedListener {

    public static final String EXTRA_DATA_ARTWORK_INDEX = "iArtWork";
    public static final String EXTRA_DATA_REJILLA_POSITION = "rejillaPos";
    /**
     * Intent extra keys. The cell size extra is an int array whose first two entries are passed to
     * the crop screen as its X and Y image ratio.
     */
    public static final String EXTRA_DATA_REJILLA_CELDA_SIZE = "celdaSize";
    /**
     * Artwork looked up by index in the selected exhibition. setupUI allows it to be null and then
     * leaves the name and thumbnail unset, but the offline and zip paths read its fields directly.
     */
    SCArtWork artWork;
    /**
     * Reassigned for every JSON request started in descargarOffline, so it refers only to the last
     * one started.
     */
    private IDownloaderCancelable mDownloaderJSONArtWorkRunnable;

    /**
     * Artwork index from the intent, -1 if the extra is absent.
     */
    int iArtwork;
    /**
     * Grid position being configured, -1 if the extra is absent.
     */
    int rejillaPosition;
    /**
     * Artwork index currently stored at rejillaPosition, with -1 meaning the position is empty. It
     * is read in onResume and updated by the switch dialogs.
     */
    int rejillaArtwork;
    TextView txtArtworkNom;
    ImageView imgArtworkThumb;
    Button btnOffline, btnPortada;
    Switch swActivate;
    /**
     * Read only when the cover button is pressed, which needs a non-null array with at least two
     * entries.
     */
    int[] rejillaCeldaSize;

    FrameLayout layVelo;

    private View mainView; //Este es el layout base de la actividad. Se usa para mostrar el progressbar
    private ContentLoadingProgressBar mProgressView; //para mostrar la barrita de progreso mientras cargamos el JSON
    /**
     * Recreated by each offline request, starting at twice the exhibition count because each
     * exhibition issues two JSON requests.
     */
    SafeThreadCounter threadCounter;

    /**
     * Pending zip downloads. Each is set to null once its file has been unzipped, and both being
     * null means the offline download is complete.
     */
    private DownloaderFileRunnable _detailsDownloaderRunnable;
    private DownloaderFileRunnable _imageDownloaderRunnable;

    /**
     * Bundle key for the alert text that uiHandler reads. An absent or empty value hides the
     * progress bar without showing a dialog.
     */
    public static final String MESSAGE_ALERT_TEXT = "messageAlertText";

    /**
     * Counter whose increment and decrement are synchronized, so callbacks arriving on several
     * threads each get a distinct new value. Both methods return the value after the change.
     */
    class SafeThreadCounter {
        private volatile int counter;

        public SafeThreadCounter() {
            this.counter = 0;
        }

        public SafeThreadCounter(int counter) {
            this.counter = counter;
        }

        public synchronized int increment() {
            return ++this.counter;
        }

        public synchronized int decrement() {
            return --this.counter;
        }
    }

    /**
     * Bound to the main looper, so dialogs and view changes run on the UI thread even when the
     * message is sent from another thread. Every message, with or without text, ends by hiding the
     * progress bar.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String messageText = msg.getData().getString(MESSAGE_ALERT_TEXT);
            if(!TextUtils.isEmpty(messageText)) {
                new AlertDialog.Builder(ConfigureArtworkActivity.this).setMessage(messageText)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //NOP
                            }
                        }).show();
            }

            ConfigureArtworkActivity.this.showProgress(false);
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A process restored straight into this screen has no project yet: the start screen
        // below it sets the project up, so this screen closes.
        if (ExhibApp.exhibitionProject == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_configure_artwork);

        setupUI();
    }

    /**
     * Reads the extras, looks up the artwork and wires the views. The switch listener handles
     * three cases: a programmatic revert, turning on, and turning off.
     */
    public void setupUI() {
        Intent intent = getIntent();
        iArtwork = intent.getIntExtra(EXTRA_DATA_ARTWORK_INDEX, -1);
        rejillaPosition = intent.getIntExtra(EXTRA_DATA_REJILLA_POSITION, -1);
        rejillaCeldaSize = intent.getIntArrayExtra(EXTRA_DATA_REJILLA_CELDA_SIZE);
        artWork = ExhibApp.exhibitionProject.getArtworkFromSelectedExhibition(iArtwork);

        layVelo = findViewById(R.id.velo);
        swActivate = findViewById(R.id.swActivate);
        mainView = findViewById(R.id.view);
        mProgressView = findViewById(R.id.progress);
        txtArtworkNom = findViewById(R.id.txtNomArtwork);
        imgArtworkThumb = findViewById(R.id.imgThumbArtWork);

        if(artWork != null) {
            txtArtworkNom.setText(artWork.Name);
            String thumbURL = Helper.makeURLImagen(this, artWork.Thumbnail, getResources().getBoolean(R.bool.isTablet));
            // Shows the progress bar until onThumbnailDownloaded or onThumbnailError posts to
            // uiHandler.
            configImageThumb(thumbURL);
        }
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnOffline = findViewById(R.id.btnOffline);
        btnOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descargarOffline();
            }
        });

        btnPortada = findViewById(R.id.btnConfigPortada);
        btnPortada.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop screen receives the same artwork index and grid position, plus the cell
                // width and height from rejillaCeldaSize as its ratio.
                Intent intent = new Intent(ConfigureArtworkActivity.this, SimpleCropViewActivity.class);
                intent.putExtra(SimpleCropViewActivity.EXTRA_DATA_ARTWORK_INDEX, iArtwork);
                intent.putExtra(SimpleCropViewActivity.EXTRA_DATA_REJILLA_POSITION, rejillaPosition);
                intent.putExtra(SimpleCropViewActivity.EXTRA_DATA_IMAGE_RATIO_X, rejillaCeldaSize[0]);
                intent.putExtra(SimpleCropViewActivity.EXTRA_DATA_IMAGE_RATIO_Y, rejillaCeldaSize[1]);
                startActivity(intent);
            }
        });
        swActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        swActivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A programmatic setChecked that reverts the user's change fires this listener
                // again. The flag makes that second call only clear itself, so the grid is not
                // touched.
                if(undoSwitching) {
                    undoSwitching = false;
                } else {
                    if (isChecked) {
                        // The position is free or already holds this artwork, so it is taken
                        // without asking. This branch also runs when onResume turns on a switch
                        // that was off, which is how the controls become active on resume.
                        if (rejillaArtwork == -1 || rejillaArtwork == iArtwork) {
                            ExhibApp.scRejilla.setIArtworkInPosition(iArtwork, rejillaPosition);
                            activateUI(true);
                        } else {
                            // Another artwork holds the position. The positive button, labelled
                            // no, reverts the switch. The negative button, labelled ok, replaces
                            // the occupant and records this artwork in rejillaArtwork.
                            new AlertDialog.Builder(ConfigureArtworkActivity.this).setMessage(getString(R.string.dialog_activate_text))
                                    .setPositiveButton(R.string.dialog_activate_btn_no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            undoSwitching = true;
                                            swActivate.setChecked(false);
                                        }
                                    }).setNegativeButton(R.string.dialog_activate_btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ExhibApp.scRejilla.setIArtworkInPosition(iArtwork, rejillaPosition);
                                    activateUI(true);
                                    rejillaArtwork = iArtwork;
                                }
                            }).show();
                        }
                    } else {
                        // Turning off always asks first. Confirming stores -1 at the position,
                        // shows the veil and marks the position empty. Declining turns the switch
                        // back on through the undo flag.
                        new AlertDialog.Builder(ConfigureArtworkActivity.this).setMessage(getString(R.string.dialog_desactivate_text))
                                .setPositiveButton(R.string.dialog_desactivate_btn_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        undoSwitching = true;
                                        swActivate.setChecked(true);
                                    }
                                }).setNegativeButton(R.string.dialog_desactivate_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ExhibApp.scRejilla.setIArtworkInPosition(-1, rejillaPosition);
                                activateUI(false);
                                rejillaArtwork = -1;
                            }
                        }).show();
                    }
                }
            }
        });
    }
    /**
     * Set just before a programmatic revert of swActivate, and cleared by the listener call that
     * this revert triggers.
     */
    boolean undoSwitching = false;

    /**
     * When active, the veil overlay is hidden and the cover and offline buttons are enabled. When
     * inactive, the veil is shown and both buttons are disabled.
     */
    public void activateUI(boolean activate) {
        layVelo.setVisibility(activate ? View.GONE : View.VISIBLE);
        btnPortada.setEnabled(activate);
        btnOffline.setEnabled(activate);

        Log.i("activateUI", "activate: " + activate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume so the switch dialogs compare against the current occupant.
        // This method only ever turns the switch on, never off.
        rejillaArtwork = ExhibApp.scRejilla.getIArtworkInPosition(rejillaPosition);
        if(rejillaArtwork == iArtwork) {
            swActivate.setChecked(true);
        }
        ExhibitionProject.onResume(this);
    }

    @Override
    protected void onPause() {
        ExhibitionProject.onPause(this);

        // Shared exhibition config is saved only when admin equals ExhibitionAdmin.ADMIN_MODE_ADMIN.
        if (ExhibApp.exhibitionProject.ExhibitionAdmin.admin == ExhibitionAdmin.ADMIN_MODE_ADMIN)
            ((ExhibApp)getApplication()).guardaSharedExhibConfig();

        super.onPause();
    }

    /**
     * For each exhibition, requests both the artwork list and this artwork's JSON by its Hash.
     * With 3 exhibitions the counter starts at 6, and the prompt appears on the sixth successful
     * reply. With no exhibitions the counter starts at 0 and no request is made, so no reply
     * arrives to hide the progress bar.
     */
    private void descargarOffline() {
        List<SCExhibition> exhibitions = ExhibApp.exhibitionProject.getAllExhibitions().getExhibitions();
        int count = exhibitions.size();
        threadCounter = new SafeThreadCounter(count * 2);
        showProgress(true);
        for (int i = 0; i < count; i++) {
            mDownloaderJSONArtWorkRunnable = HelperJSON.getArtWorks(this, ExhibApp.exhibitionProject.getProject(), exhibitions.get(i).iso, this, false);
            mDownloaderJSONArtWorkRunnable = HelperJSON.getArtWork(this, ExhibApp.exhibitionProject.getProject(), exhibitions.get(i).iso, artWork.Hash, this, false);
        }
    }

    /**
     * CacheHelper derives the cache path from the artwork and URL. The result comes back through
     * onThumbnailDownloaded or onThumbnailError.
     */
    private void configImageThumb(String thumbUrl) {
        showProgress(true);
        downloadImage(new FileToDownload(
                thumbUrl,
                CacheHelper.getArtworkCachePathFromUrl(this, artWork, thumbUrl),
                null, null));
    }

    @Override
    protected void onThumbnailDownloaded(final Bitmap bitmap) {
        imgArtworkThumb.setImageBitmap(bitmap);

        // An empty message only hides the progress bar that configImageThumb showed.
        Message msg = uiHandler.obtainMessage();
        uiHandler.sendMessage(msg);
    }

    @Override
    protected void onThumbnailError(String error) {
        // Reuses the artwork error path, passing the same text as both the log message and the
        // user-facing one, so it appears in the alert.
        onError(null, error, error);
    }

    /**
     * Swaps the main layout and the progress bar. On API 13 and up, each view's visibility is set
     * at once and set again in the animation end listener, while its alpha moves to 0 or 1 over
     * the platform short animation time.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Para el API 13 y superior, utiliza la api ViewPropertyAnimator para
        // la visualización progresiva
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mainView.setVisibility(show ? View.GONE : View.VISIBLE);
            mainView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mainView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Para el API menores... simplemente ocultar/mostrar el progress y el main formulario
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mainView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Both JSON reply callbacks decrement the shared counter, and whichever reply brings it to 0
     * or below shows the prompt, once per request when every reply succeeds. The positive button,
     * labelled no, only hides the progress bar. The negative button, labelled ok, goes on to the
     * zip check.
     */
    @Override
    public void onDownloaded(SCArtwork value) {
        if (threadCounter.decrement() <= 0) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_offline_text))
                    .setPositiveButton(R.string.dialog_offline_btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Message msg = uiHandler.obtainMessage();
                            uiHandler.sendMessage(msg);
                        }
                    }).setNegativeButton(R.string.dialog_offline_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tryToDownloadZipFiles();
                }
            }).show();
        }
    }

    @Override
    public void onArtworksDownloaded(SCArtWorks value) {
        if (threadCounter.decrement() <= 0) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.dialog_offline_text))
                    .setPositiveButton(R.string.dialog_offline_btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Message msg = uiHandler.obtainMessage();
                            uiHandler.sendMessage(msg);
                        }
                    }).setNegativeButton(R.string.dialog_offline_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tryToDownloadZipFiles();
                }
            }).show();
        }
    }

    /**
     * Cancellation posts nothing, so the progress bar stays as it is.
     */
    @Override
    public void onArtworksDownloadCanceled() {}

    /**
     * Errors post the user-friendly text but do not decrement threadCounter, so after a failure
     * the completion prompt for that request does not appear.
     */
    @Override
    public void onArtworksDownloadError(String message, String userFriendly) {
        Message msg = uiHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putString(MESSAGE_ALERT_TEXT, userFriendly);
        msg.setData(data);
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onCanceled() {}

    @Override
    public void onError(SCArtwork artwork, String message, String userFriendly) {
        Message msg = uiHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putString(MESSAGE_ALERT_TEXT, userFriendly);
        msg.setData(data);
        uiHandler.sendMessage(msg);
    }

    /**
     * Both zip URLs must be non-empty, otherwise an error alert is shown and its OK hides the
     * progress bar. Free internal memory must be at least 2.2 times ZipSumSize, so a sum of 1000
     * needs 2200 free. When memory is lower the user is warned, but OK still starts the download,
     * and only No stops it and hides the progress bar.
     */
    public void tryToDownloadZipFiles() {
        if(!TextUtils.isEmpty(artWork.ZipDetails) && !TextUtils.isEmpty(artWork.ZipGigapixel)) {
            long freeMemory = Helper.getFreeInternalMemory();
            if (Long.valueOf(artWork.ZipSumSize) * 2.2f > freeMemory) {
                //No hay espacio suficiente

                new AlertDialog.Builder(this).setMessage(getString(R.string.storage_capacity_insufficient))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ConfigureArtworkActivity.this.downloadZipFiles();
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Message msg = uiHandler.obtainMessage();
                        uiHandler.sendMessage(msg);
                    }
                }).show();
            } else {
                downloadZipFiles();
            }
        } else {
            new AlertDialog.Builder(this).setMessage(getString(R.string.download_resources_error_key))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Message msg = uiHandler.obtainMessage();
                            uiHandler.sendMessage(msg);
                        }
                    }).show();
        }
    }

    /**
     * Starts both zip downloads on the shared executor. Each is saved to the artwork cache path
     * for its URL and tagged with the artwork Hash. The progress bar stays up until
     * onFileDownloaded or onFileError posts a message.
     */
    public void downloadZipFiles() {
        String zipDetailsUrl = artWork.ZipDetails;
        String artWorkHash = artWork.Hash;

        //Iniciamos la descarga de los ficheros
        _detailsDownloaderRunnable = new DownloaderFileRunnable(
                new FileToDownload(zipDetailsUrl, CacheHelper.getArtworkCachePathFromUrl(this, artWork, zipDetailsUrl), 0, 0),
                artWorkHash,
                this,
                this);
        ThreadExecutor.getInstance().getThreadService().submit(_detailsDownloaderRunnable);

        String zipGigaUrl = artWork.ZipGigapixel;
        _imageDownloaderRunnable = new DownloaderFileRunnable(
                new FileToDownload(zipGigaUrl, CacheHelper.getArtworkCachePathFromUrl(this, artWork, zipGigaUrl), 0, 0),
                artWorkHash,
                this,
                this);
        ThreadExecutor.getInstance().getThreadService().submit(_imageDownloaderRunnable);
    }

    /**
     * Progress and start events are not displayed. The indeterminate progress bar stays up
     * instead.
     */
    @Override
    public void onFileProgress(int filesDownloaded, int totalProgress) {
    }

    @Override
    public void onStartFileDownload() {
    }

    /**
     * Unzips the file, works out which of the two downloads it was, deletes the zip, and posts the
     * success text only once both downloads are done.
     */
    @Override
    public void onFileDownloaded(String fullPath) {
        File file = new File(fullPath);
        Log.i("onFileDownloaded", "Descargado: " + file.getName());

        //Descomprimo el fichero descargado
        try {
            //Se descomprime en la misma carpeta donde está el fichero descargado
            Helper.unzipFile(file, new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(File.separator))));
        } catch (IOException e) {
            // An unzip failure is reported and processing stops here. The zip is deleted but the
            // runnable is not cleared, so no success is reported.
            Message msg = uiHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putString(MESSAGE_ALERT_TEXT, String.format(getString(R.string.file_unzip_error), e.getMessage()));
            msg.setData(data);
            uiHandler.sendMessage(msg);

            Log.e("onFileDownloaded", "Error al descomprimir: " + e.getMessage());
            file.delete();
            return;
        }
        Log.i("onFileDownloaded", "Descomrpimido: " + file.getName());

        boolean allfinished = false;
        // The file counts as the details download when its name occurs within the ZipDetails URL.
        // Any other file counts as the gigapixel one.
        if (artWork.ZipDetails.contains(file.getName())) {
            _detailsDownloaderRunnable = null;
            allfinished = (_imageDownloaderRunnable == null);
            Log.i("onFileDownloaded", "_detailsDownloaderRunnable null. Allfinished="+allfinished);
        } else {
            _imageDownloaderRunnable = null;
            allfinished = (_detailsDownloaderRunnable == null);
            Log.i("onFileDownloaded", "_imageDownloaderRunnable null. Allfinished="+allfinished);
        }

        //Borro el fichero descargado
        if(file.delete()) {
            Log.i("onFileDownloaded", "Borrado: " + file.getName());
        }
        if(allfinished) {
            Message msg = uiHandler.obtainMessage();
            Bundle data = new Bundle();
            data.putString(MESSAGE_ALERT_TEXT, getString(R.string.file_downloaded_ok));
            msg.setData(data);
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onFileCanceled() {
    }

    /**
     * Removes any partial file at fullPath before reporting; an empty or null path skips the
     * deletion. The message passed in is shown as it is.
     */
    @Override
    public void onFileError(String fullPath, String message) {
        if(!TextUtils.isEmpty(fullPath)) {
            File f = new File(fullPath);
            if(f.exists()) {
                f.delete();
            }
        }
        Message msg = uiHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putString(MESSAGE_ALERT_TEXT, message);
        msg.setData(data);
        uiHandler.sendMessage(msg);
    }
}
