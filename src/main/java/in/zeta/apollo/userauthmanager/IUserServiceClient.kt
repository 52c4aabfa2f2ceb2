/*
 * Contract for registering a public key certificate; the future may complete with a null
 * certificate.
 */
package `in`.zeta.apollo.userauthmanager

import com.google.common.util.concurrent.ListenableFuture

import `in`.zeta.apollo.signatory.model.PublicKeyCertificate

interface IUserServiceClient {
  fun addPublicKey(publicKeyCertificate: PublicKeyCertificate): ListenableFuture<PublicKeyCertificate?>
}
