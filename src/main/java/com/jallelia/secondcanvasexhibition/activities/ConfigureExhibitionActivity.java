/*
 * Lets the user change the stored grid configuration and send usage stats. setupUI copies
 * ExhibApp.scRejilla.getConfiguracion() into the two pickers and wires the txtHecho tap to
 * applyChanges. applyChanges compares the pickers with the stored values, asks for confirmation
 * when they differ and passes the new values to SCRejilla.getInstance before leaving. A stats
 * upload starts from a confirmation dialog; the upload callbacks post messages to uiHandler, which
 * shows the result dialog on the main thread and takes error text from the static field error.
 * Resume and pause are forwarded to ExhibitionProject, and onPause may also save the
 * configuration.
 */
package com.jallelia.secondcanvasexhibition.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jallelia.secondcanvasexhibition.ExhibApp;
import com.jallelia.secondcanvasexhibition.R;
import com.jallelia.secondcanvasexhibition.SCRejilla;

import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.exhibition.admin.ExhibitionAdmin;
import galvarix.jallelia.com.secondcanvas.util.download.UploaderFileRunnable;

public class ConfigureExhibitionActivity  extends AppCompatActivity implements UploaderFileRunnable.OnFileUploadedListener {

    /**
     * what codes for uiHandler messages; the handler only needs the two values to differ.
     */
    private static final int MESSAGE_STATS_OK = 3333;
    private static final int MESSAGE_STATS_ERROR = 3334;

    /**
     * Values for the change flag in applyChanges; the flag is tested with a bitwise AND, so each
     * non-zero value is a single bit.
     */
    private static final int CAMBIOS_CONFIGURACION_NO = 0;
    private static final int CAMBIOS_CONFIGURACION_ORIENTACION = 1;
    private static final int CAMBIOS_CONFIGURACION_REJILLA = 2;

    TextView txtHecho;
    ImageView imgStats;
    NumberPicker pckFilas;
    NumberPicker pckCols;
    RadioButton rbtnVert, rbtnHor;
    /**
     * Static, so every instance of the activity shares it; onFileUploadError writes it before
     * posting MESSAGE_STATS_ERROR, and the handler reads it when it builds the error dialog.
     */
    static private String error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A process restored straight into this screen has no project yet: the start screen
        // below it sets the project up, so this screen closes.
        if (ExhibApp.exhibitionProject == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_configure_exhibition);
        setupUI();
    }

    private void setupUI() {

        imgStats = findViewById(R.id.btn_send_stats);
        imgStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadStats();
            }
        });

        // Index 0 seeds pckFilas and index 1 seeds pckCols; applyChanges reads the same array
        // again to detect edits. NumberPicker clamps a value outside its range to the nearest
        // bound.
        int[] Conf = ExhibApp.scRejilla.getConfiguracion();

        pckFilas = findViewById(R.id.pckFilas);
        pckFilas.setValue(Conf[0]);
        pckCols = findViewById(R.id.pckCols);
        pckCols.setValue(Conf[1]);

        txtHecho = findViewById(R.id.txtHecho);
        txtHecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                applyChanges();

            }
        });

        rbtnVert = findViewById(R.id.rbtnVert);
        rbtnHor = findViewById(R.id.rbtnHor);

        // Horizontal is forced and both buttons are disabled, so orientation cannot be changed
        // here; applyChanges never reads these buttons.
        rbtnVert.setChecked(false);
        rbtnHor.setChecked(true);
        rbtnVert.setEnabled(false);
        rbtnHor.setEnabled(false);
    }

    /**
     * Goes straight back when both picker values match the stored ones; otherwise it shows a
     * confirmation dialog first. Example: stored {3, 4} and pickers 3 and 5 give cambios =
     * CAMBIOS_CONFIGURACION_REJILLA (2), so the dialog is shown.
     */
    private void applyChanges() {

        // Final so the dialog listeners can still read them after this method has returned.
        final int selFilas = pckFilas.getValue();
        final int selCols = pckCols.getValue();

        int[] Conf = ExhibApp.scRejilla.getConfiguracion();

        // Sacar cuales han cambiado de las selecciones del usuario para mostrar la leyenda
        int cambios = CAMBIOS_CONFIGURACION_NO;

        if (Conf[0] != selFilas || Conf[1] != selCols) {
            cambios = CAMBIOS_CONFIGURACION_REJILLA;
        }

        if (cambios != CAMBIOS_CONFIGURACION_NO) {

            // cambios is reassigned above, so it cannot be captured; this final copy is what the
            // listener sees.
            final int finalCambios = cambios;

            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.new_exhib_config_dialog))
                    .setPositiveButton(R.string.new_exhib_config_dialog_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    goBack();
                                }
                            }
                    )
                    .setNegativeButton(R.string.new_exhib_config_dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {


                                    // Example: 2 & 2 == 2, so the call runs with the picker
                                    // values; the instance it returns is not kept.
                                    if ((finalCambios & CAMBIOS_CONFIGURACION_REJILLA) == CAMBIOS_CONFIGURACION_REJILLA)
                                        SCRejilla.getInstance(getApplicationContext(), selFilas, selCols);

                                    goBack();
                                }
                            }
                    )
                    .show();

        } else {
            goBack();
        }
    }

    /**
     * Runs the superclass back handling directly; both dialog buttons and the no-change path leave
     * through here.
     */
    public void goBack() {
        super.onBackPressed();
    }

    /**
     * Only the button with the dialog_stats_btn_ok text starts the upload; the other button has an
     * empty listener and just closes the dialog.
     */
    public void uploadStats() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialog_stats_text))
                .setPositiveButton(R.string.dialog_stats_btn_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {

                            }
                        }
                )
                .setNegativeButton(R.string.dialog_stats_btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {

                                // This activity is passed in both argument positions; its
                                // OnFileUploadedListener methods below receive the outcome.
                                ExhibitionProject.uploadStatsAndCreateNew(ConfigureExhibitionActivity.this, ConfigureExhibitionActivity.this);
                            }
                        }
                )
                .show();
    }

    /**
     * Bound to the main looper, so the result dialogs are built on the UI thread whatever thread
     * calls the upload callbacks. Any other what code only reaches super.handleMessage.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case MESSAGE_STATS_OK:
                    new AlertDialog.Builder(ConfigureExhibitionActivity.this)
                            .setMessage(getString(R.string.send_stats_result_ok))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int id) {

                                        }

                                    }

                            )
                            .show();
                    break;

                case MESSAGE_STATS_ERROR:
                    new AlertDialog.Builder(ConfigureExhibitionActivity.this)
                            .setMessage(error)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int id) {

                                        }

                                    }

                            )
                            .show();
                    break;
            }


            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The project hook gets this activity on each resume; onPause below calls the matching
        // hook.
        ExhibitionProject.onResume(this);
    }

    @Override
    protected void onPause() {

        // The project hook runs first, then the conditional save, and only after both does
        // super.onPause run.
        ExhibitionProject.onPause(this);

        // The grid configuration is saved on pause only when ExhibitionAdmin.admin is ExhibitionAdmin.ADMIN_MODE_ADMIN.
        if (ExhibitionProject.ExhibitionAdmin.admin == ExhibitionAdmin.ADMIN_MODE_ADMIN) {
            ((ExhibApp) getApplication()).guardaSharedExhibConfig();
        }

        super.onPause();
    }

    /**
     * Nothing is shown when an upload starts; only success and error produce dialogs.
     */
    @Override
    public void onStartFileUploaded() {
    }

    @Override
    public void onFileUploadError(final String errorMessage) {

        // The text is stored before the message is posted, so the handler finds it ready when the
        // message runs.
        error = getString(R.string.send_stats_result_error) + ": " +
                errorMessage;

        // obtainMessage returns a pooled Message already targeted at uiHandler, so only what needs
        // setting.
        Message msg = uiHandler.obtainMessage();
        msg.what = MESSAGE_STATS_ERROR;
        uiHandler.sendMessage(msg);

        Log.i("Stats", "ERror al subir estadísticas");
    }

    @Override
    public void onFileUploaded(final String fileName) {

        // Same posting pattern as the error path, with no text to store.
        Message msg = uiHandler.obtainMessage();
        msg.what = MESSAGE_STATS_OK;
        uiHandler.sendMessage(msg);

        Log.i("Stats", "Estadísticas subidas con éxito");
    }

    /**
     * A cancelled upload shows nothing.
     */
    @Override
    public void onFileUploadCanceled() {}
}
