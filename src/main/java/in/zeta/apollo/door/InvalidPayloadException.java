/*
 * A checked exception that carries only a detail message, which is passed straight to Exception.
 */
package in.zeta.apollo.door;

public class InvalidPayloadException extends Exception {
    public InvalidPayloadException(String detailMessage) {
        super(detailMessage);
    }
}
