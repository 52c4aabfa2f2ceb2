/*
 * Checked exception carrying the server error; its message is the error's message, or empty when
 * the error is null.
 */
package in.zeta.apollo.door;

import in.zeta.apollo.door.model.ServerError;

public class DoorAuthException extends Exception {

  public final ServerError serverError;

  public DoorAuthException(ServerError serverError) {
    super(serverError != null ? serverError.message : "");
    this.serverError = serverError;
  }
}
