/*
 * Builds and holds the object graph for the cards feature. Builder collects four modules, build()
 * fills in defaults and calls the private constructor, and initialize() wires one provider per
 * dependency, passing each factory the providers it depends on. Every provider except the SDK-name
 * one is wrapped by DoubleCheck, so each dependency is created lazily on its first get() and then
 * reused for the life of this component. The public accessors only call get(), so the first call
 * to an accessor builds that object and any dependencies beneath it that are not yet built.
 */
package in.zeta.apollo.cards.di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.android.commons.serverstate.ServerStateManager;
import in.zeta.android.commons.util.LocationProvider;
import in.zeta.android.commons.util.uainfo.UAInfoGenerator;
import in.zeta.apollo.authmanager.DoorAuthenticator;
import in.zeta.apollo.cards.CardsApi;
import in.zeta.apollo.cards.CardsService;
import in.zeta.apollo.core.ApolloConfigService;
import in.zeta.apollo.core.ApolloCore;
import in.zeta.apollo.core.di.ApolloCoreModule;
import in.zeta.apollo.core.di.ApolloCoreModule_ProvideApolloConfigServiceFactory;
import in.zeta.apollo.core.di.ApolloCoreModule_ProvideApolloCoreServiceFactory;
import in.zeta.apollo.core.di.ApolloCoreModule_ProvideSdkNameFactory;
import in.zeta.apollo.crypto.EncryptedStoreService;
import in.zeta.apollo.door.Door;
import in.zeta.apollo.sdkauth.SdkAuthService;
import in.zeta.apollo.sdkauth.di.SdkAuthModule;
import in.zeta.apollo.sdkauth.di.SdkAuthModule_ProvideSdkAuthServiceFactory;
import in.zeta.apollo.signatory.SigningAuthority;
import in.zeta.apollo.userauthmanager.IUserServiceClient;
import in.zeta.apollo.userauthmanager.UserAuthAnalyticsConnector;
import in.zeta.apollo.userauthmanager.UserAuthManager;
import in.zeta.apollo.userauthmanager.UserAuthManagerStore;
import in.zeta.apollo.userauthmanager.di.UserAuthManagerModule;
import in.zeta.apollo.userauthmanager.di.UserAuthManagerModule_ProvideAuthManagerFactory;
import in.zeta.apollo.userauthmanager.di.UserAuthManagerModule_ProvideAuthMangerStoreFactory;
import in.zeta.apollo.userauthmanager.di.UserAuthManagerModule_ProvideServerStageManagerFactory;

import javax.inject.Provider;

public final class DaggerCardsComponent implements CardsComponent {
  /**
   * One provider per dependency, assigned once in initialize() and read by the accessors; none is
   * reassigned later, so the cached instances they hold are shared by every consumer of this
   * component.
   */
  private Provider<Context> contextProvider;
  private Provider<Gson> gsonProvider;
  private Provider<String> apolloConfigFileNameProvider;
  private Provider<ApolloCore> apolloCoreProvider;
  private Provider<ApolloConfigService> apolloConfigServiceProvider;
  private Provider<ServerStateManager> serverStateManagerProvider;
  private Provider<String> sdkNameProvider;
  private Provider<UserAuthManagerStore> userAuthManagerStoreProvider;
  private Provider<UAInfoGenerator> uaInfoGeneratorProvider;
  private Provider<ThreadPoolService> threadPoolServiceProvider;
  private Provider<DoorAuthenticator> doorAuthenticatorProvider;
  private Provider<Door> doorProvider;
  private Provider<SigningAuthority> signingAuthorityProvider;
  private Provider<UserAuthAnalyticsConnector> userAuthAnalyticsConnectorProvider;
  private Provider<EncryptedStoreService> encryptedStoreServiceProvider;
  private Provider<String> securedStoreKeyPairNameProvider;
  private Provider<String> sdkAuthServiceBaseUrlProvider;
  private Provider<SdkAuthService> sdkAuthServiceProvider;
  private Provider<IUserServiceClient> userServiceClientProvider;
  private Provider<LocationProvider> locationProvider;
  private Provider<UserAuthManager> userAuthManagerProvider;
  private Provider<CardsApi> cardsApiProvider;
  private Provider<CardsService> cardsServiceProvider;

  /**
   * Order matters: each factory captures the provider fields passed to it at the moment it is
   * created, so a provider must be assigned before any later assignment that uses it. Moving the
   * ApolloCore assignment below the config-service one would hand that factory a null provider,
   * which fails its constructor assert when assertions are on, or throws a NullPointerException on
   * the first get() otherwise.
   */
  private void initialize(final Builder builder) {
    this.contextProvider = DoubleCheck.provider(CardsModule_ProvidesContextFactory.create(builder.cardsModule));
    this.gsonProvider = DoubleCheck.provider(CardsModule_ProvideGsonFactory.create(builder.cardsModule));
    this.apolloConfigFileNameProvider = DoubleCheck.provider(CardsModule_ProvideApolloConfigFileNameFactory.create(builder.cardsModule));
    // ApolloCore is built from the context, Gson and config file name, all three supplied by
    // CardsModule; the DoubleCheck wrapper makes it a single instance per component even though
    // ApolloCoreModule does not cache it.
    this.apolloCoreProvider = DoubleCheck.provider(ApolloCoreModule_ProvideApolloCoreServiceFactory.create(builder.apolloCoreModule, contextProvider, gsonProvider, apolloConfigFileNameProvider));
    // The config service wraps that single ApolloCore and is read by the SDK name, UA info,
    // SDK-auth base URL, user auth manager, cards API and cards service providers.
    this.apolloConfigServiceProvider = DoubleCheck.provider(ApolloCoreModule_ProvideApolloConfigServiceFactory.create(builder.apolloCoreModule, apolloCoreProvider));
    this.serverStateManagerProvider = DoubleCheck.provider(UserAuthManagerModule_ProvideServerStageManagerFactory.create(builder.userAuthManagerModule, contextProvider));
    // Not wrapped in DoubleCheck, so every get() asks the cached config service for the SDK name
    // again instead of keeping the string.
    this.sdkNameProvider = ApolloCoreModule_ProvideSdkNameFactory.create(builder.apolloCoreModule, apolloConfigServiceProvider);
    // The auth-manager store depends on the server state manager and the SDK name, so both are
    // wired just above it.
    this.userAuthManagerStoreProvider = DoubleCheck.provider(UserAuthManagerModule_ProvideAuthMangerStoreFactory.create(builder.userAuthManagerModule, contextProvider, serverStateManagerProvider, sdkNameProvider));
    this.uaInfoGeneratorProvider = DoubleCheck.provider(CardsModule_ProvideUaInfoGeneratorFactory.create(builder.cardsModule, contextProvider, apolloConfigServiceProvider));
    this.threadPoolServiceProvider = DoubleCheck.provider(CardsModule_ProvideBgThreadPoolFactory.create(builder.cardsModule));
    this.doorAuthenticatorProvider = DoubleCheck.provider(CardsModule_ProvideDoorAuthenticatorFactory.create(builder.cardsModule));
    this.doorProvider = DoubleCheck.provider(CardsModule_ProvideDoorFactory.create(builder.cardsModule));
    this.signingAuthorityProvider = DoubleCheck.provider(CardsModule_ProvideSigningAuthorityFactory.create(builder.cardsModule));
    this.userAuthAnalyticsConnectorProvider = DoubleCheck.provider(CardsModule_ProvideUserAuthAnalyticsConnectorFactory.create(builder.cardsModule));
    this.encryptedStoreServiceProvider = DoubleCheck.provider(CardsModule_ProvideEncryptedStoreServiceFactory.create(builder.cardsModule));
    this.securedStoreKeyPairNameProvider = DoubleCheck.provider(CardsModule_ProvideSecuredStoreKeyPairNameFactory.create(builder.cardsModule));
    this.sdkAuthServiceBaseUrlProvider = DoubleCheck.provider(CardsModule_ProvideSdkAuthServiceBaseUrlFactory.create(builder.cardsModule, apolloConfigServiceProvider));
    // The SDK auth service receives only its base URL, which CardsModule derives from the config
    // service; building it therefore also builds ApolloCore if that does not exist yet.
    this.sdkAuthServiceProvider = DoubleCheck.provider(SdkAuthModule_ProvideSdkAuthServiceFactory.create(builder.sdkAuthModule, sdkAuthServiceBaseUrlProvider));
    this.userServiceClientProvider = DoubleCheck.provider(CardsModule_ProvideIUserServiceClientFactory.create(builder.cardsModule));
    this.locationProvider = DoubleCheck.provider(CardsModule_ProvideLocationProviderFactory.create(builder.cardsModule));
    // UserAuthManager takes fifteen providers, and all of them are cached. The store, thread pool,
    // server state manager and config service it receives are therefore the same objects the
    // accessors below return.
    this.userAuthManagerProvider = DoubleCheck.provider(UserAuthManagerModule_ProvideAuthManagerFactory.create(builder.userAuthManagerModule, contextProvider, userAuthManagerStoreProvider, uaInfoGeneratorProvider, threadPoolServiceProvider, doorAuthenticatorProvider, doorProvider, signingAuthorityProvider, userAuthAnalyticsConnectorProvider, encryptedStoreServiceProvider, securedStoreKeyPairNameProvider, sdkAuthServiceProvider, userServiceClientProvider, serverStateManagerProvider, apolloConfigServiceProvider, locationProvider));
    this.cardsApiProvider = DoubleCheck.provider(CardsModule_ProvideCardsApiFactory.create(builder.cardsModule, userAuthManagerProvider, apolloConfigServiceProvider));
    // CardsService and CardsApi both take the cached UserAuthManager provider, so they see the
    // same manager; the thread pool is likewise the one threadPoolService() returns.
    this.cardsServiceProvider = DoubleCheck.provider(CardsModule_ProvideCardsServiceFactory.create(builder.cardsModule, userAuthManagerProvider, cardsApiProvider, apolloConfigServiceProvider, serverStateManagerProvider, threadPoolServiceProvider));
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public ApolloConfigService apolloConfigService() {
    return apolloConfigServiceProvider.get();
  }

  @Override
  public CardsApi cardsApi() {
    return cardsApiProvider.get();
  }

  @Override
  public CardsService cardsService() {
    // The first call builds the whole chain under CardsService, for example UserAuthManager with
    // all its dependencies, then CardsApi; later calls return the cached instance.
    return cardsServiceProvider.get();
  }

  @Override
  public Context context() {
    return contextProvider.get();
  }

  @Override
  public Door door() {
    return doorProvider.get();
  }

  @Override
  public DoorAuthenticator doorAuthenticator() {
    return doorAuthenticatorProvider.get();
  }

  @Override
  public EncryptedStoreService encryptedStoreService() {
    return encryptedStoreServiceProvider.get();
  }

  @Override
  public Gson gson() {
    return gsonProvider.get();
  }

  @Override
  public String sdkAuthBaseUrl() {
    // Returns the URL string produced once from the config service and then cached, unlike the
    // internal SDK name provider, which re-reads its value on every request.
    return sdkAuthServiceBaseUrlProvider.get();
  }

  @Override
  public ServerStateManager serverStateManager() {
    return serverStateManagerProvider.get();
  }

  @Override
  public SigningAuthority signingAuthority() {
    return signingAuthorityProvider.get();
  }

  @Override
  public ThreadPoolService threadPoolService() {
    return threadPoolServiceProvider.get();
  }

  @Override
  public UAInfoGenerator uaInfoGenerator() {
    return uaInfoGeneratorProvider.get();
  }

  @Override
  public UserAuthAnalyticsConnector userAuthAnalyticsConnector() {
    return userAuthAnalyticsConnectorProvider.get();
  }

  @Override
  public UserAuthManager userAuthManager() {
    return userAuthManagerProvider.get();
  }

  @Override
  public IUserServiceClient userServiceClient() {
    return userServiceClientProvider.get();
  }

  /**
   * Private, so a component is only made through Builder.build(), which ensures all four modules
   * are non-null before initialize() reads them; the assert is checked only when the JVM runs with
   * assertions enabled.
   */
  private DaggerCardsComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Collects module instances. The setters may be called in any order, a later call replaces an
   * earlier one, and each rejects null with a NullPointerException from
   * Preconditions.checkNotNull.
   */
  public static final class Builder {
    private CardsModule cardsModule;

    private ApolloCoreModule apolloCoreModule;

    private UserAuthManagerModule userAuthManagerModule;

    private SdkAuthModule sdkAuthModule;

    private Builder() {
    }

    public Builder apolloCoreModule(ApolloCoreModule apolloCoreModule) {
      this.apolloCoreModule = Preconditions.checkNotNull(apolloCoreModule);
      return this;
    }

    /**
     * CardsModule is mandatory: a missing one fails at once with the message
     * "in.zeta.apollo.cards.di.CardsModule must be set". The other three modules are created with
     * their no-argument constructors when unset. Calling build() twice gives two components that
     * share the module objects but keep separate cached instances.
     */
    public CardsComponent build() {
      if (cardsModule == null) {
        throw new IllegalStateException(CardsModule.class.getCanonicalName() + " must be set");
      }
      if (apolloCoreModule == null) {
        this.apolloCoreModule = new ApolloCoreModule();
      }
      if (userAuthManagerModule == null) {
        this.userAuthManagerModule = new UserAuthManagerModule();
      }
      if (sdkAuthModule == null) {
        this.sdkAuthModule = new SdkAuthModule();
      }
      return new DaggerCardsComponent(this);
    }

    public Builder cardsModule(CardsModule cardsModule) {
      this.cardsModule = Preconditions.checkNotNull(cardsModule);
      return this;
    }

    public Builder sdkAuthModule(SdkAuthModule sdkAuthModule) {
      this.sdkAuthModule = Preconditions.checkNotNull(sdkAuthModule);
      return this;
    }

    public Builder userAuthManagerModule(UserAuthManagerModule userAuthManagerModule) {
      this.userAuthManagerModule = Preconditions.checkNotNull(userAuthManagerModule);
      return this;
    }
  }
}
