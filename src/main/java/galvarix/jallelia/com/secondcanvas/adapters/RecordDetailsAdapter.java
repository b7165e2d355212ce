/*
 * Binds a list of SCTravel items to a RecyclerView of thumbnails and keeps one selected position
 * highlighted. The selected index is kept in selectedPos and the holder showing it in
 * mViewSelected. Each bind restores the highlight for the stored index. A tap moves the highlight,
 * then reports the current position and item to the listener. A selected row has a white
 * background and a disabled image, so it ignores further taps until another row is chosen. The
 * constructor throws if no listener is given.
 */
package galvarix.jallelia.com.secondcanvas.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCTravel;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.download.task.ThumbnailListviewTask;

public class RecordDetailsAdapter extends RecyclerView.Adapter<RecordDetailsAdapter.ViewHolder>{
    /*********************************************************************************************
     * Dependencies
     *********************************************************************************************/
    private Context mContext;

    /**
     * Index of the highlighted row, compared with each bound position. It starts at -1 and is then
     * replaced by the constructor argument.
     */
    private int selectedPos = -1;
    private final LayoutInflater mLayoutInflater;
    private List<SCTravel> items;
    /**
     * Holder that currently shows the highlight. The next tap un-highlights it before highlighting
     * the new row.
     */
    private ViewHolder mViewSelected = null;
    private boolean mIsTablet;
    private OnRecordDetailsAdapterListener mListener;

    public RecordDetailsAdapter(Context context, List<SCTravel> _list, int _selectedPos, OnRecordDetailsAdapterListener _listener){
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        selectedPos = _selectedPos;
        // Tablet flag from resources, used both to build the thumbnail URL and in the download
        // call.
        mIsTablet = mContext.getResources().getBoolean(R.bool.isTablet);
        items = _list;
        // A null listener fails here, at construction, so a missing callback shows up at once
        // rather than when a row is tapped.
        if(_listener != null){
            mListener = _listener;
        }else {
            throw new RuntimeException("it must implements OnRecordDetailsAdapterListener");
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.listitem_ficha_details, viewGroup, false);
        v.setTag(new ViewHolder(v));
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final int mPosition = i;
        final SCTravel _item = items.get(i);

        setImageBitmap(viewHolder, _item, mPosition);
        // Highlight is set on or off on every bind because a recycled holder keeps the background
        // and enabled state of the row it showed before.
        setSelectedView(viewHolder, selectedPos == i);

        // Remembers the holder drawn at the selected index, so a later tap can clear its
        // highlight.
        if (selectedPos == i) {
            mViewSelected = viewHolder;
        }

        viewHolder.mIvDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight moves before the listener runs, so the listener already sees the
                // new selection state.
                setSelectedView(viewHolder);
                // Enviamos el elemento al listener
                if(mListener != null) {
                    // getAdapterPosition gives the row's position at tap time, which may differ
                    // from the bound index i if the list changed since binding.
                    mListener.onRecordDetailsSelected(viewHolder.getAdapterPosition(), _item);
                }
            }
        });
    }

    /**
     * Clears the previous holder, highlights the new one, then stores its adapter position.
     * Example: row 2 selected, row 5 tapped; row 2 turns transparent and enabled, row 5 turns
     * white and disabled, and selectedPos becomes 5.
     */
    public void setSelectedView(ViewHolder _view){
        setSelectedView(mViewSelected, false);
        setSelectedView(_view, true);
        mViewSelected = _view;
        selectedPos = mViewSelected.getAdapterPosition();

    }

    private void setSelectedView(ViewHolder _view, boolean mIsSelected){
        // A null holder is ignored, which covers the first tap when no row was highlighted yet.
        if(_view != null) {

            if (mIsSelected) {
                _view.mFlDetalle.setBackgroundColor(Color.WHITE);
                _view.mIvDetalle.setEnabled(false);
            } else {
                _view.mFlDetalle.setBackgroundColor(Color.TRANSPARENT);
                _view.mIvDetalle.setEnabled(true);
            }

        }
    }

    /**
     * The URL is built by Helper from the item's Thumbnail and the tablet flag; width and height
     * are passed as null to the download task.
     */
    private void setImageBitmap(final ViewHolder _viewholder, SCTravel item, int position) {
        ThumbnailListviewTask.download(
                mContext, position,
                Helper.makeURLImagen(mContext, item.Thumbnail, mIsTablet),
                _viewholder, _viewholder.mIvDetalle, null, null, mIsTablet, true, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Devuelve el elemento con la posicion enviada por parámetro
     * @return SCTravel
     */
    public SCTravel getItem(int _pos){
        SCTravel _item = null;
        if(items != null && _pos < items.size() && _pos >= 0){
            _item = items.get(_pos);
        }
        return _item;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvDetalle;
        FrameLayout mFlDetalle;
        ViewHolder(View itemView) {
            super(itemView);
            mIvDetalle = itemView.findViewById(R.id.ivDetalle);
            mFlDetalle = itemView.findViewById(R.id.flDetalle);
        }
    }

    public interface OnRecordDetailsAdapterListener{
        void onRecordDetailsSelected(int position, SCTravel item);
    }
}
