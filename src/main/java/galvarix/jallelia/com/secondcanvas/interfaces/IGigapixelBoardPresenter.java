package galvarix.jallelia.com.secondcanvas.interfaces;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.util.animations.CenteringGigapixelRunnable;
import galvarix.jallelia.com.secondcanvas.util.animations.ScalingGigapixelRunnable;

/**
 * Interfaz para definir un intermediario para el board de Gigapixel
 */
public interface IGigapixelBoardPresenter {
    /*
            ****************************************************************************************
            MARK: Metodos de Interfaz
            ****************************************************************************************
    */

    /**
     * Metodo para liberar recursos del componente
     */
    void dispose();

    /**
     * Metodo para inicializar valores necesarios para utilzar el presenter
     *
     * @param rFullScreen true si debe mostrar imagen en toda pantalla
     */
    void initialize(boolean rFullScreen);

    /**
     * Metodo para inicializar descarga de imagenes por cada nivel
     *
     * @param rHorizontalPossition offset horizontal para desplazar la imagen
     * @param rVerticalPossition   offset vertical para desplazar la imagen
     * @param rRectangulo          rectangulo de la imagen con el zoom establecido
     */
    void downloadImagesLevel(float rHorizontalPossition, PointF rVerticalPossition, RectF rRectangulo);

    /**
     * Metodo para comenzar la descarga de una imagen con cierta prioridad
     *
     * @param rUrl         path de la imagen
     * @param rHighQuality true si es alta prioridad
     */
    void onStartImageDownload(String rUrl, boolean rHighQuality);

    /**
     * Metodo para obtener el bitmap descargado para ser dibujado en el board
     *
     * @param rPathImage path absoluto de la imagen descargada
     * @param rError     true si hubo error en la descarga
     */
    void onEndImageDownload(String rPathImage, boolean rError);

    /**
     * Metodo para indicar que es necesario un invalidate sobre el board
     */
    void needInvalidate();

    /**
     * Metodo para indicar que es necesario un postInvalidate sobre el board
     */
    void needPostInvalidate();

    /**
     * Metodo para dibujar los bitmap que tiene el board
     *
     * @param canvas canvas donde dibujar el bitmap
     */
    void drawBitmaps(Canvas canvas);

    /**
     * Metodo para procesar drag event
     *
     * @param rPosXToMove   desplazamiento de posicion en x
     * @param rPosYToMove   desplazamiento de posicion en y
     */
    void processDragEvent(float rPosXToMove, PointF rPosYToMove);

    /**
     * Metodo para procesar drag event cuando esta en estado de zoom
     *
     * @param rPosXToMove   desplazamiento de posicion en x
     * @param rPosYToMove   desplazamiento de posicion en y
     */
    void processZoomDragEvent(float rPosXToMove, PointF rPosYToMove);

    /**
     * Metodo para establecer el nivel de la imagen
     */
    void setCurrentLevel();

    void canDelete();

    /**
     * Stops the animations running on the board.
     */
    void cancelAnimations();

    /**
     * Frees every bitmap the presenter holds for drawing.
     */
    void disposeAllBitmaps();

    /**
     * Metodo para indicar que es necesario refrescar el board
     */
    void refresh();

    /**
     * Metodo para indicar que se ejecuto onLowMemory
     */
    void onLowMemory();

    /**
     * Metodo para establecer el modo del board
     */
    void updateModeGigapixel();

    /**
     * Metodo para obtener la matriz despues de ejecutar un travelling
     *
     * @param rHotspot          hotspot que contiene informacion del Travelling
     * @param rDuration         duracion del travelling
     * @param rElapsedTime      tiempo ya transcurrido del travelling
     * @param rHorizontal       tipo de alineacion horizontal
     * @param rVertical         tipo de alineacion vertical
     * @param rCurrentOriginPos posicion origen a donde se dirige la matriz
     * @param rCurrentFactor    factor
     * @return matriz de configuracion del mapa al llegar al hotspot
     */
    Matrix getMatrixAfterTravelling(Hotspot rHotspot, int rDuration, int rElapsedTime, Enumerations.TravellingHorizontalAlign rHorizontal, Enumerations.TravellingVerticalAlign rVertical, PointF rCurrentOriginPos, float rCurrentFactor);

    /**
     * Travelling to a point. The overload below takes a hotspot instead.
     */
    void executeTravelling(PointF rPointFinal, float rFactorScale, int rDuration, int rElapsedTime, Enumerations.TravellingHorizontalAlign rHorizontal, Enumerations.TravellingVerticalAlign rVertical, OnActionTravellingListener rListener);

    /**
     * rInitAnim chooses whether the rotation animation is started.
     */
    void executeRotation(int rRotation, boolean rInitAnim);

    /**
     * Travelling to a hotspot, with the same duration, elapsed time and alignment arguments as
     * the point overload.
     */
    void executeTravelling(Hotspot rPointFinal, int rDuration, int rElapsedTime, Enumerations.TravellingHorizontalAlign rHorizontal, Enumerations.TravellingVerticalAlign rVertical, OnActionTravellingListener rListener);

    /**
     * Stops the travelling started by either executeTravelling overload.
     */
    void stopCurrentTravelling();

    /**
     * Zooms in around rPoint, given in board coordinates.
     */
    void doubleZoom(PointF rPoint);

    /**
     * Shortest of three centering overloads; the longer ones add rPercentage and then an
     * OnCenterListener.
     */
    void centerPostZoom(float rLatitude, PointF rCoordenadas, boolean rIsAnimation, boolean rInitAnim, boolean rUseUserLevel);

    void centerPostZoom(float rLatitude, PointF rCoordenadas, boolean rIsAnimation, boolean rInitAnim, boolean rUseUserLevel, float rPercentage);

    /**
     * The only overload that takes a listener for the centering outcome.
     */
    void centerPostZoom(float rLatitude, PointF rCoordenadas, boolean rIsAnimation, boolean initAnimation, boolean rUseUserLevel, float rPercentage, CenteringGigapixelRunnable.OnCenterListener rListener);

    /**
     * Resets the board and reports through the centering listener.
     */
    void reset(CenteringGigapixelRunnable.OnCenterListener rListener);

    /**
     * rDuration sets the duration of the scaling animation; rListener receives its callbacks.
     */
    void scaleToAdjustScreen(ScalingGigapixelRunnable.OnGigapixelScalingListener rListener, int rDuration);
}
