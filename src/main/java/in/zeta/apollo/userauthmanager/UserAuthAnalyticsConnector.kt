package `in`.zeta.apollo.userauthmanager

import android.os.Bundle

/**
 * Receives auth analytics events; both the event name and its data may be null.
 */
interface UserAuthAnalyticsConnector {

  /**
   * Logs an analytics event
   *
   * @param eventName caller should set their own event name
   * @param eventData data of the event
   */
  fun logEvent(eventName: String?, eventData: Bundle?)
}
