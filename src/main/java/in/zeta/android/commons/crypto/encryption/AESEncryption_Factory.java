/*
 * Supplies AESEncryption through a single enum constant. Each get() builds a new AESEncryption,
 * which holds no fields.
 */
package in.zeta.android.commons.crypto.encryption;

import dagger.internal.Factory;

public enum AESEncryption_Factory implements Factory<AESEncryption> {

  INSTANCE;

  @Override
  public AESEncryption get() {
    return new AESEncryption();
  }

  public static Factory<AESEncryption> create() {
    return INSTANCE;
  }
}
