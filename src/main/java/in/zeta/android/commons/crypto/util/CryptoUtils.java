/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the digest as single-line Base64, or logs
 * and returns null when SHA-256 is unavailable.
 */
package in.zeta.android.commons.crypto.util;

import android.util.Base64;

import com.google.common.base.Charsets;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import timber.log.Timber;

public class CryptoUtils {

    public static String getBase64EncodedSHAValue(final String data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] digest = messageDigest.digest(data.getBytes(Charsets.UTF_8));
            // The 32-byte digest always encodes to 44 Base64 characters, with no line breaks.
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            Timber.e(e, "SHA-256 failed");
            return null;
        }


    }
}
