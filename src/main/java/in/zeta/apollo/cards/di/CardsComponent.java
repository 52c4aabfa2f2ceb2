/*
 * Declares the Dagger component that builds the cards object graph from four modules and hands out
 * each binding through a no-argument accessor. Callers get objects such as CardsService or
 * CardsApi by calling these methods, and Dagger assembles each one from the provider methods of
 * the listed modules. CardsModule supplies null for every @Nullable accessor here, so callers must
 * check before use.
 */
package in.zeta.apollo.cards.di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.Component;

import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.android.commons.serverstate.ServerStateManager;
import in.zeta.android.commons.util.uainfo.UAInfoGenerator;
import in.zeta.apollo.authmanager.DoorAuthenticator;
import in.zeta.apollo.cards.CardsApi;
import in.zeta.apollo.cards.CardsService;
import in.zeta.apollo.core.ApolloConfigService;
import in.zeta.apollo.core.di.ApolloCoreModule;
import in.zeta.apollo.crypto.EncryptedStoreService;
import in.zeta.apollo.door.Door;
import in.zeta.apollo.sdkauth.di.SdkAuthModule;
import in.zeta.apollo.signatory.SigningAuthority;
import in.zeta.apollo.userauthmanager.IUserServiceClient;
import in.zeta.apollo.userauthmanager.UserAuthAnalyticsConnector;
import in.zeta.apollo.userauthmanager.UserAuthManager;
import in.zeta.apollo.userauthmanager.di.UserAuthManagerModule;

import javax.annotation.Nullable;
import javax.inject.Named;

/**
 * Indirection of the Dagger2 to inject the dependencies properly
 */
@Component(modules = {CardsModule.class, UserAuthManagerModule.class, ApolloCoreModule.class, SdkAuthModule.class})
public interface CardsComponent {

    UserAuthManager userAuthManager();

    // Dagger reports an error when a @Nullable binding is requested without this annotation, and
    // CardsModule returns null for this type.
    @Nullable
    SigningAuthority signingAuthority();

    Context context();

    ApolloConfigService apolloConfigService();

    Gson gson();

    CardsService cardsService();

    IUserServiceClient userServiceClient();

    UserAuthAnalyticsConnector userAuthAnalyticsConnector();

    UAInfoGenerator uaInfoGenerator();

    // The qualifier picks the String from provideSdkAuthServiceBaseUrl rather than any other
    // String binding in the graph.
    @Named("sdk-auth-base-url")
    String sdkAuthBaseUrl();

    @Nullable
    DoorAuthenticator doorAuthenticator();

    CardsApi cardsApi();

    // The qualifier must match the provider's; that provider has no scope, so each call may build
    // a new pool.
    @Named("bgpool")
    ThreadPoolService threadPoolService();

    @Nullable
    Door door();

    @Nullable
    EncryptedStoreService encryptedStoreService();

    ServerStateManager serverStateManager();
}
