/*
 * Models one card record parsed from JSON by Gson: its identifiers, card type, masked PAN, status
 * and BIN range, plus a SensitiveView carrying encrypted data. Only cardDetails and rawCardDetails
 * are var, so only they can be replaced after parsing.
 */
package `in`.zeta.apollo.cards.data

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A data class compares the vectors array by reference in equals and hashCode, so two responses
 * whose arrays hold the same strings are still unequal.
 */
data class GetCardsResponse(
    @Expose @SerializedName(value = "crn") val crn: String?,
    @Expose @SerializedName(value = "cardType") val cardType: String?,
    @Expose @SerializedName(value = "maskedPan") val maskedPan: String?,
    @Expose @SerializedName(value = "cardStatus") val cardStatus: String?,
    @Expose @SerializedName(value = "binRange") val binRange: BinRange?,
    @Expose @SerializedName(value = "vectors") val vectors: Array<String>?,
    @Expose @SerializedName(value = "headers") val headers: String?,
    @Expose @SerializedName(value = "sensitiveView") val sensitiveView: SensitiveView?,
    @Expose @SerializedName(value = "cardDetails") var cardDetails: CardDetails?,
    @Expose @SerializedName(value = "rawCardDetails") var rawCardDetails: JsonObject?,
)
