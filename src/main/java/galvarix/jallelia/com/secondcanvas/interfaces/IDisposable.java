package galvarix.jallelia.com.secondcanvas.interfaces;

/**
 * Shared contract for components that free what they hold when dispose is called.
 */
public interface IDisposable {

    /**
     * Metodo para liberar recursos del componente
     */
    void dispose();
}
