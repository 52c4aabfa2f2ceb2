/*
 * Encodes and decodes version 0 encrypted payloads as Base64 of a byte layout. The layout is a
 * version byte, one index byte each for algorithm, mode and padding, a two-byte IV length, the IV,
 * then the ciphertext. getEncoded writes the fields in that order, and parse reads them back in
 * the same order into this object. The two methods must therefore change together.
 */
package in.zeta.android.commons.crypto.encryption;

import android.util.Base64;

import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

/*
Encoding scheme v0: Always base64 no wrap.
+--------+-------------+--------------------+---------+-----------+
| 1 byte | 3 bytes     | 2 bytes            | X bytes | remaining |
+--------+-------------+--------------------+---------+-----------+
|Version | Transformation IVLen Iv | Encrypted data |
+--------+-------------+--------------------+---------+-----------+
 */
public class EncryptedDataV0 extends EncryptedData {

  /**
   * These fields are not final because parse sets them after the no-argument constructor has run.
   */
  private CipherTransformation transformation;
  private byte[] iv;
  private byte[] rawEncryptedData;

  /**
   * Package-private; EncryptedDataFactory uses it to get an empty instance and then calls parse on
   * it.
   */
  EncryptedDataV0() {
    super(0);
  }

  public EncryptedDataV0(CipherTransformation transformation, byte[] iv, byte[] rawEncryptedData) {
    super(0);
    this.transformation = transformation;
    this.iv = iv;
    this.rawEncryptedData = rawEncryptedData;
  }

  @Override
  public String getEncoded() {
    // The buffer holds 6 header bytes plus the IV and ciphertext; a 16-byte IV and 32 bytes of
    // ciphertext allocate 54. Unlike CipherTransformation, this method needs mode and padding to
    // be non-null, or getIndex throws NullPointerException.
    ByteBuffer byteBuffer = ByteBuffer.allocate(6 + iv.length + rawEncryptedData.length)
        .put(getVersion())
        .put(transformation.getAlgorithm().getIndex())
        .put(transformation.getMode().getIndex())
        .put(transformation.getPadding().getIndex())
        .putShort((short) iv.length)
        .put(iv)
        .put(rawEncryptedData);

    // array() returns the whole backing array, and the allocation above is sized to exactly the
    // bytes written.
    return Base64.encodeToString(byteBuffer.array(), Base64.NO_WRAP);
  }

  @Override
  public EncryptedData parse(String encodedEncryptedData) {
    byte[] decoded = Base64.decode(encodedEncryptedData, Base64.NO_WRAP);
    ByteBuffer byteBuffer = ByteBuffer.wrap(decoded);

    // The version is checked first, so a payload in another format fails with
    // IllegalArgumentException before any field is read.
    Preconditions.checkArgument(byteBuffer.get() == 0, "not version 0 encoding");
    CipherAlgorithm algorithm = CipherAlgorithm.parse(byteBuffer.get());
    CipherMode mode = CipherMode.parse(byteBuffer.get());
    CipherPadding padding = CipherPadding.parse(byteBuffer.get());
    transformation = new CipherTransformation(algorithm, mode, padding);

    // The IV length is read as a big-endian short, as putShort wrote it, so only IVs of up to
    // 32767 bytes read back correctly. If fewer bytes remain than the length says, get throws
    // BufferUnderflowException.
    byte[] ivBytes = new byte[byteBuffer.getShort()];
    byteBuffer.get(ivBytes);
    iv = ivBytes;

    // Everything after the IV is taken as ciphertext, because the format stores no length for it.
    byte[] rawEncryptedDataBytes = new byte[byteBuffer.remaining()];
    byteBuffer.get(rawEncryptedDataBytes);
    rawEncryptedData = rawEncryptedDataBytes;

    return this;
  }

  @Override
  public CipherTransformation getTransformation() {
    return transformation;
  }

  @Override
  public byte[] getIv() {
    return iv;
  }

  @Override
  public byte[] getRawEncryptedData() {
    return rawEncryptedData;
  }
}
