/*
 * Dagger module binding SdkAuthService to a Retrofit-backed implementation built from the base URL
 * injected under the SDK_AUTH_BASE_URL name.
 */
package in.zeta.apollo.sdkauth.di;

import dagger.Provides;

import in.zeta.apollo.sdkauth.SdkAuthService;
import in.zeta.apollo.sdkauth.SdkAuthServiceRetrofitImpl;

import javax.inject.Named;

@dagger.Module
public class SdkAuthModule {

  public static final String SDK_AUTH_BASE_URL = "sdk-auth-base-url";

  @Provides
  public SdkAuthService provideSdkAuthService(@Named(SDK_AUTH_BASE_URL) String baseUrl) {
    return new SdkAuthServiceRetrofitImpl(baseUrl);
  }

}
