/*
 * Server error type names that DoorAuthenticatorImpl compares, ignoring case, against a
 * DoorAuthException's type to treat a failed auth as session invalidation rather than scheduling a
 * retry.
 */
package in.zeta.apollo.authmanager;

public class NetworkLayerConstants {
    public static final String INVALID_USER_EXCEPTION = "InvalidUserException";
    public static final String INVALID_AUTH_DATA_EXCEPTION = "InvalidAuthDataException";
    public static final String INVALID_AUTH_TOKEN_EXCEPTION = "InvalidAuthTokenException";
    public static final String BACKING_SESSION_EXPIRED_EXCEPTION = "BackingSessionExpiredException";
    public static final String INVALID_NONCE_EXCEPTION = "InvalidNonceException";
}
