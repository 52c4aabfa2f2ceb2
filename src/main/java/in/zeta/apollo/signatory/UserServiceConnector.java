/*
 * Takes a public key string and asynchronously returns the PublicKeyCertificate issued for it.
 */
package in.zeta.apollo.signatory;

import com.google.common.util.concurrent.ListenableFuture;

import in.zeta.apollo.signatory.model.PublicKeyCertificate;

public interface UserServiceConnector {

  ListenableFuture<PublicKeyCertificate> addPublicKey(String publicKey);
}
