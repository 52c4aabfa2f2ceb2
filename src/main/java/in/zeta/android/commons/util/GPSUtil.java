package in.zeta.android.commons.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import timber.log.Timber;

public class GPSUtil {
    /**
     * Reports whether location is enabled at all, not specifically the GPS provider.
     */
    public static boolean isGPSTurnedOn(Context context) {
        //Holds the location provider (network/GPS) we get.
        String locationProviders;
        boolean isGPSON;

        /*If the android version is equal to or more than KitKat the below code is executed else
        * the below snippet gets executed.
        */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int locationMode;
            try {
                //Getting the location mode set by user
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                // An unreadable setting is reported as location off.
                Timber.e(e, "Could not fetch location settings");
                return false;
            }

            /*Any location mode other than off means location is on*/
            isGPSON = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            //Below code for versions below KITKAT
            //Fetches the allowed location providers from the secure system settings
            locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // On these versions the result comes from a text match of the provider list against
            // the GPS provider name.
            Timber.d("LocationProviderName : %s", locationProviders);

            /*If the allowed location providers include GPS then the GPS is ON else GPS is not on*/
            isGPSON = locationProviders.contains(LocationManager.GPS_PROVIDER);
        }
        return isGPSON;
    }

    /**
     * True when location is off or limited to device sensors. On older versions, true when no
     * provider is allowed.
     */
    public static boolean isLocationAccuracyGPSOnly(Context context) {
        //Holds the location provider (network/GPS) we get.
        String locationProviders;

        /*If the android version is equal to or more than KitKat the below code is executed else
        * the below snippet gets executed.
        */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // -1 marks an unknown mode. It matches neither constant below.
            int locationMode = -1;
            try {
                //Getting the location mode set by user
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                Timber.e(e, "Couldn't detect location accuracy mode");
                //Mode stays unknown, which is not treated as GPS only.
            }

            Timber.d("location mode %s", locationMode);

            /*Location off or sensors-only mode counts as GPS only*/
            return locationMode == Settings.Secure.LOCATION_MODE_OFF ||
                    locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY;

        } else {
            //Below code for versions below KITKAT
            //Fetches the allowed location providers from the secure system settings
            locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            Timber.d("location providers %s", locationProviders);

            /*No allowed location providers counts as GPS only*/
            return TextUtils.isEmpty(locationProviders);
        }
    }
}
