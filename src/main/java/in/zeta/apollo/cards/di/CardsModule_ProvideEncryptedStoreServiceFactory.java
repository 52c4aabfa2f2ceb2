/*
 * Delegates to CardsModule.provideEncryptedStoreService with no null check, because the binding is
 * @Nullable; the module returns null unconditionally, so every get() yields null and callers must
 * handle it.
 */
package in.zeta.apollo.cards.di;

import dagger.internal.Factory;

import in.zeta.apollo.crypto.EncryptedStoreService;

import javax.annotation.Nullable;

public final class CardsModule_ProvideEncryptedStoreServiceFactory
    implements Factory<EncryptedStoreService> {
  private final CardsModule module;

  public CardsModule_ProvideEncryptedStoreServiceFactory(CardsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  @Nullable
  public EncryptedStoreService get() {
    return module.provideEncryptedStoreService();
  }

  public static Factory<EncryptedStoreService> create(CardsModule module) {
    return new CardsModule_ProvideEncryptedStoreServiceFactory(module);
  }
}
