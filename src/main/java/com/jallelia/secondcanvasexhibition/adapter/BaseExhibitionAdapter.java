/*
 * Shared adapter for exhibition selector buttons, one per SCExhibitions entry. Each subclass
 * chooses the item layout through the constructor, fills the button in setButton and may override
 * setSelectedView(holder, boolean) to draw the two states. Selection is held as selectedPos plus
 * mViewSelected. A tap moves the highlight, stores the index through setSelectedExhibitionIndex
 * and reports getSelectedExhibition() to the activity.
 */
package com.jallelia.secondcanvasexhibition.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallelia.secondcanvasexhibition.R;

import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibitions;

public abstract class BaseExhibitionAdapter extends RecyclerView.Adapter<BaseExhibitionAdapter.ViewHolder> {

    private final LayoutInflater mLayoutInflater;
    public SCExhibitions mExhibitions = null;
    private OnRvExhibitionListener mListener;
    /**
     * -1 matches no position, so no button is highlighted until a position is set or a button is
     * tapped.
     */
    private int selectedPos = -1;
    private ViewHolder mViewSelected = null;
    protected Activity mContext;
    private int lang_item_layout;


    abstract void setButton(ViewHolder holder, int position);

    /**
     * Throws unless the activity implements OnRvExhibitionListener; exhibitions must not be null
     * because getItemCount and binding read it.
     */
    public BaseExhibitionAdapter(Activity context, SCExhibitions exhibitions, int selectedPos, int lang_item_layout) {
        if (!(context instanceof OnRvExhibitionListener)) {
            throw new RuntimeException(
                    context.toString() + " must implement OnRvExhibitionListener");
        } else {
            this.mListener = (OnRvExhibitionListener) context;
        }

        mLayoutInflater = LayoutInflater.from(context);

        this.mExhibitions = exhibitions;

        this.mContext = context;

        this.selectedPos = selectedPos;

        this.lang_item_layout = lang_item_layout;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(lang_item_layout, parent, false);

        view.setTag(new ViewHolder(view));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The tag is set first: the click handler reads it as the index, and
        // LanguagesExhibitionAdapter's setSelectedView reads it during the call just below.
        holder.btnLang.setTag(position);

        // Every bind redraws the state because holders are recycled; the holder showing
        // selectedPos becomes mViewSelected so a later tap can clear it.
        setSelectedView(holder, selectedPos == position);
        if(selectedPos == position) {
            mViewSelected = holder;
        }

        holder.btnLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                setSelectedView(holder);

                // The index comes from the tag set at bind time. Example: tapping the button bound
                // at position 5 stores index 5 and reports exhibition 5.
                int clickedPos = (int) view.getTag();

                mExhibitions.setSelectedExhibitionIndex( clickedPos );

                if (mListener != null)
                    mListener.onExhibitionSelected(mExhibitions.getSelectedExhibition());
            }
        });

        setButton(holder, position);
    }

    protected void setSelectedView(ViewHolder holder, boolean b) {
        if( holder != null ) {
            if(b) {
                holder.btnLang.setBackground(mContext.getResources().getDrawable(R.drawable.button_language_on));
            } else {
                holder.btnLang.setBackground(mContext.getResources().getDrawable(R.drawable.button_language_off));
            }
        }
    }

    /**
     * Example: with the selection at 2, a tap on 5 draws holder 2 off and holder 5 on, then sets
     * selectedPos to 5 from getAdapterPosition.
     */
    public void setSelectedView(ViewHolder holder) {
        setSelectedView(mViewSelected, false);
        setSelectedView(holder, true);
        mViewSelected = holder;
        selectedPos = holder.getAdapterPosition();
    }

    @Override
    public int getItemCount() {
        return mExhibitions.getExhibitions().size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        View btnLang;

        ViewHolder(View itemView) {
            super(itemView);
            btnLang = itemView.findViewById(R.id.btnLang);
        }
    }

    public interface OnRvExhibitionListener {
        void onExhibitionSelected(SCExhibition item);
    }
}
