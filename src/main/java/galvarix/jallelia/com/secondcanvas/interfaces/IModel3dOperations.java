package galvarix.jallelia.com.secondcanvas.interfaces;

/**
 * Interfaz para establecer la declaracion de funcionalidad que debe tener implementado un objeto MVC
 */
public interface IModel3dOperations {
    /**
     * Metodo para activar el travelling del objeto MVC
     * @param velocity velocidad del travelling
     * @param rDegree grados a rotar
     * @param rLatitud latitud
     * @param rLongitud longitud
     */
    public void executeTravelling(Integer velocity, float rDegree, float rLatitud, float rLongitud);
}
