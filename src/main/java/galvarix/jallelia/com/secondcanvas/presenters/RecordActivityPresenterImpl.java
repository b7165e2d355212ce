/*
 * Presents one artwork on the record screen, shown either as a tiled gigapixel image or as a
 * Photo3D model, and turns view callbacks into view calls and broadcast statistics events. init
 * downloads the artwork JSON. The result is stored in mSCArtwork, which most handlers then read
 * without a null check, so they depend on a finished load. Once the viewer is ready,
 * PresenterHandler adds the side fragments at once and builds the button bar 1500 ms later. Taps,
 * back presses and rotation then open and close the info, details and social panels through the
 * mIs*Visible flags, while mCurrentMatrix lets an interrupted audio tour resume where it stopped.
 * Opening a related artwork pushes the current configuration onto mParamsToReturn, and doExitBack
 * pops it to reopen the previous screen.
 */
package galvarix.jallelia.com.secondcanvas.presenters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.activities.RecordActivity;
import galvarix.jallelia.com.secondcanvas.broadcastreceivers.SCEventBroadcastReceiver;
import galvarix.jallelia.com.secondcanvas.constants.Constants;
import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderCancelable;
import galvarix.jallelia.com.secondcanvas.interfaces.MainInterfaces;
import galvarix.jallelia.com.secondcanvas.interfaces.OnActionTravellingListener;
import galvarix.jallelia.com.secondcanvas.pojo.ButtonsConfig;
import galvarix.jallelia.com.secondcanvas.pojo.ButtonsConfigBuilder;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.pojo.Mode;
import galvarix.jallelia.com.secondcanvas.pojo.SCConfiguration;
import galvarix.jallelia.com.secondcanvas.pojo.SCGigapixelSize;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWork;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWorks;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCArtwork;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCAudioTour;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCGigapixelType;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCPhoto3D;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCStorytelling;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCTravel;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCVideoOffline;
import galvarix.jallelia.com.secondcanvas.util.CacheHelper;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.HelperJSON;
import galvarix.jallelia.com.secondcanvas.util.animations.CenteringGigapixelRunnable;
import galvarix.jallelia.com.secondcanvas.util.animations.ScalingGigapixelRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderJSONArtWorkRunnable;

public class RecordActivityPresenterImpl implements
        MainInterfaces.OnRecordActivityPresenter,
        ExhibitionProject.SCExhibitionListener {

    /**
     * Every Log call in the class uses this tag, not only the download ones.
     */
    private static final String TAG = "downloadAndParseJSON";
    /**
     * Used for detail and link travellings, and for an audio tour stop whose Duration is null.
     */
    private static final int TRAVELLING_DURATION_DEFAULT_MILIS = 1000;
    /**
     * How long a finished detail travelling waits before HIDE_MAP_GIGAPIXEL hides the gigapixel
     * map again.
     */
    private static final long TIME_MILIS_DELAY_MAP_GIGAPIXEL = 1000;
    /**
     * doScreenShot overwrites this single file for each share, and deleteScreenShot removes it
     * when the social panel closes.
     */
    private static final String FILE_SOCIAL_TMP_NAME = "ShareImage.png";
    /**
     * Static, so all presenter instances share it. The constructor and onConfigurationChanged each
     * replace it with a handler bound to the current activity and view, and a message already
     * queued on an older handler runs against that handler's own weak references.
     */
    private static ViewHandler mViewHandler;
    /**
     * Colour int passed to tintButtonsToolbar when the info panel is scrolled away from its top in
     * portrait.
     */
    private final int COLOR_TINT_BUTTONS_TOOLBAR = 1342177280;
    /**
     * When true, addFragmentsFinalOps opens the info panel by itself right after the button bar is
     * built.
     */
    private final boolean mCanScrollInfo;
    /**
     * Unlike mViewHandler, this handler belongs to the instance. It holds the presenter weakly, and
     * its messages are dropped once the presenter has been collected.
     */
    private final PresenterHandler mPresenterHandler;
    private WeakReference<Activity> mContext;
    /**
     * Assigned by downloadAndParseJSON. canFinish cancels it when back leaves the screen, so a
     * download still running is stopped before the activity exits.
     */
    private IDownloaderCancelable mDownloaderJSONArtWorkRunnable;
    private MainInterfaces.OnRecordActivityView mRecordView;
    /**
     * Null until onDownloaded, or onError with a partial artwork, stores it. Many handlers
     * dereference it directly.
     */
    private SCArtwork mSCArtwork;
    private SCConfiguration mSCConfiguration;
    private boolean mIsTablet;
    private boolean mIsVertical;
    /**
     * These three visibility flags are set only by the show and hide helpers, and the gesture code
     * reads them to decide which panel a tap or back press closes first.
     */
    private boolean mIsInfoVisible;
    private boolean mIsDetailsVisible;
    private boolean mAudioVisible = false;
    /**
     * Chrome state for doTap's plain branch. False means the buttons and toolbar are showing. Each
     * tap made while no panel is open flips it.
     */
    private boolean mIsTapped = false;
    /**
     * Set by onRecordAudioReady. After that, onAudioSelected with no storytelling no longer
     * prepares the artwork-level audio again.
     */
    private boolean mIsAudioPrepared = false;
    private boolean mIsSocialVisible = false;
    /**
     * Stack of configurations to return to: onRelatedClick pushes the current one and doExitBack
     * pops the last. A non-empty list also makes sendLoadingStatistic report the load as a related
     * view.
     */
    private ArrayList<SCConfiguration> mParamsToReturn;
    /**
     * Ensures doFragmentInfoExpandRelated is requested at most once per presenter.
     */
    private boolean mIsInfoRelatedExpanded = false;
    /**
     * Viewer matrix an audio tour should travel back to before it resumes. When it is null,
     * continueTravelling starts the player straight away.
     */
    private Matrix mCurrentMatrix = null;
    /**
     * Storytelling chosen last by onAudioSelected or onDetailsSelected. Null selects the
     * artwork-level audio and audio tour checks.
     */
    private SCStorytelling mCurrentStorytelling = null;
    /**
     * Copied from the hide call. endHideFragment* removes the details fragment only while this is
     * true, so the hide done on rotation, which passes false, keeps it.
     */
    private boolean mCanRemoveDetails = true;
    /**
     * Taken from Gigapixel.map in getGigapixelData. It gates most of the show and hide calls for
     * the gigapixel map.
     */
    private boolean mHasMap = false;
    /**
     * Set by onRecordActivityResumed so that sendLoadingStatistic does not count the gigapixel
     * load a second time.
     */
    private boolean artworkStatRegistered = false;
    /**
     * Last layer applied by changeGigapixelMode. It stays null until the first layer change, and
     * is read on resume to report a non-normal layer.
     */
    SCGigapixelType actualType;

    /**
     * Both ViewHandler and PresenterHandler use the no-looper Handler constructor, so the
     * presenter must be built on a thread that has a Looper, normally the UI thread. The
     * orientation read here is refreshed only in onConfigurationChanged.
     */
    public RecordActivityPresenterImpl(
            Activity context,
            MainInterfaces.OnRecordActivityView view,
            SCConfiguration config,
            ArrayList<SCConfiguration> paramsToReturn,
            boolean canScrollTextInfo
    ) {
        this.mRecordView = view;
        this.mContext = new WeakReference<>(context);
        this.mSCConfiguration = config;
        this.mCanScrollInfo = canScrollTextInfo;
        mViewHandler = new ViewHandler(mContext, view, this);
        mPresenterHandler = new PresenterHandler(this);
        mIsTablet = context.getResources().getBoolean(R.bool.isTablet);
        mIsVertical = Helper.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
        this.mParamsToReturn = paramsToReturn;
    }

    /**
     * With updateOnly true, showVelo is skipped and onDownloaded only refreshes the button bar
     * through onNewArtworkLoaded instead of adding fragments. onArtworksDownloaded uses this path.
     * vieneDeBack reaches only sendLoadingStatistic.
     */
    @Override
    public void init(boolean vieneDeBack, boolean updateOnly) {
        if (!updateOnly) {
            mRecordView.showVelo(true);
        }
        downloadAndParseJSON(vieneDeBack, updateOnly);
    }

    /**
     * Closes only the topmost overlay, in the order details, then info, then social, and returns
     * true only when none was open. Example: with info and social both open, the first back hides
     * info and returns false, and the second hides social. Only the final case cancels the JSON
     * download.
     */
    private boolean canFinish() {
        boolean finish = false;
        if (mIsDetailsVisible) {
            hideFragmentDetailsRecord(true, true);
            mRecordView.showFragmentButtons();
            mRecordView.showBackButton();
            // Pending delayed show and hide messages for the map are dropped before it is shown,
            // so a HIDE_MAP_GIGAPIXEL left by a detail travelling cannot hide it again afterwards.
            if (mHasMap) {
                mPresenterHandler.removeMessages(PresenterHandler.SHOW_MAP_GIGAPIXEL);
                mPresenterHandler.removeMessages(PresenterHandler.HIDE_MAP_GIGAPIXEL);
                showMapGigapixel();
            }
        } else if (mIsInfoVisible) {
            hideFragmentInfoRecord(true);
            mRecordView.showFragmentButtons();
            mRecordView.showBackButton();
            if (mHasMap) {
                mPresenterHandler.removeMessages(PresenterHandler.SHOW_MAP_GIGAPIXEL);
                mPresenterHandler.removeMessages(PresenterHandler.HIDE_MAP_GIGAPIXEL);
                showMapGigapixel();
            }
        } else if (mIsSocialVisible) {
            hideFragmentSocialRecord(true);
            deleteScreenShot();
            if (!mIsDetailsVisible && !mIsInfoVisible) {
                mRecordView.showFragmentButtons();
                mRecordView.showBackButton();
                mRecordView.expandToolbarWidthToRight();
                mRecordView.showFragmentButtons();
                mRecordView.showBackButton();
            }
            // The social button comes back 200 ms later on the view handler, after the panel has
            // started hiding.
            mViewHandler.postDelayed(new RunnableTapSocial(mRecordView).invoke(), 200);
        } else {
            if (mDownloaderJSONArtWorkRunnable != null) {
                mDownloaderJSONArtWorkRunnable.cancel();
            }
            finish = true;
        }
        return finish;
    }

    /**
     * Builds the layer URL by appending gigaType.URL to Gigapixel.Url, maps it to a local cache
     * path and parses Level as an int, so a non-numeric Level throws NumberFormatException. It
     * also records actualType, which onRecordActivityResumed reports, and sends
     * SC_ARTWORKVIEWED_DIFFERENT_MODE for every change, including a change back to the normal
     * layer.
     */
    @Override
    public void changeGigapixelMode(SCGigapixelType gigaType) {
        actualType=gigaType;
        if(!TextUtils.isEmpty(mSCArtwork.Hash)) {
            Helper.sendBroadCastEvent(mContext.get(), SCEventBroadcastReceiver.SC_ARTWORKVIEWED_DIFFERENT_MODE, mSCArtwork.Hash, gigaType.Name,null);
        }
        String url = mSCArtwork.Gigapixel.Url.concat(gigaType.URL);
        FileToDownload fileToDownload = new FileToDownload(url, ExhibitionProject.getArtworkLocalPathFromUrl(url));
        Mode mode = new Mode(fileToDownload, Integer.parseInt(gigaType.Level));
        mRecordView.changeGigapixelMode(mode);
    }

    /**
     * pos indexes Gigapixel.Types. CHANGE_BOTONERA_TO_NORMAL only updates the botonera mode in the
     * view, because the layer itself was just changed on the line above.
     */
    @Override
    public void changeGigapixelMode(int pos) {
        SCGigapixelType gigaType = mSCArtwork.Gigapixel.Types.get(pos);
        changeGigapixelMode(gigaType);
        Message message = mViewHandler.obtainMessage(ViewHandler.CHANGE_BOTONERA_TO_NORMAL);
        message.obj = gigaType;
        mViewHandler.sendMessage(message);
    }

    /**
     * Three paths. A null storytelling uses the artwork's own Audio, prepared only while audio is
     * not yet prepared and Audio is non-empty, with travels only when Audiotours.enable is 1.
     * AudioGuia prepares its audio with no travels. AudioTour first centers the viewer and
     * prepares audio with travels when centering ends. Any other type shows the audio fragment
     * without preparing anything.
     */
    @Override
    public void onAudioSelected(SCStorytelling storytelling) {
        mAudioVisible = true;
        mRecordView.hideFragmentButtons();
        mRecordView.hideBackButton();
        mRecordView.showFragmentAudio();
        this.mCurrentStorytelling = storytelling;

        if (storytelling == null) {
            mCurrentMatrix = null;
            if (!mIsAudioPrepared && !TextUtils.isEmpty(mSCArtwork.Audio)) {
                if (mSCArtwork.Gigapixel != null && mSCArtwork.Gigapixel.Audiotours != null && mSCArtwork.Gigapixel.Audiotours.enable == 1) {
                    mRecordView.prepareAudio(mSCArtwork.Audio, mSCArtwork.Gigapixel.Audiotours.travels);
                } else {
                    mRecordView.prepareAudio(mSCArtwork.Audio, null);
                }
            }
        } else {
            if(!TextUtils.isEmpty(mSCArtwork.Hash)) {
                Helper.sendBroadCastEvent(mContext.get(), SCEventBroadcastReceiver.SC_AUDIOPLAYED_EVENT, mSCArtwork.Hash, String.valueOf(storytelling.idStorytelling),null);
            }
            if (storytelling.type == Enumerations.TypeMultiStorytelling.AudioGuia.Value()) {
                mCurrentMatrix = null;
                mRecordView.prepareAudio(storytelling.audio, null);
            } else {
                if (storytelling.type == Enumerations.TypeMultiStorytelling.AudioTour.Value()) {
                    mRecordView.centerGigapixel(
                            new CenteringGigapixelRunnable.OnCenterListener() {
                                @Override
                                public void onStartCentering() {
                                }

                                @Override
                                public void onCentering(float normalizedScale, PointF normalizedCenter) {
                                }

                                @Override
                                public void onEndCentering(float normalizedScale, PointF normalizedCenter, boolean isCanceled, boolean isCanceledButInMove) {
                                    // The centered view becomes the resume point, so the first
                                    // play through continueTravelling travels back to it before
                                    // the player starts.
                                    mCurrentMatrix = new Matrix(mRecordView.getGigapixelCurrentMatrix());
                                    if (mRecordView != null) {
                                        // The callback may not run on the UI thread, so
                                        // PrepareAudioHandler is bound to the main looper and
                                        // prepareAudio runs there.
                                        new PrepareAudioHandler(mRecordView, storytelling).sendEmptyMessage(PrepareAudioHandler.PREPARE_AUDIO);
                                    }
                                }
                            }
                    );
                }
            }
        }
    }

    /**
     * If details is open, this closes details and does not open info. If info is already open,
     * only the statistics event is sent. Opening info also hides the gigapixel map.
     */
    @Override
    public void onInfoSelected() {
        if(!TextUtils.isEmpty(mSCArtwork.Hash)) {
            Helper.sendBroadCastEvent(mContext.get(), SCEventBroadcastReceiver.SC_GIGAPIXELINFO_EVENT, mSCArtwork.Hash, null,null);
        }
        if (mIsDetailsVisible) {
            hideFragmentDetailsRecord(true, true);
        } else if (!mIsInfoVisible) {
            if (!mIsInfoRelatedExpanded) {
                mRecordView.doFragmentInfoExpandRelated();
                mIsInfoRelatedExpanded = true;
            }
            if (mIsTablet) {
                mRecordView.hideFragmentButtons();
                mRecordView.hideBackButton();
            }
            showFragmentInfoRecord(mRecordView, true, false);
            hideMapGigapixel();
        }
    }

    /**
     * If info is open, this only closes it. Otherwise paddings are set before the panel is shown,
     * so the gigapixel leaves room for it. A non-null storytelling swaps the details list for that
     * storytelling's own details.
     */
    @Override
    public void onDetailsSelected(SCStorytelling storytelling) {
        this.mCurrentStorytelling = storytelling;
        if (mIsInfoVisible) {
            hideFragmentInfoRecord(true);
        } else if (!mIsDetailsVisible) {
            if (mIsTablet) {
                mRecordView.hideFragmentButtons();
                mRecordView.hideBackButton();
            }
            setPaddingsGigapixel();
            if (storytelling != null) {
                mRecordView.addOrUpdateFragmentDetailsRecord(
                        storytelling.details,
                        mSCArtwork.literals,
                        mSCArtwork.menuColor
                );
                if(!TextUtils.isEmpty(mSCArtwork.Hash)) {
                    Helper.sendBroadCastEvent(mContext.get(), SCEventBroadcastReceiver.SC_GIGAPIXELSTORYTELLING_EVENT, mSCArtwork.Hash, String.valueOf(storytelling.idStorytelling),null);
                }

            }
            showFragmentDetailsRecord(mRecordView, true, false);
        }
    }

    /**
     * pauseAudio saves the current matrix if none is saved yet, so a later play resumes from this
     * view.
     */
    @Override
    public void onFichaAudioExit() {
        if (mRecordView != null) {
            mRecordView.hideFragmentAudio();
            mRecordView.showFragmentButtons();
            mRecordView.showBackButton();
            mRecordView.showToolbar();
            pauseAudio();
            mAudioVisible = false;
        }
        if(!TextUtils.isEmpty(mSCArtwork.Hash)) {
            Helper.sendBroadCastEvent(mContext.get(), SCEventBroadcastReceiver.SC_AUDIOSTOPPED_EVENT, mSCArtwork.Hash, null,null);
        }
    }

    /**
     * Playback goes through continueTravelling, which first travels back to a saved matrix when
     * one exists.
     */
    @Override
    public void playAudio() {
        mRecordView.hideToolbar();
        continueTravelling();
    }

    /**
     * Forces the normal layer and clears the resume point. When the current storytelling, or the
     * artwork-level audio tour, has travels, the gigapixel is scaled to fit the screen over 300 ms
     * with the velo shown, and HIDE_VELO removes the velo when scaling ends. For the artwork-level
     * tour, this check looks only at the travels list and not at the enable flag.
     */
    @Override
    public void startAudio() {
        setNormalModeGigapixel();
        mCurrentMatrix = null;
        boolean hasTravels = mCurrentStorytelling != null ?
                mCurrentStorytelling.audioTravels != null && mCurrentStorytelling.audioTravels.size() > 0
                : mSCArtwork.Gigapixel != null && mSCArtwork.Gigapixel.Audiotours != null && mSCArtwork.Gigapixel.Audiotours.travels != null;

        if (hasTravels) {
            mRecordView.showVelo(false);
            mRecordView.scaleGigapixelToAdjustScreen(new ScalingGigapixelRunnable.OnGigapixelScalingListener() {
                @Override
                public void onStartScaling() {
                }

                @Override
                public void onEndScaling(float totalFactor, PointF totalOffset, boolean isCanceled) {
                    Message message = mViewHandler.obtainMessage(ViewHandler.HIDE_VELO);
                    mViewHandler.sendMessage(message);
                }
            }, 300);
        }
    }

    /**
     * Types.get(0) is treated as the normal layer; an empty Types list throws. Both the layer and
     * the botonera mode are reset.
     */
    private void setNormalModeGigapixel() {
        if (mSCArtwork.Gigapixel != null) {
            SCGigapixelType gigaType = mSCArtwork.Gigapixel.Types.get(0);
            changeGigapixelMode(gigaType);
            Message message = mViewHandler.obtainMessage(ViewHandler.CHANGE_BOTONERA_TO_NORMAL, gigaType);
            mViewHandler.sendMessage(message);
        }
    }

    @Override
    public void pauseAudio() {
        pauseAudio(true);
    }

    /**
     * Only the first pause after a clear stores a matrix; later pauses keep the older one.
     * doVisorGigapixelTouchMove passes false, so a drag does not overwrite the view captured at
     * touch-down.
     */
    private void pauseAudio(boolean saveMatrix) {
        if (mRecordView != null) {
            mRecordView.pauseAudioPlayer();
            mRecordView.stopCurrentTravelling();
            if (mCurrentMatrix == null && saveMatrix) {
                mCurrentMatrix = new Matrix(mRecordView.getGigapixelCurrentMatrix());
            }
        }
    }

    /**
     * Clearing the resume point means the next play starts the player without travelling back.
     */
    @Override
    public void stopAudio() {
        mCurrentMatrix = null;
        if (mRecordView != null) {
            mRecordView.hideToolbar();
            mRecordView.stopAudioPlayer();
        }
    }

    /**
     * A travel whose position and size are all -1 means fit the whole image to the screen. Any
     * other travel runs on layer 0 with centered alignment, using the travel's own Duration rather
     * than the duration argument.
     */
    @Override
    public void executeTravellingFichaAudio(int duration, SCAudioTour travel) {
        if (travel.Position.X == -1 && travel.Position.Y == -1 && travel.Size.Width == -1 && travel.Size.Height == -1) {
            mRecordView.scaleGigapixelToAdjustScreen(null, 300);
        } else {
            executeTravellingGigapixel(
                    travel,
                    0,
                    Enumerations.TravellingHorizontalAlign.CENTER,
                    Enumerations.TravellingVerticalAlign.CENTER
            );
        }
    }

    /**
     * While a tour with travels is active, dragging stops the player and the travelling. The
     * matrix saved at touch-down is kept, so the tour later resumes from the view the user started
     * from.
     */
    @Override
    public void doVisorGigapixelTouchMove() {
        boolean hasTravels = mCurrentStorytelling != null ?
                mCurrentStorytelling.audioTravels != null && mCurrentStorytelling.audioTravels.size() > 0
                : mSCArtwork.Gigapixel != null && mSCArtwork.Gigapixel.Audiotours != null && mSCArtwork.Gigapixel.Audiotours.enable == 1 && mSCArtwork.Gigapixel.Audiotours.travels != null;
        if (hasTravels) {
            pauseAudio(false);
        }
    }

    /**
     * Example: touch-down saves the current matrix, a drag pauses the tour, and play then travels
     * back to the saved matrix through continueTravelling before the audio continues.
     */
    @Override
    public void doVisorGigapixelTouchDown() {
        boolean hasTravels = mCurrentStorytelling != null ?
                mCurrentStorytelling.audioTravels != null && mCurrentStorytelling.audioTravels.size() > 0
                : mSCArtwork.Gigapixel != null && mSCArtwork.Gigapixel.Audiotours != null && mSCArtwork.Gigapixel.Audiotours.enable == 1 && mSCArtwork.Gigapixel.Audiotours.travels != null;
        if (hasTravels) {
            if (mCurrentMatrix == null) {
                mCurrentMatrix = new Matrix(mRecordView.getGigapixelCurrentMatrix());
            }
        }
    }

    @Override
    public void doTapGesture() {
        doTap();
    }

    /**
     * Goes through the public pauseAudio, so the current view is saved as the resume point if none
     * is saved yet.
     */
    @Override
    public void doDoubleTapGesture() {
        pauseAudio();
    }

    /**
     * The target layer is Types[travelLayout], unless that is already the botonera mode, in which
     * case it is Types[travel.Layer]. Example: travelLayout 1 while Types[1] is active and
     * travel.Layer 0 switches to Types[0]. The modes are compared by reference. Portrait aligns
     * the hotspot center-top and landscape left-center. CHANGE_MODE switches the layer 200 ms
     * after the travelling ends.
     */
    @Override
    public void changeGigapixelNewModeLink(int travelLayout, final SCTravel travel) {
        final Context context = mContext.get();
        if (context == null) {
            return;
        }
        if (mSCArtwork == null || mSCArtwork.Gigapixel == null) {
            return;
        }
        Enumerations.TravellingHorizontalAlign horizontalAlign;
        Enumerations.TravellingVerticalAlign verticalAlign;
        if (mIsVertical) {
            horizontalAlign = Enumerations.TravellingHorizontalAlign.CENTER;
            verticalAlign = Enumerations.TravellingVerticalAlign.TOP;
        } else {
            horizontalAlign = Enumerations.TravellingHorizontalAlign.LEFT;
            verticalAlign = Enumerations.TravellingVerticalAlign.CENTER;
        }

        SCGigapixelType _typeToChange = mSCArtwork.Gigapixel.Types.get(travelLayout);
        if (mRecordView.getBotoneraCurrentMode() == _typeToChange) {
            _typeToChange = mSCArtwork.Gigapixel.Types.get(travel.Layer);
        }
        Hotspot hotspot = new Hotspot(travel.Position.X, travel.Position.Y, travel.Size.Width, travel.Size.Height, travel.rotation);
        SCGigapixelType finalTypeToChange = _typeToChange;
        mRecordView.executeTravellingGigapixel(
                hotspot,
                TRAVELLING_DURATION_DEFAULT_MILIS,
                0,
                horizontalAlign, verticalAlign,
                new OnActionTravellingListener() {
                    @Override
                    public void onStartTravelling() {
                    }

                    @Override
                    public void onTravelling(float porcentage, PointF currentPos) {
                    }

                    @Override
                    public void onEndTravelling() {
                        Message message = mViewHandler.obtainMessage(ViewHandler.CHANGE_MODE);
                        message.obj = finalTypeToChange;
                        mViewHandler.sendMessageDelayed(message,200);
                    }
                });
        if(!TextUtils.isEmpty(mSCArtwork.Hash)) {
            Helper.sendBroadCastEvent(context, SCEventBroadcastReceiver.SC_GIGAPIXELDETAILVIEWED_EVENT, mSCArtwork.Hash, String.valueOf(travel.idDetail),null);
        }
    }

    /**
     * Closes panels in the order social, details, then info. Only when none is open does it toggle
     * the chrome with mIsTapped. hideSystemUI runs on every path.
     */
    private void doTap() {
        if (mIsSocialVisible) {
            hideFragmentSocialRecord(true);
            deleteScreenShot();
            if (!mIsDetailsVisible && !mIsInfoVisible) {
                mRecordView.showFragmentButtons();
                mRecordView.showBackButton();
                mRecordView.expandToolbarWidthToRight();
            }
            mViewHandler.postDelayed(new RunnableTapSocial(mRecordView).invoke(), 200);
        } else if (mIsDetailsVisible) {
            hideFragmentDetailsRecord(true, true);
            mRecordView.showFragmentButtons();
            mRecordView.showBackButton();
            if (mHasMap) {
                mPresenterHandler.removeMessages(PresenterHandler.SHOW_MAP_GIGAPIXEL);
                mPresenterHandler.removeMessages(PresenterHandler.HIDE_MAP_GIGAPIXEL);
                showMapGigapixel();
            }
        } else if (mIsInfoVisible) {
            hideFragmentInfoRecord(true);
            mRecordView.showFragmentButtons();
            mRecordView.showBackButton();
            mRecordView.unTintToolbar();
            if (mIsSocialVisible) {
                mRecordView.expandToolbarWidthToRight();
                hideFragmentSocialRecord(true);
                deleteScreenShot();
            }
            if (mHasMap) {
                mPresenterHandler.removeMessages(PresenterHandler.SHOW_MAP_GIGAPIXEL);
                mPresenterHandler.removeMessages(PresenterHandler.HIDE_MAP_GIGAPIXEL);
                showMapGigapixel();
            }
        } else {
            // mIsTapped true means the chrome is hidden. This tap restores it, or only the audio
            // buttons while the audio panel is open, and shows the map without checking mHasMap.
            if (mIsTapped) {
                if (mAudioVisible) {
                    mRecordView.showButtonsFragmentAudio();
                } else {
                    mRecordView.showFragmentButtons();
                    mRecordView.showToolbar();
                    mRecordView.showBackButton();
                }
                mPresenterHandler.removeMessages(PresenterHandler.SHOW_MAP_GIGAPIXEL);
                mPresenterHandler.removeMessages(PresenterHandler.HIDE_MAP_GIGAPIXEL);
                showMapGigapixel();
            } else {
                mRecordView.hideFragmentButtons();
                mRecordView.hideToolbar();
                mRecordView.hideBackButton();
                if (mAudioVisible) {
                    mRecordView.hideButtonsFragmentAudio();
                }
                if (mHasMap) {
                    mPresenterHandler.removeMessages(PresenterHandler.SHOW_MAP_GIGAPIXEL);
                    mPresenterHandler.removeMessages(PresenterHandler.HIDE_MAP_GIGAPIXEL);
                    hideMapGigapixel();
                }
            }
            // The toggle flips only in this branch, so closing a panel does not change the chrome
            // state.
            mIsTapped = !mIsTapped;
        }
        mRecordView.hideSystemUI();
    }

    /**
     * Two steps: fragments are added at once, and the z-order and button bar follow 1500 ms later.
     * The orientation lock taken while the viewer loaded is released here.
     */
    @Override
    public void endGigapixelFullScreenAnimation() {
        Message message = mPresenterHandler.obtainMessage(PresenterHandler.END_GIGAPIXEL_ANIMATION_ADD_FRAGMENTS);
        mPresenterHandler.sendMessage(message);

        message = mPresenterHandler.obtainMessage(PresenterHandler.END_GIGAPIXEL_ANIMATION_FINAL_OPS);
        mPresenterHandler.sendMessageDelayed(message, 1500);
        mRecordView.doLockOrientacion(false);
    }

    /**
     * A gigapixel artwork takes precedence over Photo3D. An artwork with neither ignores the
     * event.
     */
    @Override
    public void dispatchVisorTouchEvent(MotionEvent ev) {

        if (mSCArtwork.Gigapixel != null) {
            mRecordView.dispatchVisorGigapixelTouchEvent(ev);
        } else if (mSCArtwork.Photo3D != null) {
            mRecordView.dispatchVisor3DTouchEvent(ev);
        }
    }

    /**
     * Rebinds the activity, the orientation and the shared view handler. The visibility flags are
     * copied first because the silent hides below reset them. Paddings are reapplied for the new
     * orientation when details was open. Panels are restored after 400 ms and reordered after 500
     * ms.
     */
    @Override
    public void onConfigurationChanged(Activity context) {
        this.mContext = new WeakReference<>(context);
        this.mIsVertical = Helper.getScreenOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
        mViewHandler = new ViewHandler(mContext, mRecordView, this);
        mRecordView.updateInfoAdapter();
        pauseAudio();
        boolean visibleTmpInfo = mIsInfoVisible;
        boolean visibleTmpDetails = mIsDetailsVisible;
        boolean visibleTmpSocial = mIsSocialVisible;
        hideFragmentInfoRecord(false);
        hideFragmentDetailsRecord(false, false);
        hideFragmentSocialRecord(false);
        if (visibleTmpDetails) {
            setPaddingsGigapixel();
        }
        mViewHandler.postDelayed(new RunnableConfigurationChanged(mRecordView).invoke(), 500);
        mViewHandler.postDelayed(new RunnableConfigurationChangedShow(mRecordView, visibleTmpInfo, visibleTmpDetails, visibleTmpSocial).invoke(), 400);

    }

    /**
     * Info wins over details when both flags were set. Social is restored independently on top of
     * either.
     */
    private class RunnableConfigurationChangedShow {
        private final boolean isDetailsVisible;
        private final boolean isSocialVisible;
        private final boolean isInfoVisible;
        private WeakReference<MainInterfaces.OnRecordActivityView> mRecordViewRef;

        private RunnableConfigurationChangedShow(MainInterfaces.OnRecordActivityView view, boolean visibleTmpInfo, boolean visibleTmpDetails, boolean visibleTmpSocial) {
            this.isInfoVisible = visibleTmpInfo;
            this.isDetailsVisible = visibleTmpDetails;
            this.isSocialVisible = visibleTmpSocial;
            mRecordViewRef = new WeakReference<>(view);
        }

        /**
         * Restores panels with fromOrientationChanged true. The view is held weakly, so nothing
         * happens if it has been collected.
         */
        private Runnable invoke() {
            return new Runnable() {
                @Override
                public void run() {
                    MainInterfaces.OnRecordActivityView view = mRecordViewRef.get();
                    if (view != null) {
                        if (isInfoVisible) {
                            showFragmentInfoRecord(view, true, true);
                        } else if (isDetailsVisible) {
                            showFragmentDetailsRecord(view, true, true);
                        }
                        if (isSocialVisible) {
                            showFragmentSocialRecord(true, true);
                        }
                    }
                }
            };
        }
    }

    /**
     * Reads mIsVertical when it runs, not when it is posted, so it follows the newest orientation.
     */
    private class RunnableConfigurationChanged {
        private WeakReference<MainInterfaces.OnRecordActivityView> mRecordViewRef;

        RunnableConfigurationChanged(MainInterfaces.OnRecordActivityView view) {
            mRecordViewRef = new WeakReference<>(view);
        }

        private Runnable invoke() {
            return new Runnable() {
                @Override
                public void run() {
                    MainInterfaces.OnRecordActivityView view = mRecordViewRef.get();
                    if (view != null) {
                        // Portrait only raises the toolbar. Landscape raises the details, info and
                        // social panels in that order.
                        if (mIsVertical) {
                            view.bringToFrontToolBar();
                        } else {
                            view.bringToFrontDetails();
                            view.bringToFrontInfo();
                            view.bringToFrontSocial();
                        }
                    }
                }
            };
        }
    }

    /**
     * Runs presenter steps on the looper of the thread that built the presenter. Callers remove
     * pending SHOW and HIDE map messages before queuing new ones, so only the latest request takes
     * effect.
     */
    private static class PresenterHandler extends Handler {
        static final int END_GIGAPIXEL_ANIMATION_ADD_FRAGMENTS = 0;
        static final int END_GIGAPIXEL_ANIMATION_FINAL_OPS = 1;
        static final int SHOW_MAP_GIGAPIXEL = 2;
        static final int HIDE_MAP_GIGAPIXEL = 3;
        private final WeakReference<RecordActivityPresenterImpl> presenter;

        PresenterHandler(RecordActivityPresenterImpl presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecordActivityPresenterImpl pres = presenter.get();
            if (pres != null)
                switch (msg.what) {
                    case END_GIGAPIXEL_ANIMATION_ADD_FRAGMENTS:
                        pres.addFragments();
                        break;
                    case END_GIGAPIXEL_ANIMATION_FINAL_OPS:
                        pres.addFragmentsFinalOps();
                        break;
                    case SHOW_MAP_GIGAPIXEL:
                        pres.showMapGigapixel();
                        break;
                    case HIDE_MAP_GIGAPIXEL:
                        pres.hideMapGigapixel();
                        break;
                }
        }
    }

    /**
     * Routes view updates through a handler. For CHANGE_MODE and CHANGE_BOTONERA_TO_NORMAL,
     * msg.obj must be an SCGigapixelType. Unknown codes fall through without effect.
     */
    private static class ViewHandler extends Handler {
        static final int HIDE_VELO = 0;
        static final int HIDE_VELO_AND_PLAY = 1;
        private static final int CHANGE_MODE = 3;
        private static final int CHANGE_BOTONERA_TO_NORMAL = 4;
        private final WeakReference<Activity> mContext;
        private final WeakReference<MainInterfaces.OnRecordActivityView> mRecordView;
        private final WeakReference<RecordActivityPresenterImpl> mPresenter;

        ViewHandler(WeakReference<Activity> mContext, MainInterfaces.OnRecordActivityView view, RecordActivityPresenterImpl presenter) {
            this.mContext = mContext;
            this.mRecordView = new WeakReference<>(view);
            this.mPresenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HIDE_VELO: {
                    MainInterfaces.OnRecordActivityView view = mRecordView.get();
                    if (view != null) {
                        view.hideVelo();
                    }
                    break;
                }
                case CHANGE_MODE:
                case CHANGE_BOTONERA_TO_NORMAL: {
                    Context context = mContext.get();
                    RecordActivityPresenterImpl presenter = mPresenter.get();
                    MainInterfaces.OnRecordActivityView view = mRecordView.get();

                    // A mode message is dropped whenever the activity, presenter or view has been
                    // collected.
                    if (context == null || presenter == null || view == null) {
                        return;
                    }
                    SCGigapixelType gigaType = (SCGigapixelType) msg.obj;
                    view.setBotoneraNewMode(gigaType);
                    // Only CHANGE_MODE also switches the gigapixel layer
                    if (msg.what == CHANGE_MODE) {
                        presenter.changeGigapixelMode(gigaType);
                    }
                    break;
                }
                case HIDE_VELO_AND_PLAY: {
                    MainInterfaces.OnRecordActivityView view = mRecordView.get();
                    if (view != null) {
                        view.hideVelo();
                        view.playAudioPlayer();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Created for each AudioTour centering and bound to the main looper, so prepareAudio runs on
     * the UI thread. It holds the storytelling weakly, so nothing is prepared if that object has
     * been collected.
     */
    private static class PrepareAudioHandler extends Handler {
        static final int PREPARE_AUDIO = 1;
        private final WeakReference<MainInterfaces.OnRecordActivityView> mRecordView;
        private final WeakReference<SCStorytelling> mStorytelling;

        PrepareAudioHandler(MainInterfaces.OnRecordActivityView view, SCStorytelling storytelling) {
            super(Looper.getMainLooper());
            this.mRecordView = new WeakReference<>(view);
            this.mStorytelling = new WeakReference<>(storytelling);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PREPARE_AUDIO: {
                    MainInterfaces.OnRecordActivityView view = mRecordView.get();
                    if (view != null) {
                        SCStorytelling storytelling = mStorytelling.get();
                        if (storytelling != null) {
                            view.prepareAudio(storytelling.audio, storytelling.audioTravels);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Reports a failed artwork load as SC_ERROR_EVENT. Nothing is sent when the artwork id is
     * empty or the Activity is gone.
     */
    private static class LoadErrorHandler extends Handler {
        private final WeakReference<Activity> mContext;
        private String mIdArtWork;
        private String mCodeError;
        private String mDescError;

        LoadErrorHandler(Activity context, String idArtWork, String codeError, String descError) {
            this.mContext = new WeakReference<>(context);
            this.mIdArtWork = idArtWork;
            this.mCodeError = codeError;
            this.mDescError = descError;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context context = mContext.get();
            if (context != null && !TextUtils.isEmpty(mIdArtWork)) {
                Helper.sendBroadCastEvent(context, SCEventBroadcastReceiver.SC_ERROR_EVENT, mIdArtWork, mCodeError, mDescError);
            }
        }
    }

    /**
     * Re-shows the social button after the panel hides. The view is held weakly, so a destroyed
     * view is skipped.
     */
    private class RunnableTapSocial {
        private WeakReference<MainInterfaces.OnRecordActivityView> mRecordViewRef;

        RunnableTapSocial(MainInterfaces.OnRecordActivityView view) {
            mRecordViewRef = new WeakReference<>(view);
        }

        private Runnable invoke() {
            return new Runnable() {
                @Override
                public void run() {
                    MainInterfaces.OnRecordActivityView view = mRecordViewRef.get();
                    if (view != null) {
                        view.showButtonSocial();
                    }
                }
            };
        }
    }

    /**
     * The first matrix the viewer reports becomes the resume point until playback or stopAudio
     * clears it.
     */
    @Override
    public void onInitialized(Matrix initialMatrix) {
        mCurrentMatrix = new Matrix(initialMatrix);
    }

    /**
     * Rotation is fixed at 0. A null Duration falls back to TRAVELLING_DURATION_DEFAULT_MILIS, so
     * a stop without Duration travels for 1000 ms.
     */
    private void executeTravellingGigapixel(SCAudioTour travel, int travelLayout, Enumerations.TravellingHorizontalAlign horizontalAlign, Enumerations.TravellingVerticalAlign verticalAlign) {
        if (mRecordView != null && travel != null) {
            Hotspot hotspot = new Hotspot(travel.Position.X, travel.Position.Y, travel.Size.Width, travel.Size.Height, 0);
            executeTravelling(hotspot, travelLayout, travel.Duration != null ? travel.Duration.intValue() : TRAVELLING_DURATION_DEFAULT_MILIS,
                    horizontalAlign, verticalAlign);
        }
    }

    /**
     * Switches to the normal layer before every audio tour travelling, so the travel always runs
     * on Types[0]. The listener does nothing.
     */
    private void executeTravelling(Hotspot hotspot, int travelLayout, int duration, Enumerations.TravellingHorizontalAlign horizontalAlign, Enumerations.TravellingVerticalAlign verticalAlign) {
        setNormalModeGigapixel();
        mRecordView.executeTravellingGigapixel(
                hotspot,
                duration,
                travelLayout,
                horizontalAlign,
                verticalAlign,
                new OnActionTravellingListener() {
                    @Override
                    public void onStartTravelling() {

                    }

                    @Override
                    public void onTravelling(float porcentage, PointF currentPoint) {

                    }

                    @Override
                    public void onEndTravelling() {

                    }
                });
    }

    /**
     * Only the exact string "1" shows the watermark. Null or any other value leaves the view
     * unchanged.
     */
    private void setWaterMarkvisibility() {
        if (mSCArtwork.Watermark != null) {
            if (mSCArtwork.Watermark.equals("1")) {
                mRecordView.setWaterMarkVisible();
            }
        }
    }

    /**
     * Success stores the artwork, promotes audio tours and sets the watermark, then either
     * refreshes the button bar or builds the viewer and reports the load. An error that still
     * returns an artwork takes the build path, skipping the watermark and ignoring updateOnly. An
     * error with no artwork shows a toast and sends SC_ERROR_EVENT. Cancellation finishes the
     * screen.
     */
    private void downloadAndParseJSON(final boolean vieneDeBack, final boolean updateOnly) {
        DownloaderJSONArtWorkRunnable.OnJSONDownloadedListener listener = new DownloaderJSONArtWorkRunnable.OnJSONDownloadedListener() {
            @Override
            public void onDownloaded(SCArtwork sCArtwork) {
                mSCArtwork = sCArtwork;
                configTypeStoryTelling(mSCArtwork);
                setWaterMarkvisibility();
                if (updateOnly) {
                    ButtonsConfig buttonsConfig = getButtonsConfig();
                    ArrayList<SCStorytelling> storytellingList = getScStorytellings();
                    ArrayList<SCVideoOffline> videosOfflinesList = getScVideosOffline();
                    mRecordView.onNewArtworkLoaded(mSCArtwork, buttonsConfig, storytellingList,videosOfflinesList);
                } else {
                    // addFragmentsAfterJSONLoaded runs before sendLoadingStatistic, so the
                    // statistic reads the artwork just stored.
                    addFragmentsAfterJSONLoaded(sCArtwork);
                    sendLoadingStatistic(vieneDeBack);
                }
                Log.i(TAG, "Finished download");
            }

            @Override
            public void onError(final SCArtwork sCArtwork, final String codigo, final String descripcion) {
                if (sCArtwork != null) {
                    configTypeStoryTelling(sCArtwork);
                    addFragmentsAfterJSONLoaded(sCArtwork);
                    sendLoadingStatistic(vieneDeBack);
                } else {
                    final Activity _activity = mContext.get();
                    if (_activity != null) {

                        Toast.makeText(_activity, "Error getting ArtWork:".concat(descripcion), Toast.LENGTH_LONG).show();
                        mRecordView.hideVelo();
                        mRecordView.showSystemUI();
                        // The error is reported through a Handler created in this callback, which
                        // uses the calling thread's Looper. The hash comes from the configured
                        // selected artwork, since no artwork was parsed.
                        LoadErrorHandler errorHandler = new LoadErrorHandler(_activity, mSCConfiguration.getExhibition().getSelectedArtwork().Hash, codigo, descripcion);
                        Message msg = errorHandler.obtainMessage();
                        errorHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onCanceled() {
                mRecordView.finish();
            }
        };
        // A non-empty explicit JSON URL wins. Otherwise the artwork is looked up by project,
        // exhibition iso and the selected artwork's Hash. Both calls pass the cache flag.
        if (!TextUtils.isEmpty(mSCConfiguration.getUrlJSON())) {
            mDownloaderJSONArtWorkRunnable = HelperJSON.getArtWork(mContext.get(), mSCConfiguration.getUrlJSON(), listener, mSCConfiguration.isUseCacheJSON());
        } else {
            mDownloaderJSONArtWorkRunnable = HelperJSON.getArtWork(mContext.get(), mSCConfiguration.getProject(), mSCConfiguration.getExhibition().iso, mSCConfiguration.getExhibition().getSelectedArtwork().Hash, listener, mSCConfiguration.isUseCacheJSON());
        }
    }

    /**
     * Changes the list in place: each AudioGuia entry with at least one audio travel becomes
     * AudioTour. A gigapixel's list is used even when a Photo3D is also present.
     */
    private void configTypeStoryTelling(SCArtwork artWork){
        ArrayList<SCStorytelling> storytelling = null;
        if(artWork.Gigapixel != null){
            storytelling = artWork.Gigapixel.Storytelling;
        } else if(artWork.Photo3D != null){
            storytelling = artWork.Photo3D.Storytelling;
        }
        if(storytelling != null){
            for(SCStorytelling st: storytelling){
                if(st.type == Enumerations.TypeMultiStorytelling.AudioGuia.Value()){
                    if(st.audioTravels != null && st.audioTravels.size() > 0){
                        st.type = Enumerations.TypeMultiStorytelling.AudioTour.Value();
                    }
                }
            }
        }
    }

    private void sendLoadingStatistic(boolean vieneDeBack) {
        Context context = mContext.get();
        if (context == null || mSCArtwork == null) {
            return;
        }
        // Nothing is reported when returning via back. The event codes depend on whether a return
        // stack exists: gigapixel sends SC_ARTWORKVIEWED as the main channel and
        // SC_RELATEDARTWORKVIEWED_EVENT as a nested one, and Photo3D sends SC_3DOBJECTVIEWED and
        // SC_RELATED3DOBJECTVIEWED.
        if (!vieneDeBack && !TextUtils.isEmpty(mSCArtwork.Hash)) {
            // A null or empty return stack means the artwork was opened directly, which counts as
            // the main channel.
            boolean loadingMainChannel = true;
            if (mParamsToReturn != null && mParamsToReturn.size() > 0) {
                loadingMainChannel = false;
            }
            if (mSCArtwork.Gigapixel != null) {
                // Skipped once onRecordActivityResumed has already sent SC_ARTWORKVIEWED, so the
                // load is not counted twice.
                if (!artworkStatRegistered) {
                    if (loadingMainChannel) {
                        Helper.sendBroadCastEvent(context, SCEventBroadcastReceiver.SC_ARTWORKVIEWED, mSCArtwork.Hash, mSCArtwork.Title,null);
                    } else {
                        Helper.sendBroadCastEvent(context, SCEventBroadcastReceiver.SC_RELATEDARTWORKVIEWED_EVENT, mSCArtwork.Hash, mSCArtwork.Title,null);
                    }
                }
            } else if (mSCArtwork.Photo3D != null) {
                if (loadingMainChannel) {
                    Helper.sendBroadCastEvent(context, SCEventBroadcastReceiver.SC_3DOBJECTVIEWED, mSCArtwork.Hash, mSCArtwork.Title,null);
                } else {
                    Helper.sendBroadCastEvent(context, SCEventBroadcastReceiver.SC_RELATED3DOBJECTVIEWED, mSCArtwork.Hash, mSCArtwork.Title,null);
                }
            }
        }
    }

    /**
     * For Photo3D, any files still to download make the view show the download bundle and toolbar;
     * otherwise the model is shown at once. getGigapixelData is evaluated before mHasMap is read
     * as the next argument, so the flag already reflects this artwork. An artwork with neither
     * viewer reaches addFragmentGigapixel with null data.
     */
    private void addFragmentsAfterJSONLoaded(SCArtwork sCArtwork) {
        this.mSCArtwork = sCArtwork;
        if (sCArtwork.Photo3D != null) {
            Activity activity = mContext.get();
            if (activity != null) {
                SCPhoto3D photo3D = sCArtwork.Photo3D;
                ArrayList<String> urls = Helper.getUrlsToDownload(activity, photo3D);
                if (urls.size() > 0) {
                    mRecordView.hideVelo();
                    mRecordView.showToolbarAnimated();
                    mRecordView.hideShare();
                    mRecordView.drawUpdateBundle(urls, sCArtwork.literals.ErrorDescargaModelo);
                } else {
                    // The orientation stays locked until the viewer reports it has finished
                    // loading.
                    mRecordView.doLockOrientacion(true);
                    mRecordView.showViewerModel3D(photo3D, Color.parseColor(photo3D.Background));
                }
            }
        } else {
            mRecordView.doLockOrientacion(true);
            mRecordView.addFragmentGigapixel(getGigapixelData(sCArtwork), mSCConfiguration.getPreloadedLevel(), mHasMap);
        }
    }

    @Override
    public void onErrorLoadImagesModeloInteraction() {
        mRecordView.finish();
    }

    /**
     * Called once the Photo3D bundle has downloaded. The bundle view is replaced by the model
     * viewer, and the orientation is locked again for the load.
     */
    @Override
    public void onLoadedImagesInteraction() {
        mRecordView.doLockOrientacion(true);
        mRecordView.showVelo(true);
        mRecordView.removeUpdateBundle();
        SCPhoto3D p = mSCArtwork.Photo3D;
        mRecordView.showViewerModel3D(p, Color.parseColor(p.Background));
    }

    @Override
    public void onVisorModeloTapGesture() {
        doTap();
    }

    /**
     * Deletes each cached frame from index 0 to Frames-1, named Pattern + index + SUFIX_URL_MODELO
     * + ".jpg". Example: Frames 3 deletes indexes 0, 1 and 2, so the next open downloads them
     * again. The toast and finish are posted to the view handler.
     */
    @Override
    public void onVisorModeloLoadModelError() {
        final Activity _activity = mContext.get();
        if (_activity == null) {
            return;
        }
        SCPhoto3D p = mSCArtwork.Photo3D;
        String fileName;
        for (int i = 0; i < p.Frames; i++) {
            fileName = CacheHelper.getGeneralCacheFileName(
                    _activity,
                    p.Pattern.concat(String.valueOf(i)).concat(Constants.SUFIX_URL_MODELO).concat(".jpg")
            );
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        }
        mViewHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(_activity, mSCArtwork.literals.ErrorDescargaModelo, Toast.LENGTH_LONG).show();
                mRecordView.finish();
            }
        });
    }

    /**
     * Same two-step fragment setup as endGigapixelFullScreenAnimation, but the orientation is
     * unlocked first.
     */
    @Override
    public void onVisorModeloLoadFinished() {
        mRecordView.doLockOrientacion(false);
        Message message = mPresenterHandler.obtainMessage(PresenterHandler.END_GIGAPIXEL_ANIMATION_ADD_FRAGMENTS);
        mPresenterHandler.sendMessage(message);

        message = mPresenterHandler.obtainMessage(PresenterHandler.END_GIGAPIXEL_ANIMATION_FINAL_OPS);
        mPresenterHandler.sendMessageDelayed(message, 1500);
    }

    @Override
    public void onRecordActivityResumed() {
        // Sent on every resume. Setting artworkStatRegistered stops sendLoadingStatistic from
        // sending the gigapixel load event as well. A layer other than "normal" (compared
        // case-insensitively) is reported as SC_ARTWORKVIEWED_DIFFERENT_MODE.
        if(mSCArtwork!=null && !TextUtils.isEmpty(mSCArtwork.Hash)) {
            Helper.sendBroadCastEvent(mContext.get(), SCEventBroadcastReceiver.SC_ARTWORKVIEWED, mSCArtwork.Hash, mSCArtwork.Title, null);
            artworkStatRegistered = true;
            if(actualType!=null && !actualType.Name.equalsIgnoreCase("normal")){
                Helper.sendBroadCastEvent(mContext.get(), SCEventBroadcastReceiver.SC_ARTWORKVIEWED_DIFFERENT_MODE, mSCArtwork.Hash, actualType.Name,null);
            }
        }
        ExhibitionProject.startTimeOutTimer();
    }

    @Override
    public void onNewExhibitionSelected(SCExhibition exhibition) {
        // The presenter passes itself to getExistingInstance. The new language iso is set before
        // the artworks for the selected exhibition are downloaded.
        ExhibitionProject exhibitionProject = ExhibitionProject.getExistingInstance(this);
        exhibitionProject.setIdioma(exhibition.iso);
        Log.i(TAG, "Se va a descargar la exhibition " + exhibition.language);
        exhibitionProject.downloadArtworksForSelectedExhibition();
    }

    //============================================================================================//
    //===============================================PRIVATE======================================//
    private GigapixelData getGigapixelData(SCArtwork sCArtwork) {
        GigapixelData gigapixelData = null;
        if (sCArtwork.Gigapixel != null) {
            SCGigapixelSize size = new SCGigapixelSize(sCArtwork.Gigapixel.size);
            SCGigapixelType type = sCArtwork.Gigapixel.Types.get(0);
            String url = sCArtwork.Gigapixel.Url.concat(type.URL);
            int tileSize = sCArtwork.Gigapixel.TileSize;
            int initialLevel = Integer.parseInt(type.Level);
            mHasMap = sCArtwork.Gigapixel.map;

            String localPath = ExhibitionProject.getArtworkLocalPathFromUrl(url);
            FileToDownload fileToDownload = new FileToDownload(url, localPath);

            Integer backgroundColor = !TextUtils.isEmpty(sCArtwork.Gigapixel.Background) ? Color.parseColor(sCArtwork.Gigapixel.Background) : null;
            gigapixelData = new GigapixelData(size, tileSize, new Mode(fileToDownload, initialLevel), backgroundColor);
        }
        return gigapixelData;
    }

    /**
     * The audio tour button is set only when there is no storytelling. Layers show only when the
     * button bar allows it and there are at least two types. Without storytelling, details also
     * needs at least one travel. Example: details allowed, no storytelling and an empty Travels
     * list hides details.
     */
    private ButtonsConfig getButtonsConfig() {
        ButtonsConfigBuilder configBuilder = new ButtonsConfigBuilder()
                .setVideoVisible(mSCArtwork.buttonBar.isVideoVisible())
                .setInfoVisible(mSCArtwork.buttonBar.isInfoVisible())
                .setRotationVisible(mSCArtwork.buttonBar.isRotationVisible())
                .setLanguagesVisible(mSCArtwork.buttonBar.isLanguagesVisible())
                .setAltExhibitions(mSCConfiguration.getAltExhibitions());
        configBuilder.setSelectedExhibition(mSCConfiguration.getExhibition());
        configBuilder.setHelpVisible(mSCArtwork.buttonBar.isHelpVisible());
        configBuilder.setHelpNavigation(mSCArtwork.literals.helpNavigation);
        configBuilder.setHelpButtonbar(mSCArtwork.literals.helpButtonbar);
        configBuilder.setHelpHomeButton(mSCArtwork.literals.helpHomeButton);
        configBuilder.setHelpRotationButton(mSCArtwork.literals.helpRotationButton);
        configBuilder.setHelpArtcardButton(mSCArtwork.literals.helpArtcardButton);
        configBuilder.setHelpStorytellingButton(mSCArtwork.literals.helpStorytellingButton);
        configBuilder.setHelpVideoButton(mSCArtwork.literals.helpVideoButton);
        configBuilder.setHelpLayersButton(mSCArtwork.literals.helpLayersButton);
        configBuilder.setHelpLanguagesButton(mSCArtwork.literals.helpLanguagesButton);
        configBuilder.setHelphelpButton(mSCArtwork.literals.helphelpButton);
        configBuilder.setHelpZoomButton(mSCArtwork.literals.helpZoomButton);

        boolean hasStoryTelling = hasStoryTelling();

        if (!hasStoryTelling && mSCArtwork.Gigapixel != null && mSCArtwork.Gigapixel.Audiotours != null) {
            configBuilder.setAudioTour(mSCArtwork.Gigapixel.Audiotours.enable == 1);
        }
        if (mSCArtwork.buttonBar.isModesVisible()) {
            if (mSCArtwork.Gigapixel != null && mSCArtwork.Gigapixel.Types != null && mSCArtwork.Gigapixel.Types.size() > 1) {
                configBuilder.setModesVisible(true);
                configBuilder.setTypes(mSCArtwork.Gigapixel.Types);
            } else {
                configBuilder.setModesVisible(false);
            }
        } else {
            configBuilder.setModesVisible(false);
        }
        if (!hasStoryTelling) {
            if ((mSCArtwork.Gigapixel != null && mSCArtwork.Gigapixel.Travels != null && mSCArtwork.Gigapixel.Travels.size() > 0)
                    || (mSCArtwork.Photo3D != null && mSCArtwork.Photo3D.Travels != null && mSCArtwork.Photo3D.Travels.size() > 0)) {
                configBuilder.setDetailsVisible(mSCArtwork.buttonBar.isDetailsVisible());
            } else {
                configBuilder.setDetailsVisible(false);
            }
        } else {
            configBuilder.setDetailsVisible(mSCArtwork.buttonBar.isDetailsVisible());
        }
        return configBuilder.createBotoneraConfig();
    }

    /**
     * Takes the saved matrix's translation as the target point and the smaller of its two scales
     * as the target scale. Example: scales 2 and 2.5 give 2. It travels there in 300 ms on the
     * normal layer, then clears the matrix and posts HIDE_VELO_AND_PLAY. With no saved matrix, the
     * player starts directly.
     */
    private void continueTravelling() {
        if (mCurrentMatrix != null) {
            mRecordView.showVelo(false);
            setNormalModeGigapixel();
            float[] values = new float[9];

            mCurrentMatrix.getValues(values);

            float x = values[Matrix.MTRANS_X];
            float y = values[Matrix.MTRANS_Y];
            float scale = Math.min(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
            PointF center = new PointF(x, y);
            mRecordView.executeTravellingGigapixel(
                    center, scale, 300,
                    0, Enumerations.TravellingHorizontalAlign.CENTER, Enumerations.TravellingVerticalAlign.CENTER,
                    new OnActionTravellingListener() {
                        @Override
                        public void onStartTravelling() {
                        }

                        @Override
                        public void onTravelling(float percent, PointF currentPosition) {
                        }

                        @Override
                        public void onEndTravelling() {
                            mCurrentMatrix = null;
                            Message message = mViewHandler.obtainMessage(ViewHandler.HIDE_VELO_AND_PLAY, mRecordView);
                            mViewHandler.sendMessage(message);
                        }
                    });
        } else {
            mRecordView.playAudioPlayer();
        }
    }

    /**
     * Takes the view as a parameter so the delayed restore can pass its weakly held view. The flag
     * is set even when the activity is gone and nothing was shown.
     */
    private void showFragmentInfoRecord(MainInterfaces.OnRecordActivityView view, boolean setupResources, boolean fromOrientationChanged) {
        Context context = mContext.get();
        if (context != null) {
            if (mIsVertical) {
                view.showFragmentInfoRecordVertical(setupResources, fromOrientationChanged);
            } else {
                view.showFragmentInfoRecordHorizontal(setupResources, fromOrientationChanged);
            }
            view.hideFragmentButtons();
            view.hideBackButton();
        }
        mIsInfoVisible = true;
    }

    /**
     * Uses mRecordView rather than a passed view. The flag is set even without an activity.
     */
    private void showFragmentSocialRecord(boolean setupSocial, boolean fromOrientationChanged) {
        Context context = mContext.get();
        if (context != null) {
            if (mIsVertical) {
                mRecordView.showFragmentSocialRecordVertical(setupSocial, fromOrientationChanged);
            } else {
                mRecordView.showFragmentSocialRecordHorizontal(setupSocial, fromOrientationChanged);
            }
        }
        mIsSocialVisible = true;
    }

    /**
     * The flag is cleared on every call, whether or not the activity still exists.
     */
    private void hideFragmentSocialRecord(boolean animate) {
        Context context = mContext.get();
        if (context != null) {
            if (mIsVertical) {
                mRecordView.hideFragmentSocialRecordVertical(animate);
            } else {
                mRecordView.hideFragmentSocialRecordHorizontal(animate);
            }
        }
        mIsSocialVisible = false;
    }

    /**
     * Hides the botonera and back button while the details panel is open. The flag is set even
     * without an activity.
     */
    private void showFragmentDetailsRecord(MainInterfaces.OnRecordActivityView view, boolean setupResources, boolean fromOrientationChanged) {
        Context context = mContext.get();
        if (context != null) {
            if (mIsVertical) {
                view.showFragmentDetailsRecordVertical(setupResources, fromOrientationChanged);
            } else {
                view.showFragmentDetailsRecordHorizontal(setupResources, fromOrientationChanged);
            }
            view.hideFragmentButtons();
            view.hideBackButton();
        }
        mIsDetailsVisible = true;
    }

    /**
     * Sends SC_GIGAPIXELINFOFINISHED_EVENT on every call, including the silent hides done on
     * rotation. The toolbar is always untinted because the tint applies only while info is open.
     */
    private void hideFragmentInfoRecord(boolean setupResources) {
        if(mSCArtwork != null && !TextUtils.isEmpty(mSCArtwork.Hash)) {
            Helper.sendBroadCastEvent(mContext.get(), SCEventBroadcastReceiver.SC_GIGAPIXELINFOFINISHED_EVENT, mSCArtwork.Hash,null,null);
        }
        Context context = mContext.get();
        if (context != null) {
            if (mIsVertical) {
                mRecordView.hideFragmentInfoRecordVertical(setupResources);
            } else {
                mRecordView.hideFragmentInfoRecordHorizontal(setupResources);
            }
        }
        // unTintToolbar is called through mRecordView even when the activity has been collected.
        mRecordView.unTintToolbar();
        mIsInfoVisible = false;
    }

    /**
     * Stores canRemoveDetails for the endHideFragment* callbacks and removes the gigapixel
     * paddings. SC_GIGAPIXELDETAILFINISHED_EVENT is sent on every call, including the silent hide
     * done on rotation.
     */
    private void hideFragmentDetailsRecord(boolean setupResources, boolean canRemoveDetails) {
        this.mCanRemoveDetails = canRemoveDetails;
        Context context = mContext.get();
        if (context != null) {
            if (mIsVertical) {
                mRecordView.hideFragmentDetailsRecordVertical(setupResources);
            } else {
                mRecordView.hideFragmentDetailsRecordHorizontal(setupResources);
            }
        }
        if (mSCArtwork != null && mSCArtwork.Gigapixel != null) {
            mRecordView.removePaddingsGigapixel();
        }
        if(mSCArtwork != null && !TextUtils.isEmpty(mSCArtwork.Hash)) {
            Helper.sendBroadCastEvent(context, SCEventBroadcastReceiver.SC_GIGAPIXELDETAILFINISHED_EVENT, mSCArtwork.Hash,null,null);
        }
        mIsDetailsVisible = false;
    }

    /**
     * Gigapixel only. Portrait passes the panel height as the second padding argument, and
     * landscape passes the panel width as the first.
     */
    private void setPaddingsGigapixel() {
        if (mSCArtwork.Gigapixel != null) {
            if (mIsVertical) {
                int maxHeight = Helper.getFichaInfoHeight(mContext.get());
                mRecordView.setPaddingsGigapixel(0, maxHeight);
            } else {
                int maxWidth = Helper.getFichaInfoWidth(mContext.get());
                mRecordView.setPaddingsGigapixel(maxWidth, 0);
            }
        }
    }

    /**
     * When there are several layers and the destination differs from the current one, the view
     * switches to Types[0] before travelling. CHANGE_MODE then moves to the destination 200 ms
     * after arrival, if details is still open. Example: current Types[0] and travel.Layer 2
     * travels on Types[0] and then shows Types[2]. Photo3D jumps to the travel's frame instead.
     */
    @Override
    public void executeTravellingFichaDetallesDetalle(final SCTravel travel) {
        final Context context = mContext.get();
        if (context == null) {
            return;
        }
        if (mSCArtwork.Gigapixel != null) {
            Enumerations.TravellingHorizontalAlign horizontalAlign;
            Enumerations.TravellingVerticalAlign verticalAlign;

            if (mIsVertical) {
                horizontalAlign = Enumerations.TravellingHorizontalAlign.CENTER;
                verticalAlign = Enumerations.TravellingVerticalAlign.TOP;
            } else {
                horizontalAlign = Enumerations.TravellingHorizontalAlign.LEFT;
                verticalAlign = Enumerations.TravellingVerticalAlign.CENTER;
            }
            Hotspot hotspot = new Hotspot(travel.Position.X, travel.Position.Y, travel.Size.Width, travel.Size.Height, travel.rotation);
            final SCGigapixelType _typeCurrent;
            final SCGigapixelType _typeDest;

            if (mSCArtwork.Gigapixel.Types.size() > 1) {
                _typeCurrent = mRecordView.getBotoneraCurrentMode();
                _typeDest = mSCArtwork.Gigapixel.Types.get(travel.Layer);

                if (_typeCurrent != _typeDest) {
                    changeGigapixelMode(mSCArtwork.Gigapixel.Types.get(0));
                    Message message = mViewHandler.obtainMessage(ViewHandler.CHANGE_BOTONERA_TO_NORMAL);
                    message.obj = mSCArtwork.Gigapixel.Types.get(0);
                    mViewHandler.sendMessage(message);
                }
            } else {
                _typeCurrent = null;
                _typeDest = null;
            }
            mRecordView.executeTravellingGigapixel(
                    hotspot,
                    TRAVELLING_DURATION_DEFAULT_MILIS,
                    0,
                    horizontalAlign,
                    verticalAlign,
                    new OnActionTravellingListener() {
                        @Override
                        public void onStartTravelling() {
                            // The map is shown while the camera moves and hidden
                            // TIME_MILIS_DELAY_MAP_GIGAPIXEL after arrival. Clearing pending
                            // messages first stops an older hide from firing mid-move.
                            if (mIsDetailsVisible && mHasMap) {
                                mPresenterHandler.removeMessages(PresenterHandler.SHOW_MAP_GIGAPIXEL);
                                mPresenterHandler.removeMessages(PresenterHandler.HIDE_MAP_GIGAPIXEL);
                                Message message = mPresenterHandler.obtainMessage(PresenterHandler.SHOW_MAP_GIGAPIXEL);
                                mPresenterHandler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onTravelling(float porcentage, PointF currentPos) {
                        }

                        @Override
                        public void onEndTravelling() {
                            if (mIsDetailsVisible) {
                                if (_typeCurrent != null && _typeDest != null && _typeCurrent != _typeDest) {
                                    Message message = mViewHandler.obtainMessage(ViewHandler.CHANGE_MODE);
                                    message.obj = _typeDest;
                                    mViewHandler.sendMessageDelayed(message,200);
                                }
                                Message message = mPresenterHandler.obtainMessage(PresenterHandler.HIDE_MAP_GIGAPIXEL);
                                mPresenterHandler.sendMessageDelayed(message, TIME_MILIS_DELAY_MAP_GIGAPIXEL);
                            }
                        }
                    }
            );
            if(!TextUtils.isEmpty(mSCArtwork.Hash)) {
                Helper.sendBroadCastEvent(context, SCEventBroadcastReceiver.SC_GIGAPIXELDETAILVIEWED_EVENT, mSCArtwork.Hash, String.valueOf(travel.idDetail),null);
            }
        } else if (mSCArtwork.Photo3D != null) {
            mRecordView.executeTravellingModel3d(travel.frame, travel.Position.X, travel.Position.Y, travel.Size.Height);
            if(!TextUtils.isEmpty(mSCArtwork.Hash)) {
                Helper.sendBroadCastEvent(context, SCEventBroadcastReceiver.SC_3DOBJECTDETAILVIEWED_EVENT, mSCArtwork.Hash,null,null);
            }
        }
    }

    /**
     * The flag stays true from then on, so onAudioSelected with no storytelling does not prepare
     * the artwork audio again.
     */
    @Override
    public void onRecordAudioReady(boolean pauseAudio) {
        mIsAudioPrepared = true;
        if (pauseAudio) {
            pauseAudio();
        } else {
            playAudio();
        }
    }

    /**
     * Tinting applies only in portrait with info open: off the top gives an opaque white toolbar
     * and tinted buttons, and back at the top removes the tint. Landscape always removes the tint.
     */
    @Override
    public void OnScrollHigherChange(boolean scrollOnTop) {
        if (mIsInfoVisible) {
            if (mIsVertical) {
                if (scrollOnTop) {
                    mRecordView.unTintToolbar();
                } else {
                    mRecordView.tintToolbar(Color.argb(255, 255, 255, 255));
                    mRecordView.tintButtonsToolbar(COLOR_TINT_BUTTONS_TOOLBAR);
                }
            } else {
                mRecordView.unTintToolbar();
            }
        }
    }

    @Override
    public void OnSocialSelected() {
        // A second select while the panel is open is ignored.
        if (!mIsSocialVisible) {
            mRecordView.hideFragmentButtons();
            mRecordView.hideBackButton();
            showFragmentSocialRecord(true, false);
            mRecordView.bringToFrontSocial();
            mRecordView.hideButtonSocial();
        }
    }

    /**
     * Takes a viewer bitmap, scales it to 480 px wide, writes it as PNG under FILE_SOCIAL_TMP_NAME
     * on external storage, and returns that File. It returns null when the artwork has neither
     * viewer, the view gives no bitmap, or the save fails.
     */
    private File doScreenShot() {
        File file = null;
        Bitmap gigapixelFinalImage;
        if (mSCArtwork.Gigapixel != null) {
            gigapixelFinalImage = mRecordView.getScreenShotGigapixel();
        } else if (mSCArtwork.Photo3D != null) {
            gigapixelFinalImage = mRecordView.getScreenShotModel3d();
        } else {
            gigapixelFinalImage = null;
        }
        if (gigapixelFinalImage != null) {
            Bitmap resizedImage = getScreenShotResized(gigapixelFinalImage);
            if (resizedImage != gigapixelFinalImage) {
                gigapixelFinalImage.recycle();
            }
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            resizedImage.compress(Bitmap.CompressFormat.PNG, 100, bs);
            byte[] byteArray = bs.toByteArray();
            boolean saveOK = Helper.saveFileNametoSDExt(mContext.get(), byteArray, FILE_SOCIAL_TMP_NAME);
            if (saveOK) {
                String filename = Helper.getPathFileExt(mContext.get());
                file = new File(filename, FILE_SOCIAL_TMP_NAME);
            }
            gigapixelFinalImage.recycle();
        }
        return file;
    }

    private void deleteScreenShot() {
        Helper.deleteFileExt(mContext.get(), FILE_SOCIAL_TMP_NAME);
    }

    /**
     * Width is fixed at 480 and height keeps the aspect ratio. Example: 1920x1080 has an aspect of
     * about 1.778, so the height is round(480 / 1.778) = 270. The source is recycled when a new
     * bitmap was created.
     */
    private Bitmap getScreenShotResized(Bitmap gigapixelFinalImage) {
        Bitmap resizedBitmap = null;
        if (gigapixelFinalImage != null) {
            int desiredWidth = 480;
            float aspectRatio = gigapixelFinalImage.getWidth() / (float) gigapixelFinalImage.getHeight();
            int desiredHeight = Math.round(desiredWidth / aspectRatio);
            resizedBitmap = Bitmap.createScaledBitmap(gigapixelFinalImage, desiredWidth, desiredHeight, true);
            if (resizedBitmap != gigapixelFinalImage) {
                gigapixelFinalImage.recycle();
            }

        }
        return resizedBitmap;
    }

    /**
     * Info is added when the button bar allows it. Details is added only when allowed and the
     * artwork has at least one travel. Social needs the share option and a viewer. Audio is added
     * when there is any storytelling or the artwork has its own Audio.
     */
    private void addFragments() {
        if (mSCArtwork.buttonBar.isInfoVisible()) {
            mRecordView.hideHandlerFragmentInfoRecord(false);
            mRecordView.addOrUpdateFragmentInfoRecord(mSCArtwork);
        }

        boolean hasDetails = mSCArtwork.buttonBar.isDetailsVisible() && (mSCArtwork.Gigapixel != null || mSCArtwork.Photo3D != null);
        if (hasDetails) {
            mRecordView.hideHandlerFragmentDetailsRecord(false);
            if (mSCArtwork.Gigapixel != null && mSCArtwork.Gigapixel.Travels != null && mSCArtwork.Gigapixel.Travels.size() > 0) {
                mRecordView.addOrUpdateFragmentDetailsRecord(
                        mSCArtwork.Gigapixel.Travels,
                        mSCArtwork.literals,
                        mSCArtwork.menuColor
                );
            } else if (mSCArtwork.Photo3D != null && mSCArtwork.Photo3D.Travels != null && mSCArtwork.Photo3D.Travels.size() > 0) {
                mRecordView.addOrUpdateFragmentDetailsRecord(
                        mSCArtwork.Photo3D.Travels,
                        mSCArtwork.literals,
                        mSCArtwork.menuColor
                );
            }
        }

        if (mSCConfiguration.isShareButtonShown() && (mSCArtwork.Gigapixel != null || mSCArtwork.Photo3D != null)) {
            mRecordView.hideHandlerFragmentSocialRecord(false);
            mRecordView.addFragmentSocial();
        }

        if (hasStoryTelling()) {
            mRecordView.addFragmentAudio(mSCArtwork.menuColor);
        } else {
            if (!TextUtils.isEmpty(mSCArtwork.Audio)) {
                mRecordView.addFragmentAudio(mSCArtwork.menuColor);
            }
        }
    }

    /**
     * Skipped when the activity is gone. The raise order differs: portrait raises the toolbar last
     * and landscape raises it first. The button bar is built the same way in both mCanScrollInfo
     * branches, and only the true branch also opens info.
     */
    private void addFragmentsFinalOps() {
        Activity activity = mContext.get();
        if (activity == null) {
            return;
        }
        if (mIsVertical) {
            mRecordView.bringToFrontDetails();
            mRecordView.bringToFrontInfo();
            mRecordView.bringToFrontSocial();
            mRecordView.bringToFrontToolBar();
        } else {
            mRecordView.bringToFrontToolBar();
            mRecordView.bringToFrontDetails();
            mRecordView.bringToFrontInfo();
            mRecordView.bringToFrontSocial();
        }

        ButtonsConfig buttonsConfig = getButtonsConfig();
        ArrayList<SCStorytelling> storytellingList = getScStorytellings();
        ArrayList<SCVideoOffline> videosOfflinesList = getScVideosOffline();
        if (mCanScrollInfo) {
            mRecordView.addOrUpdateFragmentButtons(buttonsConfig, storytellingList,videosOfflinesList);
            mRecordView.showBackButton();
            mRecordView.showToolbarAnimated();
            onInfoSelected();
        } else {
            mRecordView.addOrUpdateFragmentButtons(buttonsConfig, storytellingList,videosOfflinesList);
            mRecordView.showBackButton();
            mRecordView.showToolbarAnimated();
        }
        if (mSCConfiguration.isShareButtonShown()) {
            mRecordView.showShare();
        } else {
            mRecordView.hideShare();
        }
        mRecordView.hideFlProgress();
        mRecordView.hideVelo();

        ExhibitionProject.startTimeOutTimer();
    }

    @Override
    public void onSocialFichaClick(String hashTag) {
        Activity activity = mContext.get();
        if (activity == null) {
            return;
        }
        mRecordView.showVelo(false);
        // Every "#" is removed from the tag. Example: "#art" becomes "art", inserted into the
        // hashtag page URL.
        String url = String.format("https://twitter.com/hashtag/%s", hashTag.replace("#", ""));
        Helper.openIntentLink(activity, url, RecordActivity.INFO_SOCIAL_ACTIVITY_IDX);

    }

    @Override
    public void onLinkRecordClick(String url) {
        Activity activity = mContext.get();
        if (activity == null) {
            return;
        }
        // showVelo is called before the link opens with INFO_LINK_ACTIVITY_IDX.
        mRecordView.showVelo(false);
        Helper.openIntentLink(activity, url, RecordActivity.INFO_LINK_ACTIVITY_IDX);
    }

    @Override
    public void openSocialApplication(ActivityInfo actinfo, String appLabel) {
        Activity activity = mContext.get();
        if (activity == null) {
            return;
        }
        // showVelo is called before the screenshot is taken. If no file is produced, nothing is
        // opened.
        mRecordView.showVelo(false);
        File fileScreenShot = doScreenShot();
        // Shared and reported (SC_GIGAPIXELDETAILSHARED_EVENT for gigapixel,
        // SC_3DOBJECTDETAILSHARED_EVENT for Photo3D) only when the screenshot was saved.
        if (fileScreenShot != null) {
            if(!TextUtils.isEmpty(mSCArtwork.Hash)) {
                if (mSCArtwork.Gigapixel != null) {
                    Helper.sendBroadCastEvent(activity, SCEventBroadcastReceiver.SC_GIGAPIXELDETAILSHARED_EVENT, mSCArtwork.Hash,appLabel,null);
                } else if (mSCArtwork.Photo3D != null) {
                    Helper.sendBroadCastEvent(activity, SCEventBroadcastReceiver.SC_3DOBJECTDETAILSHARED_EVENT, mSCArtwork.Hash,appLabel,null);
                }
            }
            Helper.openIntentShare(mContext.get(), actinfo, null, fileScreenShot, RecordActivity.INFO_SOCIALAPP_ACTIVITY_IDX);
        }
    }

    /**
     * Copies the exhibition, replaces its artworks with a single entry for idVirtualTour and
     * selects index 0. The new configuration reuses the project, alternative exhibitions, share
     * option, preload level and cache flag. The current configuration is pushed onto the return
     * stack. Example: stack [A] on screen B opens C with stack [A, B], disposes the gigapixel and
     * finishes this activity.
     */
    @Override
    public void onRelatedClick(String idVirtualTour) {
        Activity activity = mContext.get();
        if (activity == null) {
            return;
        }
        mRecordView.showVelo(true);

        SCExhibition exhibition = mSCConfiguration.getExhibition().dameCopia();
        exhibition.getArtworks().Artworks = new ArrayList<>(1);
        SCArtWork artWork = new SCArtWork(idVirtualTour);
        exhibition.getArtworks().Artworks.add(artWork);
        exhibition.setSelectedArtworkIndex(activity, 0);
        SCConfiguration configuration = new SCConfiguration(
                mSCConfiguration.getProject(),
                exhibition,
                mSCConfiguration.getAltExhibitions(),
                mSCConfiguration.isShareButtonShown(),
                mSCConfiguration.getPreloadedLevel(),
                mSCConfiguration.isUseCacheJSON()
        );
        if (mParamsToReturn == null) {
            mParamsToReturn = new ArrayList<>();
        }
        mParamsToReturn.add(mSCConfiguration);
        mRecordView.GigapixelFragmentRemoveAndDispose();
        Helper.openIntentRecord(activity, configuration, mParamsToReturn, false, RecordActivity.RECORDACTIVITY_IDX, false);
        activity.finish();
    }

    @Override
    public void onBackPressed() {
        if (canFinish()) {
            mRecordView.doAnimationAndExit();
        }
        // SC_ARTWORKFINISHED is sent on every back press, including one that only closes an
        // overlay.
        if (mSCArtwork != null && !TextUtils.isEmpty(mSCArtwork.Hash)) {
            Helper.sendBroadCastEvent(mContext.get(), SCEventBroadcastReceiver.SC_ARTWORKFINISHED, mSCArtwork.Hash,null,null);
        }
    }

    /**
     * With a non-empty stack, the last entry is popped and reopened with the remaining stack.
     * Example: [A, B] reopens B with [A]. This activity finishes in every case once it exists.
     */
    @Override
    public void doExitBack() {
        Activity activity = mContext.get();
        if (activity == null) {
            return;
        }
        if (mParamsToReturn != null && !mParamsToReturn.isEmpty()) {

            mRecordView.GigapixelFragmentRemoveAndDispose();
            SCConfiguration configuration = mParamsToReturn.get(mParamsToReturn.size() - 1);
            mParamsToReturn.remove(configuration);

            Helper.openIntentRecord(activity,
                    configuration,
                    mParamsToReturn,
                    true,
                    RecordActivity.RECORDACTIVITY_IDX, true);
        }
        activity.finish();
    }

    /**
     * Removal after the hide animation happens only for artworks with storytelling, whose details
     * list onDetailsSelected replaces per storytelling, and only after a hide that allowed
     * removal.
     */
    @Override
    public void endHideFragmentVertical(boolean setupResources, boolean isDetailsHidden, boolean togglePaused) {
        if (hasStoryTelling()) {
            if (mRecordView != null && isDetailsHidden &&  mCanRemoveDetails) {
                mRecordView.removeDetailsFragment();
            }
        }
    }

    /**
     * Same rule as the vertical callback, for the landscape hide animation.
     */
    @Override
    public void endHideFragmentHorizontal(boolean setupResources, boolean isDetailsHidden, boolean togglePaused) {
        if (hasStoryTelling()) {
            if (mRecordView != null && isDetailsHidden &&  mCanRemoveDetails) {
                mRecordView.removeDetailsFragment();
            }
        }
    }

    /**
     * Only a hiding social panel changes the velo, to its transparent style.
     */
    @Override
    public void startHideFragmentVertical(boolean isSocial, boolean isDetails, boolean isInfo) {
        if (isSocial) {
            mRecordView.doSocialTransparentVelo();
        }
    }

    /**
     * Same as the vertical case: only the social panel changes the velo.
     */
    @Override
    public void startHideFragmentHorizontal(boolean isSocial, boolean isDetails, boolean isInfo) {
        if (isSocial) {
            mRecordView.doSocialTransparentVelo();
        }
    }

    /**
     * A social panel starting to show switches the velo to its dark style.
     */
    @Override
    public void startShowFragmentHorizontal(boolean isSocial, boolean isDetails, boolean isInfo) {
        if (isSocial) {
            mRecordView.doSocialDarkVelo();
        }
    }

    @Override
    public void startShowFragmentVertical(boolean isSocial, boolean isDetails, boolean isInfo) {
        if (isSocial) {
            mRecordView.doSocialDarkVelo();
        }
    }

    @Override
    public void endShowFragmentHorizontal(boolean isSocial, boolean isDetails, boolean isInfo) {
    }

    @Override
    public void endShowFragmentVertical(boolean isSocial, boolean isDetails, boolean isInfo) {
    }

    /**
     * Stops the travelling in progress before the next track and returns to the normal layer.
     * mCurrentMatrix is left as it is.
     */
    @Override
    public void onNextPreviousAudio() {
        if (mRecordView != null) {
            mRecordView.stopCurrentTravelling();
        }
        setNormalModeGigapixel();
    }

    private void sendAudioEvent() {
    }

    /**
     * True when either viewer's storytelling list has at least one entry.
     */
    private boolean hasStoryTelling() {
        return (mSCArtwork.Gigapixel != null
                && mSCArtwork.Gigapixel.Storytelling != null
                && mSCArtwork.Gigapixel.Storytelling.size() > 0)
                ||
                (mSCArtwork.Photo3D != null && mSCArtwork.Photo3D.Storytelling != null
                        && mSCArtwork.Photo3D.Storytelling.size() > 0);
    }

    /**
     * The gigapixel list wins, even when it is null and a Photo3D list also exists.
     */
    @Nullable
    private ArrayList<SCStorytelling> getScStorytellings() {
        return mSCArtwork.Gigapixel != null
                ? mSCArtwork.Gigapixel.Storytelling
                : mSCArtwork.Photo3D != null
                ? mSCArtwork.Photo3D.Storytelling
                : null;
    }

    @Nullable
    private ArrayList<SCVideoOffline> getScVideosOffline() {
        return mSCArtwork.VideosOffline;
    }

    /**
     * Does nothing when there is no view. The view call itself does not check mHasMap.
     */
    private void showMapGigapixel() {
        if (mRecordView != null) {
            mRecordView.setVisibleMapGigapixel(true);
        }
    }

    private void hideMapGigapixel() {
        if (mRecordView != null) {
            mRecordView.setVisibleMapGigapixel(false);
        }
    }

    //==============================EXIBITION==================//
    @Override
    public void onExhibitionsDownloaded() {

    }

    @Override
    public void onExhibitionsCanceled() {

    }

    @Override
    public void onExhibitionsError(String numError, String descError) {

    }

    /**
     * Finds the current artwork by Hash in the refreshed list and selects it. If it is not found,
     * the exhibition's existing selection stays. The exhibition is then stored and init(false,
     * true) reloads the artwork without the velo. If no ExhibitionProject instance exists, nothing
     * changes.
     */
    @Override
    public void onArtworksDownloaded() {
        Activity activity = mContext.get();
        if (activity == null) {
            return;
        }
        Log.i(TAG, "Se han descargado las artworks de la exhibition " + mSCConfiguration.getExhibition().language);
        ExhibitionProject exhibitionProject = ExhibitionProject.getExistingInstance(this);
        if (exhibitionProject == null) {
            return;
        }
        SCExhibition selectedExhibition = exhibitionProject.getSelectedExhibition();
        SCArtWorks updatedArtWorks = selectedExhibition.getArtworks();
        if (mSCArtwork != null && !TextUtils.isEmpty(mSCArtwork.Hash)) {
            for (int i = 0; i < updatedArtWorks.Artworks.size(); i++) {
                if (updatedArtWorks.Artworks.get(i).Hash.equals(mSCArtwork.Hash)) {
                    selectedExhibition.setSelectedArtworkIndex(activity, i);
                    break;
                }
            }
        }
        mSCConfiguration.setExhibition(selectedExhibition);
        init(false, true);
    }

    @Override
    public void onArtworksCanceled() {

    }

    @Override
    public void onArtworksError(String errorNum, String errorDesc) {

    }

    //==============================ERRORS=======================//
    @Override
    public void onViewerError(String message) {

    }

    @Override
    public void startGigapixelFullScreenAnimation(Matrix resultMatrix) {

    }
}
