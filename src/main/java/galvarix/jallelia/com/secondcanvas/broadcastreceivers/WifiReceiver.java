package galvarix.jallelia.com.secondcanvas.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives ConnectivityManager.CONNECTIVITY_ACTION and tells the subclass whether the device has a
 * connected network now.
 */
public abstract class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on every registration only repeats the current state, so
        // only real changes reach the subclass.
        if (isInitialStickyBroadcast()) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        if (networkInfo != null && networkInfo.isConnected()) {
            onConnected();
        } else {
            onDisconnected();
        }
    }

    /**
     * Called on the main thread when a network has connected.
     */
    protected abstract void onConnected();

    /**
     * Called on the main thread when no network is connected any more.
     */
    protected abstract void onDisconnected();
}
