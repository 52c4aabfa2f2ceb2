/*
 * Dagger module that builds the user auth manager, its store, a server-state manager and a
 * UserDataConnector adapter. The server-state manager feeds both the store and the manager, and
 * the store feeds the manager, so Dagger resolves them in that order. No provider method carries a
 * scope annotation, so each injection request builds a fresh object. Several collaborators are
 * @Nullable and may reach the manager as null.
 */
package in.zeta.apollo.userauthmanager.di;

import android.content.Context;

import dagger.Lazy;
import dagger.Provides;

import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.android.commons.serverstate.ServerStateManager;
import in.zeta.android.commons.util.LocationProvider;
import in.zeta.android.commons.util.UserDataConnector;
import in.zeta.android.commons.util.uainfo.UAInfoGenerator;
import in.zeta.apollo.authmanager.DoorAuthenticator;
import in.zeta.apollo.core.ApolloConfigService;
import in.zeta.apollo.crypto.EncryptedStoreService;
import in.zeta.apollo.door.Door;
import in.zeta.apollo.sdkauth.SdkAuthService;
import in.zeta.apollo.signatory.SigningAuthority;
import in.zeta.apollo.userauthmanager.IUserServiceClient;
import in.zeta.apollo.userauthmanager.UserAuthAnalyticsConnector;
import in.zeta.apollo.userauthmanager.UserAuthManager;
import in.zeta.apollo.userauthmanager.UserAuthManagerImpl;
import in.zeta.apollo.userauthmanager.UserAuthManagerStore;
import in.zeta.apollo.userauthmanager.UserAuthManagerStoreImpl;

import javax.annotation.Nullable;
import javax.inject.Named;

@dagger.Module
public class UserAuthManagerModule {
    public static final String NAMED_SECURED_KEYPAIR_KEYNAME = "securedKeyPairName";

    @Provides
    public UserAuthManagerStore provideAuthMangerStore(Context context,
                                                      ServerStateManager serverStateManager,
                                                      @Named("sdkName") String sdkName) {
        return new UserAuthManagerStoreImpl(context,serverStateManager, sdkName);
    }

    /**
     * The user service client arrives as a Lazy, so it is built only when the manager first calls
     * get() on it, and the thread pool is the one bound as "bgpool".
     */
    @Provides
    public UserAuthManager provideAuthManager(Context context,
                                              UserAuthManagerStore userAuthManagerStore,
                                              UAInfoGenerator uaInfoGenerator,
                                              @Named("bgpool") ThreadPoolService poolService,
                                              @Nullable  DoorAuthenticator doorAuthenticator,
                                              @Nullable Door door,
                                              @Nullable SigningAuthority signingAuthority,
                                              UserAuthAnalyticsConnector analyticsConnector,
                                              @Nullable EncryptedStoreService encryptedStoreService,
                                              @Nullable @Named(NAMED_SECURED_KEYPAIR_KEYNAME) String securedKeyPairName,
                                              SdkAuthService sdkAuthService,
                                              Lazy<IUserServiceClient> userServiceClientLazy,
                                              ServerStateManager serverStateManager,
                                              ApolloConfigService apolloConfigService,
                                              LocationProvider locationProvider) {
        // The argument order differs from the parameter list, with the encrypted store and
        // key-pair name first and the pool last, and it must track the UserAuthManagerImpl
        // constructor.
        return new UserAuthManagerImpl( encryptedStoreService, securedKeyPairName, context, userAuthManagerStore,
                uaInfoGenerator, doorAuthenticator, door,signingAuthority,analyticsConnector, sdkAuthService,
                userServiceClientLazy, serverStateManager, apolloConfigService, locationProvider, poolService);
    }

    /**
     * Because this method is unscoped, the store and the manager each receive their own
     * ServerStateManager, both created with the name "userauthManager".
     */
    @Provides
    public ServerStateManager provideServerStageManager(Context context){
        return new ServerStateManager(context, "userauthManager");
    }

    /**
     * Adapts the auth manager to UserDataConnector by pure delegation, holding only the manager
     * passed in.
     */
    @Provides
    public UserDataConnector provideUserDataConnectorImpl(final UserAuthManager userAuthManager) {
        return new UserDataConnector() {
            @Override
            public boolean isUserLoggedOut() {
                // The connector asks the opposite question, so the login flag is negated and a
                // logged-in user gives false.
                return !userAuthManager.isUserLoggedIn();
            }

            @Override
            public boolean hasAuthData() {
                return userAuthManager.hasAuthData();
            }

            @Override
            public String getAuthData() {
                return userAuthManager.getAuthData();
            }

            @Override
            public String getSessionToken() {
                // Session-token requests are answered with the manager's auth token string.
                return userAuthManager.getAuthTokenString();
            }

            @Override
            public void setAuthInfo(String sessionId, Long expiryTime, String userName) {
                userAuthManager.setAuthInfo(sessionId, expiryTime, userName);
            }

            @Override
            public byte[] getSharedSecret() {
                return userAuthManager.getSharedSecret();
            }
        };
    }
}
