/*
 * Connection categories from ZetaNetworkUtil.getNetworkType; UNKNOWN when none applies.
 */
package in.zeta.android.commons.util;

public enum NetworkType {
    WIFI,
    TWO_G,
    THREE_G,
    FOUR_G,
    UNKNOWN,
}
