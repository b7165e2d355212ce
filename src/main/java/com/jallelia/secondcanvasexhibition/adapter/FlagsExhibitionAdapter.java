/*
 * Shows each exhibition's flag image as a StateTintedImageButton loaded from item.flag; the
 * selected flag is drawn unfiltered and the others are darkened. Both methods cast btnLang, so
 * language_flag_item must hold a StateTintedImageButton with that id.
 */
package com.jallelia.secondcanvasexhibition.adapter;

import android.app.Activity;
import android.graphics.LightingColorFilter;

import com.jallelia.secondcanvasexhibition.R;

import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibitions;
import galvarix.jallelia.com.secondcanvas.util.StateTintedImageButton;
import galvarix.jallelia.com.secondcanvas.util.download.task.ThumbnailListviewTask;

public class FlagsExhibitionAdapter extends BaseExhibitionAdapter {

    public FlagsExhibitionAdapter(Activity context, SCExhibitions exhibitions, int selectedPos) {
        super(context, exhibitions, selectedPos, R.layout.language_flag_item);
    }

    @Override
    void setButton(ViewHolder holder, int position) {
        SCExhibition item = mExhibitions.getExhibitions().get(position);

        setImageBitmap(holder, item, position);
    }

    private void setImageBitmap(final ViewHolder holder, SCExhibition item, int position) {

        // item.flag is passed straight through as the image source, with the position and holder
        // alongside the target button.
        ThumbnailListviewTask.download(this.mContext,
                position,
                item.flag,
                holder,
                (StateTintedImageButton)holder.btnLang,
                null,
                null,
                false,
                true,
                true);
    }


    @Override
    protected void setSelectedView(ViewHolder holder, boolean b) {
            if( holder != null ) {
                // LightingColorFilter multiplies each RGB channel by 0x55/0xFF and adds 0, so a
                // white pixel (0xFF per channel) becomes 0x555555, about a third as bright; a null
                // filter removes the darkening for the selected flag.
                if(b) {
                    ((StateTintedImageButton)holder.btnLang).setColorFilter(null);
                } else {
                    ((StateTintedImageButton)holder.btnLang).setColorFilter(new LightingColorFilter(0x555555,0));
                }
            }

    }
}
