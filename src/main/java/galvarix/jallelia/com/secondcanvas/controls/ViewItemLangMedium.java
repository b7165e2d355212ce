package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import galvarix.jallelia.com.secondcanvas.R;

/**
 * Language row of the menu, with the same look as ViewItemModeMedium. Without an image url the row
 * shows only its text.
 */
public class ViewItemLangMedium extends ViewItemModeBase {

    public ViewItemLangMedium(Context context, String url, String text) {
        super(context, url, text);

        if (TextUtils.isEmpty(url))
            this.mIvMode.setVisibility(View.GONE);
    }

    @Override
    public void configItem() {

        this.mVwMode.setVisibility(View.VISIBLE);
        this.mRlMode.setBackgroundResource(R.drawable.bkg_menu_modes_mid_selector);
    }
}
