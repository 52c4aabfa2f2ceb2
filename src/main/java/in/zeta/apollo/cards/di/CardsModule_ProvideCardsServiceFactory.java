/*
 * Supplies CardsService by asking five providers for their current values and passing them, in
 * order, to CardsModule.provideCardsService. Nothing is cached, so each get() resolves the
 * dependencies again; for unscoped providers such as CardsApi and the thread pool, that can mean
 * new instances. An exception from a dependency, such as the IllegalStateException from a missing
 * API base URL, leaves get() before the module method is reached.
 */
package in.zeta.apollo.cards.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.android.commons.serverstate.ServerStateManager;
import in.zeta.apollo.cards.CardsApi;
import in.zeta.apollo.cards.CardsService;
import in.zeta.apollo.core.ApolloConfigService;
import in.zeta.apollo.userauthmanager.UserAuthManager;

import javax.inject.Provider;

public final class CardsModule_ProvideCardsServiceFactory implements Factory<CardsService> {
  private final CardsModule module;
  private final Provider<UserAuthManager> userAuthManagerProvider;
  private final Provider<CardsApi> cardsApiProvider;
  private final Provider<ApolloConfigService> apolloConfigServiceProvider;
  private final Provider<ServerStateManager> serverStateManagerProvider;
  /**
   * This must be the provider of the bgpool-named pool; the parameter carries no qualifier, so the
   * match depends on the caller of create.
   */
  private final Provider<ThreadPoolService> threadPoolServiceProvider;

  public CardsModule_ProvideCardsServiceFactory(
      CardsModule module,
      Provider<UserAuthManager> userAuthManagerProvider,
      Provider<CardsApi> cardsApiProvider,
      Provider<ApolloConfigService> apolloConfigServiceProvider,
      Provider<ServerStateManager> serverStateManagerProvider,
      Provider<ThreadPoolService> threadPoolServiceProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider fails
    // only at the first get().
    assert module != null;
    this.module = module;
    assert userAuthManagerProvider != null;
    this.userAuthManagerProvider = userAuthManagerProvider;
    assert cardsApiProvider != null;
    this.cardsApiProvider = cardsApiProvider;
    assert apolloConfigServiceProvider != null;
    this.apolloConfigServiceProvider = apolloConfigServiceProvider;
    assert serverStateManagerProvider != null;
    this.serverStateManagerProvider = serverStateManagerProvider;
    assert threadPoolServiceProvider != null;
    this.threadPoolServiceProvider = threadPoolServiceProvider;
  }

  @Override
  public CardsService get() {
    // The get() calls follow the parameter order of provideCardsService, and a null service is
    // rejected with NullPointerException.
    return Preconditions.checkNotNull(
        module.provideCardsService(
            userAuthManagerProvider.get(),
            cardsApiProvider.get(),
            apolloConfigServiceProvider.get(),
            serverStateManagerProvider.get(),
            threadPoolServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CardsService> create(
      CardsModule module,
      Provider<UserAuthManager> userAuthManagerProvider,
      Provider<CardsApi> cardsApiProvider,
      Provider<ApolloConfigService> apolloConfigServiceProvider,
      Provider<ServerStateManager> serverStateManagerProvider,
      Provider<ThreadPoolService> threadPoolServiceProvider) {
    return new CardsModule_ProvideCardsServiceFactory(
        module,
        userAuthManagerProvider,
        cardsApiProvider,
        apolloConfigServiceProvider,
        serverStateManagerProvider,
        threadPoolServiceProvider);
  }
}
