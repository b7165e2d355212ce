/*
 * Callbacks passed to executeTravellingGigapixel: start, progress with a position, and end.
 */
package galvarix.jallelia.com.secondcanvas.interfaces;

import android.graphics.PointF;

public interface OnActionTravellingListener {
    void onStartTravelling();
    void onTravelling(float progress, PointF position);
    void onEndTravelling();

}
