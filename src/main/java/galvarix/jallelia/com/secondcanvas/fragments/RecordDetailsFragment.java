/*
 * Shows a list of travel records in two linked horizontal lists: a strip of icons (mRvDetalles)
 * and a one-page-at-a-time detail pager (mRvDetalle) with page dots, a position label and a close
 * button. onCreateView reads the arguments that newInstance stored. It then finds the views, sizes
 * the panel from Helper measurements and builds both adapters over the same record list. When the
 * pager comes to rest on a new page, the label is updated, the matching icon is highlighted and
 * centred, and the host listener is told. The icon adapter's callback scrolls the pager back the
 * other way. The hosting context must implement OnRecordDetailsFragmentListener, or attaching
 * throws.
 */
package galvarix.jallelia.com.secondcanvas.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.adapters.RecordDetailAdapter;
import galvarix.jallelia.com.secondcanvas.adapters.RecordDetailsAdapter;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCLiterals;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCTravel;
import galvarix.jallelia.com.secondcanvas.util.DotsIndicatorDecoration;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class RecordDetailsFragment extends Fragment implements RecordDetailsAdapter.OnRecordDetailsAdapterListener {
    /**
     * Bundle keys written by newInstance and read back in onCreateView; the two must stay in step.
     */
    private static final String ARG_PARAM_DETALLES = "param_detalles";
    private static final String ARG_PARAM_LITERALES = "param_literales";
    private static final String ARG_PARAM_MENUCOLOR = "param_menucolor";
    private boolean mIsVertical;
    private RecyclerView mRvDetalles;
    private RecyclerView mRvDetalle;
    /**
     * Pixel offset that centres an icon in the strip. It is computed lazily on the first
     * selection, and 0 means it has not been computed yet.
     */
    private int mRvDetallesOffset;
    private TextView tvPosition;
    /**
     * Format string from the literals, filled with the one-based page number and the record count.
     */
    private String mTemplatePosition;
    private TextView txtCloseFicha;
    private ImageButton btnCloseFicha;
    private LinearLayout layClose;
    /**
     * Kept in a field so onRecordDetailsSelected can feed it an idle state directly.
     */
    private RecyclerView.OnScrollListener mOnPageChangeListener;
    private OnRecordDetailsFragmentListener mListener;

    public RecordDetailsFragment() {
    }

    /**
     * Packs the records, literals and menu colour into the arguments so they survive the fragment
     * being re-created. The other methods assume the fragment was built this way, since they read
     * getArguments() without a null check.
     */
    public static RecordDetailsFragment newInstance(ArrayList<SCTravel> detalles, SCLiterals literales, String menuColor) {
        RecordDetailsFragment fragment = new RecordDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM_DETALLES, detalles);
        args.putParcelable(ARG_PARAM_LITERALES, literales);
        args.putString(ARG_PARAM_MENUCOLOR, menuColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int orientation = Helper.getScreenOrientation(getActivity());
        mIsVertical = orientation == Configuration.ORIENTATION_PORTRAIT;

        View view = inflater.inflate(R.layout.fragment_ficha_details, container, false);

        // Order matters: setDimensionsView uses layClose, and fillControls uses the recycler views
        // and text views, so findControls must run first.
        findControls(view);
        setDimensionsView(view);

        SCLiterals scLiterals = getArguments().getParcelable(ARG_PARAM_LITERALES);
        ArrayList<SCTravel> scTravels = getArguments().getParcelableArrayList(ARG_PARAM_DETALLES);

        this.fillControls(scTravels, scLiterals,
                getArguments().getString(ARG_PARAM_MENUCOLOR));

        return view;
    }

    private void findControls(View view) {
        layClose = view.findViewById(R.id.layClose);
        txtCloseFicha = view.findViewById(R.id.txtClose);
        ExhibitionProject.setCMSFont(txtCloseFicha);
        btnCloseFicha = view.findViewById(R.id.btnCloseFicha);
        btnCloseFicha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close tap is forwarded only while a listener is attached.
                if(null != mListener){
                    mListener.OnRecordDetailsFragmentCloseButton();
                }
            }
        });
        mRvDetalles = view.findViewById(R.id.rvDetalles);
        mRvDetalles.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRvDetalles.setHasFixedSize(true);

        mRvDetalle = view.findViewById(R.id.rvDetalle);
        mRvDetalle.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRvDetalle.setHasFixedSize(true);
        mRvDetalle.addItemDecoration(
                new DotsIndicatorDecoration(
                        5,
                        10,
                        50,
                        getResources().getColor(R.color.detalles_dots_inactive),
                        getResources().getColor(R.color.detalles_dots_active)
                )
        );
        // The pager uses a velocity-ignoring snap helper so a fling never skips pages, while the
        // icon strip uses the plain linear snap that centres the nearest icon.
        new SnapHelperOneByOne().attachToRecyclerView(mRvDetalle);
        new LinearSnapHelper().attachToRecyclerView(mRvDetalles);

        tvPosition = view.findViewById(R.id.tvPosition);
        ExhibitionProject.setCMSFont(tvPosition);
    }

    /**
     * Gives the root the info panel width plus the close bitmap's width, and gives rlMain exactly
     * the panel size aligned right. This leaves a strip on the left for the close tab, which is
     * aligned to rlMain's start. Example: a 600 px panel and a 48 px bitmap give a 648 px root
     * with rlMain at 600.
     */
    private void setDimensionsView(View view) {
        Context context = view.getContext();
        if(null != context) {
            Point point = new Point();
            point.x = Helper.getFichaInfoWidth(context);
            point.y = Helper.getFichaInfoHeight(context);
            BitmapDrawable bmpClose = (BitmapDrawable) getResources().getDrawable(R.drawable.btn_cerrar_vert);
            LinearLayout rlMain = view.findViewById(R.id.rlMain);
            // The cast requires the root's layout params to be FrameLayout params, which come from
            // the container it was inflated against.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.width = point.x + bmpClose.getBitmap().getWidth();
            layoutParams.height = point.y;
            view.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) rlMain.getLayoutParams();
            rlLayoutParams.width = point.x;
            rlLayoutParams.height = point.y;
            rlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlMain.setLayoutParams(rlLayoutParams);

            rlLayoutParams = (RelativeLayout.LayoutParams) layClose.getLayoutParams();
            rlLayoutParams.addRule(RelativeLayout.ALIGN_START, R.id.rlMain);
            layClose.setLayoutParams(rlLayoutParams);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = Helper.getScreenOrientation(getActivity());
        mIsVertical = orientation == Configuration.ORIENTATION_PORTRAIT;
        // The panel size is recomputed because Helper's width and height are taken again from the
        // context after the configuration change.
        setDimensionsView(getView());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRecordDetailsFragmentListener) {
            mListener = (OnRecordDetailsFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRecordDetailsFragmentListener");
        }
    }

    /**
     * Same check as the Context overload. The platform can dispatch either overload, so both set
     * the listener and both reject a host that does not implement it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnRecordDetailsFragmentListener) {
            mListener = (OnRecordDetailsFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnRecordDetailsFragmentListener");
        }
    }

    public void fillControls(ArrayList<SCTravel> detalles, SCLiterals literales, String mMenuColor) {
        // An empty close literal leaves the text from the layout in place.
        if(!TextUtils.isEmpty(literales.close))
            txtCloseFicha.setText(literales.close);
        Activity activity = getActivity();
        RecordDetailsAdapter adapterDetalles = new RecordDetailsAdapter(activity, detalles, -1, this);
        mRvDetalles.setAdapter(adapterDetalles);
        this.configDetail(activity, adapterDetalles, detalles, literales, mMenuColor);
    }

    private void configDetail(Activity activity, final RecordDetailsAdapter adapterDetalles,
                              final ArrayList<SCTravel> detalles, SCLiterals literales, String mMenuColor) {

        RecordDetailAdapter adapter =
                new RecordDetailAdapter(activity, detalles, literales.DetailPosition, mMenuColor);

        // Stored for setSelectedDetailItem, which formats the position label with it.
        mTemplatePosition = literales.DetailPosition;

        mRvDetalle.setAdapter(adapter);

        mOnPageChangeListener = new RecyclerView.OnScrollListener() {
            // mCurrentPageLast starts at -1, so the first page that settles always counts as new.
            boolean mCanFichaDetallesDetalleSelected = false;
            int mCurrentPageLast = -1;
            // True when the last horizontal scroll moved toward lower positions (dx < 0); only dx
            // is tracked.
            private boolean scrollingUp;

            // A page counts as settled when the edge item on the side being scrolled toward is
            // also completely visible. Example: scrolling left with first visible 3 and first
            // completely visible 3 gives 3. First visible 2 with first completely visible 3 means
            // a page is still half shown, so it gives null.
            private Integer getPositionSettled() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRvDetalle.getLayoutManager();

                int edgePosition = scrollingUp ?
                        layoutManager.findFirstVisibleItemPosition() :
                        layoutManager.findLastVisibleItemPosition();

                boolean pageHasBeenSelected = edgePosition == (scrollingUp ?
                        layoutManager.findFirstCompletelyVisibleItemPosition() :
                        layoutManager.findLastCompletelyVisibleItemPosition());

                return pageHasBeenSelected ? edgePosition : null;
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Besides the idle event, a check runs 2000 ms after a drag starts and
                        // reports the page if it has settled by then. Any duplicate report is
                        // filtered out by onPositionSettled.
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 2 seconds after the scroll started, select the current page
                                if (recyclerView != null && recyclerView.getAdapter() != null) {
                                    Integer position = getPositionSettled();
                                    if (position == null) {
                                        return;
                                    }

                                    onPositionSettled(position);
                                }
                            }
                        }, 2000);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // fling happened
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // A null position means the pager stopped between pages, so nothing is
                        // reported.
                        Integer position = getPositionSettled();
                        if (position == null) {
                            return;
                        }

                        // scroll is stopped
                        onPositionSettled(position);
                        break;
                }
            }

            // Acts only when the settled page differs from the previous one. Example: settling on
            // 2 and then on 2 again fires once. The position indexes detalles directly, which is
            // valid because both adapters were built from that same list.
            public void onPositionSettled(int position) {
                if(mCurrentPageLast != position) {
                    mCurrentPageLast = position;
                    mCanFichaDetallesDetalleSelected = true;
                } else {
                    mCanFichaDetallesDetalleSelected = false;
                }
                if(mCanFichaDetallesDetalleSelected){
                    setSelectedDetailItem(adapterDetalles);
                    if(mListener != null)
                        mListener.onRecordDetailSelected(position, detalles.get(position));
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollingUp = dx < 0;
            }
        };
        mRvDetalle.addOnScrollListener(mOnPageChangeListener);
        // The initial selection is posted so it runs after layout, when the visible positions can
        // be read. It reports record 0, so the list must hold at least one record or get(0)
        // throws.
        mRvDetalle.scrollToPosition(0);
        mRvDetalle.post(new Runnable() {
            @Override
            public void run() {
                setSelectedDetailItem(adapterDetalles);
                if(null != mListener)
                    mListener.onRecordDetailSelected(0, detalles.get(0));
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Adapters are detached so the recycler views stop referencing them when the fragment is
        // destroyed.
        if(null != mRvDetalles) {
            mRvDetalles.setAdapter(null);
        }
        if(null != mRvDetalle) {
            mRvDetalle.setAdapter(null);
        }
        super.onDestroy();
    }

    @Override
    public void onRecordDetailsSelected(int position, SCTravel detalle) {
        // Click en icono del detalle
        mRvDetalle.smoothScrollToPosition(position);
        // A request for page 0 may cause little or no scrolling and so no idle event, so the idle
        // handling is invoked directly. It still passes through the same-page filter.
        if(position == 0)
            mOnPageChangeListener.onScrollStateChanged(mRvDetalle, RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * Reads the first visible pager item and writes the label. For example, index 2 of 5 records
     * fills the template with 3 and 5. It then highlights the icon at the same index, but only if
     * that icon view is laid out, and its tag must hold the ViewHolder.
     */
    private void setSelectedDetailItem(RecordDetailsAdapter adapter) {
        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) mRvDetalle.getLayoutManager());
        if (linearLayoutManager != null) {
            int currentItemVisible = linearLayoutManager.findFirstVisibleItemPosition();
            String positionText =
                    String.format(mTemplatePosition, (currentItemVisible+1), adapter.getItemCount());
            tvPosition.setText(positionText);

            View itemViewSelected =
                    mRvDetalles.getLayoutManager().findViewByPosition(currentItemVisible);
            if(null != itemViewSelected) {
                adapter.setSelectedView((RecordDetailsAdapter.ViewHolder) itemViewSelected.getTag());
            }

            if(mRvDetallesOffset == 0) {
                LinearLayout.LayoutParams params =
                            (LinearLayout.LayoutParams) mRvDetalles.getLayoutParams();
                // Centring offset = (panel width − strip margins) / 2 − icon size / 2. Example:
                // 600 px wide with 20 px margins each side and a 60 px icon gives 280 − 30 = 250.
                mRvDetallesOffset = (int)((Helper.getFichaInfoWidth(getActivity()) - params.getMarginStart() - params.getMarginEnd())/2
                                - getResources().getDimension(R.dimen.details_item_size)/2);
            }
            ((LinearLayoutManager)mRvDetalles.getLayoutManager())
                    .scrollToPositionWithOffset(currentItemVisible, mRvDetallesOffset);
        }
    }

    /**
     * Splits the text at its first space and puts one relative-size span on the part before the
     * space and another on the rest. The text must contain a space, since indexOf returns -1
     * otherwise.
     */
    private Spannable getPositionText(String position) {
        int index = position.indexOf(" ");
        Spannable wordtoSpan = new SpannableString( position );
        wordtoSpan.setSpan(new RelativeSizeSpan(1f), 0, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        wordtoSpan.setSpan(new RelativeSizeSpan(1f), index, position.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return wordtoSpan;
    }

    /**
     * Callbacks the host must provide: the record now shown in the pager, and the close tap.
     */
    public interface OnRecordDetailsFragmentListener{
        void onRecordDetailSelected(int position, SCTravel scTravel);
        void OnRecordDetailsFragmentCloseButton();
    }

    /**
     * Jumps the pager to the first page and routes the strip's first record through the same path
     * as an icon tap. It requires the strip adapter to be set and non-empty.
     */
    public void selectFistRegistry() {
        mRvDetalle.scrollToPosition(0);
        SCTravel record =
                ((RecordDetailsAdapter)mRvDetalles.getAdapter()).getItem(0);
        this.onRecordDetailsSelected(0, record);
    }

    /**
     * Ignores fling velocity and targets whatever view the base class would snap to, so one fling
     * moves at most to the page nearest the centre.
     */
    public class SnapHelperOneByOne extends LinearSnapHelper {

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
                                          int velocityY) {
            // Returning NO_POSITION means no snap target is chosen for this fling.
            if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
                return RecyclerView.NO_POSITION;
            }

            final View currentView = findSnapView(layoutManager);

            if (currentView == null) {
                return RecyclerView.NO_POSITION;
            }

            int currentPosition = layoutManager.getPosition(currentView);

            if (currentPosition == RecyclerView.NO_POSITION) {
                return RecyclerView.NO_POSITION;
            }

            return currentPosition;
        }
    }
}
