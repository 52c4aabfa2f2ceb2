/*
 * Thread priority values shared across the app's pools. Analytics and file logging reuse the
 * lowest value of 1, background work uses 5, and app init, main and network work share 6.
 */
package in.zeta.android.commons.concurrency;

public class MultiThreadingConstants {
    public static final int LOW_PRIORITY = 1;
    public static final int ANALYTICS_THREAD_PRIORITY = LOW_PRIORITY;
    public static final int FILE_LOGGING_THREAD_PRIORITY = LOW_PRIORITY;
    public static final int BACKGROUND_THREAD_PRIORITY = 5;
    public static final int APP_INIT_THREAD_PRIORITY = 6;
    public static final int MAIN_THREAD_PRIORITY = 6;
    public static final int NETWORK_THREAD_PRIORITY = 6;
}
