/*
 * Dagger module that supplies the door authentication pair: a DoorAuthenticatorImpl built from the
 * door, its store, user-agent info, the bgpool thread pool, a lazily resolved user data connector
 * and the server state manager, and a DoorAuthStore opened from the app Context.
 */
package in.zeta.apollo.authmanager;

import android.content.Context;

import dagger.Lazy;
import dagger.Provides;

import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.android.commons.serverstate.ServerStateManager;
import in.zeta.android.commons.util.UserDataConnector;
import in.zeta.android.commons.util.uainfo.UAInfoGenerator;
import in.zeta.apollo.door.Door;

import javax.inject.Named;

@dagger.Module
public class AuthManagerModule {

    @Provides
    DoorAuthenticator provideDoorAuthenticator(Door door, DoorAuthStore doorAuthStore, UAInfoGenerator uaInfoGenerator,
                                               @Named("bgpool") ThreadPoolService threadPoolService,
                                               Lazy<UserDataConnector> userDataConnectorLazy, ServerStateManager serverStateManager) {
        // The connector stays behind Lazy, so it is only created when the authenticator first
        // calls get() on it.
        return new DoorAuthenticatorImpl(door, doorAuthStore, uaInfoGenerator, threadPoolService,
                userDataConnectorLazy, serverStateManager);
    }

    @Provides
    DoorAuthStore provideDoorAuthStore(Context context) {
        return new DoorAuthStore(context, "");
    }

}
