package `in`.zeta.apollo.authmanager

import java.util.HashMap

/**
 * Defines an interface to implement a location provider to
 * provide the current location.
 *
 */
interface LocationProvider {

    /**
     * Return an hash map of key-value pairs describing the
     * current location.
     *
     * @return Returns current location as an Map if identified else
     * returns null.
     */
    fun getLocationBundleAsMap(): HashMap<String, String>
}
