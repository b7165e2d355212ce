package galvarix.jallelia.com.secondcanvas.interfaces;

import galvarix.jallelia.com.secondcanvas.pojo.FileToDownload;

/**
 * Interfaz para crear el componente para armar la url del bitmap a descargar
 */
public interface IDownloaderBitmap {
    /**
     * Metodo para obtener la url dependiendo del ancho y alto
     *
     * @param rObjFile     objeto de imagen
     * @param rLevel       nivel de imagen
     * @param rWidthTiles  ancho de tiles para un nivel
     * @param rHeightTiles alto de tiles para un nivel
     * @return objeto de imagen con path local y url de descarga
     */
    FileToDownload getUrlBitmap(FileToDownload rObjFile, int rLevel, int rWidthTiles, int rHeightTiles);
}
