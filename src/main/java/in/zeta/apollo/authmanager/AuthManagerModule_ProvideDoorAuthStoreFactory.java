/*
 * Dagger factory for the DoorAuthStore binding: each get() takes a Context from its provider,
 * calls the module's provideDoorAuthStore and rejects a null result, so every call yields a new
 * store.
 */
package in.zeta.apollo.authmanager;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AuthManagerModule_ProvideDoorAuthStoreFactory
    implements Factory<DoorAuthStore> {
  private final AuthManagerModule module;

  private final Provider<Context> contextProvider;

  public AuthManagerModule_ProvideDoorAuthStoreFactory(
      AuthManagerModule module, Provider<Context> contextProvider) {
    // These asserts check for null only when JVM assertions are enabled; otherwise the arguments
    // are stored as given.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DoorAuthStore get() {
    return Preconditions.checkNotNull(
        module.provideDoorAuthStore(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DoorAuthStore> create(
      AuthManagerModule module, Provider<Context> contextProvider) {
    return new AuthManagerModule_ProvideDoorAuthStoreFactory(module, contextProvider);
  }
}
