/*
 * Moves a flat image board by a translation so a bitmap at the given scale and origin either fills
 * the board or is centred in it, on whatever thread runs it. run notifies the single listener and
 * takes the delta from getIncsFloats. It then either animates the delta over a fixed 400 ms or
 * applies it at once, pushing each new matrix through setCurrentMatrix. Unless cancelled,
 * onEndCentering gets the scale and origin read back from the board's current matrix, with both
 * flags false, and the moving flag is cleared in every case. Unlike the gigapixel variant, the
 * origin is relative to the board and rotation is ignored.
 */
package galvarix.jallelia.com.secondcanvas.util.animations;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.interfaces.IImageBoard;
import galvarix.jallelia.com.secondcanvas.util.Helper;

public class CenteringImageRunnable implements Runnable {

    private static final float DURATION_ANIMATION = 400f;
    private static final String TAG = CenteringImageRunnable.class.getCanonicalName();
    private final OnCenterListener mCenterListener;
    private final float scale;
    private final int mBitmapWidth;
    private final int mBitmapHeight;
    private final PointF origin;
    private boolean animated = true;
    private IImageBoard mBoardView;
    private Interpolator mInterpolator;

    /**
     * Volatile because another thread sets it through setCancel while the animation loop polls it.
     */
    private volatile boolean cancel = false;

    public CenteringImageRunnable(
            IImageBoard boardView,
            Interpolator interpolator,
            OnCenterListener centerListener,
            float scale,
            PointF origin,
            int bitmapWidth, int bitmapHeight,
            boolean animated) {
        super();

        this.scale = scale;
        this.origin = origin;
        this.animated = animated;

        // Fails here at construction, since later calls cast the board to View.
        if (!View.class.isAssignableFrom(boardView.getClass())) {
            throw new RuntimeException("boardView must extend View");
        }

        mBoardView = boardView;
        mCenterListener = centerListener;
        mInterpolator = interpolator;
        mBitmapWidth = bitmapWidth;
        mBitmapHeight = bitmapHeight;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public void run() {

        try {

            // The listener is optional; each callback checks it for null.
            if (mCenterListener != null) {
                mCenterListener.onStartCentering();
            }

            float[] inc = getIncsFloats();

            // Deltas that round to zero at three decimals leave the board untouched and the moving
            // flag unraised, but the end notification still follows.
            if (Helper.Round(inc[0], 3) != 0 || Helper.Round(inc[1], 3) != 0) {
                mBoardView.IsMoving(true);

                if (animated) {
                    doTraslateAnimation(inc);
                } else {
                    centerImage(inc);

                    if (mCenterListener != null) {
                        mCenterListener.onCentering(Helper.getScaleFactor(
                                mBoardView.getCurrentMatrix()), Helper
                                .getOriginPoint(mBoardView.getCurrentMatrix(),
                                        (View) mBoardView));
                    }

                }

            }

            // Reports what the matrix holds after the move, which after a cancelled animation is a
            // partial position, though cancellation suppresses this call.
            if (!cancel && mCenterListener != null) {
                mCenterListener.onEndCentering(Helper.getScaleFactor(
                        mBoardView.getCurrentMatrix()), Helper.getOriginPoint(
                        mBoardView.getCurrentMatrix(), (View) mBoardView),
                        false, false);
            }


        } finally {
            // Runs even when the listener or the board throws, so the moving flag cannot stay set.
            mBoardView.IsMoving(false);
        }

    }

    /**
     * Translate image
     *
     * @param inc x and y translation
     */
    private void centerImage(float[] inc) {
        int decimales = 5;

        // Skips the update when both components round to zero at five decimals.
        if (Helper.Round(inc[0], decimales) != 0 || Helper.Round(inc[1], decimales) != 0) {
            Matrix imageMatrix = mBoardView.getCurrentMatrix();
            // The board's own matrix is translated and the same object is passed back through
            // setCurrentMatrix, the route the animation also uses to update the board.
            imageMatrix.postTranslate(inc[0], inc[1]);

            mBoardView.setCurrentMatrix(imageMatrix);
        }
    }

    /***
     * Returns the delta to apply to the boardview in order to center the image
     *
     * @return the x and y translation
     */
    public float[] getIncsFloats() {

        float _widthImage;
        float _heightImage;

        // Scaled bitmap size in board pixels; origin is compared with 0 and the board size, so it
        // is relative to the board's top-left corner.
        _widthImage = mBitmapWidth * scale;
        _heightImage = scale * mBitmapHeight;

        // On each axis, an image no larger than the board is centred in it; a larger one is
        // shifted only to close a gap at the leading edge, then at the trailing edge, and is
        // otherwise left where it is.
        float[] inc = new float[2];

        // Valores a ajustar para la imagen
        if (_heightImage <= mBoardView.getHeight()) { // Image smaller than view

            // With board height 800, scaled height 600 and origin.y 50, this gives -50 + (800 -
            // 600) / 2 = 50, so the top ends at 100 with equal space above and below.
            inc[1] = -origin.y + (mBoardView.getHeight() - _heightImage) / 2;
        } else if (origin.y > 0) { // Need to move

            // top = 0-Y0
            inc[1] = -origin.y;
        } else if (mBoardView.getHeight() > origin.y + _heightImage) {// Need
            // to
            // move // bottom

            // top = mBoardView.getHeight() - (Y0+_heightImage)
            inc[1] = mBoardView.getHeight() - origin.y - _heightImage;
        } else {
            // Reached only when the image spans the whole height. With board height 800, a 1200
            // high image at origin.y 150 takes the top-edge branch, -150. One at origin.y -500
            // ends at 700, giving 800 + 500 - 1200 = 100.
            inc[1] = 0;
        }

        if (_widthImage <= mBoardView.getWidth()) { // Image smaller than view
            // A 400 wide bitmap at scale 2 is 800 wide; in a 1000 wide board at origin.x 30 it
            // gets -30 + (1000 - 800) / 2 = 70, so its left edge lands at 100.
            inc[0] = -origin.x + (mBoardView.getWidth() - _widthImage) / 2;
        } else if (origin.x > 0) { // Need to move

            // left = 0-X0
            inc[0] = -origin.x;
        } else if (mBoardView.getWidth() > origin.x + _widthImage) {// Need
            // to
            // move
            // right
            // left
            // =
            // mBoardView.getWidth() - (X0+_widthImage)
            inc[0] = mBoardView.getWidth() - origin.x - _widthImage;
        } else {
            // The image already covers the board's width, so it is not moved horizontally.
            inc[0] = 0;
        }

        // Logs the inputs and the resulting adjustment on every call, animated or not.
        Log.d(TAG, "_widthImage=" + _widthImage);
        Log.d(TAG, "origin.x=" + origin.x);
        Log.d(TAG, "mBoardView.getWidth()=" + mBoardView.getWidth());
        Log.d(TAG, "_heightImage=" + _heightImage);
        Log.d(TAG, "origin.y=" + origin.y);
        Log.d(TAG, "mBoardView.getHeight()=" + mBoardView.getHeight());
        Log.d(TAG, "ajuste x=" + inc[0]);
        Log.d(TAG, "ajuste y=" + inc[1]);
        Log.d(TAG, "_____________________________________________");

        return inc;
    }

    /**
     * Animate move
     *
     * @param inc x and y translation
     */
    private void doTraslateAnimation(float[] inc) {

        long d = System.currentTimeMillis();

        // A copy, so every frame can start from the untouched starting position.
        Matrix startPositionMatrix = new Matrix(mBoardView.getCurrentMatrix());

        Matrix tempMatrix = new Matrix();

        boolean hasMore = true;

        while (hasMore && !cancel) {

            // Each frame resets to the start and adds the interpolated share of the full delta, so
            // rounding does not pile up from frame to frame.
            tempMatrix.set(startPositionMatrix);

            // The duration is the fixed 400 ms constant; after 100 ms progress is 0.25.
            float progress = ((float) (System.currentTimeMillis() - d))
                    / DURATION_ANIMATION;

            // The first frame past the duration is clamped to 1, so the image lands exactly on the
            // full delta, and that frame ends the loop.
            if (progress > 1) {
                progress = 1;
                hasMore = false;
            }

            float interpolation = mInterpolator.getInterpolation(progress);

            tempMatrix
                    .postTranslate(inc[0] * interpolation, inc[1] * interpolation);

            mBoardView.setCurrentMatrix(tempMatrix);

            if (mCenterListener != null) {
                // The listener gets the scale and origin of this frame's matrix.
                mCenterListener.onCentering(Helper.getScaleFactor(tempMatrix),
                        Helper.getOriginPoint(tempMatrix, (View) mBoardView));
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
        public void onEndCentering(float scale, PointF origin, boolean processZoom, boolean processDrag);

    }

}
