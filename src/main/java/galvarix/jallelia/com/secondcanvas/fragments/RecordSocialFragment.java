/*
 * Builds a panel listing the installed activities that accept an image sent with ACTION_SEND,
 * sorted by label, and reports the user's choice or a tap on an overlay to the host activity.
 * onAttach requires the host to implement OnSocialActionListener. onCreateView stores the
 * orientation in mIsVertical, and init wires the views, applies size, alignment and background for
 * that orientation, shows the progress bar and starts a background query. When the query ends, the
 * adapter is posted to the RecyclerView and the progress bar is hidden. Clicks go through
 * sendInformation to the listener, and onConfigurationChanged reapplies the three layout steps.
 */
package galvarix.jallelia.com.secondcanvas.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.adapters.SocialAdapter;
import galvarix.jallelia.com.secondcanvas.pojo.CustomResource;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 * Fragment used to show social components
 */
public class RecordSocialFragment extends Fragment {

    /**
     * Tag for the Log.e call in sendInformation.
     */
    private static final String        TAG = RecordSocialFragment.class.getCanonicalName();

    private ContentLoadingProgressBar  mPbItemProgress;
    /**
     * Set from the host in onAttach; receives overlay taps and app selections.
     */
    private OnSocialActionListener 	   mListener;

    /**
     * Overlay whose background colour is animated by doDarkVelo and reset by doTransparentVelo.
     */
    private View                       mVWVelo;
    private RecyclerView               mRvSocial;
    private RelativeLayout             mRlSocial;

    /**
     * True in portrait; the three layout methods branch on it, so it must be set before any of
     * them runs.
     */
    private boolean                    mIsVertical;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no container, no view is created, init never runs and the view fields stay null.
        if (container == null) {
            return null;
        }

        // Computed before init because init calls the layout methods that read this flag.
        mIsVertical = Helper.getScreenOrientation(getActivity ()) == Configuration.ORIENTATION_PORTRAIT;

        View rootView = inflater.inflate(R.layout.fragment_share, container, false);
        init(rootView);
        return rootView;
    }

    /**
     * @see Fragment#onConfigurationChanged(Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Refreshed before the layout methods below, which read it to choose between portrait and
        // landscape.
        mIsVertical = Helper.getScreenOrientation(getActivity ()) == Configuration.ORIENTATION_PORTRAIT;

        super.onConfigurationChanged(newConfig);

        setDimensionsView();
        setDimensionsRecyclerView();
        setBackgroundView();
    }

    /**
     * In portrait the panel spans the full width with a height from Helper; in landscape it gets a
     * width from Helper and the full height. The cast means rlSocial's parent must be a
     * FrameLayout.
     */
    private void setDimensionsView () {
        if (mRlSocial.getContext() == null) {
            return;
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRlSocial.getLayoutParams();

        if (mIsVertical)  {
            layoutParams.height = Helper.getFichaInfoHeight(mRlSocial.getContext());
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = Helper.getFichaInfoWidth (mRlSocial.getContext());
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Transparent in portrait, so what lies behind shows through; white in landscape.
     */
    private void setBackgroundView () {
        if (mRlSocial.getContext() == null) {
            return ;
        }

        if (mIsVertical)  {
            mRlSocial.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mRlSocial.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Pins the list to the bottom of rlSocial in portrait and to the top in landscape. The
     * opposite rule is removed each time so both alignments are never active together.
     */
    private void setDimensionsRecyclerView () {
        if (mRlSocial.getContext() == null) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRvSocial.getLayoutParams();
        if (mIsVertical) {
            layoutParams.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.removeRule (RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            layoutParams.removeRule (RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule (RelativeLayout.ALIGN_PARENT_TOP);
        }

        // Reassigning the params makes the changed rules take effect.
        mRvSocial.setLayoutParams (layoutParams);
    }

    /**
     * Creates instance of Social fragment
     * @return  Generated social fragment instance
     */
    public static RecordSocialFragment newInstance() {
        // The arguments bundle stays empty; nothing in this class reads it.
        RecordSocialFragment fragment = new RecordSocialFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does dark the velo
     */
    public void doDarkVelo() {
        // Animates from fully transparent to translucentcolor through doColorVelo.
        int colorSource = Helper.getColor(getActivity(), android.R.color.transparent);
        int colorDest = Helper.getColor(getActivity(), R.color.translucentcolor);
        doColorVelo(colorSource, colorDest);
    }

    /**
     * Does transparent the velo
     */
    public void doTransparentVelo() {
        // Unlike doDarkVelo, this sets the colour at once without animation.
        mVWVelo.setBackgroundColor(Helper.getColor(getActivity(), android.R.color.transparent));
    }

    private void doColorVelo(int colorFrom, int colorTo) {

        // ArgbEvaluator blends alpha, red, green and blue separately, so the overlay fades from
        // transparent into the target colour. It runs for 1000 ms, and the factor 1.5 makes the
        // change start slowly and speed up toward the end.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(1000L);
        colorAnimation.setInterpolator(new AccelerateInterpolator (1.5f));

		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				// Each frame writes the current blended ARGB int onto the overlay.
				mVWVelo.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });

        colorAnimation.start();
    }

    /**
     * Initializes the social fragment
     *
     * @param view
     *            Social inflated view
     */
    private void init(View view) {

        mVWVelo = view.findViewById(R.id.vWVelo);

        mRvSocial = view.findViewById(R.id.rvSocial);
        // Vertical, not reversed, so items appear in the sorted order from configListView.
        mRvSocial.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRvSocial.setHasFixedSize(true);

        mRlSocial = view.findViewById(R.id.rlSocial);

        // Layout is applied before the list loads, so the panel has its final shape while the
        // progress bar shows.
        setDimensionsView ();
        setDimensionsRecyclerView ();
        setBackgroundView ();

        mPbItemProgress = view.findViewById(R.id.pbItemProgress);
        // Stays visible until the delayed post in configListView sets the adapter.
        mPbItemProgress.show();

        configVelo (view);

        configListView ();
    }

    private void configVelo (View rootView) {
        View vWVelo = rootView.findViewById(R.id.vWVelo);

        // onSingleTapConfirmed fires only once a double tap is ruled out, so a double tap on the
        // overlay does not trigger onTapSocial.
        final GestureDetector gesture = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {

                if (mListener != null) {
                    mListener.onTapSocial();
                }

				return false;
			}
		});

        vWVelo.setOnTouchListener(new View.OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // The detector's return value decides whether the overlay consumes the touch.
		        return gesture.onTouchEvent(event);
		    }
        });
    }

    private void configListView() {

        // Captured on the calling thread so the background thread uses the activity current at
        // this point.
        final Activity context = getActivity();

        // Loading the label and icon of every matching activity runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                final PackageManager pm = context.getPackageManager();
                final List<CustomResource> apps = new ArrayList<>();

                Intent intent = new Intent(Intent.ACTION_SEND);
                // The wildcard matches activities that accept any image type.
                intent.setType("image/*");

                List<ResolveInfo> list = pm.queryIntentActivities(intent,
                        0);

                // DisplayNameComparator orders the activities by their loaded labels.
                Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));

                for (ResolveInfo rInfo : list) {
                    CustomResource item = new CustomResource();
                    item.text = rInfo.loadLabel(pm).toString();
                    item.drawable = rInfo.loadIcon(pm);
                    item.activityInfo = rInfo.activityInfo;
                    apps.add(item);
                }

                // The adapter is built only while the host is alive and at least one app was
                // found. With zero apps, hide is never called and the progress bar stays visible.
                if (context != null && !context.isFinishing() && !context.isDestroyed() && apps.size () > 0) {

                    final SocialAdapter adapter = new SocialAdapter(context, apps, new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position indexes apps, the same list and order the adapter was
                            // built from.
                            CustomResource customResource = apps.get (position);
                            sendInformation(customResource.activityInfo, customResource.text);
                        }

                    });

                    // The view's post runs the Runnable on the main thread after 40 ms, where
                    // RecyclerView and the progress bar may be touched.
                    mRvSocial.postDelayed(new Runnable() {
                        @Override
                        public void run () {
                            mRvSocial.setAdapter(adapter);
                            mPbItemProgress.hide();
                        }
                    }, 40);
                }
            }
        }).start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sends social information
     * @param activityInfo
     *            The activity information
     * @param appLabel
     *            The label of the chosen app
     */
    private void sendInformation(ActivityInfo activityInfo, String appLabel) {
        // Forwards only while attached. Any exception from the listener is logged instead of being
        // thrown, with an empty message when it has none.
        if (getActivity() != null) {
            try {
                mListener.onSocialApplicationSelected(activityInfo, appLabel);
            } catch (Exception e) {
                Log.e(TAG,
                        e != null && e.getMessage() != null
                                && e.getMessage().equals("") == false ? e
                                .getMessage() : "", e);
            }
        }
    }

    /**
     * @see Fragment#onAttach(Context)
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both overloads make the same check, so a host without the interface fails whichever
        // overload the platform calls.
        if (!(context instanceof OnSocialActionListener)) {
            throw new RuntimeException(context.toString() + " must implement OnSocialActionListener");
        }

        mListener = (OnSocialActionListener)context;
    }

    /**
     * @see Fragment#onAttach(Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof OnSocialActionListener)) {
            throw new RuntimeException(activity.toString() + " must implement OnSocialActionListener");
        }

        mListener = (OnSocialActionListener)activity;
    }

    /**
     * Interface used to define the event when the user interacts with social component
     */
    public interface OnSocialActionListener {

        /**
         * Events fired on user tap the social container(when the container is visible)
         */
        void onTapSocial ();

        /**
         * Events fired on social activity selected.
         *
         * @param activityInfo
         *            The activity information
         */
        void onSocialApplicationSelected(ActivityInfo activityInfo, String appLabel);
    }

}
