/*
 * Exposes CardsModule.provideGson as a Factory. The module returns its one stored Gson, so every
 * get() on the same module gives the same instance; a null result is rejected with
 * NullPointerException.
 */
package in.zeta.apollo.cards.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CardsModule_ProvideGsonFactory implements Factory<Gson> {
  private final CardsModule module;

  public CardsModule_ProvideGsonFactory(CardsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {
    return Preconditions.checkNotNull(
        module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Gson> create(CardsModule module) {
    return new CardsModule_ProvideGsonFactory(module);
  }
}
