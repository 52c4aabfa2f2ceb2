/*
 * Asynchronous card operations; each one takes the IFI and card ID that form the request path and
 * returns a future holding the parsed response.
 */
package `in`.zeta.apollo.cards

import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.JsonObject
import `in`.zeta.apollo.cards.data.GetCardsResponse
import `in`.zeta.apollo.cards.data.SetPinRequest

internal interface CardsApi {

    fun getCards(zetaIfi: String, cardID: String, jwt: String, authToken: String): ListenableFuture<GetCardsResponse>

    fun setPin(zetaIfi: String, cardID: String, request: SetPinRequest, authToken: String): ListenableFuture<JsonObject>
}
