/*
 * Dagger factory that wraps a NetworkStateReceiverModule: create builds the factory, and each get
 * calls the module's provider method. A null result is rejected.
 */
package in.zeta.android.commons.network;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkStateReceiverModule_ProvideNetworkStateReceiverFactory implements Factory<NetworkStateReceiver> {
  private final NetworkStateReceiverModule module;

  public NetworkStateReceiverModule_ProvideNetworkStateReceiverFactory(NetworkStateReceiverModule module) {  
    // Runs only when JVM assertions are enabled; otherwise a null module fails later, in get.
    assert module != null;
    this.module = module;
  }

  @Override
  public NetworkStateReceiver get() {  
    // checkNotNull throws NullPointerException with this message if the provider returns null.
    return Preconditions.checkNotNull(
        module.provideNetworkStateReceiver(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<NetworkStateReceiver> create(NetworkStateReceiverModule module) {  
    return new NetworkStateReceiverModule_ProvideNetworkStateReceiverFactory(module);
  }
}
