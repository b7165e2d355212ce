/*
 * Coordinates one exhibition app session as a singleton: it downloads a project's exhibition list
 * and then the artworks of the selected exhibition through HelperJSON, keeps which exhibition and
 * artwork are selected, opens the viewer activity with a configuration, and records usage
 * statistics. Control flows from getExhibition to onExhibitionDownloaded, then a selection by id
 * or ISO code, then downloadArtworksForSelectedExhibition to onArtworksDownloaded, each step
 * relaying to the current SCExhibitionListener. The static scDao and ExhibitionAdmin are shared by
 * static and instance code, and every statistics write is gated on ADMIN_MODE_USUARIO. getInstance
 * must run before the static helpers, which otherwise return null, an empty string, or do nothing.
 * Activities call onResume and onPause so the stats receiver and the exit detector follow activity
 * transitions.
 */
package galvarix.jallelia.com.secondcanvas.exhibition;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.activities.RecordActivity;
import galvarix.jallelia.com.secondcanvas.broadcastreceivers.SCEventBroadcastReceiver;
import galvarix.jallelia.com.secondcanvas.exhibition.admin.ExhibitionAdmin;
import galvarix.jallelia.com.secondcanvas.interfaces.IDownloaderCancelable;
import galvarix.jallelia.com.secondcanvas.interfaces.ISCExhibApp;
import galvarix.jallelia.com.secondcanvas.interfaces.ITimeOutDestinationActivity;
import galvarix.jallelia.com.secondcanvas.pojo.SCConfiguration;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWork;
import galvarix.jallelia.com.secondcanvas.pojo.json.listados.SCArtWorks;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibition;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCExhibitions;
import galvarix.jallelia.com.secondcanvas.stats.SCStatEvent;
import galvarix.jallelia.com.secondcanvas.stats.SCStatsDaoRegister;
import galvarix.jallelia.com.secondcanvas.util.ExitAppDetector;
import galvarix.jallelia.com.secondcanvas.util.HelperJSON;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderJSONArtWorksRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.DownloaderJSONExhibitionRunnable;
import galvarix.jallelia.com.secondcanvas.util.download.UploaderFileRunnable;

import static galvarix.jallelia.com.secondcanvas.exhibition.admin.ExhibitionAdmin.ADMIN_MODE_USUARIO;

/**
 * Acts as the callback target for both JSON downloaders, the exit detector and the timeout
 * controller, and forwards results to a single SCExhibitionListener.
 */
public class ExhibitionProject implements DownloaderJSONExhibitionRunnable.OnJSONDownloadedListener,
		DownloaderJSONArtWorksRunnable.OnJSONDownloadedListener,
		ExitAppDetector.onAppExitListener, TimeOutContract.TimeOutListener {

	/**
	 * Created by the constructor and static so static helpers reach it, and it stays null until
	 * the first getInstance call.
	 */
	public static SCStatsDaoRegister scDao;
	/**
	 * This static field shares its name with its class, so inside this class ExhibitionAdmin.admin
	 * and ExhibitionAdmin.timeOut read this instance's fields.
	 */
	public static ExhibitionAdmin ExhibitionAdmin;
	/**
	 * Only one listener is held; each getInstance call replaces it, and every notification checks
	 * it for null first.
	 */
	private SCExhibitionListener listener;

	private Context mContext;
	/**
	 * Fixed by the first getInstance call, because later calls skip the constructor and ignore
	 * their activity argument.
	 */
	private Activity mOnTimeOutDestinationActivity;
	private TimeOutController timeOutController;
	private IntentFilter myFilter;
	private SCExhibitionEventBroadcastReceiver eventReceiver;

	/**
	 * Null until the first getInstance call; the static helpers test it to decide whether to do
	 * anything.
	 */
	static ExhibitionProject instance;
	ISCExhibApp app;
	ExitAppDetector exitAppDetector;
	String project;
	SCExhibitions exhibitions;
	/**
	 * Holds whichever downloader was started last, exhibitions or artworks, since both requests
	 * assign it.
	 */
	IDownloaderCancelable mDownloaderExhibitionRunnable;

	// Interfaz SCExhibitionListener. Permite notificar al usuario del proceso.
	public interface SCExhibitionListener {
		public void onExhibitionsDownloaded();

		public void onExhibitionsError(String errorCode, String errorMessage);

		public void onExhibitionsCanceled();

		public void onArtworksDownloaded();

		public void onArtworksError(String errorCode, String errorMessage);

		public void onArtworksCanceled();

		public void onViewerError(String errorMessage);
	}

	/* =============================================================================
	 * MÉTODOS PUBLICOS ESTÁTICOS
	 * =============================================================================*/

	/**
	 * Obtiene la instancia singleton de la clase ExhibitionProject
     */
	public static ExhibitionProject getInstance(Context pContext, Activity onTimeOutDestinationActivity,
												SCExhibitionListener listener) {
		// Only the first call builds the object; later calls keep the original context and timeout
		// activity.
		if(instance == null)
			instance = new ExhibitionProject(pContext, onTimeOutDestinationActivity);
		// Runs on every call, so passing null clears the current listener.
		instance.setExhibitionListener(listener);
		return instance;
	}

	/**
	 * Unlike getInstance, a null listener here keeps the current one, and nothing is created when
	 * no instance exists.
	 */
	public static ExhibitionProject getExistingInstance(SCExhibitionListener listener) {
		if(instance == null)
			return null;
		if(listener != null)
			instance.setExhibitionListener(listener);
		return instance;
	}

	private ExhibitionProject(Context pContext, Activity onTimeOutDestinationActivity) {
		mContext = pContext;
		Application application = (Application) mContext.getApplicationContext();
		// The application class must implement ISCExhibApp, or construction fails with a
		// RuntimeException.
		if (!ISCExhibApp.class.isAssignableFrom(application.getClass()))
			throw new RuntimeException("Application must implement ISCExhibApp");
		app = (ISCExhibApp)application;

		// Must be built before the timeout controller, which reads its timeOut value on the next
		// step.
		ExhibitionAdmin = new ExhibitionAdmin(pContext, app);

		mOnTimeOutDestinationActivity = onTimeOutDestinationActivity;

		timeOutController = new TimeOutController(ExhibitionAdmin.timeOut, this);
		scDao = new SCStatsDaoRegister(pContext);
		myFilter = new IntentFilter();
		// The receiver is only prepared here; it is registered in onResume and unregistered in
		// onPause.
		myFilter.addAction(SCEventBroadcastReceiver.SC_BROADCASTRECEIVER_FILTER);
		eventReceiver = new SCExhibitionEventBroadcastReceiver();

		// The detector reports back through onAppExits on this object.
		exitAppDetector = new ExitAppDetector(this);
	}

	public void setExhibitionListener(SCExhibitionListener listener) {
		this.listener = listener;
	}

	/**
	 * Paired with onResume: the timer starts when an activity pauses and is stopped when the next
	 * one resumes.
	 */
	public static void onPause(Activity context) {
		if(instance == null)
			return;
		instance.exitAppDetector.startActivityTransitionTimer();
		// Evento stats
		try {
			// Android throws when the receiver is not registered on this context; the exception is
			// printed and the flag is reset anyway.
			context.unregisterReceiver(instance.eventReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reset even after a failed unregister, so the next onResume registers the receiver again.
		instance.eventReceiver.registered = false;
	}

	public static void onResume(Activity context) {
		if(instance == null)
			return;
		instance.exitAppDetector.stopActivityTransitionTimer();
		// Evento stats
		if(!instance.eventReceiver.registered) {
			context.registerReceiver(instance.eventReceiver, instance.myFilter);
			instance.eventReceiver.registered = true;
		}
	}

	/**
	 * Returns null before getInstance; otherwise scDao builds the uploader and the listener
	 * receives its result.
	 */
	public static UploaderFileRunnable uploadStatsAndCreateNew(Context pContext,
                                                               UploaderFileRunnable.OnFileUploadedListener pListener) {
		if(instance == null)
			return null;
		UploaderFileRunnable uploader;
		uploader = scDao.uploadStatsAndCreateNew(pContext, pListener);
		return uploader;
	}

	public static void setTimeOutRestarterView(TimeOutContract.TimeOutRestarterView restarterView) {
		if(instance == null)
			return;
		// Installs the controller as the screen touch listener so touches reach the timeout timer.
		restarterView.setScrenTouchListener(instance.timeOutController);
	}

	public static void startTimeOutTimer() {
		if(instance == null)
			return;
		// The timer only runs in user mode; in any other admin mode this call does nothing.
		if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
			return;
		instance.timeOutController.startTimer();
	}

	public static void stopTimeOutTimer() {
		if(instance == null)
			return;
		instance.timeOutController.stopTimer();
	}

	@Override
	public void onAppExits() {
		// Open stat events are closed and the timer stopped before the application is told, so no
		// event stays open after exit.
		stopAllEvents();
		stopTimeOutTimer();
		app.onAppExits();
	}

	/* =============================================================================
	 * MÉTODOS PUBLICOS
	 * =============================================================================*/

	/**
	 * Selecciona y obtiene la Obra del indice indicado en la Exhibición seleccionada
	 * @param index Indice de la Obra seleccionada
	 * @return Obra seleccionada
     */
	public SCArtWork getArtworkFromSelectedExhibition(int index){
		// Requires a downloaded list with a selected exhibition, because the result is used
		// without a null check.
		SCExhibition exhibition = getSelectedExhibition();
		exhibition.setSelectedArtworkIndex(mContext, index);
		return exhibition.getSelectedArtwork();
	}

	/**
	 * Obtiene el identificador de proyecto seteado
	 * @return ID Proyecto
     */
	public String getProject(){ return project; }

	/**
	 * Obtiene la lista de codigos ISO de las lenguas disponibles
	 * @return ArrayList con lenguas ISO
     */
	public ArrayList<String> getIsoLanguages() {
		// Returns null before the list is downloaded; otherwise one code per exhibition in list
		// order, duplicates included.
		if(exhibitions == null)
			return null;
		int l = exhibitions.getExhibitions().size();
		ArrayList<String> idiomas = new ArrayList<>(l);
		for(int i = 0 ; i < l ; i++ )
			idiomas.add(exhibitions.getExhibition(i).iso);
		return idiomas;
	}

	/**
	 * Establece la lengua seleccionada por el usuario
	 * @param iso Codigo ISO de la lengua
     */
	public void setIdioma(String iso){
		// The selection changes in every admin mode; only the statistics language is gated. An
		// unknown code leaves the selection unchanged, but in user mode scDao still receives that
		// code.
		setSelectedExhibitionByIso(iso);
		if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
			return;
		if(scDao != null) scDao.setIdioma(iso);
	}

	/**
	 * Establece el identificador de proyecto
	 * @param project ID Proyecto
     */
	private void setIdProject(String project){
		// The id is kept in every mode because downloadArtworks needs it; only the statistics copy
		// is gated.
		this.project = project;

		if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
			return;
		if(scDao != null) scDao.setIdProyecto(project);
	}

	/**
	 * Finaliza todos los eventos activos
     */
	public static void stopAllEvents(){
		// Static so onAppExits and other callers can use it without an instance; it does nothing
		// outside user mode.
		if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
			return;
		if(scDao != null) scDao.stopAllEvents();
	}

	/**
	 * Obtiene el primer evento activo del tipo indicado
	 * @param idEvento Id del tipo de evento
     * @return Evento
     */
	public SCStatEvent getFirstEventActive(int idEvento){
		// Returns null before the first getInstance call has created scDao.
		if(scDao == null)
			return null;
		return scDao.getFirstEventActive(idEvento);
	}

	/* =============================================================================
	 * MÉTODOS COMPLETOS
	 * =============================================================================*/

	/*************************************** Listado JSON ************************************/

	/**
	 * Obtiene el listado de Exhibiciones disponibles para el proyecto indicado.
	 * @param project Identificador del proyecto.
     */
	public void getExhibition(String project) {
		// The project id is stored before the request starts so a later artworks download can use
		// it; the result arrives through onExhibitionDownloaded, onExhibitionError or
		// onExhibitionCanceled.
		setIdProject(project);
		mDownloaderExhibitionRunnable = HelperJSON.getExhibition(mContext, project, this);
	}

	/**
	 * Obtiene las Obras de la Exhibición seleccionada.
	 * @return Obras, o null si no hay Exhibición seleccionada
     */
	public SCArtWorks getArtworksForSelectedExhibition() {
		// Returns the artworks already attached to the selected exhibition, and starts no
		// download.
		SCExhibition exhibition = getSelectedExhibition();
		if(exhibition == null)
			return null;
		return exhibition.getArtworks();
	}

	/**
	 * Descarga las Obras de la Exhibición seleccionada.
	 * @return Descarga cancelable
     */
	public IDownloaderCancelable downloadArtworksForSelectedExhibition() {
		SCExhibition exhibition = getSelectedExhibition();
		// A null exhibition is passed on, and downloadArtworks reports it to the listener.
		return downloadArtworks(exhibition);
	}

    /**
     * Descarga las Obras de la Exhibición indicada para el proyecto actual
     * @param exhibition Exhibición
     * @return Descarga cancelable, o null si faltan datos
     */
    private IDownloaderCancelable downloadArtworks(SCExhibition exhibition) {
        // Both checks report through onExhibitionsError with code "1000", not through
        // onArtworksError, and return null so no download starts.
        if(project == null) {
            if(listener != null)
                listener.onExhibitionsError("1000",
                        mContext.getString(R.string.exhibition_error_language_not_founded));
            return null;
        }
        if(exhibition == null){
            if(listener != null)
                listener.onExhibitionsError("1000",
                        mContext.getString(R.string.exhibition_selected_not_founded));
            return null;
        }
        // Obtiene las Obras del proyecto en el idioma de la Exhibición
        mDownloaderExhibitionRunnable = HelperJSON.getArtWorks(mContext, project, exhibition.iso, this, true);
        return mDownloaderExhibitionRunnable;
    }

	/*************************************** Acceso Viewer ************************************/

	/**
	 * Navega al visor con Exhibición y indice de obra seleccionados en el indice especificado
	 * # Parametros:
	 * @param index Indice de la Obra seleccionada en la Exhibición seleccionada
	 * @param pContext Contexto del activity desde donde se navega
	 * @param viewerClass Clase que implemente la Vista del Visor.
     */
	public void navigateToViewer(int index, Context pContext, Class viewerClass) {
		SCExhibition exhibition;
		/*
		Comprobaciones previas
		 */
		if(exhibitions == null) {
			if(listener != null)
				listener.onViewerError(mContext.getString(R.string.exhibition_error_language_not_founded));
			return;
		}
		exhibition = exhibitions.getSelectedExhibition();
		if(exhibition == null) {
			if(listener != null)
				listener.onViewerError(mContext.getString(R.string.exhibition_selected_not_founded));
			return;
		}
		// The artwork index is set on the exhibition before the configuration is built, so the
		// viewer opens on that artwork.
		exhibition.setSelectedArtworkIndex(pContext, index);
		// Passes the current project id, which is null if getExhibition was never called; the
		// overload below then reports a parameter error.
		navigateToViewer(project, exhibition, pContext, viewerClass, exhibitions);
	}

    /**
     * Navega al visor con projectID y la Exhibición seleccionada
     * # Parametros:
     * @param projectID Identificador del proyecto.
     * @param exhibition Exhibición
     * @param pContext Contexto del activity desde donde se navega
     * @param viewerClass Clase que implemente la Vista del Visor.
     * @param exhibitions Listado de exhibiciones
     */
    private void navigateToViewer(String projectID, SCExhibition exhibition,
                                               Context pContext, Class viewerClass, SCExhibitions exhibitions) {
        /*
        Configurador
         */
        SCConfiguration configuration = new SCConfiguration(projectID,
        exhibition, this.exhibitions, false, 2, true);
        /*
        Comprobaciones previas
         */
        if(TextUtils.isEmpty(projectID) || exhibition == null || this.exhibitions == null ||
                pContext == null || viewerClass == null) {
            // A missing project id, exhibition, list, context or viewer class sends the parameter
            // error and starts nothing.
            if(listener != null)
                listener.onViewerError(mContext.getString(R.string.viewer_error_parameter_not_founded));
            return;
        }
        // The viewer class must be RecordActivity or a subclass of it; any other class is
        // rejected.
        if(!RecordActivity.class.isAssignableFrom(viewerClass)) {
            if(listener != null)
                listener.onViewerError(mContext.getString(R.string.viewer_error_viewer_invalid));
            return;
        }
        // pContext is the caller's own context, so no new-task flag is added here, unlike in
        // onTimeOut.
        Intent recordIntent = new Intent(pContext, viewerClass);
        recordIntent.putExtra(RecordActivity.PARAM_EXTRA_CONFIGURATION, configuration);

        pContext.startActivity(recordIntent);
    }

	/*************************************** Acceso simple estatico ************************************/

	public static String getArtworkLocalPathFromUrl(String url) {
		// These static path helpers return an empty string, never null, when there is no instance
		// or no selected exhibition.
		if(instance == null)
			return "";
		SCExhibition exhibition = instance.getSelectedExhibition();
		if(exhibition != null)
			return exhibition.getArtworkLocalPathFromUrl
					(instance.mContext, url);
		else return "";
	}

	public static String getArtworkLocalPathFromFilename(String filename) {
		if(instance == null)
			return "";
		SCExhibition exhibition = instance.getSelectedExhibition();
		if(exhibition != null)
			return exhibition.getArtworkLocalPathFromFilename(instance.mContext, filename);
		else return "";
	}

	public static String getArtworkCacheDir() {
		if(instance == null)
			return "";
		SCExhibition exhibition = instance.getSelectedExhibition();
		if(exhibition != null)
			return exhibition.getArtworkCacheDir(instance.mContext);
		else return "";
	}

	/*************************************** Gestión Exhibición seleccionada ************************************/
	public boolean setSelectedExhibition(String id){
		// Returns false when the list is missing or the id is not found, leaving the earlier
		// selection in place.
		if(exhibitions == null)
			return false;
		int exhibitionIndex = exhibitions.getExhibitionIndex(id);
		if(exhibitionIndex < 0)
			return false;
		exhibitions.setSelectedExhibitionIndex(exhibitionIndex);
		return true;
	}

	/**
	 * Same contract as setSelectedExhibition, but matched by ISO code; for example, if the list
	 * has no exhibition with a given code, the method returns false and the selection is
	 * unchanged.
	 */
	public boolean setSelectedExhibitionByIso(String iso){
		if(exhibitions == null)
			return false;
		int exhibitionIndex = exhibitions.getExhibitionIndexByIso(iso);
		if(exhibitionIndex < 0)
			return false;
		exhibitions.setSelectedExhibitionIndex(exhibitionIndex);
		return true;
	}

	public SCExhibitions getAllExhibitions() { return exhibitions; }
	public int getSelectedExhibitionIndex() {
		// Requires a downloaded list, because exhibitions is used without a null check.
		return exhibitions.getSelectedExhibitionIndex();
	}
	public SCExhibition getExhibitionByIso(String iso){
		if(exhibitions == null)
			return null;
		return exhibitions.getExhibitionByIso(iso);
	}
	/**
	 * Returns null both before download and when the list has nothing selected.
	 */
	public SCExhibition getSelectedExhibition() {
		if(exhibitions == null)
			return null;
		return exhibitions.getSelectedExhibition();
	}

	/* =============================================================================
	 * CALLBACKS DOWNLOAD
	 * =============================================================================*/

	/**
	 * Invocado cuando las Obras han sido descargadas correctamente
	 * @param artWorks Obras descargadas
     */
	@Override
	public void onArtworksDownloaded(SCArtWorks artWorks) {
		// Asocia las Obras a la Exhibición
		exhibitions.setArtworks(exhibitions.getSelectedExhibitionIndex(), artWorks);
		// Notifica al listener
		if(listener != null)
			listener.onArtworksDownloaded();
	}

	/**
	 * Invocado cuando ha habido un error al descargar las Obras
     * @param errorCode Codigo de error
     * @param description Descripción del error
     */
	@Override
	public void onArtworksDownloadError(String errorCode, String description) {
		// Notifica al listener
		if(listener != null)
			listener.onArtworksError(errorCode, description);
	}

	/**
	 * Cancellation only notifies the listener, and the selected exhibition keeps any artworks it
	 * already had.
	 */
	@Override
	public void onArtworksDownloadCanceled() {
		// Notifica al listener
		if(listener != null)
			listener.onArtworksCanceled();
	}

	/**
	 * Invocado cuando el listado JSON de Exhibición ha sido descargado correctamente
	 * @param exhibitions Listado JSON de Exhibición
     */
	@Override
	public void onExhibitionDownloaded(SCExhibitions exhibitions) {
		// The selection index lives in the list object, so replacing the list drops the earlier
		// selection and any artworks attached to it.
		this.exhibitions = exhibitions;
		// Notifica al listener
		if(listener != null)
			listener.onExhibitionsDownloaded();
	}

	/**
	 * Invocado cuando ha habido un error al descargar el objeto Exhibición
     * @param errorCode Codigo de error
     * @param description Descripción del error
     */
	@Override
	public void onExhibitionError(String errorCode, String description) {
		// Notifica al listener
		if(listener != null)
			listener.onExhibitionsError(errorCode, description);
	}

	/**
	 * Like the other exhibition callbacks, this one only notifies the listener and leaves the
	 * stored list unchanged.
	 */
	@Override
	public void onExhibitionCanceled() {
		// Notifica al listener
		if(listener != null)
			listener.onExhibitionsCanceled();
	}

	@Override
	public void onTimeOut() {
		// With no destination activity the timeout is ignored.
		if(mOnTimeOutDestinationActivity == null)
			return;
		Log.i("onTimeOut", "interface: " + ITimeOutDestinationActivity.class.isAssignableFrom(mOnTimeOutDestinationActivity.getClass()) +
				"hasfocus: " + mOnTimeOutDestinationActivity.hasWindowFocus());
		// If the destination activity does not implement ITimeOutDestinationActivity or lacks
		// window focus, it is relaunched as a cleared new task from the stored context; if it
		// implements the interface and is in front, it handles the timeout itself.
		if(!ITimeOutDestinationActivity.class.isAssignableFrom(mOnTimeOutDestinationActivity.getClass()) ||
				!mOnTimeOutDestinationActivity.hasWindowFocus()) {
			Intent intent = new Intent(mContext, mOnTimeOutDestinationActivity.getClass());
			// NEW_TASK allows launching from a non-activity context, and CLEAR_TASK with CLEAR_TOP
			// removes the screens the user had opened.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_CLEAR_TASK);
			mContext.startActivity(intent);
		} else
			((ITimeOutDestinationActivity)mOnTimeOutDestinationActivity).onTimeOut();
	}

	/* =============================================================================
	 * BROADCAST RECEIVER
	 * =============================================================================*/

	class SCExhibitionEventBroadcastReceiver extends SCEventBroadcastReceiver {

		/**
		 * Tracks registration because onPause and onResume need to know whether the receiver is on
		 * a context.
		 */
		public boolean registered;

		public SCExhibitionEventBroadcastReceiver() {
			registered = false;
		}

		/**
		 * At most one event 4 stays open: any active one is closed, then a new one opens only when
		 * the experience id is not "normal" (case-insensitive).
		 */
		protected void onArtworkViewedDifferentMode(String idObra, String idExperiencia) {
			// Evento stats
			if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
				return;
			// This and the other broadcast handlers return at once outside user mode, so no
			// statistics are written.
			SCStatEvent event4 = getFirstEventActive(4);
			if(event4 != null)
				scDao.stopEvent(event4);
			if(!idExperiencia.equalsIgnoreCase("normal"))
				scDao.startEvent(4, idObra, idExperiencia);
		}

		protected void onSCArtworkViewed(String idObraViewed, String idExperiencia) {
			// Evento stats
			if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
				return;
			// Active event 3 marks the artwork on screen; with none, events 2 and 3 start.
			SCStatEvent event3 = getFirstEventActive(3);
			if(null == event3) {
				scDao.startEvent(2, idObraViewed, null);
				scDao.startEvent(3, idObraViewed, null);
			} else if(!event3.getIdObra().equalsIgnoreCase(idObraViewed)) {
				scDao.stopEvent(event3);
				scDao.startEvent(2, idObraViewed, null);
				scDao.startEvent(3, idObraViewed, null);
			}
		}

		protected void onSCArtworkFinished(String idObraViewed, String idExperiencia) {
			// Evento stats
			if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
				return;
			// Both event types are closed by type id, whatever artwork they belong to.
			scDao.stopEvent(3);
			scDao.stopEvent(4);
		}

		/**
		 * This and the other empty handlers ignore their broadcasts, so they record no statistics.
		 */
		protected void onSC3DObjectViewed(String idObjeto3D, String idExperiencia) {}

		protected void onSC3DObjectStorytellingViewed(String idObraStorytelling, String
				idExperiencia) {
			// Evento stats
			if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
				return;
			// Only starts event 5; no handler here stops it.
			scDao.startEvent(5, idObraStorytelling, idExperiencia);
		}

		protected void onSC3DObjectDetailViewed(String idObraStoryMode, String idExperiencia) {}

		protected void onSC3DObjectDetailShared(String idObraStoryMode, String idExperiencia) {}

		protected void onSCGigapixelDetailViewed(String idObraGigapixel, String idExperiencia) {
			// Evento stats
			if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
				return;
			// Closing event 7 first keeps one open per detail view; event 6 is started on each
			// view and not stopped here.
			scDao.stopEvent(7);
			scDao.startEvent(6, idObraGigapixel, idExperiencia);
			scDao.startEvent(7, idObraGigapixel, idExperiencia);
		}

		protected void onSCGigapixelDetailShared(String idObraGigapixel, String idExperiencia) {}

		protected void onSCGigapixelDetailFinished(String idObraViewed, String idExperiencia) {
			// Evento stats
			if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
				return;
			// Closes the event 7 opened in onSCGigapixelDetailViewed.
			scDao.stopEvent(7);
		}

		protected void onSCGigapixelInfoViewed(String idObraGigapixel) {
			// Evento stats
			if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
				return;
			// Both events start together, but onSCGigapixelInfoFinished only closes event 10.
			scDao.startEvent(8, idObraGigapixel, null);
			scDao.startEvent(10, idObraGigapixel, null);
		}

		protected void onSCGigapixelInfoFinished(String idObraViewed) {
			// Evento stats
			if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
				return;
			scDao.stopEvent(10);
		}

		protected void onSCAudioPlayed(String idObraAudio, String idAudio) {
			// Evento stats
			if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
				return;
			// The audio id is stored with event 9 when it starts.
			scDao.startEvent(9, idObraAudio, idAudio);
		}

		protected void onSCAudioStopped(String idAudio) {
			// Evento stats
			if(ExhibitionAdmin == null || ExhibitionAdmin.admin != ADMIN_MODE_USUARIO)
				return;
			// Event 9 is closed by type, whichever audio started it.
			scDao.stopEvent(9);
		}

		protected void onSCRelated3DObjectViewed(String idObjetoRelacionado, String idObjeto3D) {}

		protected void onSCRelatedArtworkViewed(String idObraRelacionada, String idObjeto3D) {}

		protected void onSCError(String idProyecto, String idObra3D, String log) {}
	}

	/* =============================================================================
	 * CONVERSOR FUENTES
	 * =============================================================================*/

	public static void setCMSFont(View view) {
		// Does nothing before getInstance, for a view that is not a TextView, without a selected
		// exhibition, or when a tag is missing.
		if(instance == null)
			return;
		TextView txtViewText;
		try {
			// A view that is not a TextView throws ClassCastException here, which is printed
			// before returning.
			txtViewText = (TextView) view;
		}catch(Exception e) {
			e.printStackTrace();
			return;
		}
		if(instance.getSelectedExhibition() == null)
			return;
		String[] fonts = instance.getSelectedExhibition().getFonts();
		// Exactly two font names are expected: index 0 for views tagged "title" and index 1 for
		// every other view.
		if(fonts != null && fonts.length == 2) {
			String tag = (String) view.getTag(R.id.tagFont);
			String tagStyle = (String) view.getTag(R.id.tagStyle);
			if(tag == null || tagStyle == null)
				return;
			int style;
			if(tag.equals("title"))
				style = fontTextToStyle(fonts[0], tagStyle);
			else
				style = fontTextToStyle(fonts[1], tagStyle);
			// A result of -1 from fontTextToStyle means no match, so the view keeps its current
			// appearance.
			if(style > 0)
				txtViewText.setTextAppearance(instance.mContext, style);
		}
	}

	/**
	 * Family names are tested in order 1 to 5 and style words against the localized regular, bold
	 * and italic strings; for example, font "fontFamily2" with a style containing the bold string
	 * returns fontFamily2_bold. Family 3 falls back to italic and family 5 to bold, while families
	 * 1, 2 and 4 return -1 when no style word matches. It reads instance.mContext, so it must run
	 * after getInstance.
	 */
	public static int fontTextToStyle(String font, String style){
		if(font.contains("fontFamily1")) {
			if (style.contains(instance.mContext.getString(R.string.regular)))
				return R.style.fontFamily1_regular;
			else if (style.contains(instance.mContext.getString(R.string.bold)))
				return R.style.fontFamily1_bold;
			else if (style.contains(instance.mContext.getString(R.string.italic)))
				return R.style.fontFamily1_italic;
		} else if(font.contains("fontFamily2")) {
			if (style.contains(instance.mContext.getString(R.string.regular)))
				return R.style.fontFamily2_regular;
			else if (style.contains(instance.mContext.getString(R.string.bold)))
				return R.style.fontFamily2_bold;
			else if (style.contains(instance.mContext.getString(R.string.italic)))
				return R.style.fontFamily2_italic;
		} else if(font.contains("fontFamily3")) {
			if (style.contains(instance.mContext.getString(R.string.regular)))
				return R.style.fontFamily3_regular;
			else if (style.contains(instance.mContext.getString(R.string.bold)))
				return R.style.fontFamily3_bold;
			else
				return R.style.fontFamily3_italic;
		} else if(font.contains("fontFamily4")) {
			if (style.contains(instance.mContext.getString(R.string.regular)))
				return R.style.fontFamily4_regular;
			else if (style.contains(instance.mContext.getString(R.string.bold)))
				return R.style.fontFamily4_bold;
			else if (style.contains(instance.mContext.getString(R.string.italic)))
				return R.style.fontFamily4_italic;
		} else if(font.contains("fontFamily5")) {
			if (style.contains(instance.mContext.getString(R.string.regular)))
				return R.style.fontFamily5_regular;
			else
				return R.style.fontFamily5_bold;
		}
		return -1;
	}

	/* =============================================================================
	 * PRUEBAS
	 * =============================================================================*/

	public void pruebas() {


	}

}
