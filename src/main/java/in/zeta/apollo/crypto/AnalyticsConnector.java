/*
 * Single-method sink that takes a named analytics event with a Bundle of parameters.
 */
package in.zeta.apollo.crypto;

import android.os.Bundle;

public interface AnalyticsConnector {
  void logEvent(String event, Bundle params);
}
