/*
 * Dagger factory that builds a ServerStateManager on each get() by handing the current context to
 * UserAuthManagerModule.provideServerStageManager. It caches nothing, so each caller gets a
 * separate instance.
 */
package in.zeta.apollo.userauthmanager.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.android.commons.serverstate.ServerStateManager;

import javax.inject.Provider;

public final class UserAuthManagerModule_ProvideServerStageManagerFactory implements Factory<ServerStateManager> {
  private final UserAuthManagerModule module;

  private final Provider<Context> contextProvider;

  public UserAuthManagerModule_ProvideServerStageManagerFactory(UserAuthManagerModule module,
      Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ServerStateManager get() {
    // checkNotNull throws a NullPointerException with this message if the module ever returns
    // null.
    return Preconditions.checkNotNull(module.provideServerStageManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ServerStateManager> create(UserAuthManagerModule module,
      Provider<Context> contextProvider) {
    return new UserAuthManagerModule_ProvideServerStageManagerFactory(module, contextProvider);
  }
}
