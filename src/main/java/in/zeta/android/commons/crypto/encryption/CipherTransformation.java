/*
 * Represents a JCE transformation as an algorithm, an optional mode and an optional padding. It
 * converts to and from the slash-separated form, such as AES/CTR/NoPadding.
 * getTransformationString leaves out null parts, and parse maps each segment back to a constant by
 * its enum name.
 */
package in.zeta.android.commons.crypto.encryption;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class CipherTransformation {
  private final CipherAlgorithm algorithm;
  private final CipherMode mode;
  private final CipherPadding padding;

  public CipherTransformation(CipherAlgorithm algorithm, CipherMode mode, CipherPadding padding) {
    this.algorithm = algorithm;
    this.mode = mode;
    this.padding = padding;
  }

  public String getTransformationString() {
    ArrayList<String> parts = new ArrayList<>(3);
    parts.add(algorithm.name());
    // A null mode or padding is left out, so new CipherTransformation(RSA, null, null) yields
    // "RSA".
    if (mode != null) {
      parts.add(mode.name());
    }
    if (padding != null) {
      parts.add(padding.name());
    }
    return joinParts("/", parts);
  }

  private String joinParts(String separator, List<String> parts) {
    // String.join is available only from API 26 (O), so older releases join the parts by hand.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return String.join("/", parts);
    } else {
      StringBuilder stringBuilder = new StringBuilder();
      for (String part : parts) {
        // Each part is followed by the separator, so AES and CTR become "AES/CTR/", and the
        // trailing separator is cut off below.
        stringBuilder.append(part).append(separator);
      }
      // Guards the substring below, which would get an end index of -1 on an empty builder.
      if (stringBuilder.length() == 0) {
        return "";
      }
      return stringBuilder.toString().substring(0, stringBuilder.length() - 1);
    }
  }


  public static CipherTransformation parse(String cipherTransformationString) {
    // Segments after the third are ignored. valueOf is case-sensitive and throws
    // IllegalArgumentException for a name that matches no constant.
    String[] parts = cipherTransformationString.split("/");
    CipherAlgorithm algorithm = CipherAlgorithm.valueOf(parts[0]);
    CipherMode mode = parts.length > 1 ? CipherMode.valueOf(parts[1]) : null;
    CipherPadding padding = parts.length > 2 ? CipherPadding.valueOf(parts[2]) : null;
    return new CipherTransformation(algorithm, mode, padding);
  }

  public CipherAlgorithm getAlgorithm() {
    return algorithm;
  }

  public CipherMode getMode() {
    return mode;
  }

  public CipherPadding getPadding() {
    return padding;
  }
}
