/*
 * Byte array helpers for reading from a ByteBuffer, XORing two arrays and testing for null or
 * all-zero content.
 */
package in.zeta.android.commons.util;

import java.nio.ByteBuffer;

public class ByteUtils {

    public static byte[] getByteArray(ByteBuffer byteBuffer, int length) {
        byte[] bytes = new byte[length];
        // Reads exactly length bytes from the buffer's current position and advances it; fewer
        // remaining bytes cause a BufferUnderflowException.
        byteBuffer.get(bytes);

        return bytes;
    }

    public static byte[] xor(byte[] array1, byte[] array2) {
        // Result has the shorter input's length, so XORing 4 bytes with 6 bytes yields 4 bytes and
        // the extra 2 are ignored.
        byte[] xor = new byte[Math.min(array1.length, array2.length)];

        for (int i = 0; i < xor.length; i++) {
            xor[i] = (byte) (array1[i] ^ array2[i]);
        }

        return xor;
    }

    /**
     * Counts an array as empty when it is null, has zero length, or holds only zero bytes, e.g.
     * {0,0} gives true.
     */
    public static boolean isNullOrEmpty(byte[] array) {
        if (array == null) {

            return true;
        }

        for (byte b : array) {
            if (b != 0) {

                return false;
            }
        }

        return true;
    }
}
