/*
 * Holds the key, ciphertext and IV produced by one encryption, and can join the ciphertext and IV
 * into one string.
 */
package in.zeta.android.commons.crypto.encryption;

import in.zeta.android.commons.util.Base64Utils;

public class AESKeyAndCipherWithIV {
  public final byte[] key;
  public final byte[] cipher;
  public final byte[] iv;

  public AESKeyAndCipherWithIV(byte[] key, byte[] cipher, byte[] iv) {
    this.key = key;
    this.cipher = cipher;
    this.iv = iv;
  }

  public String cipherWithIV(String separator) {
    // The result is Base64(cipher) + separator + Base64(iv). The separator should be a character
    // the encoder never emits, so a reader can split the two parts apart.
    return Base64Utils.encode(cipher) + separator + Base64Utils.encode(iv);
  }
}
