/*
 * Wraps CardsModule.provideLocationProvider with a non-null check. Each get() returns a new
 * provider whose map is a fresh empty HashMap on each call, so a caller can change it without
 * affecting others.
 */
package in.zeta.apollo.cards.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.android.commons.util.LocationProvider;

public final class CardsModule_ProvideLocationProviderFactory
    implements Factory<LocationProvider> {
  private final CardsModule module;

  public CardsModule_ProvideLocationProviderFactory(CardsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LocationProvider get() {
    return Preconditions.checkNotNull(
        module.provideLocationProvider(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocationProvider> create(CardsModule module) {
    return new CardsModule_ProvideLocationProviderFactory(module);
  }
}
