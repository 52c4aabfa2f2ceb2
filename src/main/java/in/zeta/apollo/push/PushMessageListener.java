/*
 * A base class that turns one JSON payload entry into a typed message and hands it to subclass
 * hooks. The public onPushMessage deserializes the entry using the Type given at construction. It
 * then passes the message down a chain of protected overloads, each dropping one argument and
 * ending in an empty four-argument method. A subclass overrides whichever overload carries the
 * data it needs.
 */
package in.zeta.apollo.push;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Implement this to listen to push messages through {@link PushMessageHandler}.
 *
 * @see PushMessageHandler
 */
public abstract class PushMessageListener<T extends PushMessage> {

    /**
     * Must describe T. The cast in onPushMessage is unchecked.
     */
    private final Type type;

    public PushMessageListener(Type type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public void onPushMessage(String appId, String channelId, JsonElement jsonElement, NotificationConfig notificationConfig,
                              JsonElement expiryJsonObject, String senderId) {

        // A new Gson with default settings is created for each call.
        onPushMessage(appId, channelId, (T) new Gson().fromJson(jsonElement, this.type), notificationConfig, expiryJsonObject, senderId);
    }

    protected void onPushMessage(String appId, String channelId, T pushMessage, JsonElement expiryMapJsonObject) {
    }

    protected void onPushMessage(String appId, String channelId, T pushMessage, JsonElement expiryMapJsonObject,
                                 String senderId) {
        onPushMessage(appId, channelId, pushMessage, expiryMapJsonObject);
    }

    protected void onPushMessage(String appId, String channelId, T pushMessage, NotificationConfig notificationConfig,
                                 JsonElement expiryMapJsonObject, String senderId) {
        onPushMessage(appId, channelId, pushMessage, expiryMapJsonObject, senderId);
    }

    /**
     * The handler uses this value both to register and to remove the listener, so it must stay the
     * same while the listener is registered.
     */
    public abstract String getPushMessageType();
}
