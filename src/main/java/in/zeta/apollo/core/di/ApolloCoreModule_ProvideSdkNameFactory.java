/*
 * Supplies the string bound as sdkName by asking a config service from the held provider for its
 * SDK name on every get(); in the cards component this is the only provider left uncached.
 */
package in.zeta.apollo.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.apollo.core.ApolloConfigService;

import javax.inject.Provider;

public final class ApolloCoreModule_ProvideSdkNameFactory implements Factory<String> {
  private final ApolloCoreModule module;
  private final Provider<ApolloConfigService> apolloConfigServiceProvider;

  public ApolloCoreModule_ProvideSdkNameFactory(ApolloCoreModule module, Provider<ApolloConfigService> apolloConfigServiceProvider) {
    assert module != null;
    this.module = module;
    assert apolloConfigServiceProvider != null;
    this.apolloConfigServiceProvider = apolloConfigServiceProvider;
  }

  @Override
  public String get() {
    // Rejects a null SDK name with a NullPointerException carrying this message, so consumers
    // never receive null.
    return Preconditions.checkNotNull(module.provideSdkName(apolloConfigServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<String> create(ApolloCoreModule module, Provider<ApolloConfigService> apolloConfigServiceProvider) {
    return new ApolloCoreModule_ProvideSdkNameFactory(module, apolloConfigServiceProvider);
  }
}
