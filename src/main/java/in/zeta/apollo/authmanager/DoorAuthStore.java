/*
 * Reads and writes door authentication state in a key-value store named from a fixed prefix plus
 * the constructor's suffix. It writes the server-client clock offset and an auth retry count, and
 * only reads the Base64 shared secret, client session id and session counter. The offset is
 * derived from a server time and later added to the local clock to estimate server time. The
 * authenticator reads, increments and resets the retry count around each attempt.
 */
package in.zeta.apollo.authmanager;

import android.content.Context;
import android.util.Base64;

import in.zeta.android.commons.kvstore.BasicKVStore;
import in.zeta.android.commons.kvstore.KeyValueStore;

import timber.log.Timber;

public class DoorAuthStore {

    private KeyValueStore store;

    public DoorAuthStore(Context context, String generatedMacId) {
        store = new BasicKVStore(context, "doorAuthStore" + generatedMacId);
    }

    /**
     * This is the time difference between the door server and the absolute system time of client.
     */
    public void calculateAndSaveServerClientTimeOffSet(long serverCurrentTimeInMs) {
        Timber.d("Server time is %d and current system time is %d", serverCurrentTimeInMs, System.currentTimeMillis());
        // Example: a server time of 1,000,500 ms with a local time of 1,000,000 ms gives an offset
        // of +500, which getSyncedEpochTimeInMilliSeconds adds to later local readings.
        long serverClientOffset = serverCurrentTimeInMs - System.currentTimeMillis();
        store.putLong("serverClientTimeOffSet", serverClientOffset);
    }

    public long getTimeSyncOffset() {
        return store.getLong("serverClientTimeOffSet");
    }

    /**
     * This is actually the current server time as measured by the client
     */
    public long getSyncedEpochTimeInMilliSeconds() {
        return System.currentTimeMillis() + store.getLong("serverClientTimeOffSet");
    }

    public byte[] getSharedSecret() {
        // Returns null when no secret was saved, instead of decoding a missing value.
        if (!store.contains("sharedSecret")) {
            return null;
        }
        return Base64.decode(store.getString("sharedSecret"), Base64.NO_WRAP);
    }

    public String getClientSessionId() {
        return store.getString("clientSessionId");
    }

    public void resetAuthRetryCount() {
        store.putInt("authRetryCount", 0);
    }

    public int getAuthRetryCount() {
        if(!store.contains("authRetryCount")) {
            return 0;
        }
        return store.getInt("authRetryCount");
    }

    public void incrementAuthRetryCount() {
        int retryCount;
        if(!store.contains("authRetryCount")) {
            retryCount = 0;
        } else {
            retryCount = store.getInt("authRetryCount");
        }
        retryCount += 1;
        store.putInt("authRetryCount", retryCount);
    }

    long getSessionCounter() {
        return store.getLong("sessionCounter");
    }
}
