package `in`.zeta.apollo.userauthmanager

import `in`.zeta.apollo.signatory.model.PublicKeyCertificate
import `in`.zeta.apollo.userauthmanager.UserAuthManager.SetupType

import java.io.IOException
import java.security.KeyPair

/**
 * An interface that stores information required for intializing the UserAuthManager
 */
interface UserAuthManagerStore {
  /**
   * Sets the type of setup we are using i.e. cerebrus or SSO
   */
  fun setSetupType(type: SetupType, needDoorAuth: Boolean)
  fun needDoorAuth(): Boolean
  /**
   * Null when no setup type has been stored yet.
   */
  fun getSetupType(): SetupType?

  /**
   * Check if we have the requisite auth data to get us connected
   *
   * @return boolean representing if we have auth data
   */
  fun hasAuthData(): Boolean
  fun putUserSessionJid(userSessionJid: String)
  fun getUserSessionJid(): String?
  fun putEncodedSharedSecret(encodedSharedSecret: String)
  fun putClientSessionId(clientSessionId: String?)
  fun putServerPublicKey(publicKey: String)

  /**
   * A method to get the server public key
   */
  fun getServerPublicKey(): String?
  fun getSecuredKayPairPublicKey(): String?
  fun containsClientSessionId(): Boolean
  /**
   * The secret is kept base64 encoded (see putEncodedSharedSecret) and returned as decoded bytes.
   */
  fun getSharedSecret(): ByteArray?
  fun clearSessionData()
  /**
   * Seeds the session counter only when none is stored, so a counter already in use is never
   * rewound.
   */
  fun migrateSessionCounterIfNeeded(value: Long)
  /**
   * In the implementation every call consumes one session counter value, so no two results are
   * equal.
   */
  fun getAuthData(): String?

  /**
   * Stores the auth token, its validity and the client session id
   */
  fun setAuthInfo(authToken: String?, validTill: Long?, clientSessionId: String?)
  /**
   * Null once the server-synced time has reached the token's validTill.
   */
  fun getAuthToken(): String?
  fun containsSharedSecret(): Boolean
  fun containsUserSessionJid(): Boolean
  fun putFirstFactorAuthCert(publicKeyCert: PublicKeyCertificate)
  fun containsFirstFactorAuthCert(): Boolean

  /**
   * Stores the logout flag
   *
   * @param loggedOut
   */
  fun setUserLoggedOut(loggedOut: Boolean)
  /**
   * Reads true when the flag was never stored; containsLoggedOuFlag tells the two cases apart.
   */
  fun getUserLoggedOutFlag(): Boolean
  fun containsLoggedOuFlag(): Boolean

  /**
   * Sets whether the secured store key pair is used
   *
   * @param userSecuredStoreKey
   */
  fun setUseSecuredStoreKey(userSecuredStoreKey: Boolean)
  fun useSecuredStoreKey(): Boolean

  /**
   * Clears the auth resource info; the tenant access token stays, so a new resource can be made
   */
  fun clearResourceValidityInfo()

  /**
   * Set tenant access token
   */
  fun saveTenantAccessToken(accessToken: String)

  /*** Get tenant access token
   *
   * @return tenant access token
   */
  fun getTenantAccessToken(): String?

  fun storeSecuredKeyPairPublicKey(encodedKey: String?)

  /**
   * Serialising the key pair can fail with IOException.
   */
  @Throws(IOException::class)
  fun storeApolloAuthKeyPair(keyPair: KeyPair)

  /**
   * Store the valid till of Auth resource
   *
   * @param validTill valid till of auth credentials
   */
  fun storeAuthResourcceValidTill(validTill: Long)

  fun getAuthProfileValidTill(): Long?

  /**
   * Get the encoded server public key certificate
   */
  fun getServerPublicKeyCertEncoded(): String?

  /**
   * Store the server public key cert encoded.
   *
   * @param cert
   */
  fun storeServerPublicKeyCertEncoded(cert: String)

  /**
   * True only when all resource fields are present and their validity has not passed in
   * server-synced time.
   */
  fun haveValidResource(): Boolean

  /**
   * Null when no key pair is stored; decoding a stored pair can throw.
   */
  @Throws(IOException::class, ClassNotFoundException::class)
  fun getApolloKeyPair(): KeyPair?
}
