/*
 * Models one statistics event: its kind, language, project and work ids, a free value, a start
 * time in epoch seconds and, for timed kinds, an end time and a duration. iniciaEvento stamps the
 * kind, the start time, the work id and the value. finalizaEvento then fills in the end time and
 * seconds, but only for timed kinds, and leaves both null for the others. Kind 0 marks the object
 * as a free slot, and finalizaEvento does nothing in that state.
 */
package galvarix.jallelia.com.secondcanvas.stats;

public class SCStatEvent {

    /**
     * Kind 0 means no event is running in this object; the real kinds run from 1 to 10.
     */
    public static final int STAT_EVENT_UNINITIALIZED = 0;
    public static final int STAT_EVENT_ELECCION_IDIOMA  = 1;
    public static final int STAT_EVENT_ELECCION_OBRA = 2;
    public static final int STAT_EVENT_DURACION_DISFRUTE_OBRA = 3;
    public static final int STAT_EVENT_DURACION_DISFRUTE_OBRA_VISION_NO_NORMAL = 4;
    public static final int STAT_EVENT_ELECCION_STORYTELLING = 5;
    public static final int STAT_EVENT_ELECCION_DETALLE = 6;
    public static final int STAT_EVENT_DURACION_LECTURA_DETALLE = 7;
    public static final int STAT_EVENT_TOUCH_INFO = 8;
    public static final int STAT_EVENT_DURACION_AUDIO = 9;
    public static final int STAT_EVENT_DURACION_LECTURA_INFO = 10;

    private int tipoEstadistica;

    private String idioma;

    private String idProyecto;

    private String idObra;

    private String valor1;

    private int fechaInicio;

    private Integer fechaFin;

    private Integer segundos;

    public SCStatEvent(int tipoEstadistica, String idioma, String idProyecto, String idObra, String valor1, int fechaInicio, Integer fechaFin, Integer segundos) {
        this.tipoEstadistica = tipoEstadistica;
        this.idioma = idioma;
        this.idProyecto = idProyecto;
        this.idObra = idObra;
        this.valor1 = valor1;
        this.fechaInicio = fechaInicio;
        this.fechaFin = fechaFin;
        this.segundos = segundos;
    }

    public SCStatEvent() {
    }

    public int getTipoEstadistica() {
        return this.tipoEstadistica;
    }

    public void setTipoEstadistica(int tipoEstadistica) {
        this.tipoEstadistica = tipoEstadistica;
    }

    public String getIdioma() {
        return this.idioma;
    }

    public void setIdioma(String idioma) {
        this.idioma = idioma;
    }

    public String getIdProyecto() {
        return this.idProyecto;
    }

    public void setIdProyecto(String idProyecto) {
        this.idProyecto = idProyecto;
    }

    public String getIdObra() {
        return this.idObra;
    }

    public void setIdObra(String idObra) {
        this.idObra = idObra;
    }

    public String getValor1() {
        return this.valor1;
    }

    public void setValor1(String valor1) {
        this.valor1 = valor1;
    }

    public int getFechaInicio() {
        return this.fechaInicio;
    }

    public void setFechaInicio(int fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public Integer getFechaFin() {
        return this.fechaFin;
    }

    public void setFechaFin(Integer fechaFin) {
        this.fechaFin = fechaFin;
    }

    public Integer getSegundos() {
        return this.segundos;
    }

    public void setSegundos(Integer segundos) {
        this.segundos = segundos;
    }

    /**
     * True only for the five duration kinds 3, 4, 7, 9 and 10, which are the only kinds that get
     * an end time and seconds when finished.
     */
    public boolean isTimeEvent() {
        return tipoEstadistica == STAT_EVENT_DURACION_DISFRUTE_OBRA || tipoEstadistica == STAT_EVENT_DURACION_DISFRUTE_OBRA_VISION_NO_NORMAL ||
                tipoEstadistica == STAT_EVENT_DURACION_LECTURA_DETALLE || tipoEstadistica == STAT_EVENT_DURACION_AUDIO ||
                tipoEstadistica == STAT_EVENT_DURACION_LECTURA_INFO;
    }

    /**
     * Language and project are left untouched, so values set earlier on this object carry into the
     * new event.
     */
    public void iniciaEvento(int tipoEventoEstadistica, String idObra, String valor1){
        setTipoEstadistica(tipoEventoEstadistica);
        // Seconds since the epoch, cast to int to match the int field.
        setFechaInicio((int) (System.currentTimeMillis() / 1000));
        setValor1(valor1);
        setIdObra(idObra);
    }

    public void finalizaEvento(){
        // A free slot is left as it is, keeping any earlier end time and seconds.
        if (tipoEstadistica == STAT_EVENT_UNINITIALIZED){
            return;
        }
        // Kinds that are not timed end with both fields null, which overwrites values left from an
        // earlier use of the same object.
        Integer fechaFin = null;
        Integer segundos = null;
        if (isTimeEvent()){
            fechaFin = (int) (System.currentTimeMillis() / 1000);
            // Example: started at 1000 and finished at 1065 gives segundos 65.
            segundos = fechaFin - fechaInicio;
        }
        setFechaFin(fechaFin);
        setSegundos(segundos);
    }
}
