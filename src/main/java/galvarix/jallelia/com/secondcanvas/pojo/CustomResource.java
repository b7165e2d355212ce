/*
 * Bundles a Drawable, a text and an ActivityInfo in public fields, with no checks or copying.
 */
package galvarix.jallelia.com.secondcanvas.pojo;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;

public class CustomResource {
    public Drawable drawable;
    public String text;

    public ActivityInfo activityInfo;

}
