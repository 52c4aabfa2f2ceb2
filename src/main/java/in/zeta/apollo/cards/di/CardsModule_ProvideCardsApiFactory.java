/*
 * Builds CardsApi on demand: it pulls a UserAuthManager and an ApolloConfigService from their
 * providers and passes both to CardsModule.provideCardsApi. Both dependencies are resolved again
 * on every get(). An IllegalStateException from the config read inside the module passes through
 * get() unchanged.
 */
package in.zeta.apollo.cards.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.apollo.cards.CardsApi;
import in.zeta.apollo.core.ApolloConfigService;
import in.zeta.apollo.userauthmanager.UserAuthManager;

import javax.inject.Provider;

public final class CardsModule_ProvideCardsApiFactory implements Factory<CardsApi> {
  private final CardsModule module;
  private final Provider<UserAuthManager> userAuthManagerProvider;
  private final Provider<ApolloConfigService> apolloConfigServiceProvider;

  public CardsModule_ProvideCardsApiFactory(
      CardsModule module,
      Provider<UserAuthManager> userAuthManagerProvider,
      Provider<ApolloConfigService> apolloConfigServiceProvider) {
    assert module != null;
    this.module = module;
    assert userAuthManagerProvider != null;
    this.userAuthManagerProvider = userAuthManagerProvider;
    assert apolloConfigServiceProvider != null;
    this.apolloConfigServiceProvider = apolloConfigServiceProvider;
  }

  @Override
  public CardsApi get() {
    // Java evaluates the arguments left to right, so the UserAuthManager provider runs before the
    // config provider. A null CardsApi raises NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideCardsApi(userAuthManagerProvider.get(), apolloConfigServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CardsApi> create(
      CardsModule module,
      Provider<UserAuthManager> userAuthManagerProvider,
      Provider<ApolloConfigService> apolloConfigServiceProvider) {
    return new CardsModule_ProvideCardsApiFactory(
        module, userAuthManagerProvider, apolloConfigServiceProvider);
  }
}
