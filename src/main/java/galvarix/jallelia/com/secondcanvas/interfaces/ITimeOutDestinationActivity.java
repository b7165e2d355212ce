package galvarix.jallelia.com.secondcanvas.interfaces;

/**
 * Listener para notificar cuando se cumple el tiempo de inactividad
 */
public interface ITimeOutDestinationActivity {
    /**
     * Metodo invocado cuando se cumple el tiempo de inactividad
     */
    void onTimeOut();
}
