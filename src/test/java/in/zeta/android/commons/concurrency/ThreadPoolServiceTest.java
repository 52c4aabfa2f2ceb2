/*
 * Checks that an exception thrown by a delayed task reaches the handler given to the Builder.
 */
package in.zeta.android.commons.concurrency;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class ThreadPoolServiceTest {

    @Test
    public void whatATaskThrowsGoesToTheExceptionHandler() throws Exception {
        CompletableFuture<Throwable> reported = new CompletableFuture<>();
        ThreadPoolService pool = new ThreadPoolService.Builder("reporting").setPoolSize(1).setPriority(5)
                .setExceptionHandler(reported::complete).build();
        pool.schedule(() -> {
            throw new IllegalStateException("boom");
        }, 10, TimeUnit.MILLISECONDS);
        // The five-second wait fails the test with TimeoutException if the handler is never
        // called.
        assertEquals("boom", reported.get(5, TimeUnit.SECONDS).getMessage());
        pool.shutdown();
    }
}
