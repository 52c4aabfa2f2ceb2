/*
 * Dagger factory for the DoorAuthenticator binding. It holds the module and one provider per
 * dependency. Each get() resolves every provider except the user data connector, wraps that one
 * with DoubleCheck.lazy, calls provideDoorAuthenticator and rejects a null result. Every get()
 * therefore builds a separate authenticator, and each one registers its own listeners on the Door
 * it receives.
 */
package in.zeta.apollo.authmanager;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.android.commons.serverstate.ServerStateManager;
import in.zeta.android.commons.util.UserDataConnector;
import in.zeta.android.commons.util.uainfo.UAInfoGenerator;
import in.zeta.apollo.door.Door;

import javax.inject.Provider;

public final class AuthManagerModule_ProvideDoorAuthenticatorFactory
    implements Factory<DoorAuthenticator> {
  private final AuthManagerModule module;

  private final Provider<Door> doorProvider;

  private final Provider<DoorAuthStore> doorAuthStoreProvider;

  private final Provider<UAInfoGenerator> uaInfoGeneratorProvider;

  /**
   * Supplies the pool that the module asks for under the bgpool qualifier.
   */
  private final Provider<ThreadPoolService> threadPoolServiceProvider;

  /**
   * Kept as a Provider rather than resolved in get(), so DoubleCheck.lazy can put off creating the
   * connector until first use and then reuse that instance.
   */
  private final Provider<UserDataConnector> userDataConnectorProvider;

  private final Provider<ServerStateManager> serverStateManagerProvider;

  public AuthManagerModule_ProvideDoorAuthenticatorFactory(
      AuthManagerModule module,
      Provider<Door> doorProvider,
      Provider<DoorAuthStore> doorAuthStoreProvider,
      Provider<UAInfoGenerator> uaInfoGeneratorProvider,
      Provider<ThreadPoolService> threadPoolServiceProvider,
      Provider<UserDataConnector> userDataConnectorProvider,
      Provider<ServerStateManager> serverStateManagerProvider) {
    // The null checks take effect only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert doorProvider != null;
    this.doorProvider = doorProvider;
    assert doorAuthStoreProvider != null;
    this.doorAuthStoreProvider = doorAuthStoreProvider;
    assert uaInfoGeneratorProvider != null;
    this.uaInfoGeneratorProvider = uaInfoGeneratorProvider;
    assert threadPoolServiceProvider != null;
    this.threadPoolServiceProvider = threadPoolServiceProvider;
    assert userDataConnectorProvider != null;
    this.userDataConnectorProvider = userDataConnectorProvider;
    assert serverStateManagerProvider != null;
    this.serverStateManagerProvider = serverStateManagerProvider;
  }

  @Override
  public DoorAuthenticator get() {
    // Arguments are resolved in declaration order, door first and server state manager last. A new
    // Lazy wrapper is made per call, so its cached connector is shared only within one
    // authenticator.
    return Preconditions.checkNotNull(
        module.provideDoorAuthenticator(
            doorProvider.get(),
            doorAuthStoreProvider.get(),
            uaInfoGeneratorProvider.get(),
            threadPoolServiceProvider.get(),
            DoubleCheck.lazy(userDataConnectorProvider),
            serverStateManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point used instead of the constructor; it adds no checks of its own.
   */
  public static Factory<DoorAuthenticator> create(
      AuthManagerModule module,
      Provider<Door> doorProvider,
      Provider<DoorAuthStore> doorAuthStoreProvider,
      Provider<UAInfoGenerator> uaInfoGeneratorProvider,
      Provider<ThreadPoolService> threadPoolServiceProvider,
      Provider<UserDataConnector> userDataConnectorProvider,
      Provider<ServerStateManager> serverStateManagerProvider) {
    return new AuthManagerModule_ProvideDoorAuthenticatorFactory(
        module,
        doorProvider,
        doorAuthStoreProvider,
        uaInfoGeneratorProvider,
        threadPoolServiceProvider,
        userDataConnectorProvider,
        serverStateManagerProvider);
  }
}
