package in.zeta.android.commons.crypto.encryption;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers for symmetric encryption. The encrypted string carries its own transformation and
 * IV, so decrypt needs only the key and that string.
 */
public class SymmetricCipherHelper {

    private static final SecureRandom secureRandom = new SecureRandom();

    private static final CipherTransformation defaultTransformation = CipherTransformation
            .parse("AES/CBC/PKCS5Padding");

    /**
     * Use AES CBC with PKCS5 padding.
     * Internally we use UTF8 encoding
     * when converting plain text to bytes
     *
     * @param key    base64 encoded
     * @param dataToEncrypt input data
     * @return encrypted data
     */
    public static String encrypt(String key, String dataToEncrypt) throws Exception {
        return SymmetricCipherHelper.encrypt(key, dataToEncrypt, null, null);
    }

    /**
     * Encrypts with the given transformation (AES CBC PKCS5 padding when null)
     * and the given base64 encoded IV (a random one when null).
     */
    public static String encrypt(String key, String dataToEncrypt, CipherTransformation transformation, String
            base64EncodedIv)
            throws Exception {
        if (transformation == null) {
            transformation = defaultTransformation;
        }

        Cipher cipher = Cipher.getInstance(transformation.getTransformationString());
        byte[] iv;
        if (base64EncodedIv == null) {
            // A fresh random IV the size of one cipher block (16 bytes for AES) is drawn on every
            // call. Reusing an IV with the same key in CBC mode would let equal plaintext prefixes
            // show.
            iv = randomBytes(cipher.getBlockSize());
        } else {
            iv = Base64.decode(base64EncodedIv, Base64.NO_WRAP);
        }

        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        // The key is base64 decoded without line wrapping. For AES the decoded key must be 16, 24
        // or 32 bytes, or init throws.
        SecretKeySpec keyToUse = new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP),
                transformation.getAlgorithm().name());

        cipher.init(Cipher.ENCRYPT_MODE, keyToUse, ivParameterSpec);
        byte[] encrypted = cipher.doFinal(dataToEncrypt.getBytes("UTF8"));
        // The transformation and IV are packed next to the ciphertext, so a later decrypt can
        // rebuild the same cipher from the string alone.
        return new EncryptedDataV0(transformation, iv, encrypted).getEncoded();
    }

    private static byte[] randomBytes(int length) {
        byte[] ret = new byte[length];
        secureRandom.nextBytes(ret);
        return ret;
    }

    /**
     * Uses the transformation and IV stored in the encrypted data.
     * Internally we use UTF8 encoding
     * when getting plain text in bytes.
     *
     * @param key       base64 encoded
     * @param dataToDecrypt encrypted data
     * @return decrypted data
     */
    public static String decrypt(String key, String dataToDecrypt) throws Exception {
        // The transformation and IV come from the encrypted data, not from the caller. Data
        // encrypted with a non-default transformation or IV still decrypts with just the key.
        EncryptedData encryptedData = EncryptedDataFactory.get(dataToDecrypt);
        CipherTransformation transformation = encryptedData.getTransformation();
        Cipher cipher = Cipher.getInstance(transformation.getTransformationString());

        IvParameterSpec ivParameterSpec = new IvParameterSpec(encryptedData.getIv());
        SecretKeySpec keyToUse = new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP),
                transformation.getAlgorithm().name());

        cipher.init(Cipher.DECRYPT_MODE, keyToUse, ivParameterSpec);

        byte[] decrypted = cipher.doFinal(encryptedData.getRawEncryptedData());
        return new String(decrypted, "UTF8");
    }


}
