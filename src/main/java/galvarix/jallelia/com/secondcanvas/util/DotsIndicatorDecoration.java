package galvarix.jallelia.com.secondcanvas.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws one dot per page in a band under a horizontal, one-page-at-a-time RecyclerView. The dot
 * of the page that covers the centre of the list gets the active colour. All sizes are pixels.
 */
public class DotsIndicatorDecoration extends RecyclerView.ItemDecoration {

    private final int mRadius;
    private final int mDotsPadding;
    private final int mIndicatorHeight;
    private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param radius          radius of each dot
     * @param dotsPadding     gap between two dots
     * @param indicatorHeight height of the band under the items where the dots are drawn
     * @param colorInactive   colour of the dots of the other pages
     * @param colorActive     colour of the dot of the current page
     */
    public DotsIndicatorDecoration(int radius, int dotsPadding, int indicatorHeight, int colorInactive, int colorActive) {
        mRadius = radius;
        mDotsPadding = dotsPadding;
        mIndicatorHeight = indicatorHeight;
        mInactivePaint.setStyle(Paint.Style.FILL);
        mInactivePaint.setColor(colorInactive);
        mActivePaint.setStyle(Paint.Style.FILL);
        mActivePaint.setColor(colorActive);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item leaves the band free, so the dots never cover a page.
        outRect.bottom = mIndicatorHeight;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        RecyclerView.Adapter adapter = parent.getAdapter();
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        if (itemCount == 0) {
            return;
        }

        // The row of dots is centred in the band. For example, 3 dots of radius 5 with a gap of
        // 10 are 50 px wide.
        float totalWidth = 2 * mRadius * itemCount + mDotsPadding * (itemCount - 1);
        float x = (parent.getWidth() - totalWidth) / 2F + mRadius;
        float y = parent.getHeight() - mIndicatorHeight / 2F;

        int activePosition = getActivePosition(parent);

        for (int i = 0; i < itemCount; i++) {
            c.drawCircle(x, y, mRadius, i == activePosition ? mActivePaint : mInactivePaint);
            x += 2 * mRadius + mDotsPadding;
        }
    }

    /**
     * The first visible page, or the next one once the first has scrolled more than half out.
     * Returns -1 when there is no linear layout manager or no page laid out.
     */
    private int getActivePosition(RecyclerView parent) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return -1;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            return -1;
        }
        View firstView = layoutManager.findViewByPosition(position);
        if (firstView != null && firstView.getRight() < parent.getWidth() / 2) {
            position++;
        }
        return position;
    }
}
