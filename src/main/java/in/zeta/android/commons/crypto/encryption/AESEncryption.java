/*
 * Performs AES in CTR mode with no padding over byte arrays. Each method gets its Cipher from
 * createCipher, which generates a random IV when none is supplied. Encrypt results carry the key,
 * the ciphertext and the IV actually used. When a JCE exception occurs, each method prints the
 * stack trace and returns null, so callers must check for null.
 */
package in.zeta.android.commons.crypto.encryption;

import in.zeta.android.commons.crypto.util.KeyUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

public class AESEncryption {

  /**
   * Lets the injector create an instance for callers of encryptWithRandom128BitKey; every other
   * method here is static.
   */
  @Inject
  public AESEncryption() {
  }


  public static AESKeyAndCipherWithIV encrypt(byte[] clearText, byte[] keyBytes, byte[] iv) {
    try {
      Cipher encryptCipher = createCipher(Cipher.ENCRYPT_MODE, keyBytes, iv);
      byte[] encryptedBytes = encryptCipher.doFinal(clearText);
      // getIV() returns the IV the cipher was initialised with, which is the generated one when iv
      // was null, so the result holds everything decrypt needs.
      return new AESKeyAndCipherWithIV(keyBytes, encryptedBytes, encryptCipher.getIV());
    } catch (InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException e) {
      e.printStackTrace();
    }
    return null;
  }

  public static AESKeyAndCipherWithIV encrypt(byte[] clearText, byte[] keyBytes) {
    // Passing null makes createCipher fill in a random IV of one block, 16 bytes for AES.
    return encrypt(clearText, keyBytes, null);
  }

  public static AESKeyAndCipherWithIV encryptWithRandomKey(byte[] clearText, int keySize) {
    try {
      // keySize goes to KeyUtil.getSecureRandomBytes. If the returned key is not a valid AES key
      // length, init throws InvalidKeyException and the method returns null.
      byte[] randomKey = KeyUtil.getSecureRandomBytes(keySize);
      Cipher encryptCipher = createCipher(Cipher.ENCRYPT_MODE, randomKey, new byte[16]);
      byte[] encryptedBytes = encryptCipher.doFinal(clearText);
      return new AESKeyAndCipherWithIV(randomKey, encryptedBytes, encryptCipher.getIV());
    } catch (InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException e) {
      e.printStackTrace();
    }
    return null;
  }

  public AESKeyAndCipherWithIV encryptWithRandom128BitKey(byte[] clearText) {
    // 16 bytes gives a 128-bit AES key.
    return encryptWithRandomKey(clearText, 16);
  }


  public static byte[] decrypt(byte[] cipher, byte[] keyBytes, byte[] iv) {
    try {
      Cipher decryptCipher = createCipher(Cipher.DECRYPT_MODE, keyBytes, iv);
      // CTR with no padding gives output the same length as the input, and a wrong key or IV
      // yields wrong bytes rather than a padding exception.
      return decryptCipher.doFinal(cipher);
    } catch (InvalidAlgorithmParameterException | InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException e) {
      e.printStackTrace();
    }
    return null;
  }

  private static Cipher createCipher(int opmode, byte[] keyBytes, byte[] iv) throws InvalidAlgorithmParameterException,
      InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
    // CTR makes AES act as a stream cipher, which is why NoPadding accepts any input length.
    Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
    SecretKey key = new SecretKeySpec(keyBytes, "AES");
    if (iv == null) {
      // getBlockSize() is 16 for AES, so a generated IV always matches the length init requires.
      iv = new byte[cipher.getBlockSize()];
      new SecureRandom().nextBytes(iv);
    }
    // init throws InvalidAlgorithmParameterException for an IV whose length differs from the block
    // size; the public methods turn that into a null result.
    cipher.init(opmode, key, new IvParameterSpec(iv));

    return cipher;
  }
}
