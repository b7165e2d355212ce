package galvarix.jallelia.com.secondcanvas.interfaces;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

import galvarix.jallelia.com.secondcanvas.pojo.ImageData;

/**
 * Interfaz para definir el componente que se utiliza para mostrar imagen, puede decidir realizar funcionalidades como mover, rotar y escalar imagen
 */
public interface IImageBoard {

    /*
    ****************************************************************************************
    MARK:Metodos de interface
    ****************************************************************************************
    */

    /**
     * Metodo para indicar que es necesario un invalidate sobre el board
     */
    void needInvalidate();

    /**
     * Metodo para indicar que es necesario un postInvalidate sobre el board
     */
    void needPostInvalidate();

    /**
     * Metodo para obtener el punto de origen del board
     *
     * @return punto de origen
     */
    PointF getOriginPoint();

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
     * Metodo para establecer la matriz actual
     *
     * @param rMatrix matriz de zoom
     */
    void setCurrentMatrix(Matrix rMatrix);

    /**
     * Metodo para corregir el escalamiento del mapa o imagen
     */
    void correctZoomImage();

    /**
     * Metodo para obtener el ancho de la imagen
     *
     * @return ancho de la imagen
     */
    float getWidthPicture();

    /**
     * Metodo para obtener el alto de la imagen
     *
     * @return alto de la imagen
     */
    float getHeightPicture();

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

    /*
    ****************************************************************************************
    MARK: Metodos Publicos
    ****************************************************************************************
    */

    /**
     * Metodo para volver a centrar invocado desde el listener de anuimacion
     *
     * @param rFactorScale factor de escala modificada durante la animacion
     * @param rFocoEscala  foco de la escala
     */
    void onCentering(float rFactorScale, PointF rFocoEscala);

    /**
     * Metodo para identificar que ya se puede comenzar a centrar
     */
    void onStartCentering();

    /**
     * Metodo para identificar que ya se termino de aplicar anuimacion
     */
    void onEndCentering();

    /**
     * Metodo para indicar que esta moviendo imagen y no cargar tiles no visibles
     */
    void IsMoving(boolean rIsMoving);

    /**
     * Metodo para establecer el bitmap resultante de la descarga
     *
     * @param rBitmapResult bitmap resultante
     */
    void setImage(Bitmap rBitmapResult, boolean rBoard);

    /**
     * Metodo para indicar el fin de la descarga de la imagen
     *
     * @param rError true si hubo error en la descarga
     */
    void onEndImageDownload(boolean rError);

    /**
     * Metodo para indicar que ocurrio un error al descargar imagen
     */
    void onErrorImageDownload();

    /**
     * Metodo para descargar una imagen de un nivel especifico
     *
     * @param rHighQuality true si es alta prioridad
     */
    void onStartImageDownload(boolean rHighQuality);

    /**
     * Metodo para establecer el objeto que contiene datos de imagen
     *
     * @param rImage objeto con datos de imagen
     */
    void initialize(ImageData rImage);

    /**
     * Returns the matrix the image starts from; getCurrentMatrix and setCurrentMatrix then read
     * and replace the matrix in use.
     */
    Matrix initZoomImage();
}
