/*
 * Shows SCLink entries as underlined titles in a RecyclerView and forwards taps to the link's URL.
 * The URL goes to the Context, which must implement OnLinkRecordAdapterListener or the constructor
 * throws. Each bind also measures the row container at the screen's real width. It then fixes that
 * measured height in TableRow layout params with 15-pixel top and bottom margins.
 */
package galvarix.jallelia.com.secondcanvas.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCLink;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 * Clase que contiene los metodos de comportamiento del adaptador de los enlaces dentro de la ficha
 */
public class RecordLinksAdapter extends RecyclerView.Adapter<RecordLinksAdapter.ViewHolder>{

    // Listener de pulsaciones en los enlaces
    public interface OnLinkRecordAdapterListener{
        /**
         * Receives the tapped link's Url; it is only called for rows whose Url is not empty.
         */
        void onLinkRecordClick(String _url);
    }

    // Dependencias
    private Context mContext;
    private final LayoutInflater mLayoutInflater;

    private List<SCLink> items;
    private OnLinkRecordAdapterListener mListener;

    public RecordLinksAdapter(Context context, List<SCLink> _list){
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        items  = _list;

        // The type is checked before the cast, so a wrong Context fails with a readable message
        // instead of a ClassCastException.
        if (!(mContext instanceof OnLinkRecordAdapterListener))
            throw new RuntimeException(mContext.toString() + " must implement OnLinkRecordAdapterListener");

        mListener = (OnLinkRecordAdapterListener) mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.listitem_ficha_links, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final SCLink _item = items.get(i);

        viewHolder.mTvLink.setText(underlineText(_item.Title));

        // TextUtils.isEmpty is true for both null and "", so either case makes the title
        // non-clickable.
        if(!TextUtils.isEmpty(_item.Url)) {
            viewHolder.mTvLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onLinkRecordClick(_item.Url);
                    }
                }
            });
        } else {
            // A recycled holder may still carry a listener from a row with a URL, so it is cleared
            // here. setOnClickListener marks a view clickable, so setClickable(false) has to come
            // after it.
            viewHolder.mTvLink.setOnClickListener(null);
            viewHolder.mTvLink.setClickable(false);
        }

        // Estilo
        viewHolder.itemView.setTag(_item);
        // The real screen width is the upper bound for measuring the container below.
        Point point = Helper.getScreenRealSize(mContext);

        int _h = getContainerHeight(viewHolder.mRlVideo, point.x);

        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, _h);
        // setMargins takes pixels, so this 15 is not scaled by screen density.
        lp.setMargins(0, 15, 0, 15);
        viewHolder.mRlVideo.setLayoutParams(lp);
    }

    /**
     * Subraya el texto
     * @param _text String
     * @return SpannableString
     */
    public SpannableString underlineText(String _text){
        SpannableString spanString = new SpannableString(_text);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

        return spanString;
    }

    /**
     * Calculate all the height of the element
     * @param _container RelativeLayout
     * @param _widh int
     * @return int
     */
    private int getContainerHeight(RelativeLayout _container, int _widh){
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(_widh, View.MeasureSpec.AT_MOST);
        int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        _container.measure(measureSpecWidth, measureSpecHeight);

        return _container.getMeasuredHeight();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Item **/
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvLink;
        private RelativeLayout mRlVideo;

        ViewHolder(View itemView) {
            super(itemView);

            // Inicializamos vistas
            mTvLink = itemView.findViewById(R.id.tvLink);
            // The font is applied once, when the holder is created, not on every bind.
            ExhibitionProject.setCMSFont(mTvLink);
            mRlVideo = itemView.findViewById(R.id.rlVideo);
        }
    }
}
