/*
 * Wraps one ExceptionReportingScheduledExecutor built from a Builder's name, size, priority and
 * handler, and passes it work: after a delay, at once, or through the plain Executor methods. Its
 * threads come from NamedThreadFactory, so they are numbered per pool and are daemons. shutdown
 * stops that one executor.
 */
package in.zeta.android.commons.concurrency;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named pool of scheduled threads. Whatever a task throws goes to the pool's ExceptionHandler.
 */
public class ThreadPoolService implements Executor {

    private final ExceptionReportingScheduledExecutor executor;

    private ThreadPoolService(Builder builder) {
        // Builder values are read only here, so changing the Builder after build() doesn't change
        // this pool.
        executor = new ExceptionReportingScheduledExecutor(builder.poolSize,
                new NamedThreadFactory(builder.name, builder.priority), builder.exceptionHandler);
    }

    public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return executor.schedule(task, delay, unit);
    }

    public ScheduledFuture<?> schedule(Runnable task) {
        // A zero-millisecond delay runs the task as soon as a pool thread is free, and a
        // ScheduledFuture is still returned.
        return schedule(task, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }

    public Executor executor() {
        // Returns the underlying executor itself, so tasks given to it skip this wrapper but run
        // on the same threads.
        return executor;
    }

    public void shutdown() {
        executor.shutdown();
    }

    /**
     * Threads are called "name-1", "name-2", ..., carry the pool's priority and don't keep the
     * process alive.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final int priority;
        /**
         * Starts at 0 and is incremented before use, so the first thread is name-1.
         */
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String name, int priority) {
            this.name = name;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setPriority(priority);
            thread.setDaemon(true);
            return thread;
        }
    }

    public static class Builder {
        private final String name;
        /**
         * Defaults are one thread at normal priority, and a null handler unless
         * setExceptionHandler is called.
         */
        private int poolSize = 1;
        private int priority = Thread.NORM_PRIORITY;
        private ExceptionHandler exceptionHandler;

        public Builder(String name) {
            this.name = name;
        }

        public Builder setPoolSize(int poolSize) {
            this.poolSize = poolSize;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setExceptionHandler(ExceptionHandler exceptionHandler) {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        public ThreadPoolService build() {
            return new ThreadPoolService(this);
        }
    }
}
