/*
 * Base for encrypted payloads. Each one carries a transformation, an IV, the ciphertext and a
 * one-byte format version, and can encode itself to a string and parse one back.
 */
package in.zeta.android.commons.crypto.encryption;

public abstract class EncryptedData {
  private final byte version;

  EncryptedData(int version) {
    // The version is narrowed to a byte because EncryptedDataV0 writes it as the first byte of the
    // encoding.
    this.version = (byte) version;
  }

  public abstract CipherTransformation getTransformation();

  public abstract byte[] getIv();

  public abstract byte[] getRawEncryptedData();

  public abstract String getEncoded();

  /**
   * In EncryptedDataV0, parse fills the receiver's fields and returns the receiver itself.
   */
  public abstract EncryptedData parse(String encoded);

  public byte getVersion() {
    return version;
  }
}
