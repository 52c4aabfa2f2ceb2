/*
 * Hands out background pools through CardsModule.provideBgThreadPool. Each get() calls the module
 * again, so each call yields a new ThreadPoolService, and a null return becomes a
 * NullPointerException.
 */
package in.zeta.apollo.cards.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.android.commons.concurrency.ThreadPoolService;

public final class CardsModule_ProvideBgThreadPoolFactory implements Factory<ThreadPoolService> {
  private final CardsModule module;

  public CardsModule_ProvideBgThreadPoolFactory(CardsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ThreadPoolService get() {
    return Preconditions.checkNotNull(
        module.provideBgThreadPool(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ThreadPoolService> create(CardsModule module) {
    return new CardsModule_ProvideBgThreadPoolFactory(module);
  }
}
