/*
 * Pairs an algorithm name with the encrypted payload that SensitiveViewValue holds, both nullable.
 */
package `in`.zeta.apollo.cards.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SensitiveView(
    @Expose @SerializedName(value = "algo") val algo: String?,
    @Expose @SerializedName(value = "value") val value: SensitiveViewValue?,
)
