/*
 * Keeps the offset between server and device clocks in a JsonKVStore whose name ends with the
 * given suffix, so server time can be estimated from the local clock. Both setters write the same
 * key that getSyncedEpochTimeInMilliSeconds reads.
 */
package in.zeta.android.commons.serverstate;

import android.content.Context;

import in.zeta.android.commons.kvstore.JsonKVStore;

import timber.log.Timber;

public class ServerStateManager {

    private final JsonKVStore store;

    public ServerStateManager(Context context, String suffix) {
        store = new JsonKVStore(context, "serverStateStore" + suffix);
    }

    public void calculateAndSaveServerClientTimeOffSet(long serverEpochTimeMillis) {

        long currentMillis = System.currentTimeMillis();

        Timber.d("Server time is %d and current system time is %d", serverEpochTimeMillis, currentMillis);

        // Server minus device time, e.g. server 1000500 and device 1000000 store 500; a device
        // ahead of the server stores a negative offset.
        store.putLong("serverClientTimeOffSet", serverEpochTimeMillis - currentMillis);
    }

    public long getSyncedEpochTimeInMilliSeconds() {
        // Adds the stored offset to the current device time, so with offset 500 a device reading
        // of 2000000 yields 2000500.
        return System.currentTimeMillis() + store.getLong("serverClientTimeOffSet");
    }

    public void storeServerClientTimeOffSet(long offset) {
        store.putLong("serverClientTimeOffSet", offset);
    }

}
