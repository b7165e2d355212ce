/*
 * Fills a RecyclerView with SCTravel records, one row per record holding a title and either a
 * video entry or a text entry with an optional attached image. onBindViewHolder chooses the branch
 * by whether the record has a Video value. For videos it dispatches on type to one of four setup
 * methods, each of which loads a thumbnail and sets a click handler. Row text is parsed from HTML
 * on a background AsyncTask and applied only if the row still sits at the same adapter position.
 * Link and online-video clicks go to the host activity through OnLinkRecordAdapterListener, while
 * offline videos and attached images open app screens directly.
 */
package galvarix.jallelia.com.secondcanvas.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.activities.OfflineVideoActivity;
import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.controls.CustomLinkMovementMethod;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.pojo.json.DailyMotion;
import galvarix.jallelia.com.secondcanvas.pojo.json.Vimeo;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCTravel;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderJSONDailymotionRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderJSONVimeoRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.ThreadExecutor;
import galvarix.jallelia.com.secondcanvas.util.download.task.ThumbnailListviewTask;

public class RecordDetailAdapter extends RecyclerView.Adapter<RecordDetailAdapter.ViewHolder> {

    /**
     * The backing list must be non-null, since getItemCount and binding read it directly.
     */
    private List<SCTravel> mSCTravels = null;
    private OnLinkRecordAdapterListener mListener;
    private final LayoutInflater mLayoutInflater;
    /**
     * Read from the isTablet resource; it selects the image URL and size flag used for
     * attached-image thumbnails.
     */
    private final boolean mIsTablet;
    private String mTemplatePosition;
    private String mMenuColor;
    private Activity mContext;

    /**
     * The activity must implement OnLinkRecordAdapterListener or the constructor throws
     * RuntimeException; it also serves as the context for downloads and for starting screens.
     */
    public RecordDetailAdapter(Activity activity, List<SCTravel> items, String templatePosition,
                               String menuColor) {

        if (activity instanceof OnLinkRecordAdapterListener) {
            this.mListener = (OnLinkRecordAdapterListener) activity;

        } else {
            throw new RuntimeException(
                    activity.toString() + " must implement OnLinkRecordAdapterListener");
        }

        mIsTablet = activity.getResources().getBoolean(R.bool.isTablet);
        mLayoutInflater = LayoutInflater.from(activity);
        mSCTravels = items;
        mContext = activity;
        mMenuColor = menuColor;
        mTemplatePosition = templatePosition;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemLayoutView = mLayoutInflater.inflate(R.layout.listitem_ficha_detail, parent, false);

        itemLayoutView.setTag(new ViewHolder(itemLayoutView));

        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final SCTravel travel = mSCTravels.get(position);

        Log.i("RecyclerViewDetalle", "En el adapter. position=" + position);

        // Si es video
        if (!TextUtils.isEmpty(travel.Video)) {

            // A video row clears the text view and its movement method, because a recycled holder
            // may still hold parsed text with clickable links from a text row.
            holder.ivVideo.setVisibility(View.VISIBLE);
            holder.tvTexto.setText(null);
            holder.tvTexto.setMovementMethod(null);

            // type selects the source: Video holds a file name for offline videos and an id that
            // is formatted into the URL for the online providers.
            if (travel.type == Enumerations.TipoVideo.Offline.Value()) {
                configVideoOffline(holder, position, travel);
            } else if (travel.type == Enumerations.TipoVideo.DailyMotion.Value()) {
                configVideoDailyMotion(holder, position, travel);
            } else if (travel.type == Enumerations.TipoVideo.Vimeo.Value()) {
                configVideoVimeo(holder, position, travel);
            } else if (travel.type == Enumerations.TipoVideo.YouTube.Value()) {
                configVideoYouTube(holder, position, travel);
            }

            // The video caption is parsed from HTML synchronously here, unlike row text, which
            // goes through ThreadHtml.
            if (!TextUtils.isEmpty(travel.Description)) {

                Spanned txt = null;

                // API 24 and later use the overload that takes flags; older versions only have the
                // deprecated one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    txt = Html.fromHtml(travel.Description, Html.FROM_HTML_MODE_LEGACY);
                else
                    //noinspection deprecation
                    txt = Html.fromHtml(travel.Description);

                holder.tvVideo.setText(txt);
            } else {
                holder.tvVideo.setText(null);
            }

            // Video rows never show the attached-image block.
            setThumbnailInvisible(holder);

            // No es video
        } else {
            // The listener is cleared along with hiding the view, so a video handler left on a
            // recycled holder cannot fire.
            holder.ivVideo.setOnClickListener(null);
            holder.ivVideo.setVisibility(View.GONE);

            // Si tiene una imagen adjunta
            if (!TextUtils.isEmpty(travel.ImagenAdjThumb)) {
                // The thumbnail name loads the small image, while the full ImagenAdj name is what
                // the overlay opens in the viewer.
                setThumbnail(holder, position, travel.ImagenAdjThumb, travel.ImagenAdj, travel.Caption);
                // Si no tiene una imagen adjunta
            } else {
                setThumbnailInvisible(holder);
            }
            holder.tvVideo.setText(null);

            // Manejar Text
            if (!TextUtils.isEmpty(travel.Description)) {
                // Parsing runs off the main thread, and the result is applied later in
                // ThreadHtml.onPostExecute.
                configTexto(travel, holder.tvTexto, travel.Description, holder, position);
            } else {
                holder.tvTexto.setText("");
            }
        }

        // The title is set for both branches.
        holder.tvTitulo.setText(travel.Title);

    }

    private void configVideoYouTube(final ViewHolder holder, final int position, final SCTravel travel) {

        String eachThumb = "https://img.youtube.com/vi/%1$s/hqdefault.jpg";
        eachThumb = String.format(eachThumb, travel.Video);

        ThumbnailListviewTask.download(mContext, position, eachThumb, holder, holder.ivVideo,
                null, null, null, true, true);

        // The click passes a watch URL to the host activity rather than opening it here.
        holder.ivVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlVideo = "https://www.youtube.com/watch?v=%1$s";
                urlVideo = String.format(urlVideo, travel.Video);
                mListener.onLinkRecordClick(urlVideo);
            }
        });
    }

    private void configVideoVimeo(final ViewHolder holder, final int position, final SCTravel travel) {

        // Vimeo metadata is fetched on ThreadExecutor's service. ivVideo is cleared first, so a
        // recycled holder shows no other row's thumbnail; only a non-empty thumbnail_large fills
        // it. Cancel and error leave it empty.
        holder.ivVideo.setImageDrawable(null);
        // The runnable fetches JSON metadata for the id in travel.Video and reports the outcome to
        // this listener.
        DownloaderJSONVimeoRunnable downloaderRunnable = new DownloaderJSONVimeoRunnable(travel.Video, mContext, new DownloaderJSONVimeoRunnable.OnJSONDownloadedListener() {
            @Override
            public void onCanceled() {
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onDownloaded(Vimeo vimeo) {
                if (vimeo != null && !TextUtils.isEmpty(vimeo.thumbnail_large)) {
                    ThumbnailListviewTask.download(mContext, position, vimeo.thumbnail_large, holder,
                            holder.ivVideo, null, null, null, true, true);
                }
            }
        });

        ThreadExecutor.getInstance().getThreadService().execute(downloaderRunnable);

        holder.ivVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlVideo = "https://vimeo.com/%1$s";
                urlVideo = String.format(urlVideo, travel.Video);
                mListener.onLinkRecordClick(urlVideo);
            }
        });
    }

    /**
     * Offline rows use a fixed play image, so no download is needed.
     */
    private void configVideoOffline(ViewHolder holder, final int position, final SCTravel travel) {

        holder.ivVideo.setImageResource(R.drawable.play_video_offline);

        holder.ivVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ExhibitionProject resolves the file name to a local path, which
                // OfflineVideoActivity parses as a Uri and plays.
                Intent intent = new Intent(mContext, OfflineVideoActivity.class);
                intent.putExtra(OfflineVideoActivity.OFFLINE_VIDEO_PATH_EXTRA,
                                ExhibitionProject.getArtworkLocalPathFromFilename(travel.Video));
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Follows the same flow as Vimeo: the image is cleared first, and only a non-empty
     * thumbnail_720_url fills it, so cancel and error leave it blank.
     */
    private void configVideoDailyMotion(final ViewHolder holder, final int position, final SCTravel travel) {

        holder.ivVideo.setImageDrawable(null);
        DownloaderJSONDailymotionRunnable downloaderRunnable =
                new DownloaderJSONDailymotionRunnable(travel.Video, mContext,
                                                      new DownloaderJSONDailymotionRunnable.OnJSONDownloadedListener() {
            @Override
            public void onCanceled() {
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onDownloaded(DailyMotion dailymotion) {
                if (dailymotion != null && !TextUtils.isEmpty(dailymotion.thumbnail_720_url)) {
                    ThumbnailListviewTask.download(mContext, position, dailymotion.thumbnail_720_url,
                                                   holder, holder.ivVideo, null, null, null, true, true);
                }
            }
        });

        ThreadExecutor.getInstance().getThreadService().execute(downloaderRunnable);

        holder.ivVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlVideo = "http://www.dailymotion.com/video/%1$s";
                urlVideo = String.format(urlVideo, travel.Video);
                mListener.onLinkRecordClick(urlVideo);
            }
        });
    }

    /**
     * Shows the attached-image block by downloading the thumbnail and setting the caption, and
     * makes the overlay open linkIndex, the full image name, in the viewer detail screen.
     */
    private void setThumbnail(final ViewHolder holder, final int position, final String imageUrl, final String linkIndex, String caption) {
        holder.rlThumbnail.setVisibility(View.VISIBLE);
        setImageBitmap(holder, imageUrl, position);
        holder.tvThumbnail.setText(caption);
        holder.rlThumbnail.setVisibility(View.VISIBLE);
        holder.vwOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.openIntentViewerDetail(mContext, linkIndex, null);
            }
        });
        Helper.configOverlayGallery(holder.vwOverlay, mContext);
    }

    /**
     * Resets every part of the image block, so a recycled row keeps neither the earlier image, its
     * caption nor its click handler.
     */
    private void setThumbnailInvisible(ViewHolder holder) {
        holder.rlThumbnail.setVisibility(View.GONE);
        holder.ivThumbnail.setImageBitmap(null);
        holder.tvThumbnail.setText(null);
        holder.vwOverlay.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return mSCTravels.size();
    }

    /**
     * Holds a row's views, looked up once per inflated row; the text views get the CMS font here
     * rather than on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTexto;
        TextView tvTitulo;
        TextView tvVideo;
        View vwOverlay;
        ImageView ivVideo;
        RelativeLayout rlThumbnail;
        TextView tvThumbnail;
        ImageView ivThumbnail;

        ViewHolder(View itemView) {
            super(itemView);
            tvTexto = (TextView) itemView.findViewById(R.id.tvTexto);
            ExhibitionProject.setCMSFont(tvTexto);
            tvTitulo = (TextView) itemView.findViewById(R.id.tvTitulo);
            ExhibitionProject.setCMSFont(tvTitulo);
            ExhibitionProject.setCMSFont(tvTitulo);
            tvVideo = (TextView) itemView.findViewById(R.id.tvVideo);
            ExhibitionProject.setCMSFont(tvVideo);
            vwOverlay = itemView.findViewById(R.id.vwOverlay);
            ivVideo = (ImageView) itemView.findViewById(R.id.ivVideo);
            rlThumbnail = (RelativeLayout) itemView.findViewById(R.id.rlThumbnail);
            tvThumbnail = (TextView) itemView.findViewById(R.id.tvThumbnail);
            ExhibitionProject.setCMSFont(tvThumbnail);
            ivThumbnail = (ImageView) itemView.findViewById(R.id.ivThumbnail);
        }
    }

    /**
     * Puts separate spans on the part before the first space and on the rest, both at scale 1f, so
     * sizes are unchanged. For "3 of 10", indexOfSpace is 1, giving spans [0,1) and [1,7). The
     * string must contain a space, because indexOf otherwise returns -1, which setSpan rejects.
     */
    private Spannable getPositionText(String position) {

        // editar el espacio del numero de la posicion
        int indexOfSpace = position.indexOf(" ");
        Spannable spannablePosition = new SpannableString(position);

        spannablePosition.setSpan(new RelativeSizeSpan(1f), 0, indexOfSpace,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannablePosition.setSpan(new RelativeSizeSpan(1f), indexOfSpace,
                position.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannablePosition;
    }

    private void configTexto(SCTravel travel, TextView tvTexto, String text, ViewHolder holder, int position) {

        // The task runs on the shared thread pool, so several rows can parse at once; the HTML is
        // passed as its only parameter.
        ThreadHtml threadHtml = new ThreadHtml(travel, tvTexto, holder, position);

        threadHtml.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);

    }

    /**
     * Builds the full URL from the image name and the tablet flag, then downloads it into
     * ivThumbnail, passing the position and holder along with the target view.
     */
    private void setImageBitmap(ViewHolder holder, String imageName, int position) {

        String urlImage = Helper.makeURLImagen(mContext, imageName, mIsTablet);

        ThumbnailListviewTask.download(mContext, position, urlImage, holder, holder.ivThumbnail,
                null, null, mIsTablet, false, false);
    }

    /**
     * Parses one row's HTML off the main thread and then sets the result on the TextView with
     * clickable links. The views are held weakly so a pending task does not keep a discarded row
     * alive, while the record is held strongly for the link callback.
     */
    private class ThreadHtml extends AsyncTask<String, Void, Spanned> {

        private WeakReference<TextView> tvTexto;
        private WeakReference<ViewHolder> holder;
        private int position;
        private SCTravel item;

        ThreadHtml(SCTravel item, TextView tvTexto, ViewHolder holder, int position) {
            this.tvTexto = new WeakReference<>(tvTexto);
            this.holder = new WeakReference<>(holder);
            this.position = position;
            this.item = item;
        }

        @Override
        protected Spanned doInBackground(String... params) {

            // Uses the same API split as the video caption.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return Html.fromHtml(params[0], Html.FROM_HTML_MODE_LEGACY);
            } else {
                //noinspection deprecation
                return Html.fromHtml(params[0]);
            }
        }

        @Override
        protected void onPostExecute(Spanned text) {
            super.onPostExecute(text);
            ViewHolder h = holder.get();
            TextView txt = tvTexto.get();

            // Only apply if the holder still shows the same item
            if (h != null && txt != null && h.getAdapterPosition() == position) {

                txt.setText(text, TextView.BufferType.SPANNABLE);

                // Each link click reports a type to customLinkClicked, which forwards it to
                // onLinkNewModeClicked together with the record captured at bind time.
                CustomLinkMovementMethod method = new CustomLinkMovementMethod(txt.getContext());
                method.setOnCustomLinkMovementMethodListener(new CustomLinkMovementMethod.OnCustomLinkMovementMethodListener() {
                    @Override
                    public void customLinkClicked(int type) {
                        if (mListener != null) {
                            mListener.onLinkNewModeClicked(type, item);
                        }
                    }
                });

                txt.setMovementMethod(method);
            }
        }
    }

    /**
     * Implemented by the host activity. onLinkRecordClick receives full YouTube, Vimeo or
     * DailyMotion URLs, and onLinkNewModeClicked receives link clicks from row text.
     */
    public interface OnLinkRecordAdapterListener {
        void onLinkRecordClick(String url);
        void onLinkNewModeClicked(int type, SCTravel item);
    }
}
