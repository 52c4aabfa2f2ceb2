/*
 * Extends the key-value contract with whole-collection storage of string sets and string maps,
 * each under one key.
 */
package in.zeta.android.commons.kvstore;

import java.util.Map;
import java.util.Set;

public interface KeyValueCollectionStore extends KeyValueStore {

    void putSet(String key, Set<String> values);

    Set<String> getSet(String key);

    void putMap(String key, Map<String, String> map);

    Map<String, String> getMap(String key);
}
