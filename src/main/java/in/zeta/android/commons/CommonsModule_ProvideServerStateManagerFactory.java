/*
 * Bridges CommonsModule.provideServerStateManager to Dagger's Factory interface. Each get() pulls
 * a Context from the provider, hands it to the module and refuses a null result. create() wraps
 * the constructor so callers can hold the factory as a plain Factory.
 */
package in.zeta.android.commons;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.android.commons.serverstate.ServerStateManager;

import javax.inject.Provider;

public final class CommonsModule_ProvideServerStateManagerFactory implements Factory<ServerStateManager> {
  private final CommonsModule module;
  private final Provider<Context> provider;

  public CommonsModule_ProvideServerStateManagerFactory(CommonsModule module, Provider<Context> provider) {
    // Assertions are usually disabled at runtime, so a null argument is not caught here but
    // surfaces as a NullPointerException when get() runs.
    assert module != null;
    this.module = module;
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public ServerStateManager get() {
    // The message is used only when the module method returns null; in that case a
    // NullPointerException is thrown instead of handing null to the dependent class.
    return Preconditions.checkNotNull(
        module.provideServerStateManager(provider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ServerStateManager> create(
      CommonsModule module, Provider<Context> provider) {
    return new CommonsModule_ProvideServerStateManagerFactory(module, provider);
  }
}
