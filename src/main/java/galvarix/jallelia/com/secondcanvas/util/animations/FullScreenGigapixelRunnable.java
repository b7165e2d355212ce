/*
 * Animates the board's current matrix on a worker thread so the picture's height or width fills
 * the view, scaling about the view's centre over the given duration. run notifies the listener,
 * gets a factor relative to the current matrix from getScaleFinal, drives doAnimation frame by
 * frame, then reports the end state. IsMoving is set before animating and is always cleared in the
 * finally block. setCancel may be called from another thread; the volatile flag stops the frame
 * loop early and is passed to the listener.
 */
package galvarix.jallelia.com.secondcanvas.util.animations;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 Clase runnable que ejecuta el zoom de la imagen y la lleva a pantalla completa
 con la duración específicada
 */

public class FullScreenGigapixelRunnable implements Runnable
{
    private IGigapixelBoard mBoardView;
    private final float duration;
    private Interpolator mInterpolator;
    private volatile boolean cancel=false;
    private final OnGigapixelFullScreenListener mFullScreenListener;


    /**
     * The board must be a View because run and Helper.getOriginPoint cast it to one; otherwise a
     * RuntimeException is thrown.
     */
    public FullScreenGigapixelRunnable(IGigapixelBoard boardView, Interpolator interpolator, final OnGigapixelFullScreenListener listener, float animTime) {
        duration = animTime;
        mInterpolator = interpolator;
        if (!View.class.isAssignableFrom(boardView.getClass())){
            throw new RuntimeException("boardView must extend View");
        }
        mBoardView = boardView;
        mFullScreenListener = listener;
    }

    public void setCancel(boolean cancel){
        this.cancel = cancel;
    }

    public void run(){

        try{

            if (mFullScreenListener!=null)
                mFullScreenListener.onStartFullScreen();

            float scale_full = getScaleFinal();

            // The animation runs unless the factor rounds to zero at three decimals, for example
            // 0.0004; a factor of 1.0 still goes through the loop.
            if (Helper.Round(scale_full,3)!=0) {
                mBoardView.IsMoving(true);
                doAnimation(scale_full);
            }

            if (mFullScreenListener != null){
                final PointF originPoint = Helper.getOriginPoint(mBoardView.getCurrentMatrix(), (View)mBoardView);
                // scale_full is the relative factor that was applied, not the board's resulting
                // absolute scale.
                mFullScreenListener.onEndFullScreen(scale_full, originPoint, cancel);
            }

        }
        finally {
            mBoardView.IsMoving(false);
        }
    }

    private void doAnimation(float scaleFactor){

        int[] boardPosition_inScreen = new int[2];
        mBoardView.getBoardLocationOnScreen(boardPosition_inScreen);

        final long startTime = System.currentTimeMillis();
        boolean running = true;
        Matrix temp = new Matrix(mBoardView.getCurrentMatrix());
        Matrix next = new Matrix();

        // Each frame restarts from the starting matrix temp and applies the whole interpolated
        // scale, so steps do not compound. t is elapsed time over duration, clamped to 1 so the
        // last frame lands exactly on scaleFactor; with scaleFactor 2 and t_interp 0.5 the frame
        // scale is 1.5.
        while(running && !cancel){
            next.set(temp);
            float t = (System.currentTimeMillis() - startTime) / duration;
            if (t>1.0f){
                t = 1.0f;
                running = false;
            }
            float t_interp = mInterpolator.getInterpolation(t);
            float scale_final = (1.0f + (scaleFactor-1.0f) * t_interp);

            // hay qeu incrementarles lo que saque porque hasta ahora está medido respecto a 0,0
            next.postScale(scale_final,  scale_final,
                    (boardPosition_inScreen[0] + mBoardView.getWidth() / 2), // coordenada izq del proyector + medio de la pantalla
                    (boardPosition_inScreen[1]+ mBoardView.getHeight() / 2)); // coordenada arr del proyector + medio de la pantalla

            mBoardView.getCurrentMatrix().set(next);
            mBoardView.needPostInvalidate();

            // Waits about 5 ms between frames; an interrupt is ignored and the loop carries on.
            if (t < 1.0f)
            {
                try
                {
                    Thread.sleep(5);
                    Thread.yield();
                }
                catch (final InterruptedException e)
                {
                }
            }
        }

    }

    /**
     * With a 1000×500 picture at scale 1 in an 800×600 view, the height 500 is below 600, so the
     * result is 600/500 = 1.2. The width then becomes 1200, wider than the view. When the scaled
     * height is at least the view height, the width ratio is used.
     */
    private float getScaleFinal(){

        // tamaño de la imagen escalada con la matriz actual (en pixels pantalla)
        final float scaleFactor = Helper.getScaleFactor(mBoardView.getCurrentMatrix());

        final float anchoTotalPos = mBoardView.getWidthPicture() * scaleFactor;
        final float altoTotalPos = mBoardView.getHeightPicture() * scaleFactor;
        float newScaleFactor=0f; // scale factor final

        float scaleX = mBoardView.getWidth()/anchoTotalPos;
        float scaleY = mBoardView.getHeight()/altoTotalPos;

        if (altoTotalPos < mBoardView.getHeight())
            newScaleFactor = scaleY;
        else
            newScaleFactor = scaleX;

        return newScaleFactor;
    }


    public interface OnGigapixelFullScreenListener
    {
        void onStartFullScreen();
        void onEndFullScreen(final float scaleFactor, final PointF corner, final boolean canceled);
    }

}
