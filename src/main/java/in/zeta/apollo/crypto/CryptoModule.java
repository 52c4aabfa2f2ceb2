/*
 * Dagger module with one provider method, which builds an EncryptedStoreService from injected
 * dependencies: the store, context, both authentication managers, the "bgpool" thread pool,
 * analytics, and two boolean flags.
 */
package in.zeta.apollo.crypto;

import android.content.Context;

import dagger.Provides;

import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.apollo.crypto.storage.EncryptedStore;

import javax.inject.Named;

@dagger.Module
public class CryptoModule {

  @Provides
  public EncryptedStoreService provideEncryptedStoreService(EncryptedStore store, Context context, AuthenticationManager authenticationManager, AuthenticationPreferenceManager authPreferenceManager, @Named("bgpool") ThreadPoolService threadPoolService, AnalyticsConnector analyticsConnector, @Named(UserAuthenticationConstants.GK_ENABLE_ON_DEMAND_USER_AUTH) boolean enableOnDemandUserAuth, @Named(UserAuthenticationConstants.NAMED_USE_SECURED_STORE) boolean useSecuredStore) {
    return new EncryptedStoreService(store, context, authenticationManager, authPreferenceManager, threadPoolService, analyticsConnector, enableOnDemandUserAuth, useSecuredStore);
  }
}
