/*
 * Shows SCLinkVideo entries as a title above a thumbnail sized to a fixed aspect ratio. Tapping
 * the image forwards the entry's Url to the Activity, which must implement this class's own nested
 * OnLinkRecordAdapterListener. Each bind takes 70% of Helper.getFichaInfoWidth as the width and
 * scales the height by the ratio of the two video dimension resources. It then requests the
 * thumbnail at that size and sets the image view to the dimension resource size. Last, it measures
 * the container at the computed width and fixes its height.
 */
package galvarix.jallelia.com.secondcanvas.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCLinkVideo;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.download.task.ThumbnailListviewTask;

/**
 * Clase que contiene los metodos de comportamiento del adaptador de los videos dentro de la ficha
 */
public class RecordVideosAdapter extends RecyclerView.Adapter<RecordVideosAdapter.ViewHolder>{
    /**
     * A nested interface of its own, separate from the same-named one in RecordLinksAdapter; the
     * Activity must implement this one.
     */
    public interface OnLinkRecordAdapterListener{
        void onLinkRecordClick(String _url);
    }

    // Dependencias
    private Activity mContext;
    private final LayoutInflater mLayoutInflater;
    private List<SCLinkVideo> items;
    private OnLinkRecordAdapterListener mListener;

    private final boolean mIsTablet;

    public RecordVideosAdapter(Activity context, List<SCLinkVideo> _list){
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mIsTablet = mContext.getResources().getBoolean(R.bool.isTablet);

        items  = _list;

        // The type is checked before the cast, so a wrong Activity fails with a message rather
        // than a ClassCastException.
        if (!(mContext instanceof OnLinkRecordAdapterListener))
            throw new RuntimeException(mContext.toString() + " must implement OnLinkRecordAdapterListener");

        mListener = (OnLinkRecordAdapterListener) mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mLayoutInflater.inflate(R.layout.listitem_ficha_videos, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        final SCLinkVideo _item = items.get(i);

        viewHolder.mTvTitulo.setText(_item.Title );
        // Null or empty Url removes the listener, so a recycled row does not keep the previous
        // row's click target.
        if(!TextUtils.isEmpty(_item.Url)) {
            viewHolder.mIvVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onLinkRecordClick(_item.Url);
                    }
                }
            });
        } else {
            viewHolder.mIvVideo.setOnClickListener(null);
        }

        Point point = Helper.getScreenRealSize(mContext);

        // Width of the info panel as reported by Helper; the thumbnail is sized from it.
        int padding = Helper.getFichaInfoWidth(mContext);
        // Example: a panel width of 1000 gives _w 700; with dimension resources of 320 wide by 180
        // high, 700*180/320 = 393.75, and the int cast truncates it to 393.
        int _w =  (int) (padding * 0.7), _h = (int) getHeightImagenImage(mContext, _w);

        // Passes the Thumbnail as is, without Helper.makeURLImagen, and asks for a bitmap of _w by
        // _h.
        setImageBitmap(viewHolder, _item, _w, _h, i);
        // Sets the view to the raw dimension resource size, not to _w and _h, so the view size and
        // the requested bitmap size can differ.
        setImageDimensions(viewHolder.mIvVideo);

        // _h is reused and now holds the container's measured height, which replaces the thumbnail
        // height computed above.
        _h = getContainerHeight(viewHolder.mLayout, _w);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, _h);

        viewHolder.mLayout.setLayoutParams(lp);
        viewHolder.itemView.setTag(_item);
    }

    /**
     * The layout params are cast to LinearLayout.LayoutParams, so the image must sit directly in a
     * LinearLayout. getDimension returns pixels as a float, which is truncated to int.
     */
    private void setImageDimensions(ImageView _view) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)_view.getLayoutParams();

        Context context = _view.getContext();

        if(context == null)
            return;

        lp.height = (int) context.getResources().getDimension(R.dimen.img_imagen_video_ficha_height);
        lp.width =  (int) context.getResources().getDimension(R.dimen.img_imagen_video_ficha_width);

        _view.setLayoutParams(lp);
    }

    /**
     * Añade el bitmap descargado
     * @param viewHolder ViewHolder
     * @param item SCLinkVideo -> objeto con información
     */
    private void setImageBitmap(ViewHolder viewHolder, SCLinkVideo item, int _w, int _h, int position) {
        // Both trailing flags are true here, while the other adapters pass false for the last one.
        ThumbnailListviewTask.download(
                mContext, position,
                item.Thumbnail,
                viewHolder, viewHolder.mIvVideo, _w, _h, mIsTablet, true, true);
    }

    /**
     * Calculate all the height of the element
     * @param _container LinearLayout
     * @param _widh int
     * @return int
     */
    private int getContainerHeight(LinearLayout _container, int _widh){
        int measureSpecWidth = View.MeasureSpec.makeMeasureSpec(_widh, View.MeasureSpec.AT_MOST);
        int measureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        _container.measure(measureSpecWidth, measureSpecHeight);

        return _container.getMeasuredHeight();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Establece las dimensiones de la imagen
     * @param _view ImageView
     */
    private void setImageDimension(ImageView _view) {
        Point point = Helper.getScreenRealSize(mContext);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)_view.getLayoutParams();

        float _imageHeight = getHeightImagenImage(mContext, point.x);

        lp.width = point.x;
        lp.height = Math.round(_imageHeight);

        _view.setLayoutParams(lp);
    }

    /**
     * Devuelve la altura de la imagen en función del ancho recibido y
     * de acuerdo a las medidas especificadas en las dimesiones. Se utiliza para poder tener
     * la misma proporción y que se vean en las diferentes resoluciones de dispositivo sin
     * perder la proporción
     * @param _context Context
     * @param _widh int
     * @return float
     */
    private float getHeightImagenImage(Context _context, int _widh){
        float _heightImagen = _context.getResources().getDimension(R.dimen.img_imagen_video_ficha_height);
        float _widthImagen = _context.getResources().getDimension(R.dimen.img_imagen_video_ficha_width);

        _heightImagen = (_widh * _heightImagen)/_widthImagen;

        return  _heightImagen;
    }
    /** Item **/
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvVideo;
        private TextView mTvTitulo;
        private LinearLayout mLayout;

        ViewHolder(View itemView) {
            super(itemView);

            // Inicializamos vistas
            mIvVideo = itemView.findViewById(R.id.ivVideo);
            mTvTitulo = itemView.findViewById(R.id.tvTitulo);
            // The font is set once per holder, on the title only.
            ExhibitionProject.setCMSFont(mTvTitulo);
            mLayout = itemView.findViewById(R.id.layout);
        }
    }
}
