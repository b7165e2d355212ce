package galvarix.jallelia.com.secondcanvas.interfaces;

/**
 * Interfaz para declarar componente con operacion de cancelar operacion
 */
public interface IDownloaderCancelable {
    /**
     *  Metodo para cancelar operacion que implementa la interfaz
     */
    void cancel();
}
