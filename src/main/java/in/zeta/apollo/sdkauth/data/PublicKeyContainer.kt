/*
 * Public key wrapper nested in CreateResourceRequest; algorithm defaults to EC whenever the Kotlin
 * constructor call omits it.
 */
package `in`.zeta.apollo.sdkauth.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PublicKeyContainer(
    @Expose @SerializedName("base64EncodedPublicKey") private val base64EncodedPublicKey: String,
    @Expose @SerializedName("algorithm") private val algorithm: String = "EC"
)
