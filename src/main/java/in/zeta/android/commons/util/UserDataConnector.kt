/*
 * Contract for reading and storing a user's session token, shared secret and auth info.
 */
package `in`.zeta.android.commons.util

interface UserDataConnector {
    fun isUserLoggedOut(): Boolean
    fun hasAuthData(): Boolean
    fun getSessionToken(): String?
    fun getSharedSecret(): ByteArray
    fun setAuthInfo(authToken: String, validTill: Long?, clientSessionId: String)
    fun getAuthData(): String?
}
