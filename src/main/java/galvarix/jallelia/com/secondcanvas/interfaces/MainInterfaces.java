/*
 * Declares four nested callback contracts and no behavior of its own. OnRecordActivityView lists
 * what a view offers: toolbar and system UI visibility, gigapixel and 3D viewer control,
 * travelling animations, audio playback, and the buttons, help, details, info and social
 * fragments. OnRecordActivityPresenter lists what flows the other way: clicks, gestures, viewer
 * load results, audio events, and the start and end of fragment transitions.
 * OnLoaderModelFragmentListener and OnVisorModeloFragmentListener declare only methods whose exact
 * signatures also appear in OnRecordActivityPresenter, so one presenter class can satisfy them
 * with no extra methods. Data crosses between the sides only as arguments, such as ButtonsConfig,
 * Matrix, MotionEvent and the SC objects.
 */
package galvarix.jallelia.com.secondcanvas.interfaces;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.pojo.ButtonsConfig;
import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;
import galvarix.jallelia.com.secondcanvas.pojo.HelpItem;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.pojo.Mode;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCArtwork;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCAudioTour;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCGigapixelType;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCLiterals;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCPhoto3D;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCStorytelling;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCTravel;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCVideoOffline;
import galvarix.jallelia.com.secondcanvas.util.animations.CenteringGigapixelRunnable;
import galvarix.jallelia.com.secondcanvas.util.animations.ScalingGigapixelRunnable;

/**
 * Interfaz que agrupa varias de las interfaces necesarias en la aplicación.
 */
public interface MainInterfaces {
    /**
     * Every method is void except six: the two matrix getters, the two screenshot getters,
     * getBotoneraCurrentMode and getAudioElapsedTime. Apart from these, the view hands values back
     * only through the listener arguments.
     */
    public interface OnRecordActivityView {
        void doLockOrientacion(boolean locked);

        /**
         * Takes the same ButtonsConfig, storytelling list and offline video list that
         * addOrUpdateFragmentButtons takes, plus the SCArtwork itself.
         */
        void onNewArtworkLoaded(SCArtwork artwork, ButtonsConfig buttonsConfig, ArrayList<SCStorytelling> stories, ArrayList<SCVideoOffline> videosOffline);
        void drawUpdateBundle(ArrayList<String> urlsToDownload, String errorMessageDownloadModel);
        void removeUpdateBundle();
        void updateInfoAdapter();
        void GigapixelFragmentRemoveAndDispose();
        void doAnimationAndExit();
        void doFragmentInfoExpandRelated();

        void bringToFrontToolBar();
        void setWaterMarkVisible();
        void bringToFrontInfo();
        void bringToFrontDetails();
        void bringToFrontSocial();

        void collapseToolbarLeftInfo();
        void expandToolbarWidthToRight();

        void tintToolbar(int color);
        void unTintToolbar();
        void unTintButtonsToolbar();
        void tintButtonsToolbar(int color);

        void showToolbar();
        void hideToolbar();
        void showToolbarAnimated();

        void hideButtonSocial();
        void showButtonSocial();

        void showSystemUI();
        void hideSystemUI();

        void hideShare();
        void showShare();

        void hideFlProgress();


        void doSocialTransparentVelo();
        void showVelo(boolean isTransparent);
        void doSocialDarkVelo();
        void hideVelo();

        void hideBackButton();
        void showBackButton();

        void removePaddingsGigapixel();
        void setPaddingsGigapixel(int paddingH, int paddingV);
        void setVisibleMapGigapixel(boolean show);

        /**
         * duration is handed to the scaling runnable, and the listener receives that runnable's
         * scaling callbacks.
         */
        void scaleGigapixelToAdjustScreen(ScalingGigapixelRunnable.OnGigapixelScalingListener listener, int duration);
        /**
         * Two overloads: one aims at a Hotspot, the other at an already mapped point with an
         * explicit scale. Both take the travel's duration and the time already elapsed, in
         * milliseconds. Times boxed as Integer here can be passed as null.
         */
        void executeTravellingGigapixel(Hotspot pointToMove, int durationMilis, Integer elapsedTimeMilis, Enumerations.TravellingHorizontalAlign tX, Enumerations.TravellingVerticalAlign tY, OnActionTravellingListener listener);
        void executeTravellingGigapixel(PointF mappedPoint, float scale, Integer durationMilis, Integer elapsedTimeMilis, Enumerations.TravellingHorizontalAlign tX, Enumerations.TravellingVerticalAlign tY, OnActionTravellingListener listener);
        /**
         * Takes the arguments of both travelling overloads at once. elapsedTimeMilis is a
         * primitive int here, unlike in executeTravellingGigapixel, so it can never be null.
         */
        Matrix getMatrixAfterTravelling(Hotspot pointToMove, int durationMilis, int elapsedTimeMilis, Enumerations.TravellingHorizontalAlign tX, Enumerations.TravellingVerticalAlign tY, PointF mappedPoint, float scale);
        /**
         * Returns a Matrix directly, the same type that onInitialized and
         * startGigapixelFullScreenAnimation hand to the presenter.
         */
        Matrix getGigapixelCurrentMatrix();
        /**
         * The gigapixel and 3D viewers each have their own dispatch method, so the caller must
         * pick the target for every MotionEvent.
         */
        void dispatchVisorGigapixelTouchEvent(MotionEvent event);
        Bitmap getScreenShotGigapixel();

        // metodos referidos a visor 3d.
        void addFragmentGigapixel(GigapixelData gigapixelUrl, int rotation, boolean isFullScreen);
        void dispatchVisor3DTouchEvent(MotionEvent event);
        Bitmap getScreenShotModel3d();
        /**
         * frame is a boxed Integer and can be null; the center coordinates and zoom are plain
         * floats.
         */
        void executeTravellingModel3d(Integer frame, float centerX, float centerY, float zoom);
        void showViewerModel3D(SCPhoto3D photo3D, int position);

        void addFragmentAudio(String url);
        void prepareAudio(String artworkUrl, ArrayList<SCAudioTour> audioTours);
        void showFragmentAudio();
        void hideFragmentAudio();

        /**
         * Reads and writes the mode as SCGigapixelType, while changeGigapixelMode takes the
         * separate Mode type, so values from one cannot be passed to the other.
         */
        SCGigapixelType getBotoneraCurrentMode();
        void changeGigapixelMode(Mode newMode);
        void setBotoneraNewMode(SCGigapixelType value);

        /**
         * Takes a CenteringGigapixelRunnable listener, just as scaleGigapixelToAdjustScreen takes
         * a ScalingGigapixelRunnable one; stopCurrentTravelling takes no argument.
         */
        void centerGigapixel(CenteringGigapixelRunnable.OnCenterListener listener);
        void stopCurrentTravelling();

        void addOrUpdateFragmentButtons(ButtonsConfig buttonsConfig, ArrayList<SCStorytelling> storytellings, ArrayList<SCVideoOffline> videosOffline);
        void showFragmentButtons();
        void hideFragmentButtons();
        void showButtonsFragmentAudio();
        void hideButtonsFragmentAudio();

        void addFragmentSocial();

        void addOrUpdateHelpFragment(ArrayList<HelpItem> helpItems, String helpNavigation, String helpButtonbar);

        void addOrUpdateFragmentDetailsRecord(ArrayList<SCTravel> details, SCLiterals exit_link, String nameExhibition);
        /**
         * The details, info and social fragments each come in Horizontal and Vertical variants.
         * The show methods take two handler flags and the hide methods take one, and the caller
         * chooses the orientation by which method it calls.
         */
        void showFragmentDetailsRecordHorizontal(boolean updateHiddenHandler, boolean updateAndShowHandler);
        void showFragmentDetailsRecordVertical(boolean updateHiddenHandler, boolean updateAndShowHandler);
        void removeDetailsFragment();
        void hideFragmentDetailsRecordHorizontal(boolean updateHandler);
        void hideFragmentDetailsRecordVertical(boolean updateHandler);
        void hideHandlerFragmentDetailsRecord(boolean fading);

        void addOrUpdateFragmentInfoRecord(SCArtwork artwork);
        void showFragmentInfoRecordHorizontal(boolean updateHiddenHandler, boolean updateAndShowHandler);
        void hideFragmentInfoRecordHorizontal(boolean updateHandler);
        void hideFragmentInfoRecordVertical(boolean updateHandler);
        void showFragmentInfoRecordVertical(boolean updateHiddenHandler, boolean updateAndShowHandler);
        void hideHandlerFragmentInfoRecord(boolean fading);

        /**
         * Has the same signature as Activity.finish(), so an Activity that implements this
         * interface satisfies it without writing a new method.
         */
        void finish();

        void pauseAudioPlayer();
        void playAudioPlayer();
        void showFragmentSocialRecordHorizontal(boolean updateHiddenHandler, boolean updateAndShowHandler);
        void hideFragmentSocialRecordHorizontal(boolean updateHandler);
        /**
         * Unlike the details and info handler methods, which take a fading flag, this one takes
         * isHorizontal.
         */
        void hideHandlerFragmentSocialRecord(boolean isHorizontal);
        void showFragmentSocialRecordVertical(boolean updateHiddenHandler, boolean updateAndShowHandler);
        void hideFragmentSocialRecordVertical(boolean updateHandler);
        int getAudioElapsedTime();

        void stopAudioPlayer();
    }

    /**
     * Both methods have the exact signatures of onLoadedImagesInteraction and
     * onErrorLoadImagesModeloInteraction in OnRecordActivityPresenter.
     */
    public interface OnLoaderModelFragmentListener {
        void onLoadedImagesInteraction();

        void onErrorLoadImagesModeloInteraction();
    }

    /**
     * Several methods share a signature with another type here: dispatchVisorTouchEvent with
     * OnTouchInfoListener, and the loader and 3D viewer callbacks with the two small listeners. An
     * implementing class can therefore also declare those interfaces without adding methods.
     */
    public interface OnRecordActivityPresenter {

        void executeTravellingFichaDetallesDetalle(SCTravel travel);
        void changeGigapixelNewModeLink(int travelLayout, SCTravel travel);
        void OnScrollHigherChange(boolean isHigherOrLower);
        void onRelatedClick(String linkInPopup);
        void onLinkRecordClick(String url);
        void onAudioSelected(SCStorytelling story);

        void onDetailsSelected(SCStorytelling story);

        void onInfoSelected();
        void OnSocialSelected();

        void onFichaAudioExit();

        void onBackPressed();

        /**
         * Takes a single readiness flag. The start, play, pause, stop and onNextPreviousAudio
         * methods below take no argument.
         */
        void onRecordAudioReady(boolean isReady);
        void executeTravellingFichaAudio(int duration, SCAudioTour audioTour);
        void onConfigurationChanged(Activity activity);
        //region -------------------------------  INTERFAZ VISOR 3D -------------------------------
        void onVisorModeloTapGesture();
        void onVisorModeloLoadModelError();
        void onVisorModeloLoadFinished();

        void stopAudio();
        void pauseAudio();
        void playAudio();
        void startAudio();
        //endregion ---------------------------  INTERFAZ VISOR 3D -------------------------------

        //region ---------------------------------  INTERFAZ LOADER --------------------------------
        void onLoadedImagesInteraction();
        void onErrorLoadImagesModeloInteraction();
        //endregion ------------------------------  INTERFAZ LOADER -----------------------------

        void changeGigapixelMode(int number);

        /**
         * onInitialized and startGigapixelFullScreenAnimation receive a Matrix, while
         * endGigapixelFullScreenAnimation takes none, so of that start and end pair only the start
         * call carries a matrix.
         */
        void onInitialized(Matrix matrix);
        void onNewExhibitionSelected(SCExhibition name);
        void doTapGesture();
        void doDoubleTapGesture();

        void doVisorGigapixelTouchMove();
        void doVisorGigapixelTouchDown();

        void changeGigapixelMode(SCGigapixelType type);

        void endGigapixelFullScreenAnimation();

        void startGigapixelFullScreenAnimation(Matrix matrix);
        void doExitBack();

        void dispatchVisorTouchEvent(MotionEvent event);

        void init(boolean vieneDeBack, boolean updateOnly);
        void onRecordActivityResumed();

        /**
         * The end-of-hide calls take updateHandler first, then discardOpeningTransition and
         * discardTapInhibition, as the start calls do.
         */
        void endHideFragmentHorizontal(boolean updateHandler, boolean discardOpeningTransition, boolean discardTapInhibition);
        void endHideFragmentVertical(boolean updateHandler, boolean discardOpeningTransition, boolean discardTapInhibition);

        /**
         * The end-of-show calls lead with a transparency flag, which is named
         * isTransparentFirstPhase only in the horizontal variant.
         */
        void endShowFragmentVertical(boolean isTransparent, boolean discardOpeningTransition, boolean discardTapInhibition);
        void endShowFragmentHorizontal(boolean isTransparentFirstPhase, boolean discardOpeningTransition, boolean discardTapInhibition);

        /**
         * All four start calls take discardClosingTransition, discardOpeningTransition and
         * discardTapInhibition in that order. Because they are positional booleans, a swap
         * compiles without error.
         */
        void startShowFragmentVertical(boolean discardClosingTransition, boolean discardOpeningTransition, boolean discardTapInhibition);
        void startHideFragmentVertical(boolean discardClosingTransition, boolean discardOpeningTransition, boolean discardTapInhibition);

        void startHideFragmentHorizontal(boolean discardClosingTransition, boolean discardOpeningTransition, boolean discardTapInhibition);
        void startShowFragmentHorizontal(boolean discardClosingTransition, boolean discardOpeningTransition, boolean discardTapInhibition);



        void onNextPreviousAudio();

        /**
         * Takes an ActivityInfo and its label string, the same ActivityInfo type that
         * CustomResource holds; onSocialFichaClick takes a hashtag string.
         */
        void openSocialApplication(ActivityInfo activityInfo, String appLabel);
        void onSocialFichaClick(String hashTag);
    }

    /**
     * Its three methods match those in OnRecordActivityPresenter's 3D viewer region, signature for
     * signature.
     */
    public interface OnVisorModeloFragmentListener {
        void onVisorModeloTapGesture();
        void onVisorModeloLoadFinished();
        void onVisorModeloLoadModelError();
    }
}
