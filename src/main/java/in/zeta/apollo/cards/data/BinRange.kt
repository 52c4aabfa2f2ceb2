/*
 * Gson-mapped pair of bin and range strings; either stays null when absent from JSON.
 */
package `in`.zeta.apollo.cards.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BinRange(
    @Expose @SerializedName(value = "bin") val bin: String?,
    @Expose @SerializedName(value = "range") val range: String?,
)
