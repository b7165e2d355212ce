/*
 * Records statistics events into a local SQLite file and uploads that file to a server. A fixed
 * pool of five SCStatEvent slots holds the running events. startEvent takes the first free slot,
 * and stopEvent finishes an event, inserts it as a row and frees its slot; kinds that are not
 * timed are stopped as soon as they start. uploadStatsAndCreateNew stops all events, closes the
 * database, copies the file, reopens the database and hands the copy to a background uploader. The
 * uploader's callbacks delete the uploaded rows and pass the outcome on to the caller's listener.
 */
package galvarix.jallelia.com.secondcanvas.stats;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.greenrobot.greendao.database.Database;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.util.CacheHelper;
import galvarix.jallelia.com.secondcanvas.util.Helper;
import galvarix.jallelia.com.secondcanvas.util.download.ThreadExecutor;
import galvarix.jallelia.com.secondcanvas.util.download.UploaderFileRunnable;

public class SCStatsDaoRegister extends DaoMaster.OpenHelper implements UploaderFileRunnable.OnFileUploadedListener {

    /**
     * Size of the slot pool: at most five events run at once, and a start with no free slot is
     * dropped.
     */
    public static final int NUM_EVENTS_AT_A_TIME = 5;

    //VARIABLES NECESARIAS PARA EL FUNCIONAMIENTO DE LA BD
    public static String SCEXHIBITION_STAT_DATABASE = "Statistics.sqlite";
    /**
     * Name of the copy that is uploaded; the live file keeps its own name.
     */
    private static final String SCEXHIBITION_STAT_UPLOAD_DATABASE = "StatisticsUpload.sqlite";
    public static String SCEXHIBITION_STAT_URL_SERVER = "https://stats.example/ws_exhibitions.php?action=putStats";

    private DaoSession mDaoSession;

    private SCStatEventDao mEventDao;

    private Context mContext;
    private SCStatEvent[] mEvents;
    public static String dataBaseFilePath;
    private Database database;

    public SCStatsDaoRegister(Context context) {
        // The parent helper gets the bare file name, but init opens the database that is actually
        // used at the full cache path.
        super(context, SCEXHIBITION_STAT_DATABASE);
        mContext = context;
        init(true);
    }

    /**
     * With false the existing slots are kept, so the language and project already set on them
     * survive a reopen.
     */
    public void init(boolean bInitEventos){
        dataBaseFilePath = CacheHelper.getGeneralCacheDir(mContext).concat(File.separator).concat(SCEXHIBITION_STAT_DATABASE);
        database = new DaoMaster.DevOpenHelper(mContext, dataBaseFilePath).getWritableDb();
        mDaoSession = new DaoMaster(database).newSession();
        mEventDao = mDaoSession.getSCStatEventDao();
        if (bInitEventos) {
            mEvents = new SCStatEvent[NUM_EVENTS_AT_A_TIME];
            for (int i = 0; i < NUM_EVENTS_AT_A_TIME; i++) {
                mEvents[i] = new SCStatEvent();
            }
        }
    }

    public void closeDataBase() {
        database.close();
    }

    public void stopAllEvents() {
        for (int i = 0; i < NUM_EVENTS_AT_A_TIME; i++) {
            stopEventIndex(i);
        }
    }

    /**
     * The language is copied into every slot so every later event carries it. A language-choice
     * event is then logged, and since that kind is not timed it is written at once.
     */
    public void setIdioma(String idioma){
        for (int i = 0;i < NUM_EVENTS_AT_A_TIME; i++){
            mEvents[i].setIdioma(idioma);
        }
        startEvent(SCStatEvent.STAT_EVENT_ELECCION_IDIOMA, null, null);
    }
    /**
     * Sets the project id on every slot without logging an event.
     */
    public void setIdProyecto(String idProyecto){
        for (int i = 0;i < NUM_EVENTS_AT_A_TIME; i++){
            mEvents[i].setIdProyecto(idProyecto);
        }
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public void startEvent(int tipoEventoEstadistica, String idObra, String valor1) {
        SCStatEvent event = null;
        // Takes the first free slot; when all five are busy the event is not recorded.
        for (int i = 0; i < NUM_EVENTS_AT_A_TIME; i++) {
            if (mEvents[i].getTipoEstadistica() == SCStatEvent.STAT_EVENT_UNINITIALIZED) {
                event = mEvents[i];
                break;
            }
        }
        if (event == null) {
            return;
        }
        event.iniciaEvento(tipoEventoEstadistica, idObra, valor1);
        if (!event.isTimeEvent()) {
            stopEvent(event.getTipoEstadistica());
        }
    }

    /**
     * Returns the first slot with this kind, or null; passing 0 returns a free slot.
     */
    public SCStatEvent getFirstEventActive(int tipoEventoEstadistica){
        for (int i = 0; i < NUM_EVENTS_AT_A_TIME; i++){
            if (mEvents[i].getTipoEstadistica() == tipoEventoEstadistica){
                return mEvents[i];
            }
        }
        return null;
    }

    public boolean isEventActive(int tipoEventoEstadistica){
        for (int i = 0; i < NUM_EVENTS_AT_A_TIME; i++){
            if (mEvents[i].getTipoEstadistica() == tipoEventoEstadistica){
                return true;
            }
        }
        return false;
    }

    public boolean isAnyEventActive(){
        for (int i = 0; i < NUM_EVENTS_AT_A_TIME; i++){
            if (mEvents[i].getTipoEstadistica() != SCStatEvent.STAT_EVENT_UNINITIALIZED){
                return true;
            }
        }
        return false;
    }

    /**
     * Stops only the first slot holding this kind; later slots of the same kind keep running.
     */
    public void stopEvent(int tipoEventoEstadistica) {
        int indexEvent = -1;
        for (int i = 0; i < NUM_EVENTS_AT_A_TIME; i++) {
            if (mEvents[i].getTipoEstadistica() == tipoEventoEstadistica) {
                indexEvent = i;
                break;
            }
        }
        if (indexEvent < 0) {
            return;
        }
        stopEventIndex(indexEvent);
    }

    private void stopEventIndex(int indexEvent) {
        if (indexEvent < 0 || indexEvent > NUM_EVENTS_AT_A_TIME) {
            return;
        }
        stopEvent(mEvents[indexEvent]);
    }

    /**
     * The order matters: finalizaEvento sets the end time and seconds, insert writes the row with
     * the real kind, and only then is the kind reset to 0 to free the slot. With no key, every
     * insert adds a new row even though the same object is reused.
     */
    public void stopEvent(SCStatEvent evento){
        if (evento.getTipoEstadistica() == SCStatEvent.STAT_EVENT_UNINITIALIZED){
            return;
        }
        evento.finalizaEvento();
        mEventDao.insert(evento);
        evento.setTipoEstadistica(SCStatEvent.STAT_EVENT_UNINITIALIZED);
    }


    public UploaderFileRunnable uploadStatsAndCreateNew(Context context, UploaderFileRunnable.OnFileUploadedListener listener){

        stopAllEvents();

        uploadStatsListener = listener;

        // A copy of the closed file is sent, so events stopped during the upload go on into this
        // one. Only the rows up to uploadedRowId are deleted once the copy has been uploaded.
        closeDataBase();
        Helper.saveFileNametoGeneralCacheDir(mContext, Helper.getFileFromGeneralCacheDir(mContext, SCEXHIBITION_STAT_DATABASE), SCEXHIBITION_STAT_UPLOAD_DATABASE);
        init(false);
        // Records the highest rowid present when the copy is made, so that after upload only those
        // rows are deleted and rows stopped during the upload stay.
        uploadedRowId = DatabaseUtils.longForQuery((SQLiteDatabase) database.getRawDatabase(), "SELECT max(rowid) FROM " + SCStatEventDao.TABLENAME, null);

        UploaderFileRunnable runnable = new UploaderFileRunnable(SCEXHIBITION_STAT_URL_SERVER, CacheHelper.getGeneralCacheFileName(mContext, SCEXHIBITION_STAT_UPLOAD_DATABASE), context, this);
        ThreadExecutor.getInstance();
        ThreadExecutor.getThreadService().submit(runnable);

        return runnable;
    }

    /**
     * The caller's listener, replaced on each upload call; the callbacks below pass to it only
     * when it is non-null.
     */
    UploaderFileRunnable.OnFileUploadedListener uploadStatsListener;
    private long uploadedRowId;


    @Override
    public void onStartFileUploaded() {

    }

    @Override
    public void onFileUploaded(String filePath) {
        // The copy that was sent is deleted, and then its rows. If deletion fails, the error goes to
        // the caller's listener and the rows stay.
        //borramos el archivo
        File file = new File(filePath);
        if (!file.delete()){
            if (uploadStatsListener != null){
                uploadStatsListener.onFileUploadError(mContext.getString(R.string.upload_file_ok_delete_error));
            }
            return;
        }
        // Deletes from the reopened live database only the rows up to the rowid recorded before
        // the upload.
        database.execSQL("DELETE FROM " + SCStatEventDao.TABLENAME + " WHERE rowid <= ?", new Object[]{uploadedRowId});
        if (uploadStatsListener != null){
            uploadStatsListener.onFileUploaded(filePath);
        }
    }

    @Override
    public void onFileUploadError(String errorMessage) {
        // An upload error leaves the copy and all rows in place and only passes the message on.
        if (uploadStatsListener != null){
            uploadStatsListener.onFileUploadError(errorMessage);
        }
    }

    @Override
    public void onFileUploadCanceled() {

    }
}
