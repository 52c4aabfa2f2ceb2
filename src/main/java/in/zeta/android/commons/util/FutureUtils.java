/*
 * Helpers around Guava ListenableFuture for timeouts, callbacks on ExecutorUtils.uiExecutor() and
 * chaining. Timeouts use one shared single-thread scheduler. makeTimeoutFuture races the source
 * against a scheduled TimeoutException on a separate SettableFuture, while
 * getFutureWithCancelOnTimeout cancels the source itself. The UI callback helpers wrap one of
 * these with a default of 15 seconds. interceptedFuture and handledFuture wrap a future to observe
 * its outcome or turn a failure into a null value.
 */
package in.zeta.android.commons.util;

import com.google.common.base.Function;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class FutureUtils {

    /**
     * Every timeout task from every caller queues on this one thread, so they fire one after
     * another.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Returns a listenable future that returns an exception if the task
     * fails to complete in the specified timeout
     */
    @Deprecated
    public static <T> ListenableFuture<T> makeTimeoutFuture(final ListenableFuture<T> future,
                                                            long timeout,
                                                            TimeUnit unit) {
        // Separate from the source, so the source is not cancelled on timeout and keeps running;
        // whichever of the source or the timer finishes first settles this future, and the later
        // set is ignored.
        final SettableFuture<T> result = SettableFuture.create();

        // The timer is not cancelled when the source finishes first; it still fires later, and its
        // setException then has no effect.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                result.setException(new TimeoutException());
            }
        }, timeout, unit);

        // Direct executor, so the proxy runs on whichever thread completes the source.
        Futures.addCallback(future, makeProxyListener(result), MoreExecutors.directExecutor());

        return result;
    }

    /**
     * Returns the same future it was given; if it is still pending when the timeout elapses it
     * becomes cancelled, and callbacks then get a CancellationException in onFailure.
     */
    public static <T> ListenableFuture<T> getFutureWithCancelOnTimeout(final ListenableFuture<T> future,
            long timeout,
            TimeUnit unit) {
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // False means a running task is not interrupted; cancelling a future that is
                // already done has no effect.
                future.cancel(false);
            }
        }, timeout, unit);

        return future;
    }

    public static <T> ListenableFuture<T> makeTimeoutFuture(ListenableFuture<T> future) {
        //Default Timeout Policy : 15 seconds;

        return makeTimeoutFuture(future, 15, TimeUnit.SECONDS);
    }

    public static <T> ListenableFuture<T> makeTimeoutFuture(ListenableFuture<T> future, long timeoutInSeconds) {
        // Timeout is in seconds, so a value of 30 waits 30 seconds before the TimeoutException.
        return makeTimeoutFuture(future, timeoutInSeconds, TimeUnit.SECONDS);
    }

    @Deprecated
    public static <T> void addUICallback(ListenableFuture<T> future, FutureCallback<T> callback) {
        // A timeout reaches the callback's onFailure on the UI executor as a TimeoutException.
        Futures.addCallback(makeTimeoutFuture(future, 15, TimeUnit.SECONDS), callback, ExecutorUtils.uiExecutor());
    }

    public static <T> void addUICallbackWithCancelTaskOnTimeout(ListenableFuture<T> future, FutureCallback<? super T> callback) {
        // Uses the 15-second default timeout.
        addUICallbackWithCancelTaskOnTimeout(future, callback, 15);

    }

    public static <T> void addUICallbackWithCancelTaskOnTimeout(ListenableFuture<T> future,
            FutureCallback<? super T> callback, long timeoutSeconds) {
        // Wraps the future so it is cancelled after timeoutSeconds, then runs the callback on the
        // UI executor; a timeout arrives in onFailure as a CancellationException.
        Futures.addCallback(getFutureWithCancelOnTimeout(future, timeoutSeconds, TimeUnit.SECONDS), callback,
                ExecutorUtils
                        .uiExecutor());

    }

    /**
     * Copies the outcome of the future it is attached to into settableFuture; makeTimeoutFuture
     * uses it to forward the source's result or failure.
     */
    public static <T> FutureCallback<T> makeProxyListener(final SettableFuture<T> settableFuture) {
        return new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                settableFuture.set(result);
            }

            @Override
            public void onFailure(Throwable t) {
                settableFuture.setException(t);
            }
        };
    }

    public static <I, O> ListenableFuture<O> transformWithBgExecutor(final ListenableFuture<I> future,
            final Function<? super I, ? extends O> function) {
        // The function runs on BgExecutor's thread; a failed source skips the function and passes
        // its failure on.
        return Futures.transform(future, function, BgExecutor.executor());
    }

    /**
     * Lets a caller observe the outcome first: the passthrough callback runs before result is
     * completed, so code chained on result runs after it.
     */
    public static <T> ListenableFuture<T> interceptedFuture(final ListenableFuture<T> future,
            final FutureCallback<T> futurePassthroughCallback) {
        final SettableFuture<T> result = SettableFuture.create();

        Futures.addCallback(future, new FutureCallback<T>() {
            @Override
            public void onSuccess(T o) {
                futurePassthroughCallback.onSuccess(o);
                result.set(o);
            }

            @Override
            public void onFailure(Throwable throwable) {
                futurePassthroughCallback.onFailure(throwable);
                // The same throwable is forwarded, so callers of result see the original failure.
                result.setException(throwable);
            }
        }, MoreExecutors.directExecutor());

        return result;
    }

    /**
     * Converts a failure of the source into a logged null, so the function always runs and gets
     * either the value or null.
     */
    public static <I, O> ListenableFuture<O> handledFuture(ListenableFuture<I> future,
            final Function<I, O> function) {
        // Catching Throwable covers any exception type the source fails with.
        final ListenableFuture<I> exceptionHandledFuture = Futures.catching(future, Throwable.class,
                new Function<Throwable, I>() {

                    @Override
                    public I apply(Throwable input) {
                        return handleException(input);
                    }

                    private I handleException(Throwable t) {
                        Timber.e(t);

                        // Null replaces the failure, so the function passed to handledFuture must
                        // accept null input.
                        return null;
                    }
                }, MoreExecutors.directExecutor());

        // Direct executor, so the function runs on the thread that completes the source or the
        // fallback.
        return Futures.transform(exceptionHandledFuture, function, MoreExecutors.directExecutor());
    }

}
