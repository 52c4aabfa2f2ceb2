/*
 * Supplies the string bound as apolloApiKey: each get() fetches a config service from the held
 * provider and passes it to ApolloCoreModule.provideApolloApiKeyName, with nothing cached here.
 */
package in.zeta.apollo.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.apollo.core.ApolloConfigService;

import javax.inject.Provider;

public final class ApolloCoreModule_ProvideApolloApiKeyNameFactory implements Factory<String> {
  private final ApolloCoreModule module;
  private final Provider<ApolloConfigService> apolloConfigServiceProvider;

  public ApolloCoreModule_ProvideApolloApiKeyNameFactory(ApolloCoreModule module, Provider<ApolloConfigService> apolloConfigServiceProvider) {
    assert module != null;
    this.module = module;
    assert apolloConfigServiceProvider != null;
    this.apolloConfigServiceProvider = apolloConfigServiceProvider;
  }

  @Override
  public String get() {
    // A null key from the config service becomes a NullPointerException with this message instead
    // of reaching consumers as a null dependency.
    return Preconditions.checkNotNull(module.provideApolloApiKeyName(apolloConfigServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(ApolloCoreModule module, Provider<ApolloConfigService> apolloConfigServiceProvider) {
    return new ApolloCoreModule_ProvideApolloApiKeyNameFactory(module, apolloConfigServiceProvider);
  }
}
