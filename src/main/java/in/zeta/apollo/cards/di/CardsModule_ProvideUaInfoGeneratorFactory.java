/*
 * Builds a UAInfoGenerator by fetching the Context and the ApolloConfigService from their
 * providers and passing them to CardsModule.provideUaInfoGenerator. Both dependencies are resolved
 * on every get(), so the project id and store app id are read from config each time and a new
 * generator is returned.
 */
package in.zeta.apollo.cards.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.android.commons.util.uainfo.UAInfoGenerator;
import in.zeta.apollo.core.ApolloConfigService;

import javax.inject.Provider;

public final class CardsModule_ProvideUaInfoGeneratorFactory
    implements Factory<UAInfoGenerator> {
  private final CardsModule module;
  private final Provider<Context> contextProvider;
  private final Provider<ApolloConfigService> apolloConfigServiceProvider;

  public CardsModule_ProvideUaInfoGeneratorFactory(
      CardsModule module,
      Provider<Context> contextProvider,
      Provider<ApolloConfigService> apolloConfigServiceProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert apolloConfigServiceProvider != null;
    this.apolloConfigServiceProvider = apolloConfigServiceProvider;
  }

  @Override
  public UAInfoGenerator get() {
    // The Context is fetched before the config service, matching the module's parameter order, and
    // a null generator is rejected with NullPointerException.
    return Preconditions.checkNotNull(
        module.provideUaInfoGenerator(
            contextProvider.get(), apolloConfigServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UAInfoGenerator> create(
      CardsModule module,
      Provider<Context> contextProvider,
      Provider<ApolloConfigService> apolloConfigServiceProvider) {
    return new CardsModule_ProvideUaInfoGeneratorFactory(
        module, contextProvider, apolloConfigServiceProvider);
  }
}
