package galvarix.jallelia.com.secondcanvas.util.animations;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.interfaces.IGigapixelBoard;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.pojo.params.TravellingParameter3;
import galvarix.jallelia.com.secondcanvas.pojo.params.TravelllingParameter4;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 * Clase preparada para realizar una animación por Runnable. Permite animaciones de traslación
 * y zoom hasta una vista predeterminada.
 */
public class TravellingSquareRunnable implements Runnable {

    /**
     * Hotspot de la vista hasta la que se debe animar.
     */
    private Hotspot hotspot;

    /**
     * Si es true, se detiene la animación.
     */
    private volatile boolean cancel = false;

    /**
     * Duración realizada en milisegundos.
     */
    private float durationMilis;

    /**
     * Objeto BoardView sobre el que se va a animar.
     */
    private IGigapixelBoard mBoardView;

    /**
     * Interpolador utilizado para realizar el efecto visual.
     */
    private Interpolator mInterpolator;

    /**
     * Listener para detectar los cambios en la animación.
     */
    private OnTravellingListener mTravellingListener;

    /**
     * Enum para centrar horizontalmente
     */
    private Enumerations.TravellingHorizontalAlign mHorizontalAlign;

    /**
     * Enum para centrar verticalmente
     */
    private Enumerations.TravellingVerticalAlign mVerticalAlign;

    /**
     * Tiempo máximo que se realizará la animación.
     */
    private final int mElapsedTime;

    /**
     * Alto del espacio reservado para los botones de software de navegación.
     */
    private int mSoftButtonsBarHeight;

    /**
     * Set only by the TravelllingParameter4 constructor.
     */
    private PointF originFinal;
    private float scaleFinal;

    /**
     * Set only by the TravellingParameter3 constructor; otherwise it stays 0.
     */
    int mCurrentRotation;

    public TravellingSquareRunnable(TravellingParameter3 parameter) {
        this.hotspot = parameter.getHotspot();
        this.durationMilis = parameter.getDurationMilis();
        this.mBoardView=parameter.getBoardView();
        this.mInterpolator=parameter.getInterpolator();
        this.mTravellingListener=parameter.getTravellingListener();
        this.mHorizontalAlign=parameter.getHorizontalAlign();
        this.mVerticalAlign=parameter.getVerticalAlign();
        this.mElapsedTime=parameter.getElapsedTime();
        this.mSoftButtonsBarHeight=parameter.getSoftButtonsBarHeight();
        this.mCurrentRotation = parameter.getCurrentRotation();
    }

    public TravellingSquareRunnable(TravelllingParameter4 parameter) {
        this.durationMilis = parameter.getDurationMilis();
        this.mBoardView=parameter.getBoardView();
        this.mInterpolator=parameter.getInterpolator();
        this.mTravellingListener=parameter.getTravellingListener();
        this.mHorizontalAlign=parameter.getHorizontalAlign();
        this.mVerticalAlign=parameter.getVerticalAlign();
        this.originFinal = parameter.getOriginFinal();
        this.scaleFinal = parameter.getScaleFinal();
        this.mElapsedTime=parameter.getElapsedTime();
        this.mSoftButtonsBarHeight=parameter.getSoftButtonsBarHeight();

    }

    /**
     * May be called from another thread. Loops stop at their next check, and any pending frame is
     * not written.
     */
    public void setCancel(boolean cancel){
        this.cancel=cancel;
    }

    @Override
    public void run() {

        try {
            if (mTravellingListener != null) {
                mTravellingListener.onStartTravelling();
            }

            // The no-hotspot path uses scaleFinal and originFinal, which only the
            // TravelllingParameter4 constructor sets.
            if (hotspot == null) {
                //Si no hay hotspot, hacemos solo la animación de zoom para centrar
                makeTravelling(scaleFinal,originFinal,false);
            } else {
                //Leemos todos los datos del hotspot
                float scaleFinal = getScaleFinal(hotspot);
                PointF originFinal;
                // Given final width and height choose the origin that always honours the
                // alignment. Otherwise alignment only acts on the longer side of the view.
                if (hotspot.getWidthFinal() > 0 && hotspot.getHeightFinal() > 0) {
                    originFinal = getFinalOriginPointAlignedOnBothAxes(hotspot, scaleFinal);
                } else {
                    originFinal = getFinalOriginPoint(hotspot, scaleFinal);
                }
                makeTravelling(scaleFinal, originFinal, true);
            }
        } finally {
            // Runs even when an animation throws, so the board is never left flagged as moving.
            mBoardView.IsMoving(false);
        }
    }

    private void makeTravelling(float scaleFinal, PointF originFinal, boolean usarCoordsHotspot) {

        float[] translationInc;
        PointF originPoint = mBoardView.getOriginPoint();
        float scaleFactor = mBoardView.getScaleFactor();
        float scaleInc;

        int[] out = new int[2];
        if (usarCoordsHotspot) {
            mBoardView.getBoardLocationOnScreen(out);
        }

        translationInc = getTranslationInc(originFinal, usarCoordsHotspot);
        scaleInc = scaleFinal - scaleFactor;


        // Rounded differences of zero start no animation and leave IsMoving untouched, but
        // onEndTravelling still fires.
        if (Helper.Round(translationInc[0], 3) != 0 || Helper.Round(translationInc[1], 3) != 0 || Helper.Round(scaleInc, 3) != 0) {

            mBoardView.IsMoving(true);
            //traslada al origen cuadrado sin tener en cuenta la posible rotación de la imagen
            Log.i("Rotación","Desplazamiento previo. x=" + translationInc[0] + ",y=" +translationInc[1]);
            doTraslateAnimation(translationInc, scaleInc, scaleFactor,originPoint);
            // This runs after the main translation because it reads the matrix that translation
            // left on the board. If cancel is already set, its loop does not run.
            if (hotspot != null) {
                dotranslateExtraRotationAnimation();
            }

        }

        // The values are read back so the listener gets the state actually reached, which is short
        // of the target after a cancel or a time cut.
        originPoint = mBoardView.getOriginPoint();
        scaleFactor = mBoardView.getScaleFactor();
        if (mTravellingListener != null) {
            mTravellingListener.onEndTravelling(scaleFactor, originPoint, cancel);
        }


    }

    /**
     * En caso de que en el punto del hotspot la imagen tenga una rotación, es necesario añadir
     * una pequeña traslación al recorrido. Para rotaciones de 90 o 180 grados se aplica además un ajuste manual.
     * @param incTranslation traslación que desplaza al origen cuadrado
     * @param scaleFactor escala inicial
     * @param scaleTotalInc incremento de escala hasta ajustar al cuadrado
     * @param originPoint punto origen de inicio
     */
    public float[] modifyIncTranslateByRotation(float[] incTranslation, float scaleFactor, float scaleTotalInc, PointF originPoint) {
        //calculamos el ángulo que hay que rotar
        float rotacionRequerida = this.getRotationToExecute(hotspot, mCurrentRotation);

        // With no rotation the caller's array comes back unchanged. Otherwise it is modified in
        // place and returned.
        if (rotacionRequerida == 0) {
            return incTranslation;
        }

        Matrix matrizModificada = new Matrix();

        PointF parcialOrigin = new PointF(originPoint.x + incTranslation[0], originPoint.y + incTranslation[1]);
        matrizModificada.postTranslate(parcialOrigin.x, parcialOrigin.y);
        // This builds the matrix expected at the end of the translation, before any rotation is
        // added.
        matrizModificada.postScale(scaleFactor + scaleTotalInc, scaleFactor + scaleTotalInc, parcialOrigin.x, parcialOrigin.y);

        //En teoría, con estos tres pasos tenemos la imagen ya rotada
        matrizModificada.postRotate((float) mCurrentRotation, mBoardView.getWidth() / 2, mBoardView.getHeight() / 2);
        matrizModificada.postRotate(rotacionRequerida, mBoardView.getWidth() / 2, mBoardView.getHeight() / 2);

        //Ya la tenemos rotada. Hacemos la comprobación.
        float[] rotado = Helper.getMinCoordsReales(matrizModificada, (View) mBoardView);
        Log.i("ajusteRotación","El origen al rotar será x=" + rotado[0] + ",y=" + rotado[1] + "; debería ser x=" + hotspot.getOrigin0X() + "y=" + hotspot.getOrigin0Y());


        float[] originRotFinal = new float[2];
        float[] originFinal = new float[2];
        float[] ajusteRotacion = new float[2];
        //Desrotamos para obtener las diferencias
        matrizModificada.postRotate(-rotacionRequerida, mBoardView.getWidth() / 2, mBoardView.getHeight() / 2);



        originRotFinal[0] = rotado[0];
        originRotFinal[1] = rotado[1];
        matrizModificada.mapPoints(originRotFinal);
        originFinal[0] = hotspot.getOrigin0X();
        originFinal[1] = hotspot.getOrigin0Y();
        matrizModificada.mapPoints(originFinal);

        // The difference between the measured minimum corner and the hotspot origin, both mapped,
        // is the extra offset.
        ajusteRotacion[0] = -originFinal[0]+originRotFinal[0];
        ajusteRotacion[1] = -originFinal[1]+originRotFinal[1];

        //encontramos un fallo para imágenes rotadas 90 o 180,
        // por lo que tenemos que ajustarlo manualmente
        if (hotspot.getRotation() == 90) {
            // Fixed offsets for 90 and 180 degrees. For example, width 1080 and height 1920 give
            // -270, or +840 for 180.
            ajusteRotacion[0] -= mBoardView.getWidth() / 4;
        } else if (hotspot.getRotation() == 180) {
            ajusteRotacion[0] -=(mBoardView.getWidth() - mBoardView.getHeight());
        }



        incTranslation[0] += ajusteRotacion[0];
        incTranslation[1] += ajusteRotacion[1];
        return incTranslation;
    }

    /**
     * Función que sirve para calcular la posición origen de destino del recorrido según el objeto hotspot.
     * Para realizar el cálculo, se basa en la escala final del recorrido. De esta forma, nos permite
     * obtener un punto de destino sólo en función de la escala.
     * @param originPoint punto origen de inicio
     * @param translation traslación necesaria desde la vista inicial
     * @param scaleTotalInc cantidad de escala a aumentar
     * @param scaleInc escala inicial
     * @param origin punto origen del hotspot
     */
    public PointF modifyFinalPointRotation(PointF originPoint, float[] translation, float scaleTotalInc, float scaleInc, PointF origin) {
        //calculamos el ángulo que hay que rotar
        float rotacionRequerida = this.getRotationToExecute(hotspot, mCurrentRotation);
        Log.i("NewOriginPoint","-----------------------------------");
        PointF originFinal;
        float[] originFinal2 = new float[2];

        Matrix matrixGirada = new Matrix();
        PointF parcialOrigin = new PointF(origin.x + translation[0], origin.y + translation[1]);
        matrixGirada.postTranslate(parcialOrigin.x, parcialOrigin.y);
        matrixGirada.postScale(scaleInc + scaleTotalInc, scaleInc + scaleTotalInc, parcialOrigin.x, parcialOrigin.y);

        //En teoría, con estos tres pasos tenemos la imagen ya rotada
        matrixGirada.postRotate((float) mCurrentRotation, mBoardView.getWidth() / 2, mBoardView.getHeight() / 2);
        matrixGirada.postRotate(rotacionRequerida, mBoardView.getWidth() / 2, mBoardView.getHeight() / 2);


        //Obtenemos las coordenadas mínimas reales de la matriz rotada.
        float[] origenGiradoMinCoordinate = Helper.getMinCoordsReales(matrixGirada, (View) mBoardView);

        originFinal2[0] = origenGiradoMinCoordinate[0];
        originFinal2[1] = origenGiradoMinCoordinate[1];
        //Mapeamos las nuevas coordenadas finales, las cuales tendrán rotación
        matrixGirada.mapPoints(originFinal2);

        //Obtenemos las coordenadas finales del origen del hotspot cuadrado, sin tener en cuenta
        //ninguna posible rotación de la imagen.
        float [] originFinalXY = new float[2];
        float [] nuevoOrigen = new float[2];
        originFinalXY[0] = hotspot.getOrigin0X();
        originFinalXY[1] = hotspot.getOrigin0Y();
        matrixGirada.mapPoints(originFinalXY);


        //ajustamos el origen sacándole la diferencia. De esta forma, en vez de tener rotación
        // moveremos sólo traslación, lo cual es mucho más simple.
        nuevoOrigen[0] = -originFinalXY[0]+originFinal2[0];
        nuevoOrigen[1] = -originFinalXY[1]+originFinal2[1];

        //encontramos un fallo para imágenes rotadas 90 o 180,
        // por lo que tenemos que ajustarlo manualmente
        if (hotspot.getRotation() == 90) {
            nuevoOrigen[0] -= mBoardView.getWidth() / 4;
        } else if (hotspot.getRotation() == 180) {
            nuevoOrigen[0] -=(mBoardView.getWidth() - mBoardView.getHeight());
        }

        matrixGirada.postTranslate(nuevoOrigen[0],nuevoOrigen[1]);

        float [] correcto = Helper.getMinCoordsReales(matrixGirada,(View) mBoardView);
        Log.i("NewOriginPoint","Con la matriz ROTADA, la mínima real sería. x="  +correcto[0] + ",y=" + correcto[1]);
        // The required rotation is undone before measuring again, so the new hotspot origin is in
        // the unrotated frame.
        matrixGirada.postRotate(-rotacionRequerida, mBoardView.getWidth() / 2, mBoardView.getHeight() / 2);

        correcto = Helper.getMinCoordsReales(matrixGirada,(View) mBoardView);
        Log.i("NewOriginPoint","Con la matriz SIN ROTAR, la mínima real sería. x="  +correcto[0] + ",y=" + correcto[1]);

        // This keeps the original hotspot's size and rotation and reuses its final scale.
        Hotspot newHotspot = new Hotspot(correcto[0],correcto[1],hotspot.getWidth0(),hotspot.getHeight0(),hotspot.getRotation());
        originFinal = getFinalOriginPoint(newHotspot,getScaleFinal(hotspot));
        return originFinal;

    }

    public float[] getExtraRotationTraslation() {
        float[] ajuste = new float[2];
        // The result is (0,0) when the hotspot has no rotation, and the animation then returns
        // early.
        if (hotspot.getRotation() != 0) {
            float rotacionRequerida = this.getRotationToExecute(hotspot, mCurrentRotation);

            Matrix matrizModificada = new Matrix();
            // The matrix is copied, so measuring does not move the board.
            matrizModificada.set(mBoardView.getCurrentMatrix());
            matrizModificada.postRotate(rotacionRequerida, mBoardView.getWidth() / 2, mBoardView.getHeight() / 2);
            float[] rotado = Helper.getMinCoordsReales(matrizModificada, (View) mBoardView);


            float[] originRotFinal = {rotado[0], rotado[1]};
            float[] originFinal = {hotspot.getOrigin0X(),hotspot.getOrigin0Y()};
            matrizModificada.mapPoints(originFinal);
            matrizModificada.mapPoints(originRotFinal);

            ajuste[0] = -originFinal[0] + originRotFinal[0];
            ajuste[1] = -originFinal[1] + originRotFinal[1];
            if (hotspot.getRotation() == 90) {
                ajuste[0] -= mBoardView.getWidth() / 4;
            } else if (hotspot.getRotation() == 180) {
                ajuste[0] -=(mBoardView.getWidth() - mBoardView.getHeight());
            }
        }

        return ajuste;
    }
    private void dotranslateExtraRotationAnimation() {
        float deltaT = 0;
        float overlapDeltaT = 0;
        boolean runningAnimation = true;

        float rotacionRequerida = getRotationToExecute(hotspot,mCurrentRotation);

        float [] translation = getExtraRotationTraslation();

        // Nothing to animate. This also skips the before and after logs.
        if (translation[0]==0 && translation[1] == 0){
            return;
        }

        float [] minReal = Helper.getMinCoordsReales(mBoardView.getCurrentMatrix(),(View)mBoardView);
        Log.i("NewOriginPoint","En extraRotationAnimation, el origen antes de la extra es (reales): x="  +minReal[0] + ",y=" + minReal[1]);

        PointF originReal = Helper.getOriginPoint(mBoardView.getCurrentMatrix(),(View)mBoardView);
        Log.i("NewOriginPoint","En extraRotationAnimation, el origen antes de la extra es (ventana): x="  +originReal.x + ",y=" + originReal.y);
        Log.i("NewOriginPoint","En extraRotationAnimation, translation: x="  +translation[0] + ",y=" + translation[1]);

        long startTime = System.currentTimeMillis();

        while (runningAnimation && !cancel) {
            Matrix matrixAntes;
            float[] origenRotado;
            long currentMillis = System.currentTimeMillis();
            deltaT = (currentMillis - startTime);

            // A zero or negative duration forces deltaT to 2. It is clamped to 1 below, so a
            // single frame jumps straight to the end.
            if (durationMilis > 0) {
                deltaT = deltaT / durationMilis;

            } else {
                deltaT = 2;
            }
            if (deltaT > 1) {
                runningAnimation = false;
                deltaT = 1;
            }

            float newDeltaT = mInterpolator.getInterpolation(deltaT);
            float yaProcesado = overlapDeltaT;
            // This loop is incremental. Each frame starts from the board's current matrix, so only
            // the growth in interpolated progress since the last frame is applied. For example,
            // progress 0.3 then 0.5 adds 0.2 of the translation. The increments sum to the last
            // interpolated value.
            float incDeltaT = newDeltaT - yaProcesado;
            overlapDeltaT += incDeltaT;


            matrixAntes = new Matrix(mBoardView.getCurrentMatrix());

            // The offset is applied between a rotation by the required angle and its inverse. This
            // moves the image along the rotated axes, where getExtraRotationTraslation measured
            // it, and leaves the net rotation unchanged.
            matrixAntes.postRotate(rotacionRequerida, mBoardView.getWidth() / 2, mBoardView.getHeight() / 2);
            matrixAntes.postTranslate(translation[0] * incDeltaT, translation[1] * incDeltaT);
            matrixAntes.postRotate(-rotacionRequerida, mBoardView.getWidth() / 2, mBoardView.getHeight() / 2);

            // cancel is checked again because another thread can set it after the loop test. Once
            // it is set, no further matrix is written to the board.
            if (!cancel) {
                mBoardView.getCurrentMatrix().set(matrixAntes);
            }
            if (mTravellingListener != null) {
                // Extra rotation frames report -1 and a null origin, so listeners must accept
                // both.
                mTravellingListener.onFrameTravelling(-1, null);
            }
            //el tiempo máximo se compara con los milisegundos transcurridos
            if ((mElapsedTime > 0) && (currentMillis - startTime > mElapsedTime)) {
                break;
            }

            // No sleep is taken on the last frame. An interrupt is swallowed, so only cancel or
            // the time limits end the loop.
            if (deltaT < 1f) {
                try {
                    Thread.sleep(5);
                    Thread.yield();
                } catch (InterruptedException e) {
                }
            }

            origenRotado = Helper.getMinCoordsReales(matrixAntes, (View) mBoardView);

            float x = origenRotado[0];


        }
        originReal = Helper.getOriginPoint(mBoardView.getCurrentMatrix(),(View)mBoardView);
        Log.i("NewOriginPoint","En extraRotationAnimation, después de rotar, el origen antes de la extra es (ventana): x="  +originReal.x + ",y=" + originReal.y);
    }

    /**
     * Nos permite obtener la traslación que debe hacerse desde las coordenadas reales del origen
     * de la imagen hasta el origen final en coordenadas reales
     * @param originFinal origen destino
     * @param usarCoordsHotspot si el origen ha sido dado sin translación
     */
    public float[] getTranslationInc(PointF originFinal, boolean usarCoordsHotspot) {

        float[] translationInc;
        int[] out = new int[2];
        PointF originPoint = mBoardView.getOriginPoint();
        if (usarCoordsHotspot) {
            mBoardView.getBoardLocationOnScreen(out);
        }
        // For example, location (0,100), target (-50,-20) and current origin (10,10) give
        // (-60,70). Without hotspot coordinates the location stays (0,0).
        translationInc = new float[]{out[0] + originFinal.x - originPoint.x, out[1] + originFinal.y - originPoint.y};

        return translationInc;
    }

    /**
     * Obtiene la matriz resultante del recorrido partiendo del origen y la escala dados. Si no hay
     * desplazamiento ni cambio de escala, devuelve null.
     * @param originPoint origen de partida
     * @param scaleFactor escala de partida
     */
    public Matrix getMatrixAfterTravelling(PointF originPoint, float scaleFactor){

        PointF tempOriginFinal;
        float tempScaleFinal;
        boolean usarCoordsHotspot ;
        if (hotspot == null) {
            //Si no hay hotspot, hacemos solo la animación de zoom para centrar
            tempScaleFinal = scaleFinal;
            tempOriginFinal = originFinal;
            usarCoordsHotspot =  false;
        } else {
            //Leemos todos los datos del hotspot
            tempScaleFinal = getScaleFinal(hotspot);
            if (hotspot.getWidthFinal() > 0 && hotspot.getHeightFinal() > 0) {
                tempOriginFinal = getFinalOriginPointAlignedOnBothAxes(hotspot, tempScaleFinal);
            } else {
                tempOriginFinal = getFinalOriginPoint(hotspot, tempScaleFinal);
            }
            usarCoordsHotspot =  true;
        }

        int[] out = new int[2];
        if (usarCoordsHotspot) {
            mBoardView.getBoardLocationOnScreen(out);
        }

        float[] translationInc = new float[]{out[0] + tempOriginFinal.x - originPoint.x, out[1] + tempOriginFinal.y - originPoint.y};
        float scaleIncTotal = tempScaleFinal - scaleFactor;

        // Stays null when the rounded translation and scale differences are all zero.
        Matrix matrizModificada = null;

        if (Helper.Round(translationInc[0], 3) != 0 || Helper.Round(translationInc[1], 3) != 0 || Helper.Round(scaleIncTotal, 3) != 0) {
            //creamos matriz a modificar
            matrizModificada = new Matrix();

            //proporción del recorrido realizada en el tiempo máximo permitido
            float scaleInc = 1;
            // This is the fraction of the path reached when mElapsedTime cuts the animation short.
            // For example, 400 of 1000 ms gives getInterpolation(0.4).
            if (mElapsedTime > 0 && durationMilis > 0 && durationMilis > mElapsedTime) {
                scaleInc = mInterpolator.getInterpolation(Math.min(mElapsedTime / durationMilis, 1f));
            }

            // Same translate-then-scale construction as the animation frames, but without
            // rotation.
            PointF origin = new PointF(originPoint.x + translationInc[0] * scaleInc, originPoint.y + translationInc[1] * scaleInc);
            float newScaleFactor = scaleFactor + scaleIncTotal * scaleInc;

            matrizModificada.postTranslate(origin.x, origin.y);
            matrizModificada.postScale(newScaleFactor, newScaleFactor, origin.x, origin.y);
        }

        return matrizModificada;

    }

    /**
     * Obtenemos la escala final a la que debe llegar la imagen para hacer que el hotspot ocupe lo máximo en pantalla, mostrando el contenido
     * entero de ella.
     * @param hotspot
     */
    private float getScaleFinal(Hotspot hotspot) {
        float finalScale;
        // The smaller ratio makes both sides of the hotspot fit. For example, 1000/200 = 5 and
        // 600/200 = 3 give 3.
        if (hotspot.getWidthFinal() > 0 && hotspot.getHeightFinal() > 0) {
            //Si el tamaño de pantalla final está especificado, se obtiene la escala con el alto y el
            //ancho y se coge el menor de ellos
            float scaleW = hotspot.getWidthFinal() / hotspot.getWidth0();
            float scaleH = hotspot.getHeightFinal() / hotspot.getHeight0();
            finalScale = scaleW <= scaleH ? scaleW : scaleH;
        } else {
            //Si el tamaño final de pantalla no está especificado, lo derivamos en función del layout
            if (mBoardView.getWidth() - mBoardView.getCustomPaddingRight() < mBoardView.getHeight() - mBoardView.getCustomPaddingBottom()) {
                finalScale = (mBoardView.getWidth() - mBoardView.getCustomPaddingRight()) / hotspot.getWidth0();
            } else {
                finalScale = (mBoardView.getHeight() - mBoardView.getCustomPaddingBottom()) / hotspot.getHeight0();
            }
        }
        finalScale = correctFinalScale(finalScale);
        return finalScale;
    }

    /**
     * Función que nos permite corregir la escala final para evitar que la imagen se haga muy grande
     * o muy pequeña con respecto a lo que queremos:
     *      - El tamaño mínimo que debe tener una imagen es el mayor entre su tamaño original y el de la pantalla.
     *      - El tamaño máximo es el mayor entre ese mínimo y el tamaño de la imagen a la escala máxima.
     * @param finalScale escala final deseada
     */
    private float correctFinalScale(float finalScale) {
        float desiredWidth = mBoardView.getWidthPicture() * finalScale;
        float desiredHeight = mBoardView.getHeightPicture() * finalScale;

        float minWidth = Math.max(mBoardView.getWidthPicture(), mBoardView.getWidth());
        float minHeight = Math.max(mBoardView.getHeightPicture(), mBoardView.getHeight());
        float maxWidth = Math.max(minWidth, mBoardView.getWidthPicture() * mBoardView.getMaxScale());
        float maxHeight = Math.max(minHeight, mBoardView.getHeightPicture() * mBoardView.getMaxScale());
        // Clamping happens only when both sides are out of range; the smaller ratio is then
        // chosen. For example, picture 1000x500, view 800x1200 and max scale 4 give max 4000x2000.
        // Scale 5 becomes 4, and scale 0.5 becomes min(1000/1000, 1200/500) = 1.
        if (desiredWidth > maxWidth && desiredHeight > maxHeight) {
            float maxFinalScaleW = maxWidth / mBoardView.getWidthPicture();
            float maxFinalScaleH = maxHeight / mBoardView.getHeightPicture();
            finalScale = maxFinalScaleW <= maxFinalScaleH ? maxFinalScaleW : maxFinalScaleH;
        } else if (desiredWidth < minWidth && desiredHeight < minHeight) {
            float minFinalScaleW = minWidth / mBoardView.getWidthPicture();
            float minFinalScaleH = minHeight / mBoardView.getHeightPicture();
            finalScale = minFinalScaleW <= minFinalScaleH ? minFinalScaleW : minFinalScaleH;
        }
        return finalScale;
    }

    /**
     * Obtenemos el origen final (el destino) ajustando el cuadrado al máximo, abarcando tota la pantalla.
     * @param target
     * @param finalScale
     */
    private PointF getFinalOriginPointAlignedOnBothAxes(Hotspot target, float finalScale) {
        //cogemos el origen del hotspot original y lo escalamos.
        //Este valor es lo que debe trasladarse la imagen para que el origen de destino
        //del hotspot quede al mismo nivel del origen del Board
        PointF finalOrigin = new PointF(-target.getOrigin0X() * finalScale, -target.getOrigin0Y() * finalScale);

        //posibles ajustes en el ancho
        switch (mHorizontalAlign) {
            default:
                break;
            case CENTER:
                // Half of the space left over is added. For example, (1080 - 0 - 200 * 3) / 2 =
                // 240.
                float blankSpaceW = (mBoardView.getWidth() - mBoardView.getCustomPaddingRight() - (target.getWidth0() * finalScale)) / 2;
                finalOrigin.x = finalOrigin.x + blankSpaceW;
                break;
            case RIGHT:
                blankSpaceW = (mBoardView.getWidth() - mBoardView.getCustomPaddingRight() - (target.getWidth0() * finalScale));
                finalOrigin.x = finalOrigin.x + blankSpaceW;
                break;
        }

        //posibles ajustes en el alto
        switch (mVerticalAlign) {
            default:
                break;
            case CENTER:
                float blankSpaceH = (mBoardView.getHeight() - mBoardView.getCustomPaddingBottom() - (target.getHeight0() * finalScale)) / 2;
                finalOrigin.y = finalOrigin.y + blankSpaceH;
                break;
            case BOTTOM:
                blankSpaceH = (mBoardView.getHeight() - mBoardView.getCustomPaddingBottom() - (target.getHeight0() * finalScale));
                finalOrigin.y = finalOrigin.y + blankSpaceH;
                break;
        }

        finalOrigin = correctFinalPoint(finalOrigin, finalScale);
        return finalOrigin;
    }

    /**
     * Obtenemos el origen final (el destino) aplicando los ajustes de destino de forma inteligente, partiendo del origen del hotspot
     * y la escala del mismo, más sus posibles opciones de ajustes.
     * Sólo se centra horizontalmente si el ancho disponible es mayor que el alto, y verticalmente si el alto disponible es mayor que el ancho.
     * @param target
     * @param finalScale
     */
    private PointF getFinalOriginPoint(Hotspot target, float finalScale) {

        //cogemos el origen del hotspot original y lo escalamos.
        //Este valor es lo que debe trasladarse la imagen para que el origen de destino
        //del hotspot quede al mismo nivel del origen del Board
        PointF finalOrigin = new PointF(-target.getOrigin0X() * finalScale, -target.getOrigin0Y() * finalScale);

        //posibles ajustes en el ancho
        switch (mHorizontalAlign) {
            default:
                break;
            case CENTER:
                // Here alignment applies only along the longer available side. The other side
                // keeps the hotspot's corner on the origin before correctFinalPoint.
                if (mBoardView.getWidth() - mBoardView.getCustomPaddingRight() > mBoardView.getHeight() - mBoardView.getCustomPaddingBottom()) {
                    float blankSpaceW = (mBoardView.getWidth() - mBoardView.getCustomPaddingRight() - (target.getWidth0() * finalScale)) / 2;
                    finalOrigin.x = finalOrigin.x + blankSpaceW;
                }
                break;
            case RIGHT:
                if (mBoardView.getWidth() - mBoardView.getCustomPaddingRight() > mBoardView.getHeight()) {
                    float blankSpaceW = (mBoardView.getWidth() - mBoardView.getCustomPaddingRight() - (target.getWidth0() * finalScale));
                    finalOrigin.x = finalOrigin.x + blankSpaceW;
                }
                break;
        }

        //posibles ajustes en el alto
        switch (mVerticalAlign) {
            default:
                break;
            case CENTER:
                if (mBoardView.getWidth() - mBoardView.getCustomPaddingRight() < mBoardView.getHeight() - mBoardView.getCustomPaddingBottom()) {
                    float blankSpaceH = (mBoardView.getHeight() - mBoardView.getCustomPaddingBottom() - (target.getHeight0() * finalScale)) / 2;
                    finalOrigin.y = finalOrigin.y + blankSpaceH;
                }
                break;
            case BOTTOM:
                if (mBoardView.getWidth() < mBoardView.getHeight() - mBoardView.getCustomPaddingBottom()) {
                    float blankSpaceH = (mBoardView.getHeight() - mBoardView.getCustomPaddingBottom() - (target.getHeight0() * finalScale));
                    finalOrigin.y = finalOrigin.y + blankSpaceH;
                }
                break;
        }

        finalOrigin = correctFinalPoint(finalOrigin, finalScale);
        return finalOrigin;
    }

    /**
     * Realiza la animación de la interpolación de la traslación y del escalado.
     * La rotación actual se aplica en cada frame sin interpolar.
     * @param translationInc
     * @param scaleIncTotal
     * @param scaleFactor
     * @param originPoint
     */
    private Matrix doTraslateAnimation(float[] translationInc, float scaleIncTotal, float scaleFactor, PointF originPoint) {
        // Returns the last matrix built, or null if cancel was set before the first frame.
        Matrix matrizModificada = null;
        long startTime = System.currentTimeMillis();
        float scaleInc;
        float deltaT = 0;
        boolean runningAnimation = true;

        while (runningAnimation && !cancel) {
            //creamos matriz a modificar
            matrizModificada = new Matrix();

            long currentMillis = System.currentTimeMillis();
            deltaT = (currentMillis - startTime);

            if (durationMilis > 0) {
                deltaT = deltaT / durationMilis;

            } else {
                deltaT = 2;
            }
            if (deltaT > 1) {
                runningAnimation = false;
                deltaT = 1;
            }

            //sacamos delta y resolución asociado al tiempo restante de recorrido
            scaleInc = mInterpolator.getInterpolation(deltaT);
            // Unlike the extra rotation loop, every frame is rebuilt from the starting origin and
            // scale, so frames do not accumulate. For example, scale 1, total increment 2 and
            // progress 0.5 give scale 2.
            float scaleFactorParcial = scaleFactor + (scaleIncTotal * scaleInc);
            PointF originPointParcial = new PointF(originPoint.x + (translationInc[0] * scaleInc), originPoint.y + (translationInc[1] * scaleInc));
            Log.i("NewOriginPoint","pointToTranslate x=" + originPointParcial.x + ",y=" + originPointParcial.y);

            matrizModificada.postTranslate(originPointParcial.x, originPointParcial.y);
            // Translating and then scaling about that same point keeps the image's top-left at
            // originPointParcial at every scale.
            matrizModificada.postScale(scaleFactorParcial, scaleFactorParcial, originPointParcial.x, originPointParcial.y);
            Log.i("TravRunnable","Leemos rotación actual =" + mCurrentRotation);
            // The current rotation is applied about the view centre on every frame without
            // interpolation, so the rotation itself never animates here.
            matrizModificada.postRotate((float) mCurrentRotation, mBoardView.getWidth() / 2, mBoardView.getHeight() / 2);


            // Same late check as in the extra rotation loop. A cancel that arrives mid-frame keeps
            // this frame off the board.
            if (!cancel) {
                mBoardView.getCurrentMatrix().set(matrizModificada);
            }
            if (mTravellingListener != null) {
                mTravellingListener.onFrameTravelling(scaleFactorParcial, originPointParcial);
            }
            //el tiempo máximo se compara con los milisegundos transcurridos
            if ((mElapsedTime > 0) && (currentMillis - startTime > mElapsedTime)) {
                break;
            }

            if (deltaT < 1f) {
                try {
                    Thread.sleep(5);
                    Thread.yield();
                } catch (InterruptedException e) {
                }
            }

        }

        return matrizModificada;

    }
    /**
     * Works in screen coordinates by adding the board location first and removing it at the end. A
     * picture wider than the view keeps its left edge at or left of the board's left edge and its
     * right edge at or right of the board's right edge. A narrower one is centred.
     */
    private PointF correctFinalPoint(PointF finalOrigin, float scaleFinal) {


        int[] boardLocation = new int[2];
        mBoardView.getBoardLocationOnScreen(boardLocation);

        float displayHEnd = mBoardView.getWidthPicture() * scaleFinal + mBoardView.getCustomPaddingRight();
        float displayVEnd = mBoardView.getHeightPicture() * scaleFinal + mBoardView.getCustomPaddingBottom();

        finalOrigin.set(finalOrigin.x + boardLocation[0], finalOrigin.y + boardLocation[1]);

        if (displayHEnd > mBoardView.getWidth()) {
            if (mBoardView.getCustomPaddingRight() > 0) {
                // With right padding, the left edge is pulled back to the board's left only when
                // the picture fits once the padding is removed, Helper does not report it centred,
                // and it sits right of the board's left. Otherwise the origin is kept as is.
                if (displayHEnd - mBoardView.getCustomPaddingRight() > mBoardView.getWidth()
                        || Helper.isHorizontalCentered(mBoardView, finalOrigin, boardLocation)
                        || finalOrigin.x <= boardLocation[0]) {

                } else {
                    finalOrigin.x = boardLocation[0];
                }
            } else {
                if (finalOrigin.x > boardLocation[0]) {
                    finalOrigin.x = boardLocation[0];
                }
            }
            if (finalOrigin.x + displayHEnd < boardLocation[0] + mBoardView.getWidth()) {
                // Worked numbers: width 1080, displayHEnd 2000 and x -1000 leave the right edge at
                // 1000, so x becomes 1080 - 2000 = -920.
                finalOrigin.x = boardLocation[0] + mBoardView.getWidth() - displayHEnd;
            }
        } else {
            // Worked numbers: width 1080 and displayHEnd 880 put x 100 right of the board's left.
            finalOrigin.x = boardLocation[0] + ((mBoardView.getWidth() - displayHEnd) / 2);
        }
        if (displayVEnd > mBoardView.getHeight()) {
            if (mBoardView.getCustomPaddingBottom() > 0) {
                if (displayVEnd - mBoardView.getCustomPaddingBottom() > mBoardView.getHeight()
                        || Helper.isVerticalCentered(mBoardView, finalOrigin, boardLocation)
                        || finalOrigin.y <= boardLocation[1]) {

                } else {
                    finalOrigin.y = boardLocation[1];
                }
            } else {
                if (finalOrigin.y > boardLocation[1]) {
                    finalOrigin.y = boardLocation[1];
                }
            }
            if (mBoardView.getCustomPaddingBottom() > 0) {
                // With bottom padding, the bottom edge is allowed to reach below the view by
                // mSoftButtonsBarHeight.
                if (finalOrigin.y + displayVEnd < boardLocation[1] + mBoardView.getHeight() + mSoftButtonsBarHeight) {
                    finalOrigin.y = boardLocation[1] + mBoardView.getHeight() - displayVEnd + mSoftButtonsBarHeight;
                }
            } else {
                if (finalOrigin.y + displayVEnd < boardLocation[1] + mBoardView.getHeight()) {
                    finalOrigin.y = boardLocation[1] + mBoardView.getHeight() - displayVEnd;
                }
            }
        } else {
            // A picture shorter than the view is centred in the space below the bottom padding.
            // For example, height 1000, padding 100 and displayVEnd 600 give y = 100 + (1000 - 600
            // - 100) / 2 = 250.
            finalOrigin.y = boardLocation[1] + mBoardView.getCustomPaddingBottom() + (mBoardView.getHeight() - displayVEnd - mBoardView.getCustomPaddingBottom()) / 2;
        }
        finalOrigin.set(finalOrigin.x - boardLocation[0], finalOrigin.y - boardLocation[1]);

        return finalOrigin;
    }

    /**
     * Nos permite obtener la cantidad en grados que se debe rotar la imagen para realizar alineación.
     * @param target
     * @param rotation0
     */
    public float getRotationToExecute(Hotspot target, float rotation0) {
        float rotationFinal = target.getRotation();
        float rotationToExecute = rotationFinal - rotation0;
        // Returning early matters: with a zero difference and a positive rotation0, the +360 wrap
        // below would otherwise turn "no rotation" into a full turn.
        if (rotationToExecute == 0) {
            return 0;
        }
        // Worked numbers: target 90 from 0 gives 90; target 270 from 0 gives 270, then 270 > 180
        // so -90; target 0 from 90 gives -90, which is below 90 so 270, and 270 - 90 = 180 is not
        // above 180, so 270 stays.
        if (rotationToExecute < rotation0) {
            rotationToExecute =  rotationToExecute + 360;
        }
        if (rotationToExecute - rotation0 > 180) {
            rotationToExecute = rotationToExecute - 360;
        }
        return rotationToExecute;
    }


    /**
     * Listeners del recorrido. Permite definir un objeto en el cual declarar las acciones a
     * realizar en el inicio, en el final y en cada frame del recorrido.
     */
    public interface OnTravellingListener {

        void onStartTravelling();

        /**
         * Called from the thread running run(). Extra rotation frames pass -1 and null.
         */
        void onFrameTravelling(float scaleFactor, PointF origin);

        /**
         * canceled carries cancel at the end. It is false when only mElapsedTime stopped the
         * animation.
         */
        void onEndTravelling(float scaleFactor, PointF origin, boolean canceled);
    }

}
