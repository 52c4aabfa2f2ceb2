/*
 * Registers two listeners that each count one call and then remove themselves, then sends the same
 * no-connectivity broadcast twice; the count must be exactly two.
 */
package in.zeta.android.commons.network;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkStateReceiverTest {

    @Test
    public void listenersMayRemoveThemselvesWhileTheyAreNotified() {
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        // An array, so that the anonymous listeners can change the count from inside their
        // methods.
        int[] calls = new int[1];
        for (int i = 0; i < 2; i++) {
            receiver.addListener(new NetworkStateReceiver.NetworkStateReceiverListener() {
                @Override
                public void onConnectedToInternet() {
                    calls[0]++;
                    receiver.removeListener(this);
                }

                @Override
                public void onDisconnectedFromInternet() {
                    // Goes to the same counting code, since the intent below reports no
                    // connectivity.
                    onConnectedToInternet();
                }
            });
        }

        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        // Two rather than four: once they have removed themselves, neither listener counts the
        // second broadcast.
        assertEquals(2, calls[0]);
    }
}
