/*
 * Wraps CardsModule.provideIUserServiceClient in a Factory that checks for null. Each get() builds
 * a new client object, and every client returned fails addPublicKey with an already-failed future.
 */
package in.zeta.apollo.cards.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.apollo.userauthmanager.IUserServiceClient;

public final class CardsModule_ProvideIUserServiceClientFactory
    implements Factory<IUserServiceClient> {
  private final CardsModule module;

  public CardsModule_ProvideIUserServiceClientFactory(CardsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public IUserServiceClient get() {
    return Preconditions.checkNotNull(
        module.provideIUserServiceClient(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IUserServiceClient> create(CardsModule module) {
    return new CardsModule_ProvideIUserServiceClientFactory(module);
  }
}
