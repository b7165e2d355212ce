package galvarix.jallelia.com.secondcanvas.interfaces;

import android.graphics.Bitmap;
import android.graphics.PointF;

import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;

/**
 * Interfaz para declarar el presenter del ImageBoard
 */
public interface IImageBoardPresenter {
    /*
    ****************************************************************************************
    MARK: Metodos de la Interfaz
    ****************************************************************************************
    */
    /**
     * Metodo para inicializar el objeto
     */
    void initialize(FileToDownload rFileToDownload, int rLevel);

    /**
     * Metodo para obtener la referencia al bitmap descargado
     *
     * @param rBitmapResult resultado de la descarga
     */
    void invalidate(Bitmap rBitmapResult);

    /**
     * Metodo para obtener el ancho del bitmap
     *
     * @return ancho del bitmap
     */
    float getBitmapWidth();

    /**
     * Metodo para obtener el alto del bitmap
     *
     * @return alto del bitmap
     */
    float getBitmapHeight();

    /**
     * Metodo para comenzar la descarga de una imagen
     *
     * @param rHighQuality highquality true si es alta prioridad
     */
    void startImageDownload(boolean rHighQuality);

    /**
     * Metodo para obtener el bitmap descargado para ser dibujado en el board
     *
     * @param rError true si hubo error en la descarga
     */
    void endImageDownload(boolean rError);

    /**
     * Metodo para votler a centrar la imagen despues que se hizo zoom
     */
    void centerPostZoom(float rLatitud, PointF rCoordenadas, boolean rIsFixedZoom);

    /**
     * Metodo para finalizar operaciones de zoom o scroll sobre la imagen
     */
    void cancelAnimations();
}
