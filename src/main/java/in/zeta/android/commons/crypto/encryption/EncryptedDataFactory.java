/*
 * Picks the EncryptedData format from the first byte of the decoded data, then lets that format
 * parse the whole string.
 */
package in.zeta.android.commons.crypto.encryption;

import android.util.Base64;

public class EncryptedDataFactory {
  public static EncryptedData get(String encodedData) {
    // The string is decoded here only to read the version, and the chosen parser decodes it again.
    // Input that decodes to no bytes throws ArrayIndexOutOfBoundsException.
    byte version = Base64.decode(encodedData, Base64.NO_WRAP)[0];
    switch (version) {
      case 0:
        return new EncryptedDataV0().parse(encodedData);
      default:
        // Any version other than 0 is rejected with UnsupportedOperationException.
        throw new UnsupportedOperationException("EncryptedData version " + version + " is not supported");
    }
  }
}
