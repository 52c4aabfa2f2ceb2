/*
 * Static crypto helpers for random bytes, PBKDF2 key derivation, P-256 key pairs, ECDH agreement,
 * shrinking a shared secret to a 128-bit key, and parsing encoded EC public keys. The static block
 * runs once, when the class first loads, so the provider order it sets applies to every later
 * lookup in these methods. A typical chain is generateEcKeyPair, then getSharedSecretUsingECDH
 * with the peer's key from getECPublicKeyFromBytes, then get128BitKeyFromSecret. Several methods
 * log or print a failure and return null rather than throw.
 */
package in.zeta.android.commons.crypto.util;

import android.os.Build;

import in.zeta.android.commons.crypto.EcCurve;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

import timber.log.Timber;

public class KeyUtil {


    static {
        //This ensures we are using Spongycastle
        if (Build.VERSION.SDK_INT > 22) {
            // Position 1 makes this provider the first one consulted by later getInstance calls;
            // if a provider with the same name is already installed the call changes nothing, and
            // on API 22 and below the platform order stays as it is.
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
        }


    }


    public static byte[] getSecureRandomBytes(int length) {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    public static byte[] deriveKeyPbkdf2WithHmacSha1(char[] password, byte[] salt, int iterations,
                                                     int keyBitLen) {
        // keyBitLen counts bits, so 256 gives a 32-byte key.
        PBEKeySpec keySpec = new PBEKeySpec(password, salt, iterations, keyBitLen);
        SecretKeyFactory keyFactory;
        try {
            keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            return secretKey.getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
        }
        // Reached only after a failure, so callers must handle null.
        return null;
    }


    /**
     * True when every byte is zero, and also for an empty array; a null array throws
     * NullPointerException.
     */
    public static boolean isEmpty(byte[] array) {
        for (byte b : array) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    public static KeyPair generateEcKeyPair() {
        String curveName = EcCurve.PRIME_256_V1.getCurveName();
        try {
            final KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
            kpg.initialize(new ECGenParameterSpec(curveName), new SecureRandom());
            return kpg.generateKeyPair();

        } catch (final NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            Timber.e(e, "Unable to generate keyPair for curve %s", curveName);
        }
        // Null on failure, after logging the curve name.
        return null;
    }

    public static SecretKey getSharedSecretUsingECDH(PublicKey publicKey, PrivateKey privateKey)
            throws InvalidKeyException, NoSuchAlgorithmException {
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(privateKey);
        ka.doPhase(publicKey, true);
        // Each side passing its own private key and the other's public key gets the same secret;
        // its encoded bytes feed get128BitKeyFromSecret.
        return ka.generateSecret("TlsPremasterSecret");
    }

    public static byte[] get128BitKeyFromSecret(SecretKey secretKey) {
        try {
            byte[] secret = MessageDigest.getInstance("SHA-256").digest(secretKey.getEncoded());
            ByteBuffer wrapped = ByteBuffer.allocate(16);
            // SHA-256 gives 32 bytes and only the first 16 are kept, so digest bytes d0 to d31
            // become a key of d0 to d15, 128 bits.
            wrapped.put(secret, 0, 16);
            return wrapped.array();
        } catch (NoSuchAlgorithmException e) {
            Timber.e(e, "SHA-256 failed");
            return null;
        }
    }

    public static PublicKey getECPublicKeyFromBytes(byte[] keyBytes)
            throws InvalidKeySpecException, NoSuchAlgorithmException {

        // Expects the DER SubjectPublicKeyInfo form, as returned by PublicKey.getEncoded for an EC
        // key.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("EC");
        return keyFactory.generatePublic(keySpec);

    }

}
