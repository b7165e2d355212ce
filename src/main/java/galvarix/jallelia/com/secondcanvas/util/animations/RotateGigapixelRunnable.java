package galvarix.jallelia.com.secondcanvas.util.animations;

import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;

// Runnable para rotar con movimiento


public class RotateGigapixelRunnable implements Runnable
{
    /**
     * Rotates the board's matrix about the view centre over a duration. In relative mode, more
     * rotation can be added through addRotation while the animation runs.
     */
    private float mFinalRotation;
    private float durationMilis;

    private IGigapixelBoard mBoardView;
    private final OnGigapixelRotationListener mRotationListener;
    private final int mElapsedTime = 0;
    private volatile boolean cancel = false;
    private final boolean mRelative;
    private Interpolator mInterpolator;

    /**
     * Handshake with addRotation: addRotation sets pause, the animation loop answers with isPaused
     * and waits, and the segment values are changed only while the loop is parked.
     */
    private volatile boolean pause=false;
    private volatile boolean isPaused=false;
    private volatile boolean mFinished=false;
    /**
     * The degrees of the current segment, and the degrees already applied within it. addRotation
     * rewrites both.
     */
    float mRotationToExec;
    float mRotationMade;

    /**
     * Start time of the current segment. addRotation resets it so that an added segment runs for a
     * full duration.
     */
    long _startEventTime;

    /**
     * @param boardView
     * @param finalRotation In degress, the rotation to perform in deegress or to final rotation
     * @param alsoRelative true to additive, false to get absolute rotation
     * @param duration time in milisseconds
     * @param interpolator
     * @param rotationListener
     */
    public RotateGigapixelRunnable(IGigapixelBoard boardView, float finalRotation, boolean alsoRelative, long duration,
                                   Interpolator interpolator, OnGigapixelRotationListener rotationListener)
    {
        super();
        mBoardView = boardView;
        if (!View.class.isAssignableFrom(mBoardView.getClass()))
            throw new RuntimeException("IGigapixelBoard must extend View");
        mFinalRotation = finalRotation;
        mRotationToExec = mFinalRotation;
        mRelative = alsoRelative;
        durationMilis = duration;
        mRotationListener = rotationListener;
        mInterpolator = interpolator;
    }

    public void setCancel(boolean cancel){
        this.cancel = cancel;
    }

    public void run()
    {

        if (this.mRotationListener != null) mRotationListener.onStartRotation();
        mBoardView.IsMoving(true);
        doRotateAnimation(mRotationToExec);
        mBoardView.IsMoving(false);

        // mFinalRotation is the requested value, accumulated modulo 360 by addRotation; it is not
        // read back from the board.
        if (this.mRotationListener != null) mRotationListener.onEndRotation(mFinalRotation, cancel);
    }


    /**
     * Returns false in absolute mode, or when the signed remaining amount is 0 or less, which
     * covers any segment with a negative rotation. Otherwise it blocks, polling every 10 ms, until
     * the animation loop parks, so calling it from the animating thread itself would never return.
     */
    public boolean addRotation(float rotation){

        if (!mRelative){
            return false;
        }

        // si aun no ha acabado bien, puedo hacer
        if ((mRotationToExec - mRotationMade)<=0)
            return false;

        pause = true;
        while (!isPaused){
            if (mFinished){
                pause = false;
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mFinalRotation = (mFinalRotation + rotation)%360;
        Log.i("threadRotacion","Antes de añadir. mRotationToExec=" + mRotationToExec + ";mRotationMade" + mRotationMade +";rotation=" + rotation);
        // The remaining rotation plus the addition becomes a new segment that starts from zero.
        // Example: 90 requested, 60 done and 45 added gives a new segment of 75.
        mRotationToExec = mRotationToExec - mRotationMade + rotation;
        mRotationMade = 0;
        Log.i("threadRotacion","Después de añadir. mRotationToExec=" + mRotationToExec);
        _startEventTime = System.currentTimeMillis();
        pause=false;

        return true;
    }

    private void doRotateAnimation(final float rotation )
    {
        // Integer halves of the view size in view coordinates, unlike the zoom runnables, which
        // add the board's screen position.
        final float midx = mBoardView.getWidth() / 2;
        final float midy = mBoardView.getHeight() / 2;

        // me curro la rotación final a partir de las rotaciones actuales
        float valorActual = mBoardView.getGigapixelRotation();

        float rotacionFinal=0f;
        if (!mRelative) {
            // In absolute mode the board already hands the turn from the stored rotation
            // (GigapixelBoardView.executeRotation); a turn of more than 180 either way is taken the
            // short way round.
            if (rotation > 180.0f)
                rotacionFinal = rotation - 360;
            else {
                if (rotation < -180.0f)
                    rotacionFinal = rotation + 360;
                else
                    rotacionFinal = rotation;
            }
        }
        else {
            rotacionFinal = rotation;
        }

        mRotationToExec = rotacionFinal;
        /** marca el progreso que se cubre real e interpolado **/

        mRotationMade = 0;
        _startEventTime = System.currentTimeMillis();
        float anterior_interpolated=0;


        boolean running = true;
        while (running && !cancel) // doy una vuelta a la imagen
        {
            if (pause){
                // espera a que addRotation termine de modificar la rotación
                isPaused=true;
                while (pause){
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                isPaused=false;
                // The new segment restarts interpolation from 0, matching the progress reset in
                // addRotation.
                anterior_interpolated=0;
            }

            long currentEventTime;
            currentEventTime = System.currentTimeMillis() - _startEventTime;

            float tiempo;
            // A zero or negative duration forces a single frame at full progress.
            if (durationMilis>0)
                tiempo = (float) currentEventTime / durationMilis;
            else
                tiempo = 2.0f;
            if (tiempo > 1f) // si el tiempo cubierto es mayor que el anterior, lo marco aquí
            {
                tiempo = 1f;
                running = false;
            }

            float time_interpolated = mInterpolator.getInterpolation(tiempo);
            // Applies only the growth in interpolated progress since the last frame, because the
            // matrix is updated cumulatively rather than rebuilt from a start matrix. The deltas
            // add up to the segment times the interpolated value at t = 1.
            float incremento = time_interpolated - anterior_interpolated;
            anterior_interpolated+=incremento;
            final Matrix tempSB = new Matrix(mBoardView.getCurrentMatrix());
            tempSB.postRotate(mRotationToExec * (incremento), midx, midy);
            mRotationMade+=mRotationToExec * (incremento);
            mBoardView.getCurrentMatrix().set(tempSB);

            if (mRotationListener != null)
                mRotationListener.onFrameRotation(mRotationMade);

            if (tiempo < 1f)
            {
                try
                {
                    Thread.sleep(5);
                    Thread.yield();
                }
                catch (final InterruptedException e)
                {
                    Log.i("threadRotacion","EXCEPCIÓNNNNNNNNNNNNNNNNNNNNNN");
                }
            }

        }
        mFinished = true;

    }

    public interface OnGigapixelRotationListener
    {
        void onStartRotation();

        /**
         * Receives the degrees applied so far in the current segment, which restarts at 0 after
         * addRotation.
         */
        void onFrameRotation(float rotacionCompletada);
        void onEndRotation(float rotacionFinal, boolean canceled);
    }
}
