/*
 * The top variant of the mode item sets mVwMode to GONE, so it takes no layout space, and uses
 * bkg_menu_modes_sup_selector for mRlMode. Construction is otherwise identical to the base class.
 */
package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import galvarix.jallelia.com.secondcanvas.R;

public class ViewItemModeTop extends ViewItemModeBase {

    public ViewItemModeTop(Context context, String url, String text) {
        super(context, url, text);
    }

    public ViewItemModeTop(Context context, Bitmap bitmap, String text) {
        super(context, bitmap, text);
    }

    @Override
    public void configItem() {

        this.mVwMode.setVisibility(View.GONE);
        this.mRlMode.setBackgroundResource(R.drawable.bkg_menu_modes_sup_selector);
    }
}
