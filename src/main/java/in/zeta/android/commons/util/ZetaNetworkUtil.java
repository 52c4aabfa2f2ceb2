/*
 * Reads connectivity, telephony and system settings to describe the device's network: whether it
 * is online, whether airplane mode is on, the mobile data setting, the connection generation and a
 * local IP address. getSettingsActionIntent combines the airplane mode and mobile data checks to
 * choose a settings screen. Each call queries the system services again, and nothing is cached
 * between calls.
 */
package in.zeta.android.commons.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

import static android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP;
import static android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;

public class ZetaNetworkUtil {
    /**
     * Calls getMobileDataEnabled through reflection; any failure in lookup, access or invocation
     * returns null, which callers read as unknown.
     */
    private static Boolean readMobileDataEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            // getDeclaredMethod finds only methods declared directly on this runtime class, not
            // inherited ones.
            final Class cmClass = Class.forName(connectivityManager.getClass().getName());
            final Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            // Needed so a method that is not public can be invoked.
            method.setAccessible(true);

            // invoke returns the boxed result, so the cast keeps null possible as a separate
            // state.
            return (Boolean) method.invoke(connectivityManager);

        } catch (Exception e) {
            Timber.e(e, "Could not detect mobile data settings status");

            //Do not restrict data if information cannot be read
            return null;
        }
    }

    public static boolean isFlightModeOn(Context context) {
        int airplaneMode;

        // Below API 17 the setting is read from Settings.System, and from 17 on from
        // Settings.Global; in both, a missing value defaults to 0, which reads as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            airplaneMode = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0);
        } else {
            airplaneMode = Settings.Global.getInt(
                    context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0);
        }
        //Returns true if airplane mode is on else returns false.
        return airplaneMode != 0;
    }

    /**
     * True only when an active network exists and reports connected; with no active network the
     * result is false.
     */
    public static boolean isConnectedToInternet(final Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }

        return false;
    }

    /*
        This function just read the mobile data setting if mobile data is enabled or not from the system setting.
        Assumption is that if android is not able to read the information then mobile data should not be restricted.
     */
    public static boolean isMobileDataEnabledOrUnknown(Context context) {
        final Boolean mobileData = readMobileDataEnabled(context);

        // Null becomes true, so a reflection failure counts as enabled, and only an explicit false
        // gives false.
        return mobileData == null || mobileData;

    }

    public static Intent getSettingsActionIntent(Context context) {
        Intent intent;

        // Airplane mode is checked first, so it decides the screen even when mobile data is also
        // off.
        if (isFlightModeOn(context)) {
            intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        } else if (!isMobileDataEnabledOrUnknown(context)) {
            // Mobile data known to be off opens the general settings screen.
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else {
            // Mobile data on or unknown falls through to the Wi-Fi settings screen.
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        }

        return intent;
    }

    /**
     * Uses the active network first: none gives UNKNOWN and Wi-Fi gives WIFI. Any other active
     * network is classed by the telephony radio type.
     */
    public static NetworkType getNetworkType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        NetworkType result = NetworkType.UNKNOWN;

        if (info == null) {
            return result;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }

        // Radio types not listed, such as NETWORK_TYPE_UNKNOWN, leave result as UNKNOWN.
        switch (telephonyManager.getNetworkType()) {
            case NETWORK_TYPE_EVDO_A:
            case NETWORK_TYPE_EVDO_B:
            case NETWORK_TYPE_UMTS:
            case NETWORK_TYPE_HSDPA:
            case NETWORK_TYPE_HSPA:
            case NETWORK_TYPE_HSUPA:
            case NETWORK_TYPE_EHRPD:
            case NETWORK_TYPE_EVDO_0:
                result = NetworkType.THREE_G;
                break;
            case NETWORK_TYPE_EDGE:
            case NETWORK_TYPE_GPRS:
            case NETWORK_TYPE_CDMA:
            case NETWORK_TYPE_1xRTT:
                result = NetworkType.TWO_G;
                break;
            case NETWORK_TYPE_LTE:
            case NETWORK_TYPE_HSPAP:
                result = NetworkType.FOUR_G;
                break;
        }

        return result;
    }

    /**
     * Walks every interface and address in enumeration order, skips loopback and returns the first
     * address of the requested family. An address counts as IPv4 when its text has no colon. IPv6
     * results are uppercased, e.g. fe80::1%wlan0 becomes FE80::1.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    // Loopback addresses are skipped so only addresses on other interfaces are
                    // returned.
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                // Without a zone suffix the whole address is uppercased; with one,
                                // only the part before the percent sign is kept.
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Returned both when no matching address exists and when enumeration threw, since the
        // exception is swallowed.
        return "";
    }
}
