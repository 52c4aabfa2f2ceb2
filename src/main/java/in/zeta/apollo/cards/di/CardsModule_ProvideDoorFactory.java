/*
 * Delegates to CardsModule.provideDoor with no null check, as the binding is @Nullable; the module
 * returns null, so get() does too.
 */
package in.zeta.apollo.cards.di;

import dagger.internal.Factory;

import in.zeta.apollo.door.Door;

import javax.annotation.Nullable;

public final class CardsModule_ProvideDoorFactory implements Factory<Door> {
  private final CardsModule module;

  public CardsModule_ProvideDoorFactory(CardsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  @Nullable
  public Door get() {
    return module.provideDoor();
  }

  public static Factory<Door> create(CardsModule module) {
    return new CardsModule_ProvideDoorFactory(module);
  }
}
