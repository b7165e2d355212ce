/*
 * Plays one local video full screen and closes when playback ends or the back button is tapped.
 * onCreate reads the path from the launching intent, parses it into a Uri and starts the VideoView
 * with an anchored MediaController. onPostCreate wires the back button and makes the top bar
 * gradient transparent. Pause and resume are forwarded to ExhibitionProject, and each resume also
 * stops its timeout timer.
 */
package galvarix.jallelia.com.secondcanvas.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class OfflineVideoActivity extends AppCompatActivity {

    /**
     * Extra key under which callers put the video path as a string; the value is later turned into
     * a Uri with Uri.parse.
     */
    public final static String OFFLINE_VIDEO_PATH_EXTRA = "pathVideo";

    String pathVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }

        setContentView(R.layout.activity_offline_video);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        MediaController mc = new MediaController(this);
        mc.setAnchorView(videoView);

        // The Uri stays null when there is no intent or when the extra is missing or empty.
        Intent intent = getIntent();
        if (intent != null) {
            this.pathVideo = intent.getStringExtra(OFFLINE_VIDEO_PATH_EXTRA);
        }

        Uri video = null;
        if (!TextUtils.isEmpty(this.pathVideo)) {
            video = Uri.parse(this.pathVideo);
        }

        videoView.setMediaController(mc);
        videoView.setVideoURI(video);
        videoView.requestFocus();
        // Finishing on completion returns the user to the calling screen without a tap.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.start();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs in onPostCreate, after setContentView in onCreate has built the layout, so the
        // button is already present.
        final ImageButton ibBack = (ImageButton) findViewById(R.id.ibBack);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        configColorActionBar();
    }

    @Override
    protected void onPause() {
        ExhibitionProject.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Every resume forwards to ExhibitionProject first and then calls stopTimeOutTimer,
        // whereas the image viewer starts the timer at this point.
        super.onResume();
        ExhibitionProject.onResume(this);
        ExhibitionProject.stopTimeOutTimer();
    }


    /**
     * Loads the gradient_top layer list, sets its colorGradient layer to alpha 0 (fully
     * transparent), and applies the result as the background of the bar view.
     */
    private void configColorActionBar() {

        View toolbar = findViewById(R.id.vwToobarBackground);

        LayerDrawable layerDrawable = (LayerDrawable) Helper.getDrawable(R.drawable.gradient_top, this);
        GradientDrawable BackgroundGradient = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.colorGradient);
        BackgroundGradient.setColor(Color.argb(0,0,0,0));

        Helper.setBackgroundDrawable(toolbar, layerDrawable);
    }
}
