/*
 * Runs a fullscreen screen that shows one record. A viewer fragment sits in flVisor: either a
 * gigapixel image or a 3D model. Around it are a button bar, three sliding panels (info, details,
 * social), an audio player and a help panel. A presenter built at the end of init receives nearly
 * every user and fragment callback. It drives the screen back through view methods, most of which
 * look up a fragment by tag and then add, update, show, hide or forward to it. Panel slides are
 * posted ViewPropertyAnimator runs that report their start and end to the presenter. Two handlers,
 * VeloHandler and PanelHandler, defer panel work to later main-loop passes. Configuration, the
 * return list and two flags survive re-creation through the saved bundle or the launch extras.
 */
package galvarix.jallelia.com.secondcanvas.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.adapters.RecordDetailAdapter;
import galvarix.jallelia.com.secondcanvas.adapters.RecordLinksAdapter;
import galvarix.jallelia.com.secondcanvas.adapters.RecordRelatedAdapter;
import galvarix.jallelia.com.secondcanvas.adapters.RecordVideosAdapter;
import galvarix.jallelia.com.secondcanvas.broadcastreceivers.WifiReceiver;
import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.controls.DetailInfoSocial;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.exhibition.MultiTouchContract;
import galvarix.jallelia.com.secondcanvas.exhibition.TouchableRelativeLayout;
import galvarix.jallelia.com.secondcanvas.fragments.FichaLoaderModelFragment;
import galvarix.jallelia.com.secondcanvas.fragments.GigapixelFragment;
import galvarix.jallelia.com.secondcanvas.fragments.HelpFragment;
import galvarix.jallelia.com.secondcanvas.fragments.RecordAudioFragment;
import galvarix.jallelia.com.secondcanvas.fragments.RecordButtonsFragment;
import galvarix.jallelia.com.secondcanvas.fragments.RecordDetailsFragment;
import galvarix.jallelia.com.secondcanvas.fragments.RecordInfoFragment;
import galvarix.jallelia.com.secondcanvas.fragments.RecordSocialFragment;
import galvarix.jallelia.com.secondcanvas.fragments.ViewerModelFragment;
import galvarix.jallelia.com.secondcanvas.interfaces.MainInterfaces;
import galvarix.jallelia.com.secondcanvas.interfaces.OnActionTravellingListener;
import galvarix.jallelia.com.secondcanvas.pojo.ButtonsConfig;
import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;
import galvarix.jallelia.com.secondcanvas.pojo.HelpItem;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.pojo.Mode;
import galvarix.jallelia.com.secondcanvas.pojo.SCConfiguration;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCArtwork;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCAudioTour;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCGigapixelType;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCLiterals;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCPhoto3D;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCStorytelling;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCTravel;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCVideoOffline;
import galvarix.jallelia.com.secondcanvas.presenters.RecordActivityPresenterImpl;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.animations.CenteringGigapixelRunnable;
import galvarix.jallelia.com.secondcanvas.util.animations.ScalingGigapixelRunnable;

/**
 * Besides the view contract, the activity implements many fragment and adapter listener
 * interfaces. Most listener callbacks are a single line that forwards to mPresenter. Most view
 * methods find a fragment by tag and do nothing when it is absent. So this class holds little
 * decision logic beyond the slide animations and the handler plumbing.
 */
public class RecordActivity extends AppCompatActivity
        implements MainInterfaces.OnRecordActivityView,
        MainInterfaces.OnLoaderModelFragmentListener,
        GigapixelFragment.OnVisorGigapixelFragmentListener,
        RecordButtonsFragment.OnRecordButtonsFragmentListener,
        RecordAudioFragment.OnRecordAudioFragmentListener,
        DetailInfoSocial.OnSocialFichaListener,
        RecordInfoFragment.OnInfoFragmentListener,
        RecordRelatedAdapter.OnRelatedAdapterListener,
        RecordDetailsFragment.OnRecordDetailsFragmentListener,
        RecordSocialFragment.OnSocialActionListener,
        RecordLinksAdapter.OnLinkRecordAdapterListener,
        RecordVideosAdapter.OnLinkRecordAdapterListener,
        RecordDetailAdapter.OnLinkRecordAdapterListener, MainInterfaces.OnVisorModeloFragmentListener,
        MultiTouchContract.OnMultiTouchEventDeliverer,
        MultiTouchContract.OnMultiTouchEventListener, HelpFragment.OnHelpFragmentListener {

    /**
     * Milliseconds for animated panel slides. When a caller passes animated=false, the same
     * animators run with duration 0, so their start and end listeners still fire and the presenter
     * still gets both notifications.
     */
    public static final int DURATION_ANIMATION_RECORD_MILIS = 300;
    /**
     * Request codes 0 to 3 for activities started for a result. onActivityResult reacts to exactly
     * these four values and ignores every other code.
     */
    public final static int INFO_SOCIAL_ACTIVITY_IDX = 0;
    public final static int INFO_LINK_ACTIVITY_IDX = 1;
    public final static int INFO_SOCIALAPP_ACTIVITY_IDX = 2;
    public final static int RECORDACTIVITY_IDX = 3;
    /**
     * Keys shared by the launching intent and the saved bundle. onCreate reads the same four keys
     * from whichever source applies, so a caller starting this activity must use these names.
     */
    public final static String PARAM_EXTRA_ARRAYPARAM_RECORD = "arrayToReturnParam";
    public final static String PARAM_EXTRA_CONFIGURATION = "configuratorParam";
    public final static String PARAM_EXTRA_IS_BACK = "IsBackParam";
    public final static String PARAM_EXTRA_SHOW_INFO_SCREEN = "showInfoScreenParam";
    /**
     * Fragment tags. Each lookup goes through findFragmentByTag, so one tag must stand for one
     * fragment kind. The add methods rely on the tag check to avoid adding a second copy.
     */
    private static final String TAG_LOADERMODELO = "fragmentModelo";
    private static final String TAG_FRAGMENT_GIGAPIXEL = "fragment_viewer_gigapixel";
    private static final String TAGNAME_VISORMODELO = "fragment_modelo";
    private static final String TAG_FRAGMENT_AUDIO = "fragment_audio";
    private static final String TAG_FRAGMENT_BUTTONS = "fragment_buttons";
    private static final String TAG_FRAGMENT_INFO = "fragment_info";
    private static final String TAG_FRAGMENT_DETAILS = "fragment_Details";
    private static final String TAG_FRAGMENT_SOCIAL = "fragment_share";
    private static final String TAG_FRAGMENT_HELP = "fragment_help";

    /**
     * Receives the HIDE_VELO message sent from onActivityResult and runs it on the main looper. It
     * holds the progress bar and the panel only weakly.
     */
    private VeloHandler mVeloHandler;
    private FrameLayout mFlProgress;
    private ProgressBar mPbItemProgress;
    /**
     * Passed unchanged to the presenter in init and written back in onSaveInstanceState, so a
     * rebuild after rotation starts the presenter from the same values.
     */
    private SCConfiguration mSCConfiguration;
    private ArrayList<SCConfiguration> mParamsToReturn;
    private MainInterfaces.OnRecordActivityPresenter mPresenter;
    /**
     * Becomes true in onRelatedClicked. It is passed to the presenter's constructor and saved
     * under PARAM_EXTRA_SHOW_INFO_SCREEN.
     */
    private boolean mShowInfoScreen = false;
    /**
     * Read in onCreate and passed as the first argument to mPresenter.init. The one-argument
     * onSaveInstanceState writes it back.
     */
    private boolean mIsBackRequest;
    /**
     * Static, so one instance is shared by every RecordActivity. Each init replaces it with a
     * handler that weakly references the newest activity.
     */
    private static PanelHandler mPanelHandler;
    private FrameLayout mPanelVelo;
    /**
     * Non-null from registration in onResume until onPause unregisters it and sets it to null. The
     * null check in onResume prevents a second registration while one is active.
     */
    private CustomWifiReceiver mReceiver;

    // region onTapSocial
    @Override
    public void onTapSocial() {
        // A tap on the social panel takes the same presenter path as a tap on the gigapixel
        // viewer.
        mPresenter.doTapGesture();
    }
    // endregion

    // region onVisorModeloTapGesture
    @Override
    public void onVisorModeloTapGesture() {
        // The guard covers callbacks arriving while mPresenter is still null; it is assigned only
        // near the end of init.
        if(mPresenter!=null) {
            mPresenter.onVisorModeloTapGesture();
        }
    }
    // endregion

    // region onVisorModeloLoadModelError
    @Override
    public void onVisorModeloLoadModelError() {
        if(mPresenter!=null) {
            mPresenter.onVisorModeloLoadModelError();
        }
    }
    // endregion

    // region onVisorModeloLoadFinished
    @Override
    public void onVisorModeloLoadFinished() {
        if(mPresenter!=null) {
            mPresenter.onVisorModeloLoadFinished();
        }
    }
    // endregion

    // region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so the window is built fullscreen without a
        // title. Any support action bar is hidden as well.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
        super.onCreate(savedInstanceState);
        Helper.hideSystemUI(this.getWindow().getDecorView());

        // A saved bundle takes priority over the intent extras, so values restored after
        // re-creation are not replaced by the original launch values. With neither source, the
        // configuration and list stay null and both flags stay false.
        if (savedInstanceState != null) {
            mSCConfiguration = savedInstanceState.getParcelable(PARAM_EXTRA_CONFIGURATION);
            mParamsToReturn = savedInstanceState.getParcelableArrayList(PARAM_EXTRA_ARRAYPARAM_RECORD);
            mShowInfoScreen = savedInstanceState.getBoolean(PARAM_EXTRA_SHOW_INFO_SCREEN, false);
            mIsBackRequest = savedInstanceState.getBoolean(PARAM_EXTRA_IS_BACK, false);
        } else {
            Bundle extra = getIntent().getExtras();
            if (extra != null) {
                mSCConfiguration = extra.getParcelable(PARAM_EXTRA_CONFIGURATION);
                mParamsToReturn = extra.getParcelableArrayList(PARAM_EXTRA_ARRAYPARAM_RECORD);
                mShowInfoScreen = extra.getBoolean(PARAM_EXTRA_SHOW_INFO_SCREEN, false);
                mIsBackRequest = extra.getBoolean(PARAM_EXTRA_IS_BACK, false);
            }
        }
        // The content view must exist before init, because init looks up every frame and the
        // progress bar by id.
        setContentView(R.layout.activity_record);

        ExhibitionProject.onResume(this);

        // init ends by building the presenter and calling its init, so the presenter starts only
        // after all view fields are in place.
        init();
    }
    // endregion

    // region onPause
    @Override
    protected void onPause() {
        // Unregistering and nulling here pairs with the null check in onResume, so every resume
        // registers a fresh receiver.
        unregisterReceiver(mReceiver);
        mReceiver = null;
        ExhibitionProject.onPause(this);
        super.onPause();
    }
    // endregion

    // region onResume
    @Override
    protected void onResume() {
        // Listens for ConnectivityManager.CONNECTIVITY_ACTION broadcasts; CustomWifiReceiver
        // reacts to them.
        if(mReceiver==null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            mReceiver = new CustomWifiReceiver(this);
            registerReceiver(mReceiver, intentFilter);
        }
        ExhibitionProject.onResume(this);
        // The root view is handed to ExhibitionProject on every resume. The cast requires the root
        // of activity_record to be a TouchableRelativeLayout.
        ExhibitionProject.setTimeOutRestarterView(((TouchableRelativeLayout) findViewById(R.id.activity_record)));
        // On the first resume the presenter already exists, because init ran in onCreate. The
        // check still guards the call.
        if (mPresenter != null) {
            mPresenter.onRecordActivityResumed();
        }
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, the system bars are hidden again, matching the state
        // set in onCreate.
        if (hasFocus) {
            Helper.hideSystemUI(this.getWindow().getDecorView().getRootView());
        }
    }
    // endregion

    // region onLowMemory
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only the gigapixel fragment is told about low memory; no other fragment is notified.
        GigapixelFragment fragment = (GigapixelFragment) getFragmentManager().findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if (fragment != null) {
            fragment.onLowMemory();
        }
    }

    // endregion

    // region onTrimMemory
    @SuppressLint("InlinedApi")
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Six trim levels trigger the same release as onLowMemory. TRIM_MEMORY_UI_HIDDEN is not in
        // the list, so merely leaving the UI does not release gigapixel memory.
        if (level == Application.TRIM_MEMORY_RUNNING_CRITICAL || level == Application.TRIM_MEMORY_RUNNING_LOW ||
                level == Application.TRIM_MEMORY_RUNNING_MODERATE || level == Application.TRIM_MEMORY_MODERATE ||
                level == Application.TRIM_MEMORY_COMPLETE || level == Application.TRIM_MEMORY_BACKGROUND) {
            GigapixelFragment fragment = (GigapixelFragment) getFragmentManager().findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
            if (fragment != null) {
                fragment.onLowMemory();
            }
        }
    }
    // endregion

    // region onBackPressed
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back never finishes the activity directly. The
        // presenter decides, and leaving goes through doAnimationAndExit or another presenter
        // path.
        mPresenter.onBackPressed();
    }
    // endregion

    // region doAnimationAndExit
    @Override
    public void doAnimationAndExit() {
        // Fades the root view to alpha 0 at the default animator duration. The panel is made
        // visible without the loader when the fade starts. doExitBack runs only when the fade
        // ends; onAnimationCancel is empty, so a cancelled fade never reaches it.
        findViewById(R.id.activity_record).animate().alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                showVelo(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mPresenter.doExitBack();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
    // endregion

    // region onRelatedClicked
    @Override
    public void onRelatedClicked(final String idArtwork, final String hotspotId) {
        // The flag is set before the fade starts, so a save during or after the fade writes true.
        mShowInfoScreen = true;
        findViewById(R.id.activity_record).animate().alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The presenter is asked to open the related item only after the fade completes; a
                // cancelled fade skips the navigation.
                mPresenter.onRelatedClick(idArtwork);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }
    // endregion

    // region onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For any of the four known request codes, a HIDE_VELO message is queued. It hides the
        // panel and resets its background to transparent on a later main-loop pass.
        if (requestCode == RECORDACTIVITY_IDX || requestCode == INFO_SOCIAL_ACTIVITY_IDX ||
                requestCode == INFO_LINK_ACTIVITY_IDX ||
                requestCode == INFO_SOCIALAPP_ACTIVITY_IDX) {
            mVeloHandler.obtainMessage(VeloHandler.HIDE_VELO).sendToTarget();
        }
    }
    // endregion

    // region onSaveInstanceState
    @Override
    public void onSaveInstanceState(final Bundle outState, PersistableBundle outPersistentState) {
        // This overload writes the list only when it is not null, along with the configuration and
        // the info-screen flag. The one-argument overload below writes the configuration, the
        // list and both flags.
        if (mParamsToReturn != null) {
            outState.putParcelableArrayList(PARAM_EXTRA_ARRAYPARAM_RECORD, mParamsToReturn);
        }
        outState.putParcelable(PARAM_EXTRA_CONFIGURATION, mSCConfiguration);
        outState.putBoolean(PARAM_EXTRA_SHOW_INFO_SCREEN, mShowInfoScreen);
        super.onSaveInstanceState(outState, outPersistentState);
    }

    // endregion

    // region métodos privados
    // region init
    private void init() {
        // Sets the top gradient layer fully transparent before any view lookups.
        configToolbar();
        mFlProgress = (FrameLayout) findViewById(R.id.flProgress);
        mPanelVelo = ((FrameLayout) findViewById(R.id.panelVelo));
        mPbItemProgress = (ProgressBar) findViewById(R.id.pbItemProgress);
        // The progress bar's top margin is the action bar height plus 15 dp. For example, if
        // Helper.getActionBarHeight returns 168 px and dpToPx(15) returns 45 at density 3, the
        // margin is 213 px.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mPbItemProgress.getLayoutParams();
        layoutParams.topMargin = Helper.getActionBarHeight(this) + Helper.dpToPx(this,15);
        mPbItemProgress.setLayoutParams(layoutParams);
        // Only the social, info and details frames get orientation-dependent layout rules, both
        // here and on configuration change. The audio and help frames keep their layout-file
        // params.
        mFlAudioFicha = (FrameLayout) findViewById(R.id.flAudioFicha);
        mFlSocialFicha = (FrameLayout) findViewById(R.id.flSocialFicha);
        setRecordFrameParams(mFlSocialFicha);
        mFlInfoFicha = (FrameLayout) findViewById(R.id.flInfoFicha);
        mFlHelpFicha = (FrameLayout) findViewById(R.id.flHelpFicha);
        setRecordFrameParams(mFlInfoFicha);
        mFlDetailsFicha = (FrameLayout) findViewById(R.id.flDetailsFicha);
        setRecordFrameParams(mFlDetailsFicha);
        // Both handlers are built after the views they touch are found and before the presenter
        // exists. So any view method the presenter reaches during init finds them set.
        mPanelHandler = new PanelHandler(this);
        mVeloHandler = new VeloHandler(mPbItemProgress, mPanelVelo, getMainLooper());
        // The presenter receives the restored or launch values. init(mIsBackRequest, false) is the
        // final step, after every field the view methods read has been assigned.
        mPresenter = new RecordActivityPresenterImpl(this, this, mSCConfiguration, mParamsToReturn,mShowInfoScreen);
        mPresenter.init(mIsBackRequest,false);
    }
    // endregion
    // endregion

    // region onSaveInstanceState
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super runs first. The four keys written here are the same four that onCreate reads back.
        super.onSaveInstanceState(outState);
        outState.putParcelable(PARAM_EXTRA_CONFIGURATION, mSCConfiguration);
        outState.putParcelableArrayList(PARAM_EXTRA_ARRAYPARAM_RECORD, mParamsToReturn);
        outState.putBoolean(PARAM_EXTRA_SHOW_INFO_SCREEN, mShowInfoScreen);
        outState.putBoolean(PARAM_EXTRA_IS_BACK, mIsBackRequest);
    }
    // endregion

    // region onConfigurationChanged
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // If any of the three sliding frames is visible, layout rules and the presenter notice are
        // deferred through posted runnables. Otherwise the presenter is told at once.
        if (mFlSocialFicha.getVisibility() == View.VISIBLE || mFlInfoFicha.getVisibility() == View.VISIBLE ||
                mFlDetailsFicha.getVisibility()==View.VISIBLE) {
            // Runnables still queued from an earlier change are removed first. A quick series of
            // rotations therefore leaves at most one pending re-layout per frame and one presenter
            // notice.
            if (_RunnableFlSocialFicha != null) {
                mFlSocialFicha.removeCallbacks(_RunnableFlSocialFicha);
            }
            if (_RunnableFlInfoFicha != null) {
                mFlInfoFicha.removeCallbacks(_RunnableFlInfoFicha);
            }
            if(_RunnableFlDetailsFicha!=null){
                mFlDetailsFicha.removeCallbacks(_RunnableFlDetailsFicha);
            }
            // The presenter runnable may have been posted on any of the three frames, so it is
            // removed from each.
            if (_RunnableConfigurationChanged != null) {
                mFlSocialFicha.removeCallbacks(_RunnableConfigurationChanged);
                mFlInfoFicha.removeCallbacks(_RunnableConfigurationChanged);
                mFlDetailsFicha.removeCallbacks(_RunnableConfigurationChanged);
            }
            // Each visible frame gets a fresh RunnableFlFicha, posted rather than run inline, and
            // its handle is stored so the next change can cancel it.
            if (mFlSocialFicha.getVisibility() == View.VISIBLE) {
                _RunnableFlSocialFicha = new RunnableFlFicha(mFlSocialFicha);
                mFlSocialFicha.post(_RunnableFlSocialFicha);
            }
            if (mFlInfoFicha.getVisibility() == View.VISIBLE) {
                _RunnableFlInfoFicha = new RunnableFlFicha(mFlInfoFicha);
                mFlInfoFicha.post(_RunnableFlInfoFicha);
            }
            if(mFlDetailsFicha.getVisibility() == View.VISIBLE){
                _RunnableFlDetailsFicha = new RunnableFlFicha(mFlDetailsFicha);
                mFlDetailsFicha.post(_RunnableFlDetailsFicha);
            }

            // A single presenter notice is queued, on the first visible frame in the order social,
            // info, details. It is posted after that frame's RunnableFlFicha, so on the main queue
            // it runs after the new layout rules are applied.
            if (mFlSocialFicha.getVisibility() == View.VISIBLE) {
                _RunnableConfigurationChanged = new RunnableConfigurationChanged();
                mFlSocialFicha.post(_RunnableConfigurationChanged);
            } else if (mFlInfoFicha.getVisibility() == View.VISIBLE) {
                _RunnableConfigurationChanged = new RunnableConfigurationChanged();
                mFlInfoFicha.post(_RunnableConfigurationChanged);
            }
            else if (mFlDetailsFicha.getVisibility() == View.VISIBLE) {
                _RunnableConfigurationChanged = new RunnableConfigurationChanged();
                mFlDetailsFicha.post(_RunnableConfigurationChanged);
            }
        } else {
            // No sliding frame is visible, so no re-layout is needed and the presenter is told
            // immediately.
            if (mPresenter != null) {
                mPresenter.onConfigurationChanged(this);
            }
        }
    }
    // endregion

    private RunnableFlFicha _RunnableFlSocialFicha = null;
    private RunnableFlFicha _RunnableFlInfoFicha = null;
    private RunnableFlFicha _RunnableFlDetailsFicha = null;
    private RunnableConfigurationChanged _RunnableConfigurationChanged = null;

    /**
     * Deferred presenter notice about a configuration change. It checks mPresenter again when it
     * finally runs.
     */
    class RunnableConfigurationChanged implements Runnable {

        @Override
        public void run() {

            if (mPresenter != null) {
                mPresenter.onConfigurationChanged(RecordActivity.this);
            }
        }

    }

    /**
     * Deferred re-layout of one frame. It recomputes the rules from the orientation at the moment
     * it runs, not when it was posted.
     */
    class RunnableFlFicha implements Runnable {

        private FrameLayout frameLayout;

        RunnableFlFicha(FrameLayout frameLayout) {
            this.frameLayout = frameLayout;
        }

        @Override
        public void run() {
            setRecordFrameParams(frameLayout);
        }

    }

    // region addFragmentGigapixel
    @Override
    public void addFragmentGigapixel(GigapixelData gigapixelData, int idx, boolean resetThumb) {
        // The gigapixel viewer is added to flVisor only once. While a fragment with the tag
        // exists, later calls with other data are ignored. commitAllowingStateLoss lets the add go
        // through even after state is saved, but that add is not kept in the saved state.
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment)fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if (fragment == null) {
            fragment = GigapixelFragment.newInstance(gigapixelData, idx, resetThumb);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.flVisor, fragment, TAG_FRAGMENT_GIGAPIXEL);
            transaction.commitAllowingStateLoss();
        }
    }

    // endregion

    // region addOrUpdateFragmentButtons
    @Override
    public void addOrUpdateFragmentButtons(ButtonsConfig buttonsConfig, ArrayList<SCStorytelling> audios, ArrayList<SCVideoOffline> videos ) {
        // Any IllegalStateException from the lookup, the add or updateFragment is swallowed,
        // leaving the button bar as it was.
        try {
            FragmentManager fm = getFragmentManager();
            Fragment fragmentInTag =fm.findFragmentByTag(TAG_FRAGMENT_BUTTONS);
            // The first call adds the fragment to flButtons. Later calls update the existing one
            // in place, so the tag check is what keeps one button bar.
            if( fragmentInTag == null ) {
                RecordButtonsFragment fragment = RecordButtonsFragment.newInstance(buttonsConfig, audios, videos);
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.add(R.id.flButtons, fragment, TAG_FRAGMENT_BUTTONS);
                transaction.commitAllowingStateLoss();
            }
            else {
                RecordButtonsFragment fragment = (RecordButtonsFragment)fragmentInTag;
                fragment.updateFragment(buttonsConfig,audios,videos);
            }
        }
        catch(IllegalStateException exc){
            //hack state loss
        }
    }
    // endregion

    // region addOrUpdateFragmentInfoRecord
    @Override
    public void addOrUpdateFragmentInfoRecord(SCArtwork artwork) {
        FragmentManager fm = getFragmentManager();
        Fragment infoFragment = fm.findFragmentByTag(TAG_FRAGMENT_INFO);
        // The first call adds a retained fragment, so the same instance survives re-creation and
        // is found again by tag. Later calls only refill its controls with the new artwork.
        if (infoFragment == null) {
            infoFragment = RecordInfoFragment.newInstance(artwork);
            infoFragment.setUserVisibleHint(true);
            infoFragment.setRetainInstance(true);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.flInfoFicha, infoFragment, TAG_FRAGMENT_INFO);
            transaction.commitAllowingStateLoss();
        } else {
            ((RecordInfoFragment) infoFragment).fillControls(artwork);
        }
    }
    // endregion

    // region addOrUpdateFragmentDetailsRecord
    @Override
    public void addOrUpdateFragmentDetailsRecord(ArrayList<SCTravel> mTravels,SCLiterals mLiterals,String title) {
        FragmentManager fm = getFragmentManager();
        Fragment mFragmentDetailsFicha = fm.findFragmentByTag(TAG_FRAGMENT_DETAILS);
        // Same add-once-then-refill pattern as the info fragment: a retained details fragment in
        // flDetailsFicha, refilled through fillControls.
        if (mFragmentDetailsFicha == null) {
            mFragmentDetailsFicha = RecordDetailsFragment.newInstance(mTravels,mLiterals,title);
            mFragmentDetailsFicha.setUserVisibleHint(true);
            mFragmentDetailsFicha.setRetainInstance(true);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.flDetailsFicha, mFragmentDetailsFicha, TAG_FRAGMENT_DETAILS);
            transaction.commitAllowingStateLoss();
        } else {
            ((RecordDetailsFragment)mFragmentDetailsFicha).fillControls(mTravels,mLiterals,title);
        }
    }
    // endregion

    // region addFragmentSocial
    @Override
    public void addFragmentSocial() {
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG_FRAGMENT_SOCIAL);
        // The social fragment takes no data, so repeat calls do nothing once it exists.
        if (fragment == null) {
            fragment = RecordSocialFragment.newInstance();
            fragment.setUserVisibleHint(true);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.flSocialFicha, fragment, TAG_FRAGMENT_SOCIAL);
            transaction.commitAllowingStateLoss();
        }
    }
    // endregion

    // region addFragmentAudio
    @Override
    public void addFragmentAudio(String foto) {
        FragmentManager fm = getFragmentManager();
        // Pending transactions are flushed first, so a fragment whose add is still queued is
        // found. Without this, two quick calls could add two audio fragments under one tag.
        fm.executePendingTransactions();
        RecordAudioFragment fragment = (RecordAudioFragment) fm.findFragmentByTag(TAG_FRAGMENT_AUDIO);
        if (fragment == null) {
            fragment = RecordAudioFragment.newInstance(foto);
            FragmentTransaction transaction = fm.beginTransaction();
            fragment.setUserVisibleHint(true);
            // The fragment is added hidden; the container, not this method, decides whether the
            // player area is on screen.
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(R.id.flAudioFicha, fragment, TAG_FRAGMENT_AUDIO);
            transaction.hide(fragment); // out of sight until the visitor selects audio or a tour (showFragmentAudio)
            transaction.commitAllowingStateLoss();
        }
    }
    // endregion

    // region showFragmentAudio
    @Override
    public void showFragmentAudio() {
        FragmentManager fm = getFragmentManager();
        fm.executePendingTransactions();
        RecordAudioFragment fragment = (RecordAudioFragment) fm.findFragmentByTag(TAG_FRAGMENT_AUDIO);
        // The fragment is shown only while flAudioFicha itself is visible. Otherwise nothing
        // changes and the fragment stays hidden.
        if ((fragment != null && mFlAudioFicha.getVisibility() == View.VISIBLE)) {
            FragmentTransaction transaction = fm.beginTransaction();
            fragment.setUserVisibleHint(true);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
    }
    // endregion

    // region hideFragmentAudio
    @Override
    public void hideFragmentAudio() {
        FragmentManager fm = getFragmentManager();
        fm.executePendingTransactions();
        RecordAudioFragment fragment = (RecordAudioFragment) fm.findFragmentByTag(TAG_FRAGMENT_AUDIO);
        // Mirrors showFragmentAudio: it acts only while the container is visible and clears the
        // user-visible hint before hiding.
        if ((fragment != null && mFlAudioFicha.getVisibility() == View.VISIBLE)) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragment.setUserVisibleHint(false);
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        }
    }


    // endregion

    // region playAudioPlayer
    @Override
    public void playAudioPlayer() {
        // The player controls do nothing when the audio fragment has not been added yet.
        FragmentManager fm = getFragmentManager();
        RecordAudioFragment fragment = (RecordAudioFragment) fm.findFragmentByTag(TAG_FRAGMENT_AUDIO);
        if (fragment != null) {
            fragment.playPlayer();
        }
    }
    // endregion

    // region pauseAudioPlayer
    @Override
    public void pauseAudioPlayer() {
        FragmentManager fm = getFragmentManager();
        RecordAudioFragment fragment = (RecordAudioFragment) fm.findFragmentByTag(TAG_FRAGMENT_AUDIO);
        if (fragment != null) {
            fragment.pausePlayer();
        }
    }
    // endregion

    // region stopAudioPlayer
    @Override
    public void stopAudioPlayer() {
        FragmentManager fm = getFragmentManager();
        RecordAudioFragment fragment = (RecordAudioFragment) fm.findFragmentByTag(TAG_FRAGMENT_AUDIO);
        if (fragment != null) {
            fragment.stopPlayer();
        }
    }
    // endregion

    // region prepareAudio
    @Override
    public void prepareAudio(String foto, ArrayList<SCAudioTour> listaAudios) {
        FragmentManager fm = getFragmentManager();
        RecordAudioFragment fragment = (RecordAudioFragment) fm.findFragmentByTag(TAG_FRAGMENT_AUDIO);
        if (fragment != null) {
            fragment.prepareAudio(foto, listaAudios);
        }
        // Z-order is set by the order of the bringToFront calls: the last call ends on top. So the
        // panel stays above the audio frame.
        mFlAudioFicha.bringToFront();
        mPanelVelo.bringToFront();
    }
    // endregion

    // region changeGigapixelMode
    @Override
    public void changeGigapixelMode(Mode mode) {
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if (fragment != null) {
            fragment.executeMode(mode);
        }
    }
    // endregion

    // region drawUpdateBundle
    @Override
    public void drawUpdateBundle(ArrayList<String> urlsToDownload, String errorMessageDownloadModel) {
        // The loader fragment is placed in flLoaderModelo once. Because plain commit() throws
        // IllegalStateException after state is saved, this must be called before
        // onSaveInstanceState.
        FragmentManager fm = getFragmentManager();
        fm.executePendingTransactions();
        FichaLoaderModelFragment f = (FichaLoaderModelFragment) fm.findFragmentByTag(TAG_LOADERMODELO);
        if (f == null) {
            f = FichaLoaderModelFragment.newInstance(urlsToDownload, errorMessageDownloadModel);
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.flLoaderModelo, f, TAG_LOADERMODELO)
                    .commit();
        }
    }
    // endregion

    // region refreshFragmentGigapixel
    public void refreshFragmentGigapixel() {
        // Called from CustomWifiReceiver when connectivity returns; a no-op without the gigapixel
        // fragment.
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if (fragment != null) {
            fragment.refreshGigapixel();
        }
    }
    // endregion

    // region showFragmentInfoRecordVertical
    @Override
    public void showFragmentInfoRecordVertical(final boolean animated, boolean post) {
        // With post=true, the whole show is queued on the frame, so it runs after work already
        // queued there. With post=false it starts now.
        if (post) {
            mFlInfoFicha.post(new Runnable() {
                @Override
                public void run() {
                    showFragmentVertical(mFlInfoFicha, animated);
                }
            });
        } else
            showFragmentVertical(mFlInfoFicha, animated);
    }
    // endregion

    // region showFragmentSocialRecordVertical
    @Override
    public void showFragmentSocialRecordVertical(final boolean animated, boolean post) {
        if (post) {
            mFlSocialFicha.post(new Runnable() {
                @Override
                public void run() {
                    showFragmentVertical(mFlSocialFicha, animated);
                }
            });
        } else
            showFragmentVertical(mFlSocialFicha, animated);
    }
    // endregion

    // region showFragmentDetailsRecordVertical
    @Override
    public void showFragmentDetailsRecordVertical(final boolean animated, boolean post){
        if (post) {
            mFlDetailsFicha.post(new Runnable() {
                @Override
                public void run() {
                    showFragmentVertical(mFlDetailsFicha, animated);
                }
            });
        }
        else {
            showFragmentVertical(mFlDetailsFicha, animated);
        }
        // selectFirstDetail runs right away even when the show itself is posted, so the selection
        // can happen before the slide starts.
        selectFirstDetail();
    }

    // region showFragmentSocialRecordHorizontal
    @Override
    public void showFragmentSocialRecordHorizontal(final boolean animated, boolean post) {
        if (post) {
            mFlSocialFicha.post(new Runnable() {
                @Override
                public void run() {
                    showFragmentHorizontal(mFlSocialFicha, animated,false);
                }
            });
        } else
            showFragmentHorizontal(mFlSocialFicha, animated,false);
    }
    // endregion

    // region showFragmentInfoRecordHorizontal
    @Override
    public void showFragmentInfoRecordHorizontal(final boolean animated, boolean post) {
        if (post) {
            mFlInfoFicha.post(new Runnable() {
                @Override
                public void run() {
                    showFragmentHorizontal(mFlInfoFicha, animated,true);
                }
            });
        } else
            showFragmentHorizontal(mFlInfoFicha, animated,true);
    }
    // endregion

    // region showFragmentDetailsRecordHorizontal
    @Override
    public void showFragmentDetailsRecordHorizontal(final boolean animated, boolean post){
        if (post) {
            mFlDetailsFicha.post(new Runnable() {
                @Override
                public void run() {
                    showFragmentHorizontal(mFlDetailsFicha, animated,true);
                }
            });
        }
        else{
            showFragmentHorizontal(mFlDetailsFicha,animated,true);
        }
        selectFirstDetail();
    }
    // endregion

    // region hideFragmentInfoRecordHorizontal
    @Override
    public void hideFragmentInfoRecordHorizontal(final boolean animated) {
        hideFragmentHorizontal(mFlInfoFicha, animated,true);
    }
    // endregion

    // region hideFragmentDetailsRecordHorizontal
    @Override
    public void hideFragmentDetailsRecordHorizontal(final boolean animated) {
        hideFragmentHorizontal(mFlDetailsFicha,animated,true);
    }
    // endregion

    // region hideFragmentSocialRecordHorizontal
    @Override
    public void hideFragmentSocialRecordHorizontal(final boolean animated) {
        hideFragmentHorizontal(mFlSocialFicha, animated,false);
    }
    // endregion

    // region hideFragmentDetailsRecordVertical
    @Override
    public void hideFragmentDetailsRecordVertical(final boolean animated){
        hideFragmentVertical(mFlDetailsFicha, animated);
    }
    // endregion

    // region hideFragmentSocialRecordVertical
    @Override
    public void hideFragmentSocialRecordVertical(final boolean animated) {
        hideFragmentVertical(mFlSocialFicha, animated);
    }
    // endregion

    // region hideFragmentInfoRecordVertical
    @Override
    public void hideFragmentInfoRecordVertical(final boolean animated) {
        hideFragmentVertical(mFlInfoFicha, animated);
    }
    // endregion

    // region doFragmentInfoExpandRelated
    @Override
    public void doFragmentInfoExpandRelated(){
        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG_FRAGMENT_INFO);
        if (fragment != null) {
            ((RecordInfoFragment) fragment).doExpandCollapseInitial();
        }
    }
    // endregion

    // region métodos privados
    // region showFragment
    private void showFragmentVertical(final FrameLayout flframe, final boolean animated) {

        // Nothing happens while the activity is finishing. clearAnimation stops a View Animation
        // on the frame; it does not cancel ViewPropertyAnimator runs.
        if(!isFinishing()) {
            expandToolbarWidthToRight();
            if (flframe.getAnimation() != null) {
                flframe.clearAnimation();
            }
            flframe.post(new Runnable() {
                @Override
                public void run() {
                    // Screen and panel sizes are read inside the posted runnable, so they reflect
                    // the orientation at run time.
                    final Point _screen = Helper.getScreenRealSize(RecordActivity.this);
                    final int fichaWidth = Helper.getFichaInfoWidth(RecordActivity.this);
                    final int fichaHeight = Helper.getFichaInfoHeight(RecordActivity.this);

                    // The frame moves up by one full screen height while fading to alpha 1.
                    // withLayer renders it through a hardware layer for the run.
                    flframe.animate()
                            .translationYBy(-(_screen.y))
                            .alpha(1)
                            .setDuration(animated ? DURATION_ANIMATION_RECORD_MILIS : 0)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    showVelo(false);
                                    // Example: on a 1080-wide screen with a 1080-wide panel,
                                    // previousXPosFicha and X are 0. The Y start is 2 × screen
                                    // height − panel height, e.g. 2 × 1920 − 700 = 3140. The saved
                                    // X is what hideFragmentVertical restores and
                                    // showFragmentHorizontal subtracts.
                                    previousXPosFicha = _screen.x - fichaWidth;
                                    flframe.setX(previousXPosFicha);
                                    flframe.setY((_screen.y * 2) - fichaHeight);
                                    // The three booleans tell the presenter which frame is
                                    // sliding. Exactly one is true for the social, details and
                                    // info frames.
                                    mPresenter.startShowFragmentVertical(flframe == mFlSocialFicha,flframe==mFlDetailsFicha,flframe == mFlInfoFicha);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    hideVelo();
                                    mPresenter.endShowFragmentVertical(flframe == mFlSocialFicha,flframe==mFlDetailsFicha,flframe == mFlInfoFicha);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).withLayer();
                }
            });
        }
    }
    // endregion

    // region hideFragmentVertical
    private void hideFragmentVertical(final FrameLayout flframe, final boolean animated) {
        // Unlike the vertical show, the finishing check here is made inside the posted runnable,
        // so a hide queued just before finish is dropped.
        this.expandToolbarWidthToRight();
        if(flframe.getAnimation()!=null){
            flframe.clearAnimation();
        }
        flframe.post(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()) {
                    final Point _screen = Helper.getScreenRealSize(RecordActivity.this);
                    // The frame moves down by one screen height and fades to 0. setListener is
                    // called twice; the second call replaces the null one, so only the listener
                    // below is active.
                    flframe.animate().withLayer().translationYBy(_screen.y).setListener(null).alpha(0).setUpdateListener(null).setDuration(animated ? DURATION_ANIMATION_RECORD_MILIS : 0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // When the slide starts, the frame is put back at the X saved by the
                            // last vertical show, with Y at 0.
                            flframe.setX(previousXPosFicha);
                            flframe.setY(0);
                            showVelo(false);
                            mPresenter.startHideFragmentVertical(flframe == mFlSocialFicha, flframe == mFlDetailsFicha,flframe == mFlInfoFicha);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideVelo();
                            mPresenter.endHideFragmentVertical(flframe == mFlSocialFicha, flframe == mFlDetailsFicha,flframe == mFlInfoFicha);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).withLayer();
                }
            }
        });

    }
    // endregion

    // region showFragmentHorizontal
    private void showFragmentHorizontal(final FrameLayout flframe, final boolean animated,final boolean traslateShare) {

        // This helper has no finishing check, unlike the other three slide helpers.
        if(flframe.getAnimation()!=null){
            flframe.clearAnimation();
        }
        flframe.post(new Runnable() {
            @Override
            public void run() {
                final Point _screen = Helper.getScreenRealSize(RecordActivity.this);
                final int fichaWidth = Helper.getFichaInfoWidth(RecordActivity.this);
                // Horizontal offset is −screen width − previousXPosFicha. On a 1920-wide screen
                // with previousXPosFicha 0 it is −1920. After a vertical show that left 1440, it
                // is −3360.
                flframe.animate()
                        .setUpdateListener(traslateShare ? new AnimatorUpdateListenerToCollapseToolbar():null)
                        .translationXBy(-(_screen.x) - previousXPosFicha)
                        .alpha(1)
                        .setDuration(animated ? DURATION_ANIMATION_RECORD_MILIS : 0)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                flframe.setY(0);
                                // The start X sits one panel width inside the second screen width.
                                // For a 1920 screen and a 480 panel: 2 × 1920 − 480 = 3360.
                                flframe.setX((_screen.x * 2) - fichaWidth);
                                showVelo(false);
                                mPresenter.startShowFragmentHorizontal(flframe == mFlSocialFicha, flframe == mFlDetailsFicha,flframe == mFlInfoFicha);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                hideVelo();
                                mPresenter.endShowFragmentHorizontal(flframe == mFlSocialFicha, flframe == mFlDetailsFicha,flframe == mFlInfoFicha);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).withLayer();
                // Reset after translationXBy has read the value. A second horizontal show without
                // a vertical show in between then moves by exactly one screen width.
                previousXPosFicha = 0;
            }
        });

    }

    /**
     * Shared by the vertical and horizontal helpers; it is only written and read on the main
     * thread inside posted runnables and listeners.
     */
    private int previousXPosFicha = 0;
    // endregion

    // region hideFragmentHorizontal
    private void hideFragmentHorizontal(final FrameLayout flframe, final boolean animated,final boolean traslateShare) {

        if(!isFinishing()) {
            if(flframe.getAnimation()!=null){
                flframe.clearAnimation();
            }
            flframe.post(new Runnable() {
                @Override
                public void run() {
                    final Point _screen = Helper.getScreenRealSize(RecordActivity.this);
                    // Hiding moves the frame right by one screen width and fades it out. Info and
                    // details get the reduce-toolbar listener, and social gets none.
                    flframe.animate().setUpdateListener(traslateShare ? new AnimatorUpdateListenerToReduceToolbar() :null).translationXBy(_screen.x)
                            .alpha(0)
                            .setDuration(animated ? DURATION_ANIMATION_RECORD_MILIS : 0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // When the hide starts, the frame is placed at the origin, regardless
                            // of where the show left it.
                            flframe.setY(0);
                            flframe.setX(0);
                            showVelo(false);
                            mPresenter.startHideFragmentHorizontal(flframe == mFlSocialFicha, flframe == mFlDetailsFicha, flframe == mFlInfoFicha);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hideVelo();
                            mPresenter.endHideFragmentHorizontal(flframe == mFlSocialFicha, flframe == mFlDetailsFicha, flframe == mFlInfoFicha);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).withLayer();
                }
            });

        }
    }
    // endregion

    @Override
    public void hideHandlerFragmentInfoRecord(boolean animated) {
        boolean isVertical = Helper.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT;

        // Hiding goes through PanelHandler rather than a direct call, so it runs on a later main-loop
        // pass. Orientation is sampled now, when the message is sent. The booleans travel as 1/0
        // in arg1 (portrait) and arg2 (animated); the obj argument is not read by the handler.
        Message msg = mPanelHandler.obtainMessage(
                DETALLE_FICHA,
                isVertical ? 1 : 0,
                animated ? 1 : 0,
                this);
        mPanelHandler.sendMessage(msg);
    }

    @Override
    public void hideHandlerFragmentDetailsRecord(boolean animated) {
        // Same encoding as hideHandlerFragmentInfoRecord, handled by PanelHandler's
        // DETALLE_DETALLE branch.
        boolean isVertical = Helper.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT;

        Message msg = mPanelHandler.obtainMessage(
                DETALLE_DETALLE,
                isVertical ? 1 : 0,
                animated ? 1 : 0,
                this);
        mPanelHandler.sendMessage(msg);
    }

    @Override
    public void hideHandlerFragmentSocialRecord(boolean animated) {
        // Same encoding, handled by the SHARE_FICHA branch.
        boolean isVertical = Helper.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT;

        Message msg = mPanelHandler.obtainMessage(
                SHARE_FICHA,
                isVertical ? 1 : 0,
                animated ? 1 : 0,
                this);
        mPanelHandler.sendMessage(msg);
    }

    @Override
    public void hideFragmentButtons() {
        // Skipped while finishing. Pending transactions are flushed so a just-added button
        // fragment is found. The hide is committed allowing state loss.
        if( !isFinishing()) {
            FragmentManager fm = getFragmentManager();
            if( fm!=null){
                fm.executePendingTransactions();
                RecordButtonsFragment fragment = (RecordButtonsFragment) fm.findFragmentByTag(TAG_FRAGMENT_BUTTONS);
                if(fragment!=null) {
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                    transaction.hide(fragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void showFragmentButtons() {
        // Also skipped once destroyed. Plain commit() is used here, so this must run before state
        // is saved or it throws IllegalStateException.
        if( !isFinishing() && !isDestroyed()) {
            FragmentManager fm = getFragmentManager();
            fm.executePendingTransactions();
            RecordButtonsFragment fragment = (RecordButtonsFragment) fm.findFragmentByTag(TAG_FRAGMENT_BUTTONS);
            if (fragment != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.show(fragment);
                transaction.commit();
            }
        }
    }

    @Override
    public void showVelo(boolean showLoader) {
        // The direct variant changes only visibility; the panel background is left untouched.
        // VeloHandler's SHOW_VELO also sets the background colour.
        if (mPanelVelo != null) {
            mPanelVelo.setVisibility(View.VISIBLE);
        }
        if (showLoader) {
            // The loader's visibility is set independently of the panel, including when mPanelVelo
            // is null.
            mPbItemProgress.setVisibility(View.VISIBLE);
        } else {
            mPbItemProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideVelo() {
        // Only the panel is hidden. The progress bar keeps its visibility and the panel keeps its
        // colour, whereas HIDE_VELO also resets the colour to transparent.
        if (mPanelVelo != null) {
            mPanelVelo.setVisibility(View.GONE);
        }
    }

    /**
     * When the gigapixel fragment is absent, nothing runs and travellingListener is never invoked
     * by this method.
     */
    @Override
    public void executeTravellingGigapixel(PointF focus, float zoom, Integer durationMilis, Integer elapsedTimeMilis, Enumerations.TravellingHorizontalAlign horizontal, Enumerations.TravellingVerticalAlign vertical, final OnActionTravellingListener travellingListener) {
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if (fragment != null) {
            fragment.executeTravelling(focus,zoom,durationMilis,elapsedTimeMilis,horizontal,vertical, travellingListener);
        }
    }

    /**
     * Hotspot overload; same forwarding, and the same silence toward the listener when the
     * fragment is absent.
     */
    @Override
    public void executeTravellingGigapixel(Hotspot hotspot, int durationMilis, Integer elapsedTimeMilis, Enumerations.TravellingHorizontalAlign horizontal, Enumerations.TravellingVerticalAlign vertical, final OnActionTravellingListener travellingListener) {
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if (fragment != null) {
            fragment.executeTravelling(hotspot,durationMilis,elapsedTimeMilis,horizontal,vertical, travellingListener);
        }
    }

    /**
     * 3D travelling goes to the fragment tagged TAGNAME_VISORMODELO, not to the gigapixel
     * fragment.
     */
    @Override
    public void executeTravellingModel3d(Integer frame, float centerX, float centerY, float zoom) {
        FragmentManager fm = getFragmentManager();
        ViewerModelFragment fragment = (ViewerModelFragment) fm.findFragmentByTag(TAGNAME_VISORMODELO);
        if (fragment != null) {
            fragment.executeTravelling(frame,centerX,centerY,zoom);
        }
    }

    /**
     * Only gigapixel travelling can be stopped here; there is no matching call for the 3D viewer.
     */
    @Override
    public void stopCurrentTravelling() {
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if (fragment != null) {
            fragment.stopCurrentTravelling();
        }
    }

    @Override
    public void setBotoneraNewMode(final SCGigapixelType mode){
        FragmentManager fm = getFragmentManager();
        // Pending transactions are flushed so a button bar added moments earlier receives the
        // mode.
        fm.executePendingTransactions();
        RecordButtonsFragment fragment = (RecordButtonsFragment) fm.findFragmentByTag(TAG_FRAGMENT_BUTTONS);
        if (fragment != null) {
            fragment.setMode(mode);
        }
    }

    @Override
    public SCGigapixelType getBotoneraCurrentMode(){
        FragmentManager fm = getFragmentManager();
        fm.executePendingTransactions();
        RecordButtonsFragment fragment = (RecordButtonsFragment) fm.findFragmentByTag(TAG_FRAGMENT_BUTTONS);
        // Returns null when the button fragment is absent, so callers must handle null.
        return fragment != null ? fragment.getMode() : null;
    }

    @Override
    public Matrix getGigapixelCurrentMatrix(){
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        // Returns null without a gigapixel fragment.
        return fragment != null ? fragment.getCurrentMatrix() : null;
    }
    // endregion

    // region onVisorGigapixelStartFullScreenAnimation
    @Override
    public void onVisorGigapixelStartFullScreenAnimation() {
        // The current matrix is passed as read, which may be null if the gigapixel fragment is
        // gone.
        mPresenter.startGigapixelFullScreenAnimation(getGigapixelCurrentMatrix());
    }
    // endregion

    // region onVisorGigapixelEndFullScreenAnimation
    @Override
    public void onVisorGigapixelEndFullScreenAnimation() {
        mPresenter.endGigapixelFullScreenAnimation();
    }
    // endregion

    // region hideFlProgress
    @Override
    public void hideFlProgress() {
        // Hides the frame and never shows it again from this class.
        mFlProgress.setVisibility(View.GONE);
    }
    // endregion

    // region onVisorGigapixelTapGesture
    @Override
    public void onVisorGigapixelTapGesture() {
        mPresenter.doTapGesture();
    }
    // endregion

    // region onVisorGigapixelDoubleTapGesture
    @Override
    public void onVisorGigapixelDoubleTapGesture() {
        mPresenter.doDoubleTapGesture();
    }
    // endregion

    // region onVisorGigapixelTouchMove
    @Override
    public void onVisorGigapixelTouchMove() {
        mPresenter.doVisorGigapixelTouchMove();
    }

    @Override
    public void onVisorGigapixelTouchDown() {
        mPresenter.doVisorGigapixelTouchDown();
    }
    // endregion

    // region setMultiTouchEventListener
    private MultiTouchContract.OnMultiTouchEventListener onMultiTouchEventListener;
    @Override
    public void setMultiTouchEventListener(MultiTouchContract.OnMultiTouchEventListener onMultiTouchEventListener) {
        // Holds a single listener: a new call replaces the old one, and null turns forwarding off.
        this.onMultiTouchEventListener = onMultiTouchEventListener;
    }
    // endregion

    // region getMultiTouchEventListener
    @Override
    public  MultiTouchContract.OnMultiTouchEventListener getMultiTouchEventListener() {
        return onMultiTouchEventListener;
    }
    // endregion

    // region onMultiTouch
    @Override
    public void onMultiTouch(MotionEvent event) {
        // Events arriving while no listener is registered are dropped.
        if(onMultiTouchEventListener!=null) {
            onMultiTouchEventListener.onMultiTouch(event);
        }
    }
    // endregion

    // region onInitialized
    @Override
    public void onInitialized(Matrix matrix) {
        mPresenter.onInitialized(matrix);
    }
    // endregion

    // region onModoChanged
    @Override
    public void onModoChanged(SCGigapixelType mode) {
        // Mode changes from the button bar are guarded against a presenter not yet built.
        if (mPresenter != null) {
            mPresenter.changeGigapixelMode(mode);
        }
    }
    // endregion

    // region onAudioSelected
    @Override
    public void onAudioSelected(SCStorytelling audio) {
        mPresenter.onAudioSelected(audio);
    }
    // endregion

    // region onDetailsSelected
    @Override
    public void onDetailsSelected(SCStorytelling details){
        mPresenter.onDetailsSelected(details);
    }
    // endregion

    // region onInfoSelected
    @Override
    public void onInfoSelected() {
        mPresenter.onInfoSelected();
    }
    // endregion

    // region onVideoSelected
    @Override
    public void onVideoSelected(SCVideoOffline videoOffline) {
        // The video path comes from ExhibitionProject using the item's video field. The activity
        // is started without a request code, so onActivityResult never sees its return.
        Intent intent = new Intent(this, OfflineVideoActivity.class);
        intent.putExtra(OfflineVideoActivity.OFFLINE_VIDEO_PATH_EXTRA, ExhibitionProject.getArtworkLocalPathFromFilename(videoOffline.video));
        this.startActivity(intent);
    }
    // endregion

    // region onHomeSelected
    @Override
    public void onHomeSelected() {
        // The home button takes the same presenter path as the Back key.
        mPresenter.onBackPressed();
    }
    // endregion

    // region showHelp
    @Override
    public void showHelp(final ArrayList<HelpItem> helpItems, String helpNavigation, String helpButtonbar) {
        addOrUpdateHelpFragment(helpItems,helpNavigation,helpButtonbar);
    }
    // endregion

    // region closeHelp
    @Override
    public void closeHelp() {
        // Only the container is hidden and the help fragment stays attached. The next showHelp
        // therefore refreshes it through setupUI instead of adding another.
        mFlHelpFicha.setVisibility(View.GONE);
    }
    // endregion

    // region onRotateSelected
    @Override
    public void onRotateSelected() {
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if (fragment != null) {
            // Each tap rotates by 90; four taps give a full turn.
            fragment.executeRotation(90,true);
        }
    }
    // endregion

    // region onNewExhibitionSelected
    @Override
    public void onNewExhibitionSelected(SCExhibition exposicionNueva){
        mPresenter.onNewExhibitionSelected(exposicionNueva);
    }
    // endregion

    // region onNewArtworkLoaded
    @Override
    public void onNewArtworkLoaded(SCArtwork artwork, ButtonsConfig buttonsConfig, ArrayList<SCStorytelling> audios,ArrayList<SCVideoOffline> videos) {
        // The info panel is refreshed before the button bar, each using its own add-or-update
        // path.
        addOrUpdateFragmentInfoRecord(artwork);
        addOrUpdateFragmentButtons(buttonsConfig,audios,videos);
    }
    // endregion

    // region onSocialFichaClick
    @Override
    public void onSocialFichaClick(String hashTag) {
        mPresenter.onSocialFichaClick(hashTag);
    }
    // endregion

    // region onLinkRecordClick
    @Override
    public void onLinkRecordClick(String link) {
        mPresenter.onLinkRecordClick(link);
    }
    // endregion

    // region onLinkNewModeClicked
    @Override
    public void onLinkNewModeClicked(int index,SCTravel travel) {
        if(mPresenter!=null) {
            mPresenter.changeGigapixelNewModeLink(index,travel);
        }
    }
    // endregion

    // region onSocialApplicationSelected
    @Override
    public void onSocialApplicationSelected(ActivityInfo element,String appLabel) {
        mPresenter.openSocialApplication(element,appLabel);
    }
    // endregion

    // region onRecordAudioExit
    @Override
    public void onRecordAudioExit(){
        if(mPresenter!=null) {
            mPresenter.onFichaAudioExit();
        }
    }
    // endregion

    @Override
    public void onRecordAudioPause() {
        mPresenter.pauseAudio();
    }

    @Override
    public void onRecordAudioStart() {
        mPresenter.startAudio();
    }

    @Override
    public void onRecordAudioStop() {
        mPresenter.stopAudio();
    }

    // region onRecordAudioTravelling
    @Override
    public void onRecordAudioTravelling(int selected,SCAudioTour audio) {
        mPresenter.executeTravellingFichaAudio(selected,audio);
    }
    // endregion

    @Override
    public void onRecordAudioPlay() {
        mPresenter.playAudio();
    }

    //region onRecordPreviousAudioTravelling
    @Override
    public void onRecordPreviousAudioTravelling() {
        // Previous and next both call the same presenter method; the direction is not passed.
        mPresenter.onNextPreviousAudio();
    }
    //endregion

    //region onRecordNextAudioTravelling
    @Override
    public void onRecordNextAudioTravelling() {
        mPresenter.onNextPreviousAudio();
    }
    //endregion

    // region onTouchInfoHeader
    @Override
    public void onTouchInfoHeader(MotionEvent event) {
       // Touches on the info header are routed through the presenter, which may pass them to a
       // viewer via the dispatch methods below.
       mPresenter.dispatchVisorTouchEvent(event);
    }
    // endregion

    // region OnScrollHigherChange
    @Override
    public void OnScrollHigherChange(boolean canScrollHigher) {
        mPresenter.OnScrollHigherChange(canScrollHigher);
    }
    // endregion

    // region OnInfoFragmentCloseButton
    @Override
    public void OnInfoFragmentCloseButton() {
        // Closing the info or details panel by its button takes the same presenter path as a tap
        // on the viewer.
        mPresenter.doTapGesture();
    }
    //endregion

    @Override
    public void OnRecordDetailsFragmentCloseButton() {
        mPresenter.doTapGesture();
    }

    // region dispatchVisorGigapixelTouchEvent
    @Override
    public void dispatchVisorGigapixelTouchEvent(MotionEvent event) {
        // No-op when the gigapixel fragment is absent.
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if (fragment != null) {
            fragment.dispatchVisorTouchEvent(event);
        }
    }
    // endregion

    // region dispatchVisor3DTouchEvent
    @Override
    public void dispatchVisor3DTouchEvent(MotionEvent event) {
            FragmentManager fm = getFragmentManager();
            ViewerModelFragment fragment = (ViewerModelFragment) fm.findFragmentByTag(TAGNAME_VISORMODELO);
            if (fragment != null) {
                fragment.dispatchVisorTouchEvent(event);
            }
    }
    // endregion


    // region setRecordFrameParams
    private void setRecordFrameParams(FrameLayout frameLayout) {
        // Portrait docks the frame to the bottom, full width and content height. Landscape docks
        // it to the end edge, full height and content width. Each branch removes the other's rule
        // so the two never coexist.
        boolean isVertical = Helper.getScreenOrientation(this) == Configuration.ORIENTATION_PORTRAIT;
        RelativeLayout.LayoutParams paramsDetailRecord = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        if (isVertical) {
            paramsDetailRecord.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsDetailRecord.removeRule(RelativeLayout.ALIGN_PARENT_END);
            paramsDetailRecord.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            paramsDetailRecord.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            paramsDetailRecord.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsDetailRecord.addRule(RelativeLayout.ALIGN_PARENT_END);
            paramsDetailRecord.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            paramsDetailRecord.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }
    }
    // endregion
    // endregion

    // region setPaddingsGigapixel
    @Override
    public void setPaddingsGigapixel(int paddingRight, int paddingBottom) {
        // Both paddings are applied together, and only if the gigapixel fragment exists.
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if( fragment!=null ){
            fragment.setCustomPaddingRight(paddingRight);
            fragment.setCustomPaddingBottom(paddingBottom);
        }
    }
    // endregion

    // region removePaddingsGigapixel
    @Override
    public void removePaddingsGigapixel() {
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if( fragment!=null ){
            fragment.removeCustomPaddingsAndCenter(40.0F);
        }
    }
    // endregion

    // region scaleGigapixelToAdjustScreen
    @Override
    public void scaleGigapixelToAdjustScreen(ScalingGigapixelRunnable.OnGigapixelScalingListener listener, int duration) {
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if( fragment!=null ){
            fragment.scaleToAdjustScreen(listener,duration);
        }
    }
    // endregion

    // region getAudioElapsedTime
    @Override
    public int getAudioElapsedTime() {
        // Returns 0 when there is no audio fragment, which callers cannot tell apart from a track
        // at its start.
        FragmentManager fm = getFragmentManager();
        RecordAudioFragment fragment = (RecordAudioFragment) fm.findFragmentByTag(TAG_FRAGMENT_AUDIO);
        if( fragment!=null ){
            return fragment.getAudioElapsedTime();
        }
        return 0;
    }
    // endregion

    // region showButtonsFragmentAudio
    @Override
    public void showButtonsFragmentAudio() {
        FragmentManager fm = getFragmentManager();
        RecordAudioFragment fragment = (RecordAudioFragment) fm.findFragmentByTag(TAG_FRAGMENT_AUDIO);
        if( fragment!=null ){
            fragment.showButtons();
        }
    }
    // endregion

    // region hideButtonsFragmentAudio
    @Override
    public void hideButtonsFragmentAudio() {
        FragmentManager fm = getFragmentManager();
        RecordAudioFragment fragment = (RecordAudioFragment) fm.findFragmentByTag(TAG_FRAGMENT_AUDIO);
        if( fragment!=null ){
            // Asks the audio fragment to hide its buttons through hideButtonsLessProgress.
            fragment.hideButtonsLessProgress();
        }
    }
    // endregion

    // region onRecordAudioReady
    @Override
    public void onRecordAudioReady(boolean isReady) {
        mPresenter.onRecordAudioReady(isReady);
    }
    // endregion

    // region getMatrixAfterTravelling
    @Override
    public Matrix getMatrixAfterTravelling(Hotspot hotspot, int durationMilis, int elapsedTimeMilis, Enumerations.TravellingHorizontalAlign horizontal, Enumerations.TravellingVerticalAlign vertical, PointF focus, float zoom) {
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        // Returns null without a gigapixel fragment.
        return fragment != null ? fragment.getMatrixAfterTravelling(hotspot,durationMilis,elapsedTimeMilis,horizontal,vertical,focus,zoom) : null;
    }
    // endregion

    // region GigapixelFragmentRemoveAndDispose
    @Override
    public void GigapixelFragmentRemoveAndDispose(){
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        // After removal, every gigapixel-forwarding method is a no-op, and the next
        // addFragmentGigapixel passes its tag check and adds a new fragment.
        if( fragment!=null ) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }
    // endregion

    // region onRecordDetailSelected
    @Override
    public void onRecordDetailSelected(int selected, SCTravel travel) {
        if(mPresenter!=null) {
            // Only the travel is passed on; the presenter call does not receive the selected
            // index.
            mPresenter.executeTravellingFichaDetallesDetalle(travel);
        }
    }
    // endregion

    // region métodos privados
    // region configToolbar
    private void configToolbar() {
        // Starts the toolbar gradient at the transparent state.
        configColorActionBar(0);
    }
    // endregion

    // region configColorActionBar
    private void configColorActionBar(int color) {
        // Only colour 0 is acted on; for any other value nothing changes. That is why tintToolbar
        // with a non-zero colour leaves the gradient as it is.
        if (color == 0) {
            android.graphics.drawable.LayerDrawable layerDrawable = (LayerDrawable) Helper.getDrawable(R.drawable.gradient_top,this);
            GradientDrawable gradientColorShape = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.colorGradient);
            // Alpha 0 makes the colorGradient layer of gradient_top fully transparent.
            gradientColorShape.setColor(Color.argb(0, 0, 0, 0));
        }
    }
    // endregion

    // region unTintToolbar
    @Override
    public void unTintToolbar() {
        // Buttons first, then the gradient is reset to transparent.
        unTintButtonsToolbar();
        configColorActionBar(0);
    }
    // endregion

    // region tintToolbar
    @Override
    public void tintToolbar(int mainColor) {
        configColorActionBar(mainColor);
    }
    // endregion

    // region bringToFrontInfo
    @Override
    public void bringToFrontInfo() {
        // The panel is brought to front after the record frame, so it ends on top. The same order
        // is kept in the social and details variants.
        mFlInfoFicha.bringToFront();
        mPanelVelo.bringToFront();
    }
    // endregion

    // region bringToFrontSocial
    @Override
    public void bringToFrontSocial() {
        mFlSocialFicha.bringToFront();
        mPanelVelo.bringToFront();
    }
    // endregion

    @Override public void bringToFrontDetails(){
        mFlDetailsFicha.bringToFront();
        mPanelVelo.bringToFront();
    }

    // region bringToFrontToolBar
    @Override
    public void bringToFrontToolBar() {
        // Only the panel is raised.
        mPanelVelo.bringToFront();
    }

    @Override
    public void hideBackButton() {

    }

    @Override
    public void hideShare() {

    }

    @Override
    public void showShare() {

    }

    @Override
    public void collapseToolbarLeftInfo() {

    }

    @Override
    public void expandToolbarWidthToRight() {

    }

    @Override
    public void hideToolbar() {

    }

    @Override
    public void showToolbar() {

    }

    @Override
    public void showToolbarAnimated() {

    }

    @Override
    public void setWaterMarkVisible() {
        //No hacer nada
    }

    @Override
    public void tintButtonsToolbar(int color) {

    }

    @Override
    public void unTintButtonsToolbar() {

    }

    @Override
    public void showBackButton() {

    }

    @Override
    public void hideButtonSocial() {

    }

    @Override
    public void doSocialDarkVelo() {

    }

    @Override
    public void doSocialTransparentVelo() {

    }

    @Override
    public void showButtonSocial() {

    }

    /**
     * Returns null without a gigapixel fragment.
     */
    @Override
    public Bitmap getScreenShotGigapixel() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        return fragment != null ?  ((GigapixelFragment)fragment).getScreenShot() : null;
    }

    @Override
    public Bitmap getScreenShotModel3d() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAGNAME_VISORMODELO);
        // Returns null without the 3D viewer fragment.
        return fragment != null ?  ((ViewerModelFragment)fragment).getScreenShot() : null;
    }

    @Override
    public void updateInfoAdapter() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_INFO);
        // Nothing is refreshed before the info fragment has been added.
        if( fragment !=null){
            ((RecordInfoFragment)fragment).update();
        }
    }

    @Override
    public void showSystemUI() {
        // Reverses hideSystemUI: it clears the fullscreen flag, forces non-fullscreen and resets
        // system UI visibility to 0.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(0);
    }

    @Override
    public void hideSystemUI() {
        Helper.hideSystemUI(this.getWindow().getDecorView());
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public void doLockOrientacion(boolean lock) {
        if (lock) {
            // Locks to the orientation currently on screen. Natural-portrait devices are found by
            // comparing rotation with width and height. Example: a phone at ROTATION_0 with
            // 1080×1920 gets PORTRAIT. A natural-landscape tablet at ROTATION_90 reporting
            // 1200×1920 fails the test and gets REVERSE_PORTRAIT.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            // Device whose natural orientation is portrait
            if (((rotation == Surface.ROTATION_0
                    || rotation == Surface.ROTATION_180) && (height > width))
                    || ((rotation == Surface.ROTATION_90
                    || rotation == Surface.ROTATION_270) && (width > height))) {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_90:
                        //noinspection SuspiciousNameCombination
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_180:
                        //noinspection SuspiciousNameCombination
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                        //noinspection SuspiciousNameCombination
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                }
            } else {
                switch (rotation) {
                    case Surface.ROTATION_0:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_90:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_180:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                }
            }
            setRequestedOrientation(orientation);
        } else {
            // Unlocking hands orientation back to the system.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private class AnimatorUpdateListenerToCollapseToolbar implements ValueAnimator.AnimatorUpdateListener{

        /**
         * Fractions are computed once, at construction. For a 1920-wide screen and a 480 panel,
         * _percentWidth is 0.25 and _progressToStart is 0.75.
         */
        final Point _screen = Helper.getScreenRealSize(RecordActivity.this);
        final float _widthFicha = Helper.getFichaInfoWidth(RecordActivity.this);
        final float _percentWidth = _widthFicha / _screen.x;
        final float _progressToStart = 1 - _percentWidth;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

        }
    }

    private class AnimatorUpdateListenerToReduceToolbar implements ValueAnimator.AnimatorUpdateListener{

        /**
         * Same sizing as the collapse listener; with 1920 and 480, _progressToEnd equals
         * _percentWidth, 0.25.
         */
        final Point _screen = Helper.getScreenRealSize(RecordActivity.this);
        final float _widthFicha = Helper.getFichaInfoWidth(RecordActivity.this);
        final float _percentWidth = _widthFicha / _screen.x;
        final float _progressToEnd = _percentWidth;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

        }
    }

    /**
     * Set once per activity instance by selectFirstDetail and never cleared.
     */
    private boolean mIsDetalleSelected;

    private void selectFirstDetail(){
        // Runs at most once per instance. The flag is set even when the details fragment is
        // missing, so a later call does not retry.
        if(!mIsDetalleSelected) {
            mIsDetalleSelected = true;
            FragmentManager fm = getFragmentManager();
            Fragment fragment = fm.findFragmentByTag(TAG_FRAGMENT_DETAILS);
            if (fragment != null) {
                ((RecordDetailsFragment)fragment).selectFistRegistry();
            }
        }
    }

    @Override
    public void onLoadedImagesInteraction() {
        // Forwards the loader fragment's result, guarded against a missing presenter.
        if(mPresenter!=null) {
            mPresenter.onLoadedImagesInteraction();
        }
    }

    @Override
    public void onErrorLoadImagesModeloInteraction() {
        if(mPresenter!=null) {
            mPresenter.onErrorLoadImagesModeloInteraction();
        }
    }

    @Override
    public void removeUpdateBundle() {
        // Pending transactions are flushed so a just-added loader is found. The removal uses plain
        // commit(), so it must run before state is saved.
        FragmentManager fm = getFragmentManager();
        fm.executePendingTransactions();
        FichaLoaderModelFragment f = (FichaLoaderModelFragment) fm.findFragmentByTag(TAG_LOADERMODELO);
        if (f != null) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(f)
                    .commit();
        }
    }

    @Override
    public void showViewerModel3D(SCPhoto3D model,int backgroundColor) {
        FragmentManager fm = getFragmentManager();
        fm.executePendingTransactions();
        // The viewer background colour is set on every call, even when the 3D fragment already
        // exists.
        findViewById(R.id.flVisor).setBackgroundColor(backgroundColor);
        ViewerModelFragment f = (ViewerModelFragment) fm.findFragmentByTag(TAGNAME_VISORMODELO);
        if (f == null) {
            f = ViewerModelFragment.newInstance(model);
            FragmentTransaction transaction = fm.beginTransaction();
            // replace removes every fragment in flVisor, including one tagged
            // TAG_FRAGMENT_GIGAPIXEL, before adding the 3D viewer.
            transaction.replace(R.id.flVisor, f, TAGNAME_VISORMODELO);
            transaction.commit();
        }
    }

    @Override
    public void removeDetailsFragment() {
        Fragment fragment = this.getFragmentManager().findFragmentByTag(TAG_FRAGMENT_DETAILS);
        if( fragment!=null) {
            // Plain commit() is used, so this must run before state is saved.
            this.getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void centerGigapixel(CenteringGigapixelRunnable.OnCenterListener listener) {
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if (fragment != null) {
            // Passes the listener to the fragment's reset; without a gigapixel fragment the
            // listener is never handed over.
            fragment.reset(listener);
        }
    }

    @Override
    public void setVisibleMapGigapixel(boolean visible) {
        FragmentManager fm = getFragmentManager();
        GigapixelFragment fragment = (GigapixelFragment) fm.findFragmentByTag(TAG_FRAGMENT_GIGAPIXEL);
        if (fragment != null) {
            // Map visibility changes only if the gigapixel fragment exists.
            fragment.setVisibleMapGigapixel(visible);
        }
    }

    // region addOrUpdateHelpFragment
    private FrameLayout mFlHelpFicha;
    @Override
    public void addOrUpdateHelpFragment(ArrayList<HelpItem> helpItems,String helpNavigation, String helpButtonbar) {
        FragmentManager fm = getFragmentManager();
        Fragment mFragmentHelpFicha = fm.findFragmentByTag(TAG_FRAGMENT_HELP);
        // The first call adds a retained help fragment, and later calls update it through setupUI.
        // Either way the container is made visible below.
        if (mFragmentHelpFicha == null) {
            mFragmentHelpFicha = HelpFragment.newInstance(helpItems,helpNavigation, helpButtonbar);
            mFragmentHelpFicha.setUserVisibleHint(true);
            mFragmentHelpFicha.setRetainInstance(true);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.flHelpFicha, mFragmentHelpFicha, TAG_FRAGMENT_HELP);
            transaction.commitAllowingStateLoss();
        } else {
            ((HelpFragment) mFragmentHelpFicha).setupUI(helpItems,helpNavigation, helpButtonbar);
        }
        // The container is shown even when the fragment's add is still pending.
        mFlHelpFicha.setVisibility(View.VISIBLE);
    }
    // endregion
    // endregion

    // region VeloHandler
    private static class VeloHandler extends Handler {
        /**
         * Message codes. For SHOW_VELO, arg1 == 1 shows the loader and arg2 carries the panel
         * background as an ARGB int.
         */
        static final int SHOW_VELO = 0;
        static final int HIDE_VELO = 1;

        /**
         * Weak references, so queued messages do not keep the views alive after the activity goes
         * away.
         */
        private WeakReference<ProgressBar> mPbItemProgress;
        private WeakReference<FrameLayout> mPanelVelo;

        VeloHandler(ProgressBar progress, FrameLayout panel, Looper looper) {
            super(looper);
            mPbItemProgress = new WeakReference<>(progress);
            mPanelVelo = new WeakReference<>(panel);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_VELO:
                    FrameLayout panel = mPanelVelo.get();
                    ProgressBar progress = mPbItemProgress.get();

                    // Both views must still be alive. Otherwise the message is dropped without any
                    // change.
                    if (panel != null && progress!=null) {
                        boolean showLoader = msg.arg1 == 1;
                        int color = msg.arg2;
                        if (mPanelVelo.get() != null) {
                            mPanelVelo.get().setVisibility(View.VISIBLE);
                            mPanelVelo.get().setBackgroundColor(color);
                        }
                        if (showLoader) {
                            mPbItemProgress.get().setVisibility(View.VISIBLE);
                        } else {
                            mPbItemProgress.get().setVisibility(View.GONE);
                        }
                    }
                    break;
                case HIDE_VELO:
                    // HIDE_VELO needs only the panel. It hides it and resets the background to
                    // transparent, so the next show starts from a clean colour.
                    panel = mPanelVelo.get();
                    if ( panel!=null) {
                        panel.setVisibility(View.GONE);
                        panel.setBackgroundColor(Color.TRANSPARENT);
                    }
                    break;
            }
        }
    }
    // endregion

    // region handler menu
    private FrameLayout mFlInfoFicha;
    private FrameLayout mFlSocialFicha;
    private FrameLayout mFlDetailsFicha;
    private FrameLayout mFlAudioFicha;

    /**
     * what codes for PanelHandler only. They overlap in value with VeloHandler's codes, so a message
     * must go to the handler it was built for.
     */
    private final static int DETALLE_FICHA = 0;
    private final static int DETALLE_DETALLE = 1;
    private final static int AUDIO_CLOSE = 2;
    private final static int AUDIO_OPEN = 3;
    private final static int SHARE_FICHA = 4;

    private static class PanelHandler extends Handler {


        /**
         * Weak reference, so a queued message does not keep a finished activity alive; each branch
         * re-checks it before acting.
         */
        private WeakReference<RecordActivity> mContext;

        /**
         * The no-looper Handler constructor binds to the calling thread's looper. init calls it
         * from onCreate on the main thread, so messages run there.
         */
        PanelHandler(RecordActivity context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DETALLE_FICHA:
                    RecordActivity target = mContext.get();
                    if (target != null) {
                        // arg1 and arg2 are decoded exactly as the hideHandler methods encoded
                        // them: 1 for portrait and 1 for animated.
                        boolean isVertical = msg.arg1 == 1;
                        boolean animated = msg.arg2 == 1;
                        if (isVertical) {
                            // Orientation was sampled when the message was sent. A rotation in
                            // between can pick the slide direction of the old orientation.
                            target.hideFragmentInfoRecordVertical(animated);
                        } else {
                            target.hideFragmentInfoRecordHorizontal(animated);
                        }
                    }
                    break;

                case DETALLE_DETALLE:
                    target = mContext.get();
                    if (target != null) {
                        boolean isVertical = msg.arg1 == 1;
                        boolean animated = msg.arg2 == 1;
                        if (isVertical) {
                            target.hideFragmentDetailsRecordVertical(animated);
                        } else {
                            target.hideFragmentDetailsRecordHorizontal(animated);
                        }
                    }
                    break;

                case SHARE_FICHA:
                    target = mContext.get();
                    if (target != null) {
                        boolean isVertical = msg.arg1 == 1;
                        boolean animated = msg.arg2 == 1;

                        if (isVertical) {
                            target.hideFragmentSocialRecordVertical(animated);
                        } else {
                            target.hideFragmentSocialRecordHorizontal(animated);
                        }
                    }
                    break;

                case AUDIO_CLOSE:
                    target = mContext.get();
                    if (target != null) {
                        // hideFragmentAudio and showFragmentAudio still check the container's
                        // visibility, so these branches may change nothing.
                        target.hideFragmentAudio();
                    }
                    break;

                case AUDIO_OPEN:
                    target = mContext.get();
                    if (target != null) {
                        target.showFragmentAudio();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // endregion

    // region CustomWifiReceiver
    class CustomWifiReceiver extends WifiReceiver {

        /**
         * Holds the activity strongly. Registration is limited to the span between onResume and
         * onPause.
         */
        RecordActivity recordActivity;

        public CustomWifiReceiver(RecordActivity recordActivity) {
            this.recordActivity = recordActivity;
        }

        @Override
        protected void onConnected() {
            // Refreshes the gigapixel view only while the activity is neither finishing nor
            // destroyed.
            if( recordActivity!=null && !recordActivity.isFinishing() && !recordActivity.isDestroyed()) {
                recordActivity.refreshFragmentGigapixel();
            }
        }

        @Override
        protected void onDisconnected() {

        }
    }
    // endregion
}
