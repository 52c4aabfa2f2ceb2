/*
 * Dagger Factory that returns an EncryptedStoreService from
 * CryptoModule.provideEncryptedStoreService, pulling one value from each of eight Providers on
 * every get(). Nothing is cached here, so each get() runs the module method again and builds a new
 * service; the module and providers are fixed at construction.
 */
package in.zeta.apollo.crypto;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.apollo.crypto.storage.EncryptedStore;

import javax.inject.Provider;

public final class CryptoModule_ProvideEncryptedStoreServiceFactory implements Factory<EncryptedStoreService> {
  private final CryptoModule module;

  private final Provider<EncryptedStore> encryptedStoreProvider;

  private final Provider<Context> contextProvider;

  private final Provider<AuthenticationManager> authenticationManagerProvider;

  private final Provider<AuthenticationPreferenceManager> authenticationPreferenceManagerProvider;

  private final Provider<ThreadPoolService> threadPoolServiceProvider;

  private final Provider<AnalyticsConnector> analyticsConnectorProvider;

  /**
   * Its Boolean is auto-unboxed into the module's boolean parameter, so a null value from this
   * provider throws a NullPointerException in get().
   */
  private final Provider<Boolean> onDemandUserAuthProvider;

  /**
   * The same unboxing rule applies to this flag.
   */
  private final Provider<Boolean> secureStoreProvider;

  public CryptoModule_ProvideEncryptedStoreServiceFactory(CryptoModule module, Provider<EncryptedStore> encryptedStoreProvider, Provider<Context> contextProvider, Provider<AuthenticationManager> authenticationManagerProvider, Provider<AuthenticationPreferenceManager> authenticationPreferenceManagerProvider, Provider<ThreadPoolService> threadPoolServiceProvider, Provider<AnalyticsConnector> analyticsConnectorProvider, Provider<Boolean> onDemandUserAuthProvider, Provider<Boolean> secureStoreProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null module or
    // provider is stored and fails later, in get(), with a NullPointerException.
    assert module != null;
    this.module = module;
    assert encryptedStoreProvider != null;
    this.encryptedStoreProvider = encryptedStoreProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert authenticationManagerProvider != null;
    this.authenticationManagerProvider = authenticationManagerProvider;
    assert authenticationPreferenceManagerProvider != null;
    this.authenticationPreferenceManagerProvider = authenticationPreferenceManagerProvider;
    assert threadPoolServiceProvider != null;
    this.threadPoolServiceProvider = threadPoolServiceProvider;
    assert analyticsConnectorProvider != null;
    this.analyticsConnectorProvider = analyticsConnectorProvider;
    assert onDemandUserAuthProvider != null;
    this.onDemandUserAuthProvider = onDemandUserAuthProvider;
    assert secureStoreProvider != null;
    this.secureStoreProvider = secureStoreProvider;
  }

  @Override
  public EncryptedStoreService get() {
    // Arguments are read in the module method's parameter order, so the two Boolean providers must
    // not be swapped: the first feeds the on-demand user auth flag, the second the secured-store
    // flag. A null result throws with the message below and never reaches the caller.
    return Preconditions.checkNotNull(
            module.provideEncryptedStoreService(encryptedStoreProvider.get(), contextProvider.get(), authenticationManagerProvider.get(), authenticationPreferenceManagerProvider.get(), threadPoolServiceProvider.get(), analyticsConnectorProvider.get(), onDemandUserAuthProvider.get(), secureStoreProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static equivalent of the constructor, returned as the Factory interface.
   */
  public static Factory<EncryptedStoreService> create(CryptoModule module, Provider<EncryptedStore> encryptedStoreProvider, Provider<Context> contextProvider, Provider<AuthenticationManager> authenticationManagerProvider, Provider<AuthenticationPreferenceManager> authenticationPreferenceManagerProvider, Provider<ThreadPoolService> threadPoolServiceProvider, Provider<AnalyticsConnector> analyticsConnectorProvider, Provider<Boolean> onDemandUserAuthProvider, Provider<Boolean> secureStoreProvider) {
    return new CryptoModule_ProvideEncryptedStoreServiceFactory(module, encryptedStoreProvider, contextProvider, authenticationManagerProvider, authenticationPreferenceManagerProvider, threadPoolServiceProvider, analyticsConnectorProvider, onDemandUserAuthProvider, secureStoreProvider);
  }
}
