/*
 * Abstract base for authentication preferences: it holds an Activity and a Bundle that callers set
 * and later read back, and leaves the stored flags and values (auth type, device-lock prompt and
 * invalid-state markers, backup-PIN prompting, full reset) to concrete subclasses.
 */
package in.zeta.apollo.crypto;

import android.app.Activity;
import android.os.Bundle;

public abstract class AuthenticationPreferenceManager {

  /**
   * Both fields start null and stay null until their setters run; the getters return whatever was
   * last set.
   */
  private Bundle params;
  private Activity activity;

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  public void setParams(Bundle params) {
    this.params = params;
  }

  public Activity getActivity() {
    return activity;
  }

  public Bundle getParams() {
    return params;
  }

  public abstract String getAuthType();

  public abstract void setAuthType(String type);

  public abstract void initializeDeviceLockSetTime();

  public abstract void removeDeviceLockInInvalidStateKey();

  public abstract boolean hasPromptedForDeviceLockOnce();

  public abstract void setPromptedForDeviceLockOnceTrue();

  public abstract boolean shouldPromptForSettingBackupPin();

  public abstract void setPromptedForBackupPinTrue();

  public abstract void storeBackupPinPromptTime(int days);

  public abstract boolean isDeviceLockInInvalidState();

  public abstract void setDeviceLockInInvalidStateAsTrue();

  public abstract void clearState();
}
