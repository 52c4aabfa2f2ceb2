package `in`.zeta.apollo.userauthmanager

import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.JsonObject

import `in`.zeta.android.commons.pubsub.Event
import `in`.zeta.apollo.signatory.model.PublicKeyCertificate

import java.security.KeyPair

/**
 * Exposes the logged-in user's auth state (key pair, session JID, shared secret, tokens) and the
 * operations that set it up, migrate it and clear it.
 */
interface UserAuthManager {
  /**
   * The type string is what the store persists, and it is read back with SetupType.valueOf. Each
   * string must therefore equal its constant's name, and neither may be renamed once values have
   * been stored.
   */
  enum class SetupType(val type: String) {
    TYPE_CEREBRUS("TYPE_CEREBRUS"),
    TYPE_SSO("TYPE_SSO")
  }

  /**
   * Check if user is logged in or not
   *
   * @return boolean true if user is logged in, false if logged out
   */
  fun isUserLoggedIn(): Boolean

  /**
   * Get User ID of logged in user.
   *
   * @return User id
   */
  fun getUserId(): String?

  /**
   * Get the auth key pair
   *
   * @return auth key pair
   */
  fun getAuthKeyPair(): KeyPair?

  /**
   * Get user base jid
   *
   * @return userBaseJid
   */
  fun getUserBaseJid(): String?

  /**
   * Nullable, so callers must check it before subscribing.
   */
  fun getUserCreatedEvent(): Event<String>?


  fun eagetInit()

  /**
   * Event fired when the logout finishes
   */
  fun getLogoutFinishedEvent(): Event<Boolean>

  /**
   * Get Current authtoken if logged in
   *
   * @return authToken
   */
  fun getAuthTokenString(): String?


  fun getSecuredStorePublicKey(): String?

  /**
   *
   * @return Corresponding ListenableFuture for the task
   */
  fun getAuthToken(): ListenableFuture<String>


  /**
   * Get current tenant token if logged into sso, null if not
   *
   * @return tenantToken
   */
  fun getCurrentTenantToken(): String?

  /***
   * Get User Apollo auth data to be used while creating new connection
   *
   * @return User auth data
   */
  fun getAuthData(): String?
  fun getUserSessionJid(): String?
  fun getSessionId(): String?

  /**
   * Get the shared secret
   */
  fun getSharedSecret(): ByteArray?
  fun getServerPublicKeyEncodedCert(): String?

  /***
   * Return true if we have user auth data
   *
   * @return true if we have user auth data
   */
  fun hasAuthData(): Boolean

  /**
   * Add a new Public Key for the user.
   *
   * @param base64EncodedKey : the key represented in base64EncodedString
   * @param saveRemotely : whether the key is also saved remotely
   * @return : the certificate of the added key
   */
  fun addPublicKey(base64EncodedKey: String, saveRemotely: Boolean): ListenableFuture<PublicKeyCertificate?>

  /**
   * Perform a logout action.
   */
  fun performLogout()

  /**
   * Clear state if user logout
   */
  fun clearState()

  /**
   * Setup Apollo client
   */
  fun setupApolloSdk(accessToken: String, userSecuredStore: Boolean, needDoorAuth: Boolean)

  /***
   * Setup the auth manager from the given auth data
   *
   * @param authDataJson
   */
  fun setupAuthData(authDataJson: JsonObject?)

  /**
   * Store all the data required to authenticate a user
   *
   * @param autToken        : the auth token
   * @param validTill       : the time upto which the token is valid
   * @param clientSessionId : user session
   */
  fun setAuthInfo(autToken: String?, validTill: Long?, clientSessionId: String?)

  /**
   * Migrates the given auth state if needed
   */
  fun triggerMigrationIfNeeded(
    sharedSecret: ByteArray?,
    clientSessionId: String?,
    firstFactorAuthCert: PublicKeyCertificate?,
    currentSessionCounter: Long,
    userSessionJid: String?,
    base64EncodedServerPublicKey: String?,
    userLoggedOutKeyExist: Boolean,
    userLoggedOut: Boolean
  )
}
