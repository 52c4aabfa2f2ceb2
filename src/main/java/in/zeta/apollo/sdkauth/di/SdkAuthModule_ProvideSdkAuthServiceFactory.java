/*
 * Dagger factory for SdkAuthService. Each get() reads the base URL from the provider and has
 * SdkAuthModule build a new SdkAuthServiceRetrofitImpl from it. A null result is rejected by
 * checkNotNull, which throws.
 */
package in.zeta.apollo.sdkauth.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.apollo.sdkauth.SdkAuthService;

import javax.inject.Provider;

public final class SdkAuthModule_ProvideSdkAuthServiceFactory implements Factory<SdkAuthService> {

  private final SdkAuthModule module;
  private final Provider<String> provider;

  /**
   * These asserts run only when the JVM has assertions enabled.
   */
  public SdkAuthModule_ProvideSdkAuthServiceFactory(SdkAuthModule module, Provider<String> provider) {
    assert module != null;
    this.module = module;
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public SdkAuthService get() {
    return Preconditions.checkNotNull(module.provideSdkAuthService(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SdkAuthService> create(SdkAuthModule module, Provider<String> provider) {
    return new SdkAuthModule_ProvideSdkAuthServiceFactory(module, provider);
  }
}
