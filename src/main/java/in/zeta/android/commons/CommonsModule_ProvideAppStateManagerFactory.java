/*
 * Adapts CommonsModule.provideAppStateManager to Dagger's Factory interface. The Context provider
 * is resolved on every get() and its result is passed to the module method. A null result is
 * rejected, and create() is the static way to build the factory.
 */
package in.zeta.android.commons;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.android.commons.appstate.AppStateManager;

import javax.inject.Provider;

public final class CommonsModule_ProvideAppStateManagerFactory implements Factory<AppStateManager> {
  private final CommonsModule module;
  private final Provider<Context> provider;

  public CommonsModule_ProvideAppStateManagerFactory(CommonsModule module, Provider<Context> provider) {
    // These asserts run only when assertions are enabled, so with them off a null module or
    // provider is stored and fails later in get().
    assert module != null;
    this.module = module;
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public AppStateManager get() {
    // checkNotNull throws NullPointerException with this message if the module returns null, so
    // callers of get() never receive null.
    return Preconditions.checkNotNull(
        module.provideAppStateManager(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AppStateManager> create(
      CommonsModule module, Provider<Context> provider) {
    return new CommonsModule_ProvideAppStateManagerFactory(module, provider);
  }
}
