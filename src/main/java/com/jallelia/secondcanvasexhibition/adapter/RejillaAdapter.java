/*
 * Turns the grid into cell views. Cell size is computed once in the constructor from the screen
 * size and the grid's rows and columns. Each bind reads the position's artwork index from
 * SCRejilla and looks for the cover file named by position and index, the file
 * SimpleCropViewActivity writes. Taps go to the listener, with admin mode fixed when the adapter
 * is built.
 */
package com.jallelia.secondcanvasexhibition.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jallelia.secondcanvasexhibition.R;
import com.jallelia.secondcanvasexhibition.SCRejilla;

import java.io.File;

/**
 * Adapter of the start screen's grid. Each cell has the size given by the grid and shows the cover
 * cropped for it, or a plain colour (one for a free cell, another for an assigned cell with no cover).
 * A tap selects the cell's artwork, or opens its configuration in admin mode.
 */
public class RejillaAdapter extends RecyclerView.Adapter<RejillaAdapter.ViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private Context mContext;
    private boolean mAdminMode;
    private SCRejilla mRejilla;
    private OnRejillaListener mListener;
    private int[] mCeldaSize;

    public RejillaAdapter(Context context, boolean adminMode, SCRejilla rejilla, OnRejillaListener listener) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mAdminMode = adminMode;
        mRejilla = rejilla;
        mListener = listener;
        // Fixed for the adapter's life: a 1920x1080 screen with 3 columns and 2 rows gives 640x540
        // cells, and a grid reconfigured later keeps these sizes here.
        mCeldaSize = rejilla.getDimensionesCeldaRejilla(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_rejilla, parent, false);

        // The inflated layout's own size is replaced, so every cell takes exactly the computed
        // width and height.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = mCeldaSize[0];
        lp.height = mCeldaSize[1];
        view.setLayoutParams(lp);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        int iArtwork = mRejilla.getIArtworkInPosition(position);
        // The name is built even for a free cell (index -1); the check below keeps such a file
        // from being shown.
        File portada = SCRejilla.getFicheroPortada(mContext, position, iArtwork);

        if (iArtwork >= 0 && portada.exists()) {
            // The file is decoded on the UI thread at its stored size, which is the cell size it
            // was saved at.
            holder.mPortada.setImageBitmap(BitmapFactory.decodeFile(portada.getAbsolutePath()));
        } else {
            // Cleared so a recycled holder does not keep the previous position's cover.
            holder.mPortada.setImageDrawable(null);
        }
        // The colour shows through when there is no image, so a cell assigned but with no cover is
        // still told apart from a free one.
        holder.mPortada.setBackgroundResource(iArtwork >= 0 ? R.color.rejilla_celda_asignada : R.color.rejilla_celda_vacia);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The position is read at tap time through getAdapterPosition, not taken from
                    // this bind call.
                    if (mAdminMode)
                        mListener.onArtworkConfigure(holder.getAdapterPosition());
                    else
                        mListener.onArtworkSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One item per cell, rows times columns, assigned or free.
        return mRejilla.getSize();
    }

    public interface OnRejillaListener {
        void onArtworkSelected(int rejillaPos);

        void onArtworkConfigure(int rejillaPos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mPortada;

        ViewHolder(View itemView) {
            super(itemView);
            mPortada = itemView.findViewById(R.id.imgPortada);
        }
    }
}
