package galvarix.jallelia.com.secondcanvas.interfaces;

import android.content.Context;

/**
 * Interfaz para el componente que gestiona la aplicacion secondcanvas
 */
public interface ISCExhibApp {
    /**
     * Metodo para ejecutar un reinicio para la aplicacion
     *
     * @param rContext contexto en el cual se ejecuta
     */
    void restartApp(Context rContext);

    /**
     * Metodo para identificar el cambio de hash del proyecto
     *
     * @param rContext contexto en el cual se ejecuta
     */
    void onProjectHashChanged(Context rContext);

    /**
     * Metodo para identificar que la aplicacion esta saliendo
     */
    void onAppExits();
}
