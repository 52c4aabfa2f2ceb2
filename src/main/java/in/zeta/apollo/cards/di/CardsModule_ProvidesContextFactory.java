/*
 * Returns the Context given to the CardsModule constructor, failing with NullPointerException if
 * that Context was null because the binding is not @Nullable. The check happens on each get(), not
 * when the factory is built.
 */
package in.zeta.apollo.cards.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CardsModule_ProvidesContextFactory implements Factory<Context> {
  private final CardsModule module;

  public CardsModule_ProvidesContextFactory(CardsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.providesContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(CardsModule module) {
    return new CardsModule_ProvidesContextFactory(module);
  }
}
