/*
 * Shows a help overlay that fills the fragment, with labels for each HelpItem placed at that
 * item's screen location. A centered panel holds the navigation and button-bar help texts and two
 * images sized from the screen. Sizes come from the screen dimensions measured in onCreateView: a
 * button-bar height of 15% of the screen height drives the label height and the panel margins.
 * itemsAdded remembers which item views were attached, so removePreviousItems can detach them
 * before setupUI adds a new set. Touching anywhere on the overlay, or pressing the close button,
 * asks the host to close help through OnHelpFragmentListener.
 */
package galvarix.jallelia.com.secondcanvas.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.pojo.HelpItem;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HelpFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class HelpFragment extends Fragment {

    private OnHelpFragmentListener mListener;
    private RelativeLayout helpContainer;
    private LinearLayout layNavigationImages;
    private ConstraintLayout helpContainer2;
    LayoutInflater layoutInflater;
    /**
     * Last list passed to createItems; each item's view field points at the label currently
     * attached to helpContainer, or is null once it has been removed.
     */
    ArrayList<HelpItem> itemsAdded;
    Point screenDimen;
    /**
     * 15% of the screen height, for example 162 px on a 1080 px tall screen; it sets the label
     * height and, times 1.5, the panel's top and bottom margins.
     */
    int buttonBarHeight;
    private ImageButton btnCloseFicha;
    TextView txtHelpNavigation;
    TextView txtHelpButtonBar;
    ImageView imgExpand;
    ImageView imgShrink;

    private static final String ARG_PARAM_HELP_ITEMS = "help_items_param";

    private static final String ARG_PARAM_HELP_NAVIGATION = "help_navigation_param";
    private static final String ARG_PARAM_HELP_BUTTONBAR = "help_bb_param";

    public HelpFragment() {}

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     */
    public static HelpFragment newInstance(ArrayList<HelpItem> itemsHelp, String navigationTextHelp, String buttonBarTextHelp) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM_HELP_ITEMS, itemsHelp);
        args.putString(ARG_PARAM_HELP_NAVIGATION, navigationTextHelp);
        args.putString(ARG_PARAM_HELP_BUTTONBAR, buttonBarTextHelp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ficha_help, container, false);

        layoutInflater = inflater;

        txtHelpNavigation = (TextView) rootView.findViewById(R.id.txtHelpZoom);
        ExhibitionProject.setCMSFont(txtHelpNavigation);

        txtHelpButtonBar = (TextView) rootView.findViewById(R.id.txtHelpButtons);
        ExhibitionProject.setCMSFont(txtHelpButtonBar);

        imgExpand = (ImageView) rootView.findViewById(R.id.imgExpand);
        imgShrink = (ImageView) rootView.findViewById(R.id.imgShrink);

        helpContainer = (RelativeLayout) rootView.findViewById(R.id.helpContainer);
        // Any touch on the overlay closes it by clicking the close button. btnCloseFicha is only
        // read when a touch arrives, after this method has assigned it, and returning false leaves
        // the touch unconsumed.
        helpContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnCloseFicha.performClick();
                return false;
            }
        });

        helpContainer2 = (ConstraintLayout) rootView.findViewById(R.id.helpContainer2);
        layNavigationImages = (LinearLayout) rootView.findViewById(R.id.layZoom);

        btnCloseFicha = (ImageButton) rootView.findViewById(R.id.btnCloseFicha);
        btnCloseFicha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener can be null after detach, and a click then does nothing.
                if( mListener != null )
                    mListener.closeHelp();
            }
        });

        screenDimen = Helper.getScreenDimensions(getActivity());

        ArrayList<HelpItem> itemsHelp = getArguments().getParcelableArrayList(ARG_PARAM_HELP_ITEMS);
        String navigationTextHelp = getArguments().getString(ARG_PARAM_HELP_NAVIGATION);
        String buttonBarTextHelp = getArguments().getString(ARG_PARAM_HELP_BUTTONBAR);
        // Computed before setupUI because both the item labels and the panel margins depend on it.
        buttonBarHeight = (int) (0.15d * screenDimen.y);

        setupUI(itemsHelp, navigationTextHelp, buttonBarTextHelp);

        return rootView;
    }

    /**
     * Public, so it can be called again with new items; createItems removes the labels added by
     * the previous call first.
     */
    public void setupUI(ArrayList<HelpItem> itemsHelp, String navigationTextHelp, String buttonBarTextHelp) {
        createItems(itemsHelp);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) helpContainer2.getLayoutParams();

        // With a 162 px button bar, the margins are 243 px top and bottom, and a 1920 px wide
        // screen gives a panel width of 768 px.
        layoutParams.bottomMargin = (int) (1.5 * buttonBarHeight);
        layoutParams.topMargin = (int) (1.5 * buttonBarHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.width = (int) ((double) screenDimen.x / 2.5);

        helpContainer2.setLayoutParams(layoutParams);

        txtHelpNavigation.setText(navigationTextHelp);

        // The smaller screen side keeps the images square and in scale in both orientations; 1080
        // px gives 183 px after truncating 183.6.
        double dim = (double) StrictMath.min(screenDimen.x, screenDimen.y);
        int sizeImageNavigation = (int) (0.17 * dim);
        LinearLayout.LayoutParams imagesParams = (LinearLayout.LayoutParams) imgExpand.getLayoutParams();
        imagesParams.height = sizeImageNavigation;
        imagesParams.width = sizeImageNavigation;

        imgExpand.setLayoutParams(imagesParams);
        imgShrink.setLayoutParams(imagesParams);


        txtHelpButtonBar.setText(buttonBarTextHelp);
    }

    /**
     * Replaces any earlier labels with one label per item. A null list only removes the earlier
     * labels and keeps itemsAdded pointing at the old list.
     */
    private void createItems(ArrayList<HelpItem> items) {

        removePreviousItems();

        if (items == null)
            return;

        for (int i=0, count = items.size(); i < count; i++) {
            HelpItem helpItem = items.get(i);
            if (helpItem.view == null) {
                // A missing view is inflated without a parent, so its layout comes only from the
                // RelativeLayout params set below.
                helpItem.view = layoutInflater.inflate(R.layout.help_item, null, false);
            }

            TextView txtHelpTitle = (TextView) helpItem.view.findViewById(R.id.txtHelpTitle);
            ExhibitionProject.setCMSFont(txtHelpTitle);
            txtHelpTitle.setText(helpItem.title);

            // The label is 20 px wider than the item and shifted 10 px left, so it overhangs 10 px
            // on each side.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(helpItem.width + 20, buttonBarHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.leftMargin = helpItem.location[0] - 10;
            // The label is bottom-aligned, and its bottom margin is the screen height minus the
            // item's y, so its bottom edge sits at that y; for example, a height of 1080 and y 900
            // give a margin of 180.
            params.bottomMargin = screenDimen.y - helpItem.location[1];

            helpContainer.addView(helpItem.view, params);
        }

        itemsAdded = items;

    }

    /**
     * Nulls each view after removing it, so the next createItems inflates fresh labels instead of
     * re-adding detached ones.
     */
    public void removePreviousItems() {

        if (itemsAdded == null)
            return;

        for (int i=0, count = itemsAdded.size(); i < count; i++) {
            HelpItem helpItem = itemsAdded.get(i);
            if (helpItem.view != null) {
                helpContainer.removeView(helpItem.view);
                helpItem.view = null;
            }
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Both onAttach overloads require the host to implement OnHelpFragmentListener and throw
     * otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnHelpFragmentListener) {
            mListener = (OnHelpFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnHelpFragmentListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnHelpFragmentListener) {
            mListener = (OnHelpFragmentListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnHelpFragmentListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Implemented by the host activity; closeHelp is called when the overlay or its close button
     * is touched.
     */
    public interface OnHelpFragmentListener {
        void closeHelp();
    }

}
