package galvarix.jallelia.com.secondcanvas.interfaces;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

import galvarix.jallelia.com.secondcanvas.constants.Enumerations;
import galvarix.jallelia.com.secondcanvas.pojo.GigapixelData;
import galvarix.jallelia.com.secondcanvas.pojo.Hotspot;
import galvarix.jallelia.com.secondcanvas.pojo.Mode;
import galvarix.jallelia.com.secondcanvas.util.animations.CenteringGigapixelRunnable;
import galvarix.jallelia.com.secondcanvas.util.animations.ScalingGigapixelRunnable;

/**
 * Interfaz para declarar el componente de image board relacionado con un gigapixel
 */
public interface IGigapixelBoard {
    /*
            ****************************************************************************************
            MARK: Metodos de la Interfaz
            ****************************************************************************************
        */

    /**
     * Metodo para obtener el punto de origen del board
     *
     * @return punto de origen
     */
    PointF getOriginPoint();

    /**
     * Metodo para obtener el ancho del board
     *
     * @return ancho del board
     */
    int getWidth();

    /**
     * Metodo para obtener el alto del board
     *
     * @return alto del board
     */
    int getHeight();

    /**
     * Metodo para obtener el ancho del gigapixel
     *
     * @return ancho del gigapixel
     */
    float getWidthPicture();

    /**
     * Metodo para obtener el alto del gigapixel
     *
     * @return alto del gigapixel
     */
    float getHeightPicture();

    /**
     * Metodo para obtener el factor de escala
     *
     * @return factor de escala
     */
    float getScaleFactor();

    /**
     * Metodo para identificar la matriz actual para calcular tiles visibles
     *
     * @return matriz de zoom
     */
    Matrix getCurrentMatrix();

    /**
     * Metodo para descargar una imagen de un nivel especifico
     *
     * @param rUrl         path de la imagen a descargar
     * @param rHighQuality true si es alta prioridad
     */
    void startImageDownload(String rUrl, boolean rHighQuality);

    /**
     * Metodo para indicar el fin de la descarga de la imagen
     *
     * @param rPathImage path absoluto de la imagen descargada
     * @param rError     true si hubo error en la descarga
     */
    void endImageDownload(String rPathImage, boolean rError);

    /**
     * Metodo para obtener el valor custom de padding
     *
     * @return padding parte derecha
     */
    int getCustomPaddingRight();

    /**
     * Metodo para establecer el valor custom de padding
     *
     * @param rPadding padding parte derecha
     */
    void setCustomPaddingRight(int rPadding);

    /**
     * Metodo para obtener el valor custom de padding
     *
     * @return padding parte inferior
     */
    int getCustomPaddingBottom();

    /**
     * Metodo para establecer el valor custom de padding
     *
     * @param rPadding padding parte inferior
     */
    void setCustomPaddingBottom(int rPadding);

    /**
     * Metodo para obtener el ultimo modo ejecutado
     *
     * @return modo ejecutado
     */
    Mode getLastMode();

    /**
     * Metodo para obtener el modo actual del board
     *
     * @return modo del board
     */
    Mode getMode();

    /**
     * Metodo para establecer el modo del board
     */
    void updateModeGigapixel(Mode rMode);

    /**
     * Metodo para indicar que es necesario refrescar el board
     */
    void refresh();

    /**
     * Metodo para indicar que esta moviendo imagen y no cargar tiles no visibles
     */
    void IsMoving(boolean rIsMoving);

    /**
     * Metodo para obtener el nivel de preload que define el gigapixel
     *
     * @return preload level
     */
    int getPreloadLevel();

    /**
     * Metodo para obtener el componente que se encarga de descargar imagen
     *
     * @return metodo para que informacion de url a descargar
     */
    IDownloaderBitmap getDownloaderBitmapListener();

    /**
     * Metodo para corregir el escalamiento del mapa o imagen
     */
    void correctZoomImage();

    /**
     * Metodo para obtener el valor de zoom maximo permitido
     *
     * @return escala maxima
     */
    float getMaxScale();

    /**
     * Metodo para indicar que es necesario un invalidate sobre el board
     */
    void needInvalidate();

    /**
     * Metodo para indicar que es necesario un postInvalidate sobre el board
     */
    void needPostInvalidate();

    /**
     * Metodo para ejecutar la operacion de hacer double zoom sobre un foco en especifico
     *
     * @param rPoint coordenadas donde ejecutar el doublezoom
     */
    void doubleZoom(PointF rPoint);

    /**
     * Metodo para volver a centrar invocado desde el listener de anuimacion
     *
     * @param rIsAnimation true si es animacion lo que se esta relaizando
     * @param rFactorScale factor de escala modificada durante la animacion
     */
    void centerPostZoom(boolean rIsAnimation, Float rFactorScale);

    /**
     * Metodo para realizar el travelling del mapa a una posicion del board de forma animacion
     *
     * @param rCoordenadas puntos a donde ir
     * @param rFactorScale factor de escala a aplicar en el travelling
     * @param rDuration    duracion del travelling
     * @param rElapsedTime tiempo ya transcurrido del travelling
     * @param rHorizontal  tipo de alineacion horizontal
     * @param rVertical    tipo de alineacion vertical
     * @param rListener    callback listener
     */
    void executeTravelling(PointF rCoordenadas, float rFactorScale, int rDuration, int rElapsedTime, Enumerations.TravellingHorizontalAlign rHorizontal, Enumerations.TravellingVerticalAlign rVertical, OnActionTravellingListener rListener);

    /**
     * Metodo para ejecutar travelling sobre un hotspot de manera animada o invisible
     *
     * @param rHotspot    hotspot que contiene informacion del Travelling
     * @param rDuration   duracion del Travelling
     * @param rElapsedTime tiempo ya transcurrido del Travelling
     * @param rHorizontal tipo de alineacion horizontal
     * @param rVertical   tipo de alineacion vertical
     * @param rListener   callback listener
     */
    void executeTravelling(Hotspot rHotspot, int rDuration, int rElapsedTime, Enumerations.TravellingHorizontalAlign rHorizontal, Enumerations.TravellingVerticalAlign rVertical, OnActionTravellingListener rListener);

    /**
     * Metodo para obtener la rotacion que requiere el board
     *
     * @return configuracion de rotacion
     */
    int getGigapixelRotation();

    /**
     * Metodo para actualizar el valor de la rotacion del gigapixel
     *
     * @param rRotation nueva rotacion
     */
    int updateGigapixelRotation(int rRotation);

    /**
     * Metodo para ejecutar rotacion del board
     *
     * @param rRotation rotacion
     * @param rInitAnim true si es necesario iniciar la animacion
     */
    void executeRotation(int rRotation, boolean rInitAnim);

    /**
     * Metodo para hacer zoom o scale a una imagen
     *
     * @param rScaleListener     Callback del ImageBoard
     * @param rDuration          duracion de la animacion
     */
    void scaleToAdjustScreen(ScalingGigapixelRunnable.OnGigapixelScalingListener rScaleListener, int rDuration);


    /**
     * Metodo para modificar la matriz del board a partir de una matriz de configuracion
     */
    void correctZoomImage(Matrix rConfiguration);

    /**
     * Called during a centering step with the scale factor and focus point reached after a zoom.
     */
    void onCentering(float rFactorPostZoomScale, PointF rPointPostZoomScale);

    /**
     * Receives the matrix the board starts from once it is initialized.
     */
    void onInitialized(Matrix rMatrix);

    /**
     * Opens a centering animation; onEndCentering closes it.
     */
    void onStartCentering();

    /**
     * Closes the centering animation opened by onStartCentering.
     */
    void onEndCentering();

    /**
     * Opens a full screen animation; onEndFullScreenAnimation closes it.
     */
    void onStartFullScreenAnimation();

    /**
     * Closes the full screen animation opened by onStartFullScreenAnimation.
     */
    void onEndFullScreenAnimation();

    /**
     * Opens a scaling animation such as the one scaleToAdjustScreen runs; onEndScalingAnimation
     * closes it.
     */
    void onStartScalingAnimation();

    /**
     * Closes the scaling animation opened by onStartScalingAnimation.
     */
    void onEndScalingAnimation();

    /**
     * Called when a rotation animation started through executeRotation ends. rMode and rChageMode
     * are passed through as given.
     */
    void onEndRotationAnimation(int rMode, boolean rChageMode);

    /**
     * Stops a travelling started by either executeTravelling overload.
     */
    void stopCurrentTravelling();

    /**
     * Returns the board to its starting position and reports progress through the centering
     * listener.
     */
    void reset(CenteringGigapixelRunnable.OnCenterListener rListener);

    /**
     * Writes the board position into the caller's array, in the manner of
     * View.getLocationOnScreen, so the array needs room for x and y.
     */
    void getBoardLocationOnScreen(int[] rLocation);

    /**
     * Metodo para dibujar los bitmap que tiene el board
     *
     * @param canvas    canvas donde dibujar el bitmap
     * @param rBitmap   bitmap a dibujar
     * @param rmtxFinal matriz que contiene informacion del Travelling
     */
    void drawBitmap(Canvas canvas, Bitmap rBitmap, Matrix rmtxFinal);

    /**
     * Metodo para obtener la matriz de configuracion despues de ejecutar un travelling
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
     * Metodo para obtener el objeto asociado al gigapixel
     *
     * @return objeto con informacion de gigapixel
     */
    GigapixelData getGigapixelData();
}
