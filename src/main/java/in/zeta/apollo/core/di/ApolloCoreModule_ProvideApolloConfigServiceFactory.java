/*
 * Supplies ApolloConfigService by pulling an ApolloCore from its provider and handing it to
 * ApolloCoreModule.provideApolloConfigService; create() is the entry point used when wiring the
 * cards component.
 */
package in.zeta.apollo.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.apollo.core.ApolloConfigService;
import in.zeta.apollo.core.ApolloCore;

import javax.inject.Provider;

public final class ApolloCoreModule_ProvideApolloConfigServiceFactory implements Factory<ApolloConfigService> {
  private final ApolloCoreModule module;
  private final Provider<ApolloCore> apolloCoreProvider;

  public ApolloCoreModule_ProvideApolloConfigServiceFactory(ApolloCoreModule module, Provider<ApolloCore> apolloCoreProvider) {
    assert module != null;
    this.module = module;
    assert apolloCoreProvider != null;
    this.apolloCoreProvider = apolloCoreProvider;
  }

  @Override
  public ApolloConfigService get() {
    // Nothing is cached here, so each get() builds a new config service, and also a new core
    // unless the core provider caches it; DaggerCardsComponent wraps both in DoubleCheck, so this
    // runs once per component.
    return Preconditions.checkNotNull(module.provideApolloConfigService(apolloCoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApolloConfigService> create(ApolloCoreModule module, Provider<ApolloCore> apolloCoreProvider) {
    return new ApolloCoreModule_ProvideApolloConfigServiceFactory(module, apolloCoreProvider);
  }
}
