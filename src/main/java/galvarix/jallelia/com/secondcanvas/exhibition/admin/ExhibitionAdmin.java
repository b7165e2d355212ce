/*
 * Holds the exhibition configuration (project hash, timeout, PIN and admin mode). The constructor
 * loads it from private SharedPreferences named "configuration". showAdminDialog fills an
 * AdminDialog from these fields. On OK, the listener copies the results back, saves them and then
 * tells the app either that the project hash changed or to restart.
 */
package galvarix.jallelia.com.secondcanvas.exhibition.admin;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import galvarix.jallelia.com.secondcanvas.interfaces.ISCExhibApp;

public class ExhibitionAdmin
{
    public final static String SHARED_PREFERENCES_CONFIG_KEY = "configuration";

    public final static String SHARED_PREFERENCES_HASH_CODE_KEY = "hash";

    public final static String SHARED_PREFERENCES_TIMEOUT_CODE_KEY = "timeOut";

    public final static String SHARED_PREFERENCES_PIN_CODE_KEY = "pin";

    public final static String SHARED_PREFERENCES_ADMIN_CODE_KEY = "admin";

    /**
     * Bit flags combined in cambios to record what the dialog changed.
     */
    public final static int ADMIN_DIALOG_CHANGES_HASH = 1 << 0;

    public final static int ADMIN_DIALOG_CHANGES_ADMIN = 1 << 1;

    public String hash;

    public int timeOut;

    /**
     * This initial value is replaced by leeDeShared whenever a context is supplied.
     */
    private String pin = "probando";

    public int admin = ADMIN_MODE_USUARIO;

    public Context context;

    ISCExhibApp app;

    public static final int ADMIN_MODE_USUARIO = 0;
    public static final int ADMIN_MODE_ADMIN = 1;
    public static final int ADMIN_MODE_PREVIEW = 2;


    public ExhibitionAdmin(Context context, ISCExhibApp app)
    {
        this.context = context;
        this.app = app;

        leeDeShared();
    }

    public void leeDeShared()
    {
        // With a null context, the fields keep their initial values.
        if (context == null)
            return;

        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_CONFIG_KEY, Context.MODE_PRIVATE);
        hash = sp.getString(SHARED_PREFERENCES_HASH_CODE_KEY, "");
        timeOut = sp.getInt(SHARED_PREFERENCES_TIMEOUT_CODE_KEY, 60);   // TODO : constante
        pin = sp.getString(SHARED_PREFERENCES_PIN_CODE_KEY, "");

        // The admin key may hold a boolean instead of an int. Reading it with getInt then throws a
        // ClassCastException, a RuntimeException, so it is read as a boolean: true maps to ADMIN
        // and false to USUARIO.
        try
        {
            admin = sp.getInt(SHARED_PREFERENCES_ADMIN_CODE_KEY, ADMIN_MODE_USUARIO);
        }
        catch (RuntimeException e)
        {
            admin = sp.getBoolean(SHARED_PREFERENCES_ADMIN_CODE_KEY, false) ? ADMIN_MODE_ADMIN : ADMIN_MODE_USUARIO;
        }

        Log.i("ExhibitionAdmin", "Guarda en shared. admin: " + admin);
    }

    public void guardaEnShared()
    {
        if (context == null)
            return;

        Log.i("ExhibitionAdmin", "Guarda en shared. admin: " + admin);

        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_CONFIG_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(SHARED_PREFERENCES_HASH_CODE_KEY, hash);
        edit.putInt(SHARED_PREFERENCES_TIMEOUT_CODE_KEY, timeOut);
        edit.putString(SHARED_PREFERENCES_PIN_CODE_KEY, pin);
        edit.putInt(SHARED_PREFERENCES_ADMIN_CODE_KEY, admin);
        // commit writes synchronously. Because admin is written as an int, later reads take the
        // getInt path.
        edit.commit();
    }

    AdminDialog adminDialog;

    public void showAdminDialog(FragmentActivity activity)
    {
        adminDialog = new AdminDialog();

        adminDialog.setCancelable(false);

        adminDialog.hash = hash;
        adminDialog.timeOut = timeOut;
        adminDialog.pin = pin;
        // With protection off, the dialog hides the PIN row and unlocks the admin section
        // immediately.
        adminDialog.protegerConPin = false;
        // Only ADMIN mode checks the switch; PREVIEW and USUARIO both show it unchecked.
        adminDialog.admin = (admin == ADMIN_MODE_ADMIN);

        adminDialog.setListener(new AdminDialog.AdminDialogListener()
        {
            @Override
            public void onAdminDialogOk()
            {
                int cambios = 0;

                // For example, an old hash "a" and an entered hash "b" set cambios to 1.
                if (!hash.equals(adminDialog.hash))
                {
                    hash = adminDialog.hash;
                    cambios = cambios | ADMIN_DIALOG_CHANGES_HASH;
                }

                timeOut = adminDialog.timeOut;
                pin = adminDialog.pin;

                adminDialog.dismiss();

                // The mode is taken from the switch, so any previous PREVIEW mode becomes ADMIN or
                // USUARIO.
                admin = adminDialog.switchAdmin.isChecked() ? ADMIN_MODE_ADMIN : ADMIN_MODE_USUARIO;

                // The admin flag is recorded whenever the result is user mode; the branch below
                // tests only the hash flag.
                if (admin == ADMIN_MODE_USUARIO)
                    cambios = cambios | ADMIN_DIALOG_CHANGES_ADMIN;

                // The values are saved before the app is notified, so the stored values are
                // already current when either callback runs.
                guardaEnShared();

                // A hash change calls onProjectHashChanged; any other confirmation, even one with
                // no edits, calls restartApp.
                if ((cambios & ADMIN_DIALOG_CHANGES_HASH) != 0)
                    app.onProjectHashChanged(context);
                else
                    app.restartApp(context);
            }

            @Override
            public void onAdminDialogCancel()
            {
                adminDialog.dismiss();
            }
        });

        adminDialog.show(activity.getSupportFragmentManager(), "adminDialog");
    }
}
