/*
 * Delegates to CardsModule.provideSecuredStoreKeyPairName with no null check, because the binding
 * is @Nullable; the module returns null, so get() yields null for this key-pair name.
 */
package in.zeta.apollo.cards.di;

import dagger.internal.Factory;

import javax.annotation.Nullable;

public final class CardsModule_ProvideSecuredStoreKeyPairNameFactory implements Factory<String> {
  private final CardsModule module;

  public CardsModule_ProvideSecuredStoreKeyPairNameFactory(CardsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  @Nullable
  public String get() {
    return module.provideSecuredStoreKeyPairName();
  }

  public static Factory<String> create(CardsModule module) {
    return new CardsModule_ProvideSecuredStoreKeyPairNameFactory(module);
  }
}
