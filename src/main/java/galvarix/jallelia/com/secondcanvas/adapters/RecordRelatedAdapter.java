/*
 * Lists SCRelated works, each with a thumbnail, the author in capitals and the work's name. A tap
 * on the row reports the item's Hash and Name to the Context, which must implement
 * OnRelatedAdapterListener or the constructor throws. Thumbnail URLs are built by Helper using the
 * tablet flag. Loading is handed to ThumbnailListviewTask together with the holder and the
 * position.
 */
package galvarix.jallelia.com.secondcanvas.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCRelated;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.download.task.ThumbnailListviewTask;

public class RecordRelatedAdapter extends RecyclerView.Adapter<RecordRelatedAdapter.ViewHolder>{

    public interface OnRelatedAdapterListener{
        /**
         * Called with the tapped item's Hash as _origin and its Name as _title.
         */
        void onRelatedClicked(String _origin, String _title);
    }

    /*********************************************************************************************
     * Dependencies
     *********************************************************************************************/
    private Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<SCRelated> items;
    private OnRelatedAdapterListener mListener;
    /**
     * Read once from resources in the constructor and reused for every thumbnail URL.
     */
    private final boolean mIsTablet;

    public RecordRelatedAdapter(Context context, List<SCRelated> _list){
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mIsTablet = mContext.getResources().getBoolean(R.bool.isTablet);

        items  = _list;

        // The check comes before the cast so a Context that does not implement the listener fails
        // with a clear message.
        if (!(mContext instanceof OnRelatedAdapterListener))
            throw new RuntimeException(mContext.toString() + " must implement OnRelatedAdapterListener");

        mListener = (OnRelatedAdapterListener) mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.listitem_ficha_related, viewGroup, false);
        ViewHolder pvh = new ViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final SCRelated _item = items.get(i);

        // The author is cleared when it is empty. It is upper-cased with the device's default
        // locale.
        if(!TextUtils.isEmpty(_item.Author))
            viewHolder.tvAutor.setText(_item.Author.toUpperCase(Locale.getDefault()));
        else
            viewHolder.tvAutor.setText("");
        // The name is set as is, with no empty check and no case change, unlike the author.
        viewHolder.tvObra.setText(_item.Name);

        setImageBitmap(viewHolder, _item, i);

        // A new listener is set on every bind and captures this bind's item, so a recycled row
        // always reports the item it currently shows.
        viewHolder.rlRelacionado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onRelatedClicked(_item.Hash, _item.Name);
                }
            }
        });

        // Overlay setup runs on every bind with the row layout, so recycled rows get it again.
        Helper.configOverlayGallery(viewHolder.rlRelacionado,mContext);

        viewHolder.itemView.setTag(_item);
    }

    private void setImageBitmap(ViewHolder viewHolder, SCRelated _item, int position) {
        // Built from the lowercase thumbnail field together with the tablet flag.
        String url = Helper.makeURLImagen(mContext, _item.thumbnail, mIsTablet);

        // No target width or height is given; the first trailing flag is false here, where the
        // details adapter passes true.
        ThumbnailListviewTask.download(
                mContext, position,
                url,
                viewHolder, viewHolder.ivRelacionado, null, null, mIsTablet, false, false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Item **/
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivRelacionado;
        private TextView tvAutor, tvObra;
        /**
         * Row container that takes the click; it is package-private, unlike the other views.
         */
        RelativeLayout rlRelacionado;

        ViewHolder(View itemView) {
            super(itemView);

            // Inicializamos vistas
            ivRelacionado = itemView.findViewById(R.id.ivRelacionado);
            tvAutor = itemView.findViewById(R.id.tvAutor);
            // Fonts are set once per holder, not per bind.
            ExhibitionProject.setCMSFont(tvAutor);
            tvObra = itemView.findViewById(R.id.tvObra);
            ExhibitionProject.setCMSFont(tvObra);
            rlRelacionado = itemView.findViewById(R.id.rlRelacionado);
        }
    }
}
