/*
 * Crops and saves the cover of one grid cell. The intent gives the artwork index, the cell
 * position and the cell size in px. The base class fetches the artwork's image, local copy first,
 * and RecortePortadaView shows it with a frame of the cell's ratio. Saving scales the framed part
 * to the cell size, writes it as a JPEG to the file for that cell and artwork, and closes the
 * screen. The save button stays off until the image has arrived. In admin mode, pausing writes the
 * grid through ExhibApp.
 */
package com.jallelia.secondcanvasexhibition.cropcover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jallelia.secondcanvasexhibition.ExhibApp;
import com.jallelia.secondcanvasexhibition.R;
import com.jallelia.secondcanvasexhibition.SCRejilla;
import com.jallelia.secondcanvasexhibition.activities.ACThumbnailDownloaderActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.exhibition.admin.ExhibitionAdmin;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWork;
import galvarix.jallelia.com.secondcanvas.util.CacheHelper;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 * Admin screen: crops the artwork's cover at the ratio of a grid cell and saves it, at the cell's size,
 * as the cover of that cell, where RejillaAdapter reads it.
 */
public class SimpleCropViewActivity extends ACThumbnailDownloaderActivity {

    public static final String EXTRA_DATA_ARTWORK_INDEX = "iArtWork";
    public static final String EXTRA_DATA_REJILLA_POSITION = "rejillaPos";
    public static final String EXTRA_DATA_IMAGE_RATIO_X = "imageRatioX";
    public static final String EXTRA_DATA_IMAGE_RATIO_Y = "imageRatioY";

    RecortePortadaView cropView;
    Button btnGuardar;
    View mProgressView;

    int iArtwork;
    int rejillaPosition;
    int imageRatioX;
    int imageRatioY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A process restored straight into this screen has no project yet: the start screen
        // below it sets the project up, so this screen closes.
        if (ExhibApp.exhibitionProject == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_simple_crop_view);

        Intent intent = getIntent();
        iArtwork = intent.getIntExtra(EXTRA_DATA_ARTWORK_INDEX, -1);
        rejillaPosition = intent.getIntExtra(EXTRA_DATA_REJILLA_POSITION, -1);
        // The cell size in px: the ratio of the frame and the size of the saved cover
        imageRatioX = intent.getIntExtra(EXTRA_DATA_IMAGE_RATIO_X, 1);
        imageRatioY = intent.getIntExtra(EXTRA_DATA_IMAGE_RATIO_Y, 1);

        ((TextView) findViewById(R.id.txtTitle)).setText(getString(R.string.recorte_portada_titulo, rejillaPosition + 1));
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cropView = findViewById(R.id.cropView);
        // Set before the image arrives: with no image the frame is not built yet, and setImagen
        // later centres the biggest frame of this ratio. Non-positive values leave the previous
        // ratio.
        cropView.setProporcion(imageRatioX, imageRatioY);
        mProgressView = findViewById(R.id.progress);

        btnGuardar = findViewById(R.id.btnGuardar);
        // Saving needs an image: with none, getRecorte returns null and the scaling in
        // guardaPortada would have nothing to scale.
        btnGuardar.setEnabled(false);
        btnGuardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardaPortada();
            }
        });

        // The cover, or the thumbnail when the artwork has none
        SCArtWork artWork = ExhibApp.exhibitionProject.getArtworkFromSelectedExhibition(iArtwork);
        // With no artwork for the index nothing is downloaded, so the progress view stays and the
        // button stays off.
        if (artWork != null) {
            String url = Helper.makeURLImagen(this, TextUtils.isEmpty(artWork.Cover) ? artWork.Thumbnail : artWork.Cover,
                    getResources().getBoolean(R.bool.isTablet));
            // The cache path lets the base class read a copy already on the device before going to
            // the network.
            downloadImage(new FileToDownload(url, CacheHelper.getArtworkCachePathFromUrl(this, artWork, url), null, null));
        }
    }

    @Override
    protected void onThumbnailDownloaded(Bitmap bitmap) {
        mProgressView.setVisibility(View.GONE);
        // The frame is reset to the biggest centred one of the cell's ratio for this image.
        cropView.setImagen(bitmap);
        btnGuardar.setEnabled(true);
    }

    @Override
    protected void onThumbnailError(String error) {
        mProgressView.setVisibility(View.GONE);
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    private void guardaPortada() {
        // The crop is brought to the cell's exact px size. A 1200x1013 crop for a 640x540 cell
        // becomes 640x540; the frame keeps the cell ratio, so only a rounding pixel is stretched.
        Bitmap portada = Bitmap.createScaledBitmap(cropView.getRecorte(), imageRatioX, imageRatioY, true);

        // The file name holds both the cell and the artwork index, so RejillaAdapter finds this
        // cover only while the cell holds this artwork; try-with-resources closes the stream on
        // both paths.
        try (FileOutputStream out = new FileOutputStream(SCRejilla.getFicheroPortada(this, rejillaPosition, iArtwork))) {
            portada.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("SimpleCropViewActivity", "Error al guardar la portada: " + e.getMessage());
            Toast.makeText(this, getString(R.string.recorte_portada_error), Toast.LENGTH_LONG).show();
            // The screen stays open on a failed write so the admin can save again.
            return;
        }

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExhibitionProject.onResume(this);
    }

    @Override
    protected void onPause() {
        ExhibitionProject.onPause(this);

        // Same admin-only save of the grid as the other admin screens, done before super.onPause.
        if (ExhibitionProject.ExhibitionAdmin.admin == ExhibitionAdmin.ADMIN_MODE_ADMIN)
            ((ExhibApp) getApplication()).guardaSharedExhibConfig();

        super.onPause();
    }
}
