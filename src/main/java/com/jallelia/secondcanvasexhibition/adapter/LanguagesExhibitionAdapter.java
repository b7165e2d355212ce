/*
 * Shows each exhibition's iso text on a Button in the CMS font, coloured from that exhibition's
 * own colour getters. The selected button gets the language_selected drawable tinted with
 * getBtnColorRoll and text in getBtnColorRollText; the others get language_unselected with
 * getBtnColor and getBtnColorText.
 */
package com.jallelia.secondcanvasexhibition.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import com.jallelia.secondcanvasexhibition.R;

import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibitions;

public class LanguagesExhibitionAdapter extends BaseExhibitionAdapter {

    public LanguagesExhibitionAdapter(Activity context, SCExhibitions exhibitions, int selectedPos) {
        super(context, exhibitions, selectedPos, R.layout.language_text_item);

    }

    @Override
    void setButton(ViewHolder holder, int position) {
        SCExhibition item = mExhibitions.getExhibitions().get(position);

        ((Button)holder.btnLang).setText(item.iso);
        // The font is applied on every bind, so recycled buttons always get it.
        ExhibitionProject.setCMSFont((Button) holder.btnLang);
    }

    @Override
    protected void setSelectedView(ViewHolder holder, boolean b) {

        if( holder != null ) {
            // Requires btnLang to be a Button that already carries its position tag; the base
            // adapter sets that tag before it calls this method.
            Button btn = (Button) holder.btnLang;

            // La posición sobre la que se esta trabajando es diferente a la de los elementos de la lista de exhibiciones
            SCExhibition exhibition = mExhibitions.getExhibitions().get((int)btn.getTag());

            PorterDuffColorFilter filter;
            Drawable drawable;
            if(b) {

                // MULTIPLY multiplies the drawable's pixels channel by channel with the exhibition
                // colour, so white areas take that colour and black areas stay black.
                filter = new PorterDuffColorFilter(exhibition.getBtnColorRoll(), PorterDuff.Mode.MULTIPLY);
                drawable = mContext.getResources().getDrawable(R.drawable.language_selected);
                drawable.setColorFilter(filter);
                btn.setBackground(drawable);

                btn.setTextColor(exhibition.getBtnColorRollText());

            } else {

                filter = new PorterDuffColorFilter(exhibition.getBtnColor(), PorterDuff.Mode.MULTIPLY);
                drawable = mContext.getResources().getDrawable(R.drawable.language_unselected);
                drawable.setColorFilter(filter);
                btn.setBackground(drawable);
                btn.setTextColor(exhibition.getBtnColorText());
            }
        }

    }
}
