/*
 * Presents one JSON object, stored as a single string under storeKey in a KeyValueStore, as a Map
 * of strings. The constructor loads and parses that string once; after that every read comes from
 * the in-memory JSONObject, while put, remove and clear write the whole object back, or delete the
 * key, straight away. keySet, entrySet and values build new sets on each call, so changing those
 * sets never changes the map or the store. Writes made to the same store key by other code are not
 * seen after construction.
 */
package in.zeta.android.commons.kvstore;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PersistedMap implements Map<String, String> {

    private final KeyValueStore store;

    private final String storeKey;

    private JSONObject json;

    public PersistedMap(KeyValueStore store, String key) {
        this.store = store;
        this.storeKey = key;
        try {
            // Any exception while reading or parsing, such as stored text that is not a JSON
            // object, leaves the map empty.
            this.json = new JSONObject(this.store.getString(this.storeKey));
        } catch (Exception e) {
            this.json = new JSONObject();
        }
    }

    @Override
    public void clear() {
        this.json = new JSONObject();
        this.store.remove(this.storeKey);
    }

    @Override
    public boolean containsKey(Object key) {
        // A key that is not a String throws ClassCastException.
        return this.json.has((String) key);
    }

    @Override
    public boolean containsValue(Object value) {
        // Builds the full value set on every call, so its cost grows with the map size.
        return this.values().contains(value);
    }

    @Override
    public Set<Map.Entry<String, String>> entrySet() {
        Set<Map.Entry<String, String>> entrySet = new HashSet<>();

        Set<String> keySet = this.keySet();

        for (String key : keySet) {
            entrySet.add(new PersistedEntry(key, this.get(key)));
            
            
        }

        return entrySet;
    }

    @Override
    public String get(Object key) {
        // A missing key gives null rather than an empty string.
        return json.optString((String) key, null);
    }

    @Override
    public boolean isEmpty() {
        return json.length() == 0;
    }

    @Override
    public Set<String> keySet() {
        Set<String> keySet = new HashSet<>();

        Iterator<String> iterator = json.keys();

        while (iterator.hasNext()) {
            keySet.add(iterator.next());
        }

        return keySet;
    }

    @Override
    public String put(String key, String value) {
        // Read before writing so the previous value, or null, can be returned as Map.put requires.
        String oldValue = this.json.optString(key, null);
        
        
        try {
            // Passing a null value removes the key rather than storing one.
            this.json.put(key, value);
            persist();
            return oldValue;
        } catch (JSONException e) {
            // JSONObject.put throws JSONException for a null key; it is rethrown as an unchecked
            // exception.
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void putAll(Map<? extends String, ? extends String> map) {
        for (Map.Entry<? extends String, ? extends String> entry : map.entrySet()) {
            // Each entry is written and persisted on its own, so n entries cause n store writes.
            this.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public String remove(Object key) {
        String value = (String) this.json.remove((String) key);
        // Persists even when the key was absent.
        this.persist();
        return value;
    }

    @Override
    public int size() {
        return this.json.length();
    }

    @Override
    public Collection<String> values() {
        // Being a set, duplicates merge: keys a and b both mapped to x give one value, though
        // size() is 2.
        Set<String> values = new HashSet<>();

        Set<Map.Entry<String, String>> entrySet = this.entrySet();

        for (Map.Entry<String, String> entry : entrySet) {
            values.add(entry.getValue());
        }

        return values;
    }

    private void persist() {
        // Replaces the whole stored string with the current object each time.
        this.store.putString(this.storeKey, this.json.toString());

    }
    
    /**
     * A detached key-value pair: setValue changes only this entry, never the map or the store.
     */
    private class PersistedEntry implements Entry{
        
        public PersistedEntry(String key,String value) {
            this.key=key;
            this.value=value;
        }

        String key;
        String value;

        public String getStoredKey() {
            return key;
        }

        public String getStoredValue() {
            return value;
        }

        public String setStoredValue(String value) {
            this.value=value;
            return this.value;
        }

        @Override
        public Object getKey() {
            return getStoredKey();
        }

        @Override
        public Object getValue() {
            return getStoredValue();
        }

        @Override
        public Object setValue(Object object) {
            return setStoredValue((String) object);
        }
        
    }
}
