package `in`.zeta.apollo.cards

import com.google.gson.JsonObject
import `in`.zeta.apollo.cards.data.GetCardsResponse

/**
 * Class to provide access to Card related API's.
 *
 */
interface CardsService {

    fun registerSDK(tenantAuthToken: String)

    /**
     * Takes the tenant token on every call; the three-argument overload does not.
     */
    @Deprecated("Use setPin(newPin, cardId, listener) for better performance. Deprecated since v1.0.0-beta12")
    fun setPin(tenantAuthToken: String, newPin: String, cardId: String, listener: SetPinListener)

    /**
     * This method associates card changes pin for the card with provided id.
     * The result is delivered to the listener's `done` callback.
     *
     * @param newPin New pin which needs to be updated.
     * @param cardId ID of card that is associated with the user.
     * @param listener [SetPinListener]
     */
    fun setPin(newPin: String, cardId: String, listener: SetPinListener)

    /**
     * This method returns the requested card information i.e. whose ID is passed
     * as an argument.
     *
     * @param cardID ID of card that is associated with the user.
     * @param listener [GetCardsListener]. Returns a [GetCardsResponse] instance on success.
     */
    fun getCard(cardID: String, listener: GetCardsListener)

    /**
     * Same as getCard(cardID, listener), but with the tenant token passed on every call.
     */
    @Deprecated("Use getCard(cardID, listener) for better performance. Deprecated since v1.0.0-beta12")
    fun getCard(tenantAuthToken: String, cardID: String, listener: GetCardsListener)

    fun logout()

    /**
     * done receives a result and a nullable error, so check exp before using response.
     */
    interface SetPinListener {
        fun done(response: JsonObject?, exp: Throwable?)
    }

    /**
     * done receives a result and a nullable error, so check exp before using response.
     */
    interface GetCardsListener {
        fun done(response: GetCardsResponse?, exp: Throwable?)
    }
}
