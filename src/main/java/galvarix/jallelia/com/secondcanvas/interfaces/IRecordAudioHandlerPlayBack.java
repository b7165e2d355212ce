package galvarix.jallelia.com.secondcanvas.interfaces;

/**Interfaz para realizar reproduccion de reproductor
 */
public interface IRecordAudioHandlerPlayBack {

    /**
     * Metodo para permitir reproducir o frenar la reproduccion de audio
     * @param rPlay true a play, false a pause
     */
    void playPlayer(boolean rPlay);
}
