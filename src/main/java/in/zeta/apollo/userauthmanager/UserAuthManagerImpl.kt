/*
 * Manages a user's authentication for the SDK: setup, device key registration, ECDH shared-secret
 * derivation and the supply of session auth tokens. setupApolloSdk (tenant token, TYPE_CEREBRUS)
 * or setupAuthData (SSO) records the setup type in UserAuthManagerStore, which holds all
 * persistent state. getAuthToken serializes callers through a one-permit semaphore and calls
 * resolveAuthToken. That method returns the cached token, refreshes or waits on the Door session,
 * or runs createSession, which first calls createResource when no valid resource exists. A new
 * resource leads to prepareKeyPair, then storeSharedSecret, which raises userCreatedEvent and may
 * start door authentication. eagetInit must run first so that store invalidation and door session
 * invalidation lead to performLogout.
 */
package `in`.zeta.apollo.userauthmanager

import android.content.Context
import android.util.Base64

import com.google.common.base.Function
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException

import dagger.Lazy

import `in`.zeta.android.commons.concurrency.ThreadPoolService
import `in`.zeta.android.commons.crypto.CryptoConstants
import `in`.zeta.android.commons.crypto.util.KeyUtil
import `in`.zeta.android.commons.pubsub.Event
import `in`.zeta.android.commons.serverstate.ServerStateManager
import `in`.zeta.android.commons.util.Base64Utils
import `in`.zeta.android.commons.util.LocationProvider
import `in`.zeta.android.commons.util.RandomUtil
import `in`.zeta.android.commons.util.uainfo.UAInfoGenerator
import `in`.zeta.apollo.authmanager.DoorAuthenticator
import `in`.zeta.apollo.authmanager.DoorAuthenticator.AuthenticationListener
import `in`.zeta.apollo.authmanager.DoorAuthenticator.SessionInvalidationListener
import `in`.zeta.apollo.core.ApolloConfigService
import `in`.zeta.apollo.crypto.EncryptedStoreService
import `in`.zeta.apollo.crypto.EncryptedStoreService.EncryptedValueListener
import `in`.zeta.apollo.door.Door
import `in`.zeta.apollo.door.model.AuthInfo
import `in`.zeta.apollo.sdkauth.SdkAuthException
import `in`.zeta.apollo.sdkauth.SdkAuthService
import `in`.zeta.apollo.sdkauth.ServerTimeResponse
import `in`.zeta.apollo.sdkauth.data.CreateResourceRequest
import `in`.zeta.apollo.sdkauth.data.CreateResourceResponse
import `in`.zeta.apollo.sdkauth.data.CreateSessionRequest
import `in`.zeta.apollo.sdkauth.data.CreateSessionResponse
import `in`.zeta.apollo.sdkauth.data.PublicKeyContainer
import `in`.zeta.apollo.signatory.SigningAuthority
import `in`.zeta.apollo.signatory.ZetaECUtil
import `in`.zeta.apollo.signatory.model.PublicKeyCertificate
import `in`.zeta.apollo.userauthmanager.UserAuthManager.SetupType

import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

import java.security.KeyPair
import java.security.PrivateKey
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore

/**
 * The nullable dependencies are optional only per path, because each is force-unwrapped where it
 * is used. SSO key preparation needs signingAuthority, secured-store setups need
 * encryptedStoreService, and the door token paths need doorAuthenticator and door.
 */
class UserAuthManagerImpl(
    private val encryptedStoreService: EncryptedStoreService?,
    private val securedKeyPairName: String?,
    private val context: Context,
    private val authManagerStore: UserAuthManagerStore,
    private val uaInfoGenerator: UAInfoGenerator,
    private val doorAuthenticator: DoorAuthenticator?,
    private val door: Door?,
    private val signingAuthority: SigningAuthority?,
    private val analyticsConnector: UserAuthAnalyticsConnector,
    private val sdkAuthService: SdkAuthService,
    private val userServiceClient: Lazy<IUserServiceClient>,
    private val serverStateManager: ServerStateManager,
    private val apolloConfigService: ApolloConfigService,
    private val locationProvider: LocationProvider,
    private val bgExecutor: ThreadPoolService
) : SessionInvalidationListener, UserAuthManager {

    /**
     * With AUTH_TOKEN_PERMITS = 1, only one getAuthToken resolution runs at a time. A second
     * caller blocks on a background thread until the first caller's resolution future settles, so
     * concurrent callers cannot start parallel createResource or createSession rounds.
     */
    private val tokenSemaphore = Semaphore(AUTH_TOKEN_PERMITS)
    private val gson = Gson()
    /**
     * Raised with the stored session JID each time storeSharedSecret saves a new shared secret.
     */
    private val userCreatedEvent = Event<String>()
    /**
     * Raised with true by performLogout, whether logout comes from a caller, an unrecoverable
     * encrypted store or a door session invalidation.
     */
    private val logoutFinishedEvent = Event<Boolean>()

    override fun getUserCreatedEvent(): Event<String> = userCreatedEvent

    override fun getLogoutFinishedEvent(): Event<Boolean> = logoutFinishedEvent

    /**
     * Wires the two logout triggers and starts a one-off server clock sync. Nothing here blocks,
     * and registration happens only when the optional services are present.
     */
    override fun eagetInit() {
        encryptedStoreService?.run {
            storeInUnrecoverableState.addEventHandler(object : Event.EventHandler<Void> {
                override fun run(v: Void?) {
                    Timber.e("device lock invalidated")
                    performLogout()
                }

                // The direct executor makes performLogout run synchronously on whichever thread
                // raises the unrecoverable-state event.
                override fun getExecutor(): Executor = MoreExecutors.directExecutor()
            })

        }
        doorAuthenticator?.addSessionInvalidationListener(this)
        syncServerTime()
    }

    /**
     * Registers this device as a resource with the server and derives the shared secret from the
     * reply. The returned future completes with null only after prepareKeyPair succeeds. Any
     * precondition failure (no tenant token, no secured public key, key generation or storage
     * failure) returns an already failed future before any network call.
     */
    private fun createResource(): ListenableFuture<Any?> {
        Timber.e("User Auth Manager 20")
        val future = SettableFuture.create<Any?>()
        //Firstly check the tenant auth token
        val tenantAuthToken = authManagerStore.getTenantAccessToken()
        if (tenantAuthToken == null) {
            val e = SdkAuthException.createInternalSdkException("Tenant access token not provided", null, null)
            Timber.d(e)
            return Futures.immediateFailedFuture(e)
        }
        Timber.e("User Auth Manager 28")
        //Generate a key pair
        val publicKey: String
        // In secured-store mode the public key must already be in the store. The private half is
        // read later by prepareKeyPair from encryptedStoreService under securedKeyPairName, so a
        // fresh key pair cannot be generated here.
        if (authManagerStore.useSecuredStoreKey()) {
            Timber.e("User Auth Manager 29")
            val storedPublicKey = authManagerStore.getSecuredKayPairPublicKey()
            if (storedPublicKey == null) {
                return Futures.immediateFailedFuture(
                        SdkAuthException.createInternalSdkException("Cannot fetch the secured public key. Please logout and setup the SDK again.", null, null))
            }
            publicKey = storedPublicKey
            Timber.e("User Auth Manager 30")
        } else {
            Timber.e("User Auth Manager 32")
            val keyPair = KeyUtil.generateEcKeyPair()
            if (keyPair == null) {
                return Futures.immediateFailedFuture(SdkAuthException.createInternalSdkException("Exception in generating the key pair. Please try again", null, null))
            } else {
                try {
                    Timber.e("User Auth Manager 34")
                    // The generated key pair is persisted before the request so that
                    // prepareKeyPair can read its private key through getApolloKeyPair once the
                    // server replies. If persisting fails, the server is never contacted.
                    authManagerStore.storeApolloAuthKeyPair(keyPair)
                } catch (e1: Exception) {
                    val e = SdkAuthException.createInternalSdkException(e1.message, null, null)
                    Timber.d(e)
                    return Futures.immediateFailedFuture(e)
                }

            }
            Timber.e("User Auth Manager 36")
            // The public key is sent as Base64 of its standard encoded form, tagged "EC" in the
            // request.
            publicKey = Base64Utils.encode(keyPair.public.encoded)
        }
        Timber.e("User Auth Manager 37")
        val createResRequest = CreateResourceRequest(
                apolloConfigService.apiKey,
                tenantAuthToken,
                apolloConfigService.sdkName,
                apolloConfigService.storeAppID,
                PublicKeyContainer(publicKey, "EC"),
                uaInfoGenerator.generate(),
                apolloConfigService.tenantID,
                apolloConfigService.projectId,
                apolloConfigService.platform,
                apolloConfigService.sdkVersion)
        Timber.e("User Auth Manager 38")
        // The request carries the tenant access token and api key, so its body is not logged
        Timber.d("The create resource request is ready")
        val createResourceFuture = sdkAuthService.createResource(createResRequest)
        Futures.addCallback(createResourceFuture, object : FutureCallback<CreateResourceResponse?> {
            override fun onSuccess(createResourceResponse: CreateResourceResponse?) {
                Timber.e("User Auth Manager 39")
                Timber.d("Create resource response is: " + createResourceResponse)
                // Each response field is stored only when non-null, so a missing field leaves any
                // previously stored value in place.
                if (createResourceResponse != null) {
                    Timber.e("User Auth Manager 40")
                    if (createResourceResponse.dhPublicKey != null) {
                        Timber.e("User Auth Manager 41")
                        authManagerStore.putServerPublicKey(createResourceResponse.dhPublicKey)
                    }
                    if (createResourceResponse.resourceJID != null) {
                        Timber.e("User Auth Manager 44")
                        authManagerStore.putUserSessionJid(createResourceResponse.resourceJID)
                    }
                    if (createResourceResponse.validTill != null) {
                        Timber.e("User Auth Manager 45")
                        authManagerStore.storeAuthResourcceValidTill(createResourceResponse.validTill)
                    }
                    if (createResourceResponse.resourcePublicKeyCertEncoded != null) {
                        Timber.e("User Auth Manager 46")
                        authManagerStore.storeServerPublicKeyCertEncoded(createResourceResponse.resourcePublicKeyCertEncoded)
                    }
                    Timber.e("User Auth Manager 47")
                    // Session data is cleared only after the new resource fields are stored. Then
                    // prepareKeyPair derives the shared secret against the server public key just
                    // saved.
                    authManagerStore.clearSessionData()
                    Futures.addCallback(prepareKeyPair(), object : FutureCallback<Any?> {
                        override fun onSuccess(`object`: Any?) {
                            Timber.e("User Auth Manager 48")
                            Timber.d("Success in creating and storing the shared secret")
                            future.set(null)
                        }

                        override fun onFailure(throwable: Throwable) {
                            Timber.e("User Auth Manager 49")
                            Timber.d("Exception in creating and storing the shared secret")
                            // Resource validity is cleared so that a later haveValidResource check
                            // in createSession can lead to a fresh createResource instead of
                            // reusing a resource with no derived secret.
                            authManagerStore.clearResourceValidityInfo()
                            future.setException(throwable)
                        }
                    }, MoreExecutors.directExecutor())
                } else {
                    Timber.e("User Auth Manager 50")
                    Timber.d("The createResource response is null")
                    future.setException(SdkAuthException.createInternalServerException("Create resource response is null", null, null))
                }
            }

            override fun onFailure(createResourceException: Throwable) {
                // Failures are mapped to SdkAuthException. Code ER007 becomes TENANT_AUTH_FAILURE
                // with a jwt-specific message, and any other error becomes SDK_AUTH_FAILURE.
                // traceId and errorType are kept only when the cause was already an
                // SdkAuthException.
                if (createResourceException is SdkAuthException
                        && "ER007".compareTo(createResourceException.code) == 0) {
                    //We can display a separate exception for invalid jwt token
                    val exceptionToBeThrown = SdkAuthException("The jwt token set seems invalid. Please check the parameters and signature to create the token",
                            TENANT_AUTH_FAILURE, createResourceException.traceId, createResourceException.errorType)
                    future.setException(exceptionToBeThrown)
                } else {
                    Timber.e("User Auth Manager 51")
                    Timber.d(createResourceException, "Exception in creating the resource")
                    if (createResourceException is SdkAuthException) {
                        future.setException(SdkAuthException(createResourceException.message, SDK_AUTH_FAILURE, createResourceException.traceId, createResourceException.errorType))
                    } else {
                        future.setException(SdkAuthException(createResourceException.message, SDK_AUTH_FAILURE, null, null))
                    }
                }
            }

        }, MoreExecutors.directExecutor())
        return future
    }

    /**
     * Obtains a session auth token. existingFuture lets recursive retries settle the caller's
     * original future instead of creating a new one. With no valid resource, createResource runs
     * first and this method is re-entered with the same future.
     */
    private fun createSession(existingFuture: SettableFuture<String>?): ListenableFuture<String> {
        Timber.e("User Auth Manager 1")
        val future = existingFuture ?: SettableFuture.create<String>()
        Timber.e("User Auth Manager 2")
        if (!authManagerStore.haveValidResource()) {
            return Futures.transformAsync<Any?, String>(
                    createResource(),
                    AsyncFunction<Any?, String> {
                        Timber.e("User Auth Manager 3")
                        // The recursive call now sees the resource stored by createResource and
                        // moves on to building the session request.
                        createSession(future)
                    },
                    MoreExecutors.directExecutor())
        }
        Timber.e("User Auth Manager 4")
        val createSessionRequest: CreateSessionRequest
        try {
            // If getAuthData() returns null, the !! throws inside this try, and the caller gets an
            // immediately failed future carrying that exception.
            createSessionRequest = CreateSessionRequest(
                    getAuthData()!!,
                    apolloConfigService.apiKey,
                    apolloConfigService.sdkName,
                    apolloConfigService.storeAppID,
                    uaInfoGenerator.generate(),
                    apolloConfigService.tenantID,
                    apolloConfigService.projectId,
                    apolloConfigService.platform,
                    apolloConfigService.sdkVersion
            )

        } catch (e: Exception) {
            Timber.e("User Auth Manager 5")
            Timber.d(e, "Exception in creating the create session request")
            return Futures.immediateFailedFuture(e)
        }

        Futures.addCallback(sdkAuthService.createSession(createSessionRequest), object : FutureCallback<CreateSessionResponse?> {
            override fun onSuccess(createSessionResponse: CreateSessionResponse?) {
                Timber.e("User Auth Manager 6")
                // A response counts as valid only with both authToken and validTill; id may be
                // null. On success the token is stored, the user is marked logged in, and the
                // token itself completes the future.
                if (createSessionResponse != null && createSessionResponse.authToken != null && createSessionResponse.validTill != null) {
                    Timber.e("User Auth Manager 7")
                    authManagerStore.setAuthInfo(createSessionResponse.authToken, createSessionResponse.validTill, createSessionResponse.id)
                    Timber.e("User Auth Manager 8")
                    authManagerStore.setUserLoggedOut(false)
                    future.set(createSessionResponse.authToken)
                } else {
                    Timber.e("User Auth Manager 9")
                    Timber.d("Invalid response for the create session request " + createSessionResponse)
                    future.setException(SdkAuthException.createInternalServerException("Invalid response for auth token", null, null))
                }

            }

            override fun onFailure(createSessionException: Throwable) {
                if (createSessionException is SdkAuthException
                        && ("ER006".compareTo(createSessionException.code) == 0 || "ER008".compareTo(createSessionException.code) == 0)) {
                    //This might be due to invalid resource or session expiry. Try creating the resource again
                    Timber.d("We need to recreate the resource to get the auth token")
                    Timber.e("User Auth Manager 11")
                    // For ER006 or ER008, validity is cleared and createSession is re-entered with
                    // the same future, so each such error starts another resource round. If the
                    // re-entry returns its own failed future, catching copies that failure into
                    // the caller's future. If it returns the caller's future itself, a second
                    // setException is a no-op, because a SettableFuture settles only once.
                    authManagerStore.clearResourceValidityInfo()
                    // A failure to make the new resource settles the caller's future too.
                    Futures.catching(createSession(future), Throwable::class.java,
                            Function<Throwable, String> { future.setException(it); null }, MoreExecutors.directExecutor())
                } else {
                    Timber.e("User Auth Manager 12")
                    Timber.d(createSessionException, "Exception in triggering create session request")
                    if (createSessionException is SdkAuthException) {
                        // Other failures are rewrapped as SDK_AUTH_FAILURE, as in createResource.
                        future.setException(SdkAuthException(createSessionException.message, SDK_AUTH_FAILURE, createSessionException.traceId, createSessionException.errorType))
                    } else {
                        future.setException(SdkAuthException(createSessionException.message, SDK_AUTH_FAILURE, null, null))
                    }
                }
            }
        }, MoreExecutors.directExecutor())
        return future
    }


    /**
     * Copies legacy values into the store, writing each one only when the store lacks it and the
     * incoming value is non-null, so repeated calls never overwrite migrated data. The session
     * counter is always handed to migrateSessionCounterIfNeeded, which decides for itself.
     */
    override fun triggerMigrationIfNeeded(
        sharedSecret: ByteArray?, clientSessionId: String?,
        firstFactorAuthCert: PublicKeyCertificate?, currentSessionCounter: Long, userSessionJid: String?, base64EncodedServerPublicKey: String?,
        userLoggedOutKeyExist: Boolean, userLoggedOut: Boolean
    ) {
        //----- Migrate and store shared secrets
        if (!authManagerStore.containsSharedSecret() && sharedSecret != null) {
            Timber.d("Migrating the shared secret: %s", sharedSecret)
            // Stored as Base64 without line wrapping, the same encoding storeSharedSecret uses, so
            // both sources read back alike.
            val encodedSharedSecret = Base64.encodeToString(sharedSecret, Base64.NO_WRAP)
            authManagerStore.putEncodedSharedSecret(encodedSharedSecret)
        }
        //----Migrate and store client session ID
        if (!authManagerStore.containsClientSessionId() && clientSessionId != null) {
            Timber.d("Migrating the client session id: %s", clientSessionId)
            authManagerStore.putClientSessionId(clientSessionId)
        }
        //----- Migrate and store first factor Auth Certificate
        if (!authManagerStore.containsFirstFactorAuthCert() && firstFactorAuthCert != null) {
            Timber.d("Migrating the firstFactorAuthCert: %s", firstFactorAuthCert)
            authManagerStore.putFirstFactorAuthCert(firstFactorAuthCert)
        }
        //----- Migrate and store the user logged out flag
        if (!authManagerStore.containsLoggedOuFlag()) {
            //If need store the migrated logged out value
            Timber.d("Migrating if the user has logged out", userLoggedOutKeyExist)
            if (userLoggedOutKeyExist) {
                // Missing secret or JID forces logged out. For example, userLoggedOut = false with
                // a secret present but userSessionJid null stores true.
                authManagerStore.setUserLoggedOut(userLoggedOut || sharedSecret == null || userSessionJid == null)
            } else {
                //Fall back to the real user loggedout status.
                authManagerStore.setUserLoggedOut(sharedSecret == null || userSessionJid == null)
            }
        }
        //------- Migrate and save the server public
        if (authManagerStore.getServerPublicKey() == null && base64EncodedServerPublicKey != null) {
            authManagerStore.putServerPublicKey(base64EncodedServerPublicKey)
        }
        //------- Migrate and save the user session JID
        if (!authManagerStore.containsUserSessionJid() && userSessionJid != null) {
            authManagerStore.putUserSessionJid(userSessionJid)
        }
        //-----Migrate and store the session Counter
        authManagerStore.migrateSessionCounterIfNeeded(currentSessionCounter)
    }


    /**
     * Logged in is simply the negation of the stored logged-out flag; no token or secret is
     * checked.
     */
    override fun isUserLoggedIn(): Boolean {
        return !authManagerStore.getUserLoggedOutFlag()
    }

    /**
     * Get the user session jid. Could be null if the user is not logged in
     *
     * @return User session Jid. Could be null
     */
    override fun getUserSessionJid(): String? {
        return authManagerStore.getUserSessionJid()
    }

    /**
     * Returns the part of the JID before its first '@', so "u1@host/s9" gives "u1". With no stored
     * JID it returns an empty string, not null.
     */
    override fun getUserId(): String? {
        return when {
            authManagerStore.containsUserSessionJid() -> authManagerStore.getUserSessionJid()!!.split("@")[0]
            else -> ""
        }
    }

    /**
     * Returns the text after the last '/', so "u1@host/s9" gives "s9". A JID without '/' makes
     * lastIndexOf return -1, and the whole JID is returned.
     */
    override fun getSessionId(): String? {
        return when {
            authManagerStore.containsUserSessionJid() -> authManagerStore.getUserSessionJid()!!
                    .substring(authManagerStore.getUserSessionJid()!!.lastIndexOf('/') + 1)
            else -> null
        }
    }

    /**
     * Returns the text before the last '/', so "u1@host/s9" gives "u1@host".
     */
    override fun getUserBaseJid(): String? {
        return when {
            authManagerStore.containsUserSessionJid() -> authManagerStore.getUserSessionJid()!!
                    .substring(0, authManagerStore.getUserSessionJid()!!.lastIndexOf('/'))
            else -> null
        }
    }


    override fun getSharedSecret(): ByteArray? {
        return authManagerStore.getSharedSecret()
    }


    /**
     * Chooses a token source in a fixed order: cached token, then the door route, then
     * TYPE_CEREBRUS session creation, and otherwise an immediate ERR_001 failure. Because the door
     * check comes first, a TYPE_CEREBRUS setup with needDoorAuth true also takes the door route.
     */
    private fun resolveAuthToken(): ListenableFuture<String> {
        val authToken = authManagerStore.getAuthToken()
        return when {
            authToken != null -> {
                Futures.immediateFuture(authToken)
            }
            SetupType.TYPE_SSO == authManagerStore.getSetupType() || authManagerStore.needDoorAuth() -> {
                val hasAuthData = authManagerStore.hasAuthData()
                when {
                    // A door refresh is possible only with stored auth data and an already
                    // authenticated door session.
                    hasAuthData && doorAuthenticator!!.isAuthenticated() -> refreshDoorSession()
                    else -> {
                        val future = SettableFuture.create<String>()
                        // Otherwise the future waits until the door authenticator reports
                        // authentication and then carries whatever token the store holds at that
                        // moment, which may be null.
                        doorAuthenticator!!.addAuthenticationListener(object : AuthenticationListener {
                            override fun onAuthenticate() {
                                future.set(authManagerStore.getAuthToken())
                            }
                        })
                        future
                    }
                }
            }
            // No cached token in a tenant-token setup means a full createSession round, possibly
            // with createResource first.
            SetupType.TYPE_CEREBRUS.equals(authManagerStore.getSetupType()) -> createSession(null)
            else -> Futures.immediateFailedFuture(SdkAuthException("The authentication type is not set", "ERR_001", null, null))
        }
    }

    /**
     * Returns at once and resolves the token on bgExecutor.
     */
    override fun getAuthToken(): ListenableFuture<String> {
        val future = SettableFuture.create<String>()

        bgExecutor.schedule {
            Timber.d("Semaphore: Trying to acquire ....")
            // The permit is released only from the callbacks below, so it stays held until the
            // resolution future settles. While a resolution waits for door authentication, later
            // callers stay blocked.
            tokenSemaphore.acquire(1)
            Timber.d("Semaphore: Acquired semaphore ....")
            // A synchronous failure fails the future below, so the permit is released for it too.
            val resolution = try { resolveAuthToken() } catch (e: Exception) { Futures.immediateFailedFuture<String>(e) }
            Futures.addCallback(resolution, object : FutureCallback<String> {
                override fun onSuccess(authToken: String?) {
                    Timber.d("Semaphore: Released semaphore @ 1....")
                    tokenSemaphore.release(1)
                    future.set(authToken)
                }

                override fun onFailure(throwable: Throwable) {
                    Timber.d("Semaphore: Released semaphore @ 2....")
                    tokenSemaphore.release(1)
                    future.setException(throwable)
                }
            }, MoreExecutors.directExecutor())
        }
        return future
    }

    override fun getAuthTokenString(): String? {
        return authManagerStore.getAuthToken()
    }

    /**
     * The store receives validTill multiplied by 1000, and null becomes 0. For example, 90 is
     * stored as 90000.
     */
    override fun setAuthInfo(autToken: String?, validTill:Long?, clientSessionId:String?) {
        authManagerStore.setAuthInfo(autToken,  (validTill ?: 0L) * 1000,clientSessionId)
    }

    override fun getAuthData(): String? {
        return authManagerStore.getAuthData()
    }

    /**
     * Refreshes the door session by sending the stored auth data, the current token, the
     * serialized UA info and the location map through Door. The reply's token and validTill × 1000
     * are then stored.
     */
    private fun refreshDoorSession(): ListenableFuture<String> {
        val serializedUaInfo = uaInfoGenerator.generate().stringifyJSONFormat()
        val authInfo: AuthInfo
        try {
            authInfo = AuthInfo(getAuthData(), authManagerStore.getAuthToken(), serializedUaInfo, locationProvider.getLocationBundleAsMap())
        } catch (e: Exception) {
            Timber.d(e, "Exception in creating the AuthInfo object")
            return Futures.immediateFailedFuture(e)
        }

        return Futures.transform(door!!.send(authInfo, authInfo.toString()),
                Function<AuthInfo, String> { authInfo ->
                    Timber.d("Session token was refreshed successfully")
                    authManagerStore.setAuthInfo(authInfo!!.authToken, authInfo.validTill * 1000, authInfo.clientSessionId)
                    // The token is read back from the store instead of being taken from the reply,
                    // and a null read fails the future. As a result, a successful future never
                    // carries null.
                    val fetchedAuthToken = authManagerStore.getAuthToken()
                    if (fetchedAuthToken == null) {
                        Timber.e("Fetched door session token was null")
                        throw SdkAuthException.createInternalSdkException("Fetched door session token was null", null, null)
                    }
                    fetchedAuthToken
                },
                MoreExecutors.directExecutor())
    }


    //    Setup methods
    override fun setupAuthData(authDataJson: JsonObject?) {
        // The logged-in flag and the SSO setup type (with door auth) are set before parsing. A
        // JSON syntax error is only logged, so these flags stay set even when nothing else is
        // stored.
        authManagerStore.setUserLoggedOut(false)
        authManagerStore.setSetupType(SetupType.TYPE_SSO, true)
        try {
            val response: SSOResponse = gson.fromJson(authDataJson, SSOResponse::class.java)
            // A soft login stores no resource fields but still goes on to key preparation below.
            if (response.isSoftLogin) {
                //No need for more actions
            } else {
                authManagerStore.putUserSessionJid(response.resourceJID!!)
                authManagerStore.putFirstFactorAuthCert(response.certificate!!)
                authManagerStore.putServerPublicKey(response.serverPublicKey!!)
                authManagerStore.clearSessionData()
                if (response.authToken != null) {
                    // validTill is passed through as parsed, without the ×1000 applied in
                    // setAuthInfo.
                    authManagerStore.setAuthInfo(response.authToken, response.validTill, null)
                }
            }
            // Runs for both soft and full logins, and its outcome is not reported to the caller. A
            // failure only clears resource validity.
            Futures.addCallback(prepareKeyPair(),
                    object : FutureCallback<Any?> {
                        override fun onSuccess(o: Any?) {
                            Timber.d("Success in creating and storing the shared secret")
                        }

                        override fun onFailure(throwable: Throwable) {
                            Timber.d("Exception in creating and storing the shared secret")
                            authManagerStore.clearResourceValidityInfo()
                        }
                    },
                    MoreExecutors.directExecutor())
        } catch (e: JsonSyntaxException) {
            Timber.d("Exception in parsing the SSO response", e)
        }

    }

    /**
     * Only records settings and the tenant token. Resource creation and session setup are deferred
     * until the first getAuthToken call reaches createSession.
     */
    override fun setupApolloSdk(accessToken: String, userSecuredStore: Boolean, needDoorAuth: Boolean) {
        authManagerStore.setSetupType(SetupType.TYPE_CEREBRUS, needDoorAuth)
        authManagerStore.setUseSecuredStoreKey(userSecuredStore)
        authManagerStore.saveTenantAccessToken(accessToken)
    }


    override fun getSecuredStorePublicKey(): String? {
        return authManagerStore.getSecuredKayPairPublicKey()
    }

    override fun getCurrentTenantToken(): String? {
        return authManagerStore.getTenantAccessToken()
    }

    /**
     * Finds the device private key for the current setup type and derives the shared secret from
     * it. The future completes with null on success, or with the exception from loading or
     * derivation.
     */
    private fun prepareKeyPair(): ListenableFuture<Any?> {
        val future = SettableFuture.create<Any?>()

        if (SetupType.TYPE_SSO.equals(authManagerStore.getSetupType())) {
            // For SSO the private key comes from the signing authority's future, which is awaited
            // on the computation scheduler rather than the calling thread.
            Single.fromFuture(signingAuthority!!.plainEncryptedKey)
                    .subscribeOn(Schedulers.computation())
                    .subscribe(Consumer<PrivateKey> { privateKey ->
                        try {
                            storeSharedSecret(privateKey)
                        } catch (e: Exception) {
                            future.setException(e)
                            // Returning here keeps future.set(null) from running after the failure
                            // has been recorded.
                            return@Consumer
                        }
                        future.set(null)
                    }, ErrorConsumer(future))
        } else if (SetupType.TYPE_CEREBRUS.equals(authManagerStore.getSetupType())) {
            Timber.e("User Auth Manager 53")
            // In secured-store mode the serialized key pair is read from the encrypted store under
            // securedKeyPairName and deserialized before deriving the secret.
            if (authManagerStore.useSecuredStoreKey()) {
                Timber.e("User Auth Manager 54")
                encryptedStoreService!!.getValue(securedKeyPairName, object : EncryptedValueListener {
                    override fun onSuccess(encryptedValueKey: String?, retrieveValue: ByteArray?) {
                        Timber.e("User Auth Manager 55")
                        if (retrieveValue != null) {
                            Timber.e("User Auth Manager 56")
                            val deserializedKeyPair: KeyPair
                            try {
                                deserializedKeyPair = ZetaECUtil.getKeyPairFromByteArray(retrieveValue)
                            } catch (e: Exception) {
                                Timber.e("User Auth Manager 57")
                                Timber.d(e, "Exception in deserializing the key pair from secured store")
                                future.setException(SdkAuthException.createInternalSdkException(e.message, null, null))
                                return
                            }
                            Timber.e("User Auth Manager 58")
                            val privKey = deserializedKeyPair.private
                            try {
                                storeSharedSecret(privKey)
                            } catch (e: Exception) {
                                Timber.d(e, "Exception in deriving the shared secret")
                                future.setException(SdkAuthException.createInternalSdkException(e.message, null, null))
                                return
                            }
                            Timber.e("User Auth Manager 59")
                            future.set(null)

                        } else {
                            Timber.e("User Auth Manager 60")
                            Timber.d("The kep pair is null")
                            future.setException(
                                    SdkAuthException.createInternalSdkException("The key pair from the secured store is null. PLease logout and setup the sdk again", null, null))
                        }
                    }

                    // The store's message is used when present, otherwise a generic retry message;
                    // the future always fails with SdkAuthException.
                    override fun onFailure(e: Exception?) {
                        future.setException(
                                SdkAuthException.createInternalSdkException(e?.message ?: "Unknown exception in fetching the key pair from the secured store. Please try again", null, null))
                        Timber.d(e, "Exception in fetching the sercured key pair")
                    }

                    override fun shouldRemoveFromStore(): Boolean {
                        Timber.e("User Auth Manager 62")
                        return false
                    }

                })
            } else {
                // Without the secured store, the private key comes from the key pair that
                // createResource persisted.
                try {
                    Timber.e("User Auth Manager 63")
                    val keyPair = authManagerStore.getApolloKeyPair()
                    if (keyPair != null) {
                        Timber.e("User Auth Manager 64")
                        val privKey = keyPair.private
                        storeSharedSecret(privKey)
                        future.set(null)
                    } else {
                        Timber.e("User Auth Manager 65")
                        Timber.d("The keypair value fetched from local storage is null")
                        future.setException(SdkAuthException.createInternalSdkException("Exception in fetching the sdk keypair. Please logout and setup the sdk again", null, null))
                    }
                } catch (e: Exception) {
                    Timber.e("User Auth Manager 66")
                    Timber.e(e, "Exception fetching the private key value")
                    future.setException(SdkAuthException.createInternalSdkException(e.message, null, null))
                }

            }
        }
        return future
    }

    /**
     * Derives the shared secret by ECDH between the given private key and the stored Base64 server
     * public key, then stores it Base64-encoded. Any decoding or key exception propagates to
     * prepareKeyPair, which turns it into a failed future.
     */
    private fun storeSharedSecret(privKey: PrivateKey) {
        Timber.e("User Auth Manager 70")
        val publicKey = Base64.decode(authManagerStore.getServerPublicKey(), Base64.NO_WRAP)
        val ecPublicKey = KeyUtil.getECPublicKeyFromBytes(publicKey)
        val sharedSecret = KeyUtil.getSharedSecretUsingECDH(ecPublicKey, privKey)
        val encodedSharedSecret = Base64.encodeToString(sharedSecret.encoded, Base64.NO_WRAP)
        authManagerStore.putEncodedSharedSecret(encodedSharedSecret)
        // Raised only after the secret is stored, so handlers can already read it through
        // getSharedSecret.
        userCreatedEvent.raiseEvent(authManagerStore.getUserSessionJid())
        Timber.e("User Auth Manager 71")
        authenticateDoorIfNeeded()
    }

    override fun hasAuthData(): Boolean {
        return authManagerStore.hasAuthData()
    }

    /**
     * Door authentication starts only when an authenticator exists and auth data is stored.
     * resolveAuthToken's waiting listeners complete only when the authenticator reports
     * authentication.
     */
    private fun authenticateDoorIfNeeded() {
        Timber.e("User Auth Manager 72")
        if (doorAuthenticator != null && authManagerStore.hasAuthData()) {
            Timber.e("User Auth Manager 73")
            doorAuthenticator.authenticate()
        }
    }


    /**
     * Stores the secured key pair's public key locally every time. Only when saveRemotely is true
     * does it build a self-signed certificate, have the signing authority sign it and upload it.
     * The local store keeps the key even when the upload path fails.
     */
    override fun addPublicKey(base64EncodedKey: String, saveRemotely: Boolean): ListenableFuture<PublicKeyCertificate?> {
        Timber.d("The public key of the secured key pair is " + base64EncodedKey)
        authManagerStore.storeSecuredKeyPairPublicKey(base64EncodedKey)
        if (saveRemotely) {
            if (signingAuthority != null) {
                val userSessionJid = getUserSessionJid()
                // The certificate needs the session JID as both issuer and subject, so without one
                // the call fails with IllegalStateException.
                if (userSessionJid != null) {
                    val attributes = HashMap<String, Map<String, String>>()
                    // The purpose map holds a single entry under an empty key with no attributes.
                    attributes[""] = HashMap()
                    val certBuilder = PublicKeyCertificate.Builder()
                            .setCertID(RandomUtil.getRandomLong().toString())
                            .setEncodedPubKey(base64EncodedKey)
                            .setIssuedOn(System.currentTimeMillis())
                            .setValidTill(System.currentTimeMillis() + CryptoConstants.FIVE_YEARS_IN_MILLIS)
                            .setIssuerJID(userSessionJid)
                            .setSubjectJID(userSessionJid)
                            .setType("PUBLIC_KEY")
                            .setPurposeWithAttributes(attributes)
                    val publicKeyCert = certBuilder.build()
                    // The signature from sign() feeds PublicKeyUploader, which completes the
                    // returned future with the upload result.
                    return Futures.transformAsync(
                            signingAuthority.sign(publicKeyCert.bytesToSign),
                            PublicKeyUploader(publicKeyCert, userSessionJid, this, base64EncodedKey),
                            MoreExecutors.directExecutor())
                } else {
                    return Futures.immediateFailedFuture<PublicKeyCertificate?>(IllegalStateException("User session jid is empty"))
                }
            } else {
                return Futures.immediateFailedFuture<PublicKeyCertificate?>(IllegalStateException("Could not fing signing authority"))
            }
        } else {
            return Futures.immediateFuture<PublicKeyCertificate?>(null)
        }

    }

    /**
     * Only the logged-out flag is set here. Keys, tokens and JIDs are left in the store, and
     * logoutFinishedEvent listeners receive true.
     */
    override fun performLogout() {
        authManagerStore.setUserLoggedOut(true)
        logoutFinishedEvent.raiseEvent(true)
    }

    /**
     * Both arguments are ignored, so every invalidation leads to the same logout.
     */
    override fun onSessionInvalidation(shouldClearData: Boolean, exceptionType: String?) {
        Timber.e("Door session was invalidated")
        performLogout()
    }

    /**
     * A stored key pair that cannot be read yields null, the same as a missing one.
     */
    override fun getAuthKeyPair(): KeyPair? {
        try {
            return authManagerStore.getApolloKeyPair()
        } catch (e: Exception) {
            Timber.d("Exception fetching the private key value")
            return null
        }

    }

    override fun getServerPublicKeyEncodedCert(): String? {
        return authManagerStore.getServerPublicKeyCertEncoded()
    }

    /**
     * Fire-and-forget: a null response or a failure leaves the server state manager's offset
     * unchanged, and the failure is only logged.
     */
    private fun syncServerTime() {
        Futures.addCallback(sdkAuthService.getCurrentServerTime(), object : FutureCallback<ServerTimeResponse?> {
            override fun onSuccess(serverTimeResponse: ServerTimeResponse?) {
                Timber.d("Sycing the server state manager with server time: " + serverTimeResponse)
                if (serverTimeResponse != null) {
                    serverStateManager.calculateAndSaveServerClientTimeOffSet(serverTimeResponse.serverEpochTimeInMs)
                }
            }

            override fun onFailure(throwable: Throwable) {
                Timber.d(throwable, "Exception in fetching the server time")
            }
        }, MoreExecutors.directExecutor())
    }

    /**
     * Clears resource validity and session data but not the logged-out flag, the setup type or the
     * stored keys. The next createSession therefore starts with createResource.
     */
    override fun clearState() {
        authManagerStore.clearResourceValidityInfo()
        authManagerStore.clearSessionData()
    }

    /**
     * Carries errors from the SSO private-key Single into prepareKeyPair's future, so a failed key
     * fetch fails key preparation.
     */
    private class ErrorConsumer(private val future: SettableFuture<Any?>) : Consumer<Throwable> {

        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            handleError(throwable)
        }

        private fun handleError(e: Throwable) {
            Timber.d("Unable to generate the private key: ", e)
            future.setException(e)
        }
    }

    /**
     * Second stage of addPublicKey: receives the signature and uploads the signed certificate. The
     * outer instance is used only to reach userServiceClient, whose Lazy creates the client on
     * first get.
     */
    private class PublicKeyUploader(
        private val certificate: PublicKeyCertificate,
        private val userSessionJid: String,
        private val impl: UserAuthManagerImpl,
        private val base64EncodedKey: String
    ) : AsyncFunction<String, PublicKeyCertificate?> {

        @Throws(Exception::class)
        override fun apply(signature: String?): ListenableFuture<PublicKeyCertificate?> {
            return uploadCertificate(signature)
        }

        private fun uploadCertificate(signature: String?): ListenableFuture<PublicKeyCertificate?> {
            // Mutates the certificate built in addPublicKey, attaching the session JID as
            // signatory and the signature before upload.
            certificate.setSignatoryJidAndSignature(userSessionJid, signature)
            val client = impl.userServiceClient.get()
            return client.addPublicKey(certificate)
        }
    }


    /**
     * AUTH_TOKEN_PERMITS sizes tokenSemaphore. TENANT_AUTH_FAILURE is used only for ER007 from
     * createResource, and SDK_AUTH_FAILURE marks the other rewrapped server-call failures.
     */
    companion object {
        const val AUTH_TOKEN_PERMITS = 1

        const val SDK_AUTH_FAILURE = "SDKAUTH_ERR_002"
        const val TENANT_AUTH_FAILURE = "SDKAUTH_ERR_001"
    }

}
