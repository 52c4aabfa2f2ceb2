/*
 * String constants that name two gates, looked up by these exact strings.
 */
package in.zeta.apollo.crypto;

public class CryptoGatekeepers {

  public static final String CLEAR_CRYPTO_STORE = "android_clear_crypto_store";

  public static final String DEVICE_LOCK_KEY_DISABLE_USER_AUTH = "android_device_lock_key_disable_user_auth";
}
