package in.zeta.apollo.crypto;

import android.os.SystemClock;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeUnit;

/**
 * Base for authenticating the user by PIN or device lock. Results go to the single listener set
 * through setAuthenticationStateListener.
 */
public abstract class AuthenticationManager {

  protected AuthenticationStateListener authenticationStateListener;
  /**
   * Zero means no device lock attempt is recorded. Otherwise it holds an elapsedRealtime value,
   * which is unaffected by wall-clock changes and keeps counting through deep sleep.
   */
  private long lastDeviceLockAuthTime = 0;

  // Set the device lock authentication try time
  public void setDeviceLockLastAuthTime() {
    lastDeviceLockAuthTime = SystemClock.elapsedRealtime();
  }

  public void resetDeviceLockLastAuthTime() {
    lastDeviceLockAuthTime = 0;
  }

  // Checks if the cool down time for attempting device lock again has elapsed
  public boolean isDeviceLockAuthenticationRetryTimeInvalid() {
    // True only within 30 minutes after the recorded attempt (1800 s = 1,800,000 ms). It is always
    // false when nothing is recorded or after a reset.
    return lastDeviceLockAuthTime != 0
        && SystemClock.elapsedRealtime() - lastDeviceLockAuthTime < TimeUnit.SECONDS.toMillis(1800L);
  }

  /**
   * Package-private. It replaces any earlier listener rather than adding another one.
   */
  void setAuthenticationStateListener(AuthenticationStateListener authenticationStateListener) {
    this.authenticationStateListener = authenticationStateListener;
  }

  /**
   * Authenticate for using the service.
   */
  protected abstract void authenticate();

  /**
   * Called when the correct user PIN has been entered.
   */
  public abstract void onCorrectPinEntered(char[] pin);

  protected abstract void authenticateThroughPin();

  protected abstract void authenticateThroughDeviceLock();

  public abstract void onUserNotAuthenticated();

  /**
   * Called when the device lock has been removed.
   */
  public abstract void onDeviceLockRemoved(boolean wasDeviceLockReset);

  public abstract ListenableFuture<Void> onPinSet(char[] pin, boolean isBackupPin);

  public abstract void allowUserToSetUpDeviceLock();

  public abstract ListenableFuture<Void> onDeviceLockSet();

  public abstract void startPinSetActivity();

  public abstract boolean isDeviceLockEnabled();

  public abstract boolean canSetDeviceLock();

  public abstract void onUserAuthenticatedThroughDeviceLock();

  public interface AuthenticationStateListener {

    /**
     * Called when user has not authenticated.
     */
    void onUserNotAuthenticated();

    /**
     * Called when the store has been invalidated.
     */
    void onStoreInvalidated();

    /**
     * Called when user has authenticated through device lock.
     */
    void onAuthenticatedThroughDeviceLock();

    /**
     * Called when the correct user PIN has been entered.
     */
    void onCorrectPinEntered(char[] pin);

    /**
     * Called when the device lock has been removed.
     */
    void onDeviceLockRemoved(boolean wasDeviceLockReset);

    /**
     * Called when device lock is set.
     */
    ListenableFuture<Void> onDeviceLockSet();

    /**
     * Called when user sets the pin.
     */
    ListenableFuture<Void> onPinSet(char[] pin, boolean isBackupPin);
  }
}
