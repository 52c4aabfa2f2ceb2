/*
 * Holds a server public key, encrypted data and an IV as strings, all nullable when read by Gson.
 */
package `in`.zeta.apollo.cards.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SensitiveViewValue(
    @Expose @SerializedName(value = "serverPublicKey") val serverPublicKey: String?,
    @Expose @SerializedName(value = "encryptedData") val encryptedData: String?,
    @Expose @SerializedName(value = "iv") val iv: String?,
)
