package in.zeta.apollo.cards;

import in.zeta.android.commons.concurrency.ExceptionHandler;

/**
 * A {@link ExceptionHandler} implementation to handle exception occurred in the background pool
 */
public class BackgroundPoolExceptionHandler implements ExceptionHandler {

    /**
     * Receives exceptions from the background pool; they are ignored.
     *
     * @param e {@link Throwable} exception occurred
     */
    @Override
    public void onException(Throwable e) {
    }
}
