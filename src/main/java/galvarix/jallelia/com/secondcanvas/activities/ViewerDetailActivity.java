/*
 * Shows one image full screen through a ViewerDetailFragment, with a back button that closes the
 * screen. The image reference comes from the launch intent's extras, or from the saved-state
 * bundle when the activity is recreated. onPostCreate wires the back button, makes the top bar
 * transparent and adds the fragment only on a fresh start. Each resume passes the fragment
 * container to ExhibitionProject as the timeout restarter view and then starts the timeout timer;
 * pause is forwarded too.
 */
package galvarix.jallelia.com.secondcanvas.activities;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.exhibition.TouchableRelativeLayout;
import galvarix.jallelia.com.secondcanvas.fragments.ViewerDetailFragment;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class ViewerDetailActivity extends AppCompatActivity {

    /**
     * One key serves both the intent extra and the saved-state entry that hold the image reference
     * given to the fragment.
     */
    public static final String ARG_PARAM_URLIMAGE = "param_urlImage";
    private String mUrlImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set and the action bar hidden before super.onCreate and setContentView, so
        // the window is built with the full-screen theme.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }

        super.onCreate(savedInstanceState);
        Helper.hideSystemUI(getWindow().getDecorView());

        setContentView(R.layout.activity_viewer_detail);


        // A recreated activity reads the reference from the saved bundle, while a fresh start
        // requires extras on the launch intent.
        if (savedInstanceState != null) {
            mUrlImage = savedInstanceState.getString(ARG_PARAM_URLIMAGE);
        } else {
            mUrlImage = getIntent().getExtras().getString(ARG_PARAM_URLIMAGE);
        }

    }

    @Override
    protected void onPause() {
        ExhibitionProject.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExhibitionProject.onResume(this);
        // The container in the layout must be a TouchableRelativeLayout, or this cast throws
        // ClassCastException. The restarter view is set before the timer is started.
        ExhibitionProject.setTimeOutRestarterView((TouchableRelativeLayout) findViewById(R.id.fragment_viewerdetail_container));
        ExhibitionProject.startTimeOutTimer();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        final ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        configColorActionBar();
        configViewer(savedInstanceState);

    }

    /**
     * On recreation the fragment manager has already restored the earlier fragment into the
     * container, so the early return keeps that instance instead of replacing it with a new one.
     */
    private void configViewer(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return;
        }
        ViewerDetailFragment mViewerDetailFragment = ViewerDetailFragment.newInstance(mUrlImage);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_viewerdetail_container, mViewerDetailFragment)
                .commit();
    }


    /**
     * As on the video screen, the colorGradient layer is made transparent and used as the bar's
     * background.
     */
    private void configColorActionBar() {

        View toolbar = findViewById(R.id.vwToobarBackground);

        LayerDrawable layerDrawable = (LayerDrawable) Helper.getDrawable(R.drawable.gradient_top, this);
        GradientDrawable BackgroundGradient = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.colorGradient);
        BackgroundGradient.setColor(Color.argb(0,0,0,0));

        Helper.setBackgroundDrawable(toolbar, layerDrawable);
    }
}
