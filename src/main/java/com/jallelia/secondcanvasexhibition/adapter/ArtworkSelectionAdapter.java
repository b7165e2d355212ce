/*
 * Shows SCArtWork items as cards with a title and a thumbnail, and reports taps to an
 * OnArtworkSelectionListener. Each bind sets the title, adjusts the card margins by position,
 * starts a thumbnail load into the card image and attaches a click listener. The listener sends
 * the position at click time together with the item captured at bind time. The list reference is
 * kept as given, so later changes to it show only after the caller notifies the adapter.
 */
package com.jallelia.secondcanvasexhibition.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallelia.secondcanvasexhibition.R;

import java.util.List;

import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWork;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.download.task.ThumbnailListviewTask;

public class ArtworkSelectionAdapter extends RecyclerView.Adapter<ArtworkSelectionAdapter.ViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private List<SCArtWork> items;
    private OnArtworkSelectionListener mListener;
    private ViewHolder mViewSelected = null;

    private Context mContext;
    private boolean mIsTablet;
    int horizontalMargins;

    /**
     * Throws RuntimeException when listener is null. The tablet flag is read once here from
     * R.bool.isTablet and passed to every thumbnail load.
     */
    public ArtworkSelectionAdapter(Context context, List<SCArtWork> items, int horizontalMargins, OnArtworkSelectionListener listener) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        this.horizontalMargins = horizontalMargins;
        mIsTablet = mContext.getResources().getBoolean(R.bool.isTablet);
        this.items = items;
        if (listener == null) {
            throw new RuntimeException(
                    "it must implements OnArtworkSelectionListener");
        } else {
            this.mListener = listener;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_artwork_selection, parent, false);

        view.setTag(new ViewHolder(view));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Captured final, so a click reports the item that was bound here even if the list has
        // changed since then.
        final SCArtWork item = items.get(position);
        holder.mTitle.setText(item.Name);

        setImageBitmap(holder, item, position);

        holder.mLayMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // getAdapterPosition is read at click time and can differ from the bind
                    // position after inserts or removals; it is RecyclerView.NO_POSITION (-1)
                    // while a layout is pending, and getItem then returns null.
                    mListener.onArtworkSelected(holder.getAdapterPosition(), item);
                }
            }
        });
    }

    private void setImageBitmap(final ViewHolder holder, SCArtWork item, int position) {

        // The cast requires the card's layout params to be GridLayoutManager.LayoutParams; with
        // any other layout manager it throws ClassCastException.
        GridLayoutManager.LayoutParams lp =
                (GridLayoutManager.LayoutParams)holder.mLayMain.getLayoutParams();
        lp.setMarginStart(horizontalMargins);

        // Every card gets the start margin, and only the last card also gets the end margin.
        // Example: with 3 items and a margin of 16, items 0 and 1 get 16/0 and item 2 gets 16/16,
        // so each gap and both outer edges are 16.
        if (position == items.size()-1) {
            lp.setMarginEnd(horizontalMargins);
        } else {
            // Reset because a recycled holder may have been the last item before.
            lp.setMarginEnd(0);
        }

        holder.mLayMain.setLayoutParams(lp);

        // The URL is built from item.Thumbnail by Helper.makeURLImagen; the position and holder
        // are passed along with the target ImageView holder.mThumb.
        ThumbnailListviewTask.download(this.mContext,
                position,
                Helper.makeURLImagen(mContext, item.Thumbnail,  false),
                holder,
                holder.mThumb,
                null,
                null,
                mIsTablet,
                true,
                false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null instead of throwing when the list is null or the index lies outside [0, size),
     * which includes NO_POSITION.
     */
    public SCArtWork getItem(int adapterPosition) {

        // FIXME: quitar el if de size
        if (items!=null && adapterPosition < items.size() && adapterPosition >= 0) {
            return items.get(adapterPosition);
        } else {
            return null;
        }
    }

    public interface OnArtworkSelectionListener {
        void onArtworkSelected(int position, SCArtWork item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mThumb;
        RelativeLayout mLayMain;
        TextView mTitle;

        ViewHolder(View itemView) {
            super(itemView);
            mThumb = itemView.findViewById(R.id.imgThumb);
            mLayMain = itemView.findViewById(R.id.layArtwork);
            mTitle = itemView.findViewById(R.id.txtTitle);
        }
    }
}
