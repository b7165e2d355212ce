/*
 * Shows a model as a set of spin frames. A zoomable frame view (ImageViewZoom1) loads the frames,
 * and an ImageView overlay shows the current spin bitmap, scaled to match what the zoom view
 * shows. init runs once the layout exists. It reads the model from saved state or from the
 * arguments, wires the gesture callbacks and then starts the frame load. The callbacks toggle a
 * loading panel, swap the overlay bitmap, and pass tap, load-finished and load-error events to the
 * host. The host must implement the listener interface, or onAttach throws. finish releases the
 * zoom view and the overlay bitmap when the view is destroyed or the fragment detaches.
 */
package galvarix.jallelia.com.secondcanvas.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.controls.ImageViewZoom1;
import galvarix.jallelia.com.secondcanvas.interfaces.IModel3dOperations;
import galvarix.jallelia.com.secondcanvas.interfaces.MainInterfaces;
import galvarix.jallelia.com.secondcanvas.interfaces.OnTouchInfoListener;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCPhoto3D;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 * Clase que contiene el fragment para visualizar un modelo 3d
 * Use the {@link ViewerModelFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewerModelFragment extends Fragment implements IModel3dOperations, OnTouchInfoListener {
    /**
     * Last matrix built by correctZoom in equalizeImageDimensions and applied to the overlay; it
     * is only written there.
     */
    Matrix mSavedMatrix;

    /*
    ****************************************************************************************
    MARK: Campos Privados
    ****************************************************************************************
    */

    /**
     * Objeto Photo3D asociado al fragment
     */
    private SCPhoto3D mModelo;
    /**
     * ImageView para mostrar la imagen de spin
     */
    private ImageView mImgToSpin;
    /**
     * Vista de control de arrastre e imagen que contendra el spin
     */
    private ImageViewZoom1 mImgToZoom;
    /**
     * Panel con un spinning para mostrar mientras se debe mostrar un spinner
     */
    private View mPanelVelo;
    /**
     * Layout que sera placeholder para colocar bitmap para fade
     */
    private FrameLayout mFlMain2Fade;
    /**
     * Layout de background
     */
    private FrameLayout mFlMain;
    /**
     * Listener de eventos del fragment
     */
    private MainInterfaces.OnVisorModeloFragmentListener mListener;
    /**
     * Campos By constantes del fragment para identificar elementos
     */
    private static String PARAM_EXTRA_MODELO = "data";
    /**
     * Booleano para saber si es tablet
     */
    private boolean mIsTablet;

    /*
    ****************************************************************************************
    MARK: Constructor y Metodos de Parent Clases
    ****************************************************************************************
    */

    /**
     * Metodo para crear una instancia del fragment
     *
     * @return instancia del fragment
     */
    public static ViewerModelFragment newInstance(SCPhoto3D modelParam) {
        // The model goes into the arguments under PARAM_EXTRA_MODELO, the same key
        // onSaveInstanceState uses, so init reads it from one place or the other.
        ViewerModelFragment fragment = new ViewerModelFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAM_EXTRA_MODELO, modelParam);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the zoom view adapt to the new configuration; this relies on init having already
     * assigned mImgToZoom.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mImgToZoom.onConfigurationChanged();
    }

    /**
     * init is called here rather than in onCreateView because it needs getView(), which is only
     * available after onCreateView has returned the inflated layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, the fragment has no layout to show, so nothing is inflated.
        if (container == null) {
            return null;
        }
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_visor_modelo, container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the model lets init restore it from the bundle after recreation instead of from
        // the arguments.
        outState.putParcelable(PARAM_EXTRA_MODELO, mModelo);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // finish also runs from onDestroyView, so it can run twice. The null checks and the
        // isRecycled check keep the second run from recycling a bitmap again.
        finish();
    }

    private void finish() {
        // The zoom view empties its thumbnail cache first: the spin image may still show one of
        // those thumbnails, and a recycled bitmap in the cache makes the eviction throw.
        if (mImgToZoom != null) {
            mImgToZoom.dispose();
        }
        // Only a BitmapDrawable has a bitmap to recycle. The drawable is detached before recycle
        // so the view never draws a recycled bitmap; other drawable types are just detached.
        if (mImgToSpin != null) {
            Drawable ldrawable = mImgToSpin.getDrawable();
            if (ldrawable != null) {

                if (ldrawable instanceof BitmapDrawable) {
                    Bitmap lbitmap = ((BitmapDrawable) ldrawable).getBitmap();
                    if (lbitmap != null && !lbitmap.isRecycled()) {
                        mImgToSpin.setImageDrawable(null);
                        lbitmap.recycle();
                    }
                } else {
                    mImgToSpin.setImageDrawable(null);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        finish();
    }

    /**
     * Metodo para crear un nuevo fragment
     */
    public ViewerModelFragment() {

    }

    /**
     * Inicializo el fragment
     *
     * @param savedInstanceState bundle con datos
     */
    private void init(Bundle savedInstanceState) {
        //obtengo parametros
        if (savedInstanceState != null) {
            // Saved state takes precedence, so a recreated fragment uses the model that was saved
            // before it was destroyed.
            mModelo = savedInstanceState.getParcelable(PARAM_EXTRA_MODELO);
        } else {
            Bundle bundle = getArguments();
            mModelo = bundle.getParcelable(PARAM_EXTRA_MODELO);
        }
        // The tablet flag comes from a resource that can differ per screen size; it is passed to
        // the zoom view's init.
        mIsTablet = getResources().getBoolean(R.bool.isTablet);
        //buscando panel con spin
        mPanelVelo = getView().findViewById(R.id.panelVelo);
        //buscando imageview con spin
        mImgToSpin = (ImageView) getView().findViewById(R.id.imgToShow);
        //Background
        mFlMain = (FrameLayout) getView().findViewById(R.id.flMain);
        // Background is parsed as a color string; Color.parseColor throws IllegalArgumentException
        // for a string it cannot parse.
        mFlMain.setBackgroundColor(Color.parseColor(mModelo.Background));


        //place holder para el fade del bitmap
        mFlMain2Fade = (FrameLayout) getView().findViewById(R.id.flMain2Fade);
        // Starting at alpha 0 lets the fade in onLoadFinished run from invisible to opaque over
        // 1000 ms.
        mFlMain2Fade.setAlpha(0F);
        //buscando imageviewzoom
        mImgToZoom = (ImageViewZoom1) getView().findViewById(R.id.imgToZoom);

        mImgToZoom.setOnCustomGestureListener(
                new ImageViewZoom1.OnCustomGestureListener() {
                    @Override
                    public void onTap() {
                        if (mListener != null)
                            mListener.onVisorModeloTapGesture();
                    }

                    @Override
                    public void onLoadModelError() {
                        // The zoom view is disposed before the host is told, so its resources are
                        // already freed when the host reacts to the error.
                        mImgToZoom.dispose();
                        if (mListener != null)
                            mListener.onVisorModeloLoadModelError();
                    }

                    // After the first load, the panel is hidden, the first bitmap goes into the
                    // overlay, the overlay matrix is matched to the zoom view's current matrix,
                    // and the placeholder fades in.
                    @Override
                    public void onLoadFinished(Bitmap bitmap) {
                        //deshabilito el panel con la rueda
                        mPanelVelo.setVisibility(View.GONE);
                        //establezco el bitmap en el image view
                        mImgToSpin.setImageBitmap(bitmap);

                        // setImageBitmap wraps the bitmap in a BitmapDrawable, so this cast holds
                        // and gives back the bitmap just set.
                        Bitmap lbitmap = ((BitmapDrawable) mImgToSpin.getDrawable()).getBitmap();
                        equalizeImageDimensions(lbitmap, mImgToZoom.getImageMatrix());

                        //aplico animacion fade in del 2do bitmap
                        mFlMain2Fade
                                .animate()
                                .alpha(1F)
                                .setDuration(1000)
                                .start();
                        if (mListener != null)
                            mListener.onVisorModeloLoadFinished();
                    }

                    @Override
                    public void onStartSpin(Bitmap bitmap) {
                        // A spin shows the overlay with the frame passed in; onEndSpin clears the
                        // bitmap but leaves the overlay visible.
                        mImgToSpin.setVisibility(View.VISIBLE);
                        //establezco el bitmap en el image view
                        mImgToSpin.setImageBitmap(bitmap);
                    }


                    @Override
                    public void onEndSpin() {
                        mImgToSpin.setImageBitmap(null);
                    }

                    @Override
                    public void onStartCenterTouchSpin() {
                        // The loading panel is shown for centre-touch spins, travelling and
                        // configuration changes, and each matching end callback hides it.
                        mPanelVelo.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onEndCenterTouchSpin() {
                        mPanelVelo.setVisibility(View.GONE);
                    }

                    @Override
                    public void onStartTravelling() {
                        mPanelVelo.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onEndTravelling() {
                        mPanelVelo.setVisibility(View.GONE);
                    }

                    @Override
                    public void onStartChangeConfiguration() {
                        mPanelVelo.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onEndChangeConfiguration(Bitmap bitmap, Matrix matrix) {
                        // After a configuration change, the overlay is cleared and its matrix
                        // recomputed from the new reference bitmap and matrix, so the next spin
                        // frame lines up.
                        mImgToSpin.setImageBitmap(null);
                        equalizeImageDimensions(bitmap, matrix);
                        mPanelVelo.setVisibility(View.GONE);
                    }
                });
        // Starting state: the panel stays visible until onLoadFinished hides it, and the overlay
        // stays hidden until onStartSpin shows it.
        mPanelVelo.setVisibility(View.VISIBLE);
        mImgToSpin.setVisibility(View.GONE);
        //inicializo el image view con el spin
        mImgToZoom.mBCorreccionOffDrag = false;
        // The frame source is the model's Url followed by its Pattern, passed with Frames and the
        // tablet flag.
        mImgToZoom.init(mIsTablet, mModelo.Url.concat(mModelo.Pattern), mModelo.Frames);
    }

    /**
     * Does nothing while the fragment has no activity, because correctZoom needs a context to read
     * the status bar height. The zoom view's drawable must be a BitmapDrawable for the cast.
     */
    private void equalizeImageDimensions(Bitmap rRefBitmap, Matrix matrix) {
        Activity activity = getActivity();
        if (activity != null) {
            Bitmap lbitmap = ((BitmapDrawable) mImgToZoom.getDrawable()).getBitmap();

            // The screenWidth and screenHeight arguments receive the zoom view's bitmap size, not
            // the screen size.
            this.mSavedMatrix = correctZoom(activity, matrix, rRefBitmap, lbitmap.getWidth(), lbitmap.getHeight());
            mImgToSpin.setImageMatrix(this.mSavedMatrix);
        }
    }

    /*
            ****************************************************************************************
            MARK: Metodos de Interface
            ****************************************************************************************
        */
    @Override
    public void executeTravelling(Integer frame, float centerX, float centerY, float zoom) {
        // The panel shown here is hidden again by the onEndTravelling callback.
        mPanelVelo.setVisibility(View.VISIBLE);
        mImgToZoom.makeTravelling(frame, centerX, centerY, zoom);
    }

    /*
    ****************************************************************************************
    MARK: Metodos Publicos
    ****************************************************************************************
    */
    public Bitmap getScreenShot() {
        // Captures only the zoom view, not the spin overlay.
        return Helper.loadBitmapFromView(mImgToZoom);
    }
    /*
    ****************************************************************************************
    MARK: Metodos Privados
    ****************************************************************************************
    */

    private Matrix correctZoom(Context context, Matrix current, Bitmap bitmap, int screenWidth, int screenHeight) {
        // Returns null unless context, bitmap and current are all non-null.
        Matrix matrix = null;
        if (context != null && bitmap != null && current != null) {
            matrix = new Matrix();
            float values[] = new float[9];
            current.getValues(values);
            float translateX = values[Matrix.MTRANS_X];
            float translateY = values[Matrix.MTRANS_Y];
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            // Worked example: zoom bitmap 500x400 and current scale 2 give a target of 1000x800. A
            // 250x300 reference bitmap with a 50 px status bar gives fitScaleX 4 and fitScaleY
            // 800/250 = 3.2, so 3.2 is used.
            float screenWidthFinal = scaleX * screenWidth;
            float screenHeightFinal = scaleY * screenHeight;
            int statusBarHeight = Helper.getStatusBarHeight(context);
            float fitScaleX = screenWidthFinal / (float) bitmap.getWidth();

            float fitScaleY = screenHeightFinal / (float) (bitmap.getHeight() - statusBarHeight);
            // Taking the smaller factor keeps the whole bitmap inside the target and keeps its
            // aspect ratio. If the bitmap height equals the status bar height, fitScaleY is
            // infinite and fitScaleX wins.
            float scaleDefinitive = fitScaleX <= fitScaleY ? fitScaleX : fitScaleY;
            // The scale is applied before the translation, so the translation from current is not
            // scaled; in the other order it would be multiplied by scaleDefinitive.
            matrix.postScale(scaleDefinitive, scaleDefinitive);
            matrix.postTranslate(translateX, translateY);
        }
        return matrix;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Either onAttach overload may be called by the framework, so both apply the same listener
        // check.
        if (activity instanceof MainInterfaces.OnVisorModeloFragmentListener) {
            mListener = (MainInterfaces.OnVisorModeloFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnVisorModeloFragmentListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainInterfaces.OnVisorModeloFragmentListener) {
            mListener = (MainInterfaces.OnVisorModeloFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnVisorModeloFragmentListener");
        }
    }

    @Override
    public void dispatchVisorTouchEvent(MotionEvent event) {
        // Touch events sent before init has found the zoom view are dropped.
        if (mImgToZoom != null) {
            mImgToZoom.onTouchEvent(event);
        }
    }
}
