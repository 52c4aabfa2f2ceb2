/*
 * Gives callers one shared background executor backed by a ThreadPoolService built with one thread
 * and background priority. Throwables passed to its exception handler are logged instead of being
 * lost.
 */
package in.zeta.android.commons.util;

import android.util.Log;

import in.zeta.android.commons.concurrency.ExceptionHandler;
import in.zeta.android.commons.concurrency.MultiThreadingConstants;
import in.zeta.android.commons.concurrency.ThreadPoolService;

import java.util.concurrent.Executor;

public class BgExecutor {

    /**
     * Static, so it is built when the class first loads and shared by every caller of executor().
     */
    private static final ThreadPoolService threadPool = new ThreadPoolService.Builder("bg-common-util-thread")
            .setPoolSize(1).setPriority(MultiThreadingConstants.BACKGROUND_THREAD_PRIORITY)
            .setExceptionHandler(new LoggingExceptionHandler())
            .build();

    public static Executor executor() {
        return threadPool.executor();
    }

    /**
     * Logs each throwable it receives with Log.e under the BgExecutorException tag.
     */
    private static class LoggingExceptionHandler implements ExceptionHandler {
        @Override
        public void onException(Throwable throwable) {
            Log.e("BgExecutorException", "exception in bg-common-util-thread", throwable);
        }
    }
}
