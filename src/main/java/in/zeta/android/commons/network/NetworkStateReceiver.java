/*
 * Tracks internet connectivity from connectivity broadcasts and passes the latest known state to
 * registered listeners. onReceive asks ConnectivityManager for the active network, updates the
 * shared connected flag and then calls every listener. addListener also calls a new listener at
 * once with the last known state. Until a first broadcast sets the flag, no listener is called.
 */
package in.zeta.android.commons.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

public class NetworkStateReceiver extends BroadcastReceiver {
    protected Set<NetworkStateReceiverListener> listeners;
    /**
     * Null means no broadcast has set a state yet, and notifyListener then skips every listener.
     */
    protected Boolean connected;

    public NetworkStateReceiver() {
        listeners = new HashSet<>();
        connected = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without extras returns early, leaving the state and listeners untouched.
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
        } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
            connected = false;
        }

        notifyListeners();
    }

    private void notifyListeners() {
        // A copy, so a listener may add or remove listeners from its callback.
        for (NetworkStateReceiverListener listener : new HashSet<>(listeners)) {
            notifyListener(listener);
        }
    }

    private void notifyListener(NetworkStateReceiverListener listener) {
        // With no known state or a null listener entry there is nothing to report, so the call is
        // skipped.
        if (connected == null || listener == null) {
            return;
        }
        if (connected == true) {
            listener.onConnectedToInternet();
        } else {
            listener.onDisconnectedFromInternet();
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
        // A listener added before any broadcast gets no call here and waits for the first
        // onReceive; re-adding an existing listener leaves the set unchanged but reports the state
        // again.
        notifyListener(listener);
    }


    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    public interface NetworkStateReceiverListener {
        void onConnectedToInternet();
        void onDisconnectedFromInternet();
    }
}
