/*
 * Two string checks: whether text is null or blank after trim, and whether Long.parseLong accepts
 * it.
 */
package in.zeta.android.commons.util;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isNullOrWhiteSpace(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isLong(String value) {
        try {
            // Null and out-of-range text throw NumberFormatException here, so both give false.
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
