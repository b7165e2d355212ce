/*
 * Shows a tiled, zoomable gigapixel image on a board view, with an optional overview map whose
 * rectangle follows the visible area, and passes touches, gestures and animation events to the
 * hosting activity. onCreate reads the settings from the newInstance arguments or from saved
 * state. onCreateView then sets up the board's touch listener, its tile URL builder and a
 * background handler, and the board reports back through the OnGigapixelBoardActionListener
 * callbacks further down. Pans, travels, centering, scaling ends and rotation ends all lead to
 * drawRectangleMap, which turns the board's scale and origin into a rectangle on the map. The map
 * image is requested only when the full-screen entry animation ends, and it uses the 0_0_0 tile
 * captured by the URL builder.
 */
package galvarix.jallelia.com.secondcanvas.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.Locale;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.controls.GigapixelBoardView;
import galvarix.jallelia.com.secondcanvas.controls.MapGigapixel;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.exhibition.MultiTouchContract;
import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderBitmap;
import galvarix.jallelia.com.secondcanvas.interfaces.IMapGigapixelListener;
import galvarix.jallelia.com.secondcanvas.interfaces.OnActionTravellingListener;
import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;
import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.pojo.Mode;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.animations.CenteringGigapixelRunnable;
import galvarix.jallelia.com.secondcanvas.util.animations.ScalingGigapixelRunnable;

/**
 * Visor de fotos gigapixel con funciones de zoom y disposicion en mosaicos
 */
public class GigapixelFragment extends Fragment implements GigapixelBoardView.OnGigapixelBoardActionListener, MultiTouchContract.OnMultiTouchEventDeliverer {
    /**
     * Activity callback, set in onAttach and cleared in onDetach; every use below checks it for
     * null first.
     */
    private OnVisorGigapixelFragmentListener mListener;

    /**
     * Keys shared by the newInstance arguments and the saved instance state, so onCreate reads
     * both sources the same way.
     */
    private static final String PARAM_PRELOAD_LEVEL = "preloadLevelParam";
    private static final String PARAM_HAS_MAP       = "hasMap";

    /**
     * Artwork description handed to the board, saved on state save and passed to the map when its
     * image loads.
     */
    private GigapixelData mGigapixelData = null;
    /**
     * Preload level handed to the board's initialize; onCreate clamps it into the range 1 to 3.
     */
    private int mPreloadLevel;

    private GigapixelBoardView mCtrlGigapixelBoardView;
    /**
     * Looked up only when mHasMap is true; while null, drawRectangleMap, onEndFullScreenAnimation
     * and setVisibleMapGigapixel skip all map work.
     */
    private MapGigapixel mCtrlMapaGigapixel;
    /**
     * Progress overlay shown while tiles download from the internet; onCreateView starts it
     * invisible.
     */
    private FrameLayout mFlProgress;

    /**
     * Receives every raw touch on the board before gesture detection; it comes from the activity
     * in onAttach(Activity) or from setMultiTouchEventListener.
     */
    private MultiTouchContract.OnMultiTouchEventListener onMultiTouchEventListener;
    private FileToDownload mFileToDownload; // 0_0_0 fichero

    /**
     * Used only to relay progress-overlay visibility changes, which it posts back onto the UI
     * thread through mFlProgress.post.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mHandlerThread;
    /**
     * Detects single and double taps; built in onCreate and fed by the board's touch listener and
     * by dispatchVisorTouchEvent.
     */
    private GestureDetector mGesture;

    /**
     * Current map fade state, so that setVisibleMapGigapixel animates only on a real change;
     * onCreateView sets it true when a map exists.
     */
    private boolean mIsMapaVisible;
    /**
     * True only on first creation; a fragment restored from saved state initializes its board
     * without animation.
     */
    private boolean mAnimated;
    /**
     * Read from a boolean resource and passed to the map when its image is requested.
     */
    private boolean mIsTablet;
    private boolean mHasMap;

    public static String PARAM_EXTRA_DATA   = "dataParam";
    /**
     * Saved-state key for the board's matrix, stored as the nine float values of an
     * android.graphics.Matrix.
     */
    public static String PARAM_EXTRA_MATRIX = "matrixParam";

    /**
     * Creacion del fragment con el nivel de precarga indicado.
     * Con hasMap indicamos si tiene un mapa asociado
     */
    public static GigapixelFragment newInstance(GigapixelData data, int preloadLevel, boolean hasMap) {
        GigapixelFragment fragment = new GigapixelFragment();
        Bundle args = new Bundle();

        args.putParcelable(PARAM_EXTRA_DATA, data);
        args.putInt(PARAM_PRELOAD_LEVEL, preloadLevel);
        args.putBoolean(PARAM_HAS_MAP, hasMap);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mGigapixelData  = savedInstanceState.getParcelable(PARAM_EXTRA_DATA);
            mPreloadLevel   = savedInstanceState.getInt(PARAM_PRELOAD_LEVEL);
            mHasMap         = savedInstanceState.getBoolean(PARAM_HAS_MAP, false);
            mAnimated       = false;
        } else {
            mGigapixelData  = getArguments().getParcelable(PARAM_EXTRA_DATA);
            mPreloadLevel   = getArguments().getInt(PARAM_PRELOAD_LEVEL);
            mHasMap         = getArguments().getBoolean(PARAM_HAS_MAP);
            mAnimated       = true;
        }

        mIsTablet       = getResources().getBoolean(R.bool.isTablet);
        // Clamps the level, e.g. 0 becomes 1, 5 becomes 3 and 2 stays 2.
        mPreloadLevel   = Math.max(Math.min(mPreloadLevel, 3), 1);

        mGesture = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) { return false; }

            @Override
            public void onShowPress(MotionEvent e) { }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    mListener.onVisorGigapixelTapGesture();
                }

                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                // This callback runs for the down, moves and up of the second tap; acting only on
                // ACTION_UP zooms once per double tap. The coordinates are cut to whole pixels
                // before the PointF is built.
                if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
                    return false;
                }

                if (mCtrlGigapixelBoardView != null) {
                    mCtrlGigapixelBoardView.doubleZoom(new PointF((int) event.getX(), (int) event.getY()));
                }

                if (mListener != null) {
                    mListener.onVisorGigapixelDoubleTapGesture();
                }

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }

            @Override
            public void onLongPress(MotionEvent e) { }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }
        });
    }

    @Override
    public Bitmap getScreenShot() {
        return Helper.loadBitmapFromView(mCtrlGigapixelBoardView);
    }

    /**
     * Ejecutar viaje hacia el hotspot indicado
     * @param hotspot Hotspot del viaje
     * @param durationMilis Duración del viaje en milisegundos
     * @param elapsedTimeMilis Tiempo del viaje ya transcurrido en milisegundos
     * @param listener Listener del viaje
     */
    public void executeTravelling(Hotspot hotspot, int durationMilis, int elapsedTimeMilis, Enumerations.TravellingHorizontalAlign horizontalAlign, Enumerations.TravellingVerticalAlign verticalAlign, final OnActionTravellingListener listener) {
        horizontalAlign = (horizontalAlign == null) ? Enumerations.TravellingHorizontalAlign.CENTER: horizontalAlign;
        verticalAlign   = (verticalAlign == null) ? Enumerations.TravellingVerticalAlign.CENTER: verticalAlign;

        if (mCtrlGigapixelBoardView != null) {
            mCtrlGigapixelBoardView.executeTravelling(hotspot, durationMilis, elapsedTimeMilis, horizontalAlign, verticalAlign, new OnActionTravellingListener() {

                @Override
                public void onStartTravelling() {
                    if (listener != null) {
                        listener.onStartTravelling();
                    }
                }

                @Override
                public void onTravelling(float scale, PointF positionCenter) {
                    drawRectangleMap(scale, positionCenter);
                }

                @Override
                public void onEndTravelling() {
                    drawRectangleMap();

                    if (listener != null) {
                        listener.onEndTravelling();
                    }
                }
            });
        }
    }

    /**
     * Ejecución de viaje a partir de un punto centro y un zoom dados
     * @param durationMilis Duración del viaje en milisegundos
     * @param elapsedTimeMilis Tiempo del viaje ya transcurrido en milisegundos
     * @param positionCenter Punto centro
     * @param scale Zoom
     */
    public void executeTravelling(PointF positionCenter, float scale, int durationMilis, int elapsedTimeMilis, Enumerations.TravellingHorizontalAlign horizontalAlign, Enumerations.TravellingVerticalAlign verticalAlign, final OnActionTravellingListener listener) {
        horizontalAlign = (horizontalAlign == null) ? Enumerations.TravellingHorizontalAlign.CENTER: horizontalAlign;
        verticalAlign   = (verticalAlign == null) ? Enumerations.TravellingVerticalAlign.CENTER: verticalAlign;

        mCtrlGigapixelBoardView.executeTravelling(positionCenter, scale, durationMilis, elapsedTimeMilis, horizontalAlign, verticalAlign, new OnActionTravellingListener() {
            @Override
            public void onStartTravelling() {
                if (listener != null) {
                    listener.onStartTravelling();
                }
            }

            @Override
            public void onTravelling(float scale, PointF positionCenter) {
                drawRectangleMap(scale, positionCenter);
            }

            @Override
            public void onEndTravelling() {
                drawRectangleMap();

                if (listener != null) {
                    listener.onEndTravelling();
                }
            }
        });
    }

    /**
     * Indicador para rotar la página con o sin animación
     * @param rotation Rotación a aplicar
     * @param animated Indicación de si se quiere animar o no
     */
    public void executeRotation(int rotation, boolean animated) {
        if (mCtrlGigapixelBoardView != null) {
            mCtrlGigapixelBoardView.executeRotation(rotation, animated);
        }
    }

    /**
     * Obtener la matriz posterior a un viaje.
     * @param hotspot Hotspot a viajar
     * @param durationMilis Duración del viaje en milisegundos
     * @param elapsedTimeMilis Tiempo del viaje ya transcurrido en milisegundos
     * @param positionCenter Punto centro de la matriz origen
     * @param scale Zoom origen
     * @return Matriz destino
     */
    public Matrix getMatrixAfterTravelling(Hotspot hotspot, int durationMilis, int elapsedTimeMilis, Enumerations.TravellingHorizontalAlign horizontalAlign, Enumerations.TravellingVerticalAlign verticalAlign, PointF positionCenter, float scale) {
        horizontalAlign = (horizontalAlign == null) ? Enumerations.TravellingHorizontalAlign.CENTER: horizontalAlign;
        verticalAlign   = (verticalAlign == null) ? Enumerations.TravellingVerticalAlign.CENTER: verticalAlign;

        if (mCtrlGigapixelBoardView != null) {
            return mCtrlGigapixelBoardView.getMatrixAfterTravelling(hotspot, durationMilis, elapsedTimeMilis, horizontalAlign, verticalAlign, positionCenter, scale);
        }

        return null;
    }

    /**
     * Parar el viaje actual en curso
     */
    public void stopCurrentTravelling() {
        mCtrlGigapixelBoardView.stopCurrentTravelling();

        drawRectangleMap();
    }

    /**
     * Cambia el modo en el que se encuentra el visor
     */
    public void executeMode(Mode newMode) {
        mCtrlGigapixelBoardView.updateModeGigapixel(newMode);
        mCtrlGigapixelBoardView.post(new Runnable() {
            @Override
            public void run() {
                mCtrlGigapixelBoardView.invalidate();
            }
        });
    }

    /**
     * Forzar a refrescar los niveles de gigapixel
     */
    public void refreshGigapixel() {
        mCtrlGigapixelBoardView.refresh();
    }

    /**
     * Devolvemos la matriz utilizada sobre la imagen
     */
    public Matrix getCurrentMatrix() {
        return mCtrlGigapixelBoardView.getCurrentMatrix();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(PARAM_PRELOAD_LEVEL, mPreloadLevel);
        savedInstanceState.putParcelable(PARAM_EXTRA_DATA, mGigapixelData);
        savedInstanceState.putBoolean(PARAM_HAS_MAP, mHasMap);

        if (mCtrlGigapixelBoardView != null) {
            float[] values = new float[9];
            mCtrlGigapixelBoardView.getCurrentMatrix().getValues(values);

            savedInstanceState.putFloatArray(PARAM_EXTRA_MATRIX, values);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mCtrlGigapixelBoardView != null) {

            if (mIsMapaVisible) {
                setVisibleMapGigapixel(false);
            }

            mCtrlGigapixelBoardView.disposeAllBitmaps();
            // After 400 ms the board is re-initialized with the same data and preload level.
            mCtrlGigapixelBoardView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCtrlGigapixelBoardView.initialize(mGigapixelData, mPreloadLevel, false, true);
                }
            }, 400);

            // At 700 ms, after the re-initialization, the map fades back in and its rectangle is
            // redrawn from the new matrix.
            mCtrlGigapixelBoardView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibleMapGigapixel(true);

                    drawRectangleMap();
                }
            }, 700);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        Activity parentActivity = getActivity();

        rootView = inflater.inflate(R.layout.fragment_viewer_gigapixel, container, false);

        mFlProgress = (FrameLayout) rootView.findViewById(R.id.flProgress);
        RelativeLayout.LayoutParams layoutParamsProgress = (RelativeLayout.LayoutParams) mFlProgress.getLayoutParams();
        layoutParamsProgress.topMargin = Helper.getActionBarHeight(parentActivity) + Helper.dpToPx(parentActivity, 15);
        mFlProgress.setLayoutParams(layoutParamsProgress);

        if (mHasMap) {
            mCtrlMapaGigapixel = (MapGigapixel) rootView.findViewById(R.id.ctrlMapaGigapixel);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCtrlMapaGigapixel.getLayoutParams();
            layoutParams.topMargin = Helper.getActionBarHeight(parentActivity);
            mCtrlMapaGigapixel.setLayoutParams(layoutParams);

            mIsMapaVisible = true;
        }

        mCtrlGigapixelBoardView = (GigapixelBoardView) rootView.findViewById(R.id.ctrlBoardView);

        // Below API 24 the board is drawn on a hardware layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            mCtrlGigapixelBoardView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // An artwork without a background colour leaves the board without one.
        if (mGigapixelData.getBackground() != null)
            mCtrlGigapixelBoardView.setBackgroundColor(mGigapixelData.getBackground());

        // The board reports downloads, animations, centering and initialization back to this
        // fragment.
        mCtrlGigapixelBoardView.setActionListener(this);
        // Each event goes first to the multi-touch listener, then to the gesture detector.
        // Returning false lets the board's own onTouchEvent run, because Android calls it when an
        // OnTouchListener does not consume the event.
        mCtrlGigapixelBoardView.setOnTouchListener(new View.OnTouchListener() {

            // Distancia total recorrida desde el ultimo ACTION_DOWN
            private float xPrec;
            // xPrec and yPrec hold the last touch point; each move adds the straight-line distance
            // from it to total.
            private float yPrec;
            private double total;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                double distance;
                float xDelta;
                float yDelta;

                if (onMultiTouchEventListener != null) {
                    onMultiTouchEventListener.onMultiTouch(event);
                }

                if (mGesture.onTouchEvent(event))
                    return true;

                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    xPrec = event.getX();
                    yPrec = event.getY();
                    total = 0;

                    if (mListener != null) {
                        mListener.onVisorGigapixelTouchDown();
                    }
                } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
                    xDelta = event.getX() - xPrec;
                    yDelta = event.getY() - yPrec;
                    // For example, a move from (0,0) to (3,4) adds 5 px to total.
                    distance = Math.sqrt(xDelta*xDelta+yDelta*yDelta);
                    total += distance;

                    xPrec = event.getX();
                    yPrec = event.getY();

                    // Once the path since ACTION_DOWN passes 30 dp (60 px at density 2), every
                    // later move notifies the activity until the next down resets total.
                    if (total > Helper.dpToPx(getActivity(), 30)) {
                        if (mListener != null){
                            mListener.onVisorGigapixelTouchMove();

                        }
                    }

                    // The map rectangle is redrawn on every move, whether or not the threshold was
                    // passed.
                    drawRectangleMap();
                }

                return false;
            }
        });

        // mBackgroundHandler runs on this background thread. The thread is quit in
        // onDestroy.
        if (mHandlerThread != null) {
            // onCreateView can run again for the same fragment instance, so the previous thread is
            // quit first and only one looper stays alive.
            mHandlerThread.quit();
        }
        mHandlerThread = new HandlerThread("background", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mBackgroundHandler = new Handler(mHandlerThread.getLooper());

        // A restored matrix is applied before initialize so the board resumes the saved view; a
        // fresh start uses the identity matrix.
        if (savedInstanceState != null) {
            float[] matrix = savedInstanceState.getFloatArray(PARAM_EXTRA_MATRIX);
            Matrix mat = new Matrix();
            mat.setValues(matrix);
            mCtrlGigapixelBoardView.setMatrix(mat);
        } else {
            mCtrlGigapixelBoardView.setMatrix(new Matrix());
        }

        mCtrlGigapixelBoardView.initialize(mGigapixelData, mPreloadLevel, mAnimated, false);
        // The board starts fully transparent; onStartFullScreenAnimation fades it in.
        mCtrlGigapixelBoardView.setAlpha(0.0f);

        mCtrlGigapixelBoardView.setDownloaderBitmapListener(new IDownloaderBitmap() {

            @Override
            public FileToDownload getUrlBitmap(FileToDownload fileToDownload, int page, int col, int row) {
                FileToDownload file;
                String rawUrl = fileToDownload.getUrl().replace(" ", "%20").concat(String.format(Locale.US, "%d_%d_%d.jpg", page, col, row));
                String pathUrl = ExhibitionProject.getArtworkLocalPathFromUrl(rawUrl);

                file = new FileToDownload(rawUrl, pathUrl);

                // A copy of tile 0_0_0 is kept as the map image source for
                // onEndFullScreenAnimation.
                if (col == 0 && row == 0 && page == 0) { // gigapixel map
                    GigapixelFragment.this.mFileToDownload = file.clone();
                }

                return file;
            }
        });

        mFlProgress.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void setMultiTouchEventListener(MultiTouchContract.OnMultiTouchEventListener listener) {
        onMultiTouchEventListener = listener;
    }

    @Override
    public MultiTouchContract.OnMultiTouchEventListener getMultiTouchEventListener() {
        return onMultiTouchEventListener;
    }

    /**
     * Recomputes the rectangle from the board's current matrix, using Helper to extract the scale
     * and origin.
     */
    private void drawRectangleMap() {
        Matrix mat = mCtrlGigapixelBoardView.getCurrentMatrix();

        drawRectangleMap(Helper.getScaleFactor(mat), Helper.getOriginPoint(mat, mCtrlGigapixelBoardView));
    }

    /**
     * Returns with nothing drawn when there is no map or the map is not ready. Example: a
     * 4000x2000 picture at scale 0.5 is 2000x1000; origin (-500,-250) gives percents -0.25 and
     * -0.25; on a 1000x500 board with a 200x100 map this gives left 50, top 25, right 150, bottom
     * 75.
     */
    private void drawRectangleMap(float scale, PointF origin) {
        int width, height;

        if (mCtrlMapaGigapixel == null) {
            return;
        }

        if (!mCtrlMapaGigapixel.isMapaGigapixelReady()) {
            return;
        }

        float widthImageScale  = mCtrlGigapixelBoardView.getWidthPicture()*scale;
        float heightImageScale = mCtrlGigapixelBoardView.getHeightPicture()*scale;
        float xOriginPercent   = origin.x / widthImageScale;
        float yOriginPercent   = origin.y / heightImageScale;
        float xPercent;
        float yPercent;

        // At 90 or 270 degrees the board's width and height are swapped before being compared with
        // the picture's axes.
        if (mCtrlGigapixelBoardView.getGigapixelRotation() % 180 == 0) {
            xPercent = mCtrlGigapixelBoardView.getWidth()  / widthImageScale;
            yPercent = mCtrlGigapixelBoardView.getHeight() / heightImageScale;
        } else {
            xPercent = mCtrlGigapixelBoardView.getHeight()  / widthImageScale;
            yPercent = mCtrlGigapixelBoardView.getWidth() / heightImageScale;
        }

        width  = mCtrlMapaGigapixel.getWidth();
        height = mCtrlMapaGigapixel.getHeight();

        Rect rect = new Rect();
        rect.left   = -(int) ((xOriginPercent) * width);
        rect.top    = -(int) ((yOriginPercent) * height);
        rect.right  = (int) (rect.left + width * xPercent);
        rect.bottom = (int) (rect.top + height * yPercent);

        mCtrlMapaGigapixel.drawRectangle(rect);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mCtrlGigapixelBoardView != null) {
            mCtrlGigapixelBoardView.dispose();
        }

        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mCtrlGigapixelBoardView != null) {
            mCtrlGigapixelBoardView.onLowMemory();
        }
    }

    @Override
    public void onStartImagesInternetDownload() {
        if (mFlProgress.getVisibility() != View.VISIBLE) {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFlProgress.post(new Runnable() {
                        @Override
                        public void run() {
                            mFlProgress.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onEndImagesInternetDownload() {
        if (mFlProgress.getVisibility() != View.INVISIBLE) {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFlProgress.post(new Runnable() {
                        @Override
                        public void run() {
                            mFlProgress.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCentering(float scale, PointF positionCenter) {
        drawRectangleMap();
    }

    @Override
    public void onEndCentering() {
        drawRectangleMap();
    }

    @Override
    public void onStartCentering() {
    }

    @Override
    public void onStartFullScreenAnimation() {
        mCtrlGigapixelBoardView.animate().alpha(1.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onVisorGigapixelStartFullScreenAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
    }

    @Override
    public void onEndFullScreenAnimation() {
        if (mListener != null){
            mListener.onVisorGigapixelEndFullScreenAnimation();
        }

        if (mCtrlMapaGigapixel != null) {
            mCtrlMapaGigapixel.setMapaGigapixelListener(new IMapGigapixelListener() {
                @Override
                public void onReadyToDraw() {
                    mCtrlMapaGigapixel.setBackgroundResource(R.drawable.border_map_gigapixel);
                    drawRectangleMap();
                }
            });

            mCtrlMapaGigapixel.setURLImage(mGigapixelData, mFileToDownload, mIsTablet);
        }
    }

    @Override
    public void onEndScalingAnimation() {
        drawRectangleMap();
    }

    @Override
    public void setVisibleMapGigapixel(boolean isMapaVisible) {
        if (mCtrlMapaGigapixel != null && mCtrlMapaGigapixel.isMapaGigapixelReady()
                && isMapaVisible != mIsMapaVisible) {

            // Sets the starting alpha explicitly so each 300 ms fade runs fully from hidden to
            // shown or the other way round.
            mCtrlMapaGigapixel.setAlpha(isMapaVisible ? 0.0f: 1.0f);
            mCtrlMapaGigapixel.animate().setDuration(300).alpha(isMapaVisible ? 1.0f: 0.0f);

            mIsMapaVisible = isMapaVisible;
        }
    }

    @Override
    public void onDragEndEvent(float scale, PointF positionCenter) { }

    @Override
    public void onStartScalingAnimation() { }

    @Override
    public void onEndRotationAnimation(float rotation) {
        drawRectangleMap();
    }

    @Override
    public void setCustomPaddingBottom(int customPaddingBottom) {
        if (mCtrlGigapixelBoardView != null)
            mCtrlGigapixelBoardView.setCustomPaddingBottom(customPaddingBottom);
    }

    @Override
    public void setCustomPaddingRight(int customPaddingRight) {
        if (mCtrlGigapixelBoardView != null)
            mCtrlGigapixelBoardView.setCustomPaddingRight(customPaddingRight);
    }

    @Override
    public void removeCustomPaddingsAndCenter(float scale) {
        if (mCtrlGigapixelBoardView != null) {
            mCtrlGigapixelBoardView.setCustomPaddingRight(0);
            mCtrlGigapixelBoardView.setCustomPaddingBottom(0);
            mCtrlGigapixelBoardView.centerPostZoom(true, scale);
        }
    }

    @Override
    public void reset(CenteringGigapixelRunnable.OnCenterListener listener) {
        if (mCtrlGigapixelBoardView != null) {
            mCtrlGigapixelBoardView.reset(listener);
        }
    }

    @Override
    public void onInitialized(Matrix matrix) {
        if (mListener != null) {
            mListener.onInitialized(matrix);
        }
    }

    public void scaleToAdjustScreen(ScalingGigapixelRunnable.OnGigapixelScalingListener innerListener, int duration) {
        if (mCtrlGigapixelBoardView != null) {
            mCtrlGigapixelBoardView.scaleToAdjustScreen(innerListener, duration);
        }
    }

    /**
     * Permite lanzar de manera externa un evento de toque sobre el visor
     * @param ev MotionEventData lanzado en visor
     */
    public void dispatchVisorTouchEvent(MotionEvent ev) {
        if (mGesture.onTouchEvent(ev))
            return;

        if ((mCtrlGigapixelBoardView != null)) {
            mCtrlGigapixelBoardView.onTouchEvent(ev);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnVisorGigapixelFragmentListener) {
            mListener = (OnVisorGigapixelFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnVisorGigapixelFragmentListener");
        }

        if (activity instanceof MultiTouchContract.OnMultiTouchEventDeliverer) {
            onMultiTouchEventListener = ((MultiTouchContract.OnMultiTouchEventDeliverer) activity).getMultiTouchEventListener();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnVisorGigapixelFragmentListener) {
            mListener = (OnVisorGigapixelFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnVisorGigapixelFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, as in RecordButtonsFragment: an animation that ends after the viewer
        // has gone finds no listener.
        mListener = null;
    }

    /**
     * Callbacks the host activity must implement: touch down, movement past 30 dp, fade end,
     * entry-animation end, taps, double taps and the board's initial matrix.
     */
    public interface OnVisorGigapixelFragmentListener {
        void onVisorGigapixelTouchDown();
        void onVisorGigapixelTouchMove();
        void onVisorGigapixelStartFullScreenAnimation();
        void onVisorGigapixelEndFullScreenAnimation();
        void onVisorGigapixelTapGesture();
        void onVisorGigapixelDoubleTapGesture();
        void onInitialized(Matrix matrix);
    }
}
