/*
 * Gives each block cipher mode a one-byte index for encoded data. parse maps a byte back to its
 * mode through a map built once when the class loads.
 */
package in.zeta.android.commons.crypto.encryption;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

public enum CipherMode {
  CBC(0),
  ECB(1),
  GCM(2),
  OFB(3),
  CTR(4);

  private final byte index;

  CipherMode(int index) {
    this.index = (byte) index;
  }

  public byte getIndex() {
    return index;
  }

  /**
   * The map is keyed by Byte; the byte passed to parse is autoboxed for the lookup, and duplicate
   * indices would fail when the class loads.
   */
  private static final Map<Byte, CipherMode> indexMap = Maps.uniqueIndex(
      Arrays.asList(CipherMode.values()), CipherMode::getIndex
  );

  /**
   * For example, parse((byte) 4) returns CTR, while parse((byte) 5) throws IllegalStateException.
   */
  public static CipherMode parse(byte index) {
    if (!indexMap.containsKey(index)) {
      throw new IllegalStateException("Index not valid: " + index);
    }
    return indexMap.get(index);
  }
}
