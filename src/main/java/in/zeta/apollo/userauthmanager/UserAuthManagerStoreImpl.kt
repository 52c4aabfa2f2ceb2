/*
 * Persists user auth state in a JsonKVStore and derives connection credentials from it. The put
 * and store methods write resource data (session JID, shared secret, server key and cert,
 * validity). hasAuthData and haveValidResource check that data, and getAuthData then combines the
 * JID, a per-call session counter and the shared secret into a signed Base64 token. getAuthToken
 * and haveValidResource both judge expiry against the server-synced clock from ServerStateManager.
 * clearSessionData and clearResourceValidityInfo drop separate key groups, so the caller chooses
 * which state survives.
 */
package `in`.zeta.apollo.userauthmanager

import android.content.Context
import android.util.Base64

import com.google.common.base.Charsets

import `in`.zeta.android.commons.crypto.util.HMacComputer
import `in`.zeta.android.commons.kvstore.JsonKVStore
import `in`.zeta.android.commons.serverstate.ServerStateManager
import `in`.zeta.android.commons.util.Base64Utils
import `in`.zeta.apollo.signatory.ZetaECUtil
import `in`.zeta.apollo.signatory.model.PublicKeyCertificate
import `in`.zeta.apollo.userauthmanager.UserAuthManager.SetupType

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.InvalidKeyException
import java.security.KeyPair
import java.security.NoSuchAlgorithmException
import java.util.Arrays

import timber.log.Timber

class UserAuthManagerStoreImpl constructor(
  context: Context,
  private val serverStateManager: ServerStateManager,
  storeSuffix: String = ""
) : UserAuthManagerStore {

  private val kvStore: JsonKVStore

  init {
    // The store file name is the base name plus storeSuffix, so instances with different suffixes
    // keep separate auth states, and the default empty suffix uses the base name.
    kvStore = JsonKVStore(context, USER_AUTH_KEY_VALUE_STORE_NAME + storeSuffix)
  }

  /**
   * True only when both inputs that getAuthData needs, the shared secret and the session JID, are
   * stored with non-null values.
   */
  override fun hasAuthData(): Boolean {
    return (containsSharedSecret()
      && containsUserSessionJid())
  }

  override fun putUserSessionJid(userSessionJid: String) {
    kvStore.putString(USER_SESSION_JID_KEY, userSessionJid)
  }

  override fun getUserSessionJid(): String? {
    return kvStore.getString(USER_SESSION_JID_KEY)
  }

  override fun putEncodedSharedSecret(encodedSharedSecret: String) {
    kvStore.putString(SHARED_SECRET_KEY, encodedSharedSecret)
  }

  override fun putClientSessionId(clientSessionId: String?) {
    kvStore.putString(CLIENT_SESSION_ID_KEY, clientSessionId)
  }

  override fun putServerPublicKey(publicKey: String) {
    kvStore.putString(SERVER_PUBLIC_KEY, publicKey)
  }

  override fun getServerPublicKey(): String? {
    return kvStore.getString(SERVER_PUBLIC_KEY)
  }

  /**
   * Needs both the key and a value that reads back non-null, so a key holding null counts as
   * absent.
   */
  override fun containsClientSessionId(): Boolean {
    return kvStore.contains(CLIENT_SESSION_ID_KEY) && kvStore.getString(CLIENT_SESSION_ID_KEY) != null
  }

  /**
   * Turns the stored Base64 text back into the raw key bytes that getAuthData uses for the HMAC.
   */
  override fun getSharedSecret(): ByteArray {
    return Base64.decode(kvStore.getString(SHARED_SECRET_KEY), Base64.NO_WRAP)
  }

  /**
   * Synchronized so that two concurrent getAuthData calls cannot read the same counter; it returns
   * the stored value and stores that value plus one, e.g. stored 7 returns 7 and leaves 8.
   */
  @Synchronized
  private fun nextSessionCounter(): Long {
    val sessionCounter = kvStore.getLong(SESSION_COUNTER_KEY)
    kvStore.putLong(SESSION_COUNTER_KEY, sessionCounter + 1)
    return sessionCounter
  }

  /**
   * Drops the counter and the session token with its expiry; the resource keys stay, and
   * migrateSessionCounterIfNeeded can seed the counter again afterwards.
   */
  override fun clearSessionData() {
    kvStore.remove(SESSION_COUNTER_KEY)
    kvStore.remove(SESSION_TOKEN_KEY)
    kvStore.remove(SESSION_TOKEN_VALID_TILL_KEY)
  }

  /**
   * Removes the fields that haveValidResource and getAuthData read, plus the secured public key;
   * the tenant token, session token, counter and logout flag stay.
   */
  override fun clearResourceValidityInfo() {
    kvStore.remove(AUTH_RESOURCE_VALID_TILL)
    kvStore.remove(USER_SESSION_JID_KEY)
    kvStore.remove(SERVER_PUBLIC_KEY)
    kvStore.remove(SERVER_ENCODED_PUBLIC_KEY_CERT)
    kvStore.remove(SHARED_SECRET_KEY)
    kvStore.remove(SECURED_KP_ENCDODED_PUBLIC_KEY)
  }

  /**
   * Writes only when no counter exists, so an existing counter is never moved back by a migration.
   */
  override fun migrateSessionCounterIfNeeded(value: Long) {
    if (!kvStore.contains(SESSION_COUNTER_KEY)) {
      kvStore.putLong(SESSION_COUNTER_KEY, value)
    }
  }

  /**
   * Each call consumes one counter value, so two calls give different results.
   */
  override fun getAuthData(): String {
    // authString has the form "<jid>:<counter>", e.g. "a@b:5".
    val authString = getUserSessionJid() + ":" + nextSessionCounter()
    val version: Byte = 1
    try {
      // Keeps only the first 8 bytes of the HMAC of authString, keyed with the shared secret.
      val hmac = Arrays.copyOfRange(HMacComputer.hmac(authString, getSharedSecret()), 0, 8)
      val os = ByteArrayOutputStream()
      // Layout is version byte 1, then the 8 HMAC bytes, then authString in UTF-8; for "a@b:5"
      // that is 1+8+5 = 14 bytes, which Base64 turns into 20 characters.
      os.write(version.toInt())
      os.write(hmac, 0, hmac.size)
      val jidUtf8 = authString.toByteArray(Charsets.UTF_8)
      os.write(jidUtf8, 0, jidUtf8.size)

      return Base64.encodeToString(os.toByteArray(), Base64.NO_WRAP)

    } catch (e: NoSuchAlgorithmException) {
      Timber.e(e, "exception while generating hMac")
      throw RuntimeException("Unable to generate authToken", e)
    } catch (e: InvalidKeyException) {
      Timber.e(e, "exception while generating hMac")
      throw RuntimeException("Unable to generate authToken", e)
    }
  }

  /**
   * A token is stored only together with its expiry; if either is null, all three keys are
   * cleared, including the client session id. A non-null token with a null clientSessionId keeps
   * the earlier session id.
   */
  override fun setAuthInfo(authToken: String?, validTill: Long?, clientSessionId: String?) {
    if (authToken != null && validTill != null) {
      kvStore.putString(SESSION_TOKEN_KEY, authToken)
      kvStore.putLong(SESSION_TOKEN_VALID_TILL_KEY, validTill)
      if (clientSessionId != null) {
        kvStore.putString(CLIENT_SESSION_ID_KEY, clientSessionId)
      }
    } else {
      kvStore.remove(SESSION_TOKEN_KEY)
      kvStore.remove(SESSION_TOKEN_VALID_TILL_KEY)
      kvStore.remove(CLIENT_SESSION_ID_KEY)
    }
  }

  override fun getAuthToken(): String? {
    val validTill = kvStore.getLong(SESSION_TOKEN_VALID_TILL_KEY)
    Timber.d("@Token Token valid until $validTill")
    Timber.d("@Token Server synced time ${serverStateManager.getSyncedEpochTimeInMilliSeconds()}")
    // The session token is still valid
    if (serverStateManager.getSyncedEpochTimeInMilliSeconds() < validTill) {
      return kvStore.getString(SESSION_TOKEN_KEY)
    }
    Timber.i("No valid sessionToken is available")
    return null
  }

  override fun containsSharedSecret(): Boolean {
    return kvStore.contains(SHARED_SECRET_KEY) && kvStore.getString(SHARED_SECRET_KEY) != null
  }

  override fun containsUserSessionJid(): Boolean {
    return kvStore.contains(USER_SESSION_JID_KEY) && kvStore.getString(USER_SESSION_JID_KEY) != null
  }

  override fun putFirstFactorAuthCert(publicKeyCert: PublicKeyCertificate) {
    kvStore.putJson(FIRST_FACTOR_AUTH_CERT_KEY, publicKeyCert)
  }

  /**
   * Also needs getJson to yield a non-null PublicKeyCertificate, not just the key to exist.
   */
  override fun containsFirstFactorAuthCert(): Boolean {
    return (kvStore.contains(FIRST_FACTOR_AUTH_CERT_KEY)
      && kvStore.getJson(FIRST_FACTOR_AUTH_CERT_KEY, PublicKeyCertificate::class.java) != null)
  }

  override fun setUserLoggedOut(loggedOut: Boolean) {
    kvStore.putBoolean(USER_LOGGED_OUT_FLAG_KEY, loggedOut)
  }

  /**
   * A missing flag reads as true, so the user counts as logged out until setUserLoggedOut is
   * called; containsLoggedOuFlag tells this default apart from a stored value.
   */
  override fun getUserLoggedOutFlag(): Boolean {
    return if (kvStore.contains(USER_LOGGED_OUT_FLAG_KEY)) kvStore.getBoolean(USER_LOGGED_OUT_FLAG_KEY) else true
  }

  override fun containsLoggedOuFlag(): Boolean {
    return kvStore.contains(USER_LOGGED_OUT_FLAG_KEY)
  }

  /**
   * Stores the enum's type string, which equals the constant name for both SetupType values, so
   * getSetupType can map it back with valueOf.
   */
  override fun setSetupType(type: SetupType, needDoorAuth: Boolean) {
    kvStore.putString("authType", type.type)
    kvStore.putBoolean("needDoorAuth", needDoorAuth)
  }

  override fun needDoorAuth() = kvStore.getBoolean("needDoorAuth")

  override fun getSetupType(): SetupType? {
    return if (kvStore.contains("authType")) {
      val authType = kvStore.getString("authType")
      // valueOf throws IllegalArgumentException if the stored text names no SetupType constant.
      SetupType.valueOf(authType)
    } else null
  }

  override fun setUseSecuredStoreKey(userSecuredStoreKey: Boolean) {
    kvStore.putBoolean(USE_SECURED_KEY_PAIR, userSecuredStoreKey)
  }

  /**
   * Defaults to false when never set.
   */
  override fun useSecuredStoreKey(): Boolean {
    return if (kvStore.contains(USE_SECURED_KEY_PAIR)) {
      kvStore.getBoolean(USE_SECURED_KEY_PAIR)
    } else false
  }

  override fun saveTenantAccessToken(accessToken: String) {
    kvStore.putString(TENANT_ACCESS_TOKEN, accessToken)
  }

  override fun getTenantAccessToken(): String? {
    return kvStore.getString(TENANT_ACCESS_TOKEN)
  }

  /**
   * A null key is ignored, so a previously stored key stays.
   */
  override fun storeSecuredKeyPairPublicKey(encodedKey: String?) {
    if (encodedKey != null) {
      kvStore.putString(SECURED_KP_ENCDODED_PUBLIC_KEY, encodedKey)
    }
  }

  override fun getSecuredKayPairPublicKey(): String? {
    return kvStore.getString(SECURED_KP_ENCDODED_PUBLIC_KEY)
  }

  @Throws(IOException::class)
  override fun storeApolloAuthKeyPair(keyPair: KeyPair) {
    // The key pair is turned into ZetaECUtil's byte form and stored as Base64 text;
    // getApolloKeyPair reverses both steps.
    kvStore.putString(APOLLO_AUTH_KEY_PAIR_KEY, Base64Utils.encode(ZetaECUtil.getByteArrayFromKeyPair(keyPair)))
  }

  @Throws(IOException::class, ClassNotFoundException::class)
  override fun getApolloKeyPair(): KeyPair? {
    // Returns null only when no key pair has been stored.
    return if (!kvStore.contains(APOLLO_AUTH_KEY_PAIR_KEY)) {
      null
    } else ZetaECUtil.getKeyPairFromByteArray(Base64.decode(kvStore.getString(APOLLO_AUTH_KEY_PAIR_KEY), Base64.NO_WRAP))
  }

  override fun storeAuthResourcceValidTill(validTill: Long) {
    kvStore.putLong(AUTH_RESOURCE_VALID_TILL, validTill)
  }

  /**
   * Reads the same key that storeAuthResourcceValidTill writes.
   */
  override fun getAuthProfileValidTill(): Long? {
    return kvStore.getLong(AUTH_RESOURCE_VALID_TILL)
  }

  override fun getServerPublicKeyCertEncoded(): String? {
    return kvStore.getString(SERVER_ENCODED_PUBLIC_KEY_CERT)
  }

  override fun storeServerPublicKeyCertEncoded(cert: String) {
    kvStore.putString(SERVER_ENCODED_PUBLIC_KEY_CERT, cert)
  }

  /**
   * A zero expiry or a missing JID, server key or encoded cert means there is no resource.
   * Otherwise the resource is valid while validTill is not before the synced time, so validTill
   * 1000 at time 1000 still passes, unlike the strict check in getAuthToken.
   */
  override fun haveValidResource(): Boolean {
    if (kvStore.getLong(AUTH_RESOURCE_VALID_TILL) == 0L || kvStore.getString(USER_SESSION_JID_KEY) == null
      || kvStore.getString(SERVER_PUBLIC_KEY) == null || kvStore.getString(SERVER_ENCODED_PUBLIC_KEY_CERT) == null
    ) {
      Timber.d("We don't have the valid resource info")
      return false
    }
    if (kvStore.getLong(AUTH_RESOURCE_VALID_TILL) < serverStateManager.getSyncedEpochTimeInMilliSeconds()) {
      Timber.d("The auth resource has expired")
      return false
    }
    return true
  }

  /**
   * Key names inside the store; renaming one leaves values already stored under the old name
   * unreadable.
   */
  companion object {
    private const val SHARED_SECRET_KEY = "sharedSecret"
    private const val CLIENT_SESSION_ID_KEY = "clientSessionId"
    private const val USER_SESSION_JID_KEY = "userSessionJid"
    private const val SESSION_COUNTER_KEY = "sessionCounter"
    private const val SESSION_TOKEN_KEY = "userSessionToken"
    private const val SERVER_PUBLIC_KEY = "serverPublicKey"
    private const val SESSION_TOKEN_VALID_TILL_KEY = "userSessionTokenValidTill"
    private const val FIRST_FACTOR_AUTH_CERT_KEY = "firstFactorAuthCert"
    private const val USER_AUTH_KEY_VALUE_STORE_NAME = "userAuthManagerStore"
    private const val USER_LOGGED_OUT_FLAG_KEY = "hasUserLoggedOut"
    private const val USE_SECURED_KEY_PAIR = "USE_SECURED_KEYPAIR"
    private const val TENANT_ACCESS_TOKEN = "tenantAccessToken"
    private const val SECURED_KP_ENCDODED_PUBLIC_KEY = "securedKPEncodedPublicKey"
    private const val APOLLO_AUTH_KEY_PAIR_KEY = "apolloAuthKeyPair"
    private const val AUTH_RESOURCE_VALID_TILL = "authResourceValidTill"
    private const val SERVER_ENCODED_PUBLIC_KEY_CERT = "serverEncodedPublicKeyCert"
  }
}
