/*
 * Dagger module whose provider returns a new NetworkStateReceiver on each call.
 */
package in.zeta.android.commons.network;

import dagger.Module;
import dagger.Provides;

@Module
public class NetworkStateReceiverModule {
    @Provides
    public NetworkStateReceiver provideNetworkStateReceiver() {
        return new NetworkStateReceiver();
    }
}
