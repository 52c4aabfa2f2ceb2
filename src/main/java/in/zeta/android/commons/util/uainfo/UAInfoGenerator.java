/*
 * Builds a fresh UAInfo on each call to generate. It gathers data from the Android Context, Build
 * constants and the DeviceInfoUtil, GPSUtil and ZetaNetworkUtil helpers. The static map turns the
 * system NetworkType into UAInfo's network enum. The "uaInfoStore" key-value store is created once
 * per generator and handed to the device-id lookup. apolloInstallationId comes only from its
 * setter, so setApolloInstallationId must run before generate for the value to be included; until
 * then it is null.
 */
package in.zeta.android.commons.util.uainfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import in.zeta.android.commons.kvstore.JsonKVStore;
import in.zeta.android.commons.util.GPSUtil;
import in.zeta.android.commons.util.NetworkType;
import in.zeta.android.commons.util.StringUtils;
import in.zeta.android.commons.util.ZetaNetworkUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.inject.Named;

import timber.log.Timber;

public class UAInfoGenerator {

    public static final String UA_INFO_STORE_NAME = "uaInfoStore";
    /**
     * TWO_G and UNKNOWN both map to plain CELLULAR. The map is a public mutable HashMap filled
     * once in the static block below.
     */
    public static final Map<NetworkType, UAInfo.DeviceNetworkType> NETWORK_TYPE_MAPPING = new HashMap<>();

    static {
        NETWORK_TYPE_MAPPING.put(NetworkType.TWO_G, UAInfo.DeviceNetworkType.CELLULAR);
        NETWORK_TYPE_MAPPING.put(NetworkType.THREE_G, UAInfo.DeviceNetworkType.CELLULAR_3G);
        NETWORK_TYPE_MAPPING.put(NetworkType.FOUR_G, UAInfo.DeviceNetworkType.CELLULAR_4G);
        NETWORK_TYPE_MAPPING.put(NetworkType.WIFI, UAInfo.DeviceNetworkType.WIFI);
        NETWORK_TYPE_MAPPING.put(NetworkType.UNKNOWN, UAInfo.DeviceNetworkType.CELLULAR);
    }

    private final Context context;
    private final String appName;
    private final String appId;
    private final JsonKVStore kvStore;
    private String authType;
    private final boolean isApolloAgent;
    private String apolloInstallationId;

    public UAInfoGenerator(Context context, String appName, String authType, @Named("appId") String appId, boolean isApolloAgent) {
        this.context = context;
        this.appName = appName;
        this.authType = authType;
        this.appId = appId;
        this.kvStore = new JsonKVStore(context, UA_INFO_STORE_NAME);
        this.isApolloAgent = isApolloAgent;
    }

    public UAInfo generate() {
        NetworkType sysNetworkType = ZetaNetworkUtil.getNetworkType(context);
        UAInfo.DeviceNetworkType deviceNetworkType = NETWORK_TYPE_MAPPING.get(sysNetworkType);
        // Any NetworkType missing from the map, or a null one, also falls back to CELLULAR.
        if (deviceNetworkType == null) {
            deviceNetworkType = UAInfo.DeviceNetworkType.CELLULAR;
        }

        Locale locale = context.getResources().getConfiguration().locale;

        final String deviceManufacturer = Build.MANUFACTURER;
        final String deviceModel = Build.DEVICE;
        String appVersion = null;
        int buildNumber;
        // The package info is fetched twice, once for each value. If the package is not found,
        // appVersion stays null and buildNumber becomes 0.
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            buildNumber = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e, "Could not fetch package name and version");
            buildNumber = 0;
        }

        // A null or blank authType is replaced with "NA". Because this overwrites the field, every
        // later generate call also uses "NA".
        if(StringUtils.isNullOrWhiteSpace(authType))
            authType = "NA";

        UAInfo uaInfo = new UAInfo(
                UAInfo.DeviceType.MOBILE, UAInfo.OS.ANDROID, Build.VERSION.SDK_INT, Build.VERSION.RELEASE,
                appName, appVersion, DeviceInfoUtil.getScreenResolution(context),
                DeviceInfoUtil.getNetworkOperatorName(context), DeviceInfoUtil.getIMEI(context),
                DeviceInfoUtil.getMacAddress(context), DeviceInfoUtil.getDeviceID(context, deviceModel, kvStore),
                DeviceInfoUtil.hasFrontCamera(context), DeviceInfoUtil.hasNFC(context),
                GPSUtil.isGPSTurnedOn(context), DeviceInfoUtil.isWifiEnabled(context),
                deviceNetworkType, locale,
                deviceManufacturer, deviceModel, buildNumber,
                authType, appId, DeviceInfoUtil.getAndroidId(context), apolloInstallationId, isApolloAgent);

        // stringifyJSONFormat runs on every generate call just to build this debug log line.
        Timber.d("UAInfo : %s", uaInfo.stringifyJSONFormat());
        return uaInfo;
    }

    public void setApolloInstallationId(String apolloInstallationId) {
        this.apolloInstallationId = apolloInstallationId;
    }

}
