package in.zeta.apollo.crypto.storage;

import android.content.Context;

import com.google.common.io.BaseEncoding;

import in.zeta.android.commons.crypto.encryption.AESEncryption;
import in.zeta.android.commons.crypto.encryption.AESKeyAndCipherWithIV;
import in.zeta.android.commons.kvstore.BasicKVStore;

import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Stores values encrypted with a store key provided by the caller.
 */
public class EncryptedStore {

  /**
   * Name of the backing BasicKVStore. Changing it leaves every value written under the old name
   * unreachable.
   */
  public static final String STORE_NAME = "crypto.encryptedStore";

  private final BasicKVStore kvStore;

  @Inject
  public EncryptedStore(Context appContext) {
    this.kvStore = new BasicKVStore(appContext, STORE_NAME);
  }

  /**
   * Store a value in the encrypted store, encrypting it with an encryption key.
   *
   * @param key the key for the store value
   * @param value the value to encrypt and store
   * @param storeEncryptionKey the store key provided by the caller
   */
  public void putValue(String key, byte[] value, byte[] storeEncryptionKey) {
    // Stored as base64(iv) + ":" + base64(cipher). For example, a 16-byte IV encodes to 24
    // characters before the colon.
    String valueStringWithIV = encryptToString(storeEncryptionKey, value);
    kvStore.putString(key, valueStringWithIV);
  }

  /**
   * Get a value from the encrypted store, decrypting it with an encryption key.
   *
   * @param storeEncryptionKey the store key used to encrypt the value initially
   * @return the decrypted value (or null if not stored)
   */
  @Nullable
  public byte[] getValue(String key, byte[] storeEncryptionKey) {
    // An absent key yields null without decrypting. A present value is decrypted with whatever key
    // is passed in.
    if (!kvStore.contains(key)) {
      return null;
    }
    return decryptFromString(storeEncryptionKey, kvStore.getString(key));
  }

  public boolean contains(String key) {
    return kvStore.contains(key);
  }

  private String encryptToString(byte[] storeEncryptionKey, byte[] value) {
    AESKeyAndCipherWithIV cipherData = AESEncryption.encrypt(value, storeEncryptionKey);
    // The standard base64 alphabet has no ':', so the first colon always separates the IV from the
    // ciphertext.
    return base64Encode(cipherData.iv) + ":" + base64Encode(cipherData.cipher);
  }

  private byte[] decryptFromString(byte[] storeEncryptionKey, String valueStringWithIV) {
    String[] split = valueStringWithIV.split(":");
    byte[] iv = base64Decode(split[0]);
    byte[] cipher = base64Decode(split[1]);
    return AESEncryption.decrypt(cipher, storeEncryptionKey, iv);
  }

  public void remove(String key) {
    kvStore.remove(key);
  }

  /**
   * Removes every key that is not listed. An empty list clears everything, including values
   * written by putEncryptedValue.
   */
  public void clearExceptProvidedKeys(List<String> keysToRetain) {
    for (String key : kvStore.getKeySet()) {
      if (!keysToRetain.contains(key)) {
        kvStore.remove(key);
      }
    }
  }

  public void clear() {
    kvStore.clearAll();
  }

  private static byte[] base64Decode(String string) {
    return BaseEncoding.base64().decode(string);
  }

  private static String base64Encode(byte[] bytes) {
    return BaseEncoding.base64().encode(bytes);
  }

  /**
   * Stores already-encrypted bytes as plain base64 with no IV prefix. Read these back only through
   * getEncryptedValue, never getValue.
   */
  public void putEncryptedValue(String key, byte[] encrypted) {
    kvStore.putString(key, base64Encode(encrypted));
  }

  public byte[] getEncryptedValue(String key) {
    return base64Decode(kvStore.getString(key));
  }
}
