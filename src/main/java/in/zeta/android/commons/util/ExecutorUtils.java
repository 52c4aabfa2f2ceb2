/*
 * Gives an Executor that posts each task to one Handler on the main Looper, made once when the
 * class loads.
 */
package in.zeta.android.commons.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class ExecutorUtils {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private ExecutorUtils() {
    }

    /**
     * Runs each task on the main thread.
     */
    public static Executor uiExecutor() {
        return UI_HANDLER::post;
    }
}
