/*
 * Stores string sets and string-to-string maps as JSON text under a single key of the base store,
 * using TypeToken types so the generic element types are written and read back. addToSet,
 * removeFromSet and setContains are built on getSet and putSet: each call reads the whole set, and
 * the first two change it and write the whole set back. No locking is done around these
 * read-and-write pairs.
 */
package in.zeta.android.commons.kvstore;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class KVCollectionStore extends BasicKVStore implements KeyValueCollectionStore {
    public KVCollectionStore(Context context, String name) {
        super(context, name);
    }

    public KVCollectionStore(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void putSet(String key, Set<String> values) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(values, new TypeToken<Set<String>>() {
        }.getType());
        putString(key, jsonString);
    }

    @Override
    public Set<String> getSet(String key) {
        String jsonData = getString(key);
        if (jsonData == null || jsonData.isEmpty()) {
            // A missing or empty value gives a new empty set, so the helpers below always get a
            // set they can change.
            return new HashSet<>();
        }
        Gson gson = new Gson();
        return gson.fromJson(jsonData, new TypeToken<Set<String>>() {
        }.getType());
    }

    @Override
    public void putMap(String key, Map<String, String> map) {
        final Gson gson = new Gson();
        String jsonString = gson.toJson(map, new TypeToken<Map<String, String>>() {
        }.getType());
        putString(key, jsonString);
    }

    @Override
    public Map<String, String> getMap(String key) {
        String jsonData = getString(key);
        // Only null maps to an empty map; any other stored text, including an empty string, goes
        // to Gson.
        if (jsonData == null) {
            return new HashMap<>();
        }
        final Gson gson = new Gson();
        // Read as HashMap though written with the Map type; both have the same JSON form.
        return gson.fromJson(jsonData, new TypeToken<HashMap<String, String>>() {
        }.getType());

    }

    public void addToSet(String key, String value) {
        Set<String> strings = this.getSet(key);
        // Adding a value already present leaves the set the same but still rewrites it.
        strings.add(value);
        this.putSet(key, strings);
    }

    public void removeFromSet(String key, String value) {
        Set<String> strings = this.getSet(key);
        strings.remove(value);
        this.putSet(key, strings);
    }

    public boolean setContains(String key, String value) {
        Set<String> strings = this.getSet(key);
        return strings.contains(value);
    }
}
