/*
 * Authenticates the app over a Door connection and reports results to listeners. The constructor
 * hooks the door. Each connect tries to authenticate when auth data exists, then syncs time. Each
 * disconnect clears the authenticated flag and the retry count and reports failure. Each time sync
 * response updates the clock offset in both DoorAuthStore and ServerStateManager. doAuthenticate
 * sends an AuthInfo built from auth data, session token, user-agent JSON and location. Success
 * saves the returned token and notifies listeners. A session-level server error notifies
 * invalidation listeners, and any other failure schedules a retry whose delay grows with the
 * stored retry count.
 */
package in.zeta.apollo.authmanager;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import dagger.Lazy;

import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.android.commons.serverstate.ServerStateManager;
import in.zeta.android.commons.util.UserDataConnector;
import in.zeta.android.commons.util.uainfo.UAInfoGenerator;
import in.zeta.apollo.door.Door;
import in.zeta.apollo.door.DoorAuthException;
import in.zeta.apollo.door.model.AuthInfo;
import in.zeta.apollo.door.model.ServerError;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.inject.Named;

import timber.log.Timber;

import static in.zeta.apollo.authmanager.NetworkLayerConstants.BACKING_SESSION_EXPIRED_EXCEPTION;
import static in.zeta.apollo.authmanager.NetworkLayerConstants.INVALID_AUTH_DATA_EXCEPTION;
import static in.zeta.apollo.authmanager.NetworkLayerConstants.INVALID_AUTH_TOKEN_EXCEPTION;
import static in.zeta.apollo.authmanager.NetworkLayerConstants.INVALID_NONCE_EXCEPTION;
import static in.zeta.apollo.authmanager.NetworkLayerConstants.INVALID_USER_EXCEPTION;

public class DoorAuthenticatorImpl implements DoorAuthenticator {

    private final Door door;
    private final DoorAuthStore doorAuthStore;
    private final UAInfoGenerator uaInfoGenerator;

    private final ThreadPoolService threadPoolService;
    /**
     * Written from door callbacks and pool threads and read from any thread, so it is volatile.
     */
    private volatile boolean authenticated = false;
    /**
     * Copy-on-write sets let pool threads iterate while listeners are added or removed, and a
     * listener added twice is kept once.
     */
    private final Set<AuthenticationListener> authenticationListeners = new CopyOnWriteArraySet<>();
    private final Set<SessionInvalidationListener> sessionInvalidationListeners = new CopyOnWriteArraySet<>();

    /**
     * getLocationBundle copies this into a local before the null check, so a single read serves
     * both the check and the call.
     */
    @Nullable
    private LocationProvider locationProvider;

    /**
     * Every access goes through get(); the factory's DoubleCheck.lazy wrapper creates the
     * connector on first use and returns that same instance afterwards.
     */
    private Lazy<UserDataConnector> userDataConnectorLazy;

    public DoorAuthenticatorImpl(Door door, DoorAuthStore doorAuthStore, UAInfoGenerator uaInfoGenerator,
                                 @Named("bgpool") ThreadPoolService threadPoolService,
                                 Lazy<UserDataConnector> userDataConnectorLazy, ServerStateManager serverStateManager) {
        this.door = door;
        this.doorAuthStore = doorAuthStore;
        this.uaInfoGenerator = uaInfoGenerator;
        this.threadPoolService = threadPoolService;
        this.userDataConnectorLazy = userDataConnectorLazy;
        this.door.addConnectionListener(new Door.ConnectionListener() {
            @Override
            public void onConnect() {
                Timber.d("DoorAuthenticator onConnect");
                // Auth runs only when auth data exists, and with verifyUserState true so a
                // logged-out user is skipped; time sync runs either way.
                if (userDataConnectorLazy.get().hasAuthData()) {
                    doAuthenticate(true);
                }
                DoorAuthenticatorImpl.this.syncTime();
            }

            @Override
            public void onDisconnect() {
                // Resetting here gives the next connection a fresh budget of 15 attempts.
                authenticated = false;
                doorAuthStore.resetAuthRetryCount();
                notifyAuthenticationFailed();
            }
        });

        // Seeds ServerStateManager with the last saved offset, so it has a value before this
        // session's first time sync response arrives.
        serverStateManager.storeServerClientTimeOffSet(doorAuthStore.getTimeSyncOffset());
        this.door.setTimeSyncListener(new Door.TimeSyncListener() {
            @Override
            public void onTimeSyncResponse(long epochTime) {
                // Both stores derive their own offset from the same server epoch time.
                doorAuthStore.calculateAndSaveServerClientTimeOffSet(epochTime);
                serverStateManager.calculateAndSaveServerClientTimeOffSet(epochTime);

            }
        });

    }

    @Override
    public void setLocationProvider(LocationProvider locationProvider) {
        this.locationProvider = locationProvider;
    }

    /**
     * Each listener is called on the background pool, not on the caller's thread.
     */
    private void notifyAuthenticationFailed() {
        for (AuthenticationListener authenticationListener : authenticationListeners) {
            threadPoolService.execute(authenticationListener::onAuthenticationFailed);
        }
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public void authenticate() {
        if (door.isConnected()) {
            // External calls skip the logged-out check. Connect and retry paths pass true.
            doAuthenticate(false);
        } else {
            Timber.w("Door not connected to send auth packet");
        }
    }

    private void doAuthenticate(boolean verifyUserState) {
        if (verifyUserState && userDataConnectorLazy.get().isUserLoggedOut()) {
            Timber.i("Skipping door auth, user is in logged out state");
            return;
        }
        // The count is checked before it is incremented, so at most 15 attempts are made until
        // something resets it, as onDisconnect and a successful auth do.
        if (doorAuthStore.getAuthRetryCount() >= 15) {
            Timber.e("Auth has failed %d times. The max retry count is %d. Will not retry auth again",
                    doorAuthStore.getAuthRetryCount(), 15);
            return;
        }
        doorAuthStore.incrementAuthRetryCount();
        Timber.d("Trying door auth. Try count %d", doorAuthStore.getAuthRetryCount());

        String deviceName = uaInfoGenerator.generate().stringifyJSONFormat();
        HashMap<String, String> locationBundle = getLocationBundle();
        AuthInfo authInfo = new AuthInfo(userDataConnectorLazy.get().getAuthData(), userDataConnectorLazy.get().getSessionToken(), deviceName, locationBundle);
        // The attempt has already been counted by now, so returning here still uses one of the 15.
        if (!door.isConnected()) {
            return;
        }
        ListenableFuture<AuthInfo> ret;
        try {
            ret = door.send(authInfo, authInfo.toString());
        } catch (IllegalStateException ex) {
            Timber.e(ex, "Failed to send authInfo over door");
            return;
        }

        FutureCallback<AuthInfo> futureCallback = new FutureCallback<AuthInfo>() {
            @Override
            public void onSuccess(AuthInfo authInfoResponse) {
                handleAuthInfo(authInfoResponse);
            }

            public void handleAuthInfo(AuthInfo authInfoResponse) {
                Timber.d("Door was successfully authenticated");
                // Success clears the retry count, so a later failure starts again from short
                // delays.
                authenticated = true;
                doorAuthStore.resetAuthRetryCount();
                userDataConnectorLazy.get().setAuthInfo(authInfoResponse.authToken, authInfoResponse.validTill, authInfoResponse.clientSessionId);
                for (AuthenticationListener authenticationListener : authenticationListeners) {
                    // Listeners run on the pool, so a slow listener does not hold up the thread
                    // that completed the future.
                    threadPoolService.execute(new Runnable() {
                        @Override
                        public void run() {
                            authenticationListener.onAuthenticate();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Timber.e(t, "Door was not authenticated");
                if (t instanceof DoorAuthException) {
                    ServerError error = ((DoorAuthException) t).serverError;
                    // Only these five server error types count as session-level, compared without
                    // regard to case. A DoorAuthException with any other type, and any other
                    // Throwable, falls through to the timed retry.
                    if (INVALID_USER_EXCEPTION.equalsIgnoreCase(error.type) || INVALID_AUTH_DATA_EXCEPTION.equalsIgnoreCase(error.type) ||
                            INVALID_AUTH_TOKEN_EXCEPTION.equalsIgnoreCase(error.type) || BACKING_SESSION_EXPIRED_EXCEPTION.equalsIgnoreCase(error.type) ||
                            INVALID_NONCE_EXCEPTION.equalsIgnoreCase(error.type)) {
                        // Example: BackingSessionExpiredException gives retryAuth false and
                        // InvalidNonceException gives true; in both cases no retry is scheduled
                        // here.
                        boolean retryAuth = !BACKING_SESSION_EXPIRED_EXCEPTION.equalsIgnoreCase(error.type);
                        notifySessionInvalidation(retryAuth, error.type);
                        notifyAuthenticationFailed();
                        return;
                    }
                }
                // The delay is the retry count times 5000 ms. After the third attempt fails the
                // count is 3, so the next try runs 15000 ms later.
                Timber.e("Current retry count: %d, Next scheduled after %d millis", doorAuthStore.getAuthRetryCount(), doorAuthStore.getAuthRetryCount() * 5000);
                notifyAuthenticationFailed();
                // Connection and auth state are rechecked when the retry runs on the background
                // pool, because either may change during the delay.
                threadPoolService.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (door.isConnected()) {
                            if (!isAuthenticated()) {
                                Timber.d("Trying authentication again");
                                if (userDataConnectorLazy.get().hasAuthData()) {
                                    doAuthenticate(true);
                                }
                                // Time is resynced on every retry, even when there is no auth data
                                // to authenticate with.
                                syncTime();
                            } else {
                                Timber.w("Door is already authenticated!");
                            }
                        } else {
                            Timber.w("Door not connected to send auth packet");
                        }
                    }
                }, doorAuthStore.getAuthRetryCount()*5000, TimeUnit.MILLISECONDS);
            }

        };
        // This overload has no executor argument, so the callback runs on whichever thread
        // completes the future.
        Futures.addCallback(ret, futureCallback);
    }

    /**
     * Unlike authentication listeners, these are called synchronously on the failing callback's
     * thread; null entries are skipped.
     */
    private void notifySessionInvalidation(boolean retryAuth, @Nullable String reason) {
        for (SessionInvalidationListener listener : sessionInvalidationListeners) {
            if (listener != null) {
                listener.onSessionInvalidation(retryAuth, reason);
            }
        }
    }



    /**
     * The new listener is told the current state at once, on the caller's thread, whereas later
     * notifications go through the pool.
     */
    @Override
    public void addAuthenticationListener(AuthenticationListener authenticationListener) {
        authenticationListeners.add(authenticationListener);
        if (authenticated) {
            authenticationListener.onAuthenticate();
        } else {
            authenticationListener.onAuthenticationFailed();
        }
    }

    @Override
    public void removeAuthenticationListener(AuthenticationListener authenticationListener) {
        authenticationListeners.remove(authenticationListener);
    }

    @Override
    public void syncTime() {
        door.syncTime();
    }

    @Override
    public long getTimeSyncOffset() {
        return doorAuthStore.getTimeSyncOffset();
    }

    private HashMap<String, String> getLocationBundle() {
        LocationProvider locationProvider = this.locationProvider;
        return locationProvider != null? locationProvider.getLocationBundleAsMap(): new HashMap<>();
    }

    @Override
    public byte[] getSharedSecret() {
        return doorAuthStore.getSharedSecret();
    }

    @Override
    public String getClientSessionId() {
        return doorAuthStore.getClientSessionId();
    }

    @Override
    public void addSessionInvalidationListener(SessionInvalidationListener sessionInvalidationListener) {
        this.sessionInvalidationListeners.add(sessionInvalidationListener);
    }

    @Override
    public long getCurrentSessionCounter() {
        return doorAuthStore.getSessionCounter();
    }

    /**
     * Returns the same value as getSyncedEpochTimeInMilliSeconds: the local clock plus the stored
     * offset.
     */
    @Override
    public long getDoorSyncedEpochTimeInMillis() {
        return getSyncedEpochTimeInMilliSeconds();
    }

    @Override
    public long getSyncedEpochTimeInMilliSeconds() {
        return doorAuthStore.getSyncedEpochTimeInMilliSeconds();
    }

}
