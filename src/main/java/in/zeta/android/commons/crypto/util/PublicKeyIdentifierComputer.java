/*
 * Derives a short public key identifier: SHA-256 over the UTF-8 bytes of the key's single-line
 * Base64 text, not over the raw key bytes, cut to the first PKI_LENGTH bytes; null if SHA-256 is
 * unavailable.
 */
package in.zeta.android.commons.crypto.util;

import android.util.Base64;

import com.google.common.base.Charsets;

import in.zeta.android.commons.crypto.CryptoConstants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class PublicKeyIdentifierComputer {

    public static byte[] computePublicKeyIdentifier(byte[] publicKeyBytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(Base64.encodeToString(publicKeyBytes, Base64.NO_WRAP).getBytes(Charsets.UTF_8));
            return Arrays.copyOfRange(messageDigest.digest(), 0, CryptoConstants.PKI_LENGTH);
        } catch (NoSuchAlgorithmException nsa) {
            nsa.printStackTrace();

        }
        return null;
    }


}
