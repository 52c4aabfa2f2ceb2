/*
 * Session reply parsed by Gson, carrying the session JID, id, auth token and validTill; any
 * missing key leaves its field null.
 */
package `in`.zeta.apollo.sdkauth.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateSessionResponse(
    @Expose @SerializedName("userSessionJid") val userSessionJid: String?,
    @Expose @SerializedName("id") val id: String?,
    @Expose @SerializedName("authToken") val authToken: String?,
    @Expose @SerializedName("validTill") val validTill: Long?
)
