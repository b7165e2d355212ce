package com.jallelia.secondcanvasexhibition;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import galvarix.jallelia.com.secondcanvas.exhibition.ExhibitionProject;
import galvarix.jallelia.com.secondcanvas.exhibition.admin.ExhibitionAdmin;
import galvarix.jallelia.com.secondcanvas.interfaces.ISCExhibApp;

/**
 * The kiosk application. It holds the process-wide ExhibitionProject and the grid, saves the grid
 * (only in admin mode, from the activities' onPause) and restarts the app after the admin dialog.
 */
public class ExhibApp extends Application implements ISCExhibApp {

    /**
     * Grid keys in ExhibitionAdmin's "configuration" file, apart from its hash/timeOut/pin/admin keys.
     */
    private static final String SHARED_PREFERENCES_REJILLA_FILAS_KEY = "rejillaFilas";
    private static final String SHARED_PREFERENCES_REJILLA_COLUMNAS_KEY = "rejillaColumnas";
    private static final String SHARED_PREFERENCES_REJILLA_OBRAS_KEY = "rejillaObras";

    private static final int REJILLA_FILAS_DEFECTO = 2;
    private static final int REJILLA_COLUMNAS_DEFECTO = 3;

    /**
     * The ExhibitionProject singleton, set by iniciaApp.
     */
    public static ExhibitionProject exhibitionProject;

    /**
     * The live grid, loaded in onCreate.
     */
    public static SCRejilla scRejilla;

    @Override
    public void onCreate() {
        super.onCreate();
        leeSharedExhibConfig();
    }

    /**
     * Called by the start screen before it downloads the exhibitions. The activity is the listener, so a
     * cached exhibition delivered at once reaches it, and the time-out destination, which the singleton
     * keeps for the life of the process.
     */
    public static void iniciaApp(Activity activity) {
        exhibitionProject = ExhibitionProject.getInstance(activity.getApplicationContext(), activity,
                activity instanceof ExhibitionProject.SCExhibitionListener ? (ExhibitionProject.SCExhibitionListener) activity : null);
    }

    /**
     * @param mode one of ExhibitionAdmin.ADMIN_MODE_*: 0 = user, 1 = admin, 2 = preview
     */
    public static void setAdminMode(int mode) {
        if (ExhibitionProject.ExhibitionAdmin != null)
            ExhibitionProject.ExhibitionAdmin.admin = mode;
    }

    public static int getAdminMode() {
        if (ExhibitionProject.ExhibitionAdmin == null)
            return ExhibitionAdmin.ADMIN_MODE_USUARIO;
        return ExhibitionProject.ExhibitionAdmin.admin;
    }

    public static void showAdminDialog(FragmentActivity activity) {
        if (ExhibitionProject.ExhibitionAdmin != null)
            ExhibitionProject.ExhibitionAdmin.showAdminDialog(activity);
    }

    /**
     * Saves the grid: rows, columns and the artwork index of every position.
     */
    public void guardaSharedExhibConfig() {
        int[] conf = scRejilla.getConfiguracion();
        StringBuilder obras = new StringBuilder();
        for (int i = 0; i < scRejilla.getSize(); i++) {
            if (i > 0)
                obras.append(',');
            obras.append(scRejilla.getIArtworkInPosition(i));
        }

        SharedPreferences sp = getSharedPreferences(ExhibitionAdmin.SHARED_PREFERENCES_CONFIG_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(SHARED_PREFERENCES_REJILLA_FILAS_KEY, conf[0]);
        edit.putInt(SHARED_PREFERENCES_REJILLA_COLUMNAS_KEY, conf[1]);
        edit.putString(SHARED_PREFERENCES_REJILLA_OBRAS_KEY, obras.toString());
        // commit, because restartApp may end the process right after
        edit.commit();
    }

    private void leeSharedExhibConfig() {
        SharedPreferences sp = getSharedPreferences(ExhibitionAdmin.SHARED_PREFERENCES_CONFIG_KEY, Context.MODE_PRIVATE);
        scRejilla = SCRejilla.getInstance(this,
                sp.getInt(SHARED_PREFERENCES_REJILLA_FILAS_KEY, REJILLA_FILAS_DEFECTO),
                sp.getInt(SHARED_PREFERENCES_REJILLA_COLUMNAS_KEY, REJILLA_COLUMNAS_DEFECTO));

        String[] obras = TextUtils.split(sp.getString(SHARED_PREFERENCES_REJILLA_OBRAS_KEY, ""), ",");
        for (int i = 0; i < obras.length; i++)
            scRejilla.setIArtworkInPosition(Integer.parseInt(obras[i]), i);
    }

    /**
     * The time-out, the listener and the destination activity live in the ExhibitionProject singleton,
     * which has no reset, so the new settings only take effect in a new process: the launcher is
     * scheduled and this process ends.
     */
    @Override
    public void restartApp(Context rContext) {
        Log.i("ExhibApp", "restartApp");
        Intent intent = rContext.getPackageManager().getLaunchIntentForPackage(rContext.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(rContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) rContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);

        Process.killProcess(Process.myPid());
    }

    /**
     * The grid holds indices into the old project's artwork list, so every position is freed and the
     * covers are deleted before the restart.
     */
    @Override
    public void onProjectHashChanged(Context rContext) {
        for (int i = 0; i < scRejilla.getSize(); i++)
            scRejilla.setIArtworkInPosition(-1, i);
        SCRejilla.borraPortadas(rContext);
        guardaSharedExhibConfig();

        restartApp(rContext);
    }

    /**
     * Called on ExitAppDetector's timer thread, after the stats events are closed and the time-out
     * timer is stopped.
     */
    @Override
    public void onAppExits() {
        Log.i("ExhibApp", "onAppExits");
    }
}
