/*
 * Shows one artwork full screen in an ImageBoardView, built from the URL passed to newInstance.
 * onCreateView reads the URL from the arguments. findControls moves the progress bar below the
 * action bar, hides panelVelo and registers a listener that shows the panel while the board
 * downloads images and hides it when the download ends. fillControls then initializes the board
 * with an ImageData pairing the URL with a local path from ExhibitionProject. On a configuration
 * change the board is disposed and initialized again, and onDestroy disposes it.
 */
package galvarix.jallelia.com.secondcanvas.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.controls.ImageBoardView;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.pojo.ImageData;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 * Represents the fragment used to show the image or model in full screen
 */
public class ViewerDetailFragment extends Fragment {

    /**
     * The ARG_PARAM_URLIMAGE key
     */
    private static final String ARG_PARAM_URLIMAGE = "param_urlImage";
    /**
     * The mURLImage field
     */
    private String      mURLImage;
    /**
     * the mCtrlImageBoardView field
     */
    private ImageBoardView  mCtrlImageBoardView;

    /**
     * Whatever the transit value, entering loads fade_in and leaving loads fade_out.
     */
    @Override
    public Animator onCreateAnimator (int transit, boolean enter, int nextAnim) {

        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE ||
                transit == FragmentTransaction.TRANSIT_FRAGMENT_FADE) {

            if (enter) {
                return AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_in);
            } else {
                return AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_out);
            }

        } else {
            if (enter) {
                return AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_in);
            } else {
                return AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_out);
            }
        }
    }

    /**
     * Creates a new instance of ViewerDetailFragment.
     *
     * @param urlImage
     *            URL of the image to show
     * @return instance of ViewerDetailFragment
     */
    public static ViewerDetailFragment newInstance(String urlImage) {
        ViewerDetailFragment fragment = new ViewerDetailFragment();
        Bundle args = new Bundle();
        // Read back in onCreateView under the same key.
        args.putString(ARG_PARAM_URLIMAGE, urlImage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a new instance of ViewerDetailFragment.
     *
     */
    public ViewerDetailFragment() {
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
    }

    @Override
    public void onDestroy () {
        super.onDestroy ();

        // Null when onCreateView never ran.
        if (mCtrlImageBoardView != null) {
            mCtrlImageBoardView.dispose();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mCtrlImageBoardView != null) {
            // Releases the current board, then initializes it with the same ImageData that
            // fillControls builds from mURLImage.
            mCtrlImageBoardView.dispose();
            mCtrlImageBoardView.initialize(new ImageData(new FileToDownload (mURLImage, ExhibitionProject.getArtworkLocalPathFromUrl (mURLImage)), 0));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_viewerdetail, container, false);

        // Taken from the arguments, not from savedInstanceState, even though onSaveInstanceState
        // writes the same key into the saved state.
        mURLImage = getArguments().getString(ARG_PARAM_URLIMAGE);

		findControls (view);

        fillControls(mURLImage, savedInstanceState);

		return view;
    }

    @Override
    public void onSaveInstanceState (Bundle outState) {

        // Same key as the arguments bundle.
        outState.putString(ARG_PARAM_URLIMAGE, mURLImage);

        super.onSaveInstanceState(outState);
    }

	/**
	 * Configures the layout controls
	 */
	private void findControls (View view) {

        configProgress ((ProgressBar) view.findViewById (R.id.pbItemProgress));

        final FrameLayout mPanelVelo = view.findViewById(R.id.panelVelo);
        // Hidden until the board reports that an image download has started.
        mPanelVelo.setVisibility(View.GONE);

        mCtrlImageBoardView = view.findViewById(R.id.ctrlImageBoardView);
        mCtrlImageBoardView.setActionListener(new ImageBoardView.OnImageBoardActionListener() {
            @Override
            public void onStartImagesInternetDownload () {
                // runOnUiThread applies the visibility change on the main thread, whichever thread
                // the board calls from.
                final Activity activity = getActivity ();

                // The UI is left untouched once the host is detached, finishing or destroyed.
                if (activity == null || activity.isFinishing () || activity.isDestroyed ()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPanelVelo.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onErrorImagesInternetDownload () {
            }

            @Override
            public void onEndImagesInternetDownload () {
                final Activity activity = getActivity ();

                // Same guard as at the start of the download, so a detached or finishing host is
                // left alone.
                if (activity == null || activity.isFinishing () || activity.isDestroyed ()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPanelVelo.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onStartCentering() {

            }

            @Override
            public void onCentering(float offset, PointF finger) {

            }

            @Override
            public void onDragEndEvent(float fingerY, PointF finger) {

            }

            @Override
            public void onEndCentering() {

            }
		});
	}

    /**
     * Fills the layout controls with the reference information
     * @param url
     *            The artwork
     * @param savedState
     *            The saved state
     */
	private void fillControls (String url, Bundle savedState) {
		// The local path comes from ExhibitionProject for this URL, so the board gets both the
		// remote source and where its file belongs.
		mCtrlImageBoardView.initialize(new ImageData(new FileToDownload (url, ExhibitionProject.getArtworkLocalPathFromUrl (url)), 0));
	}

    /**
     * Configures progress component
     * @param progressBar
     *            The progress component
     */
    private void configProgress (ProgressBar progressBar) {
        final Activity activity = getActivity ();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        // The margin is the action bar height plus 15 dp. For example, a 168 px bar plus 45 px
        // from dpToPx gives 213 px, which keeps the progress bar below the action bar.
        params.topMargin =  Helper.getActionBarHeight(activity) + Helper.dpToPx(activity, 15);
        progressBar.setLayoutParams(params);
    }
}
