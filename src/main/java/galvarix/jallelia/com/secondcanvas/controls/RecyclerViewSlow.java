package galvarix.jallelia.com.secondcanvas.controls;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView whose flings run slower: the fling velocity is scaled down before the list starts
 * scrolling, so one swipe travels a shorter distance.
 */
public class RecyclerViewSlow extends RecyclerView {

    /**
     * Fraction of the finger's velocity that is kept. For example, a fling of 4000 px/s becomes
     * 2000 px/s.
     */
    private static final double FLING_FACTOR = 0.5;

    public RecyclerViewSlow(Context context) {
        super(context);
    }

    public RecyclerViewSlow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewSlow(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * FLING_FACTOR), (int) (velocityY * FLING_FACTOR));
    }
}
