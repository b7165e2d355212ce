/*
 * Shows one artwork's detail sheet inside a sliding side panel. The artwork arrives as a
 * Parcelable in the arguments bundle. onCreateView looks up the views and sizes the panel from
 * Helper dimensions plus the width of the close-button bitmap. It then fills the text fields and
 * the collapsible section controls, and parses the HTML description on a background thread. In
 * portrait, scrolling is compared against a threshold derived from the header height, and the host
 * is told only when the result flips. The host activity must implement OnInfoFragmentListener,
 * which onAttach enforces by throwing.
 */
package galvarix.jallelia.com.secondcanvas.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.controls.DetailInfoBase;
import galvarix.jallelia.com.secondcanvas.controls.DetailInfoLinks;
import galvarix.jallelia.com.secondcanvas.controls.DetailInfoRelacionados;
import galvarix.jallelia.com.secondcanvas.controls.DetailInfoSignoGuias;
import galvarix.jallelia.com.secondcanvas.controls.DetailInfoSocial;
import galvarix.jallelia.com.secondcanvas.controls.DetailInfoUbicacion;
import galvarix.jallelia.com.secondcanvas.controls.DetailInfoVideos;
import galvarix.jallelia.com.secondcanvas.controls.ObservableScrollView;
import galvarix.jallelia.com.secondcanvas.controls.SlidingFrameLayout;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCArtwork;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCLink;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCLinkVideo;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCRelated;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 * Create instances through newInstance, because onCreateView reads the artwork from getArguments()
 * and a fragment made without arguments would fail there with a NullPointerException.
 */
public class RecordInfoFragment extends Fragment {


    /**
     * Callbacks the host activity implements: the close button was pressed, the scroll threshold
     * was crossed, and raw touch events landed on the header view.
     */
    public interface OnInfoFragmentListener {
        void OnInfoFragmentCloseButton();
        /**
         * pIsHigher is true while scrollY is below the threshold computed in sendOnScrollChanged,
         * and false once it reaches or passes it.
         */
        void OnScrollHigherChange(boolean pIsHigher);
        void onTouchInfoHeader(MotionEvent pMotionEvent);
    }

    private OnInfoFragmentListener mListener;

    private static final String ARG_PARAM_INFORECORD = "infoRecord_param";

    /**
     * Three-state flag: null means nothing has been reported yet, so the next sendOnScrollChanged
     * call always notifies the host, whichever side of the threshold it is on.
     */
    private Boolean mIshigher = null;
    private LinearLayout layClose;
    private TextView txtCloseFicha;
    private ImageButton btnCloseFicha;
    private View mVwCabecera;
    private View mVwCabeceraInf;
    private TextView mTvAutor;
    private TextView mTvObra;
    private TextView mTvCaracteristica;
    private TextView mTvDescripcion;
    private DetailInfoUbicacion mCtrlUbicacion;
    /**
     * The first onEndExpand only sets this flag, and every later expansion also scrolls down.
     * drawRelacionados sets it to true up front when there are no related items, so then even the
     * first expansion scrolls.
     */
    private boolean mIsRelacionadosExpanded = false;
    private ObservableScrollView mSvMain;
    private DetailInfoRelacionados mCtrlRelacionados;
    private DetailInfoSignoGuias mCtrlSignoGuias;
    private DetailInfoVideos mCtrlVideos;
    private DetailInfoLinks mCtrlLinks;
    private DetailInfoSocial mCtrlSocial;
    private DetailInfoBase.OnDetailInfoBaseListener mOnDetailInfoBaseListener;
    /**
     * Portrait flag, computed in onCreateView and again in onConfigurationChanged. It decides the
     * overscroll mode, the header layout, and whether scroll changes are reported at all.
     */
    private boolean mIsVertical;
    /**
     * Holds the description task most recently started by this fragment instance.
     */
    private ThreadDetail mThreadDetail;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param infoRecord Artwork to show.
     * @return A new instance of fragment RecordInfoFragment.
     */
    public static RecordInfoFragment newInstance(SCArtwork infoRecord) {
        // Inicializamos el fragment con un bundle con los parametros extra.
        RecordInfoFragment fragment = new RecordInfoFragment();
        Bundle args = new Bundle();
        // Passing the artwork through the arguments bundle lets the framework hand it back when it
        // recreates the fragment, which plain fields would not survive.
        args.putParcelable(ARG_PARAM_INFORECORD, infoRecord);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android recreates fragments through this public no-argument constructor, so all input must
     * travel through setArguments, as newInstance does.
     */
    public RecordInfoFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before inflating, because findControls and setDimensionsView both branch on
        // mIsVertical.
        mIsVertical = Helper.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT;

        // Inflamos la pantalla con los controles del fragment.
        View view = inflater.inflate(R.layout.fragment_ficha_info, container, false);
        // findControls must run first: setDimensionsView dereferences layClose, mVwCabecera and
        // mVwCabeceraInf, and fillControls writes to the text views it assigns.
        findControls(view);
        setDimensionsView(view);
        // Recuperamos los parametros.
        SCArtwork infoRecord = getArguments().getParcelable(ARG_PARAM_INFORECORD);
        // Rellenamos los controles con la información recibida.
        fillControls(infoRecord);

        return view;
    }

    private void findControls(View pView) {
        layClose = (LinearLayout) pView.findViewById(R.id.layClose);
        txtCloseFicha = (TextView) pView.findViewById(R.id.txtClose);
        ExhibitionProject.setCMSFont(txtCloseFicha);
        btnCloseFicha = (ImageButton) pView.findViewById(R.id.btnCloseFicha);
        btnCloseFicha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.OnInfoFragmentCloseButton();
            }
        });

        // Infla el stub de la ficha de info.
        ViewStub stub = (ViewStub) pView.findViewById(R.id.stub_info_ficha);
        // Inflating the stub replaces it in the tree, so any views from the stub layout can only
        // be found by the lookups below after this call.
        stub.inflate();

        Activity _activity = getActivity();
        mTvAutor = (TextView) pView.findViewById(R.id.tvAutor);
        ExhibitionProject.setCMSFont(mTvAutor);
        mTvObra = (TextView) pView.findViewById(R.id.tvObra);
        ExhibitionProject.setCMSFont(mTvObra);
        mTvCaracteristica = (TextView) pView.findViewById(R.id.tvCaracteristica);
        ExhibitionProject.setCMSFont(mTvCaracteristica);
        mTvDescripcion = (TextView) pView.findViewById(R.id.tvDescripcion);
        ExhibitionProject.setCMSFont(mTvDescripcion);
        mCtrlUbicacion = (DetailInfoUbicacion) pView.findViewById(R.id.ctrlUbicacion);

        mSvMain = (ObservableScrollView) pView.findViewById(R.id.svMain);

        mCtrlRelacionados = (DetailInfoRelacionados) pView.findViewById(R.id.ctrlRelacionados);
        mCtrlVideos = (DetailInfoVideos) pView.findViewById(R.id.ctrlVideos);
        mCtrlSignoGuias = (DetailInfoSignoGuias) pView.findViewById(R.id.ctrlSignoGuias);
        mCtrlLinks = (DetailInfoLinks) pView.findViewById(R.id.ctrlLinks);
        mCtrlSocial = (DetailInfoSocial) pView.findViewById(R.id.ctrlSocial);

        // One shared listener is given to every section control that drawX makes visible, so all
        // of them drive the same scroll-on-expand behaviour.
        mOnDetailInfoBaseListener = new DetailInfoBase.OnDetailInfoBaseListener() {
            @Override
            public void onEndCollapse() {
            }

            @Override
            public void onEndExpand() {
                if (mIsRelacionadosExpanded) {
                    // Nudges the list down by Helper.dpToPx of 50 so more of the newly expanded
                    // section comes into view; the first expansion skips this.
                    mSvMain.smoothScrollBy(0, Helper.dpToPx(getActivity(), 50));
                }
                mIsRelacionadosExpanded = true;
            }
        };

        // Overscroll is enabled only in portrait, where the scroll view's position also drives the
        // header callbacks.
        if (mIsVertical) {
            mSvMain.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        } else {
            mSvMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // datos internos
        mVwCabecera = pView.findViewById(R.id.vwCabecera);
        mVwCabeceraInf = pView.findViewById(R.id.vwCabeceraInf);

        configScrollView(_activity);
    }

    private void configScrollView(final Context pContext) {
        // Forwards every header touch to the host. The returned true consumes the gesture, so the
        // move and up events of the same gesture also come back to this listener.
        mVwCabecera.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent pEvent) {
                if (mListener != null)
                    mListener.onTouchInfoHeader(pEvent);

                //Ponemos a disallow = true mientras se toca la cabecera
                int action = pEvent.getAction();
                // Masking with ACTION_MASK strips the pointer-index bits, so DOWN and UP match no
                // matter which pointer produced them.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // While the finger is on the header, the scroll view's ancestors are told
                        // not to intercept the gesture. UP or CANCEL below restores normal
                        // interception.
                        mSvMain.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mSvMain.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return true;
            }
        });

        mSvMain.setOnScrollViewListener(new ObservableScrollView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView v, int l, int t, int oldl, int oldt) {
                // Only portrait reports scroll changes, so in landscape OnScrollHigherChange is
                // never fired from scrolling.
                if (mIsVertical)
                    sendOnScrollChanged(pContext, t);
            }
        });
    }

    /**
     * The root view width is the panel width plus the close bitmap width. For example, a 600 px
     * panel and a 40 px bitmap give a 640 px root, with the 600 px slide frame aligned to its
     * right edge.
     */
    private void setDimensionsView(View pView) {
        //Ajustamos las dimensiones de la vista al tamano de la ficha de info
        Context context = pView.getContext();
        if (context == null)
            return;

        //Calculamos el alto y ancho del panel doblado
        SlidingFrameLayout slideFrame = (SlidingFrameLayout) pView.findViewById(R.id.slf);

        Point size = new Point();
        size.x = Helper.getFichaInfoWidth(context);
        size.y = Helper.getFichaInfoHeight(context);

        //Cuidado por que aqui el alto y ancho de la foto total del side es
        //fichaInfoWidth + width despegable
        BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_cerrar_vert);
        Bitmap bitmap = d.getBitmap();

        //Cambiamos los parametros de la vista.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pView.getLayoutParams();

        params.width = size.x + bitmap.getWidth();
        params.height = size.y;

        pView.setLayoutParams(params);

        //Hacemos lo mismo con el slideframe que contiene el side
        RelativeLayout.LayoutParams paramsSlideFrame = (RelativeLayout.LayoutParams) slideFrame.getLayoutParams();

        paramsSlideFrame.width = size.x;
        paramsSlideFrame.height = size.y;
        paramsSlideFrame.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        slideFrame.setLayoutParams(paramsSlideFrame);

        RelativeLayout.LayoutParams paramsLayClose = (RelativeLayout.LayoutParams) layClose.getLayoutParams();

        //se alinea con el inicio del slideframe
        paramsLayClose.addRule(RelativeLayout.ALIGN_START, R.id.slf);

        layClose.setLayoutParams(paramsLayClose);

        if (mIsVertical) {
            //Configuramos la cabecera
            //Obtenemos el tamano de la pantalla para ver cuanto es el alto de margen
            RelativeLayout.LayoutParams paramCabecera = (RelativeLayout.LayoutParams) mVwCabecera.getLayoutParams();
            // The header takes the screen height left above the panel, for example 1920 − 1200 =
            // 720 px. It is sized first and then hidden with GONE.
            paramCabecera.height = Helper.getScreenRealSize(context).y - Helper.getFichaInfoHeight(context);
            mVwCabecera.setLayoutParams(paramCabecera);

            mVwCabecera.setVisibility(View.GONE);
        } else {
            // Ocultamos la cabezera
            RelativeLayout.LayoutParams paramCabecera = (RelativeLayout.LayoutParams) mVwCabecera.getLayoutParams();
            // In landscape the top header collapses to zero height. The lower header instead spans
            // the full height and the panel width, and is also hidden.
            paramCabecera.height = 0;
            mVwCabecera.setLayoutParams(paramCabecera);

            //Cambiamos la cabezera inferior
            FrameLayout.LayoutParams paramCabeceraInf = (FrameLayout.LayoutParams) mVwCabeceraInf.getLayoutParams();
            paramCabeceraInf.height = ViewGroup.LayoutParams.MATCH_PARENT;
            paramCabeceraInf.width = Helper.getFichaInfoWidth(context);
            mVwCabeceraInf.setLayoutParams(paramCabeceraInf);

            mVwCabeceraInf.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Captured here so the posted Runnable below does not depend on getActivity() at the time
        // it runs.
        final Context _context = getActivity();

        mIsVertical = Helper.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_PORTRAIT;
        // Resetting to null makes the next sendOnScrollChanged notify the host even if the side of
        // the threshold did not change.
        mIshigher = null;

        super.onConfigurationChanged(newConfig);

        // Re-applies all sizes for the new orientation, because the fragment stays alive and does
        // not go through onCreateView again.
        setDimensionsView(getView());

        // Posted to the scroll view's queue so it runs after this callback returns and the new
        // sizes have been requested, and only then re-evaluates the threshold.
        mSvMain.post(new Runnable() {
            @Override
            public void run() {
                sendOnScrollChanged(_context, mSvMain.getScrollY());
            }
        });
    }

    /**
     * Expects pItemInfo and pItemInfo.literals to be non-null, and also each section title whose
     * section is shown, since those titles are upper-cased without a null check.
     */
    public void fillControls(SCArtwork pItemInfo) {
        if (!TextUtils.isEmpty(pItemInfo.literals.close)) {
            txtCloseFicha.setText(pItemInfo.literals.close);
        }

        if (!TextUtils.isEmpty(pItemInfo.Author)) {
            mTvAutor.setText(pItemInfo.Author.toUpperCase(Locale.getDefault()));
        } else {
            mTvAutor.setVisibility(View.GONE);
        }

        mTvObra.setText(pItemInfo.Title);

        // Each non-empty part is followed by ". ". For example, Chronology "1656", empty Technique
        // and Size "318 x 276 cm" give "1656. 318 x 276 cm. ", and if all three are empty the view
        // is hidden.
        StringBuilder sbCaracteristica = new StringBuilder();
        if (!TextUtils.isEmpty(pItemInfo.Chronology)) {
            sbCaracteristica.append(pItemInfo.Chronology + ". ");
        }
        if (!TextUtils.isEmpty(pItemInfo.Technique)) {
            sbCaracteristica.append(pItemInfo.Technique + ". ");
        }
        if (!TextUtils.isEmpty(pItemInfo.Size)) {
            sbCaracteristica.append(pItemInfo.Size + ". ");
        }

        if (!TextUtils.isEmpty(sbCaracteristica.toString())) {
            mTvCaracteristica.setText(sbCaracteristica.toString());
        } else {
            mTvCaracteristica.setVisibility(View.GONE);
        }

        boolean isBeforesVisible = false;
        // Each drawX call is written before the ||, so it always runs. Reversing the operands
        // would short-circuit once one section was visible, leaving the later sections neither
        // filled nor hidden.
        isBeforesVisible = drawRelacionados(pItemInfo.Related, pItemInfo.literals.Related);
        isBeforesVisible = drawVideos(pItemInfo.Videos, pItemInfo.literals.Videos) || isBeforesVisible;
        isBeforesVisible = drawSignoGuias(pItemInfo.Sign, pItemInfo.literals.GuideSigns) || isBeforesVisible;
        isBeforesVisible = drawLinks(pItemInfo.Links, pItemInfo.literals.Links) || isBeforesVisible;
        isBeforesVisible = drawSocial(pItemInfo.Hashtag, pItemInfo.literals.Social) || isBeforesVisible;

        drawUbicacion(pItemInfo.Location, pItemInfo.literals.Location);

        // The description is filled last and asynchronously, so its text appears after the rest of
        // the sheet is already populated.
        drawDescripcion(pItemInfo.Description);
    }

    /**
     * The threshold is the header height minus the action bar height. For example, with a 720 px
     * header and a 112 px bar it is 608, so scrollY 600 reports true and 608 reports false.
     * Repeated values on the same side are not sent again.
     */
    private void sendOnScrollChanged(Context pContext, int scrollY) {
        if (scrollY >= mVwCabecera.getHeight() - Helper.getActionBarHeight(pContext)) {
            if (mIshigher == null || mIshigher == true) {
                mIshigher = false;
                if (mListener != null)
                    mListener.OnScrollHigherChange(false);
            }
        } else {
            if (mIshigher == null || mIshigher == false) {
                mIshigher = true;
                if (mListener != null)
                    mListener.OnScrollHigherChange(true);
            }
        }
    }

    /**
     * An empty or null description leaves mTvDescripcion as it is and starts no task.
     * THREAD_POOL_EXECUTOR lets the parse run in parallel with other AsyncTasks instead of queuing
     * serially.
     */
    private void drawDescripcion(String pDescripcion) {
        if (!TextUtils.isEmpty(pDescripcion)) {
            mThreadDetail = new ThreadDetail(mTvDescripcion);
            mThreadDetail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pDescripcion);
        }
    }

    private boolean drawUbicacion(String pUbicacion, String pTituloUbicacion) {
        boolean ret = false;

        if (!TextUtils.isEmpty(pUbicacion)) {
            mCtrlUbicacion.setOnDetailInfoBaseListener(mOnDetailInfoBaseListener);
            mCtrlUbicacion.setVisibility(View.VISIBLE);

            mCtrlUbicacion.setTitle(pTituloUbicacion.toUpperCase());

            // The location is shown with a leading space and upper-cased in the default locale,
            // for example "sala 12" becomes " SALA 12".
            String ubicacion = "";
            if (!TextUtils.isEmpty(pUbicacion)) {
                ubicacion = "";
                if (!TextUtils.isEmpty(pUbicacion)) {
                    ubicacion += " ";
                }
                ubicacion += pUbicacion;
                ubicacion = ubicacion.toUpperCase();
            }

            mCtrlUbicacion.setUbicacion(ubicacion);

            ret = true;
        } else {
            mCtrlUbicacion.setVisibility(View.GONE);
            ret = false;
        }

        return ret;
    }

    private boolean drawRelacionados(List<SCRelated> pList, String pTitleRelacionados) {
        boolean ret = false;

        // Null and empty lists are treated alike: the control is hidden and false is returned.
        if ((pList != null) && (pList.size() > 0)) {
            mCtrlRelacionados.setVisibility(View.VISIBLE);

            mCtrlRelacionados.setOnDetailInfoBaseListener(mOnDetailInfoBaseListener);
            mCtrlRelacionados.setTitle(pTitleRelacionados.toUpperCase());
            mCtrlRelacionados.setRelated(pList);
            ret = true;
        } else {
            // With no related section there is no first expansion to absorb, so the flag is set
            // now and every later expansion of another section scrolls.
            mIsRelacionadosExpanded = true;
            mCtrlRelacionados.setVisibility(View.GONE);
            ret = false;
        }

        return ret;
    }

    private boolean drawVideos(List<SCLinkVideo> pList, String pTitleVideos) {
        boolean ret = false;

        if ((pList != null) && (pList.size() > 0)) {
            mCtrlVideos.setVisibility(View.VISIBLE);

            mCtrlVideos.setOnDetailInfoBaseListener(mOnDetailInfoBaseListener);
            mCtrlVideos.setTitle(pTitleVideos.toUpperCase());
            mCtrlVideos.setVideos(pList);
            ret = true;
        } else {
            mCtrlVideos.setVisibility(View.GONE);
            ret = false;
        }

        return ret;
    }

    /**
     * Sign guides use the same SCLinkVideo element type as the videos section.
     */
    private boolean drawSignoGuias(List<SCLinkVideo> pList, String pTitleSignoGuias) {
        boolean ret = false;

        if ((pList != null) && (pList.size() > 0)) {
            mCtrlSignoGuias.setVisibility(View.VISIBLE);

            mCtrlSignoGuias.setOnDetailInfoBaseListener(mOnDetailInfoBaseListener);
            mCtrlSignoGuias.setTitle(pTitleSignoGuias.toUpperCase());
            mCtrlSignoGuias.setSignoGuias(pList);
            ret = true;
        } else {
            mCtrlSignoGuias.setVisibility(View.GONE);
            ret = false;
        }

        return ret;
    }

    private boolean drawLinks(List<SCLink> pList, String pTitleLinks) {
        boolean ret = false;

        if ((pList != null) && (pList.size() > 0)) {
            mCtrlLinks.setVisibility(View.VISIBLE);

            mCtrlLinks.setOnDetailInfoBaseListener(mOnDetailInfoBaseListener);
            mCtrlLinks.setTitle(pTitleLinks.toUpperCase());
            mCtrlLinks.setLinks(pList);
            ret = true;
        } else {
            mCtrlLinks.setVisibility(View.GONE);
            ret = false;
        }

        return ret;
    }

    private boolean drawSocial(String pHashTag, String pTitleSocial) {
        boolean ret = false;

        // The social section is driven by a single hashtag string; a null or empty hashtag hides
        // it.
        if (!TextUtils.isEmpty(pHashTag)) {
            mCtrlSocial.setVisibility(View.VISIBLE);

            mCtrlSocial.setOnDetailInfoBaseListener(mOnDetailInfoBaseListener);
            mCtrlSocial.setTitle(pTitleSocial.toUpperCase());
            mCtrlSocial.setHashTag(pHashTag);
            ret = true;
        } else {
            mCtrlSocial.setVisibility(View.GONE);
            ret = false;
        }

        return ret;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnInfoFragmentListener) {
            mListener = (OnInfoFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnInfoFragmentListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnInfoFragmentListener) {
            mListener = (OnInfoFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnInfoFragmentListener");
        }
    }

    /**
     * Resets the sheet: collapses every section except related, which expands, then scrolls to the
     * top. It must be called after onCreateView, because mSvMain is used without a null check.
     */
    public void doExpandCollapseInitial() {
        if (mCtrlUbicacion != null)
            mCtrlUbicacion.collapse();

        if (mCtrlVideos != null)
            mCtrlVideos.collapse();

        if (mCtrlSignoGuias != null)
            mCtrlSignoGuias.collapse();

        if (mCtrlLinks != null)
            mCtrlLinks.collapse();

        if (mCtrlSocial != null)
            mCtrlSocial.collapse();

        if (mCtrlRelacionados != null)
            mCtrlRelacionados.expand();

        mSvMain.scrollTo(0, 0);
    }

    /**
     * Refreshes only the videos and sign-guide controls; the other sections are left as they are.
     */
    public void update() {
        if (mCtrlVideos != null) {
            mCtrlVideos.update();
        }

        if (mCtrlSignoGuias != null) {
            mCtrlSignoGuias.update();
        }
    }

    /**
     * Disposes only the related, videos and sign-guide controls. The description task is cancelled
     * with interruption, so its onPostExecute is skipped in favour of onCancelled.
     */
    @Override
    public void onDestroy() {
        if (mCtrlRelacionados != null)
            mCtrlRelacionados.dispose();
        if (mCtrlVideos != null)
            mCtrlVideos.dispose();
        if (mCtrlSignoGuias != null)
            mCtrlSignoGuias.dispose();
        if (mThreadDetail != null) {
            mThreadDetail.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Parses the HTML description in doInBackground off the UI thread, then applies it and makes
     * its links clickable in onPostExecute on the UI thread.
     */
    private class ThreadDetail extends AsyncTask<String, Void, Spanned> {

        /**
         * Held weakly so the pending task does not keep the text view alive; if it has been
         * collected, the parsed text is simply dropped.
         */
        private WeakReference<TextView> mTvDescripcion;

        ThreadDetail(TextView pTvDescripcion) {
            mTvDescripcion = new WeakReference<TextView>(pTvDescripcion);
        }

        @Override
        protected Spanned doInBackground(String... params) {
            // Only the first argument is used; drawDescripcion always passes exactly one string.
            String description = params[0];
            Spanned s = Helper.fromHtml(description);
            return s;
        }

        @Override
        protected void onPostExecute(Spanned pSpanned) {
            super.onPostExecute(pSpanned);

            TextView textView = mTvDescripcion.get();

            if (textView != null) {
                textView.setText(pSpanned, TextView.BufferType.SPANNABLE);
                Linkify.addLinks(textView, Linkify.WEB_URLS);
                // This cast holds because the text was set with BufferType.SPANNABLE just above.
                Spannable text = (Spannable) textView.getText();
                // Linkify.addLinks removes existing URLSpans before adding its own. This loop puts
                // back the anchors parsed from the HTML at their original positions and with their
                // original flags.
                for (URLSpan span : pSpanned.getSpans(0, pSpanned.length(), URLSpan.class)) {
                    text.setSpan(span, pSpanned.getSpanStart(span), pSpanned.getSpanEnd(span),
                            pSpanned.getSpanFlags(span));
                }

                // Hacemos que se puedan clicar links.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
}
