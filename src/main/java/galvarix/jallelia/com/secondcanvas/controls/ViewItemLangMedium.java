package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

/**
 * Language row of the menu, with the look of ViewItemModeMedium. Without an image url the row
 * shows only its text.
 */
public class ViewItemLangMedium extends ViewItemModeMedium {

    public ViewItemLangMedium(Context context, String url, String text) {
        super(context, url, text);

        if (TextUtils.isEmpty(url))
            this.mIvMode.setVisibility(View.GONE);
    }
}
