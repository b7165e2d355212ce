/*
 * Builds and runs the button bar for a record screen from a ButtonsConfig and lists of
 * storytellings and offline videos, which arrive as fragment arguments or through updateFragment.
 * configFragment shows or hides each button's frame and wires its click to the host activity's
 * OnRecordButtonsFragmentListener. Buttons with several choices (modes, several storytellings,
 * several videos, languages) open an untitled Dialog placed above the button by positionDialog,
 * and picking a row dismisses it and reports the choice. Show, dismiss and cancel listeners keep
 * per-dialog showing flags. On a configuration change, closeAndDismissAllDialogs uses those flags
 * to close the open dialogs and have DialogReopenHandler reopen them 500 ms later. Mode icons and
 * language flags are fetched with DownloaderImageRunnable on the ThreadExecutor pool and posted
 * back to the buttons on the UI thread.
 */
package galvarix.jallelia.com.secondcanvas.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.controls.ViewItemLangBottom;
import galvarix.jallelia.com.secondcanvas.controls.ViewItemLangMedium;
import galvarix.jallelia.com.secondcanvas.controls.ViewItemLangTop;
import galvarix.jallelia.com.secondcanvas.controls.ViewItemModeBase;
import galvarix.jallelia.com.secondcanvas.controls.ViewItemModeBottom;
import galvarix.jallelia.com.secondcanvas.controls.ViewItemModeMedium;
import galvarix.jallelia.com.secondcanvas.controls.ViewItemModeTop;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.interfaces.IDisposable;
import galvarix.jallelia.com.secondcanvas.pojo.ButtonsConfig;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.pojo.HelpItem;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCGigapixelType;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCStorytelling;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCVideoOffline;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderImageRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.ThreadExecutor;

/**
 * Fragment que contiene la botonera y avisa de las acciones pulsadas
 */
public class RecordButtonsFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM_CONFIG = "config_param";
    /**
     * Keys shared by newInstance, which writes the arguments bundle, and onCreate, which reads it
     * back, so both sides must use the same constants.
     */
    private static final String ARG_PARAM_STORYTELLINGS = "storytelling_param";
    private static final String ARG_PARAM_VIDEOS_OFFLINE = "videosoffline_param";

    // CallBack para la UI
    public CallBack mCallBack;

    /**
     * Shows the exhibition's iso text when that exhibition has bFlags false; configLangButton
     * switches between this text and the mIbLangFlag image.
     */
    private TextView ibLangText;

    // configuración de la botonera
    private ButtonsConfig mConfig;

    // loa lista de posibles storytellings
    private ArrayList<SCStorytelling> mStoryTellings;

    // los posibles videos offline
    private ArrayList<SCVideoOffline> mVideosOffline;

    // los diálogos que podremos mostrar
    private Dialog mDialogModes;
    /**
     * The modes and languages dialogs are rebuilt on every tap of their button. The details and
     * videos dialogs are built on the first tap and then reused while the field is non-null.
     * Setting any of them to null makes the next tap build it again from current data.
     */
    private Dialog mDialogDetails;
    private Dialog mDialogLangs;
    private Dialog mDialogVideosOffline;

    // los modos de obra
    private SCGigapixelType mModoActual;

    // views
    private LinearLayout mLlMainModes;
    /**
     * Row container of the most recently built languages dialog; setSelectedLang returns without
     * effect until getLangsDialog has set it.
     */
    private LinearLayout mLlMainLangs;

    /**
     * Host activity set in onAttach and cleared in onDetach; click and dialog handlers check it
     * for null before calling, so taps after detach only toggle button states.
     */
    private OnRecordButtonsFragmentListener mListener;
    private ImageButton mIbAudio;
    private ImageButton mIbDetails;
    private ImageButton mIbInfo;
    private ImageButton mIbVideo;
    private ImageButton mIbModes;
    private ImageButton mIbHome;
    private ImageButton mIbHelp;
    private ImageButton mIbRotate;
    private ImageButton mIbLangs;
    private ImageView mIbLangFlag;
    /**
     * Created in onCreate. It delays the reopening of the dialogs that closeAndDismissAllDialogs
     * closes.
     */
    private DialogReopenHandler mHandler;

    /**
     * Set to true in a dialog's show listener and to false in its dismiss and cancel listeners.
     * closeAndDismissAllDialogs reads the modes, details and languages flags to decide which
     * dialogs to close and queue for reopening.
     */
    private boolean mIsModesDialogShowing = false;
    private boolean mIsDetailsDialogShowing = false;
    private boolean mIsLangsDialogShowing = false;
    private boolean mIsVideosOfflineDialogShowing = false;

    /**
     * Visibility is switched on these frames rather than on the ImageButtons inside them, so a
     * GONE frame hides its button and takes it out of the bar's layout.
     */
    FrameLayout mFlAudio;
    FrameLayout mFlDetails;
    FrameLayout mFlInfo;
    FrameLayout mFlVideo;
    FrameLayout mFlModes;
    FrameLayout mFlHelp;
    FrameLayout mFlRotate;
    FrameLayout mFlLangs;

    /**
     * The framework recreates fragments through this constructor and restores the arguments
     * bundle, which is why data goes in through newInstance rather than constructor parameters.
     */
    public RecordButtonsFragment() {
        // Required empty public constructor
    }

    /**
     * The animator is chosen by enter alone: fade_in when entering and fade_out when leaving.
     * mCallBack is told about start and end only in two cases: an entering fade on a non-close
     * transition, and a leaving fade on a TRANSIT_FRAGMENT_CLOSE transition. The other two cases
     * run without listeners.
     */
    @Override
    public Animator onCreateAnimator(int transit, final boolean enter, int nextAnim) {
        Animator retorno = null;

        // Any transit value other than TRANSIT_FRAGMENT_CLOSE, including none, takes this branch.
        if (transit != FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                retorno = AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_in);
                // Start and end are forwarded only if mCallBack is set when the animation fires,
                // so a callback assigned later still receives them.
                retorno.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (mCallBack != null) {
                            mCallBack.onAnimationStarted();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (mCallBack != null) {
                            mCallBack.onAnimationStopped();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } else {
                retorno = AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_out);
            }
        } else {
            if (enter) {
                retorno = AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_in);
            } else {
                retorno = AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_out);
                // Same forwarding as the entering case, here attached to the fade-out of a closing
                // transaction.
                retorno.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (mCallBack != null) {
                            mCallBack.onAnimationStarted();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (mCallBack != null) {
                            mCallBack.onAnimationStopped();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
        }
        return retorno;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Each row of the last modes dialog is cast to IDisposable and disposed, so every view added
     * to mLlMainModes must implement that interface. Rows of earlier modes dialogs are no longer
     * referenced here, because getModesDialog overwrites mLlMainModes on each build.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mLlMainModes != null) {
            for (int i = 0; i < mLlMainModes.getChildCount(); i++) {
                ((IDisposable) mLlMainModes.getChildAt(i)).dispose();
            }
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param config      Parameter 1.
     * @param storytellyn Parameter 2.
     * @param videos      Parameter 3.
     * @return A new instance of fragment RecordButtonsFragment.
     */
    public static RecordButtonsFragment newInstance(ButtonsConfig config,
                                                    ArrayList<SCStorytelling> storytellyn,
                                                    ArrayList<SCVideoOffline> videos) {
        // Packs the config and both lists into the arguments bundle that onCreate unpacks. Null
        // lists are stored as null and reach the config methods, which treat null like a missing
        // list.
        RecordButtonsFragment fragment = new RecordButtonsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM_CONFIG, config);
        args.putParcelableArrayList(ARG_PARAM_STORYTELLINGS, storytellyn);
        args.putParcelableArrayList(ARG_PARAM_VIDEOS_OFFLINE, videos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mConfig is read without null checks by configFragment and getHelpItems. The fragment
        // therefore has to be created through newInstance, so that the config is set before
        // onCreateView runs.
        if (getArguments() != null) {
            mConfig = getArguments().getParcelable(ARG_PARAM_CONFIG);
            mStoryTellings = getArguments().getParcelableArrayList(ARG_PARAM_STORYTELLINGS);
            mVideosOffline = getArguments().getParcelableArrayList(ARG_PARAM_VIDEOS_OFFLINE);
        }

        // A no-argument Handler binds to the looper of the calling thread. onCreate runs on the
        // main thread, so the reopen messages run on the UI thread.
        mHandler = new DialogReopenHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View _view = inflater.inflate(R.layout.fragment_ficha_botonera,
                container,
                false);

        // The views must be looked up before configFragment, whose config methods return early
        // when their views are null.
        findControls(_view);

        configFragment();

        // getHelpItems needs real window positions and measured widths. The listener therefore
        // waits for a layout pass that gives the root a non-zero width and height, sends the help
        // items once, and then unregisters itself.
        _view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (_view.getHeight() > 0 && _view.getWidth() > 0) {
                    if (mListener != null) {
                        mListener.showHelp(getHelpItems(),
                                mConfig.getHelpNavigation(),
                                mConfig.getHelpButtonbar());
                    }
                    // Unregistering here makes the automatic help appear once per view creation
                    // instead of on every later relayout.
                    removeOnGlobalLayoutListener(_view, this);
                }
            }
        });

        return _view;
    }

    /**
     * Removes the specified "on global layout" listener from the View's observer.
     */
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View v,
                                                    ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before API 16 only the deprecated removeGlobalOnLayoutListener exists; both calls remove
        // the same listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * findViewById returns null for an id the layout lacks. Most config methods tolerate that, but
     * disabledButtonExceptThis, enableAllButtons and disableAllButtons use mIbInfo and mIbVideo
     * directly, and configLangButton uses the language views directly.
     */
    private void findControls(View view) {
        mFlAudio = view.findViewById(R.id.flAudio);
        mIbAudio = view.findViewById(R.id.ibAudio);

        mFlDetails = view.findViewById(R.id.flDetails);
        mIbDetails = view.findViewById(R.id.ibDetails);

        mFlInfo = view.findViewById(R.id.flInfo);
        mIbInfo = view.findViewById(R.id.ibInfo);

        mFlVideo = view.findViewById(R.id.flVideo);
        mIbVideo = view.findViewById(R.id.ibVideo);

        mFlModes = view.findViewById(R.id.flModes);
        mIbModes = view.findViewById(R.id.ibModes);

        mIbHome = view.findViewById(R.id.ibHome);

        mFlHelp = view.findViewById(R.id.flHelp);
        mIbHelp = view.findViewById(R.id.ibHelp);

        mFlRotate = view.findViewById(R.id.flRotate);
        mIbRotate = view.findViewById(R.id.ibRotate);

        mFlLangs = view.findViewById(R.id.flLangs);
        mIbLangs = view.findViewById(R.id.ibLangs);
        mIbLangFlag = view.findViewById(R.id.ibLangFlag);

        ibLangText = view.findViewById(R.id.ibLangText);
        // Gives the iso text the project's CMS font; the text is filled in later by
        // configLangButton.
        ExhibitionProject.setCMSFont(ibLangText);
    }

    /**
     * Método para actualizar la botonera con nuevos parámetros
     *
     * @param config            Parameter 1.
     * @param storyTellings     Parameter 2.
     * @param videosOffline     Parameter 3.
     */
    public void updateFragment(ButtonsConfig config,
                               ArrayList<SCStorytelling> storyTellings,
                               ArrayList<SCVideoOffline> videosOffline) {
        // Replaces the data and rebuilds the whole bar. It should be called only after
        // onCreateView has found the views, because the rebuild ends in enableAllButtons, which
        // touches mIbInfo directly. The rebuild also clears the cached dialogs and re-enables
        // every button.
        mConfig = config;
        mStoryTellings = storyTellings;
        mVideosOffline = videosOffline;
        configFragment();
    }

    /**
     * Returns one HelpItem per shown button, in the order home, rotate, info, video, details,
     * modes, languages, help. Each item holds that button's help text, its window location and its
     * measured width. The audio button is not listed. The tests repeat the config flags, and the
     * video and languages entries also need non-empty lists, as configVideo and configLangs do.
     * Details is listed whenever its flag is set, even when configDetails hid it for a lone audio
     * storytelling.
     */
    public ArrayList<HelpItem> getHelpItems() {
        ArrayList<HelpItem> ret = new ArrayList<>();
        int[] anchor;
        // Home has no visibility flag, so it is listed whenever its view exists.
        if (mIbHome != null) {
            anchor = new int[2];
            // getLocationInWindow fills [x, y] relative to the window, and both values are zero
            // before layout. That is why onCreateView waits for a sized layout before the first
            // call.
            mIbHome.getLocationInWindow(anchor);
            ret.add(new HelpItem(mConfig.getHelpHomeButton(), anchor, mIbHome.getMeasuredWidth()));
        }
        if (mIbRotate != null && mConfig.isRotationVisible()) {
            anchor = new int[2];
            mIbRotate.getLocationInWindow(anchor);
            ret.add(new HelpItem(mConfig.getHelpRotationButton(), anchor, mIbRotate.getMeasuredWidth()));
        }
        if (mIbInfo != null && mConfig.isInfoVisible()) {
            anchor = new int[2];
            mIbInfo.getLocationInWindow(anchor);
            ret.add(new HelpItem(mConfig.getHelpArtcardButton(), anchor, mIbInfo.getMeasuredWidth()));
        }
        if (mIbVideo != null && mConfig.isVideoVisible()) {
            // Offline videos must also exist, matching the check in configVideo that hides the
            // button when the list is null or empty.
            if (mVideosOffline != null && mVideosOffline.size() != 0) {
                anchor = new int[2];
                mIbVideo.getLocationInWindow(anchor);
                ret.add(new HelpItem(mConfig.getHelpVideoButton(), anchor, mIbVideo.getMeasuredWidth()));
            }
        }
        if (mIbDetails != null && mConfig.isDetailsVisible()) {
            anchor = new int[2];
            mIbDetails.getLocationInWindow(anchor);
            ret.add(new HelpItem(mConfig.getHelpStorytellingButton(), anchor, mIbDetails.getMeasuredWidth()));
        }
        if (mIbModes != null && mConfig.isModosVisible()) {
            anchor = new int[2];
            mIbModes.getLocationInWindow(anchor);
            ret.add(new HelpItem(mConfig.getHelpLayersButton(), anchor, mIbModes.getMeasuredWidth()));
        }
        // The languages entry needs the flag and at least one alternative exhibition, the same
        // test configLangs uses to show the button.
        if (mIbLangs != null && mConfig.isLangsVisible() &&
                mConfig.getAltExhibitions() != null &&
                mConfig.getAltExhibitions().getExhibitions() != null &&
                mConfig.getAltExhibitions().getExhibitions().size() != 0) {
            anchor = new int[2];
            mIbLangs.getLocationInWindow(anchor);
            ret.add(new HelpItem(mConfig.getHelpLanguagesButton(), anchor, mIbLangs.getMeasuredWidth()));
        }
        if (mIbHelp != null && mConfig.isHelpVisible()) {
            anchor = new int[2];
            mIbHelp.getLocationInWindow(anchor);
            ret.add(new HelpItem(mConfig.getHelphelpButton(), anchor, mIbHelp.getMeasuredWidth()));
        }

        return ret;
    }

    /**
     * Re-applies the whole button bar from mConfig and the lists. The modes, details, languages and
     * videos dialog references are cleared so the next click builds them from the new data.
     */
    private void configFragment() {
        // nulificamos los diálogos
        mDialogModes = null;
        // The cleared dialogs captured the old lists and config when they were built. Without this
        // reset, the reused details and videos dialogs would keep showing the old entries.
        mDialogDetails = null;
        mDialogLangs = null;
        mDialogVideosOffline = null;

        // Audio and details both read the storytelling list. A lone AudioTour storytelling, for
        // example, ends up hiding both buttons: configAudio treats it as neither Travels nor a
        // playable AudioGuia, and configDetails hides details for it.
        configAudio(mStoryTellings);
        configDetails(mStoryTellings);
        configInfo();
        configVideo(mVideosOffline);
        // When modes are visible, configModes selects the first type through get(0), so the config
        // must then hold at least one type.
        configModes();
        configHome();
        configHelp();
        configRotate();
        configLangs();

        // descargamos las imágenes de los modos de obra
        downloadImagesAllModes();

        // Leaves the audio, details, info, modes, rotate, video, languages and help buttons
        // enabled after the rebuild, even if a previous action had left some of them disabled.
        enableAllButtons();
    }

    /**
     * The click handler builds the modes dialog anew each time, so it reflects the current types
     * and mModoActual. It also shows the frame again and displays the dialog. Outside the click,
     * the frame follows isModosVisible.
     */
    private void configModes() {

        if (mFlModes == null || mIbModes == null) {
            return;
        }

        if (mConfig.isModosVisible()) {
            mFlModes.setVisibility(View.VISIBLE);
            mIbModes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFlModes.setVisibility(View.VISIBLE);

                    // getModesDialog returns null only when the button has no context; in that
                    // case the tap does nothing.
                    mDialogModes = getModesDialog(view);
                    if (mDialogModes != null) {
                        Window _window = mDialogModes.getWindow();
                        if (_window != null) {
                            // While the window is non-focusable, the activity's system UI
                            // visibility flags are copied onto the dialog's decor view and the
                            // dialog is shown. The focusable flag is cleared only after show, so
                            // the dialog appears with the same system bar state as the activity
                            // and then takes input normally.
                            _window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            _window.getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                            mDialogModes.show();
                            _window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            // updateViewLayout pushes the cleared flag to the window manager,
                            // because the window was already added during show().
                            WindowManager _wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                            _wm.updateViewLayout(_window.getDecorView(), _window.getAttributes());
                        }
                    }
                }
            });

            // por defecto seleccionamos el primer modo de obra
            setMode(mConfig.getTypes().get(0));
        } else {
            mFlModes.setVisibility(View.GONE);
        }
    }

    /**
     * Home is wired whenever its button exists; it has no visibility flag, and it is reported
     * through onHomeSelected.
     */
    private void configHome() {
        if (mIbHome == null) {
            return;
        }

        mIbHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the audio, details, modes, info and video buttons other than the tapped
                // one while the listener runs, then re-enables all of them. A second action can
                // therefore not start from these buttons during the callback.
                disabledButtonExceptThis(view);
                if (mListener != null) {
                    mListener.onHomeSelected();
                }
                enableAllButtons();
            }
        });
    }

    /**
     * When help is visible, a tap sends the same help list as the automatic help after the first
     * layout, recomputed with current positions.
     */
    private void configHelp() {

        if (mFlHelp == null || mIbHelp == null) {
            return;
        }

        if (mConfig.isHelpVisible()) {
            mFlHelp.setVisibility(View.VISIBLE);
            mIbHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disabledButtonExceptThis(view);
                    if (mListener != null) {
                        // getHelpItems is computed at tap time, so positions reflect the current
                        // layout and visibility.
                        mListener.showHelp(getHelpItems(),
                                mConfig.getHelpNavigation(),
                                mConfig.getHelpButtonbar());
                    }
                    enableAllButtons();
                }
            });
        } else {
            mFlHelp.setVisibility(View.GONE);
        }
    }

    /**
     * The languages button is shown only with the flag set and at least one alternative
     * exhibition. It also needs the flag image view; without it the whole method returns early and
     * the frame keeps its layout visibility.
     */
    private void configLangs() {

        if (mFlLangs == null || mIbLangs == null || mIbLangFlag == null) {
            return;
        }

        if (mConfig.isLangsVisible() &&
                mConfig.getAltExhibitions() != null &&
                mConfig.getAltExhibitions().getExhibitions() != null &&
                mConfig.getAltExhibitions().getExhibitions().size() != 0) {

            // mostramos el botón
            mFlLangs.setVisibility(View.VISIBLE);

            // configuramos su comportamiento
            mIbLangs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is read at tap time from the current mConfig, so an updateFragment
                    // done in between is picked up.
                    List<SCExhibition> exhibitions = mConfig.getAltExhibitions().getExhibitions();
                    // Rebuilt on every tap; getLangsDialog returns null for an empty list or a
                    // missing context, and the tap then does nothing.
                    mDialogLangs = getLangsDialog(view, exhibitions);
                    if (mDialogLangs != null) {
                        Window _window = mDialogLangs.getWindow();
                        if (_window != null) {
                            _window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            _window.getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                            mDialogLangs.show();
                            _window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        }
                    }
                }
            });

            // Passing true lets configLangButton switch between the flag image and the iso text
            // for the selected exhibition. getSelectedExhibition must not return null here.
            configLangButton(mConfig.getSelectedExhibition(), true);

        } else {
            mFlLangs.setVisibility(View.GONE);
        }
    }

    /**
     * Rotation has a simple flag: visible means a tap is reported through onRotateSelected,
     * wrapped in the usual disable and re-enable.
     */
    private void configRotate() {

        if (mFlRotate == null || mIbRotate == null) {
            return;
        }

        if (mConfig.isRotationVisible()) {
            mFlRotate.setVisibility(View.VISIBLE);
            mIbRotate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disabledButtonExceptThis(view);
                    if (mListener != null) {
                        mListener.onRotateSelected();
                    }
                    enableAllButtons();
                }
            });
        } else {
            mFlRotate.setVisibility(View.GONE);
        }
    }

    /**
     * Info follows isInfoVisible; a tap is reported through onInfoSelected without any data.
     */
    private void configInfo() {

        if (mFlInfo == null || mIbInfo == null) {
            return;
        }

        // chequeamos si hay que mostrarla o no
        if (mConfig.isInfoVisible()) {
            mFlInfo.setVisibility(View.VISIBLE);
            mIbInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disabledButtonExceptThis(view);
                    if (mListener != null) {
                        mListener.onInfoSelected();
                    }
                    enableAllButtons();
                }
            });
        } else {
            mFlInfo.setVisibility(View.GONE);
        }
    }

    /**
     * The button is hidden when videos are disallowed or the list is null or empty. With exactly
     * one video, a tap reports it directly; with two or more, a tap opens a dialog with one row
     * per video.
     */
    private void configVideo(final ArrayList<SCVideoOffline> videosOffline) {

        if (mFlVideo == null || mIbVideo == null) {
            return;
        }

        // chequeamos si estamos ante una ficha sin videos o sin permiso para su visionado
        if (!mConfig.isVideoVisible() ||
                videosOffline == null ||
                videosOffline.size() == 0) {
            mFlVideo.setVisibility(View.GONE);
            return;
        }

        // si hay videos muestro el botón
        mFlVideo.setVisibility(View.VISIBLE);

        // si sólo hay un video se accede directamente a él
        if (videosOffline.size() == 1) {
            // The listener captures the list passed in, so updateFragment only takes effect
            // through the new listener that configFragment installs.
            mIbVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    disabledButtonExceptThis(view);
                    if (mListener != null) {
                        mListener.onVideoSelected(videosOffline.get(0));
                    }
                    enableAllButtons();
                }
            });
        } else {
            // a los diferentes videos accedemos mediante un dialog
            mIbVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is built on the first tap and reused until configFragment clears
                    // mDialogVideosOffline, which it does on each rebuild.
                    if (mDialogVideosOffline == null) {
                        mDialogVideosOffline = getVideosOfflineDialog(view, videosOffline);
                    }

                    if (mDialogVideosOffline != null) {
                        Window _window = mDialogVideosOffline.getWindow();
                        if (_window != null) {
                            _window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            _window.getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                            mDialogVideosOffline.show();
                            _window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                        }
                    }
                }
            });
        }

    }

    /**
     * With the details flag on, there are three cases. An empty or null list still shows the
     * button, and a tap reports details with null. Two or more storytellings open a chooser
     * dialog. A single storytelling is reported directly, unless it is an AudioTour or AudioGuia,
     * in which case the details frame is hidden.
     */
    private void configDetails(final ArrayList<SCStorytelling> storytellings) {

        if (mFlDetails == null || mIbDetails == null) {
            return;
        }

        // chequeamos si hay que mostrar los storytelling
        if (mConfig.isDetailsVisible()) {
            mFlDetails.setVisibility(View.VISIBLE);
            // tenemos tres casos: ficha sin storytelling; ficha con un solo storytelling
            // y ficha con varios storytellings
            if (storytellings == null || storytellings.size() == 0) {
                // no hay storytellings
                mIbDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No storytellings, directly -> Display details Image
                        disabledButtonExceptThis(view);
                        if (mListener != null) {
                            mListener.onDetailsSelected(null);
                        }
                        enableAllButtons();
                    }
                });
            } else if (storytellings != null && storytellings.size() > 1) {
                // ficha con varios storytellings
                mIbDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Built on the first tap and reused afterwards. swapDetailDialog clears
                        // the field first so that a reopen builds it again.
                        if (mDialogDetails == null) {
                            mDialogDetails = getMultiStoryTellingDialog(view, storytellings);
                        }

                        if (mDialogDetails != null) {
                            Window _window = mDialogDetails.getWindow();
                            if (_window != null) {
                                _window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                                _window.getDecorView().setSystemUiVisibility(getActivity().getWindow().getDecorView().getSystemUiVisibility());
                                mDialogDetails.show();
                                _window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            }
                        }
                    }
                });
            } else if (storytellings != null && storytellings.size() == 1) {
                // ficha con un storytelling

                // no mostramos los botones de AudioTour ni AudioGuia
                final SCStorytelling _storytelling = storytellings.get(0);
                // A lone audio guide or audio tour is not offered under details. Only a lone
                // AudioGuia with a non-empty audio gets the audio button, through configAudio.
                if (_storytelling.type == Enumerations.TypeMultiStorytelling.AudioTour.Value() ||
                        _storytelling.type == Enumerations.TypeMultiStorytelling.AudioGuia.Value()) {
                    mFlDetails.setVisibility(View.GONE);
                } else {
                    mIbDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            disabledButtonExceptThis(view);
                            if (mListener != null) {
                                mListener.onDetailsSelected(_storytelling);
                            }
                            enableAllButtons();
                        }
                    });
                }
            }

        } else {
            mFlDetails.setVisibility(View.GONE);
        }

    }

    private void configAudio(final ArrayList<SCStorytelling> storytellings) {

        if (mFlAudio == null || mIbAudio == null) {
            return;
        }

        // Decides the audio button's visibility. It is hidden for a null list, for more than one
        // storytelling, and for a single storytelling that is not an audio guide with a non-empty
        // audio. A single audio guide with audio shows it; an empty list leaves the visibility as
        // it already was.
        if (storytellings != null) {
            if (storytellings.size() > 1) {
                mFlAudio.setVisibility(View.GONE);
            } else if (storytellings.size() == 1) {
                // solo un story
                SCStorytelling _storytelling = storytellings.get(0);
                if (_storytelling.type == Enumerations.TypeMultiStorytelling.Travels.Value()) {
                    // es viajes, no mostramos nada
                    mFlAudio.setVisibility(View.GONE);
                } else if (_storytelling.type == Enumerations.TypeMultiStorytelling.AudioGuia.Value() &&
                        !TextUtils.isEmpty(_storytelling.audio)) {
                    // es Audio guia y tiene audio
                    mFlAudio.setVisibility(View.VISIBLE);
                } else {
                    // no mostramos nada
                    mFlAudio.setVisibility(View.GONE);
                }
            }
        } else {
            mFlAudio.setVisibility(View.GONE);
        }

        // A hidden frame also hides its button, so skipping the listener setup here leaves no way
        // to tap it.
        if (mFlAudio.getVisibility() == View.GONE) {
            return;
        }

        // The listener keeps the list given to this call. isEmpty is checked again because an
        // empty list can still reach this point when the frame was already visible.
        mIbAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disabledButtonExceptThis(view);
                if (mListener != null) {
                    // The type and audio are checked again at click time. The listener gets null
                    // when there is no storytelling or the first is not a playable audio guide.
                    SCStorytelling _audio = storytellings.isEmpty() ? null : storytellings.get(0);
                    if (_audio != null && _audio.type == Enumerations.TypeMultiStorytelling.AudioGuia.Value() &&
                            !TextUtils.isEmpty(_audio.audio)) {
                        mListener.onAudioSelected(_audio);
                    } else {
                        mListener.onAudioSelected(null);
                    }
                }
                enableAllButtons();
            }
        });

        // decidimos el icono del botón: AudioTour, AudioGuia: audio o audiotour
        if (mConfig.isAudioTour()) {
            // The icon follows the config's audio-tour flag, not the storytelling's type.
            mIbAudio.setImageResource(R.drawable.audiotour);
        } else {
            mIbAudio.setImageResource(R.drawable.audio);
        }
    }

    /**
     * Maps a storytelling type to a bundled icon decoded as a Bitmap: Travels gives detalle,
     * AudioGuia gives audio and AudioTour gives audiotour. Any other type, or a null context,
     * returns null, and the dialog row receives that null as its image.
     */
    private Bitmap getDrawableStoryTelling(Context context, int type) {
        Integer _idResDrawable = null;
        if (type == Enumerations.TypeMultiStorytelling.Travels.Value()) {
            _idResDrawable = R.drawable.detalle;
        } else if (type == Enumerations.TypeMultiStorytelling.AudioGuia.Value()) {
            _idResDrawable = R.drawable.audio;
        } else if (type == Enumerations.TypeMultiStorytelling.AudioTour.Value()) {
            _idResDrawable = R.drawable.audiotour;
        }

        if (_idResDrawable != null && context != null) {
            return BitmapFactory.decodeResource(context.getResources(), _idResDrawable);
        }

        return null;
    }

    /**
     * Marks the modes button selected and sets the audio, details, info, video, rotate, languages
     * and help buttons enabled exactly when selected is false. Home is not touched. In this class
     * it is only called with false, from the modes dialog's dismiss and cancel listeners.
     */
    private void setButtonModeSelected(boolean selected) {
        if (mIbAudio != null) {
            mIbAudio.setEnabled(!selected);
        }
        if (mIbDetails != null) {
            mIbDetails.setEnabled(!selected);
        }
        if (mIbInfo != null) {
            mIbInfo.setEnabled(!selected);
        }
        if (mIbVideo != null) {
            mIbVideo.setEnabled(!selected);
        }
        if (mIbModes != null) {
            mIbModes.setSelected(selected);
        }
        if (mIbRotate != null) {
            mIbRotate.setEnabled(!selected);
        }
        if (mIbLangs != null) {
            mIbLangs.setEnabled(!selected);
        }
        if (mIbHelp != null) {
            mIbHelp.setEnabled(!selected);
        }

    }

    /**
     * Same as setButtonModeSelected, but centred on details: details gets the selected state and
     * the others, including modes, are enabled when selected is false. It is also called from the
     * videos dialog's cancel listener.
     */
    private void setButtonDetailSelected(boolean selected) {
        if (mIbAudio != null) {
            mIbAudio.setEnabled(!selected);
        }
        if (mIbModes != null) {
            mIbModes.setEnabled(!selected);
        }
        if (mIbDetails != null) {
            mIbDetails.setSelected(selected);
        }
        if (mIbInfo != null) {
            mIbInfo.setEnabled(!selected);
        }
        if (mIbVideo != null) {
            mIbVideo.setEnabled(!selected);
        }
        if (mIbRotate != null) {
            mIbRotate.setEnabled(!selected);
        }
        if (mIbLangs != null) {
            mIbLangs.setEnabled(!selected);
        }
        if (mIbHelp != null) {
            mIbHelp.setEnabled(!selected);
        }
    }

    /**
     * Languages variant: it clears or sets the selected state of the languages button itself and
     * enables the other seven buttons, home excluded, when selected is false. It leaves the
     * languages button's own enabled state unchanged.
     */
    private void setButtonLangsSelected(boolean selected) {
        if (mIbAudio != null) {
            mIbAudio.setEnabled(!selected);
        }
        if (mIbDetails != null) {
            mIbDetails.setEnabled(!selected);
        }
        if (mIbInfo != null) {
            mIbInfo.setEnabled(!selected);
        }
        if (mIbVideo != null) {
            mIbVideo.setEnabled(!selected);
        }
        if (mIbModes != null) {
            mIbModes.setEnabled(!selected);
        }
        if (mIbRotate != null) {
            mIbRotate.setEnabled(!selected);
        }
        if (mIbLangs != null) {
            mIbLangs.setSelected(selected);
        }
        if (mIbHelp != null) {
            mIbHelp.setEnabled(!selected);
        }
    }

    /**
     * Videos variant, called with false from the videos dialog's dismiss listener; video gets the
     * selected state and the other seven buttons, home excluded, are enabled.
     */
    private void setButtonVideosSelected(boolean selected) {
        if (mIbAudio != null) {
            mIbAudio.setEnabled(!selected);
        }
        if (mIbDetails != null) {
            mIbDetails.setEnabled(!selected);
        }
        if (mIbInfo != null) {
            mIbInfo.setEnabled(!selected);
        }
        if (mIbLangs != null) {
            mIbLangs.setEnabled(!selected);
        }
        if (mIbModes != null) {
            mIbModes.setEnabled(!selected);
        }
        if (mIbRotate != null) {
            mIbRotate.setEnabled(!selected);
        }
        if (mIbVideo != null) {
            mIbVideo.setSelected(selected);
        }
        if (mIbHelp != null) {
            mIbHelp.setEnabled(!selected);
        }
    }

    /**
     * Builds the modes chooser: one row per gigapixel type, styled by position. With 3 types the
     * rows are Top, Medium, Bottom; with 2 they are Top, Bottom; with 1 there is only Top, because
     * the i == 0 test comes first. Tapping a row highlights it, closes the dialog and reports the
     * mode. The row container is kept in mLlMainModes for selection and for disposal in onDestroy.
     */
    private Dialog getModesDialog(View button) {
        Dialog retorno = null;
        Context _context = button.getContext();

        if (_context != null) {
            retorno = new Dialog(_context);
            // requestWindowFeature has to be called before setContentView, otherwise the platform
            // rejects it.
            retorno.requestWindowFeature(Window.FEATURE_NO_TITLE);

            final Window _window = retorno.getWindow();
            if (_window != null) {
                retorno.setCanceledOnTouchOutside(true);
                retorno.setContentView(R.layout.alert_item_mode);
                final ScrollView _SvMain = retorno.findViewById(R.id.svMain);
                // Overwritten on each build, so selectMode and onDestroy work on the rows of the
                // latest modes dialog only.
                mLlMainModes = retorno.findViewById(R.id.llMain);
                final Dialog _dialog = retorno;
                View.OnClickListener _MyOnClick;
                final View finalButton = button;

                for (int i = 0; i < mConfig.getTypes().size(); i++) {
                    final SCGigapixelType _type = mConfig.getTypes().get(i);
                    // Name is upper-cased without a null check, so every type needs a name.
                    final String _texto = _type.Name.toUpperCase();
                    final String _iconurl = _type.Icon;

                    ViewItemModeBase _ctrlToAdd;
                    if (i == 0) {
                        _ctrlToAdd = new ViewItemModeTop(getActivity(), _iconurl, _texto);
                    } else if (i == mConfig.getTypes().size() - 1) {
                        _ctrlToAdd = new ViewItemModeBottom(getActivity(), _iconurl, _texto);
                    } else {
                        _ctrlToAdd = new ViewItemModeMedium(getActivity(), _iconurl, _texto);
                    }

                    // Effectively-final copy so the anonymous listener can read the row's bitmap
                    // when it is tapped.
                    final ViewItemModeBase finalCtrlToAdd = _ctrlToAdd;
                    _MyOnClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // activamos el nuevo modo
                            selectMode(mLlMainModes, (SCGigapixelType) view.getTag());

                            // avisamos que ha terminado el dialog
                            onDismissModesDialog(_dialog, finalCtrlToAdd.getBitmap(), _type);
                        }
                    };
                    // The tag holds the type object itself, which selectMode compares by
                    // reference.
                    _ctrlToAdd.setOnClickListener(_MyOnClick);
                    _ctrlToAdd.setTag(_type);

                    mLlMainModes.addView(_ctrlToAdd);
                }

                // ponemos el color transparente para mostrar el layout redondeado
                _window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                // Posted so the sizing runs later on the UI thread, once the content is attached
                // and laid out after show. positionDialog moves the window above the button and
                // returns the width and height that the scroll view is then given.
                mLlMainModes.post(new Runnable() {
                    @Override
                    public void run() {
                        Integer[] _info = positionDialog(finalButton, _dialog, _window, mLlMainModes);

                        int _width = _info[0].intValue();
                        int _height = _info[1].intValue();

                        // ajustamos tamaño del scroll
                        ViewGroup.LayoutParams _layoutParams = _SvMain.getLayoutParams();
                        _layoutParams.width = _width;
                        _layoutParams.height = _height;
                        _SvMain.setLayoutParams(_layoutParams);
                    }
                });

                // seleccionamos modo actual
                if (mModoActual == null) {
                    // With no current mode, the first row's type is highlighted. Otherwise
                    // selectMode compares by reference, so mModoActual must be one of the objects
                    // in the current mConfig.getTypes() for any row to light up.
                    selectMode(mLlMainModes, (SCGigapixelType) (mLlMainModes.getChildAt(0).getTag()));
                } else {
                    selectMode(mLlMainModes, mModoActual);
                }

                // Dismissal, whether from a row tap or elsewhere, re-enables the other buttons and
                // clears the showing flag that closeAndDismissAllDialogs checks.
                retorno.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        setButtonModeSelected(false);
                        mIsModesDialogShowing = false;
                    }
                });

                retorno.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // If the fragment is no longer visible by the time the dialog appears, the
                        // dialog is closed at once and the showing flag stays false.
                        if (!isVisible()) {
                            dialogInterface.dismiss();
                        } else {
                            mIsModesDialogShowing = true;
                        }
                    }
                });

                retorno.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        setButtonModeSelected(false);
                        mIsModesDialogShowing = false;
                    }
                });

            }
        }

        return retorno;
    }

    /**
     * Builds the chooser for several storytellings on the same layout as the modes dialog, with
     * rows styled Top, Medium and Bottom by position. Each row shows a bundled type icon and the
     * upper-cased title. A tap highlights the row, closes the dialog and routes the choice by type
     * through onDismissStorytellingsDialog.
     */
    private Dialog getMultiStoryTellingDialog(View button,
                                              final ArrayList<SCStorytelling> StoryTellings) {

        Dialog retorno = null;
        final Context _context = button.getContext();

        if (_context != null) {
            retorno = new Dialog(_context);
            retorno.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window _window = retorno.getWindow();
            if (_window != null) {
                retorno.setCanceledOnTouchOutside(true);
                retorno.setContentView(R.layout.alert_item_mode);
                final ScrollView _SvMain = retorno.findViewById(R.id.svMain);
                final LinearLayout _LlMain = retorno.findViewById(R.id.llMain);
                final Dialog _dialog = retorno;
                View.OnClickListener _MyOnClick;
                final View finalButton = button;
                final Window finalWindow = _window;

                for (int i = 0; i < StoryTellings.size(); i++) {
                    final SCStorytelling _storytelling = StoryTellings.get(i);
                    // A missing title becomes empty text instead of failing on toUpperCase.
                    final String _texto = !TextUtils.isEmpty(_storytelling.Title) ? _storytelling.Title.toUpperCase() : "";
                    // Null when the type has no icon mapping; the row gets the null bitmap.
                    Bitmap _bmp = getDrawableStoryTelling(_context, _storytelling.type);

                    ViewItemModeBase _ctrlToAdd;
                    if (i == 0) {
                        _ctrlToAdd = new ViewItemModeTop(getActivity(), _bmp, _texto);
                    } else if (i == StoryTellings.size() - 1) {
                        _ctrlToAdd = new ViewItemModeBottom(getActivity(), _bmp, _texto);
                    } else {
                        _ctrlToAdd = new ViewItemModeMedium(getActivity(), _bmp, _texto);
                    }

                    _MyOnClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // activamos el nuevo modo
                            selectModeMultiStorytelling(_LlMain, (SCStorytelling) view.getTag());

                            // avisamos que ha terminado el dialog
                            onDismissStorytellingsDialog(_dialog, _storytelling);
                        }
                    };
                    _ctrlToAdd.setOnClickListener(_MyOnClick);
                    // The tag is the storytelling object, which selectModeMultiStorytelling
                    // compares by reference.
                    _ctrlToAdd.setTag(_storytelling);

                    _LlMain.addView(_ctrlToAdd);
                }

                // ponemos el color transparente para mostrar el layout redondeado
                _window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                // Same deferred placement as the modes dialog: it runs after attachment, and the
                // scroll view gets the returned size.
                _LlMain.post(new Runnable() {
                    @Override
                    public void run() {
                        Integer[] _info = positionDialog(finalButton, _dialog, finalWindow, _LlMain);

                        int _width = _info[0].intValue();
                        int _height = _info[1].intValue();

                        // ajustamos tamaño del scroll
                        ViewGroup.LayoutParams _layoutParams = _SvMain.getLayoutParams();
                        _layoutParams.width = _width;
                        _layoutParams.height = _height;
                        _SvMain.setLayoutParams(_layoutParams);
                    }
                });

                retorno.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        setButtonDetailSelected(false);
                        mIsDetailsDialogShowing = false;
                    }
                });

                retorno.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        setButtonDetailSelected(false);
                        mIsDetailsDialogShowing = false;
                    }
                });

                // A dialog that appears while the fragment is not visible is dismissed, and
                // mIsDetailsDialogShowing stays false.
                retorno.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        if (!isVisible()) {
                            dialogInterface.dismiss();
                        } else {
                            mIsDetailsDialogShowing = true;
                        }
                    }
                });
            }
        }

        return retorno;
    }

    /**
     * Builds the chooser for two or more offline videos, using the same layout and row styles. All
     * rows share one video icon and show the upper-cased title. A tap closes the dialog and
     * reports that video.
     */
    private Dialog getVideosOfflineDialog(View button, final ArrayList<SCVideoOffline> videosOffline) {
        Dialog retorno = null;
        final Context _context = button.getContext();

        if (_context != null) {
            retorno = new Dialog(_context);
            retorno.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window _window = retorno.getWindow();
            if (_window != null) {
                retorno.setCanceledOnTouchOutside(true);
                retorno.setContentView(R.layout.alert_item_mode);
                final ScrollView _SvMain = retorno.findViewById(R.id.svMain);
                final LinearLayout _LlMain = retorno.findViewById(R.id.llMain);
                final Dialog _dialog = retorno;
                View.OnClickListener _MyOnClick;
                final View finalButton = button;
                final Window finalWindow = _window;
                // Decoded once here and shared by every row instead of being decoded per video.
                Bitmap _bmp = BitmapFactory.decodeResource(getResources(), R.drawable.video);

                for (int i = 0; i < videosOffline.size(); i++) {
                    final SCVideoOffline _videoOffline = videosOffline.get(i);
                    // An empty or null title shows as empty text.
                    final String _texto = !TextUtils.isEmpty(_videoOffline.Title) ?
                            _videoOffline.Title.toUpperCase() : "";

                    ViewItemModeBase _ctrlToAdd;
                    if (i == 0) {
                        _ctrlToAdd = new ViewItemModeTop(getActivity(), _bmp, _texto);
                    } else if (i == videosOffline.size() - 1) {
                        _ctrlToAdd = new ViewItemModeBottom(getActivity(), _bmp, _texto);
                    } else {
                        _ctrlToAdd = new ViewItemModeMedium(getActivity(), _bmp, _texto);
                    }

                    // Unlike the other choosers, no row selection is marked before the dialog
                    // closes.
                    _MyOnClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // avisamos del video seleccionado
                            onDismissVideosOfflineDialog(_dialog, _videoOffline);
                        }
                    };
                    _ctrlToAdd.setOnClickListener(_MyOnClick);
                    _ctrlToAdd.setTag(_videoOffline);

                    _LlMain.addView(_ctrlToAdd);
                }

                // ponemos el color transparente para mostrar el layout redondeado
                _window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                _LlMain.post(new Runnable() {
                    @Override
                    public void run() {
                        Integer[] _info = positionDialog(finalButton, _dialog, finalWindow, _LlMain);

                        int _width = _info[0].intValue();
                        int _height = _info[1].intValue();

                        // ajustamos tamaño del scroll
                        ViewGroup.LayoutParams _layoutParams = _SvMain.getLayoutParams();
                        _layoutParams.width = _width;
                        _layoutParams.height = _height;
                        _SvMain.setLayoutParams(_layoutParams);
                    }
                });

                // Dismissal re-enables the other buttons and clears the videos showing flag.
                retorno.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        setButtonVideosSelected(false);
                        mIsVideosOfflineDialogShowing = false;
                    }
                });

                retorno.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        setButtonDetailSelected(false);
                        mIsVideosOfflineDialogShowing = false;
                    }
                });

                retorno.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        if (!isVisible()) {
                            dialogInterface.dismiss();
                        } else {
                            mIsVideosOfflineDialogShowing = true;
                        }
                    }
                });
            }
        }
        return retorno;
    }

    /**
     * Returns null for a null or empty list. Otherwise it builds one ViewItemLang row per
     * exhibition, styled by position, with an empty icon string and the upper-cased language. The
     * rows go into mLlMainLangs and are tagged with their exhibition. The current exhibition is
     * then highlighted by iso.
     */
    private Dialog getLangsDialog(View button, List<SCExhibition> exhibitions) {
        if (exhibitions == null || exhibitions.size() <= 0) {
            return null;
        }

        Context _context = button.getContext();
        Dialog _dialog = null;

        if (_context != null) {
            _dialog = new Dialog(_context);
            _dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            Window _window = _dialog.getWindow();
            if (_window != null) {
                _dialog.setCanceledOnTouchOutside(true);
                _dialog.setContentView(R.layout.alert_item_mode);
                final ScrollView _SvMain = _dialog.findViewById(R.id.svMain);
                mLlMainLangs = _dialog.findViewById(R.id.llMain);
                View.OnClickListener _OnClickListener;
                final View finalButton = button;
                final Window finalWindow = _window;
                final Dialog finalDialog = _dialog;
                SCExhibition _exhibition;
                String _texto;
                View _ctrlToAdd;
                int size = exhibitions.size();

                for (int i = 0; i < size; i++) {
                    _exhibition = exhibitions.get(i);
                    // language is upper-cased without a null check, so every exhibition needs one.
                    _texto = _exhibition.language.toUpperCase();

                    if (i == 0) {
                        _ctrlToAdd = new ViewItemLangTop(getActivity(), "", _texto);
                    } else if (i == size - 1) {
                        _ctrlToAdd = new ViewItemLangBottom(getActivity(), "", _texto);
                    } else {
                        _ctrlToAdd = new ViewItemLangMedium(getActivity(), "", _texto);
                    }

                    _OnClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tag, not the loop variable, carries the exhibition, because the
                            // loop variable is reassigned on each pass.
                            onDismissLangsDialog(finalDialog, (SCExhibition) view.getTag());
                        }
                    };
                    _ctrlToAdd.setOnClickListener(_OnClickListener);
                    _ctrlToAdd.setTag(_exhibition);

                    mLlMainLangs.addView(_ctrlToAdd);
                }

                // ponemos el color transparente para mostrar el layout redondeado
                _window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                // Same deferred placement and scroll sizing as the other choosers.
                mLlMainLangs.post(new Runnable() {
                    @Override
                    public void run() {
                        Integer[] _info = positionDialog(finalButton, finalDialog, finalWindow, mLlMainLangs);

                        int _width = _info[0].intValue();
                        int _height = _info[1].intValue();

                        // ajustamos tamaño del scroll
                        ViewGroup.LayoutParams _layoutParams = _SvMain.getLayoutParams();
                        _layoutParams.width = _width;
                        _layoutParams.height = _height;
                        _SvMain.setLayoutParams(_layoutParams);
                    }
                });

                // por defecto hay una seleccionada
                setSelectedLang(mConfig.getSelectedExhibition());

                // Dismissal runs setButtonLangsSelected(false), which re-enables the other buttons
                // and clears the languages showing flag.
                _dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        setButtonLangsSelected(false);
                        mIsLangsDialogShowing = false;
                    }
                });

                // A dialog that appears while the fragment is hidden is closed at once, and the
                // flag stays false.
                _dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        if (!isVisible()) {
                            dialogInterface.dismiss();
                        } else {
                            mIsLangsDialogShowing = true;
                        }
                    }
                });

                _dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        setButtonLangsSelected(false);
                        mIsLangsDialogShowing = false;
                    }
                });
            }
        }

        return _dialog;
    }

    /**
     * Fragments get this call only when the activity handles the configuration change itself
     * instead of being recreated. The open choosers are closed because positionDialog placed them
     * for the previous screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // cerramos todos los posibles dialogs abiertos
        closeAndDismissAllDialogs();
    }

    /**
     * For each of the modes, details and languages dialogs whose showing flag is set, it dismisses
     * the dialog and queues a reopen message for 500 ms later. When the message arrives, the
     * handler calls the matching swap method, which rebuilds and repositions the dialog.
     */
    void closeAndDismissAllDialogs() {
        Message _message;
        if (mIsModesDialogShowing) {
            mDialogModes.dismiss();
            _message = mHandler.obtainMessage(DialogReopenHandler.REOPEN_MODES_DIALOG);
            // The message goes through DialogReopenHandler, so the reopen is dropped if the fragment has
            // been garbage collected in the meantime.
            mHandler.sendMessageDelayed(_message, 500);
        }
        if (mIsDetailsDialogShowing) {
            mDialogDetails.dismiss();
            _message = mHandler.obtainMessage(DialogReopenHandler.REOPEN_DETAILS_DIALOG);
            mHandler.sendMessageDelayed(_message, 500);
        }
        if (mIsLangsDialogShowing) {
            mDialogLangs.dismiss();
            _message = mHandler.obtainMessage(DialogReopenHandler.REOPEN_LANGS_DIALOG);
            mHandler.sendMessageDelayed(_message, 500);
        }

        // Clearing the references makes every rebuild start from scratch. This matters for
        // details, whose tap handler would otherwise reuse the dialog placed for the old screen.
        mDialogModes = null;
        mDialogDetails = null;
        mDialogLangs = null;
    }

    /**
     * Reopens the modes dialog by simulating a tap on its button with the click sound turned off.
     * The dialog therefore goes through the same build, placement and show path as a user tap. The
     * sound setting is restored afterwards.
     */
    public void swapModesDialog() {
        if (mIbModes != null) {
            //los nulificamos para que se vuelvan a crear
            mDialogModes = null;

            mIbModes.setSoundEffectsEnabled(false);
            mIbModes.performClick();
            mIbModes.setSoundEffectsEnabled(true);
        }
    }

    /**
     * Languages counterpart of swapModesDialog: it clears the reference, then taps the button
     * silently.
     */
    public void swapLangsDialog() {
        if (mIbLangs != null) {
            //los nulificamos para que se vuelvan a crear
            mDialogLangs = null;

            mIbLangs.setSoundEffectsEnabled(false);
            mIbLangs.performClick();
            mIbLangs.setSoundEffectsEnabled(true);
        }
    }

    /**
     * Clearing mDialogDetails is required here, because the details tap handler reuses any
     * non-null dialog instead of building one.
     */
    public void swapDetailDialog() {
        if (mIbDetails != null) {
            //los nulificamos para que se vuelvan a crear
            mDialogDetails = null;

            mIbDetails.setSoundEffectsEnabled(false);
            mIbDetails.performClick();
            mIbDetails.setSoundEffectsEnabled(true);
        }
    }

    /**
     * Dismisses first, which lets the dismiss listener re-enable the other buttons and clear the
     * showing flag. It then reports the new mode and puts the tapped row's bitmap on the modes
     * button.
     */
    private void onDismissModesDialog(Dialog dialog, Bitmap bitmap, SCGigapixelType modo) {
        // cerramos el dialog
        dialog.dismiss();

        // avisamos que se ha seleccionado un nuevo modo
        if (mListener != null) {
            mListener.onModoChanged(modo);
        }

        // se pone el bitmap asociado al modo de obra
        if (mIbModes != null) {
            mIbModes.setImageBitmap(bitmap);
        }
    }

    /**
     * AudioGuia and AudioTour storytellings go to onAudioSelected and Travels goes to
     * onDetailsSelected. Any other type only closes the dialog.
     */
    private void onDismissStorytellingsDialog(Dialog dialog, SCStorytelling storytelling) {
        // cerramos el dialog
        dialog.dismiss();

        // audioguía o audio tour se tratan como audio; un viaje muestra los detalles
        if ((storytelling.type == Enumerations.TypeMultiStorytelling.AudioGuia.Value()) ||
                (storytelling.type == Enumerations.TypeMultiStorytelling.AudioTour.Value())) {
            if (mListener != null) {
                mListener.onAudioSelected(storytelling);
            }
        } else if (storytelling.type == Enumerations.TypeMultiStorytelling.Travels.Value()) {
            if (mListener != null) {
                mListener.onDetailsSelected(storytelling);
            }
        }
    }

    /**
     * Dismisses, which re-enables the other buttons through the dismiss listener, then reports the
     * chosen video.
     */
    private void onDismissVideosOfflineDialog(Dialog dialog, SCVideoOffline videosOffline) {
        // cerramos el dialog
        dialog.dismiss();

        // avisamos que se ha seleccionado un video
        if (mListener != null) {
            mListener.onVideoSelected(videosOffline);
        }
    }

    /**
     * Order matters here. The dialog is dismissed, then all buttons except home are disabled, then
     * the listener is told about the new exhibition. After that the button and highlighted row are
     * updated, and setButtonLangsSelected(false) re-enables every button except languages. The
     * languages button stays disabled until the next enableAllButtons, which configFragment runs,
     * for example through updateFragment.
     */
    private void onDismissLangsDialog(Dialog dialog, SCExhibition newLangs) {
        // cerramos el dialog
        dialog.dismiss();

        // desactivamos todos los botones
        disableAllButtons();

        // avisamos que se ha seleccionado una nueva exposición
        if (mListener != null) {
            mListener.onNewExhibitionSelected(newLangs);
        }

        // false keeps the current choice between flag image and iso text. It only refreshes the
        // flag download or the iso string of the new exhibition.
        configLangButton(newLangs, false);

        setSelectedLang(newLangs);
        setButtonLangsSelected(false);
    }

    public SCGigapixelType getMode() {
        return mModoActual;
    }

    /**
     * Stores the mode at once, then loads its icon after the modes button's queued work, at the
     * img_modos_botonera size, from the local path derived from the URL. When the download
     * finishes, the bitmap is shown on the button. Nothing happens when the modes button is
     * missing.
     */
    public void setMode(SCGigapixelType modo) {
        mModoActual = modo;
        if (mIbModes != null) {
            mIbModes.post(new Runnable() {
                @Override
                public void run() {
                    Activity _context = getActivity();
                    int _size = (int) getResources().getDimension(R.dimen.img_modos_botonera);
                    // The post reads mModoActual when it runs, not the modo argument. If a
                    // selectMode runs in between, the icon of that later mode is loaded instead.
                    String _url = mModoActual.Icon;
                    FileToDownload _FileToDownload = new FileToDownload(_url,
                            ExhibitionProject.getArtworkLocalPathFromUrl(_url),
                            _size,
                            _size);

                    // Of the listener's callbacks, only onDownloaded acts; start, error, cancel
                    // and end leave the button unchanged.
                    DownloaderImageRunnable _DownloaderImageRunnable = new DownloaderImageRunnable(_FileToDownload,
                            0,
                            _context,
                            new DownloaderImageRunnable.OnImageDownloadedListener() {
                                @Override
                                public void onStartImageDownload() {

                                }

                                @Override
                                public void onDownloaded(final Bitmap result) {
                                    // The download runs on the executor's thread, so the bitmap is
                                    // posted back to the view before it is set.
                                    mIbModes.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mIbModes.setImageBitmap(result);
                                            mIbModes.invalidate();
                                        }
                                    });
                                }

                                @Override
                                public void onError(String error) {

                                }

                                @Override
                                public void onCanceled() {

                                }

                                @Override
                                public void onEndImageDownload() {

                                }
                            }
                    );

                    ThreadExecutor.getInstance();
                    ThreadExecutor.getThreadService().submit(_DownloaderImageRunnable);
                }
            });
        }
    }

    /**
     * Sets mModoActual and marks a row selected only when its tag is that very object. With rows
     * tagged A, B and C and modo B, the selection states become false, true, false.
     */
    private void selectMode(LinearLayout layout, SCGigapixelType modo) {
        // seleccionamos el modo actual
        mModoActual = modo;

        View _view;
        for (int i = 0; i < layout.getChildCount(); i++) {
            _view = layout.getChildAt(i);
            _view.setSelected(_view.getTag() == mModoActual);
        }
    }

    /**
     * When bFlags is true the flag image is used and downloaded; when it is false the iso text is
     * set. Only when needToSetIconAsset is true are the base icon and the visibility of image and
     * text switched. The exhibition and all three views must be non-null, because none of them is
     * checked.
     */
    public void configLangButton(SCExhibition scExhibition, boolean needToSetIconAsset) {
        if (scExhibition.bFlags) {
            if (needToSetIconAsset) {
                mIbLangs.setImageDrawable(getResources().getDrawable(R.drawable.languages));
                mIbLangFlag.setVisibility(View.VISIBLE);
                ibLangText.setVisibility(View.GONE);
            }
            setLangFlag(scExhibition);
        } else {
            if (needToSetIconAsset) {
                mIbLangs.setImageDrawable(null);
                mIbLangFlag.setVisibility(View.GONE);
                ibLangText.setVisibility(View.VISIBLE);
            }
            ibLangText.setText(scExhibition.iso);
        }
    }

    /**
     * Loads the small flag at the img_lang_flag size after the flag view's queued work and shows
     * it once downloaded. An empty flagSmall stops the load and leaves the previous image in
     * place.
     */
    public void setLangFlag(final SCExhibition selectedExhibition) {
        if (mIbLangFlag != null) {
            mIbLangFlag.post(new Runnable() {
                @Override
                public void run() {
                    Activity _context = getActivity();
                    int _size = (int) getResources().getDimension(R.dimen.img_lang_flag);
                    String _url = selectedExhibition.flagSmall;
                    if (TextUtils.isEmpty(_url)) {
                        return;
                    }
                    FileToDownload _FileToDownload = new FileToDownload(_url,
                            ExhibitionProject.getArtworkLocalPathFromUrl(_url),
                            _size,
                            _size);

                    DownloaderImageRunnable _DownloaderImageRunnable = new DownloaderImageRunnable(_FileToDownload,
                            0,
                            _context,
                            new DownloaderImageRunnable.OnImageDownloadedListener() {
                                @Override
                                public void onStartImageDownload() {

                                }

                                // The bitmap is posted to the flag view because the download
                                // completes on the executor's thread.
                                @Override
                                public void onDownloaded(final Bitmap result) {
                                    mIbLangFlag.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mIbLangFlag.setImageBitmap(result);
                                            mIbLangFlag.invalidate();
                                        }
                                    });
                                }

                                @Override
                                public void onError(String error) {

                                }

                                @Override
                                public void onCanceled() {

                                }

                                @Override
                                public void onEndImageDownload() {

                                }
                            }
                    );

                    ThreadExecutor.getInstance();
                    ThreadExecutor.getThreadService().submit(_DownloaderImageRunnable);
                }
            });
        }
    }

    /**
     * Highlights only the row whose tag is the same object as storytelling; all other rows are
     * cleared.
     */
    private void selectModeMultiStorytelling(LinearLayout layout, SCStorytelling storytelling) {
        View _view;
        for (int i = 0; i < layout.getChildCount(); i++) {
            _view = layout.getChildAt(i);
            _view.setSelected(_view.getTag() == storytelling);
        }
    }

    /**
     * Unlike the mode and storytelling choosers, rows are matched by iso with equals, so an equal
     * exhibition from a new config still matches. For example, rows with iso "es" and "en" and an
     * exhibition with iso "en" give false, true. Every row tag needs a non-null iso, and the
     * argument must not be null.
     */
    public void setSelectedLang(SCExhibition exhibition) {
        if (mLlMainLangs == null) {
            return;
        }

        View _view;
        for (int i = 0; i < mLlMainLangs.getChildCount(); i++) {
            _view = mLlMainLangs.getChildAt(i);
            _view.setSelected(((SCExhibition) _view.getTag()).iso.equals(exhibition.iso));
        }
    }

    /**
     * Places the dialog above the button, centred on it and pulled back inside the screen's right
     * edge. With a screen width of 1080, a content width of 400, a button at x 900 and a button
     * width of 100: x = 900 + 50 - 200 = 750, and 750 + 400 > 1080, so x = 680. With a button at y
     * 1500 and a content height of 600, y = 900, minus 20 gives 880. It returns the width and
     * height for the scroll view. Without an activity or window it returns 0 and 0.
     */
    private Integer[] positionDialog(View button, Dialog dialog, Window window, LinearLayout mainLayout) {
        int _width = 0, _height = 0;
        if (getActivity() != null) {
            Point size = Helper.getScreenDimensions(getActivity());

            // obtenemos dimensiones del botón
            int[] location = new int[2];
            button.getLocationInWindow(location);

            View _contentView = window.getDecorView();
            if (_contentView != null) {
                // UNSPECIFIED specs let the content report its natural width, unconstrained by the
                // screen, so overflow can be detected.
                _contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                Window _mWindow = dialog.getWindow();
                if (_mWindow != null) {
                    if (_contentView.getMeasuredWidth() > size.x) {
                        LinearLayout.LayoutParams _LayoutParams = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
                        // Content wider than the screen is shrunk to the screen width minus the
                        // row container's side margins. The layout params are cast to LinearLayout
                        // params, so that container's parent must be a LinearLayout.
                        _width = size.x - _LayoutParams.leftMargin - _LayoutParams.rightMargin;
                    } else {
                        _width = _contentView.getMeasuredWidth();
                    }

                    // Uses the laid-out height, which is set because this runs from a posted call
                    // after show.
                    _height = _contentView.getHeight();

                    WindowManager.LayoutParams _wlmp = _mWindow.getAttributes();
                    // TOP|START makes x and y offsets from the window's top-left corner instead of
                    // from the centre.
                    _wlmp.gravity = Gravity.TOP | Gravity.START;
                    _wlmp.x = location[0] + button.getMeasuredWidth() / 2 - _width / 2;
                    if (_wlmp.x + _contentView.getMeasuredWidth() > size.x) {
                        // The correction uses the measured width, not the possibly shrunk _width,
                        // so wide content is shifted left by its full overflow.
                        _wlmp.x -= (_wlmp.x + _contentView.getMeasuredWidth()) - size.x;
                    }
                    _wlmp.y = location[1] - _height;
                    // With too little room above the button, the dialog starts at the top and its
                    // height shrinks to the button's y. For example, a button at y 400 with
                    // content 600 high gives y = 0 and a height of 400.
                    if (_wlmp.y < 0) {
                        _wlmp.y = 0;
                        _height = location[1];
                    }
                    // The 20-pixel lift also applies after clamping, giving y = -20 in that case.
                    _wlmp.y -= 20; // margin top
                    _mWindow.setAttributes(_wlmp);
                }
            }
        }
        return new Integer[]{_width, _height};
    }

    /**
     * Older platforms call only this overload. On newer ones, onAttach(Context) in the platform
     * Fragment calls it from its super call when the host is an activity, so the same check can
     * run twice with the same result.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnRecordButtonsFragmentListener) {
            mListener = (OnRecordButtonsFragmentListener) activity;
        } else {
            // Failing here on attach surfaces a host that lacks the listener immediately, instead
            // of leaving silent no-op taps.
            throw new RuntimeException(activity.toString()
                    + " must implement OnRecordButtonsFragmentListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRecordButtonsFragmentListener) {
            mListener = (OnRecordButtonsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRecordButtonsFragmentListener");
        }
    }

    /**
     * Clearing the listener keeps a detached activity from being reached. Taps and dialog choices
     * made afterwards only change the button states.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Only the audio, details, modes, info and video buttons are touched; the tapped one is
     * enabled and the rest disabled. Rotate, languages, help and home keep their state. mIbInfo
     * and mIbVideo are used without null checks, so both views must exist.
     */
    private void disabledButtonExceptThis(View except) {
        if (mIbAudio != null) {
            if (except != mIbAudio) {
                mIbAudio.setEnabled(false);
            } else {
                mIbAudio.setEnabled(true);
            }
        }
        if (mIbDetails != null) {
            if (except != mIbDetails) {
                mIbDetails.setEnabled(false);
            } else {
                mIbDetails.setEnabled(true);
            }
        }
        if (mIbModes != null) {
            if (except != mIbModes) {
                mIbModes.setEnabled(false);
            } else {
                mIbModes.setEnabled(true);
            }
        }

        if (except != mIbInfo) {
            mIbInfo.setEnabled(false);
        } else {
            mIbInfo.setEnabled(true);
        }
        if (except != mIbVideo) {
            mIbVideo.setEnabled(false);
        } else {
            mIbVideo.setEnabled(true);
        }
    }

    /**
     * Enables every bar button except home, which the disabling methods do not change either;
     * mIbInfo is used without a null check.
     */
    private void enableAllButtons() {
        if (mIbAudio != null) {
            mIbAudio.setEnabled(true);
        }
        if (mIbDetails != null) {
            mIbDetails.setEnabled(true);
        }
        mIbInfo.setEnabled(true);
        if (mIbModes != null) {
            mIbModes.setEnabled(true);
        }
        if (mIbRotate != null) {
            mIbRotate.setEnabled(true);
        }
        if (mIbVideo != null) {
            mIbVideo.setEnabled(true);
        }
        if (mIbLangs != null) {
            mIbLangs.setEnabled(true);
        }
        if (mIbHelp != null) {
            mIbHelp.setEnabled(true);
        }
    }

    /**
     * Used only by onDismissLangsDialog, before telling the listener about a new exhibition; home
     * stays enabled.
     */
    private void disableAllButtons() {
        if (mIbAudio != null) {
            mIbAudio.setEnabled(false);
        }
        if (mIbDetails != null) {
            mIbDetails.setEnabled(false);
        }
        mIbInfo.setEnabled(false);
        if (mIbModes != null) {
            mIbModes.setEnabled(false);
        }
        if (mIbRotate != null) {
            mIbRotate.setEnabled(false);
        }
        if (mIbVideo != null) {
            mIbVideo.setEnabled(false);
        }
        if (mIbLangs != null) {
            mIbLangs.setEnabled(false);
        }
        if (mIbHelp != null) {
            mIbHelp.setEnabled(false);
        }
    }

    /**
     * Submits one download per mode icon to the shared executor. Each download uses the local path
     * derived from its URL and has no listener, so nothing on screen changes. A later setMode for
     * the same icon asks for the same path and size.
     */
    private void downloadImagesAllModes() {
        // se usa la cache de imágenes para obtener las imágenes de los modos
        if (mConfig.getTypes() != null) {
            Activity _context = getActivity();
            SCGigapixelType _type;
            int _size;
            String _url;
            DownloaderImageRunnable _DownloaderImageRunnable;
            for (int i = 0; i < mConfig.getTypes().size(); i++) {
                _type = mConfig.getTypes().get(i);
                // The same dimension is read on every pass; all mode icons are square at that
                // size.
                _size = (int) getResources().getDimension(R.dimen.img_modos_botonera);
                _url = _type.Icon;

                _DownloaderImageRunnable = new DownloaderImageRunnable(
                        new FileToDownload(_url, ExhibitionProject.getArtworkLocalPathFromUrl(_url), _size, _size),
                        0,
                        _context,
                        null
                );

                ThreadExecutor.getInstance();
                ThreadExecutor.getThreadService().submit(_DownloaderImageRunnable);
            }
        }
    }

    /**
     * When hidden, the details and modes dialogs are closed and forgotten, so the next tap
     * rebuilds them. Their dismiss listeners reset the showing flags and re-enable the other
     * buttons. The languages and videos dialogs are not handled here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mDialogDetails != null) {
                mDialogDetails.dismiss();
                mDialogDetails = null;
            }
            if (mDialogModes != null) {
                mDialogModes.dismiss();
                mDialogModes = null;
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnRecordButtonsFragmentListener {
        void onHomeSelected();

        /**
         * Receives the chosen storytelling, or null when the audio button is tapped while the
         * first storytelling is not an AudioGuia with a non-empty audio.
         */
        void onAudioSelected(SCStorytelling audio);

        void onInfoSelected();

        /**
         * Called with the lone video directly, or with the video chosen in the dialog.
         */
        void onVideoSelected(SCVideoOffline videoUrl);

        /**
         * Receives null when details is shown with no storytellings, a lone non-audio storytelling
         * when tapped, or a Travels storytelling chosen in the dialog.
         */
        void onDetailsSelected(SCStorytelling storytelling);

        /**
         * Called after the modes dialog closes with the type of the tapped row, which is also
         * stored in mModoActual.
         */
        void onModoChanged(SCGigapixelType modo);

        void onRotateSelected();

        /**
         * Called while all buttons except home are disabled; the fragment keeps its own mConfig
         * until updateFragment supplies a new one.
         */
        void onNewExhibitionSelected(SCExhibition newExhibition);

        /**
         * Items follow the order built by getHelpItems, and the two strings come from the config's
         * help texts. It is sent once after the first sized layout and again on each tap of the
         * help button.
         */
        void showHelp(ArrayList<HelpItem> helpItems,
                      String helpNavigation,
                      String helpButtonbar);
    }

    /**
     * CallBack que envian eventos de animación
     */
    private interface CallBack {
        /**
         * Fired when an entering fade starts on a non-close transition, or when a leaving fade
         * starts on a close transition.
         */
        void onAnimationStarted();

        void onAnimationStopped();
    }

    /**
     * Holds the fragment only through a WeakReference, so delayed reopen messages do not keep a
     * discarded fragment in memory. It runs on the looper of the thread that created it.
     */
    private static class DialogReopenHandler extends Handler {

        /**
         * Message codes for the three dialogs that closeAndDismissAllDialogs reopens: modes,
         * details and languages.
         */
        static final int REOPEN_MODES_DIALOG = 0;
        static final int REOPEN_DETAILS_DIALOG = 1;
        static final int REOPEN_LANGS_DIALOG = 2;

        private WeakReference<RecordButtonsFragment> mContextFragment;

        private DialogReopenHandler(RecordButtonsFragment fragment) {
            super();
            mContextFragment = new WeakReference<RecordButtonsFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // While _fragment holds a strong reference, the fragment cannot be collected for the
            // rest of this call.
            RecordButtonsFragment _fragment = mContextFragment.get();
            if (_fragment == null) {
                return;
            }

            switch (msg.what) {
                case REOPEN_MODES_DIALOG:
                    _fragment.swapModesDialog();
                    break;

                case REOPEN_DETAILS_DIALOG:
                    // This second get() returns the same fragment as _fragment, because the strong
                    // local reference keeps it alive.
                    mContextFragment.get().swapDetailDialog();
                    break;

                case REOPEN_LANGS_DIALOG:
                    _fragment.swapLangsDialog();
                    break;
            }
        }
    }
}
