/*
 * Static reads of device facts from the Context's resources, system services, package manager and
 * secure settings, plus a device ID kept in a JsonKVStore. Nothing except that ID is stored, so
 * each other call asks Android again.
 */
package in.zeta.android.commons.util.uainfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import in.zeta.android.commons.kvstore.JsonKVStore;

import java.util.UUID;

import timber.log.Timber;

/**
 * Device facts for the UA info, read from Android's own APIs.
 */
public final class DeviceInfoUtil {

    /**
     * The store key of the device ID; any value already stored under it is returned as is.
     */
    private static final String DEVICE_ID_KEY = "deviceID";

    private DeviceInfoUtil() {
    }

    /**
     * Width by height in pixels, such as "1080x1920".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * Null where the app may not read it, as is the case for apps since Android 10.
     */
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return telephonyManager.getImei();
        } catch (SecurityException e) {
            Timber.d("The IMEI may not be read");
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        // Uses the application context for the Wi-Fi manager, while the telephony reads use the
        // context they are given.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * Made once from the device model and a random UUID, then read back from the store.
     */
    public static String getDeviceID(Context context, String deviceModel, JsonKVStore kvStore) {
        // The first call stores the model, a dash and a random UUID, such as "Pixel-" followed by
        // the UUID. Later calls return that stored string even if deviceModel differs.
        String deviceId = kvStore.getString(DEVICE_ID_KEY);
        if (deviceId == null) {
            deviceId = deviceModel + "-" + UUID.randomUUID();
            kvStore.putString(DEVICE_ID_KEY, deviceId);
        }
        return deviceId;
    }

    public static boolean hasFrontCamera(Context context) {
        // Asks whether the system declares the feature, not whether the hardware is usable right
        // now.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static boolean hasNFC(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    public static boolean isWifiEnabled(Context context) {
        // Reports whether Wi-Fi is switched on, not whether the device is connected to a network.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static String getAndroidId(Context context) {
        // The value comes from the system's secure settings rather than from this app's store, as
        // the device ID does.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
