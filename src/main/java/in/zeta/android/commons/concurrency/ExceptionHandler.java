/*
 * Callback that receives any Throwable a task raised, letting an executor report failures to one
 * place.
 */
package in.zeta.android.commons.concurrency;

public interface ExceptionHandler {
  void onException(Throwable t);
}
