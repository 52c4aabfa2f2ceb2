/*
 * Contract for a byte-array store keyed by strings, with lookup and clearing.
 */
package in.zeta.apollo.signatory.storage;

public interface ISecureStore {

    void putData(String key, byte[] value);

    void removeKey(String key);

    byte[] getData(String key);

    boolean containsKey(String key);

    void clear();

}
