/*
 * Gson-mapped request for setting a PIN: the new PIN and a Long nonce, both declared non-null.
 */
package `in`.zeta.apollo.cards.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SetPinRequest(
    @Expose @SerializedName(value = "newPin") val newPin: String,
    @Expose @SerializedName(value = "nonce") val nonce: Long,
)
