/*
 * Exposes CardsModule.provideApolloConfigFileName as a Factory<String>: each get() calls the
 * module again, and a null result is turned into a NullPointerException that carries the given
 * message.
 */
package in.zeta.apollo.cards.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CardsModule_ProvideApolloConfigFileNameFactory implements Factory<String> {
  private final CardsModule module;

  public CardsModule_ProvideApolloConfigFileNameFactory(CardsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public String get() {
    return Preconditions.checkNotNull(
        module.provideApolloConfigFileName(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(CardsModule module) {
    return new CardsModule_ProvideApolloConfigFileNameFactory(module);
  }
}
