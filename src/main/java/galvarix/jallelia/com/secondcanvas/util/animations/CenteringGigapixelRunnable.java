/*
 * Moves a zoomable, possibly rotated board by a translation so the scaled picture either fills the
 * board or is centred in it, on whatever thread runs it. run notifies listeners and asks
 * getIncsFloats for the x and y delta. It then either animates the board's current matrix towards
 * that delta over mDuration milliseconds or applies it in one step, reporting each new scale and
 * origin along the way. Unless setCancel(true) was called, listeners get onEndCentering with the
 * requested scale and origin, and the board's moving flag is cleared in every case. The board must
 * be a View because it is cast to one to compute origins.
 */
package galvarix.jallelia.com.secondcanvas.util.animations;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.pojo.params.CenteringGigapixelParameter;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class CenteringGigapixelRunnable implements Runnable {

    public static final float DURATION_ANIMATION = 400f;
    private final PointF origin;
    private final float scale;
    private final boolean processZoom;
    private final boolean processDrag;
    private final float mDuration;
    /**
     * May be null or empty; every notification loop checks for both first.
     */
    private final ArrayList<OnCenterListener> mCenterListeners;
    private IGigapixelBoard mBoardView;
    private Interpolator mInterpolator;
    /**
     * Volatile because another thread sets it through setCancel while the animation loop polls it.
     */
    private volatile boolean cancel = false;
    private boolean animated = true;

    public CenteringGigapixelRunnable(CenteringGigapixelParameter params) {

        super();

        // Fails here at construction, since later calls cast the board to View.
        if (!View.class.isAssignableFrom(params.getBoardView().getClass())) {
            throw new RuntimeException("boardView must extend View");
        }

        scale = params.getScale();
        origin = params.getOrigin();
        processZoom = params.isProcessZoom();
        processDrag = params.isProcessDrag();
        animated = params.isAnimated();

        mBoardView = params.getBoardView();
        mCenterListeners = params.getCenterListeners();
        mInterpolator = params.getInterpolator();
        mDuration = params.getDuration();
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public void run() {

        try {

            if (mCenterListeners != null && mCenterListeners.size() > 0) {
                for (OnCenterListener mCenterListener : mCenterListeners) {
                    mCenterListener.onStartCentering();
                }
            }

            float[] inc = getIncsFloats();

            // Deltas that round to zero at three decimals skip the move entirely, so the moving
            // flag is not raised, yet the end notification still follows.
            if (Helper.Round(inc[0], 3) != 0 || Helper.Round(inc[1], 3) != 0) {
                mBoardView.IsMoving(true);

                if (animated) {
                    doTraslateAnimation(inc);
                } else {
                    // Move to final point
                    mBoardView.getCurrentMatrix().postTranslate(inc[0], inc[1]);

                    // Notify on centering event
                    if (mCenterListeners != null && mCenterListeners.size() > 0) {
                        for (OnCenterListener mCenterListener : mCenterListeners) {
                            // In the jump branch the reported scale and origin are read back from
                            // the moved matrix, not taken from the parameters.
                            mCenterListener.onCentering(Helper.getScaleFactor(
                                    mBoardView.getCurrentMatrix()), Helper.getOriginPoint(
                                    mBoardView.getCurrentMatrix(), (View) mBoardView));
                        }
                    }

                    // Post new position
                    mBoardView.needPostInvalidate();
                }

            }

            // Cancellation suppresses only this notification, and the board stays wherever the
            // animation stopped; this reports the requested scale and origin, not what the matrix
            // now holds.
            if (!cancel && mCenterListeners != null && mCenterListeners != null && mCenterListeners.size() > 0) {
                for (OnCenterListener mCenterListener : mCenterListeners) {
                    mCenterListener.onEndCentering(scale, origin, processZoom, processDrag);
                }

            }

        } finally {
            // Runs even when a listener or the board throws, so the moving flag cannot stay set.
            mBoardView.IsMoving(false);
        }
    }

    /**
     * Animate move
     */
    private void doTraslateAnimation(float[] inc) {

        long d = System.currentTimeMillis();

        // A copy, so every frame can start from the untouched starting position.
        Matrix startPositionMatrix = new Matrix(mBoardView.getCurrentMatrix());

        Matrix tempMatrix = new Matrix();

        boolean hasMore = true;

        while (hasMore && !cancel) {

            // Each frame resets to the start and translates by the interpolated share of the full
            // delta, so rounding does not pile up from frame to frame.
            tempMatrix.set(startPositionMatrix);

            // With mDuration 400 and 200 ms elapsed, progress is 0.5, and a linear interpolator
            // then moves half of inc.
            float progress = ((float) (System.currentTimeMillis() - d)) / mDuration;

            // The first frame past the duration is clamped to 1, so the board lands exactly on the
            // full delta, and that frame ends the loop.
            if (progress > 1) {
                progress = 1;
                hasMore = false;
            }

            float interpolation = mInterpolator.getInterpolation(progress);

            tempMatrix.postTranslate(
                    inc[0] * interpolation,
                    inc[1] * interpolation);

            mBoardView.getCurrentMatrix().set(tempMatrix);

            mBoardView.needPostInvalidate();

            if (mCenterListeners != null && mCenterListeners.size() > 0) {
                for (OnCenterListener mCenterListener : mCenterListeners) {
                    mCenterListener.onCentering(Helper.getScaleFactor(
                            mBoardView.getCurrentMatrix()), Helper.getOriginPoint(
                            mBoardView.getCurrentMatrix(), (View) mBoardView));
                }
            }

            // About 5 ms pause between frames; an interrupt only shortens it.
            if (progress < 1) {
                try {

                    Thread.sleep(5);
                    Thread.yield();

                } catch (InterruptedException e) {
                    // ignored, the loop keeps running until done or cancelled
                }

            }

        }

    }

    /***
     * Returns the delta to apply to the boardview in order to center the canvas
     *
     * @return the x and y translation
     */

    public float[] getIncsFloats() {

        // The board's screen position; origin is compared with these values, so it is taken in the
        // same screen coordinates.
        int[] boardViewPositions = new int[2];
        mBoardView.getBoardLocationOnScreen(boardViewPositions);

        float rotation = mBoardView.getGigapixelRotation();

        float _widthImage;
        float _heightImage;
        PointF _origin;

        // if zoomAndRotate...
        if ((rotation % 180) == 90) {// 90, 270,...
            // When rotation % 180 is 90, the picture's width and height and the origin's x and y
            // are swapped, so the edge checks below work on the displayed orientation.
            _widthImage = scale * mBoardView.getHeightPicture();
            _heightImage = scale * mBoardView.getWidthPicture();
            _origin = new PointF(origin.y, origin.x);
        } else {
            _widthImage = scale * mBoardView.getWidthPicture();
            _heightImage = scale * mBoardView.getHeightPicture();
            _origin = origin;
        }

        // On each axis, a picture no larger than the board is centred in it; a larger one is
        // shifted only to close a gap at the leading edge, then at the trailing edge, and is
        // otherwise left where it is.
        float[] inc = new float[2];

        // Valores a ajustar para la imagen

        if (_heightImage <= mBoardView.getHeight()) {// Image smaller than view
            // With board top 100, height 800, picture height 600 and origin.y 50, this gives (100
            // - 50) + (800 - 600) / 2 = 150, so the picture's top ends at 200 with 100 px free
            // above and below.
            inc[1] = (boardViewPositions[1] - _origin.y) + (mBoardView.getHeight() - _heightImage) / 2;
        } else if (_origin.y > boardViewPositions[1]) { // Need to move
            // top = 0-Y0
            inc[1] = boardViewPositions[1] - _origin.y;
        } else if (boardViewPositions[1] + mBoardView.getHeight() > _origin.y + _heightImage) {// Need
            // to
            // move bottom
            // top = mBoardView.getHeight() - (Y0+_heightImage)
            inc[1] = (boardViewPositions[1] + mBoardView.getHeight()) - _origin.y - _heightImage;
        } else {
            // Reached only when the picture spans the whole board height. With board top 100 and
            // height 800, a 1200 high picture at origin.y 150 takes the top-edge branch, giving
            // -50. One at origin.y -500 ends at 700, so the bottom-edge branch gives 900 + 500 -
            // 1200 = 200.
            inc[1] = 0;
        }

        if (_widthImage <= mBoardView.getWidth()) {// Image smaller than view
            // Same rule as the vertical axis, using the board's left position and width.
            inc[0] = (boardViewPositions[0] - _origin.x) + (mBoardView.getWidth() - _widthImage) / 2;
        } else if (_origin.x > boardViewPositions[0]) { // Need to move
            // left = 0-X0
            inc[0] = boardViewPositions[0] - _origin.x;
        } else if (boardViewPositions[0] + mBoardView.getWidth() > _origin.x + _widthImage) {// Need
            // to
            // move
            // right
            // left
            // =
            // mBoardView.getWidth() - (X0+_widthImage)
            inc[0] = (boardViewPositions[0] + mBoardView.getWidth()) - _origin.x - _widthImage;
        } else {
            inc[0] = 0;
        }

        // Signs are flipped only for rotations of exactly 90, 180 and 270: 90 negates x, 180
        // negates both, 270 negates y, and any other value keeps the delta as computed.
        if (rotation == 90) {
            inc[0] = -inc[0];

        } else if (rotation == 180) {
            inc[0] = -inc[0];
            inc[1] = -inc[1];

        } else if (rotation == 270) {

            inc[1] = -inc[1];

        }

        return inc;

    }

    /**
     * Callbacks run on the thread executing run: onStartCentering once at the start, onCentering
     * after each step, and onEndCentering unless cancelled.
     */
    public interface OnCenterListener {
        /**
         * Called before begins centering.
         */
        public void onStartCentering();

        /**
         * Called when view should be scrolled.
         */
        public void onCentering(float scale, PointF origin);

        /**
         * Called after centering end.
         *
         * @param processZoom if true boardview should change zoom level
         * @param processDrag if true boardview should change draggable value to false
         */
        public void onEndCentering(float scaleFactor, PointF origin, boolean processZoom, boolean processDrag);

    }

}
