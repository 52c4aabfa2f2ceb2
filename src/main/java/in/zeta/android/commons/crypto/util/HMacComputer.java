/*
 * Computes an HMAC-SHA256 tag from raw key bytes, either over a string taken as UTF-8 or over raw
 * bytes; the string overload only converts and delegates.
 */
package in.zeta.android.commons.crypto.util;

import com.google.common.base.Charsets;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMacComputer {


    public static byte[] hmac(String message, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
         return hmac(message.getBytes(Charsets.UTF_8), key);
    }

    public static byte[] hmac(byte[] bytes, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        //Generate the HmacSHA256 algorithm
        Mac mac = Mac.getInstance("HmacSha256");
        SecretKeySpec sKey = new SecretKeySpec(key, "TlsPremasterSecret");
        mac.init(sKey);
        // The tag is always 32 bytes, the SHA-256 output size.
        return mac.doFinal(bytes);

    }



}
