/*
 * Dagger factory that wraps the auth manager in a UserDataConnector on each get() through
 * UserAuthManagerModule.provideUserDataConnectorImpl. It caches nothing, so each call yields a new
 * adapter.
 */
package in.zeta.apollo.userauthmanager.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.android.commons.util.UserDataConnector;
import in.zeta.apollo.userauthmanager.UserAuthManager;

import javax.inject.Provider;

public final class UserAuthManagerModule_ProvideUserDataConnectorImplFactory implements Factory<UserDataConnector> {
  private final UserAuthManagerModule module;

  private final Provider<UserAuthManager> userAuthManagerProvider;

  public UserAuthManagerModule_ProvideUserDataConnectorImplFactory(UserAuthManagerModule module,
      Provider<UserAuthManager> userAuthManagerProvider) {
    assert module != null;
    this.module = module;
    assert userAuthManagerProvider != null;
    this.userAuthManagerProvider = userAuthManagerProvider;
  }

  @Override
  public UserDataConnector get() {
    // The adapter binds to the manager fetched at this moment and keeps delegating to that
    // instance, and a null result from the module fails with the given message.
    return Preconditions.checkNotNull(module.provideUserDataConnectorImpl(userAuthManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserDataConnector> create(UserAuthManagerModule module,
      Provider<UserAuthManager> userAuthManagerProvider) {
    return new UserAuthManagerModule_ProvideUserDataConnectorImplFactory(module, userAuthManagerProvider);
  }
}
