package galvarix.jallelia.com.secondcanvas.interfaces;

/**
 * Interfaz para establecer la declaracion de funcionalidad que debe tener implementado un objeto MVC
 */
public interface IModel3dOperations {
    /**
     * Metodo para activar el travelling del objeto MVC
     * @param frame frame que se quiere mostrar
     * @param centerX posicion x del centro
     * @param centerY posicion y del centro
     * @param zoom zoom requerido
     */
    public void executeTravelling(Integer frame, float centerX, float centerY, float zoom);
}
