/*
 * Contract for a named key-value store of ints, longs, booleans and strings, with per-key removal,
 * presence checks and two whole-store clear operations.
 */
package in.zeta.android.commons.kvstore;

public interface KeyValueStore {

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    int getInt(String key);

    long getLong(String key);

    boolean getBoolean(String key);

    String getString(String key);

    void remove(String key);

    boolean contains(String key);

    void clearAllWithVersion();

    void clearAll();

}
