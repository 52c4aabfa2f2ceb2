/*
 * Assigns each padding scheme a one-byte index and resolves indices back to constants through a
 * lookup map built when the class loads.
 */
package in.zeta.android.commons.crypto.encryption;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

public enum CipherPadding {
  NoPadding(0),
  PKCS5Padding(1),
  PKCS1Padding(2);

  private final byte index;

  CipherPadding(int index) {
    this.index = (byte) index;
  }

  public byte getIndex() {
    return index;
  }

  /**
   * Building this map rejects duplicate indices, so a new constant needs an index that no other
   * constant uses.
   */
  private static final Map<Byte, CipherPadding> indexMap = Maps.uniqueIndex(
      Arrays.asList(CipherPadding.values()), CipherPadding::getIndex
  );

  /**
   * For example, parse((byte) 1) gives PKCS5Padding, and any byte outside 0 to 2 throws
   * IllegalStateException.
   */
  public static CipherPadding parse(byte index) {
    if (!indexMap.containsKey(index)) {
      throw new IllegalStateException("Index not valid: " + index);
    }
    return indexMap.get(index);
  }
}
