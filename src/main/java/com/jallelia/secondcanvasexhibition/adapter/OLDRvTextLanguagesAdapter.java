/*
 * Shows a list of language strings as text buttons and highlights one of them. A tap reports the
 * button's text through OnRvLanguagesListener.onLanguageClick, which the activity must implement.
 * Selection is held as selectedPos plus mViewSelected and moves on each tap.
 */
package com.jallelia.secondcanvasexhibition.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jallelia.secondcanvasexhibition.R;

import java.util.List;

public class OLDRvTextLanguagesAdapter extends RecyclerView.Adapter<OLDRvTextLanguagesAdapter.ViewHolder> {

    private final LayoutInflater mLayoutInflater;
    private List<String> mLanguages = null;
    private Activity mContext = null;
    private OnRvLanguagesListener mListener;
    private int selectedPos = -1;
    private ViewHolder mViewSelected = null;

    /**
     * Throws RuntimeException unless the activity implements OnRvLanguagesListener; the list is
     * used as given and must not be null.
     */
    public OLDRvTextLanguagesAdapter(Activity context, List<String> lang, int selectedPos) {
        if (!(context instanceof OnRvLanguagesListener)) {
            throw new RuntimeException(
                    context.toString() + " must implement OnRvExhibitionListener");
        } else {
            this.mListener = (OnRvLanguagesListener) context;
        }

        mLayoutInflater = LayoutInflater.from(context);

        this.mLanguages = lang;

        this.mContext = context;

        this.selectedPos = selectedPos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.language_text_item, parent, false);

        view.setTag(new ViewHolder(view));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final String item = mLanguages.get(position);
        holder.btnLang.setText(item);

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

                // Reports the button's text, which is the list string set at bind time, rather
                // than the position.
                if (mListener != null)
                    mListener.onLanguageClick(((Button)view).getText().toString());
            }
        });
    }

    /**
     * A null holder is skipped, which covers the first tap when mViewSelected has not been set
     * yet.
     */
    private void setSelectedView(ViewHolder holder, boolean b) {

        if( holder != null ) {
            if(b) {
                holder.btnLang.setBackground(mContext.getResources().getDrawable(R.drawable.button_language_on));
            } else {
                holder.btnLang.setBackground(mContext.getResources().getDrawable(R.drawable.button_language_off));
            }
        }

    }

    /**
     * Example: with selectedPos 0, a tap on row 3 draws row 0 off and row 3 on, then sets
     * selectedPos to 3 from getAdapterPosition.
     */
    public void setSelectedView(ViewHolder holder) {
        setSelectedView(mViewSelected, false);
        setSelectedView(holder, true);
        mViewSelected = holder;
        selectedPos = holder.getAdapterPosition();
    }

    @Override
    public int getItemCount() {
        return mLanguages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        Button btnLang;

        ViewHolder(View itemView) {
            super(itemView);
            btnLang = itemView.findViewById(R.id.btnLang);
        }
    }

    public interface OnRvLanguagesListener {
        void onLanguageClick(String iso);
    }
}
