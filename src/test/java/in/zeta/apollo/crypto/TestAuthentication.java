/*
 * Subclasses AuthenticationManager so that every prompt, PIN or device-lock callback does nothing,
 * and gives the encrypted store a nested preference manager whose only real state is one string
 * field. EncryptedStoreServiceTest and UserAuthManagerImplTest pass both of them into
 * EncryptedStoreService, so the service can run without any screens.
 */
package in.zeta.apollo.crypto;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * The user's side of the encrypted store, with no screens: asking the user does nothing, and the
 * auth type is kept in memory.
 */
public class TestAuthentication extends AuthenticationManager {
    @Override protected void authenticate() { }
    @Override public void onCorrectPinEntered(char[] pin) { }
    @Override protected void authenticateThroughPin() { }
    @Override protected void authenticateThroughDeviceLock() { }
    @Override public void onUserNotAuthenticated() { }
    @Override public void onDeviceLockRemoved(boolean wasDeviceLockReset) { }
    /**
     * Gives null where a future is expected, as onDeviceLockSet does below; waiting on either
     * result throws NullPointerException.
     */
    @Override public ListenableFuture<Void> onPinSet(char[] pin, boolean isBackupPin) { return null; }
    @Override public void allowUserToSetUpDeviceLock() { }
    @Override public ListenableFuture<Void> onDeviceLockSet() { return null; }
    @Override public void startPinSetActivity() { }
    /**
     * Both answer false, so the device lock is reported as absent and as impossible to set.
     */
    @Override public boolean isDeviceLockEnabled() { return false; }
    @Override public boolean canSetDeviceLock() { return false; }
    @Override public void onUserAuthenticatedThroughDeviceLock() { }

    public static class Preferences extends AuthenticationPreferenceManager {
        /**
         * Starts as null, so getAuthType gives null until setAuthType is called; the value lasts
         * only as long as this object.
         */
        private String authType;
        @Override public String getAuthType() { return authType; }
        @Override public void setAuthType(String type) { authType = type; }
        @Override public void initializeDeviceLockSetTime() { }
        @Override public void removeDeviceLockInInvalidStateKey() { }
        /**
         * Each prompt and invalid-state query answers false whatever was set before, because the
         * matching setters do nothing.
         */
        @Override public boolean hasPromptedForDeviceLockOnce() { return false; }
        @Override public void setPromptedForDeviceLockOnceTrue() { }
        @Override public boolean shouldPromptForSettingBackupPin() { return false; }
        @Override public void setPromptedForBackupPinTrue() { }
        @Override public void storeBackupPinPromptTime(int days) { }
        @Override public boolean isDeviceLockInInvalidState() { return false; }
        @Override public void setDeviceLockInInvalidStateAsTrue() { }
        @Override public void clearState() { }
    }
}
