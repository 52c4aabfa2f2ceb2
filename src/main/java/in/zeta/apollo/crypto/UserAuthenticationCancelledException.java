package in.zeta.apollo.crypto;

/**
 * Should be thrown when user does not authenticate or cancels authentication.
 */

public class UserAuthenticationCancelledException extends Exception {

}
