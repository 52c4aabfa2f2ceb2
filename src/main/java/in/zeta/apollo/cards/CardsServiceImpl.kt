/*
 * Fetches a card's details and sets its PIN through the cards API, after first getting an auth
 * token from the user auth manager as a future. Reading a card runs token, then a signed JWT
 * carrying a fresh ephemeral EC public key, then the API call. The response is opened by ECDH with
 * the server's public key, a SHA-256-derived AES key and AES decryption, and the plaintext JSON is
 * parsed onto the response. Setting a PIN runs token, then a request stamped from the synced
 * server clock, then the API call. Callbacks use a direct executor, so each runs on whatever
 * thread completes its future, and results go back through the caller's listener.
 */
package `in`.zeta.apollo.cards

import android.util.Base64

import com.google.common.base.Charsets
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import com.google.gson.Gson
import com.google.gson.JsonObject

import `in`.zeta.android.commons.concurrency.ThreadPoolService
import `in`.zeta.android.commons.crypto.encryption.AESEncryption
import `in`.zeta.android.commons.crypto.util.KeyUtil
import `in`.zeta.android.commons.serverstate.ServerStateManager
import `in`.zeta.android.commons.util.Base64Utils
import `in`.zeta.apollo.cards.data.CardDetails
import `in`.zeta.apollo.cards.data.GetCardsResponse
import `in`.zeta.apollo.cards.data.SetPinRequest
import `in`.zeta.apollo.sdkauth.SdkAuthException
import `in`.zeta.apollo.userauthmanager.UserAuthManager

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm

import java.security.KeyPair
import java.security.MessageDigest
import java.util.Date
import java.util.concurrent.TimeUnit

import javax.crypto.SecretKey

import timber.log.Timber

/**
 * The same ifi value is sent with every cards API call, and getCardDetails shadows it with a
 * parameter that receives it.
 */
internal class CardsServiceImpl(private val userAuthManager: UserAuthManager,
                       private val cardsApi: CardsApi,
                       private val gson: Gson,
                       private val ifi: String,
                       private val serverStateManager: ServerStateManager,
                       private val threadPoolService: ThreadPoolService) : CardsService {
    companion object {
        /**
         * One minute in milliseconds (60000), added to the synced server time when a PIN request
         * is built.
         */
        private val PIN_REQUEST_WINDOW_MS = TimeUnit.MINUTES.toMillis(1)
    }

    /**
     * Runs at construction: the auth manager is touched at once, and a token fetch is scheduled on
     * the thread pool 1000 ms later so a token can be ready before the first card call.
     */
    init {
        // Ensuring that this is eagerly instantiated.
        userAuthManager.eagetInit()
        // Trigger getting the auth token when the service is initialized
        threadPoolService.schedule({
            userAuthManager.getAuthToken()
        }, 1000, TimeUnit.MILLISECONDS)
    }


    /**
     * Builds the PIN request from the server-synced clock rather than the device clock and hands
     * it on to makeFinalSetPinCall.
     */
    private fun submitSetPin(authToken: String,
                             newPin: String,
                             cardId: String,
                             listener: CardsService.SetPinListener) {
        Timber.d("The server time is: " + serverStateManager.syncedEpochTimeInMilliSeconds)
        // For example, a synced time of 1,000,000 ms gives the request a timestamp of 1,060,000
        // ms.
        makeFinalSetPinCall(authToken, SetPinRequest(newPin,
                serverStateManager.syncedEpochTimeInMilliSeconds
                        + PIN_REQUEST_WINDOW_MS), cardId, listener)
    }

    /**
     * Waits on the auth token future, then continues with getCardDetails on the thread that
     * completed the future; a token failure goes straight to the listener unchanged.
     */
    override fun getCard(cardID: String, listener: CardsService.GetCardsListener) {
        Futures.addCallback(userAuthManager.getAuthToken(), object: FutureCallback<String> {
            override fun onSuccess(result: String?) {
                // A successful but null token is reported as an internal server exception, and no
                // card request is made.
                result?.let {
                    Timber.d("Fetched the auth token")
                    getCardDetails(it, ifi, cardID, listener)
                }
                        ?: listener.done(null, CardsSdkException.createInternalServerException(
                                "Authtoken is null"))

            }

            override fun onFailure(t: Throwable) {
                Timber.d(t, "Exception in getting the auth token")
                listener.done(null, t)
            }

        }, MoreExecutors.directExecutor())
    }

    /**
     * Clears the auth manager's state; the next token fetch depends on what that manager then
     * holds.
     */
    override fun logout() {
        userAuthManager.clearState()
    }

    /**
     * Passes the tenant token to the auth manager and then starts a token fetch without waiting
     * for its result.
     */
    override fun registerSDK(tenantAuthToken: String) {
        userAuthManager.setupApolloSdk(tenantAuthToken, false, false)
        userAuthManager.getAuthToken()
    }

    /**
     * Same token handling as getCard, but continues into submitSetPin; a null token or failed
     * fetch ends at the listener.
     */
    override fun setPin(newPin: String, cardId: String,
                        listener: CardsService.SetPinListener) {
        Futures.addCallback(userAuthManager.getAuthToken(), object: FutureCallback<String> {
            override fun onSuccess(result: String?) {
                result?.let {
                    Timber.d("Fetched the auth token")
                    submitSetPin(it, newPin, cardId, listener)
                }
                        ?: listener.done(null,
                        CardsSdkException.createInternalServerException("Authtoken is null"))
            }

            override fun onFailure(t: Throwable) {
                Timber.d(t, "Exception in getting the auth token")
                listener.done(null, t)
            }
        }, MoreExecutors.directExecutor())
    }

    /**
     * Any API failure is wrapped in a CardsSdkException that keeps only the cause's message, plus
     * the fixed code "CARDS_ERR_001". On success the raw JsonObject is passed through with no
     * checks.
     */
    private fun makeFinalSetPinCall(authToken: String,
                                    request: SetPinRequest,
                                    cardId: String,
                                    listener: CardsService.SetPinListener) {
        Futures.addCallback(cardsApi.setPin(ifi, cardId, request, authToken),
                object: FutureCallback<JsonObject> {
            override fun onFailure(t: Throwable) {
                Timber.e("Exception in setting the card pin")
                listener.done(null, CardsSdkException(t.message,
                        "CARDS_ERR_001"))
            }

            override fun onSuccess(result: JsonObject?) {
                Timber.d("Successfully set the card pin")
                listener.done(result, null)
            }

        }, MoreExecutors.directExecutor())
    }


    /**
     * The token binds the card ID and the ephemeral public key (Base64 of its encoded form) under
     * the long-lived auth key's ES256 signature. Expiry is 300000 ms, or five minutes after the
     * device's current time. A failure here, such as a key unsuited to ES256, is caught by the
     * caller.
     */
    private fun createAuthJwt(authKeyPair: KeyPair,
                              ephemeralKeyPair: KeyPair,
                              cardID: String) : String {
        return Jwts.builder()
                .claim("cardID", cardID)
                .setExpiration(Date(System.currentTimeMillis() + 300000))
                .claim("clientPublicKey", Base64Utils.encode(ephemeralKeyPair.public.encoded))
                .signWith(authKeyPair.private, SignatureAlgorithm.ES256)
                .compact()
    }

    /**
     * These overloads register the SDK with the tenant token first and then run the token-only
     * versions, which fetch the auth token again.
     */
    override fun getCard(tenantAuthToken: String, cardID: String,
                         listener: CardsService.GetCardsListener) {
        registerSDK(tenantAuthToken)
        getCard(cardID, listener)
    }

    override fun setPin(tenantAuthToken: String, newPin: String, cardId: String,
                        listener: CardsService.SetPinListener) {
        registerSDK(tenantAuthToken)
        setPin(newPin, cardId, listener)
    }

    /**
     * Hashes the ECDH secret's encoded bytes with SHA-256 and keeps the first 16 of the 32 digest
     * bytes as the AES key. For example, a digest 0x00..0x1F yields the key 0x00..0x0F.
     */
    private fun deriveAesKey(key: SecretKey): ByteArray {
        val sha256 = MessageDigest.getInstance("SHA-256")
        val digest = sha256.digest(key.encoded)
        val sharedSecretKey = ByteArray(16)
        System.arraycopy(digest, 0, sharedSecretKey, 0, 16)
        return sharedSecretKey
    }

    /**
     * Every exit ends in one listener.done call: two early returns for missing keys, one for JWT
     * failure, and the rest from the API callback.
     */
    private fun getCardDetails(authToken: String,
                               ifi: String,
                               cardID: String,
                               listener: CardsService.GetCardsListener) {
        val authKeyPair = userAuthManager.getAuthKeyPair()
        // Without the stored auth key pair no JWT can be signed, so the call stops here.
        if (authKeyPair == null) {
            Timber.d("The keypair fetched from the authmanager is null")
            listener.done(null, SdkAuthException.createInternalSdkException(
                    "Keypair fetched from the userauthmanager is null. Please logout and setup the sdk again",
                    null, null))
            return
        }

        Timber.d("The public key is: " + Base64Utils.encode(authKeyPair.public.encoded))
        // A new ephemeral pair is made per call, so its private key is needed only to open this
        // one response.
        val ephemeralKeyPair = KeyUtil.generateEcKeyPair()

        if (ephemeralKeyPair == null) {
            Timber.d("The generated ephemeral key pair is null")
            listener.done(null, CardsSdkException.createInternalSdkException(
                    "Generated ephemeral keypair is null. Please try again"))
            return
        }

        // The JWT is built inside a try so a signing failure becomes a listener error and not a
        // thrown exception.
        val jwt = try {
            createAuthJwt(authKeyPair, ephemeralKeyPair, cardID)
        } catch (e: Exception) {
            listener.done(null, CardsSdkException.createInternalSdkException(
                    "Unable to create the auth data. Please try again"))
            return
        }
        // Re-parses the signed token with the auth public key, which also checks the signature,
        // only so the claims can be logged.
        Timber.d("The claims are : " + Jwts.parser()
                .setSigningKey(authKeyPair.public)
                .parseClaimsJws(jwt).body)
        // Sends the JWT together with the auth token; the response's sensitive view is expected to
        // be encrypted to the ephemeral key inside it.
        Futures.addCallback(cardsApi.getCards(ifi, cardID, jwt, authToken),
                object : FutureCallback<GetCardsResponse> {
            override fun onFailure(t: Throwable) {
                Timber.d(t, "Exception in triggering cards api")
                listener.done(null, CardsSdkException(t.message,
                        "CARDS_ERR_001"))
            }

            override fun onSuccess(cardsResponse: GetCardsResponse?) {
                // Checks go in order: response present, sensitive view present, algorithm is
                // exactly "ECDH" (case-sensitive), then the value and server public key are both
                // present. Each failed check gets its own error.
                cardsResponse?.let { response ->
                    Timber.d("The cards api response is: $response")
                    response.sensitiveView?.let { sensitiveView ->
                        val algo = sensitiveView.algo
                        if (algo != null && "ECDH".contentEquals(algo)) {
                            val value = sensitiveView.value
                            val serverPublicKeyString = value?.serverPublicKey
                            if (value != null && serverPublicKeyString != null) {
                                // The server public key arrives as Base64 without line wrapping,
                                // and the encrypted data and IV are decoded the same way further
                                // down.
                                val serverPublicKey = Base64.decode(serverPublicKeyString, Base64.NO_WRAP)
                                try {
                                    val serverEcPublicKey =
                                            KeyUtil.getECPublicKeyFromBytes(serverPublicKey)
                                    Timber.d("@Decrypt: The ephemeral public key is: ${Base64Utils.encode(ephemeralKeyPair.public.encoded)}")
                                    Timber.d("@Decrypt: The server public key is: $serverPublicKeyString")
                                    // ECDH pairs the server's public key with this call's
                                    // ephemeral private key; the server can form the same secret
                                    // from the client public key sent in the JWT.
                                    val sharedSecret = try {
                                        KeyUtil.getSharedSecretUsingECDH(serverEcPublicKey,
                                                ephemeralKeyPair.private)
                                    } catch (e: Exception) {
                                        val exception =
                                                CardsSdkException.createInternalSdkException(e.message)
                                        Timber.d(exception,
                                                "Exception in creating the dh shared secret")
                                        listener.done(null, exception)
                                        return
                                    }
                                    val aesKey = deriveAesKey(sharedSecret)
                                    Timber.d("@Decrypt: The encrypted data is: ${value.encryptedData}")
                                    Timber.d("@Decrypt: The iv data is: ${value.iv}")
                                    // Decrypts with the derived 16-byte key and the IV sent by the
                                    // server; bad Base64, a wrong key or bad padding all end up in
                                    // the catch.
                                    val decrypted = try {
                                        AESEncryption.decrypt(Base64.decode(value.encryptedData, Base64.NO_WRAP), aesKey,
                                                Base64.decode(value.iv, Base64.NO_WRAP))
                                    } catch (e: Exception) {
                                        val exception =
                                                CardsSdkException.createInternalSdkException(
                                                        e.message)
                                        Timber.e(exception, "Exception in decrypting the secret")
                                        listener.done(null, exception)
                                        return
                                    }
                                    // A null result from decrypt would throw here and be caught by
                                    // the outer catch, which reports it as an internal SDK error.
                                    val cardsJson = decrypted!!.toString(Charsets.UTF_8)
                                    // A failure to map onto CardDetails is only logged, so the
                                    // typed field can be left unset while the raw JSON below still
                                    // reaches the caller.
                                    try {
                                        response.cardDetails =
                                                gson.fromJson(cardsJson,
                                                        CardDetails::class.java)
                                    } catch (e: Exception) { // Kept this inside try catch to
                                        // ensure that we proceed to give the data.
                                        Timber.d(CardsSdkException.createInternalSdkException(
                                                e.message), "Exception in deserializing the card details")
                                    }
                                    // Failing to parse the plaintext as a JSON object at all is
                                    // fatal and ends the call with an error.
                                    try {
                                        response.rawCardDetails =
                                                gson.fromJson(cardsJson, JsonObject::class.java)
                                    } catch (e: Exception) {
                                        val exception =
                                                CardsSdkException.createInternalSdkException(e.message)
                                        Timber.e(exception, "Exception in deserializing the card details")
                                        listener.done(null, exception)
                                        return
                                    }
                                    Timber.d("## Finally the card details are fetched")
                                    listener.done(response, null)
                                } catch (e: Exception) {
                                    val exception =
                                            CardsSdkException.createInternalSdkException(
                                                    e.message)
                                    Timber.d(exception,
                                            "Exception in deserializing the server public key")
                                    listener.done(null, exception)
                                }
                            } else {
                                val exception =
                                        CardsSdkException.createInternalSdkException(
                                                "Server public key is not readable")
                                Timber.d(exception,
                                        "Unable to read the server public key from the payload")
                                listener.done(null, exception)
                            }
                        } else {
                            val exception = CardsSdkException.createInternalSdkException("Algorithm other than ECDH is not supported")
                            Timber.d(exception, "Not supporting algos other than ECDH for now")
                            listener.done(null, exception)
                        }
                        // Returns from onSuccess once a sensitive view has been handled, so the
                        // null-response error below is skipped.
                        return
                    }
                }
                // Reached both when the response is null and when it has no sensitive view; both
                // cases give this same message.
                listener.done(null, CardsSdkException.createInternalServerException(
                        "Invalid response: Response is null"))
            }
        }, MoreExecutors.directExecutor())
    }
}
