/*
 * Null-or-empty and all-digits checks for char arrays.
 */
package in.zeta.android.commons.util;

public class ArrayUtils {

    public static boolean isNullOrEmpty(char[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Null or empty arrays return true; {'1','2'} gives true and {'1','a'} gives false.
     */
    public static boolean isAllDigitArray(final char[] array) {
        if (!isNullOrEmpty(array)) {
            for (char c : array) {
                if (!Character.isDigit(c)) {

                    return false;
                }
            }
        }

        return true;
    }
}
