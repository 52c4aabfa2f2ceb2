/*
 * Shared string keys: a gate name and a @Named qualifier both used by CryptoModule, plus two
 * argument keys.
 */
package in.zeta.apollo.crypto;

public class UserAuthenticationConstants {

  public static final String GK_ENABLE_ON_DEMAND_USER_AUTH = "app.enable_on_demand_user_auth_v2";
  public static final String NAMED_USE_SECURED_STORE = "NAMED_USE_SECURED_STORE";
  public static final String ARG_SHOW_ZETA_LOGO = "ARG_SHOW_ZETA_LOGO";
  public static final String ARG_FINISH_AFTER_MIN_INCORRECT_ATTEMPTS = "ARG_FINISH_AFTER_MIN_INCORRECT_ATTEMPTS";
}
