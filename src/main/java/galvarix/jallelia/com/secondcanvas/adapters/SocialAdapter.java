/*
 * Shows CustomResource entries, each a text and a drawable, as rows of share options. A tap on a
 * row's main_content is forwarded to an AdapterView.OnItemClickListener. The call passes a null
 * parent, the tapped view, the adapter position at tap time and that view's id. The text and icon
 * are made non-clickable so the row container takes the tap.
 */
package galvarix.jallelia.com.secondcanvas.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.pojo.CustomResource;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class SocialAdapter extends RecyclerView.Adapter<SocialAdapter.ViewHolder>{
    private List<CustomResource> apps;
    private Context ctx;
    private final LayoutInflater mInflater;
    /**
     * Called with null as the AdapterView argument, so implementations must not use that
     * parameter.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public SocialAdapter(Context context, List<CustomResource> mApps, AdapterView.OnItemClickListener mOnItemClickListener) {
        mInflater = LayoutInflater.from(context);
        apps = mApps;
        ctx = context;
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = mInflater.inflate(R.layout.listitem_share, viewGroup, false);
        ViewHolder pvh = new ViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final CustomResource app = apps.get(i);
        viewHolder.text.setText(app.text);
        viewHolder.icon.setImageDrawable(app.drawable);
        // Overlay setup is repeated on every bind for the row container.
        Helper.configOverlayGallery(viewHolder.main_content, ctx);
    }

    /**
     * The id equals the position, e.g. row 3 has id 3, so ids change whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private ImageView icon;
        private RelativeLayout main_content;

        ViewHolder(View itemView) {
            super(itemView);

            // Inicializamos vistas
            text = itemView.findViewById(R.id.providerText);
            ExhibitionProject.setCMSFont(text);
            text.setClickable(false);

            icon = itemView.findViewById(R.id.provider);
            icon.setClickable(false);

            main_content = itemView.findViewById(R.id.main_content);

            // Set once per holder. getAdapterPosition is read at tap time, so a recycled holder
            // reports the row it currently shows; it can be RecyclerView.NO_POSITION (-1) while
            // the list is being updated.
            main_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The last argument is main_content's view id, not getItemId, so it does not
                    // identify the entry.
                    mOnItemClickListener.onItemClick(null, view, getAdapterPosition(), view.getId());
                }
            });
            main_content.setClickable(true);
        }
    }
}
