/*
 * Encodes bytes as Base64 on one line, since NO_WRAP adds no line breaks.
 */
package in.zeta.android.commons.util;

import android.util.Base64;

public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
