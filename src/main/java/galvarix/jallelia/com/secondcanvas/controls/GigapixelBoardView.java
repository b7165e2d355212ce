/*
 * A custom view that shows a multi-level tiled picture and hands nearly all of its work to a
 * presenter created in init: drawing, centering after zoom, travelling, rotation, mode changes and
 * memory release. Touch and gesture results from the base view go to the presenter. The presenter
 * calls back here to redraw, draw each bitmap and report centering, downloads and animations, and
 * these callbacks are passed on to an optional action listener. The view keeps the picture data,
 * the current and previous mode, the preload level and the rotation angle. initialize must run
 * with data before the presenter is initialized, either after the first layout or after a short
 * delay.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.interfaces.IDisposable;
import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderBitmap;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoardPresenter;
import galvarix.jallelia.com.secondcanvas.interfaces.OnActionTravellingListener;
import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.pojo.Mode;
import galvarix.jallelia.com.secondcanvas.presenters.GigapixelBoardPresenterImpl;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.animations.CenteringGigapixelRunnable;
import galvarix.jallelia.com.secondcanvas.util.animations.ScalingGigapixelRunnable;

/**
 * Vista que contiene internamente toda la logica relacionada con el navegador CanvasMultiscale.
 * Se encarga de getionar el zoom, el scroll, la gestión de las imágenes en los niveles luego de
 * alcanzar una base mínima de zoom, el cálculo de la escala máxima y mínima, el centrado luego
 * de un evento de zoom, la descarga de imágenes de las teselas, etc.
 *
 */
public class GigapixelBoardView extends BaseGigapixelBoardView implements IDisposable,
        IGigapixelBoard {

    /**
     * Callbacks for the hosting screen; every forwarding method in the view checks for a null
     * listener, so events are simply dropped while none is set.
     */
    public interface OnGigapixelBoardActionListener {
        void onInitialized(Matrix initialMatrix);

        void reset(CenteringGigapixelRunnable.OnCenterListener onCenterListener);

        void onStartFullScreenAnimation();

        void onEndFullScreenAnimation();

        void onStartScalingAnimation();

        void onEndScalingAnimation();

        void onStartCentering();

        void onCentering(float scale, PointF point);

        void onEndCentering();

        void onStartImagesInternetDownload();

        void onEndImagesInternetDownload();

        void onDragEndEvent(float scale, PointF point);

        void setVisibleMapGigapixel(boolean visible);

        void setCustomPaddingBottom(int customPaddingBottom);

        void setCustomPaddingRight(int customPaddingRight);

        void removeCustomPaddingsAndCenter(float scale);

        Bitmap getScreenShot();

        void onEndRotationAnimation(float rotation);
    }

    private OnGigapixelBoardActionListener actionListener;

    public void setActionListener(OnGigapixelBoardActionListener actionListener) {
        this.actionListener = actionListener;
    }


    /**************************************************************************************************/

    //propiedad relacionada con la rotación del gigapixel
    public volatile int mRotation = 0; // guarda el ángulo de rotación, de 0 a 360º
    // propiedad que avisa sobre que hay un movimiento continuo en la matriz.
    // evita que se creen eventos en el menor de los casos cuando uno ya está activo.
    private volatile AtomicBoolean mIsMoving = new AtomicBoolean(false);
    //custom bottom padding of the view
    private int mPaddingBottom = 0;
    //custom right padding of the view
    private int mPaddingRight = 0;


    /**
     * Stays null only when running in the layout editor, which is why onDraw and most delegating
     * methods test it before use.
     */
    private IGigapixelBoardPresenter mGigapixelBoardPresenterImpl;
    /**
     * Null until initialize runs, so the picture size getters return 0 and getMode returns null
     * before that.
     */
    private GigapixelData gigapixelData = null;
    /**
     * initialize sets it to the current mode, and updateModeGigapixel sets it to the mode being
     * replaced.
     */
    private Mode lastMode;
    /**
     * Clamped to the range 0 to the mode's last level whenever data or a mode is set; e.g. 7 with
     * a last level of 4 becomes 4, and -2 becomes 0.
     */
    private int mPreloadLevel = 0;
    private Hotspot lastHotspot;

    private IDownloaderBitmap downloaderBitmapListener;


    public GigapixelBoardView(Context context) {
        super(context);
        init();
    }

    public GigapixelBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GigapixelBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * In the editor preview no presenter is built, so the view draws only what the base class
     * draws.
     */
    private void init() {
        if (isInEditMode()) return;


        mGigapixelBoardPresenterImpl = new GigapixelBoardPresenterImpl(getContext(),
                this);
    }




    @Override
    public void centerPostZoom(final boolean saveState, Float delay) {
        // Scale and origin are read from the matrix currently applied, so centering starts from
        // wherever the user left the picture.
        Matrix currentMatrix = getCurrentMatrix();
        float scale = Helper.getScaleFactor(currentMatrix);
        PointF originPoint = Helper.getOriginPoint(currentMatrix, this);


        mGigapixelBoardPresenterImpl.centerPostZoom(
                scale, originPoint, true, false, saveState, delay);
    }

    /**
     * Uses the values reported by the zoom gesture instead of reading the matrix, and always saves
     * state with no delay.
     */
    public void onZoomEndEvent(float newScale, PointF newOrigin) {
        mGigapixelBoardPresenterImpl.centerPostZoom(
                newScale, newOrigin, true, false, true);
    }

    @Override
    public void onDragEndEvent(float newScale, PointF newOrigin) {

        if (actionListener != null)
            actionListener.onDragEndEvent(newScale, new PointF(newOrigin.x, newOrigin.y));
        mGigapixelBoardPresenterImpl.processDragEvent(newScale, newOrigin);
    }

    public void onTouchUpEvent() {
        mGigapixelBoardPresenterImpl.canDelete();
        // Redraws after the presenter's cleanup so the screen reflects the bitmaps that remain.
        invalidate();
    }

    public void onTouchDownEvent() {
        // Running animations are cancelled before the level is fixed, so a new touch takes over
        // from any centering or travelling in progress.
        mGigapixelBoardPresenterImpl.cancelAnimations();
        mGigapixelBoardPresenterImpl.setCurrentLevel();
    }

    public float getWidthPicture() {
        if (gigapixelData != null)
            return gigapixelData.sizeForLevel(0).width;
        return 0;
    }

    public float getHeightPicture() {
        if (gigapixelData != null)
            return gigapixelData.sizeForLevel(0).height;
        return 0;
    }

    @Override
    public float getMaxScale() {
        Mode mode = getMode();
        Context context = getContext();
        // Both mode and context are needed: the limit depends on the mode and on a device scale
        // derived from the screen density; otherwise 0.
        if (mode != null && context != null)
            return GigapixelData.getMaxScale(mode,
                    Helper.getScaleDevice(context.getResources().getDisplayMetrics().density));
        return 0;
    }

    /**
     * While set to true, onTouchEvent swallows every event, so gestures cannot start during a
     * continuous movement.
     */
    public void IsMoving(boolean isMoving) {
        mIsMoving.set(isMoving);
    }

    public GigapixelData getGigapixelData() {
        return gigapixelData;
    }

    public Mode getMode() {
        if (gigapixelData != null)
            return gigapixelData.getMode();
        return null;
    }

    public Mode getLastMode() {
        return lastMode;
    }


    public int getPreloadLevel() {
        return mPreloadLevel;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Saving and restoring around the presenter's drawing keeps any canvas transform it
        // applies from leaking into later drawing.
        canvas.save();

        if(mGigapixelBoardPresenterImpl!=null) mGigapixelBoardPresenterImpl.drawBitmaps(canvas);

        canvas.restore();
    }




    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the event without running the base class's gesture handling.
        if (mIsMoving.get())
            return true;
        return super.onTouchEvent(event);
    }

    public void dispose() {
        if (mGigapixelBoardPresenterImpl != null) {
            // Animations are stopped first so no running animation keeps working while the
            // presenter releases its resources; a garbage collection is then requested.
            mGigapixelBoardPresenterImpl.cancelAnimations();
            mGigapixelBoardPresenterImpl.dispose();

            System.gc();
            Runtime.getRuntime().gc();
        }


    }

    public void disposeAllBitmaps() {
        if (mGigapixelBoardPresenterImpl != null) {

            mGigapixelBoardPresenterImpl.disposeAllBitmaps();
        }
    }

    /**
     * Synchronized together with updateGigapixelRotation so reads and updates of the angle do not
     * interleave across threads.
     */
    public synchronized int getGigapixelRotation(){
        return mRotation;
    }
    public synchronized int updateGigapixelRotation(int newRotation){
        // Adds a step and wraps at 360, e.g. 270 + 180 = 450 becomes 90; with Java's remainder a
        // negative step can give a negative angle, e.g. 0 + (-90) = -90.
        mRotation = (mRotation+newRotation) % 360;
        return mRotation;
    }

    @Override
    public void needInvalidate(){
        // invalidate must be called on the UI thread, whereas needPostInvalidate uses
        // postInvalidate, which may be called from any thread.
        invalidate();
    }

    @Override
    public void needPostInvalidate() {
        postInvalidate();
    }

    @Override
    public void startImageDownload(String url, boolean downloadedFromCache) {
        if (actionListener != null) {
            // Only network downloads reach the listener; bitmaps taken from cache raise no start
            // event.
            if (!downloadedFromCache)
                actionListener.onStartImagesInternetDownload();
        }

    }

    @Override
    public void endImageDownload(String url, boolean downloadedFromCache) {
        if (actionListener != null) {
            if (!downloadedFromCache)
                actionListener.onEndImagesInternetDownload();
        }
    }

    @Override
    public void onStartCentering() {
        if (actionListener != null) {
            actionListener.onStartCentering();
        }
    }

    @Override
    public void onCentering(float scale, PointF point) {
        if (actionListener != null) {
            // A copy of the point is passed so the listener cannot change the presenter's point.
            actionListener.onCentering(scale, new PointF(point.x, point.y));
        }
    }

    @Override
    public void onEndCentering() {
        if (actionListener != null) {
            actionListener.onEndCentering();
        }
    }

    @Override
    public void drawBitmap(Canvas canvas, Bitmap bitmap, Matrix matrix) {
        // A null Paint draws with default settings.
        canvas.drawBitmap(bitmap, matrix, null);
    }

    public void initialize(GigapixelData gigapixelData,
                           int preLoadLevel,
                           boolean isFullScreenAnimation,
                           boolean isDelayed) {

        // Stored before delegating so that both overloads clamp it against the new data's mode.
        mPreloadLevel = preLoadLevel;
        // isDelayed chooses between a fixed 100 ms wait and waiting for the next layout pass.
        if (isDelayed)
            initializeDelayed(gigapixelData, isFullScreenAnimation);
        else
            initialize(gigapixelData, isFullScreenAnimation);

    }

    public void initialize(final GigapixelData gigapixelData, final boolean isFullScreenAnimation) {
        this.gigapixelData = gigapixelData;
        lastMode = gigapixelData.getMode();
        mPreloadLevel = Math.max(0, Math.min(mPreloadLevel, gigapixelData.getMode().getLastLevel()));


        // Presenter setup waits for a global layout, when the view has its final size; the
        // listener removes itself on the first call, so setup runs once, using the older method
        // name before Jelly Bean.
        getViewTreeObserver().

                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }

                        mGigapixelBoardPresenterImpl.initialize(isFullScreenAnimation);

                    }
                });


    }

    public void initializeDelayed(final GigapixelData gigapixelData, final boolean isFullScreenAnimation) {
        this.gigapixelData = gigapixelData;
        lastMode = gigapixelData.getMode();

        mPreloadLevel = Math.max(0, Math.min(mPreloadLevel, gigapixelData.getMode().getLastLevel()));

        // Runs presenter setup on the UI thread 100 ms later, whether or not a layout has
        // happened.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mGigapixelBoardPresenterImpl.initialize(isFullScreenAnimation);
            }
        }, 100);
    }

    @Override
    public void executeTravelling(Hotspot hotspot,
                                  int durationMilis,
                                  int elapsedTimeMilis,
                                  Enumerations.TravellingHorizontalAlign horizontalAlign,
                                  Enumerations.TravellingVerticalAlign verticalAlign,
                                  OnActionTravellingListener onActionTravellingListener) {

        // Remembered before delegating, even when there is no presenter to run the travel.
        lastHotspot = hotspot;

        if (mGigapixelBoardPresenterImpl != null)
            mGigapixelBoardPresenterImpl.executeTravelling(hotspot, durationMilis,
                    elapsedTimeMilis, horizontalAlign, verticalAlign, onActionTravellingListener);
    }

    @Override
    public Matrix getMatrixAfterTravelling(Hotspot hotspot,
                                           int durationMilis,
                                           int elapsedTimeMilis,
                                           Enumerations.TravellingHorizontalAlign horizontalAlign,
                                           Enumerations.TravellingVerticalAlign verticalAlign,
                                           PointF origin,
                                           float scale) {
        // Returns the presenter's result, or null when no presenter exists.
        if (mGigapixelBoardPresenterImpl != null)
            return mGigapixelBoardPresenterImpl.
                    getMatrixAfterTravelling(hotspot, durationMilis,
                            elapsedTimeMilis, horizontalAlign, verticalAlign, origin, scale);
        return null;
    }

    @Override
    public void executeTravelling(PointF origin,
                                  float scale,
                                  int durationMilis,
                                  int elapsedTimeMilis,
                                  Enumerations.TravellingHorizontalAlign horizontalAlign,
                                  Enumerations.TravellingVerticalAlign verticalAlign,
                                  OnActionTravellingListener onActionTravellingListener) {

        if (mGigapixelBoardPresenterImpl != null)
            mGigapixelBoardPresenterImpl.executeTravelling(origin, scale, durationMilis,
                    elapsedTimeMilis, horizontalAlign, verticalAlign, onActionTravellingListener);
    }


    public void stopCurrentTravelling() {
        if (mGigapixelBoardPresenterImpl != null)
            mGigapixelBoardPresenterImpl.stopCurrentTravelling();
    }

    @Override
    public void updateModeGigapixel(Mode mode) {
        // Acts only when a mode is given, data is loaded and the mode differs by equals; the same
        // mode twice does nothing.
        if (mode != null) {
            if (gigapixelData != null)
                if (!mode.equals(gigapixelData.getMode())) {
                    // The replaced mode is recorded and the preload level is clamped to the new
                    // mode before the mode is swapped, e.g. preload 5 with a new last level of 3
                    // becomes 3; the presenter then reloads for the new mode.
                    lastMode = gigapixelData.getMode();
                    mPreloadLevel = Math.max(0, Math.min(mPreloadLevel, mode.getLastLevel()));
                    gigapixelData.setMode(mode);
                    if (mGigapixelBoardPresenterImpl != null)
                        mGigapixelBoardPresenterImpl.updateModeGigapixel();
                }

        }

    }

    public IDownloaderBitmap getDownloaderBitmapListener() {
        return downloaderBitmapListener;
    }

    public void setDownloaderBitmapListener(IDownloaderBitmap downloaderBitmapListener) {
        this.downloaderBitmapListener = downloaderBitmapListener;
    }

    @Override
    public void onStartFullScreenAnimation() {
        if (actionListener != null)
            actionListener.onStartFullScreenAnimation();
    }

    @Override
    public void onEndFullScreenAnimation() {
        if (actionListener != null)
            actionListener.onEndFullScreenAnimation();
    }

    @Override
    public void onStartScalingAnimation() {
        if (actionListener != null)
            actionListener.onStartScalingAnimation();
    }

    @Override
    public void onEndScalingAnimation() {
        if (actionListener != null)
            actionListener.onEndScalingAnimation();
    }

    @Override
    public void doubleZoom(PointF pointCenter) {
        if (mGigapixelBoardPresenterImpl != null)
            mGigapixelBoardPresenterImpl.doubleZoom(pointCenter);
    }

    public int getCustomPaddingRight() {
        return mPaddingRight;
    }

    public int getCustomPaddingBottom() {
        return mPaddingBottom;
    }

    /**
     * Only stored here; the getters expose them for use elsewhere.
     */
    public void setCustomPaddingBottom(int paddingBottom) {
        mPaddingBottom = paddingBottom;
    }

    public void setCustomPaddingRight(int paddingRight) {
        mPaddingRight = paddingRight;
    }

    @Override
    public float getScaleFactor() {
        return Helper.getScaleFactor(getCurrentMatrix());
    }

    @Override
    public PointF getOriginPoint() {
        return Helper.getOriginPoint(getCurrentMatrix(), this);
    }


    @Override
    public void scaleToAdjustScreen(ScalingGigapixelRunnable.OnGigapixelScalingListener
                                            onGigapixelScalingListener,
                                    int duration) {
        if (mGigapixelBoardPresenterImpl != null) {
            mGigapixelBoardPresenterImpl.scaleToAdjustScreen(onGigapixelScalingListener, duration);
        }
    }


    @Override
    public void onInitialized(Matrix matrix) {
        if (actionListener != null)
            actionListener.onInitialized(matrix);
    }

    @Override
    public void refresh() {
        if (mGigapixelBoardPresenterImpl != null) {
            mGigapixelBoardPresenterImpl.refresh();
        }
    }

    public void onLowMemory() {
        if (mGigapixelBoardPresenterImpl != null) {
            mGigapixelBoardPresenterImpl.onLowMemory();
        }
    }


    @Override
    public void reset(CenteringGigapixelRunnable.OnCenterListener onCenterListener) {
        if (mGigapixelBoardPresenterImpl != null) {
            mGigapixelBoardPresenterImpl.reset(onCenterListener);
        }
    }

    @Override
    public void executeRotation(int rotation, boolean relative) {
        // An absolute target becomes a step from the current angle, e.g. target 270 with current
        // 90 gives 180; a relative value is used as given.
        int applyRotation = relative ? rotation : rotation - getGigapixelRotation();
        Log.i("RotationProblem", "executeRotation. rotation=" + rotation + ", relative=" + relative + ", applyRotation=" + applyRotation);
        // A zero step finishes at once through the end callback, so listeners still hear about it
        // without any animation.
        if (applyRotation == 0) {
            onEndRotationAnimation(applyRotation, false);
        } else if (rotation % 90 != 0) {
            Toast.makeText(getContext(), "No se contemplan giros que no sean múltiplos de 90º", Toast.LENGTH_LONG).show();
        } else {
            if (mGigapixelBoardPresenterImpl != null)
                mGigapixelBoardPresenterImpl.executeRotation(applyRotation, relative);
        }
    }

    @Override
    public void onEndRotationAnimation(int rotation, boolean relative) {
        // The received value is added to the stored angle as a step.
        updateGigapixelRotation(rotation);
        // The new top-left real coordinates are computed only to be logged.
        float[] newRealOrigen = Helper.getMinCoordsReales(getCurrentMatrix(), this);
        Log.i("NewOriginPoint", "EN BOARDVIEW ORIGEN EN VISTA ONEND x=" + newRealOrigen[0] + ",y=" + newRealOrigen[1]);
        if (actionListener != null)
            actionListener.onEndRotationAnimation(rotation);
        // Uses the posting form so the redraw is correct even when the callback arrives off the UI
        // thread.
        needPostInvalidate();
    }


}
