/*
 * Pairs each supported elliptic curve with a short numeric id and its standard name; prime256v1,
 * with id 1, is the only entry.
 */
package in.zeta.android.commons.crypto;

public enum EcCurve {
  PRIME_256_V1((short) 1, "prime256v1");
  private final short id;
  private final String curveName;

  EcCurve(short id, String curveName) {
    this.id = id;
    this.curveName = curveName;
  }

  public short getId() {
    return this.id;
  }

  public String getCurveName() {
    return this.curveName;
  }
}
