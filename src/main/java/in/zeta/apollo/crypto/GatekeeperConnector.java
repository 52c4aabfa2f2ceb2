/*
 * Single-method contract mapping a gate name and a fallback boolean to a boolean.
 */
package in.zeta.apollo.crypto;

public interface GatekeeperConnector {
  boolean isEnabled(String gkName, boolean defaultValue);
}
