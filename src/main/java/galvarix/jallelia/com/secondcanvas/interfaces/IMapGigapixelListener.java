package galvarix.jallelia.com.secondcanvas.interfaces;

/**
 * Listener para comunicacion de eventos entre presenter y control que utiliza el gestor de bitmaps de Gigapixel
 */
public interface IMapGigapixelListener {
    /**
     * Called by the presenter when the control can draw the gigapixel bitmaps.
     */
    void onReadyToDraw();
}
