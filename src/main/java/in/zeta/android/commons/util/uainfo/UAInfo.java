/*
 * Holds one snapshot of device, OS, app and network attributes and renders it in two forms. Gson
 * uses the @SerializedName keys, while stringifyJSONFormat writes a hand-built JSON-style string
 * with its own key names, for example "device-type" and "app-id". Each value in the string form
 * passes through formatJsonEntry, which drops null or empty values and quotes everything as a
 * string. Some values are first cleaned by sanitizeName or extractVersion. The constructor sets
 * every field once, and nothing shown changes them afterwards.
 */
package in.zeta.android.commons.util.uainfo;

import com.google.gson.annotations.SerializedName;

import in.zeta.android.commons.util.StringUtils;

import java.util.Locale;

public class UAInfo {

    @SerializedName("deviceType")
    public final DeviceType deviceType;
    @SerializedName("os")
    public final OS os;
    @SerializedName("sdkVersion")
    public final int sdkVersion;
    @SerializedName("OSVersion")
    public final String OSVersion;
    @SerializedName("appName")
    public final String appName;
    @SerializedName("appVersion")
    public final String appVersion;
    @SerializedName("screenResolution")
    public final String screenResolution;
    @SerializedName("operators")
    public final String operators;
    /**
     * The serialized key is "imie", but stringifyJSONFormat writes this value under "imei", so the
     * two outputs use different key names.
     */
    @SerializedName("imie")
    public final String imei;
    @SerializedName("macAddress")
    public final String macAddress;
    @SerializedName("deviceID")
    public final String deviceId;
    @SerializedName("hasFrontCamera")
    public final boolean hasFrontCamera;
    @SerializedName("hasNFC")
    public final boolean hasNFC;
    @SerializedName("isLocationEnabled")
    public final boolean isLocationEnabled;
    @SerializedName("isWifiEnabled")
    public final boolean isWifiEnabled;
    @SerializedName("networkType")
    public final DeviceNetworkType networkType;
    @SerializedName("locale")
    public final Locale locale;
    @SerializedName("deviceManufacturer")
    public final String deviceManufacturer;
    @SerializedName("deviceModel")
    public final String deviceModel;
    @SerializedName("buildNumber")
    public final int buildNumber;
    /**
     * These five fields are private and not final, but only the constructor assigns them; inside
     * this class only stringifyJSONFormat reads them.
     */
    @SerializedName("authenticationType")
    private String authType;
    @SerializedName("appID")
    private String appId;
    @SerializedName("androidId")
    private String androidId;
    /**
     * Gson writes this value under the hyphenated key, but the string form uses
     * "apolloInstallationId".
     */
    @SerializedName("apollo-installation-id")
    private String apolloInstallationId;
    @SerializedName("is-apollo-agent")
    private boolean isApolloAgent;

    public UAInfo(DeviceType deviceType, OS os, int sdkVersion, String OSVersion,
                  String appName, String appVersion, String screenResolution, String operators,
                  String imei, String macAddress, String deviceId,
                  boolean hasFrontCamera, boolean hasNFC, boolean isLocationEnabled, boolean isWifiEnabled,
                  DeviceNetworkType networkType, Locale locale,
                  String deviceManufacturer, String deviceModel, int buildNumber,
                  String authType, String appId, String androidId, String apolloInstallationId, boolean isApolloAgent) {
        this.deviceType = deviceType;
        this.os = os;
        this.sdkVersion = sdkVersion;
        this.OSVersion = OSVersion;
        this.appName = appName;
        this.appVersion = appVersion;
        this.screenResolution = screenResolution;
        this.operators = operators;
        this.imei = imei;
        this.macAddress = macAddress;
        this.deviceId = deviceId;
        this.hasFrontCamera = hasFrontCamera;
        this.hasNFC = hasNFC;
        this.isLocationEnabled = isLocationEnabled;
        this.isWifiEnabled = isWifiEnabled;
        this.networkType = networkType;
        this.locale = locale;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceModel = deviceModel;
        this.buildNumber = buildNumber;
        this.authType = authType;
        this.appId = appId;
        this.androidId = androidId;
        this.apolloInstallationId = apolloInstallationId;
        this.isApolloAgent = isApolloAgent;
    }

    /**
     * DeviceType does not override toString, so both the string form and Gson write the constant
     * name, for example "MOBILE".
     */
    public enum DeviceType {
        MOBILE,
        DESKTOP,
        BROWSER,
        CRX
    }

    /**
     * toString returns the label, so stringifyJSONFormat writes "Android" for ANDROID. Gson
     * serializes enums by name, so the Gson form carries "ANDROID".
     */
    public enum OS {
        ANDROID("Android"),
        IOS("iOS"),
        WINDOWSPHONE("WindowsPhone"),
        WINDOWS("Windows"),
        OSX("OSX"),
        LINUX("Linux"),
        UNKNOWN("Unknown");

        private final String label;

        OS(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * As with OS, the string form uses the label, for example "cellular-4g", while Gson writes the
     * constant name, for example "CELLULAR_4G".
     */
    public enum DeviceNetworkType {
        WIFI("wifi"),
        CELLULAR_4G("cellular-4g"),
        CELLULAR_3G("cellular-3g"),
        CELLULAR("cellular");

        private final String label;

        DeviceNetworkType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Every value is written quoted, including ints and booleans, so sdkVersion 30 becomes
     * "sdkVersion":"30". A null or empty value leaves no entry at all. The last entry,
     * isWifiEnabled, is a boolean whose text is never empty, so it always appears and the string
     * never ends with a dangling comma. OSVersion, appName, authType, appVersion, operators and
     * locale must be non-null here, because the helpers and the locale getters call methods on
     * them. The locale entry joins language and country, so a locale of language "en" and country
     * "IN" gives "en-IN".
     */
    public String stringifyJSONFormat() {
        return "{"
                + formatJsonEntryWithComma("buildNumber", buildNumber)
                + formatJsonEntryWithComma("device-type", deviceType)
                + formatJsonEntryWithComma("os", os)
                + formatJsonEntryWithComma("sdkVersion", sdkVersion)
                + formatJsonEntryWithComma("OSVersion", extractVersion(OSVersion))
                + formatJsonEntryWithComma("app-name", sanitizeName(appName))
                + formatJsonEntryWithComma("authType", sanitizeName(authType))
                + formatJsonEntryWithComma("appVersion", extractVersion(appVersion))
                + formatJsonEntryWithComma("operators", sanitizeName(operators))
                + formatJsonEntryWithComma("connectionType", networkType)
                + formatJsonEntryWithComma("locale", locale.getLanguage() + "-" + locale.getCountry())
                + formatJsonEntryWithComma("deviceManufacturer", deviceManufacturer)
                + formatJsonEntryWithComma("deviceModel", deviceModel)
                + formatJsonEntryWithComma("screenResolution", screenResolution)
                + formatJsonEntryWithComma("device-id", deviceId)
                + formatJsonEntryWithComma("imei", imei)
                + formatJsonEntryWithComma("macAddress", macAddress)
                + formatJsonEntryWithComma("hasFrontCamera", hasFrontCamera)
                + formatJsonEntryWithComma("hasNFC", hasNFC)
                + formatJsonEntryWithComma("isLocationEnabled", isLocationEnabled)
                + formatJsonEntryWithComma("app-id", appId)
                + formatJsonEntryWithComma("androidId", androidId)
                + formatJsonEntryWithComma("apolloInstallationId", apolloInstallationId)
                + formatJsonEntryWithComma("isApolloAgent", isApolloAgent)
                + formatJsonEntryWithoutComma("isWifiEnabled", isWifiEnabled) + "}";
    }

    /**
     * Replaces each character that is not a letter, digit, dot, hyphen or underscore with an
     * underscore, so "My App!" becomes "My_App_".
     */
    private static String sanitizeName(String value) {
        return value.replaceAll("[^0-9a-zA-Z\\.\\-_]", "_");
    }

    /**
     * Strips everything but digits and dots, so "11.0.1-beta" becomes "11.0.1". If nothing
     * remains, as with "R", the original text is returned unchanged.
     */
    private static String extractVersion(String OSVersion) {
        String cleanVersion = OSVersion.replaceAll("[^0-9\\.]", "");
        return !StringUtils.isNullOrWhiteSpace(cleanVersion) ? cleanVersion : OSVersion;
    }

    /**
     * The check for an empty toString means a blank string is dropped just like null. noComma only
     * chooses whether a trailing comma follows the pair.
     */
    private static String formatJsonEntry(String key, Object value, boolean noComma) {
        if (value == null || value.toString().length() == 0) {
            return "";
        }

        if (!noComma) {
            return String.format("\"%s\":\"%s\",", key, value.toString());
        }

        return String.format("\"%s\":\"%s\"", key, value.toString());
    }

    private static String formatJsonEntryWithComma(String key, Object value) {
        return formatJsonEntry(key, value, false);
    }

    private static String formatJsonEntryWithoutComma(String key, Object value) {
        return formatJsonEntry(key, value, true);
    }
}
