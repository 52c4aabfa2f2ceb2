package in.zeta.apollo.push;

/**
 * All push messages should implement this interface. Individual messages can be
 * reflected to fetch custom fields from JSON sent in the message.
 *
 * This interface is used to mark push messages.
 */
public interface PushMessage {
}
