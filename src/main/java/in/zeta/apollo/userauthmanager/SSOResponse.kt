/*
 * Gson model of an SSO login reply: fields read the JSON keys in their annotations, so
 * serverPublicKey comes from "transientPublicKey", and the unannotated isSoftLogin uses its own
 * name.
 */
package `in`.zeta.apollo.userauthmanager

import com.google.gson.annotations.SerializedName

import `in`.zeta.apollo.signatory.model.PublicKeyCertificate

internal data class SSOResponse(
  @SerializedName("authToken")
  val authToken: String?,
  @SerializedName("resourceJID")
  val resourceJID: String?,
  @SerializedName("validTill")
  val validTill: Long,
  @SerializedName("certificate")
  val certificate: PublicKeyCertificate?,
  @SerializedName("transientPublicKey")
  val serverPublicKey: String?,
  var isSoftLogin: Boolean,
)
