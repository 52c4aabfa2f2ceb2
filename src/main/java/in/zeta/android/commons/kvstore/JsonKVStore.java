/*
 * Adds JSON object storage on top of BasicKVStore's string storage: values are serialized with one
 * shared Gson instance and written through putString or putAllStrings, and reads parse the stored
 * string back. The constructors pass their arguments straight to the base class. Malformed stored
 * JSON yields null rather than an exception.
 */
package in.zeta.android.commons.kvstore;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class JsonKVStore extends BasicKVStore {

    private final Gson gson = new Gson();

    public JsonKVStore(Context context, String name) {
        super(context, name);
    }

    public JsonKVStore(Context context, String name, int version) {
        super(context, name, version);
    }

    public JsonKVStore(Context context, String name, int version, boolean encrypted) {
        super(context, name, version, encrypted);
    }

    public <T> void putAllJsons(Map<String, T> jsons) {
        Map<String, String> jsonStrings = new HashMap<>(jsons.size());
        for (Map.Entry<String, T> entry : jsons.entrySet()) {
            String jsonString = gson.toJson(entry.getValue());
            jsonStrings.put(entry.getKey(), jsonString);
        }
        // Every value is converted first, so the whole batch reaches putAllStrings in one call.
        putAllStrings(jsonStrings);
    }

    public <T> void putJson(String key, T json) {
        String jsonString = gson.toJson(json);
        putString(key, jsonString);
    }

    public <T> void putJsonWithTypeInfo(String key, T value, Type typeOfSrc) {
        // The explicit type keeps generic parameters, such as the element type of a List, that
        // serializing by runtime class would lose to erasure.
        String jsonString = gson.toJson(value, typeOfSrc);
        putString(key, jsonString);
    }

    public <T> T getJson(String key, Class<T> classOfT) {
        String jsonString = getString(key);
        T obj = null;
        try {
            // If getString returns null, Gson also returns null.
            obj = gson.fromJson(jsonString, classOfT);
        } catch (JsonSyntaxException e) {
            //continue with null
        }
        return obj;
    }

    /**
     * Use with a TypeToken type for generic targets; the result is cast to T without a check.
     */
    public <T> T getJson(String key, Type klass) {
        String jsonString = getString(key);
        T obj = null;
        try {
            obj = gson.fromJson(jsonString, klass);
        } catch (JsonSyntaxException e) {
            //continue with null
        }
        return obj;
    }
}
