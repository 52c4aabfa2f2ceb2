package in.zeta.android.commons.kvstore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A KeyValueStore kept in the app's SharedPreferences file of the given name. Missing numbers read
 * as 0, a missing boolean as false and a missing string as null.
 */
public class BasicKVStore implements KeyValueStore {

    private static final String VERSION_KEY = "__kvStoreVersion";

    private final SharedPreferences preferences;
    private final int version;

    public BasicKVStore(Context context, String name) {
        this(context, name, 0);
    }

    public BasicKVStore(Context context, String name, int version) {
        this(context, name, version, false);
    }

    /**
     * A store last written under another version starts empty. Values are kept as plain text:
     * encrypted is not acted on here.
     */
    public BasicKVStore(Context context, String name, int version, boolean encrypted) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.version = version;
        if (preferences.getInt(VERSION_KEY, version) != version) {
            clearAll();
        }
        preferences.edit().putInt(VERSION_KEY, version).apply();
    }

    @Override
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Writes every entry in one edit.
     */
    public void putAllStrings(Map<String, String> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    @Override
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    @Override
    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    @Override
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    @Override
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public Set<String> getKeySet() {
        Set<String> keys = new HashSet<>(preferences.getAll().keySet());
        keys.remove(VERSION_KEY);
        return keys;
    }

    /**
     * Removes every entry and the stored version too.
     */
    @Override
    public void clearAllWithVersion() {
        preferences.edit().clear().apply();
    }

    /**
     * Removes every entry but keeps the store's version.
     */
    @Override
    public void clearAll() {
        preferences.edit().clear().putInt(VERSION_KEY, version).apply();
    }
}
