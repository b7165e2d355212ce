/*
 * Runs a visitor screen: a welcome layout over a grid of artwork cells, plus an admin mode in
 * which cells can be configured. onCreate finds the views and may switch to admin mode. It then
 * settles permissions before downloading exhibitions, which arrive through the listener callbacks
 * that fill the exhibition list and welcome labels. Picking a cell maps it to an artwork index and
 * opens the viewer, or, if that exhibition's artworks are not downloaded yet, keeps the index in
 * selectedArtwork and resumes in onArtworksDownloaded. The admin mode held by ExhibApp is shared
 * state that decides which controls, welcome layout and grid behaviour appear, and onTimeOut
 * brings the welcome layout back.
 */
package com.jallelia.secondcanvasexhibition.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.jallelia.secondcanvasexhibition.ExhibApp;
import com.jallelia.secondcanvasexhibition.R;
import com.jallelia.secondcanvasexhibition.adapter.BaseExhibitionAdapter;
import com.jallelia.secondcanvasexhibition.adapter.FlagsExhibitionAdapter;
import com.jallelia.secondcanvasexhibition.adapter.LanguagesExhibitionAdapter;
import com.jallelia.secondcanvasexhibition.adapter.RejillaAdapter;
import com.jallelia.secondcanvasexhibition.util.NonScrollingGridLayoutManager;

import java.util.List;

import galvarix.jallelia.com.secondcanvas.activities.RecordActivity;
import galvarix.jallelia.com.secondcanvas.controls.RecyclerViewSlow;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.exhibition.admin.ExhibitionAdmin;
import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderCancelable;
import galvarix.jallelia.com.secondcanvas.interfaces.ITimeOutDestinationActivity;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibitions;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.StateTintedImageButton;

public class ArtworkSelectionForViewerActivity extends AppCompatActivity
        implements ExhibitionProject.SCExhibitionListener, BaseExhibitionAdapter.OnRvExhibitionListener,
                    RejillaAdapter.OnRejillaListener, ITimeOutDestinationActivity
 {

    /**
     * Matched in onRequestPermissionsResult to tell this request apart from the ones handed on to
     * super.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1;
    /**
     * hasPermissions returns true only if every one of these four is granted; a single denial ends
     * in the permission error instead of a download.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE };

    View layWelcome;
    RecyclerViewSlow rvExhibs;
    RecyclerView rvRejilla;
    BaseExhibitionAdapter exhibitionsAdapter;
    Button btnStart;
    TextView txtTitle;
    TextView txtPreview;
    TextView txtError;
    TextView txtWelcome;
    View actionBar;
    private StateTintedImageButton mIbBack;
    private StateTintedImageButton mIbBackPreview;
    /**
     * Holds only the download started from navigateToViewerSelExhibition, so a new selection there
     * cancels the previous one; the download started in onExhibitionSelected is not kept here.
     */
    IDownloaderCancelable actualDownload;
    /**
     * A value of -1 means nothing is pending; onArtworksDownloaded acts only on values of 0 or
     * more and puts -1 back afterwards.
     */
    private int selectedArtwork =-1; //es el Artwork que está seleccionado, a la espera de que se descarguen las obras

    private static final int EXHIBITION_COLUM_MAX_NUM = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ExhibApp.iniciaApp(this);

        // Hide the  Action bar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }

        Helper.hideSystemUI(getWindow().getDecorView());

        setContentView(R.layout.activity_artwork_selector_for_viewer);

        Intent intent = getIntent();
        // Admin mode is entered only for a VIEW intent with non-null data equal to the
        // uri_modo_admin string; any other launch keeps whatever mode ExhibApp already holds.
        if( intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null)
            if(intent.getData().toString().equals(getString(R.string.uri_modo_admin))) {

                //nos aseguramos de que no esté en el historial de actividades, y por tanto ya se haya usado
                if( ( intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0){
                    Log.i("ExhibitionAdminBorrar","entramos en modo admin");
                    ExhibApp.setAdminMode(ExhibitionAdmin.ADMIN_MODE_ADMIN);
                }
            }

        // The views must be found before the admin dialog and the permission flow, because later
        // callbacks such as onError and populateRejilla use them.
        configureUI();
        if (ExhibApp.getAdminMode() == ExhibitionAdmin.ADMIN_MODE_ADMIN)
            ExhibApp.showAdminDialog(this);

        // Exhibitions are downloaded only from here or from the permission result, so nothing is
        // fetched until permissions are settled.
        askForPermissionsIfNeeded();
    }


     private void configureUI() {

        txtError = findViewById(R.id.txtError);
        txtWelcome = findViewById(R.id.txtWelcome);
        rvExhibs = findViewById(R.id.rvExhibs);
        rvRejilla = findViewById(R.id.rvRejilla);
        layWelcome = findViewById( R.id.layWelcome);
        txtTitle = findViewById(R.id.txtTitle);
        txtPreview = findViewById(R.id.txtPreview);
        actionBar = findViewById(R.id.action_bar);

        btnStart = findViewById(R.id.btnStart);
        btnStart.setOnClickListener(view -> onStartClicked());

        mIbBack = findViewById(R.id.ibBack);
        // Opens ConfigureExhibitionActivity without finishing this activity, so it stays on the
        // back stack.
        mIbBack.setOnClickListener(view -> {
            Intent intent = new Intent(this, ConfigureExhibitionActivity.class);
            startActivity(intent);
        });

        mIbBackPreview = findViewById(R.id.ibBackPreview);
        mIbBackPreview.setOnClickListener( view -> setPreviewMode(false));

        txtPreview.setOnClickListener( view -> setPreviewMode(true));
     }

    public void configureFonts() {
        ExhibitionProject.setCMSFont(btnStart);
        ExhibitionProject.setCMSFont(txtWelcome);
    }

     /**
      * Preview shows the admin the grid as a visitor sees it; the grid is rebuilt because
      * RejillaAdapter receives the admin flag only when it is constructed.
      */
     public void setPreviewMode(boolean bPreviewMode) {
        // modo admin: 0 = desactivado, 1 = administrador, 2 = vista previa
        ExhibApp.setAdminMode(bPreviewMode?ExhibitionAdmin.ADMIN_MODE_PREVIEW:ExhibitionAdmin.ADMIN_MODE_ADMIN);
        updateVisibleItems();
        populateRejilla();
     }

     /**
      * In preview mode, back returns to admin mode instead of closing the activity.
      */
     public void onBackPressed() {
        if(ExhibApp.getAdminMode() == ExhibitionAdmin.ADMIN_MODE_PREVIEW)
            setPreviewMode(false);
        else
            super.onBackPressed();
     }

    /**
     * The welcome layout must be hidden before onArtworkSelected(0), since that method returns at
     * once while layWelcome is not GONE; with exactly one cell the visitor goes straight to it,
     * otherwise they pick a cell themselves.
     */
    public void onStartClicked() {

        if (ExhibApp.scRejilla.getSize() == 1) {
            showWellcomeLayout(false);
            onArtworkSelected(0);
        }
        else {
            showWellcomeLayout(false);
        }
    }

    public void setSelectedExhibition(String exhiIso){
        ExhibApp.exhibitionProject.setSelectedExhibitionByIso(exhiIso);
    }

    /**
     * The timeout timer is stopped first. Example: if artworks are still null and artwork 3 is
     * picked, 3 is kept, any earlier download is cancelled and a new one starts;
     * onArtworksDownloaded then calls back here with 3. Otherwise the language is set from the
     * selected exhibition's iso before opening the viewer with RecordActivity.
     */
    public void navigateToViewerSelExhibition(int iArtwork) {
        ExhibitionProject.stopTimeOutTimer();

        if(ExhibApp.exhibitionProject.getArtworksForSelectedExhibition() == null){
            //las obras aún no están descargadas: guardamos la selección y las descargamos
            selectedArtwork = iArtwork;

            if(actualDownload!=null)
                actualDownload.cancel();

            actualDownload = ExhibApp.exhibitionProject.downloadArtworksForSelectedExhibition();
        } else {
        //ya están todas las obras descargadas, sigue el flujo normal
            ExhibApp.exhibitionProject.setIdioma(ExhibApp.exhibitionProject.getSelectedExhibition().iso);

            ExhibApp.exhibitionProject.navigateToViewer(iArtwork, this, RecordActivity.class);
        }
    }

     /**
      * ADMIN shows the action bar, PREVIEW shows only the preview back button, and any other mode
      * hides both.
      */
     private void updateVisibleItems() {
        int viewMode = ExhibApp.getAdminMode();
        actionBar.setVisibility( viewMode == ExhibitionAdmin.ADMIN_MODE_ADMIN ? View.VISIBLE : View.GONE);
        mIbBackPreview.setVisibility( viewMode == ExhibitionAdmin.ADMIN_MODE_PREVIEW ? View.VISIBLE : View.GONE);
     }

    private void showWellcomeLayout(boolean bShow) {
        layWelcome.setVisibility(bShow? View.VISIBLE : View.GONE);
    }


    /**
     * The adapter type follows the selected exhibition's bFlags value, and it receives the
     * selected index so it can mark that entry.
     */
    private void populateRvExhibitions() {

        SCExhibitions exhibitions = ExhibApp.exhibitionProject.getAllExhibitions();

        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setJustifyContent(JustifyContent.CENTER);
        rvExhibs.setLayoutManager(flexboxLayoutManager);
        rvExhibs.setHasFixedSize(true);

        if( exhibitions.getSelectedExhibition().bFlags )
            exhibitionsAdapter = new FlagsExhibitionAdapter(this, exhibitions, ExhibApp.exhibitionProject.getSelectedExhibitionIndex());
        else
            exhibitionsAdapter = new LanguagesExhibitionAdapter(this,  exhibitions, ExhibApp.exhibitionProject.getSelectedExhibitionIndex());

        rvExhibs.setAdapter( exhibitionsAdapter);

        // Line sizing runs here because the welcome texts of all exhibitions are known only after
        // the download.
        setWellcomeTextViewLines();
    }

    public void populateRejilla() {

        int [] config = ExhibApp.scRejilla.getConfiguracion();

        NonScrollingGridLayoutManager gridLayoutManager = new NonScrollingGridLayoutManager(this, config[1]);
        rvRejilla.setLayoutManager(gridLayoutManager);
        rvRejilla.setHasFixedSize(true);

        // A fresh adapter is built on every call, so a changed admin mode or grid setup is picked
        // up each time.
        RejillaAdapter adapter = new RejillaAdapter( this, ExhibApp.getAdminMode() == ExhibitionAdmin.ADMIN_MODE_ADMIN, ExhibApp.scRejilla, this);
        rvRejilla.setAdapter( adapter );
    }

    /**
     * Shared by the permission, exhibition, artwork and viewer failure paths; it shows the message
     * and hides the grid.
     */
    public void onError(String error) {
        txtError.setText( error);
        txtError.setVisibility(View.VISIBLE);
        rvRejilla.setVisibility(View.GONE);
    }

    /**
     * Gives the welcome text view as many lines as the longest welcome text among all exhibitions
     * needs, so the line count stays the same whichever exhibition is selected. Exhibitions
     * without labels or welcomeText are skipped, and at least one line is kept.
     */
    private void setWellcomeTextViewLines() {

        List<SCExhibition> exhibitionList = ExhibApp.exhibitionProject.getAllExhibitions().getExhibitions();
        int n = exhibitionList.size();
        int maxLines = 1;

        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(txtWelcome.getTextSize());

        float maxLineWidth = getResources().getDimension( R.dimen.welcome_text_width);
        String welcomeText;
        int textLines;
        for (int i = 0 ; i< n ; i++)
        {
            if( exhibitionList.get(i).labels == null || exhibitionList.get(i).labels.welcomeText == null)
                continue;
            welcomeText = exhibitionList.get(i).labels.welcomeText;
            textPaint.getTextBounds(welcomeText, 0, welcomeText.length(), bounds);
            // The int width is divided by a float, so the ceiling is taken over the real ratio;
            // for example, 900 px of text in a 400 px line gives ceil(2.25) = 3 lines.
            textLines = (int)Math.ceil( bounds.width() / maxLineWidth );
            if( textLines > maxLines)
                maxLines = textLines;
        }

        txtWelcome.setLines( maxLines);
    }

    /**
     * Null welcome or button texts leave the previous texts in place, but the button colours are
     * applied whenever labels exist.
     */
    private void populateWelcomeUI() {

        SCExhibition selectedExhibition = ExhibApp.exhibitionProject.getSelectedExhibition();
        if( selectedExhibition == null || selectedExhibition.labels == null)
            return;

        if( selectedExhibition.labels.welcomeText != null)
            txtWelcome.setText( selectedExhibition.labels.welcomeText);

        if( selectedExhibition.labels.startButton != null)
            btnStart.setText( selectedExhibition.labels.startButton);

        btnStart.setBackgroundColor( selectedExhibition.getBtnColorRoll() );
        btnStart.setTextColor(selectedExhibition.getBtnColorRollText() );
    }

    @Override
    protected void onPause() {
        ExhibitionProject.onPause(this);
        // The shared configuration is saved only in admin mode, and this happens before
        // super.onPause.
        if( ExhibitionProject.ExhibitionAdmin.admin == ExhibitionAdmin.ADMIN_MODE_ADMIN )
            ((ExhibApp) getApplication()).guardaSharedExhibConfig();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExhibitionProject.onResume(this);
        ExhibitionProject.stopTimeOutTimer();
        // The grid is rebuilt and the listener registered again on every resume, so changes made
        // in the configuration activities appear on return.
        populateRejilla();

        ExhibApp.exhibitionProject.setExhibitionListener(this);

        updateVisibleItems();
        // The welcome layout comes back only in user mode; admin and preview go straight to the
        // grid.
        showWellcomeLayout(ExhibApp.getAdminMode()==ExhibitionAdmin.ADMIN_MODE_USUARIO);     //Mostramos el layout cuando este no sea el administrador

        //Actualiza los datos de labels de exhibiciones
        populateWelcomeUI();

        // The adapter is null until exhibitions have downloaded; once it exists, its highlight is
        // reset to the current selection index.
        if( exhibitionsAdapter != null) {
            exhibitionsAdapter.setSelectedPos(ExhibApp.exhibitionProject.getSelectedExhibitionIndex());
            exhibitionsAdapter.notifyDataSetChanged();
        }
    }

    private void askForPermissionsIfNeeded() {

        // Below API 23, permissions are granted at install time, so the download starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasPermissions()) {
                requestPermissions(PERMISSIONS, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else
                downloadExhibition();
        } else
            downloadExhibition();
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS)
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // All permissions are checked again rather than reading grantResults, so even one
                // denial counts as failure.
                if (hasPermissions())
                    downloadExhibition();
                else
                    onError( getString(R.string.permission_denied));
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void downloadExhibition() {

        // A null or empty hash is reported with code "1" through the same path as a failed
        // exhibition download.
        if( TextUtils.isEmpty(ExhibApp.exhibitionProject.ExhibitionAdmin.hash))
            onExhibitionsError("1", getString(R.string.exhibition_error_hash_null));
        else
            ExhibApp.exhibitionProject.getExhibition(ExhibApp.exhibitionProject.ExhibitionAdmin.hash);
    }


    @Override
    public void onExhibitionsDownloaded() {
        // Builds the exhibition list, applies the fonts and fills the welcome texts once
        // exhibitions are available.
        populateRvExhibitions();
        configureFonts();
        populateWelcomeUI();
    }

    @Override
    public void onExhibitionsError(String code, String message) {
        onError( message);
    }


    @Override
    public void onArtworksDownloaded() {
        //ya se han descargado las obras
        if(selectedArtwork >=0 ) {
            navigateToViewerSelExhibition(selectedArtwork);
            selectedArtwork = -1;
        }
    }

    @Override
    public void onArtworksError(String code, String message) {
        onError( message);
    }

    @Override
    public void onArtworksCanceled() {

    }

    @Override
    public void onExhibitionsCanceled() {

    }

    @Override
    public void onViewerError(String error) {
        onError(error);
    }


    @Override
    public void onExhibitionSelected(SCExhibition exhibition) {
        // Starts the artwork download for the newly chosen exhibition; since no index is pending,
        // onArtworksDownloaded will not navigate on its own.
        ExhibApp.exhibitionProject.downloadArtworksForSelectedExhibition();
        populateWelcomeUI();
    }

    @Override
    public void onArtworkSelected(int rejillaPos) {

        // Taps are ignored while the welcome layout is visible.
        if (layWelcome.getVisibility() != View.GONE)
            return;



        int iArt = ExhibApp.scRejilla.getIArtworkInPosition( rejillaPos);
        // A negative index means the cell has no artwork assigned.
        if ( iArt>=0)
            navigateToViewerSelExhibition(iArt);
    }

    @Override
    public void onArtworkConfigure(int rejillaPos) {

        // Configuring needs the exhibition hash; without it only a toast is shown.
        if( TextUtils.isEmpty(ExhibApp.exhibitionProject.ExhibitionAdmin.hash))
            Toast.makeText(this, getString(R.string.exhibition_error_hash_null), Toast.LENGTH_LONG).show();
        else {
            // Opens ArtworkSelectionForRejillaActivity with artwork index 0, the tapped cell
            // position and the cell dimensions taken from scRejilla.
            Intent intent = new Intent(this, ArtworkSelectionForRejillaActivity.class);
            int[] celdaSize = ExhibApp.scRejilla.getDimensionesCeldaRejilla(this);
            intent.putExtra(ConfigureArtworkActivity.EXTRA_DATA_ARTWORK_INDEX, 0);
            intent.putExtra(ConfigureArtworkActivity.EXTRA_DATA_REJILLA_POSITION, rejillaPos);
            intent.putExtra(ConfigureArtworkActivity.EXTRA_DATA_REJILLA_CELDA_SIZE, celdaSize);
            startActivity(intent);
        }
    }


    /**
     * After a timeout the welcome layout is shown again, which also blocks grid taps through the
     * check in onArtworkSelected.
     */
    @Override
    public void onTimeOut() {
        /* stop time out */
        ExhibitionProject.stopTimeOutTimer();

        /* show welcome UI*/
        showWellcomeLayout(true);
    }
}
