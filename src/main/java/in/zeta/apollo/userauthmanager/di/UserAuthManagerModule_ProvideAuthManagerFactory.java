/*
 * Dagger factory that builds a UserAuthManager on each get() by pulling one value from each of
 * fifteen providers and passing them to UserAuthManagerModule.provideAuthManager. The constructor
 * only stores the module and the providers, and no dependency is resolved until get() runs. The
 * static create method forwards to the constructor. The factory caches no result, so every get()
 * call produces a new manager along with whatever collaborators the providers return at that
 * moment.
 */
package in.zeta.apollo.userauthmanager.di;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.android.commons.serverstate.ServerStateManager;
import in.zeta.android.commons.util.LocationProvider;
import in.zeta.android.commons.util.uainfo.UAInfoGenerator;
import in.zeta.apollo.authmanager.DoorAuthenticator;
import in.zeta.apollo.core.ApolloConfigService;
import in.zeta.apollo.crypto.EncryptedStoreService;
import in.zeta.apollo.door.Door;
import in.zeta.apollo.sdkauth.SdkAuthService;
import in.zeta.apollo.signatory.SigningAuthority;
import in.zeta.apollo.userauthmanager.IUserServiceClient;
import in.zeta.apollo.userauthmanager.UserAuthAnalyticsConnector;
import in.zeta.apollo.userauthmanager.UserAuthManager;
import in.zeta.apollo.userauthmanager.UserAuthManagerStore;

import javax.inject.Provider;

public final class UserAuthManagerModule_ProvideAuthManagerFactory implements Factory<UserAuthManager> {
  private final UserAuthManagerModule module;

  private final Provider<Context> contextProvider;

  private final Provider<UserAuthManagerStore> storeProvider;

  private final Provider<UAInfoGenerator> generatorProvider;

  private final Provider<ThreadPoolService> poolProvider;

  private final Provider<DoorAuthenticator> authenticatorProvider;

  private final Provider<Door> doorProvider;

  private final Provider<SigningAuthority> authorityProvider;

  private final Provider<UserAuthAnalyticsConnector> analyticsConnectorProvider;

  private final Provider<EncryptedStoreService> encryptedStoreProvider;

  private final Provider<String> keyPairNameProvider;

  private final Provider<SdkAuthService> sdkAuthProvider;

  /**
   * This provider is never called directly here and is instead wrapped in a Lazy, so the client is
   * created only on demand.
   */
  private final Provider<IUserServiceClient> userServiceClientProvider;

  private final Provider<ServerStateManager> serverStateManagerProvider;

  private final Provider<ApolloConfigService> configServiceProvider;

  private final Provider<LocationProvider> locationProvider;

  public UserAuthManagerModule_ProvideAuthManagerFactory(UserAuthManagerModule module,
      Provider<Context> contextProvider, Provider<UserAuthManagerStore> storeProvider,
      Provider<UAInfoGenerator> generatorProvider, Provider<ThreadPoolService> poolProvider,
      Provider<DoorAuthenticator> authenticatorProvider, Provider<Door> doorProvider,
      Provider<SigningAuthority> authorityProvider,
      Provider<UserAuthAnalyticsConnector> analyticsConnectorProvider,
      Provider<EncryptedStoreService> encryptedStoreProvider,
      Provider<String> keyPairNameProvider, Provider<SdkAuthService> sdkAuthProvider,
      Provider<IUserServiceClient> userServiceClientProvider,
      Provider<ServerStateManager> serverStateManagerProvider,
      Provider<ApolloConfigService> configServiceProvider,
      Provider<LocationProvider> locationProvider) {
    // Each assert rejects a null module or provider, but only when Java assertions are enabled;
    // otherwise a null is stored and surfaces as a NullPointerException once get() uses it.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert storeProvider != null;
    this.storeProvider = storeProvider;
    assert generatorProvider != null;
    this.generatorProvider = generatorProvider;
    assert poolProvider != null;
    this.poolProvider = poolProvider;
    assert authenticatorProvider != null;
    this.authenticatorProvider = authenticatorProvider;
    assert doorProvider != null;
    this.doorProvider = doorProvider;
    assert authorityProvider != null;
    this.authorityProvider = authorityProvider;
    assert analyticsConnectorProvider != null;
    this.analyticsConnectorProvider = analyticsConnectorProvider;
    assert encryptedStoreProvider != null;
    this.encryptedStoreProvider = encryptedStoreProvider;
    assert keyPairNameProvider != null;
    this.keyPairNameProvider = keyPairNameProvider;
    assert sdkAuthProvider != null;
    this.sdkAuthProvider = sdkAuthProvider;
    assert userServiceClientProvider != null;
    this.userServiceClientProvider = userServiceClientProvider;
    assert serverStateManagerProvider != null;
    this.serverStateManagerProvider = serverStateManagerProvider;
    assert configServiceProvider != null;
    this.configServiceProvider = configServiceProvider;
    assert locationProvider != null;
    this.locationProvider = locationProvider;
  }

  @Override
  public UserAuthManager get() {
    // Arguments must stay in the module method's parameter order. The door authenticator, door,
    // signing authority, encrypted store and key-pair name may be null, but checkNotNull throws
    // with the given message if the module itself returns null. DoubleCheck.lazy yields a new Lazy
    // per call, which creates the client on its first get() and returns that same instance
    // afterwards.
    return Preconditions.checkNotNull(module.provideAuthManager(
    contextProvider.get(), storeProvider.get(), generatorProvider.get(),   poolProvider.get(),
    authenticatorProvider.get(), doorProvider.get(), authorityProvider.get(),
        analyticsConnectorProvider.get(), encryptedStoreProvider.get(),
        keyPairNameProvider.get(), sdkAuthProvider.get(), DoubleCheck.lazy(userServiceClientProvider),serverStateManagerProvider.get(), configServiceProvider.get(), locationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Any change to the module method's parameters must be mirrored here, in the constructor, in the
   * fields and in get().
   */
  public static Factory<UserAuthManager> create(UserAuthManagerModule module,
      Provider<Context> contextProvider, Provider<UserAuthManagerStore> storeProvider,
      Provider<UAInfoGenerator> generatorProvider, Provider<ThreadPoolService> poolProvider,
      Provider<DoorAuthenticator> authenticatorProvider, Provider<Door> doorProvider,
      Provider<SigningAuthority> authorityProvider,
      Provider<UserAuthAnalyticsConnector> analyticsConnectorProvider,
      Provider<EncryptedStoreService> encryptedStoreProvider,
      Provider<String> keyPairNameProvider, Provider<SdkAuthService> sdkAuthProvider,
      Provider<IUserServiceClient> userServiceClientProvider,
      Provider<ServerStateManager> serverStateManagerProvider,
      Provider<ApolloConfigService> configServiceProvider,
      Provider<LocationProvider> locationProvider) {
    return new UserAuthManagerModule_ProvideAuthManagerFactory(module, contextProvider, storeProvider, generatorProvider, poolProvider, authenticatorProvider, doorProvider, authorityProvider, analyticsConnectorProvider, encryptedStoreProvider, keyPairNameProvider, sdkAuthProvider, userServiceClientProvider, serverStateManagerProvider, configServiceProvider, locationProvider);
  }
}
