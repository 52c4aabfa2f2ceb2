/*
 * Wraps a KeyPair and exposes its keys either as objects or as Base64 strings of their encoded
 * forms. It also gives a Base64 identifier that PublicKeyIdentifierComputer derives from the
 * encoded public key.
 */
package in.zeta.android.commons.crypto;

import android.util.Base64;

import in.zeta.android.commons.crypto.util.PublicKeyIdentifierComputer;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public class KeyPairWrapper {
  private final KeyPair keyPair;

  public KeyPairWrapper(KeyPair keyPair) {
    this.keyPair = keyPair;
  }

  public KeyPair getKeyPair() {
    return keyPair;
  }

  public PrivateKey getPrivateKey() {
    return keyPair.getPrivate();
  }

  public PublicKey getPublicKey() {
    return keyPair.getPublic();
  }

  public String getBase64EncodedPublicKey() {
    // NO_WRAP emits the Base64 text on one line with no line breaks, so the string can be embedded
    // as it is.
    return Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
  }

  public String getBase64EncodedPrivateKey() {
    return Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
  }

  public String getPublicKeyIdentifier() {
    // The identifier is computed from the same encoded public key bytes as above and then
    // Base64-encoded in the same one-line form.
    byte[] digest = PublicKeyIdentifierComputer.computePublicKeyIdentifier(keyPair.getPublic().getEncoded());
    return Base64.encodeToString(digest, Base64.NO_WRAP);
  }
}
