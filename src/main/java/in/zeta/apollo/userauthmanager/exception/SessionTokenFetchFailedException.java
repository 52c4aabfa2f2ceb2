/*
 * Unchecked exception that carries only a caller-supplied message and no cause.
 */
package in.zeta.apollo.userauthmanager.exception;

@Deprecated
public class SessionTokenFetchFailedException extends RuntimeException {
  public SessionTokenFetchFailedException(String message) {
    super(message);
  }

}
