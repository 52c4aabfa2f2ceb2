/*
 * Contract for authenticating a door connection and reporting the outcome to listeners. It also
 * exposes the stored shared secret, session id, session counter and server-synced clock.
 */
package in.zeta.apollo.authmanager;

public interface DoorAuthenticator {

    void setLocationProvider(LocationProvider locationProvider);

    boolean isAuthenticated();

    void authenticate();

    interface AuthenticationListener {
        void onAuthenticate();

        /**
         * Optional hook: listeners that only handle success can ignore failures.
         */
        default void onAuthenticationFailed() {
            // default noop
        }
    }

    interface SessionInvalidationListener {
        /**
         * In DoorAuthenticatorImpl, reason is the server error type, and retryAuth is false only
         * for a backing-session expiry.
         */
        void onSessionInvalidation(boolean retryAuth, String reason);
    }

    void addAuthenticationListener(AuthenticationListener authenticationListener);

    void removeAuthenticationListener(AuthenticationListener authenticationListener);

    void syncTime();

    byte[] getSharedSecret();

    long getDoorSyncedEpochTimeInMillis();

    long getSyncedEpochTimeInMilliSeconds();

    String getClientSessionId();

    void addSessionInvalidationListener(SessionInvalidationListener sessionInvalidationListener);

    long getTimeSyncOffset();

    long getCurrentSessionCounter();
}
