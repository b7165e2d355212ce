/*
 * Records overscroll. Any call to onOverScrolled sets a flag that stays set until clearOverScroll,
 * so callers poll isOverScrolled. Each overscroll also calls the onScrollStateChanged hook with
 * the idle state before the normal handling runs.
 */
package galvarix.jallelia.com.secondcanvas.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class OverScrollDetectingRecyclerView extends RecyclerView {
  private boolean mIsOverScrolled = false;
  
  public OverScrollDetectingRecyclerView(final Context context) {
    super(context);
  }
  
  @Override
  protected void onOverScrolled(final int scrollX, final int scrollY, final boolean clampedX, final boolean clampedY) {
    mIsOverScrolled = true;
    onScrollStateChanged(SCROLL_STATE_IDLE);
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
  }
  
  public boolean isOverScrolled() {
    return mIsOverScrolled;
  }
  
  public void clearOverScroll() {
    mIsOverScrolled = false;
  }
}
