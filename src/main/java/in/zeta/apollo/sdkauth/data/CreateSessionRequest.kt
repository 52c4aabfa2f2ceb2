/*
 * Request body for opening a session, serialized by Gson under each @SerializedName key. It
 * carries authData along with the app, tenant and platform identifiers.
 */
package `in`.zeta.apollo.sdkauth.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import `in`.zeta.android.commons.util.uainfo.UAInfo

/**
 * Fields are private and read only through serialization; userAgent keeps its name, but sdkVersion
 * is sent under the key version.
 */
data class CreateSessionRequest(
    @Expose @SerializedName("authData") private val authData: String,
    @Expose @SerializedName("apiKey") private val apiKey: String,
    @Expose @SerializedName("sdkName") private val sdkName: String,
    @Expose @SerializedName("appId") private val appId: String,
    @Expose @SerializedName("userAgent") private val userAgent: UAInfo,
    @Expose @SerializedName("tenantId") private val tenantId: Long,
    @Expose @SerializedName("projectId") private val projectId: Long,
    @Expose @SerializedName("platform") private val platform: String,
    @Expose @SerializedName("version") private val sdkVersion: String
)
