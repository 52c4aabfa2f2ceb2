/*
 * Dispatches a push payload to listeners registered by message type. A persistent key-value store
 * records each handled push ID with an expiry time, so repeats are dropped.
 * firePushMessageListeners first needs a synced server clock. It then checks the store and the
 * message's "expiry" value, records the ID, and calls each listener whose type matches a payload
 * key. eagerInit removes stored IDs whose expiry has passed.
 */
package in.zeta.apollo.push;

import android.content.Context;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import in.zeta.android.commons.kvstore.JsonKVStore;
import in.zeta.android.commons.serverstate.ServerStateManager;
import in.zeta.android.commons.util.StringUtils;

import java.util.Map;

import timber.log.Timber;

/**
 * PushMessageHandler manages all push message listeners and avoids receiving a push event more
 * than once. All {@link PushMessageListener} subclasses must be added to PushMessageHandler to receive
 * their specific push notifications.
 */
public class PushMessageHandler {

    private static final String STORE_NAME = "push_message_handler";
    /**
     * Used when a message has no usable expiry: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms is added
     * to the synced time.
     */
    private static final long DEFAULT_EXPIRY_DURATION_MS = 7 * 24 * 60 * 60 * 1000L; // 7 days
    /**
     * ArrayListMultimap holds several listeners per type and also allows the same listener twice,
     * in which case it is called twice.
     */
    private final Multimap<String, PushMessageListener> pushMessageListenerMap;
    private final JsonKVStore store;
    private final ServerStateManager serverStateManager;

    public PushMessageHandler(Context context, ServerStateManager serverStateManager) {
        this.pushMessageListenerMap = ArrayListMultimap.create();
        this.store = new JsonKVStore(context, STORE_NAME);
        this.serverStateManager = serverStateManager;
    }

    /**
     * Checks if push message is not older than its expiry time and then dispatches it to all
     * matching {@link PushMessageListener}.
     */
    public synchronized boolean firePushMessageListeners(String senderId, String appId, String channelId,
                                                         JsonObject payloadMap, NotificationConfig notificationConfig, String pushId,
                                                         JsonObject expiryMap) {

        long currentTime = serverStateManager.getSyncedEpochTimeInMilliSeconds();
        // Zero means the clock is not synced. The message is refused with false and its ID is not
        // recorded, so a later delivery can still be handled.
        if (currentTime == 0L) {
            Timber.e(
                    new IllegalArgumentException(
                            "NPE in PushMessageHandler"),
                    "No valid expiry time. Unable to show push with ID %s",
                    pushId);

            return false;
        }

        // A repeat returns true, reporting success even though no listener is called again.
        if (store.contains(pushId)) {
            Timber.d("Push message with push ID %s was handled already", pushId);
            return true;
        }

        // The message is dropped only if "expiry" is a numeric primitive earlier than now. A
        // missing or non-numeric value lets it through.
        if (expiryMap != null &&
                expiryMap.has("expiry") &&
                expiryMap.get("expiry").isJsonPrimitive() &&
                StringUtils.isLong(expiryMap.get("expiry").getAsString()) &&
                expiryMap.get("expiry").getAsLong() < currentTime) {

            Timber.d("Push message having push ID %s has expired", pushId);
            return true;
        }

        // The ID is recorded before any listener runs, so a repeat is skipped even if every
        // listener throws. With currentTime 1,000,000 and no expiry, the stored value is
        // 605,800,000.
        if (!StringUtils.isNullOrWhiteSpace(pushId)) {
            store.putLong(pushId,
                    (expiryMap != null &&
                            expiryMap.has("expiry") &&
                            expiryMap.get("expiry").isJsonPrimitive() &&
                            StringUtils.isLong(expiryMap.get("expiry").getAsString())
                            ) ?
                            expiryMap.get("expiry").getAsLong() :
                            (currentTime + DEFAULT_EXPIRY_DURATION_MS)
            );
        }
        boolean isOnPushMessageDelivered = false;
        // Each top-level payload key names a message type. Its value goes to the listeners for
        // that type, along with expiryMap's entry under the same key, or null if there is none.
        for (Map.Entry<String, JsonElement> entry : payloadMap.entrySet()) {
            String key = entry.getKey();
            JsonElement pushMessageJsonObject = entry.getValue();
            JsonElement expiryJsonObject = null;

            if (expiryMap != null) {
                expiryJsonObject = expiryMap.get(key);
            }

            for (PushMessageListener pushMessageListener : pushMessageListenerMap.get(key)) {
                try {
                    pushMessageListener.onPushMessage(appId, channelId, pushMessageJsonObject, notificationConfig,
                            expiryJsonObject, senderId);
                    isOnPushMessageDelivered = true;
                } catch (Exception e) {
                    Timber.d(e, "Exception in push message listener.");
                }
            }
        }

        // Returns true only if at least one listener returned normally. A payload whose keys match
        // no listener yields false.
        return isOnPushMessageDelivered;
    }

    /**
     * Removes stored push IDs whose expiry time is before the given time.
     */
    private void clearExpiredPushData(long syncedEpocTimeInMilliSeconds) {
        // Removes every stored ID whose recorded expiry is strictly before the given time.
        for (String pushId : store.getKeySet()) {
            if (getExpiryForPushId(pushId) < syncedEpocTimeInMilliSeconds) {
                store.remove(pushId);
            }
        }
    }

    /**
     * Clears expired push data.
     */
    public void eagerInit(long syncedEpocTimeInMilliSeconds) {
        clearExpiredPushData(syncedEpocTimeInMilliSeconds);
    }

    /**
     * @return expiry time for given push  ID.
     */
    private long getExpiryForPushId(String pushId) {
        return store.getLong(pushId);
    }

    /**
     * Adds a new push message listener.
     */
    public synchronized void addListener(PushMessageListener pushMessageListener) {
        // The listener is registered under the key from getPushMessageType, which must match a
        // payload key for it to be called.
        pushMessageListenerMap.put(pushMessageListener.getPushMessageType(), pushMessageListener);
    }

    /**
     * Removes a push message listener.
     */
    public synchronized void removeListener(PushMessageListener pushMessageListener) {
        // Removes one occurrence of this type-and-listener pair.
        pushMessageListenerMap.remove(pushMessageListener.getPushMessageType(), pushMessageListener);
    }

}
