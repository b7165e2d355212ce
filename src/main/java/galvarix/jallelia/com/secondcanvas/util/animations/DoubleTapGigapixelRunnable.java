package galvarix.jallelia.com.secondcanvas.util.animations;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.pojo.params.DoubleTapGigapixelParameter;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 * Animates a double-tap zoom by rewriting the board's current matrix every few milliseconds. It
 * first tries scaling about the tap point while moving that point to the screen centre. If that
 * would leave a gap at an edge, it instead scales about the screen centre and then re-centres the
 * picture or closes the gap.
 */
public class DoubleTapGigapixelRunnable implements Runnable
{
    private IGigapixelBoard mBoardView;
    private final float mFinalScale;
    private final PointF mTapPoint;
    private Point mScreenDimension;
    private final float duration;
    private Interpolator mInterpolator;
    /**
     * Volatile so that a setCancel call from another thread is seen by the animation loop.
     * Cancelling stops at the next frame and leaves the matrix at that frame.
     */
    private volatile boolean cancel=false;
    private final OnGigapixelScalingListener mScalingListener;




    public DoubleTapGigapixelRunnable(DoubleTapGigapixelParameter doubleTapGigapixelParameter)
    {
        mScreenDimension = doubleTapGigapixelParameter.getScreenDimension();
        mFinalScale = doubleTapGigapixelParameter.getFinalScale();
        duration = doubleTapGigapixelParameter.getDuration();
        mInterpolator = doubleTapGigapixelParameter.getInterpolator();
        // The board is cast to View later for Helper.getOriginPoint, so a board that is not a View
        // is rejected here rather than failing partway through the animation.
        if (!View.class.isAssignableFrom(doubleTapGigapixelParameter.getBoardView().getClass())){
            throw new RuntimeException("boardView must extend View");
        }
        mBoardView = doubleTapGigapixelParameter.getBoardView();
        mScalingListener = doubleTapGigapixelParameter.getScalingListener();
        mTapPoint = doubleTapGigapixelParameter.getTapPoint();

    }

    public void setCancel(boolean cancel){
        this.cancel = cancel;
    }

    public void run()
    {
        try
        {
            if (mScalingListener != null) mScalingListener.onStartScaling();

            // This is a multiplier on the current scale, not an absolute scale factor.
            float scale_real = correctFinalScale(mFinalScale);

            // This is where the picture origin must end up for the tapped point to land on the
            // screen centre.
            final PointF originPointFinal = getFinalOriginPoint(mTapPoint);
            float[] incs = getIncsFloats(scale_real, originPointFinal);
            // mira a ver si los tres parametros quedan ok
            if (isIncAndScaleOK(incs, scale_real)){
                // si están tengo que mirar si hay que hacer animación
                if (Helper.Round(incs[0],3)!=0 || Helper.Round(incs[1], 3)!=0 || Helper.Round(scale_real-1.0f, 3)!=0){
                    // IsMoving(true) is set only when there is something to animate; the finally
                    // block always clears it.
                    mBoardView.IsMoving(true);
                    doAnimation(incs, scale_real);
                }
                // si no está alguno tengo que optimizar
            }else{
                // Fallback path: scale about the screen centre, then translate so that each axis
                // is either centred or has no uncovered edge.
                float[] fallbackIncs = getIncsFloats(scale_real);
                if (Helper.Round(scale_real,3)!=0) {
                    mBoardView.IsMoving(true);
                    doAnimationAboutScreenCentre(fallbackIncs, scale_real);
                }
            }

            if (mScalingListener != null)
            {
                // Read after the loop, so a cancelled animation reports the partial state it
                // stopped at.
                final float scaleFactor = Helper.getScaleFactor(mBoardView.getCurrentMatrix());
                final PointF originPoint = Helper.getOriginPoint(mBoardView.getCurrentMatrix(), (View)mBoardView);
                mScalingListener.onEndScaling(scaleFactor, originPoint, cancel);
            }
        }
        finally
        {
            // Placed in finally so the moving flag is cleared even if the listener or the
            // animation throws.
            mBoardView.IsMoving(false);
        }
    }

    /**
     * The scale is lowered only when both scaled sides exceed their upper bounds, max(lower bound,
     * maxScale times picture size), and raised only when both fall below their lower bounds,
     * max(picture size, view size). The result is returned as a ratio to the current scaled size.
     * Example: a 1000x500 picture at scale 2, a request of 4, an 800x600 view and a max scale of
     * 3. Both 4000 and 2000 exceed 3000 and 1500, so the result is min(3000/2000, 1500/1000) =
     * 1.5, which takes the scale from 2 to 3.
     */
    private float correctFinalScale(float finalScale)
    {
        float scale_real = 1.0f;

        final float incAnchoFinal = mBoardView.getScaleFactor() * mBoardView.getWidthPicture();
        final float incAltoFinal = mBoardView.getScaleFactor() * mBoardView.getHeightPicture();

        final float anchoFinal = mBoardView.getWidthPicture() * finalScale;
        final float altoFinal = mBoardView.getHeightPicture() * finalScale;

        // si el tamaño del incremento está dentro del limite, me vale!
        final float minValue = Math.max(mBoardView.getWidthPicture(), mBoardView.getWidth());

        final float minValue_alto = Math.max(mBoardView.getHeightPicture(), mBoardView.getHeight());

        final float maxValue = Math.max(minValue, mBoardView.getMaxScale()*mBoardView.getWidthPicture());

        final float maxValue_alto = Math.max(minValue_alto, mBoardView.getMaxScale()*mBoardView.getHeightPicture());

        if (anchoFinal>maxValue && altoFinal>maxValue_alto) // me paso por arriba
            scale_real = Math.min((maxValue / incAnchoFinal), (maxValue_alto / incAltoFinal));
        else{
            if (anchoFinal < minValue && altoFinal < minValue_alto){ // me paso por abajo
                scale_real = Math.min((minValue / incAnchoFinal), (minValue_alto / incAltoFinal));
            }
            else // estoy dentro, no me paso por ningún lado
                scale_real = Math.min((anchoFinal / incAnchoFinal), (altoFinal / incAltoFinal));
        }

        return scale_real;
    }

    /**
     * Builds the same final matrix that the last frame of doAnimation produces (translate, then
     * scale about the moved tap point). It checks that matrix against the view edges without
     * touching the board.
     */
    private boolean isIncAndScaleOK(final float[] increments, final float scale_real){
        Matrix temp = new Matrix(mBoardView.getCurrentMatrix());
        temp.postTranslate(increments[0], increments[1]);
        temp.postScale(scale_real, scale_real, mTapPoint.x + increments[0], mTapPoint.y + increments[1]);
        return isOriginPointOK(temp);
    }


    /**
     * Scales about the screen centre, then translates by the interpolated share of the increments.
     * Every frame starts again from the matrix captured at the start, so errors do not build up
     * between frames.
     */
    private void doAnimationAboutScreenCentre(final float[] increments, final float scale_real){
        int[] boardPosition_inScreen = new int[2];
        mBoardView.getBoardLocationOnScreen(boardPosition_inScreen);

        final long startTime = System.currentTimeMillis();
        boolean running = true;
        Matrix temp = new Matrix(mBoardView.getCurrentMatrix());
        Matrix next = new Matrix();

        while(running && !cancel){
            next.set(temp);
            // Elapsed wall-clock time divided by the duration in milliseconds. Once past 1 it is
            // clamped, and one last frame at the full value is drawn before the loop ends.
            float t = (System.currentTimeMillis() - startTime) / duration;
            if (t>1.0f){
                t = 1.0f;
                running = false;
            }
            float t_interp = mInterpolator.getInterpolation(t);
            float scale_final = (1.0f + (scale_real-1.0f) * t_interp);
            // Screen dimensions are ints, so the centre is truncated; for example, 1081 / 2 = 540.
            next.postScale(scale_final,  scale_final,
                        (boardPosition_inScreen[0] + mScreenDimension.x / 2), // coordenada izq del proyector + medio de la pantalla
                        (boardPosition_inScreen[1] + mScreenDimension.y / 2)); // coordenada arr del proyector + medio de la pantalla
            next.postTranslate(increments[0]*t_interp, increments[1]*t_interp);

            // The board's matrix object is overwritten in place, then a redraw is requested.
            mBoardView.getCurrentMatrix().set(next);
            mBoardView.needPostInvalidate();

            // There is no pause after the final frame. The 5 ms sleep paces the frames, and an
            // interrupt only shortens that pause.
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
     * Translate first, then scale about the tap point moved by the same fraction, so the tapped
     * point travels to the screen centre while the zoom grows around it. This order must match
     * isIncAndScaleOK, which validated the end state.
     */
    private void doAnimation(final float[] increments, final float scale_real)
    {
        int[] boardPosition_inScreen = new int[2];
        mBoardView.getBoardLocationOnScreen(boardPosition_inScreen);
        /*
        cuando calculo los incrementos, y la comprobación en realidad aplicando un matrix,
        ambos están referidos a la esquina superior izquierda de la imagen y no respecto a la pantalla.
        Durante la animación hago cosas respecto de las esquinas de la pantalla,
        por eso necesito saber donde empieza la imagen respecto a la pantalla
         */


        final long startTime = System.currentTimeMillis();
        boolean running = true;

        Matrix tempSB = new Matrix(mBoardView.getCurrentMatrix());
        Matrix finalSB = new Matrix();

        while (running && !cancel)
        {
            finalSB.set(tempSB);
            float t = (System.currentTimeMillis() - startTime) / duration;
            if (t > 1f){ // el tiempo se ha pasado, ajusto
                t = 1f;
                running = false;
            }

            float translate_interp = mInterpolator.getInterpolation(t);

            finalSB.postTranslate(increments[0] * translate_interp, increments[1] * translate_interp);
            finalSB.postScale(1.0f + (scale_real-1.0f) * translate_interp, 1.0f + (scale_real-1.0f) * translate_interp,
                    mTapPoint.x + increments[0] * translate_interp, mTapPoint.y + increments[1] * translate_interp);

            mBoardView.getCurrentMatrix().set(finalSB);

            mBoardView.needPostInvalidate();

            if (t < 1f)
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


    // calcula incrementos que se aplican desde la posición que haya en cada momento para centrar el punto pasado
    private float[] getIncsFloats(final float scale_real, PointF origin_inc){

        // The translation that moves the board's current origin to origin_inc, with origin_inc
        // offset by the board's position on screen.
        int[] boardPosition_inScreen = new int[2];
        mBoardView.getBoardLocationOnScreen(boardPosition_inScreen);

        PointF originPoint = mBoardView.getOriginPoint();
        float scaleFactor_before_zoom = mBoardView.getScaleFactor();

        float x = boardPosition_inScreen[0] + origin_inc.x - originPoint.x;
        float y = boardPosition_inScreen[1] + origin_inc.y - originPoint.y;

        // Zero increments are returned only when both offsets, and the difference between
        // scale_real and the current scale factor, all round to 0 at three decimals.
        if (Helper.Round(x,3)==0 && Helper.Round(y,3)==0 && Helper.Round(scale_real-scaleFactor_before_zoom,3)==0)
            return new float[]{0f, 0f};
        else
            return new float[]{x, y};
    }

    /**
     * Converts the origin of m to screen coordinates. On each axis where the scaled picture plus
     * its custom padding is larger than the view, the picture must cover the view fully: leading
     * edge at or before the view's edge, trailing edge at or past the opposite edge. Axes that fit
     * inside the view are not checked.
     */
    private boolean isOriginPointOK(Matrix m){
        PointF originPoint = Helper.getOriginPoint(m, (View)mBoardView);
        float scaleFactor = Helper.getScaleFactor(m);

        int[] boardPosition_inScreen = new int[2];
        mBoardView.getBoardLocationOnScreen(boardPosition_inScreen);

        float anchoTotalPos = mBoardView.getWidthPicture() * scaleFactor + mBoardView.getCustomPaddingRight();
        float altoTotalPos = mBoardView.getHeightPicture() * scaleFactor + mBoardView.getCustomPaddingBottom();

        originPoint.set(originPoint.x + boardPosition_inScreen[0], originPoint.y + boardPosition_inScreen[1]);

        boolean result = true;

        if ((anchoTotalPos > mBoardView.getWidth())){ // el ancho total de la imagen escalada es mayor que el ancho de la pantalla
            // esquina derecha debe caber en la pantalla, la parte de la izda debe quedar (por lo menos) al borde de la pva
            if (originPoint.x + anchoTotalPos < boardPosition_inScreen[0] + mBoardView.getWidth())
                result = false;
            if (originPoint.x > boardPosition_inScreen[0])
                result = false;
        }
        if (altoTotalPos > mBoardView.getHeight()){ // el alto total de la imagen escalada es mayor que el alto de la pantalla
            // esa parte inferior caiga dentro del area visible
            if (originPoint.y + altoTotalPos < boardPosition_inScreen[1] + mBoardView.getHeight())
                result = false;
            // esa parte superior caiga dentro del area visible :(
            if (originPoint.y > boardPosition_inScreen[1])
                result = false;
        }
        return result;
    }

    /**
     * Shifts the current origin by the vector from the tap to the screen centre. Example: a
     * 1080x1920 screen and a tap at (300, 500) give a shift of (240, 460).
     */
    private PointF getFinalOriginPoint(PointF iniPoint){

        PointF ol = Helper.getOriginPoint(mBoardView.getCurrentMatrix(), (View)mBoardView);

        return new PointF(ol.x + (mScreenDimension.x/2-iniPoint.x),
                ol.y + (mScreenDimension.y/2 - iniPoint.y));
    }


    /**
     * Computes the matrix after scaling about the screen centre, then a translation for each axis.
     * The picture is centred if it fits the view. Otherwise the top or left edge is pulled back to
     * the view if there is a gap there, or else the bottom or right edge is pushed out if there is
     * a gap there; with no gap the translation is 0.
     */
    private float[] getIncsFloats(final float scale_final){

        int[] boardPosition_inScreen = new int[2];
        mBoardView.getBoardLocationOnScreen(boardPosition_inScreen);

        //1. calculo matriz final
        final Matrix tempSB_final = new Matrix(mBoardView.getCurrentMatrix());
        tempSB_final.postScale(scale_final, scale_final, boardPosition_inScreen[0] + mScreenDimension.x / 2,
                boardPosition_inScreen[1] + mScreenDimension.y / 2);

        //2. calculo valores de la esquina superior izda de la matriz final
        final PointF orLeft_final = Helper.getOriginPoint(tempSB_final, (View)mBoardView);
        final float scaleFactor = Helper.getScaleFactor(tempSB_final);

        final float anchoTotalPos = mBoardView.getWidthPicture() * scaleFactor;
        final float altoTotalPos = mBoardView.getHeightPicture() * scaleFactor;

        float[] increments = new float[2];

        // si la imagen es menor que la pantalla la vamos a centrar
        if (altoTotalPos <= mBoardView.getHeight()){
            // Example: view height 1000, scaled height 600, picture top at 50 with the board at 0
            // gives 0 - 50 + 200 = 150, leaving the picture's top at 200.
            increments[1] = boardPosition_inScreen[1] - orLeft_final.y + ((mBoardView.getHeight()) - altoTotalPos) / 2;
        }
        else // la imagen es mayor que el alto de la pantalla
        {
            if (orLeft_final.y > boardPosition_inScreen[1]) // la corrección debe hacer que la cara superior de la imagen quede al menos en la parte de mAnimationView>0
                increments[1] = boardPosition_inScreen[1] - orLeft_final.y;
            else
            {
                if (boardPosition_inScreen[1] + mBoardView.getHeight() > orLeft_final.y + altoTotalPos) // tengo aire por abajo
                    increments[1] = boardPosition_inScreen[1] + mBoardView.getHeight() - orLeft_final.y - altoTotalPos;
                else
                    increments[1] = 0;
            }
        }

        if (anchoTotalPos <= mBoardView.getWidth()){
            increments[0] = boardPosition_inScreen[0] - orLeft_final.x + ((mBoardView.getWidth()) - anchoTotalPos) / 2;
        }
        else // la imagen es mayor que el ancho de la pantalla
        {
            if (orLeft_final.x > boardPosition_inScreen[0])
                increments[0] = boardPosition_inScreen[0] - orLeft_final.x;
            else
            {
                if (boardPosition_inScreen[0] + mBoardView.getWidth() > orLeft_final.x + anchoTotalPos) // tengo aire por la derecha
                    increments[0] = boardPosition_inScreen[0] + mBoardView.getWidth() - orLeft_final.x - anchoTotalPos;
                else
                    increments[0] = 0;
            }
        }

        return increments;
    }

    /**
     * onEndScaling receives the board's resulting absolute scale factor and origin; canceled is
     * true if setCancel(true) was called.
     */
    public interface OnGigapixelScalingListener{
        void onStartScaling();
        void onEndScaling(float scaleFactor, PointF corner, boolean canceled);
    }
}
