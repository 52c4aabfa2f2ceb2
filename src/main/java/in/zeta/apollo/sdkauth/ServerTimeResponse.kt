/*
 * Holds the server's current time as epoch milliseconds, parsed from the time endpoint.
 */
package `in`.zeta.apollo.sdkauth

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ServerTimeResponse(
    @Expose
    @SerializedName("serverEpochTimeInMs")
    val serverEpochTimeInMs: Long
)
