/*
 * A zoomable, pannable image view that shows a ring of frames read from the cache, steps between
 * frames with horizontal swipes while the whole image fits the screen, and animates re-centring,
 * zoom reset and travelling to a chosen frame. init starts a single worker HandlerThread, builds
 * the closed ring of frame keys and an LruCache of 480-pixel-wide bitmaps on it, then posts the
 * full first bitmap and its fitted, centred matrix to the main thread through mHandler. Touch
 * handling edits mMatrix directly, and on release an AnimationHandler queues matrix animations on
 * the worker; each step posts setImageMatrix back to the main thread. mCentering blocks touches
 * while such an animation runs, and the per-handler mCancelAnimation flag ends loops early. init
 * must run before onConfigurationChanged or makeTravelling, since both use mWorkerThread and
 * mAnimationHandler.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

import galvarix.jallelia.com.secondcanvas.constants.Constants;
import galvarix.jallelia.com.secondcanvas.interfaces.IDisposable;
import galvarix.jallelia.com.secondcanvas.util.CacheHelper;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.UtilOpenGL1;
import galvarix.jallelia.com.secondcanvas.util.UtilOpenGL2;

public class ImageViewZoom1 extends AppCompatImageView implements IDisposable
{
    // we can be in one of these 3 states
    private static final int NONE = 0;
    /**
     * DRAG is entered on every first-finger down; ZOOM only when a second finger lands more than
     * 10 px from the first.
     */
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    // minimum horizontal finger movement, in pixels, to change to the next or previous frame
    private static final int MIN_DISTANCE_TO_SWIPE=5;


    private final float FRAMES_TRAVELLING=40.0f;
    /**
     * Pause of 300 ms used before a spin starts, again before travelling when no spin is needed,
     * before travelling after a spin, and before the bitmap is applied after a configuration
     * change.
     */
    private final int DELAY_MS_BETWEEN_ANIMATION=300;
    /**
     * Sleep between intermediate frames while spinToMatch walks the ring, so stepping through 10
     * frames takes at least 120 ms plus decoding time.
     */
    private final int DELAY_MS_FRAMES_TRAVELLING=12;

    private final float FRAMES_TRAVELLING2=100.0f;
    private final int DELAY_MS_FRAMES_TRAVELLING2=10;

    /**
     * Width in pixels of the reduced bitmaps made by getScaledBitmap; height keeps the aspect
     * ratio, so a 1920x1080 source becomes 480x270.
     */
    private final int WIDTH_IMAGEN_REDUCIDA =480;

    /**
     * Zoom cap relative to intrinsic size: correctZoomImage shrinks the matrix only when both
     * displayed dimensions exceed four times the intrinsic ones, and showTravelling uses it to
     * bound the zoom it keeps.
     */
    private final int ZOOM_MAX=4;


    /**
     * Current image matrix; touch code edits it in place, and finished animations replace it with
     * the matrix they animated.
     */
    private Matrix mMatrix;
    /**
     * Snapshot taken on down and pointer-down; each MOVE restarts from it, so the drag offset and
     * pinch scale are measured from the start of the gesture instead of being added up per event.
     */
    private Matrix mSavedMatrix=new Matrix();
    /**
     * When true, the navigation bar height is added to the usable height used by every vertical
     * fit and centre calculation: for example 1920 - 72 + 144 = 1992 px.
     */
    private boolean mIsFullScreen=true;
    /**
     * Display size re-read in init and on configuration changes; every fit and centre calculation
     * uses widthPixels and the usable height derived from heightPixels.
     */
    private DisplayMetrics mOutMetrics;
    private int mMode;
    /**
     * X of the last point where a swipe stepped a frame; it is moved forward after each step so
     * every further 5 px of travel steps one more frame.
     */
    private float x1;
    /**
     * Raw screen position of the first finger; the drag translation is the raw current position
     * minus this point.
     */
    private PointF mStart=new PointF();
    /**
     * Pivot for pinch scaling, also used by correctInitialZoom and correctZoomImage; starts at
     * (0,0) and is reset to (0,0) on configuration changes.
     */
    private PointF mMid=new PointF();
    /**
     * Reduced bitmaps keyed by frame URL, sized in kilobytes by configBitmapCache.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    /**
     * Closed doubly linked ring of frame URLs; next and ant wrap around, so swiping past the last
     * frame reaches the first.
     */
    private ListaGenerica.ListaDoble mListaDoble;
    /**
     * Largest texture side reported by OpenGL; 0 until init reads it, and getBitmap only downsizes
     * when it is greater than 0.
     */
    private int mMaxTextureSize;
    /**
     * Finger distance at pointer-down; each pinch MOVE scales by the new distance divided by this
     * one.
     */
    private float mOldDist=1.0f;
    int mStatusBar_height;
    int mNavigation_height;

    /**
     * True turns off edge correction: then down records no side snapshots, MOVE skips
     * correctDragImage and correctZoomImage, and showTravelling keeps its raw target offset.
     * Public so callers can switch it.
     */
    public boolean mBCorreccionOffDrag=true;

    /**
     * Fitted and centred matrix of the first frame, rebuilt on configuration changes; copied into
     * mMatrix when that is first needed and handed to onEndChangeConfiguration.
     */
    private Matrix mInitMatrix;


    /**
     * Passed to Helper.getFileNameFromURL for every frame file name lookup.
     */
    private boolean mIsTablet=false;
    /**
     * Snapshot with a -10 margin, so a side counts as visible while it is at most 10 px off
     * screen; correctDragImage uses it to snap a fitting image back to an edge.
     */
    private SideVisibilityClass mSideInnerVisibilityClass;
    /**
     * Snapshot with a +10 margin, so a side counts as visible only when it lies at least 10 px
     * inside the screen; used to stop a wide image from showing a gap.
     */
    private SideVisibilityClass mSideOuterVisibilityClass;



    /**
     * Null until the worker builds it in init, which makes onTouchEvent ignore touches until then.
     * Replaced on each makeTravelling and configuration change, so cancelling the old instance
     * leaves the new one's flag false.
     */
    private AnimationHandler mAnimationHandler = null;
    /**
     * AccelerateInterpolator with factor 1 returns t squared, so halfway through an animation only
     * a quarter of the movement has been applied.
     */
    final Interpolator mInterpolator = new AccelerateInterpolator(1.0f);

    private MyWorkerThread mWorkerThread;
    /**
     * Set after a failed load; touches, drags and travelling then return at once.
     */
    private boolean mFailed=false;

    //Events listeners
    private OnCustomGestureListener onCustomGestureListener=null;

    /**
     * Every call site checks for null, so the listener may be set before or after init, or never.
     */
    public void setOnCustomGestureListener(OnCustomGestureListener onCustomGestureListener) {
        this.onCustomGestureListener = onCustomGestureListener;
    }

    /**
     * Es true mientras se centra la imagen o ponemos el zoom a 1 tras un onTouch
     */
    private volatile boolean mCentering=false;

    /**
     * Guarda el tiempo del evento down por si hay que saltar un evento tap
     */
    private long mLastDownEventTime=0;

    /**
     * Guarda el nodo actual para mostrarlo
     */
    private ListaGenerica.Nodo mNodoActual=null;

    /**
     * A Handler built with no arguments binds to the looper of the constructing thread, the main
     * thread here, so runnables posted from the worker touch the view on the UI thread.
     */
    private Handler mHandler=new Handler();


    /**
     * Constructors do no setup; init must be called before the view can show frames or accept
     * gestures.
     */
    public ImageViewZoom1(Context context) {
        super(context);
    }

    public ImageViewZoom1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewZoom1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Este metodo se ejecuta cuando se cambia de modo de pantalla (portrait a lanscape y al reves)
     */
    public void onConfigurationChanged(){
        // Cancelling first makes any loop still running on the worker stop writing to the shared
        // matrix before it is reset.
        if(mAnimationHandler!=null)
            mAnimationHandler.cancelAnimations();

        //Update the DisplayMetrics object with the new display values.
        mOutMetrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(mOutMetrics);

        // On the worker: a fresh AnimationHandler with a clear cancel flag, the full current frame
        // decoded, a new identity mInitMatrix and mMid reset to (0,0), so the initial fit scales
        // about the top-left corner.
        mWorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                mAnimationHandler=new AnimationHandler();
                final Bitmap _image= getBitmap(mNodoActual.dato);
                mInitMatrix=new Matrix();

                //Update the DisplayMetrics object with the new display values.
                mOutMetrics = new DisplayMetrics();
                ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mOutMetrics);
                mMid=new PointF();

                // The view update waits DELAY_MS_BETWEEN_ANIMATION after the worker has decoded
                // the bitmap, and runs on the main thread.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap must be set first, because correctInitialZoom and
                        // correctZoomImage read the drawable's intrinsic size.
                        setImageBitmap(_image);
                        correctInitialZoom(mInitMatrix);
                        mInitMatrix=centerImage(mInitMatrix,mOutMetrics,_image);


                        if(onCustomGestureListener!=null)
                            onCustomGestureListener.onStartChangeConfiguration();
                        // The user's matrix is clamped between fit and ZOOM_MAX for the new size,
                        // then centred with changeOrientation true, so the end of that animation
                        // calls onEndChangeConfiguration.
                        correctZoomImage(mMatrix);
                        mMatrix=mAnimationHandler.centerImage(mMatrix,mOutMetrics,true);
                        setImageMatrix(mMatrix);
                        invalidate();
                    }
                },DELAY_MS_BETWEEN_ANIMATION);
            }
        });
    }


    /**
     * Returns at once; the load finishes later on the worker, and the outcome reaches the listener
     * through onLoadFinished or onLoadModelError on the main thread.
     */
    public void init(final boolean isTablet,final String patronImagenes, final int nFrames) {

        mStatusBar_height=Helper.getStatusBarHeight(getContext());
        mNavigation_height=Helper.getNavigationBarHeight(getContext());

        // prepareHandler has to follow start, because HandlerThread.getLooper waits until the
        // started thread has created its looper.
        mWorkerThread = new MyWorkerThread("myWorkerThread");
        mWorkerThread.start();
        mWorkerThread.prepareHandler();// must be called before we can post any tasks

        // All cache setup, decoding and file access happens on the worker so the main thread stays
        // free.
        mWorkerThread.postTask(new Runnable() {
            @Override
            public void run() {
                configBitmapCache();// Get max available VM memory, exceeding this amount will throw an OutOfMemory exception. Stored in kilobytes as LruCache takes an int in its constructor.// Use 1/4th of the available memory for this memory cache.

                mIsTablet=isTablet;
                // Decodes and caches the reduced bitmap of every frame up front; it fails as soon
                // as one frame cannot be read.
                boolean bImagenesConfiguradas=configListaImagenes(patronImagenes,nFrames);

                // On failure, onLoadModelError is posted to the main thread. After this,
                // mFailed makes touches, drags and travelling return immediately.
                if (!bImagenesConfiguradas) {
                    // The error callback goes through mHandler so the listener runs on the main
                    // thread; the null check repeats inside in case the listener is cleared
                    // meanwhile.
                    if(onCustomGestureListener!=null)
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(onCustomGestureListener!=null)
                                    onCustomGestureListener.onLoadModelError();
                            }
                        });
                    dispose();
                    mFailed=true;
                } else {

                    // JELLY_BEAN_MR1 and later use UtilOpenGL2 to read the limit, older versions
                    // UtilOpenGL1; getBitmap uses the value to keep full bitmaps within it.
                    if(Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        mMaxTextureSize = UtilOpenGL2.getMaximumTextureSize();
                    }else
                        mMaxTextureSize = UtilOpenGL1.getMaximumTextureSize();

                    // mNodoActual is the first node here; the full bitmap is for display and the
                    // reduced one for the listener.
                    mAnimationHandler=new AnimationHandler();
                    final Bitmap _image= getBitmap(mNodoActual.dato);
                    final Bitmap _scaledImage= getScaledBitmap(mNodoActual.dato);
                    mInitMatrix=new Matrix();
                    //Update the DisplayMetrics object with the new display values.
                    mOutMetrics = new DisplayMetrics();
                    ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(mOutMetrics);
                    // View calls must happen on the main thread, so the bitmap, fit and centring
                    // are applied in a posted runnable.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(_image);
                            // Called on a new identity matrix, so the scale becomes exactly the
                            // fit ratio; centerImage then adds the centring offset.
                            correctInitialZoom(mInitMatrix);
                            mInitMatrix=centerImage(mInitMatrix,mOutMetrics,_image);

                            setImageMatrix(mInitMatrix);
                            invalidate();
                            // mMatrix is only created here when a listener is set; otherwise
                            // onTouchEvent copies it from mInitMatrix on the first down.
                            if(onCustomGestureListener!=null) {
                                mMatrix = new Matrix();
                                mMatrix.set(mInitMatrix);
                            }
                            if(onCustomGestureListener!=null)
                                onCustomGestureListener.onLoadFinished(_scaledImage);
                        }
                    });
                }
            }
        });
    }

    /**
     * Multiplies the current scale by the screen-to-intrinsic ratio, taking the smaller of width
     * and height ratios. Both callers pass a new identity matrix, so the scale is 1 and the result
     * is the fit scale. Example: 1080 x 1992 usable, image 2000 x 1500: ratios 0.54 and 1.328, so
     * 0.54 and a 1080 x 810 image.
     */
    private void correctInitialZoom(Matrix _matrix){
        float mScale=getScaleFactor(_matrix);
        float tempMatScaleW=(float)(mOutMetrics.widthPixels)/getDrawable().getIntrinsicWidth()*mScale;
        float tempMatScaleH=(float)(mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0))/getDrawable().getIntrinsicHeight()*mScale;
        if(tempMatScaleW<=tempMatScaleH)
            mScale=tempMatScaleW;
        else
            mScale=tempMatScaleH;

        _matrix.postScale(mScale,mScale,mMid.x,mMid.y);
    }


    /**
     * Metodo que muestra el frame indicado, si esta muy lejos muestra una imagen de transicion y al finalizar muestra la imagen destino
     * @param nFrameToShow Frame que se quiere mostrar
     * @param centerX Si se esta haciendo zoom se le pasa la posicion x del dedo para centrar la imagen en dicha posicion
     * @param centerY Si se esta haciendo zoom se le pasa la posicion y del dedo para centrar la imagen en dicha posicion
     * @param mZoomRequired Si se esta haciendo zoom se le pasa el zoom que ya tiene el dedo para centrar la imagen en dicha posicion
     */
    public void makeTravelling(final int nFrameToShow, final float centerX, final float centerY, final float mZoomRequired)
    {
        // mFailed check only; mAnimationHandler and the drawable are used below without checks, so
        // init must have finished successfully.
        if(mFailed) return;

        if(onCustomGestureListener!=null)
            onCustomGestureListener.onStartTravelling();
        // Stops any running loop and gives the coming animations a fresh cancel flag.
        mAnimationHandler.cancelAnimations();
        mAnimationHandler=new AnimationHandler();
        // The bitmap now on screen; its size is what the centring and travelling steps measure.
        final Bitmap lastBitmap=((BitmapDrawable)getDrawable()).getBitmap();
        // Decoded on the calling thread; null when the target is already current or no node has
        // that position, and then nothing is swapped in when the spin ends.
        final Bitmap currentBitmap=precalcFinalBitmapSpin(nFrameToShow);

        // Queues, on the worker, a fit-and-centre animation, then the frame spin, then the zoom
        // travelling to centerX, centerY and mZoomRequired.
        mAnimationHandler.centerAndUndoZoomImage(mMatrix,mOutMetrics,lastBitmap,nFrameToShow,centerX,centerY,mZoomRequired,currentBitmap);
    }

    /**
     * Keeps a dragged image against the edges using the snapshots taken before the move. A
     * narrower image whose side was visible is snapped so that side stays on screen; a wider image
     * whose side was hidden cannot be pulled far enough to show a gap. Example: a wide image with
     * left edge at x = 5 has outer isLeftSideVisible false, so it is pulled back to x = 0.
     */
    private void correctDragImage(Matrix _matrix){
        if(mFailed) return;

        PointF mGlobalOrigin=getOriginPoint(_matrix);
        float mScale=getScaleFactor(_matrix);
        if(((getDrawable().getIntrinsicWidth()) * mScale)<=mOutMetrics.widthPixels){
            if(mSideInnerVisibilityClass.isLeftSideVisible && mGlobalOrigin.x <= 0) {
                _matrix.postTranslate(-mGlobalOrigin.x,0);
            }else if(mSideInnerVisibilityClass.isRightSideVisible && mGlobalOrigin.x+(getDrawable().getIntrinsicWidth())*mScale>=mOutMetrics.widthPixels) {
                _matrix.postTranslate(mOutMetrics.widthPixels - (mGlobalOrigin.x + (getDrawable().getIntrinsicWidth()) * mScale),0);
            }
        }else{
            if(!mSideOuterVisibilityClass.isLeftSideVisible && mGlobalOrigin.x >= 0) {
                _matrix.postTranslate(-mGlobalOrigin.x,0);
            }else if(!mSideOuterVisibilityClass.isRightSideVisible && mGlobalOrigin.x+(getDrawable().getIntrinsicWidth())*mScale<=mOutMetrics.widthPixels) {
                _matrix.postTranslate(mOutMetrics.widthPixels - (mGlobalOrigin.x + (getDrawable().getIntrinsicWidth()) * mScale),0);
            }
        }

        // Vertical fit test compares against heightPixels, while the snap targets use the usable
        // height.
        if(((getDrawable().getIntrinsicHeight())*mScale)<=mOutMetrics.heightPixels) {
            if(mSideInnerVisibilityClass.isBottomSideVisible && mGlobalOrigin.y + (getDrawable().getIntrinsicHeight()) * mScale >= mOutMetrics.heightPixels - mStatusBar_height +((mIsFullScreen)? mNavigation_height :0)) {
                _matrix.postTranslate(0,(mOutMetrics.heightPixels - mStatusBar_height+((mIsFullScreen)? mNavigation_height :0)) - (mGlobalOrigin.y + (getDrawable().getIntrinsicHeight()) * mScale));
            }else if(mSideInnerVisibilityClass.isTopSideVisible && mGlobalOrigin.y < 0) {
                _matrix.postTranslate(0,-mGlobalOrigin.y);
            }
        }else{
            if (!mSideOuterVisibilityClass.isTopSideVisible && mGlobalOrigin.y >= 0) {
                _matrix.postTranslate(0,-mGlobalOrigin.y);
            } else if (!mSideOuterVisibilityClass.isBottomSideVisible && mGlobalOrigin.y + (getDrawable().getIntrinsicHeight()) * mScale <= mOutMetrics.heightPixels - mStatusBar_height+((mIsFullScreen)? mNavigation_height :0)) {
                _matrix.postTranslate(0,(mOutMetrics.heightPixels - mStatusBar_height+((mIsFullScreen)? mNavigation_height :0)) - (mGlobalOrigin.y + (getDrawable().getIntrinsicHeight()) * mScale));
            }
        }

        // keep at least 10 px of the image inside the screen
        if(mSideInnerVisibilityClass.isBottomSideVisible && mGlobalOrigin.y < 0 && mGlobalOrigin.y<-(getDrawable().getIntrinsicHeight()*mScale-10)){
            _matrix.postTranslate(0,-(getDrawable().getIntrinsicHeight()*mScale-10+mGlobalOrigin.y));
        }else if(mSideInnerVisibilityClass.isTopSideVisible && mGlobalOrigin.y > mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0)-10){
            _matrix.postTranslate(0,(mOutMetrics.heightPixels-mStatusBar_height +((mIsFullScreen)? mNavigation_height :0))-10-mGlobalOrigin.y);
        }else if(mSideInnerVisibilityClass.isRightSideVisible && mGlobalOrigin.x < -(getDrawable().getIntrinsicWidth()*mScale-10)){
            _matrix.postTranslate(-(mGlobalOrigin.x+getDrawable().getIntrinsicWidth()*mScale-10),0);
        }else if(mSideInnerVisibilityClass.isLeftSideVisible && mGlobalOrigin.x > mOutMetrics.widthPixels-10){
            _matrix.postTranslate(mOutMetrics.widthPixels-10-mGlobalOrigin.x,0);
        }

        // Snapshots are rebuilt from the corrected matrix, so the next MOVE is judged against this
        // position.
        PointF mGlobalOriginFinal=getOriginPoint(_matrix);
        mSideInnerVisibilityClass=new SideVisibilityClass(_matrix,mGlobalOriginFinal,-10);
        mSideOuterVisibilityClass=new SideVisibilityClass(_matrix,mGlobalOriginFinal,10);
    }


    /**
     * Below fit in both dimensions, scales up about mMid by the smaller ratio: 540 x 405 on 1080 x
     * 1992 gives ratios 2 and 4.92, so x2 to 1080 x 810. Above ZOOM_MAX in both, scales down by
     * the smaller ratio: intrinsic 2000 x 1500 shown at 10000 x 7500 shrinks by 0.8 to 8000 x
     * 6000.
     */
    private void correctZoomImage(Matrix _matrix){
        final float[] values=new float[9];
        _matrix.getValues(values);
        float mWidthMatriz=values[Matrix.MSCALE_X] * getDrawable().getIntrinsicWidth();
        float mHeightMatriz=values[Matrix.MSCALE_Y] * getDrawable().getIntrinsicHeight();

        if(mWidthMatriz< mOutMetrics.widthPixels && mHeightMatriz< mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0)) {
            float tempMatScaleW = mOutMetrics.widthPixels /mWidthMatriz;
            float tempMatScaleH = (float)(mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0)) /mHeightMatriz;
            if(tempMatScaleW<=tempMatScaleH)
                _matrix.postScale(tempMatScaleW,tempMatScaleW,mMid.x, mMid.y);
            else
                _matrix.postScale(tempMatScaleH,tempMatScaleH,mMid.x, mMid.y);

        }else {
            float mWidthMax = getDrawable().getIntrinsicWidth() * ZOOM_MAX;
            float mHeightMax = getDrawable().getIntrinsicHeight() * ZOOM_MAX;
            if (mWidthMatriz > mWidthMax && mHeightMatriz > mHeightMax) {
                float tmpMatScaleW = mWidthMax / mWidthMatriz;
                float tmpMatScaleH = mHeightMax / mHeightMatriz;
                if (tmpMatScaleW <= tmpMatScaleH)
                    _matrix.postScale(tmpMatScaleW, tmpMatScaleW, mMid.x, mMid.y);
                else
                    _matrix.postScale(tmpMatScaleH, tmpMatScaleH, mMid.x, mMid.y);
            }
        }
    }

    /**
     * Each gesture edits mMatrix, and a release hands it to an animation, so a touch during
     * centring or travelling would fight the worker over the same matrix.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false while an animation is centring, before the load has finished, or after a
        // failed load, leaves the event unconsumed.
        if(mCentering || mFailed || mAnimationHandler==null || getDrawable()==null) return false;

        // Masking the pointer index out of the action lets the second finger's POINTER_DOWN and
        // POINTER_UP match their cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            // View-relative X is kept for frame swiping, raw screen coordinates for panning.
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                mLastDownEventTime=System.currentTimeMillis();
                if(mMatrix==null)
                {
                    mMatrix=new Matrix();
                    mMatrix.set(mInitMatrix);
                }
                mSavedMatrix.set(mMatrix);
                PointF mGlobalOrigin=getOriginPoint(mMatrix);
                // Side snapshots are only needed when drag correction is on.
                if(!mBCorreccionOffDrag) {
                    mSideInnerVisibilityClass=new SideVisibilityClass(mMatrix,mGlobalOrigin,-10);
                    mSideOuterVisibilityClass=new SideVisibilityClass(mMatrix,mGlobalOrigin,10);
                }
                mStart.set(event.getRawX(), event.getRawY());
                mMode = DRAG;

                break;
            // Zoom starts only when the fingers are more than 10 px apart, which keeps mOldDist
            // from being tiny and the first scale ratio from jumping.
            case MotionEvent.ACTION_POINTER_DOWN:
                mOldDist = spacing(event);
                if (mOldDist > 10f) {
                    mSavedMatrix.set(mMatrix);
                    midPoint(mMid, event);
                    mMode = ZOOM;
                }
                break;
            // A tap is a release within 200 ms of the last ACTION_DOWN. With no break, ACTION_UP
            // then runs the POINTER_UP code too, so every release re-centres the image.
            case MotionEvent.ACTION_UP:
                long lDiffTimeUpDown=System.currentTimeMillis()-mLastDownEventTime;
                if(lDiffTimeUpDown<200) {
                    if(onCustomGestureListener!=null)
                        onCustomGestureListener.onTap();
                }
            // Swiping only changes mNodoActual and the listener's bitmap; the view keeps the old
            // frame. The tag holds the URL last decoded by getBitmap, so a mismatch means the full
            // bitmap of the reached frame must be decoded and set before centring.
            case MotionEvent.ACTION_POINTER_UP:
                if (mMode == ZOOM) {
                    if(onCustomGestureListener!=null)
                        onCustomGestureListener.onStartCenterTouchSpin();
                    mMatrix=mAnimationHandler.centerImage(mMatrix,mOutMetrics,false);
                }
                else{
                    if(onCustomGestureListener!=null)
                        onCustomGestureListener.onStartCenterTouchSpin();
                    if(getTag()==null || !getTag().equals(mNodoActual.dato)) {
                        setImageBitmap(getBitmap(mNodoActual.dato));
                    }
                    mMatrix=mAnimationHandler.centerImage(mMatrix,mOutMetrics,false);
                }
                // Returning here skips the setImageMatrix below, since the centring animation now
                // drives the matrix. After the second finger lifts, moves do nothing until the
                // next down.
                mMode = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:

                if (mMode == DRAG)
                {
                    // Starts from the snapshot each time, so the translation or scale applied
                    // below is the total since the gesture began.
                    mMatrix.set(mSavedMatrix);

                    // While the whole image fits, horizontal finger movement steps frames instead
                    // of panning.
                    if(canRotate(mMatrix)) {
                        float x2 = event.getX();
                        float diffAbsX1X2=Math.abs(x2-x1);
                        // More than 5 px to the right moves to ant, to the left to next: x1 = 100
                        // and x2 = 107 steps back one frame and sets x1 to 107. Each MOVE event
                        // steps at most one frame.
                        if (diffAbsX1X2>MIN_DISTANCE_TO_SWIPE) {
                            if (x2 > x1)
                                mNodoActual = mNodoActual.ant;
                            else
                                mNodoActual = mNodoActual.next;
                            // Served from the cache that configListaImagenes filled, so stepping
                            // avoids disk reads.
                            final Bitmap currentBitmap = getScaledBitmap(mNodoActual.dato);
                            if(onCustomGestureListener!=null)
                                onCustomGestureListener.onStartSpin(currentBitmap);
                            x1 = x2;
                        }
                    } else {
                        mMatrix.postTranslate(event.getRawX() - mStart.x, event.getRawY() - mStart.y);
                        if(!mBCorreccionOffDrag) {
                            correctDragImage(mMatrix);
                        }
                    }
                }
                else if (mMode == ZOOM)
                {
                    // The finger distance is checked against 10 px again before it is used as a
                    // divisor.
                    float newDist = spacing(event);
                    if (newDist > 10f)
                    {
                        mMatrix.set(mSavedMatrix);
                        // Example: fingers 200 px apart at pointer-down and 300 px now give a
                        // scale of 1.5 about the saved midpoint.
                        float scale = (newDist / mOldDist);
                        mMatrix.postScale(scale,scale,mMid.x, mMid.y);
                        if(!mBCorreccionOffDrag)
                            correctZoomImage(mMatrix);
                        setVisibility(VISIBLE);
                    }
                }
                break;
        }
        // Applies the matrix for down, pointer-down and move.
        setImageMatrix(mMatrix);
        return true;
    }




    /**
     * True only when the displayed width fits the screen and the height fits the usable height.
     * Rounding to two decimals lets a fitted image whose float size comes out as 1080.0001 still
     * count as fitting.
     */
    private boolean canRotate(Matrix _matrix) {
        float [] values=new float[9];
        _matrix.getValues(values);
        _matrix.getValues(values);
        boolean canRotateRight = Round((getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X]),2)<=mOutMetrics.widthPixels;
        boolean canRotateUp = Round((getDrawable().getIntrinsicHeight() * values[Matrix.MSCALE_Y]),2)<= mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0);
        return canRotateRight && canRotateUp;
    }

    /**
     * quit stops the worker looper without running its queued tasks. The displayed bitmap is
     * detached from the view before recycle, so the view never draws a recycled bitmap.
     */
    @Override
    public void dispose() {

        if(mWorkerThread!=null)
            mWorkerThread.quit();

        if(mMemoryCache!=null)
            mMemoryCache.evictAll();

        Drawable drawable = getDrawable();

        if (drawable != null) {

            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null) {
                    setImageDrawable(null);
                    bitmap.recycle();
                }
            }
            else {
                setImageDrawable(null);
            }
        }
    }

    /**
     * Builds one node per frame with key pattern + index + Constants.SUFIX_URL_MODELO + ".jpg",
     * indices 0 to nFrames - 1, and caches its reduced bitmap. It stops at the first frame that
     * cannot be read and returns false.
     */
    private boolean configListaImagenes(String mPatronImagenes, int nFrames){

        ListaGenerica lista=new ListaGenerica();
        mListaDoble = lista.new ListaDoble();

        boolean bCorrecto=true;
        for(int i=0;i<nFrames;i++){
            ListaGenerica.Nodo mNodo=mListaDoble.alta(mPatronImagenes+i+ Constants.SUFIX_URL_MODELO+".jpg");
            final Bitmap _image=getScaledBitmap(mNodo.dato);
            if(_image==null){
                bCorrecto=false;
                break;
            }else
                addBitmapToMemoryCache(mNodo.dato, _image);
        }
        // Closes the ring so next after the last node is the first and ant before the first is the
        // last; encontrarNodo and swiping depend on this.
        mListaDoble.ultimo.next=mListaDoble.primero;
        mListaDoble.primero.ant=mListaDoble.ultimo;
        mNodoActual=mListaDoble.primero;

        return bCorrecto;
    }

    /**
     * A quarter of the heap limit, counted in kilobytes: a 256 MB limit is 262144 KB, giving a
     * 65536 KB cache.
     */
    private void configBitmapCache(){
        final int mMaxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int mCacheSizeMemory = mMaxMemory / 4;
        // LruCache takes a key-value pair, with the key being a string and the value being the Bitmap.
        mMemoryCache = new LruCache<String, Bitmap>(mCacheSizeMemory) {
            // Reports each bitmap's size in kilobytes to match the cache limit; before
            // HONEYCOMB_MR1 the size is row bytes times height.
            @Override protected int sizeOf(String keyUrl, Bitmap _image) {
                // The cache size will be measured in kilobytes, So we need to divide the bitmap size by 1024.
                if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB_MR1)
                    return _image.getByteCount() / 1024;
                else
                    return _image.getRowBytes() * _image.getHeight() / 1024;
            }
        };
    }

    /**
     * Decodes the full frame from the general cache file, or returns null when the file is
     * missing. A bitmap larger than mMaxTextureSize on either side is scaled so its longer side
     * equals the limit: with 4096, 3000 x 6000 becomes 2048 x 4096 and 8000 x 4000 becomes 4096 x
     * 2048.
     */
    private Bitmap getBitmap(String url_model){
        final String mFilenameModelo= Helper.getFileNameFromURL(getContext(), mIsTablet,url_model,true);
        String mPathUrl= CacheHelper.getGeneralCacheFileName(getContext(),mFilenameModelo);

        Bitmap _image=null;
        File file=new File(mPathUrl);
        if(file.exists())
        {
            _image= Helper.getBitmapEveryWhere(getContext(),mFilenameModelo, mFilenameModelo, null, null);
        }
        Bitmap scaledBitmap=null;
        if(_image!=null && mMaxTextureSize>0 && (_image.getHeight()>mMaxTextureSize || _image.getWidth()>mMaxTextureSize)) {
            float mFactorImage=(float)_image.getHeight()/(float)_image.getWidth();
            if(mFactorImage>1)
                scaledBitmap= Bitmap.createScaledBitmap(_image,(int)((float)(mMaxTextureSize)/mFactorImage), mMaxTextureSize, true);
            else
                scaledBitmap= Bitmap.createScaledBitmap(_image, mMaxTextureSize, (int)((float)(mMaxTextureSize)*mFactorImage), true);
            // The source is recycled only when createScaledBitmap returned a different object, so
            // the bitmap handed back is never a recycled one.
            if (scaledBitmap != null) {
                if (scaledBitmap != _image )
                    _image.recycle();
            }else
                scaledBitmap=_image;
        }else
            scaledBitmap=_image;

        // The tag records the URL last decoded here, even when decoding gave null; onTouchEvent
        // and spinToMatch compare it with the current node to decide whether to decode again.
        setTag(url_model);

        return scaledBitmap;
    }





    /**
     * Returns the cached reduced bitmap, or decodes and scales one without storing it; only
     * configListaImagenes adds to the cache. Null when the file is missing or cannot be decoded.
     */
    private Bitmap getScaledBitmap(String urlModelo){
        Bitmap mBitMap=getBitmapFromMemCache(urlModelo);
        if(mBitMap!=null)
            return mBitMap;
        final String mFilenameModelo= Helper.getFileNameFromURL(getContext(),mIsTablet,urlModelo,true);
        String mPathUrl= CacheHelper.getGeneralCacheFileName(getContext(),mFilenameModelo);

        File file=new File(mPathUrl);
        if(file.exists())
        {
            Bitmap _image= Helper.getBitmapEveryWhere(getContext(),mFilenameModelo, mFilenameModelo, null, null);
            if(_image!=null) {

                float mWidth=_image.getWidth();
                float mHeight=_image.getHeight();
                int mHeightImgFinal=0;
                // A zero width or height leaves the target height at 0, and the decoded bitmap is
                // returned unscaled. Example: 1920 x 1080 gives round(480 * 1080 / 1920) = 270.
                if(mHeight>0 && mWidth>0)
                    mHeightImgFinal=Math.round(((float)WIDTH_IMAGEN_REDUCIDA*mHeight)/mWidth);

                if(mHeightImgFinal>0) {
                    mBitMap= Bitmap.createScaledBitmap(_image, WIDTH_IMAGEN_REDUCIDA, mHeightImgFinal, true);

                    if (mBitMap != null) {
                        if (mBitMap != _image)
                            _image.recycle();
                    } else
                        mBitMap = _image;
                }else
                    mBitMap=_image;
            }
        }

        return mBitMap;
    }


    /**
     * Existing entries are kept, so a repeated key never replaces the bitmap already cached.
     */
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Inner classes of the view, so nodes and lists are created through an instance, as in
     * lista.new ListaDoble().
     */
    class ListaGenerica{

        class Nodo{
            String dato;
            Nodo next;
            Nodo ant;
            /**
             * Index in insertion order, from 0; encontrarNodo, the spin distance and swiping match
             * frames by it.
             */
            int posicion=0;

            Nodo(String dato, int posicion) {
                this.dato = dato;
                this.next=null;
                this.ant=null;
                this.posicion=posicion;
            }
        }

        private class ListaDoble {
            /**
             * Node count, used as the ring length in the spin distance formulas.
             */
            int tamanio;

            Nodo primero=null;
            Nodo ultimo=null;

            ListaDoble(){
                tamanio=0;
            }

            private boolean estavacio(){
                return(this.primero==null);
            }

            /**
             * Appends at the tail; the new node's position is the previous tail's plus one.
             */
            private Nodo alta(String strData){
                Nodo mNodo;
                if(estavacio()==true){
                    mNodo=new Nodo(strData,0);
                    primero=mNodo;
                    ultimo=mNodo;
                }else{
                    mNodo=new Nodo(strData,ultimo.posicion+1);

                    ultimo.next=mNodo;
                    mNodo.ant=ultimo;
                    ultimo=mNodo;
                }
                tamanio++;
                return mNodo;
            }

            /**
             * Walks next from primero until it comes back to primero, so it depends on the ring
             * being closed as configListaImagenes leaves it. Null when no node has that position.
             */
            private Nodo encontrarNodo(int nPosicionFrame){
                if(this.primero!=null) {
                    Nodo CurrentNode = this.primero;
                    do {
                        if (CurrentNode.posicion == nPosicionFrame)
                            return CurrentNode;
                        CurrentNode = CurrentNode.next;
                    } while (CurrentNode != this.primero);
                }
                return null;
            }
        }
    }

    /**
     * Convert to float Decimal-> 40.256566->40.26
     * @param d float numb to convert
     * @param decimal integer of the decimal to show
     * @return parsed float
     */
    private float Round (float d, int decimal) {
        // Going through String.valueOf rounds the float's shortest decimal form with HALF_UP
        // rather than its binary expansion: 0.5625 at 3 decimals gives 0.563.
        return new BigDecimal(String.valueOf(d)).setScale(decimal, RoundingMode.HALF_UP).floatValue();
    }


    /**
     * Picks the shorter direction as spinToMatch does: ring of 24, current 21, target 10 gives
     * next 13 and ant 11, so ant; current 0, target 3 gives next 3 and ant 21, so next; ties go to
     * ant. The walk ends on mNodoDestino either way, so the result is that frame's full bitmap.
     */
    private Bitmap precalcFinalBitmapSpin(int nPositionMatch){
        //El nodo actual es el que estamos mirando
        if(this.mNodoActual.posicion==nPositionMatch)
            return null;
        ListaGenerica.Nodo mNodoDestino=mListaDoble.encontrarNodo(nPositionMatch);
        if(mNodoDestino==null)
            return null;
        boolean bNext_girar=true;
        int nSpinsNext=0;
        int nSpinsAnt=0;

        if(this.mNodoActual.posicion>nPositionMatch){// 21 10
            nSpinsNext=(mListaDoble.tamanio-this.mNodoActual.posicion)+nPositionMatch;
            nSpinsAnt=this.mNodoActual.posicion-nPositionMatch;
        }else{//posicion_nodo_aux=0 key=3
            nSpinsNext=nPositionMatch-this.mNodoActual.posicion;
            nSpinsAnt=(this.mNodoActual.posicion+(mListaDoble.tamanio-nPositionMatch));
        }

        if(nSpinsNext<nSpinsAnt)
            bNext_girar=true;
        else
            bNext_girar=false;

        ListaGenerica.Nodo mNodoAux=this.mNodoActual;
        do{
            if(!bNext_girar)
                mNodoAux=mNodoAux.ant;
            else
                mNodoAux=mNodoAux.next;

        }while(mNodoAux!=mNodoDestino);

        return getBitmap(mNodoAux.dato);
    }

    /**
     * Adds half the free space to the current translation on each axis. The callers pass a matrix
     * only scaled about mMid at (0,0), so the translation starts at zero and the image ends
     * centred: 1080 x 810 in 1080 x 1992 moves to (0, 591).
     */
    private Matrix centerImage(Matrix _matrix,DisplayMetrics mOutMetrics,Bitmap _currentBitmap){
        float[] values=new float[9];
        _matrix.getValues(values);
        float _initGlobalX = values[Matrix.MTRANS_X];
        float _initGlobalY = values[Matrix.MTRANS_Y];
        float _currentW=values[Matrix.MSCALE_X] * _currentBitmap.getWidth();
        float _currentH=values[Matrix.MSCALE_Y] * _currentBitmap.getHeight();

        _matrix.getValues(values);
        float _incX=(mOutMetrics.widthPixels/2 - (_initGlobalX + _currentW/2))+_initGlobalX;
        float _incY=((mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0)) / 2 - (_initGlobalY + _currentH/2))+_initGlobalY;
        _matrix.postTranslate(_incX,_incY);

        return _matrix;
    }

    /**
     * Only the X scale is read; every postScale in this class uses the same factor on both axes.
     */
    private float getScaleFactor(Matrix _matrix){
        float[] values=new float[9];
        _matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * With only scale and translation in the matrix, the translation is the screen position of the
     * image's top-left corner.
     */
    private PointF getOriginPoint(Matrix _matrix){
        float[] values=new float[9];
        _matrix.getValues(values);
        final float _initGlobalX = values[Matrix.MTRANS_X];
        final float _initGlobalY = values[Matrix.MTRANS_Y];
        PointF mGlobalOrigin=new PointF();
        mGlobalOrigin.x=_initGlobalX;
        mGlobalOrigin.y=_initGlobalY;
        return mGlobalOrigin;
    }


    /**
     * Reads pointers 0 and 1, so it is only called once a second finger is down.
     */
    @SuppressLint("FloatMath")
    private float spacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event)
    {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * A negative margin lets a side count as visible while it is up to that far off screen; a
     * positive one requires it to be that far inside. Example at x = 5: margin -10 gives left
     * visible, margin 10 does not.
     */
    class SideVisibilityClass{
        boolean isLeftSideVisible;
        boolean isRightSideVisible;
        boolean isTopSideVisible;
        boolean isBottomSideVisible;

        SideVisibilityClass(Matrix _matrix, PointF mGlobalOrigin, float centerDistVisible){
            float mScale=getScaleFactor(_matrix);
            isLeftSideVisible=mGlobalOrigin.x>=centerDistVisible;
            isRightSideVisible=mGlobalOrigin.x+(getDrawable().getIntrinsicWidth())*mScale<=mOutMetrics.widthPixels-centerDistVisible;
            isTopSideVisible=mGlobalOrigin.y>=centerDistVisible;
            isBottomSideVisible=mGlobalOrigin.y+(getDrawable().getIntrinsicHeight())*mScale<=mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0)-centerDistVisible;
        }
    }

    /**
     * Single background thread: posted tasks run one at a time in order, so an animation posted
     * while another runs waits for it to finish.
     */
    private class MyWorkerThread extends HandlerThread {
        private Handler mWorkerHandler;

        private MyWorkerThread(String name) {
            super(name);
        }

        /**
         * prepareHandler must have run first, or mWorkerHandler is still null.
         */
        private void postTask(Runnable task){
            mWorkerHandler.post(task);
        }

        private void prepareHandler(){
            mWorkerHandler = new Handler(getLooper());
        }
    }

    /**
     * Runs the matrix animations on the worker. Each loop polls this instance's cancel flag, and
     * the code that ends an animation clears the flag and mCentering.
     */
    private class AnimationHandler{
        private volatile boolean mCancelAnimation=false;

        private void cancelAnimations(){
            mCancelAnimation=true;
        }

        /**
         * Runs on the worker after centring. It waits, then walks one node per step in the shorter
         * direction, posting each reduced frame to onStartSpin and sleeping 12 ms between steps.
         * If cancelled midway, the node reached becomes current and its full bitmap is shown. On
         * reaching the target it queues the final swap and the travelling.
         */
        private void spinToMatch(final Matrix mat,final Bitmap bmp,final int nPositionMatch,final float centerX,final float centerY,final float mZoomRequired,final Bitmap bmpTmpToSpin){
            try {
                Thread.sleep(DELAY_MS_BETWEEN_ANIMATION);
            } catch (InterruptedException e) {
            }

            // Already on the target frame: after a second pause it goes straight to travelling.
            if(mNodoActual.posicion==nPositionMatch) {
                try {
                    Thread.sleep(DELAY_MS_BETWEEN_ANIMATION);
                } catch (InterruptedException e) {
                }
                showTravelling(mat,bmp,centerX,centerY,mZoomRequired);
                return;
            }
            // No node has the requested position: the animated matrix is kept and touches are
            // allowed again, with no listener callback.
            ListaGenerica.Nodo mNodoDestino=mListaDoble.encontrarNodo(nPositionMatch);
            if(mNodoDestino==null) {
                mMatrix=mat;
                mCentering=false;
                return;
            }
            boolean bNext_girar=true;
            int nSpinsNext=0;
            int nSpinsAnt=0;

            if(mNodoActual.posicion>nPositionMatch){// 21 10
                nSpinsNext=(mListaDoble.tamanio-mNodoActual.posicion)+nPositionMatch;
                nSpinsAnt=mNodoActual.posicion-nPositionMatch;
            }else{//posicion_nodo_aux=0 key=3
                nSpinsNext=nPositionMatch-mNodoActual.posicion;
                nSpinsAnt=(mNodoActual.posicion+(mListaDoble.tamanio-nPositionMatch));
            }

            if(nSpinsNext<nSpinsAnt)
                bNext_girar=true;
            else
                bNext_girar=false;

            ListaGenerica.Nodo mNodoAux=mNodoActual;
            do{
                if(!bNext_girar)
                    mNodoAux=mNodoAux.ant;
                else
                    mNodoAux=mNodoAux.next;
                final Bitmap _image=getScaledBitmap(mNodoAux.dato);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(onCustomGestureListener!=null)
                            onCustomGestureListener.onStartSpin(_image);
                    }
                });

                // The cancel flag is only polled between intermediate frames; the end-of-animation
                // runnable clears it and mCentering on the main thread after onEndSpin.
                if(mNodoAux!=mNodoDestino) {
                    if(mCancelAnimation){
                        mNodoActual = mNodoAux;
                        mMatrix = mat;
                        if (getTag() == null || !getTag().equals(mNodoActual.dato)) {
                            final Bitmap _fullImage = getBitmap(mNodoActual.dato);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setImageBitmap(_fullImage);
                                }
                            });
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onCustomGestureListener != null)
                                    onCustomGestureListener.onEndSpin();
                                mCentering = false;
                                mCancelAnimation=false;
                            }
                        });
                        return;
                    }
                    try {
                        Thread.sleep(DELAY_MS_FRAMES_TRAVELLING);
                    } catch (InterruptedException e) {
                    }
                }else{//Lanzar la animacion
                    // The follow-up is posted to the worker, so it runs after this task returns.
                    // It posts the bitmap swap and onEndSpin, then starts travelling on the main
                    // thread after DELAY_MS_BETWEEN_ANIMATION.
                    mNodoActual=mNodoAux;
                    mWorkerThread.postTask(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setImageBitmap(bmpTmpToSpin);
                                }
                            });
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (onCustomGestureListener != null)
                                        onCustomGestureListener.onEndSpin();
                                }
                            });

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showTravelling(mat,bmp,centerX,centerY,mZoomRequired);
                                }
                            },DELAY_MS_BETWEEN_ANIMATION);
                        }
                    });
                    return;
                }

            }while(true);
        }

        /**
         * Keeps zoom 1 and corner (0,0) when mZoomRequired is 1 or more; otherwise keeps
         * mZoomRequired. It scales the image about its centre to fit divided by max(zoom, scale /
         * ZOOM_MAX), then shifts it so the window of width zoom times image width, starting at
         * fraction centerX, is centred. Example: screen 1080, zoom 0.5 gives 2160 px wide, and
         * centerX 0.25 puts the left edge at -540.
         */
        private void showTravelling(final Matrix mat,final Bitmap bitmap,float centerX,float centerY,float mZoomRequired){

            float _mZoomRequired;
            if(mZoomRequired>=1) {
                _mZoomRequired = 1;
                centerY = 0;
                centerX = 0;
            }else {
                _mZoomRequired= mZoomRequired;
            }
            // Cancelled before starting: flags are reset and mMatrix keeps its previous value.
            if(mCancelAnimation){
                mCentering=false;
                mCancelAnimation=false;
                return;
            }

            final float[] values=new float[9];
            final Matrix mMatrizToTravelling = new Matrix(mat);
            mat.getValues(values);
            final float mGlobalX1 = values[Matrix.MTRANS_X];
            final float mGlobalY1 = values[Matrix.MTRANS_Y];
            final float mGlobalWidth1=values[Matrix.MSCALE_X] * bitmap.getWidth();
            final float mGlobalHeight1=values[Matrix.MSCALE_Y] * bitmap.getHeight();

            //Vamos a quitar el zoom inicial progresivamente y ponemos mZoomRequired como nuevo zoom
            float centerMatScaleFactor=Math.max(_mZoomRequired,Math.max(values[Matrix.MSCALE_Y]/ZOOM_MAX,values[Matrix.MSCALE_X]/ZOOM_MAX));
            float mMatScaleHeight=((float)(mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0))/(values[Matrix.MSCALE_Y]*bitmap.getHeight()*centerMatScaleFactor));
            float mMatScaleWidth=((float)mOutMetrics.widthPixels/(values[Matrix.MSCALE_X]*bitmap.getWidth()*centerMatScaleFactor));
            final float mScale=Math.min(mMatScaleWidth,mMatScaleHeight);


            mMatrizToTravelling.postScale(mScale,mScale,mGlobalWidth1/2+mGlobalX1,mGlobalHeight1/2+mGlobalY1);
            mMatrizToTravelling.getValues(values);

            final float mGlobalX2 = values[Matrix.MTRANS_X];
            final float mGlobalY2 = values[Matrix.MTRANS_Y];
            final float mGlobalWidth2=values[Matrix.MSCALE_X] * bitmap.getWidth();
            final float mGlobalHeight2=values[Matrix.MSCALE_Y] * bitmap.getHeight();

            final float _incW = mGlobalX2+mGlobalWidth2*centerX-(mOutMetrics.widthPixels-mGlobalWidth2*_mZoomRequired)/2;
            final float _incH = mGlobalY2+mGlobalHeight2*centerY-((mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0))-mGlobalHeight2*_mZoomRequired)/2;

            float _incW_Temp;
            float _incH_Temp;
            // With correction on, the target offset is adjusted so an image taller or wider than
            // the screen leaves no gap at the top, bottom, left or right after the move.
            if(!mBCorreccionOffDrag) {
                Matrix mCopyMatrizToTravelling=new Matrix(mMatrizToTravelling);
                mCopyMatrizToTravelling.postTranslate(-_incW,-_incH);

                float[] values_temp=new float[9];
                mMatrizToTravelling.getValues(values_temp);
                PointF mGlobalOrigin_temp=getOriginPoint(mCopyMatrizToTravelling);
                SideVisibilityClass mSideInnerVisibilityClass_temp=new SideVisibilityClass(mCopyMatrizToTravelling,mGlobalOrigin_temp,-10);
                _incW_Temp=_incW;
                _incH_Temp=_incH;
                if(bitmap.getHeight()*values_temp[Matrix.MSCALE_Y]>=(mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0))){
                    if(mSideInnerVisibilityClass_temp.isTopSideVisible)
                        _incH_Temp+=mGlobalOrigin_temp.y;
                    if(mSideInnerVisibilityClass_temp.isBottomSideVisible)
                        _incH_Temp-=((mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0))-(mGlobalOrigin_temp.y+bitmap.getHeight()*values_temp[Matrix.MSCALE_X]));
                }

                if(bitmap.getWidth()*values_temp[Matrix.MSCALE_X]>=mOutMetrics.widthPixels){
                    if(mSideInnerVisibilityClass_temp.isLeftSideVisible)
                        _incW_Temp+=mGlobalOrigin_temp.x;
                    if(mSideInnerVisibilityClass_temp.isRightSideVisible)
                        _incW_Temp-=(mOutMetrics.widthPixels-(mGlobalOrigin_temp.x+bitmap.getWidth()*values_temp[Matrix.MSCALE_X]));
                }
            }else
            {
                _incW_Temp=_incW;
                _incH_Temp=_incH;
            }

            final float _incW_Final=_incW_Temp;
            final float _incH_Final=_incH_Temp;

            /**
             * Execute the animation in a worker thread provided by the MyWorkerThread
             */
            mWorkerThread.postTask(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();
                    boolean animating = true;
                    Matrix mCurrentMatrix = new Matrix(mat);
                    Matrix mCurrentMatrixAux= new Matrix(mat);

                    // One second long; scale and translation share the eased fraction, so both
                    // reach their targets together when perc reaches 1.
                    while (animating && !mCancelAnimation) {
                        long currentTime = System.currentTimeMillis();
                        float perc = (float) (currentTime - startTime) / (1000.0f);
                        if (perc > 1f) {
                            perc = 1f;
                            animating = false;
                        }
                        float factorVelocity = mInterpolator.getInterpolation(perc);

                        mCurrentMatrixAux.set(mCurrentMatrix);

                        float mDiffScaleStep=factorVelocity*(mScale-1)+1;
                        // Pivot is the centre of the starting rectangle, the same pivot used to
                        // work out mScale and the target offset.
                        mCurrentMatrixAux.postScale(mDiffScaleStep,mDiffScaleStep,mGlobalX1+mGlobalWidth1/2,mGlobalY1+mGlobalHeight1/2);
                        mCurrentMatrixAux.postTranslate(factorVelocity * -_incW_Final, factorVelocity * -_incH_Final);


                        mat.set(mCurrentMatrixAux);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setImageMatrix(mat);
                            }
                        });

                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                        }
                    }
                    // With a listener, the flags are cleared on the main thread after
                    // onEndTravelling, which is skipped if the loop was cancelled.
                    if(onCustomGestureListener!=null) {
                        mMatrix = mat;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(!mCancelAnimation)
                                    onCustomGestureListener.onEndTravelling();
                                mCancelAnimation=false;
                                mCentering=false;
                            }
                        });
                    }else {
                        mCancelAnimation=false;
                        mCentering=false;
                        mMatrix=mat;
                    }
                 }
                    });
        }


        /**
         * Called on the main thread; mCentering is set at once so touches are ignored while the
         * queued animation runs. A null bmp returns before that, leaving touches enabled.
         */
        private void centerAndUndoZoomImage(final Matrix mat,DisplayMetrics mOutMetrics,final Bitmap bmp,final int nPositionMatch,float centerX,float centerY,float mZoomRequired,final Bitmap bmpTmpToSpin){
            if(bmp==null)
                return;

            mCentering=true;

            float[] matrixTemp = new float[9];
            mat.getValues(matrixTemp);
            float mWidthTemp = (matrixTemp[Matrix.MSCALE_X] * getDrawable().getIntrinsicWidth());
            float mHeightTemp = (matrixTemp[Matrix.MSCALE_Y] * getDrawable().getIntrinsicHeight());
            float tempMatScaleWidth = ((float) (mOutMetrics.widthPixels) / (mWidthTemp));
            float tempMatScaleHeight = ((float) (mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0)) / (mHeightTemp));
            float _initGlobalX = matrixTemp[Matrix.MTRANS_X];
            float _initGlobalY = matrixTemp[Matrix.MTRANS_Y];
            // Smaller of the width and height fit ratios, rounded to 3 decimals so a matrix that
            // already fits gives exactly 1.
            float mScaleFinal = (tempMatScaleWidth <= tempMatScaleHeight) ? tempMatScaleWidth : tempMatScaleHeight;
            mScaleFinal = Round(mScaleFinal, 3);
            Matrix mMatrizToCenter = new Matrix(mat);
            // The pivot is the current top-left corner, so scaling leaves that corner in place and
            // mGlobalX1 and mGlobalY1 equal the starting translation.
            mMatrizToCenter.postScale(mScaleFinal, mScaleFinal, _initGlobalX, _initGlobalY);

            float[] matrixAux = new float[9];
            mMatrizToCenter.getValues(matrixAux);

            final float mGlobalX1 = matrixAux[Matrix.MTRANS_X];
            final float mGlobalY1 = matrixAux[Matrix.MTRANS_Y];
            final float mGlobalWidth1=matrixAux[Matrix.MSCALE_X]*bmp.getWidth();
            final float mGlobalHeight1=matrixAux[Matrix.MSCALE_Y]*bmp.getHeight();

            final float mCentroH=mGlobalHeight1/2;
            final float mCentroW=mGlobalWidth1/2;

            final float mCentroCanvasH=(mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0))/2;
            final float mCentroCanvasW=mOutMetrics.widthPixels/2;

            // Offset that moves the scaled image's centre to the screen centre. Example: 2160 x
            // 1620 at (-540, -300) on 1080 x 1992 scales by 0.5 to 1080 x 810; incW = 540 - 540 +
            // 540 = 540 and incH = 996 - 405 + 300 = 891, ending at (0, 591).
            final float _incW = Round((mGlobalX1+(mCentroCanvasW-(mGlobalX1+mCentroW)))-_initGlobalX,3);
            final float _incH = Round((mGlobalY1+(mCentroCanvasH-(mGlobalY1+mCentroH)))-_initGlobalY,3);
            final float _mScaleFinal= mScaleFinal;

            /**
             * Execute the animation in a worker thread provided by the MyWorkerThread
             */
            mWorkerThread.postTask(new Runnable() {
                @Override
                public void run() {
                    boolean _centered = false;
                    // Exact comparisons work because of the rounding above; an image already
                    // fitted and centred skips straight to the spin.
                    if(_mScaleFinal==1 && _incW==0 && _incH==0)
                        _centered=true;
                    if(!_centered) {
                        long startTime = System.currentTimeMillis();
                        boolean animating = true;
                        Matrix mCurrentMatrix = new Matrix(mat);
                        Matrix mCurrentMatrixAux= new Matrix();
                        while (animating) {
                            if(mCancelAnimation)
                                break;
                            long currentTime = System.currentTimeMillis();
                            // the animation lasts 480 ms
                            float perc = (float) (currentTime - startTime) / 480.0f;
                            if (perc > 1f) {
                                perc = 1f;
                                animating = false;
                            }

                            float factorVelocity = mInterpolator.getInterpolation(perc);
                            float mScaleFactor=factorVelocity*(_mScaleFinal-1)+1;
                            mCurrentMatrixAux.set(mCurrentMatrix);
                            // Same pivot as the target calculation, so at perc 1 the matrix equals
                            // the computed fitted, centred one.
                            mCurrentMatrixAux.postScale(mScaleFactor,mScaleFactor,_initGlobalX,_initGlobalY);
                            mCurrentMatrixAux.postTranslate(factorVelocity * _incW, factorVelocity*_incH);

                            mat.set(mCurrentMatrixAux);

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setImageMatrix(mat);
                                    invalidate();
                                }
                            });

                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {}
                        }
                    }

                    // The spin runs inside this same worker task, so later tasks wait until its
                    // walk and sleeps are done.
                    if(!mCancelAnimation) {
                        spinToMatch(mat,bmp,nPositionMatch,centerX,centerY, mZoomRequired,bmpTmpToSpin);
                    }
                    else{
                        mCancelAnimation=false;
                        mCentering = false;
                    }
                }
            });

        }

        /**
         * Returns mat at once; the worker then animates that same object, so a caller storing it
         * in mMatrix sees it move step by step. Only axes where the image shows a gap are moved: a
         * 2000 px wide image at x = -200 on a 1080 screen keeps its horizontal offset. Scale is
         * never changed here.
         */
        private Matrix centerImage(final Matrix mat, DisplayMetrics mOutMetrics, final boolean changeOrientation) {
            mCentering=true;

            //Centrar la imagen en horizontal y en vertical

            float[] mTemp = new float[9];
            mat.getValues(mTemp);
            float mGlobalX = mTemp[Matrix.MTRANS_X];
            float mGlobalY = mTemp[Matrix.MTRANS_Y];
            final float mGlobalWidth=mTemp[Matrix.MSCALE_X]*getDrawable().getIntrinsicWidth();
            final float mGlobalHeight=mTemp[Matrix.MSCALE_Y]*getDrawable().getIntrinsicHeight();

            float _imgCentroXFinal = 0;
            float _canvasCentroXFinal = 0;
            float _imgCentroYFinal = 0;
            float _canvasCentroYFinal = 0;
            // An axis with no gap keeps both centres at 0, so its offset is 0.
            if ((mGlobalX>0)||(getDrawable().getIntrinsicWidth() * mTemp[Matrix.MSCALE_X])+(mGlobalX)<mOutMetrics.widthPixels) {
                _imgCentroXFinal = mGlobalX + mGlobalWidth/2;
                _canvasCentroXFinal = mOutMetrics.widthPixels/2;
            }

            if ((mGlobalY>0)||(getDrawable().getIntrinsicHeight() * mTemp[Matrix.MSCALE_Y])+(mGlobalY)<mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0)) {
                _imgCentroYFinal = mGlobalY + mGlobalHeight/2;
                _canvasCentroYFinal = (mOutMetrics.heightPixels-mStatusBar_height+((mIsFullScreen)? mNavigation_height :0)) /2;
            }

            /**
             * Variables to store in final the values of the incremental translation to make
             */
            final float mIncX=_canvasCentroXFinal-_imgCentroXFinal;
            final float mIncY=_canvasCentroYFinal-_imgCentroYFinal;
            /**
             * Execute the animation in a worker thread provided by the MyWorkerThread
             */

            mWorkerThread.postTask(new Runnable() {
                @Override
                public void run() {
                    // With both offsets 0 nothing is animated, but the end callbacks and flag
                    // reset still run.
                    if (mIncX != 0 || mIncY != 0) {

                        long startTime = System.currentTimeMillis();
                        boolean animating = true;
                        Matrix mCurrentMatrix = new Matrix(mat);
                        Matrix mCurrentMatrixAux= new Matrix();

                        while (animating) {
                            if(mCancelAnimation)
                                break;
                            mCurrentMatrixAux.set(mCurrentMatrix);
                            long currentTime = System.currentTimeMillis();
                            // the animation lasts 480 ms
                            float perc = (float) (currentTime - startTime) / 480.0f;
                            if (perc > 1f) {
                                perc = 1f;
                                animating = false;
                            }

                            float factorVelocity = mInterpolator.getInterpolation(perc);
                            mCurrentMatrixAux.postTranslate(factorVelocity * mIncX, factorVelocity * mIncY);

                            mat.set(mCurrentMatrixAux);

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setImageMatrix(mat);
                                    invalidate();
                                }
                            });

                            // No sleep after the last step.
                            if(perc<1f) {
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    }
                    if(onCustomGestureListener!=null){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // After a rotation the listener gets the reduced current frame and
                                // mInitMatrix; after a touch release it gets onEndSpin and then
                                // onEndCenterTouchSpin.
                                if(changeOrientation){
                                    if(onCustomGestureListener!=null) {
                                        Bitmap mBitmap = getScaledBitmap(mNodoActual.dato);
                                        onCustomGestureListener.onEndChangeConfiguration(mBitmap,mInitMatrix);
                                    }
                                }else {
                                    if (onCustomGestureListener != null)
                                        onCustomGestureListener.onEndSpin();
                                    if (onCustomGestureListener != null)
                                        onCustomGestureListener.onEndCenterTouchSpin();
                                }
                                // Cleared on the main thread after the callbacks, so touches stay
                                // blocked until the listener has been told.
                                mCancelAnimation = false;
                                mCentering = false;
                            }
                        });
                    }else
                    {
                        mCancelAnimation = false;
                        mCentering = false;
                    }
                }
            });


            return mat;
        }
    }

    /**
     * Eventos para el control
     */
    public interface OnCustomGestureListener {
        /**
         * Gets the reduced bitmap of the first frame, on the main thread, after the first frame is
         * shown.
         */
        void onLoadFinished(Bitmap mBitMap);
        /**
         * Posted to the main thread when any frame's reduced bitmap could not be read; the view
         * then ignores further gestures.
         */
        void onLoadModelError();
        /**
         * Gets the reduced bitmap of each frame stepped to, from a swipe on the main thread or
         * posted by spinToMatch.
         */
        void onStartSpin(Bitmap mBitMap);
        void onEndSpin();
        /**
         * Called from onTouchEvent when a release comes within 200 ms of the down.
         */
        void onTap();
        void onEndCenterTouchSpin();
        /**
         * Called on every release, before the centring animation is queued.
         */
        void onStartCenterTouchSpin();
        void onStartChangeConfiguration();
        /**
         * Receives the reduced current frame and the fit matrix rebuilt for the new display size.
         */
        void onEndChangeConfiguration(Bitmap bmp,Matrix mCTM);
        /**
         * Called on the caller's thread before the running animation is cancelled.
         */
        void onStartTravelling();
        /**
         * Skipped when the travelling loop was cancelled.
         */
        void onEndTravelling();
    }
}
