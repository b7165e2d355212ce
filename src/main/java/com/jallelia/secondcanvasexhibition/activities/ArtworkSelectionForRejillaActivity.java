/*
 * Lets the admin choose the artwork for one grid cell. The cell position and cell size arrive as
 * intent extras, the artworks come from the selected exhibition of ExhibApp's project, and a pick
 * forwards the artwork index with the unchanged position and size to ConfigureArtworkActivity.
 * While resumed this screen is the project's listener. So when the artworks are not there yet,
 * populateArtworks starts their download, and onArtworksDownloaded calls it again to build the
 * list. In admin mode, leaving the screen writes the grid through ExhibApp.
 */
package com.jallelia.secondcanvasexhibition.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jallelia.secondcanvasexhibition.ExhibApp;
import com.jallelia.secondcanvasexhibition.R;
import com.jallelia.secondcanvasexhibition.adapter.ArtworkSelectionAdapter;

import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.exhibition.admin.ExhibitionAdmin;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWork;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWorks;

/**
 * Admin screen: the artworks of the selected exhibition in a horizontal list. Picking one opens
 * ConfigureArtworkActivity for that artwork and the grid cell this screen was opened for.
 */
public class ArtworkSelectionForRejillaActivity extends AppCompatActivity
        implements ArtworkSelectionAdapter.OnArtworkSelectionListener, ExhibitionProject.SCExhibitionListener {

    RecyclerView rvArtworks;
    TextView txtTitle;

    int rejillaPosition;
    int[] rejillaCeldaSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A process restored straight into this screen has no project yet: the start screen
        // below it sets the project up, so this screen closes.
        if (ExhibApp.exhibitionProject == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_artwork_selection_for_rejilla);

        Intent intent = getIntent();
        // With no position extra this stays -1 and the title shows cell 0; a position of 4 shows
        // as cell 5, since the title counts from 1.
        rejillaPosition = intent.getIntExtra(ConfigureArtworkActivity.EXTRA_DATA_REJILLA_POSITION, -1);
        // The cell size is only passed on to ConfigureArtworkActivity, never read here; it is null
        // when the extra is missing.
        rejillaCeldaSize = intent.getIntArrayExtra(ConfigureArtworkActivity.EXTRA_DATA_REJILLA_CELDA_SIZE);

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.rejilla_seleccion_obra_titulo, rejillaPosition + 1));

        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rvArtworks = findViewById(R.id.rvArtworks);
        // One span in horizontal orientation gives a single row that scrolls sideways.
        rvArtworks.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExhibitionProject.onResume(this);

        // The start screen takes the listener back in its own onResume
        ExhibApp.exhibitionProject.setExhibitionListener(this);
        // Runs on every resume, but the adapter is built only once (see the check in
        // populateArtworks), so coming back keeps the list and its scroll position.
        populateArtworks();
    }

    @Override
    protected void onPause() {
        ExhibitionProject.onPause(this);

        // The grid is written only in admin mode and before super.onPause, so the rows, columns
        // and artwork indices are stored on every exit from this screen.
        if (ExhibitionProject.ExhibitionAdmin.admin == ExhibitionAdmin.ADMIN_MODE_ADMIN)
            ((ExhibApp) getApplication()).guardaSharedExhibConfig();

        super.onPause();
    }

    /**
     * Shows the artworks, or downloads them first when they are not there yet.
     */
    private void populateArtworks() {
        SCArtWorks artWorks = ExhibApp.exhibitionProject.getArtworksForSelectedExhibition();
        // A null result means the artworks are not loaded yet: the download's answer comes to
        // onArtworksDownloaded, which runs this method again.
        if (artWorks == null) {
            ExhibApp.exhibitionProject.downloadArtworksForSelectedExhibition();
            return;
        }

        // The adapter is created only the first time the artworks are available; if the exhibition
        // has a null Artworks list, the screen stays empty.
        if (rvArtworks.getAdapter() == null && artWorks.Artworks != null) {
            rvArtworks.setAdapter(new ArtworkSelectionAdapter(this, artWorks.Artworks,
                    getResources().getDimensionPixelSize(R.dimen.artwork_selection_margin), this));
            // When the launching intent carries an artwork index, the list opens scrolled to it;
            // otherwise it opens at the first artwork.
            rvArtworks.scrollToPosition(getIntent().getIntExtra(ConfigureArtworkActivity.EXTRA_DATA_ARTWORK_INDEX, 0));
        }
    }

    @Override
    public void onArtworkSelected(int position, SCArtWork item) {
        Intent intent = new Intent(this, ConfigureArtworkActivity.class);
        // The adapter position is passed as the artwork index, so it indexes the selected
        // exhibition's Artworks list in the same order shown here.
        intent.putExtra(ConfigureArtworkActivity.EXTRA_DATA_ARTWORK_INDEX, position);
        intent.putExtra(ConfigureArtworkActivity.EXTRA_DATA_REJILLA_POSITION, rejillaPosition);
        intent.putExtra(ConfigureArtworkActivity.EXTRA_DATA_REJILLA_CELDA_SIZE, rejillaCeldaSize);
        startActivity(intent);
    }

    @Override
    public void onArtworksDownloaded() {
        populateArtworks();
    }

    @Override
    public void onArtworksError(String errorCode, String errorMessage) {
        // The screen stays open with an empty list; the next onResume calls populateArtworks and
        // tries the download again.
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onExhibitionsError(String errorCode, String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onExhibitionsDownloaded() {
    }

    @Override
    public void onExhibitionsCanceled() {
    }

    @Override
    public void onArtworksCanceled() {
    }

    @Override
    public void onViewerError(String errorMessage) {
    }
}
