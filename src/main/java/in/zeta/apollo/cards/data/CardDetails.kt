/*
 * Holds a card's plain details (PAN, CVV, expiry, virtual flag, creation time) as parsed by Gson,
 * with every field nullable.
 */
package `in`.zeta.apollo.cards.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Marked deprecated in favour of GetCardsResponse.rawCardDetails, which is an untyped JsonObject
 * rather than fixed fields.
 */
@Deprecated(message = "Use {@link #GetCardsResponse.rawCardDetails} instead")
data class CardDetails(
    @Expose @SerializedName(value = "cardID") val cardID: String?,
    @Expose @SerializedName(value = "pan") val pan: String?,
    @Expose @SerializedName(value = "cvv") val cvv: String?,
    @Expose @SerializedName(value = "expiry") val expiry: String?,
    @Expose @SerializedName(value = "isVirtual") val isVirtual: Boolean?,
    @Expose @SerializedName(value = "createdAt") val createdAt: String?,
)
