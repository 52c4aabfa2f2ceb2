/*
 * Supplies the objects of the cards dependency graph, reading two base URLs from the Apollo config
 * and filling the rest with fixed values. The Context passed to the constructor is kept in a field
 * and handed out by providesContext. CardsService is built on CardsApi, so a missing or unreadable
 * cardsApiBaseUrl makes building it fail with IllegalStateException. Several bindings carry no
 * behaviour: an empty location map, a user-service client whose futures fail, an analytics
 * connector that only logs, and null for Door, DoorAuthenticator, EncryptedStoreService, the
 * key-pair name and SigningAuthority.
 */
package in.zeta.apollo.cards.di;

import android.content.Context;
import android.os.Bundle;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;

import dagger.Provides;

import in.zeta.android.commons.concurrency.MultiThreadingConstants;
import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.android.commons.serverstate.ServerStateManager;
import in.zeta.android.commons.util.LocationProvider;
import in.zeta.android.commons.util.uainfo.UAInfoGenerator;
import in.zeta.apollo.authmanager.DoorAuthenticator;
import in.zeta.apollo.cards.BackgroundPoolExceptionHandler;
import in.zeta.apollo.cards.CardsApi;
import in.zeta.apollo.cards.CardsApiImpl;
import in.zeta.apollo.cards.CardsService;
import in.zeta.apollo.cards.CardsServiceImpl;
import in.zeta.apollo.core.ApolloConfigService;
import in.zeta.apollo.crypto.EncryptedStoreService;
import in.zeta.apollo.door.Door;
import in.zeta.apollo.signatory.SigningAuthority;
import in.zeta.apollo.signatory.model.PublicKeyCertificate;
import in.zeta.apollo.userauthmanager.IUserServiceClient;
import in.zeta.apollo.userauthmanager.UserAuthAnalyticsConnector;
import in.zeta.apollo.userauthmanager.UserAuthManager;

import java.util.HashMap;

import javax.annotation.Nullable;
import javax.inject.Named;

import timber.log.Timber;

/**
 * Module to configure dependencies for the Services
 */
@dagger.Module
public class CardsModule {

    private final Context context;
    /**
     * One Gson for the whole module: provideGson and the CardsService built by provideCardsService
     * get the same instance.
     */
    private final Gson gson;

    public CardsModule(Context context) {
        this.context = context;
        this.gson = new Gson();
    }

    @Provides
    LocationProvider provideLocationProvider() {
        // Stub implementation that always returns an empty location map
        return new LocationProvider() {

            @Override
            public HashMap<String, String> getLocationBundleAsMap() {
                return new HashMap<>();
            }
        };
    }

    /**
     * Sized to the processor count at call time, so an eight-core device gets 8 threads. Errors
     * passed to the pool's handler are dropped by BackgroundPoolExceptionHandler.
     */
    @Provides
    @Named("bgpool")
    public ThreadPoolService provideBgThreadPool() {
        return new ThreadPoolService.Builder("bg-pool")
                .setPoolSize(Runtime.getRuntime().availableProcessors())
                .setPriority(MultiThreadingConstants.BACKGROUND_THREAD_PRIORITY)
                .setExceptionHandler(new BackgroundPoolExceptionHandler())
                .build();
    }

    @Provides
    public CardsApi provideCardsApi(UserAuthManager userAuthManager, ApolloConfigService apolloConfigService) {
        // Any exception while reading the key is logged and rethrown as IllegalStateException, so
        // a bad config fails whatever first needs CardsApi, including CardsService.
        try {
            return new CardsApiImpl(apolloConfigService.getConfig().get("cardsApiBaseUrl").getAsString(), userAuthManager);
        } catch (Exception e) {
            Timber.e(e, "Exception in reading the cards api base url. Please check if you have sdkConfig.cardsApiBaseUrl correctly set.");
            throw new IllegalStateException("Could not read the sdkConfig.cardsApiBaseUrl from the cards.json. Please check your json");
        }
    }

    @Provides
    public Gson provideGson() {
        return gson;
    }

    @Provides
    public IUserServiceClient provideIUserServiceClient() {
        // addPublicKey never succeeds: the future it returns has already failed with
        // IllegalStateException.
        return new IUserServiceClient() {
            @Override
            public ListenableFuture<PublicKeyCertificate> addPublicKey(PublicKeyCertificate publicKeyCertificate) {
                return Futures.immediateFailedFuture(new IllegalStateException("Not valid here"));
            }
        };
    }

    @Provides
    @Named("sdk-auth-base-url")
    public String provideSdkAuthServiceBaseUrl(ApolloConfigService apolloConfigService) {
        // Same read, log and rethrow pattern as provideCardsApi, applied to the sdkAuthBaseUrl
        // key.
        try {
            return apolloConfigService.getConfig().get("sdkAuthBaseUrl").getAsString();
        } catch (Exception e) {
            Timber.e(e, "Exception in reading the auth service endpoint");
            throw new IllegalStateException("Could not read the sdkAuthBaseUrl from the cards.json. Please check your json");
        }
    }

    @Provides
    public UAInfoGenerator provideUaInfoGenerator(Context context, ApolloConfigService apolloConfigService) {
        // String.valueOf turns the project id into text, so a project id of 42 reaches the
        // generator as "42". The third argument is the fixed text NONE and the last flag is false.
        return new UAInfoGenerator(context, String.valueOf(apolloConfigService.getProjectId()), "NONE", apolloConfigService.getStoreAppID(), false);
    }

    @Provides
    public CardsService provideCardsService(UserAuthManager userAuthManager, CardsApi cardsApi, ApolloConfigService apolloConfigService, ServerStateManager serverStateManager, @Named("bgpool") ThreadPoolService threadPoolService) {
        // Uses the gson field rather than a Gson parameter; the tenant id is read from config on
        // each call.
        return new CardsServiceImpl(userAuthManager, cardsApi, gson, apolloConfigService.getIfiTenantId(), serverStateManager, threadPoolService);
    }

    @Provides
    public UserAuthAnalyticsConnector provideUserAuthAnalyticsConnector() {
        // Only the event name goes to the debug log; eventData is discarded.
        return new UserAuthAnalyticsConnector() {

            @Override
            public void logEvent(String eventName, Bundle eventData) {
                Timber.d("Event from user auth: %s", eventName);
            }
        };
    }

    @Provides
    public Context providesContext() {
        return context;
    }

    /**
     * The error messages in both URL providers name this same cards.json.
     */
    @Provides
    @Named("apollo_config_file_name")
    String provideApolloConfigFileName() {
        return "cards.json";
    }

    @Provides
    @Nullable
    public Door provideDoor() {
        return null;
    }

    @Provides
    @Nullable
    public DoorAuthenticator provideDoorAuthenticator() {
        return null;
    }

    @Provides
    @Nullable
    public EncryptedStoreService provideEncryptedStoreService() {
        return null;
    }

    @Provides
    @Nullable
    @Named("securedKeyPairName")
    public String provideSecuredStoreKeyPairName() {
        return null;
    }

    @Provides
    @Nullable
    public SigningAuthority provideSigningAuthority() {
        return null;
    }
}
