/*
 * Holds a PrivateKey so signing code can pass it around and drop it after use.
 */
package in.zeta.apollo.signatory;

import java.security.PrivateKey;
import java.util.Arrays;

public class PrivateKeyWrapper {

  private PrivateKey privateKey;

  public PrivateKeyWrapper(PrivateKey privateKey) {
    this.privateKey = privateKey;
  }

  public PrivateKey getPrivateKey() {
    return privateKey;
  }

  /**
   * Zero-fills the array getEncoded returns and clears the reference, so getPrivateKey then
   * returns null.
   */
  public void flushData() {
    byte[] encoded = privateKey.getEncoded();
    Arrays.fill(encoded, (byte) 0);
    privateKey = null;
  }

}
