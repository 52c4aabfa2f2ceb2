/*
 * Stores byte arrays in a string key-value store named "secureStore" by Base64-encoding each value
 * on write and decoding it on read, so callers see only raw bytes.
 */
package in.zeta.apollo.signatory.storage;

import android.content.Context;
import android.util.Base64;

import in.zeta.android.commons.kvstore.BasicKVStore;
import in.zeta.android.commons.kvstore.KeyValueStore;

import javax.inject.Inject;

public class SecureStore implements ISecureStore {

    private KeyValueStore store;

    @Inject
    public SecureStore(Context context) {
        store = new BasicKVStore(context, "secureStore");
    }

    @Override
    public void putData(String key, byte[] value) {
        store.putString(key, Base64.encodeToString(value, Base64.NO_WRAP));
    }

    @Override
    public void removeKey(String key) {
        store.remove(key);
    }

    @Override
    public byte[] getData(String key) {
        // A missing key yields null rather than an exception, and the NO_WRAP flag must match the
        // one used in putData so the stored text decodes back to the same bytes.
        return store.contains(key) ? Base64.decode(store.getString(key), Base64.NO_WRAP) : null;
    }

    @Override
    public boolean containsKey(String key) {
        return store.contains(key);
    }

    @Override
    public void clear() {
        store.clearAll();
    }
}
