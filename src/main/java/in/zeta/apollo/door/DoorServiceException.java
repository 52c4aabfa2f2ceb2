/*
 * A checked exception that wraps a server ErrorResponse and exposes it to the code that catches
 * it.
 */
package in.zeta.apollo.door;

import in.zeta.apollo.door.model.ErrorResponse;

public class DoorServiceException extends Exception {
    private final ErrorResponse errorResponse;

    public DoorServiceException(ErrorResponse errorResponse) {
        // The message is read from errorResponse.error, so both must be non-null when the
        // exception is built.
        super(errorResponse.error.message);
        this.errorResponse = errorResponse;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    @Override
    public String toString() {
        return "DoorServiceException{" +
                "errorResponse=" + errorResponse +
                '}';
    }
}
