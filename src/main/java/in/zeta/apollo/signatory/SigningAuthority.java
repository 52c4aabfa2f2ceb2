/*
 * Contract for signing with a managed key pair: asynchronous signing, a synchronous variant given
 * explicit keys, and listeners told whether an encrypted private key reached its store.
 */
package in.zeta.apollo.signatory;

import com.google.common.util.concurrent.ListenableFuture;

import java.security.PrivateKey;

public interface SigningAuthority {

  String getCreatedPublicKey();

  boolean isPublicKeyDataPresent();

  ListenableFuture<String> sign(byte[] data);

  String sign(byte[] data, String publicKey, PrivateKey privateKey);

  ListenableFuture<PrivateKey> getPlainEncryptedKey();

  boolean canSignUsingEncryptedPrivateKey();

  void addEncryptedPrivateKeyListener(EncryptedPrivateKeyListener encryptedPrivateKeyListener);

  void clearStoredKeyPairs();

  interface EncryptedPrivateKeyListener {
    void onEncryptedPrivateKeyAddedToStore();

    void onEncryptedPrivateKeyAddFailed(Throwable throwable);
  }
}
