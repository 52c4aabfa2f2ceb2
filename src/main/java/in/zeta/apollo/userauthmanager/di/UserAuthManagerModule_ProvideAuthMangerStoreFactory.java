/*
 * Dagger factory that builds a UserAuthManagerStore on each get() from a context, a server-state
 * manager and the SDK name, delegating to UserAuthManagerModule.provideAuthMangerStore. The
 * constructor only stores the providers, and nothing is cached between calls.
 */
package in.zeta.apollo.userauthmanager.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.android.commons.serverstate.ServerStateManager;
import in.zeta.apollo.userauthmanager.UserAuthManagerStore;

import javax.inject.Provider;

public final class UserAuthManagerModule_ProvideAuthMangerStoreFactory implements Factory<UserAuthManagerStore> {
  private final UserAuthManagerModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ServerStateManager> serverStateManagerProvider;

  private final Provider<String> sdkNameProvider;

  public UserAuthManagerModule_ProvideAuthMangerStoreFactory(UserAuthManagerModule module,
      Provider<Context> contextProvider, Provider<ServerStateManager> serverStateManagerProvider,
      Provider<String> sdkNameProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert serverStateManagerProvider != null;
    this.serverStateManagerProvider = serverStateManagerProvider;
    assert sdkNameProvider != null;
    this.sdkNameProvider = sdkNameProvider;
  }

  @Override
  public UserAuthManagerStore get() {
    // The providers are read in the module method's parameter order, and checkNotNull turns a null
    // result from the module into a NullPointerException carrying the given message.
    return Preconditions.checkNotNull(module.provideAuthMangerStore(contextProvider.get(), serverStateManagerProvider.get(), sdkNameProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserAuthManagerStore> create(UserAuthManagerModule module,
      Provider<Context> contextProvider,
      Provider<ServerStateManager> serverStateManagerProvider,
      Provider<String> sdkNameProvider) {
    return new UserAuthManagerModule_ProvideAuthMangerStoreFactory(module, contextProvider, serverStateManagerProvider, sdkNameProvider);
  }
}
