/*
 * Passes CardsModule.provideDoorAuthenticator through as a Factory with no null check, because the
 * binding is @Nullable; with this module, every get() returns null.
 */
package in.zeta.apollo.cards.di;

import dagger.internal.Factory;

import in.zeta.apollo.authmanager.DoorAuthenticator;

import javax.annotation.Nullable;

public final class CardsModule_ProvideDoorAuthenticatorFactory
    implements Factory<DoorAuthenticator> {
  private final CardsModule module;

  public CardsModule_ProvideDoorAuthenticatorFactory(CardsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  @Nullable
  public DoorAuthenticator get() {
    return module.provideDoorAuthenticator();
  }

  public static Factory<DoorAuthenticator> create(CardsModule module) {
    return new CardsModule_ProvideDoorAuthenticatorFactory(module);
  }
}
