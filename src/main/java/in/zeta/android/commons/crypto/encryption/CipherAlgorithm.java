/*
 * Maps each cipher algorithm to a one-byte index for use in encoded data. parse turns an index
 * back into its constant through a map built once when the class loads.
 */
package in.zeta.android.commons.crypto.encryption;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

public enum CipherAlgorithm {
  AES(0),
  DES(1),
  DESede(2),
  RSA(3);

  private final byte index;

  CipherAlgorithm(int index) {
    this.index = (byte) index;
  }

  public byte getIndex() {
    return index;
  }

  /**
   * uniqueIndex throws IllegalArgumentException at class load if two constants share an index, so
   * indices must stay distinct.
   */
  private static final Map<Byte, CipherAlgorithm> indexMap = Maps.uniqueIndex(
      Arrays.asList(CipherAlgorithm.values()), CipherAlgorithm::getIndex
  );

  public static CipherAlgorithm parse(byte index) {
    // An unknown byte, for example 7, throws IllegalStateException instead of returning null.
    if (!indexMap.containsKey(index)) {
      throw new IllegalStateException("Index not valid: " + index);
    }
    return indexMap.get(index);
  }
}
