/*
 * Resolves the sdk auth base URL by taking the current ApolloConfigService from its provider and
 * handing it to CardsModule.provideSdkAuthServiceBaseUrl. The config is read again on every get(),
 * and a missing or unreadable key surfaces from the module as IllegalStateException.
 */
package in.zeta.apollo.cards.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.apollo.core.ApolloConfigService;

import javax.inject.Provider;

public final class CardsModule_ProvideSdkAuthServiceBaseUrlFactory implements Factory<String> {
  private final CardsModule module;
  private final Provider<ApolloConfigService> apolloConfigServiceProvider;

  public CardsModule_ProvideSdkAuthServiceBaseUrlFactory(
      CardsModule module, Provider<ApolloConfigService> apolloConfigServiceProvider) {
    assert module != null;
    this.module = module;
    assert apolloConfigServiceProvider != null;
    this.apolloConfigServiceProvider = apolloConfigServiceProvider;
  }

  @Override
  public String get() {
    // A null string would fail here with NullPointerException rather than reaching the caller.
    return Preconditions.checkNotNull(
        module.provideSdkAuthServiceBaseUrl(apolloConfigServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(
      CardsModule module, Provider<ApolloConfigService> apolloConfigServiceProvider) {
    return new CardsModule_ProvideSdkAuthServiceBaseUrlFactory(
        module, apolloConfigServiceProvider);
  }
}
