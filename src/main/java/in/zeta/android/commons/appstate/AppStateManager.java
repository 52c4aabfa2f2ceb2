/*
 * Persists the app's default currency code in a JSON key-value store named appStateStore, writing
 * and reading a single fixed key.
 */
package in.zeta.android.commons.appstate;

import android.content.Context;

import in.zeta.android.commons.kvstore.JsonKVStore;

public class AppStateManager {
    private final JsonKVStore store;

    public AppStateManager(Context context) {
        store = new JsonKVStore(context, "appStateStore");
    }

    public void storeDefaultAppCurrencyCode(String currencyCode) {
        // The setter and getter share the literal key "currency"; renaming it in only one place
        // would make reads miss the stored value.
        store.putString("currency", currencyCode);
    }

    public String getDefaultAppCurrencyCode() {
        return store.getString("currency");
    }

}
