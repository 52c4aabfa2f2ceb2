/*
 * Reply to resource creation, parsed by Gson; every field is nullable, so a missing key leaves
 * that field null.
 */
package `in`.zeta.apollo.sdkauth.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateResourceResponse(
    @Expose @SerializedName("resourceJid") val resourceJID: String?,
    @Expose @SerializedName("dhPublicKey") val dhPublicKey: String?,
    @Expose @SerializedName("validTill") val validTill: Long?,
    @SerializedName("resourcePublicKeyCertEncoded") val resourcePublicKeyCertEncoded: String?
)
