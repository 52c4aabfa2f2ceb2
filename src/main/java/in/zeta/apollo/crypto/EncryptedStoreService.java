/*
 * Guards an encrypted key-value store behind one of three unlock modes: a fixed static pin, a user
 * pin (DYNAMIC_PIN) or an Android Keystore device-lock key. When built as a tenant store it
 * forwards reads and writes to an app-supplied AppSecuredStoreAccess instead. Values in
 * EncryptedStore are encrypted with a random 16-byte intermediate key, which is kept wrapped under
 * a PBKDF2 key derived from the pin and a salt, or under an AES/CBC Keystore key whose IV lives in
 * preferences. getValue and putValue use the unlocked key directly, or queue the request and ask
 * AuthenticationManager to authenticate; the AuthenticationStateListener callbacks then flush or
 * fail the queue. A scheduled lock task drops the in-memory key, or forces device-lock
 * re-authentication, after AUTHENTICATION_VALID_DURATION_SECONDS.
 */
package in.zeta.apollo.crypto;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.util.Base64;
import android.widget.Toast;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.android.commons.crypto.CryptoConstants;
import in.zeta.android.commons.crypto.util.HMacComputer;
import in.zeta.android.commons.crypto.util.KeyUtil;
import in.zeta.android.commons.kvstore.BasicKVStore;
import in.zeta.android.commons.pubsub.Event;
import in.zeta.android.commons.util.ByteUtils;
import in.zeta.android.commons.util.ExecutorUtils;
import in.zeta.android.commons.util.StringUtils;
import in.zeta.apollo.crypto.storage.EncryptedStore;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.inject.Named;

import timber.log.Timber;

/**
 * The constructor registers each instance with its AuthenticationManager, so every pin,
 * device-lock and cancellation result for that manager arrives through the overridden callbacks
 * below.
 */
public class EncryptedStoreService implements AuthenticationManager.AuthenticationStateListener {

    /**
     * 30 * 60 = 1800 seconds. It is used both as the Keystore key's validity window after user
     * authentication and as the lock timer delay, so the in-memory key and the Keystore window
     * expire on the same schedule.
     */
    public static final int AUTHENTICATION_VALID_DURATION_SECONDS = 30 * 60;
    /**
     * Raised with a null payload when the device-lock wrapped key cannot be used and no pin salt
     * exists to fall back on, and also from onStoreInvalidated and onDeviceLockRemoved.
     */
    public Event<Void> storeInUnrecoverableState = new Event<>();

    private final EncryptedStore store;
    private final BasicKVStore preferenceStore;
    private final ThreadPoolService executor;
    private final AuthenticationManager authManager;
    private final AuthenticationPreferenceManager authPreferenceManager;
    private final boolean isTenantStore;
    /**
     * Holds the unwrapped key. In the pin modes, null or empty means locked. In device-lock mode
     * it is held only while wrapping or flushing and is then zeroed by clearIntermediateKey.
     */
    private byte[] intermediateKey;
    /**
     * At most one lock task is kept; scheduleLockTimer cancels the previous task before storing a
     * new one.
     */
    private ScheduledFuture lockTimer;
    /**
     * Returned by initializeIntermediateKey while waiting for the user. setUpPendingDeviceLock
     * completes it, and onUserNotAuthenticated fails it.
     */
    private SettableFuture<Void> pendingDeviceLockFuture = null;
    /**
     * Set by setUpPin when the device-lock key needs authentication before a backup pin can be
     * wrapped. setUpPendingPin completes it after authentication.
     */
    private SettableFuture<Void> pendingPinFuture = null;
    /**
     * References the caller's pin array between that prompt and the retry in setUpPendingPin,
     * which is why the array is wiped only after the retry.
     */
    private char[] pendingPin = null;
    private final Context context;
    private final Set<EncryptedStoreOpenedListener> openedListeners = new CopyOnWriteArraySet<>();
    /**
     * Keyed by listener, so queuing the same listener twice keeps only the latest id.
     */
    private final Map<EncryptedValueListener, String> pendingGetListeners = new ConcurrentHashMap<>();
    /**
     * Keyed by PendingPut instances, which do not override equals, so every queued write is its
     * own entry even for a repeated id.
     */
    private final Map<PendingPut, EncryptedValueListener> pendingPutListeners = new ConcurrentHashMap<>();
    /**
     * Created once so that every scheduled lock reuses the same task.
     */
    private final Runnable lockRunnable = this::lockEncryptedStore;
    /**
     * Passed into the Keystore key spec. When false, the device-lock key can be used without a
     * recent user authentication.
     */
    private boolean userAuthRequired;
    private final AnalyticsConnector analyticsConnector;
    /**
     * Consulted only when isTenantStore is true. It is assigned after construction, so tenant
     * calls made before setAppSecuredStoreAccess fail or return false.
     */
    private AppSecuredStoreAccess appSecuredStoreAccess;

    public EncryptedStoreService(final EncryptedStore store,
                                 final Context context,
                                 final AuthenticationManager authenticationManager,
                                 final AuthenticationPreferenceManager authPreferenceManager,
                                 @Named("bgpool") final ThreadPoolService background,
                                 AnalyticsConnector analyticsConnector,
                                 Boolean userAuthRequired,
                                 boolean isTenantStore) {
        this.store = store;
        this.context = context;
        // The "passphraseStore" preferences hold the salt, the device-lock IV, the pin HMAC and
        // the migration and alias flags used throughout.
        preferenceStore = new BasicKVStore(context, "passphraseStore");
        this.authManager = authenticationManager;
        this.authPreferenceManager = authPreferenceManager;
        this.authManager.setAuthenticationStateListener(this);
        this.executor = background;
        this.userAuthRequired = userAuthRequired;
        this.isTenantStore = isTenantStore;
        // Runs before analyticsConnector is assigned; migration touches only preferenceStore,
        // store and the preference manager.
        migrateLegacyPreferences(context, authPreferenceManager);
        this.analyticsConnector = analyticsConnector;
    }

    public void setAppSecuredStoreAccess(AppSecuredStoreAccess appSecuredStoreAccess) {
        this.appSecuredStoreAccess = appSecuredStoreAccess;
    }


    /**
     * Rewraps an existing device-lock key under the "ZetaKeyV2" alias. With the flag absent,
     * getDeviceLockIntermediateKey reads through the old "ZetaKey" alias, and setUpDeviceLock then
     * creates the V2 key, rewraps the key and sets the flag.
     */
    public void checkIfWeNeedToReinitializeDeviceLock() {
        if (isTenantStore) {
            Timber.i("Don't need to perform this as using tenant secure store");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !preferenceStore.contains("deviceLockUseKeyV2") &&
                AuthenticationMechainism.DEVICE_LOCK
                        .equalsIgnoreCase(authPreferenceManager.getAuthType())) {
            Timber.i("Reinitializing device lock");
            Futures.addCallback(initializeIntermediateKey(), new FutureCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    onReinitialized(result);
                }

                public void onReinitialized(Void result) {
                    Timber.e("Device lock reinitialized successfully");
                }

                @Override
                public void onFailure(Throwable t) {
                    Timber.e(t, "Not able to reinitialize device lock");
                }
            });
        } else {
            // Outside that case the flag is set directly, so every later alias lookup resolves to
            // "ZetaKeyV2" without rewrapping.
            preferenceStore.putBoolean("deviceLockUseKeyV2", true);
        }
    }

    /**
     * Three independent one-time steps: infer the auth type from legacy keys, move the pin HMAC
     * out of the separate "pinStore" file, and wipe stored values once.
     */
    private void migrateLegacyPreferences(final Context context, final AuthenticationPreferenceManager authenticationPreferenceManager) {
        if (isTenantStore) {
            Timber.i("Don't need to perform this as using tenant secure store");
            return;
        }
        // Only runs when no auth type is recorded. Each legacy key is removed after it is copied,
        // so a later construction does not repeat the step.
        if (StringUtils.isNullOrWhiteSpace(authenticationPreferenceManager.getAuthType())) {
            if (preferenceStore.contains("AUTHENTICATION_MECHAINISM")) {
                authenticationPreferenceManager.setAuthType(preferenceStore.getString("AUTHENTICATION_MECHAINISM"));
                preferenceStore.remove("AUTHENTICATION_MECHAINISM");
            } else if (preferenceStore.contains("isInsecureInitialization")) {
                if (preferenceStore.getBoolean("isInsecureInitialization")) {
                    authenticationPreferenceManager.setAuthType(AuthenticationMechainism.STATIC_PIN);
                } else {
                    authenticationPreferenceManager.setAuthType(AuthenticationMechainism.DYNAMIC_PIN);
                }
                preferenceStore.remove("isInsecureInitialization");
            } else if (preferenceStore.contains("salt") &&
                    (store.contains("intermediateKeyUsingPin") || store.contains("intermediateKey"))) {
                authenticationPreferenceManager.setAuthType(AuthenticationMechainism.DYNAMIC_PIN);
            }
        }

        // The pin HMAC is copied only when preferenceStore lacks it, then removed from "pinStore",
        // so an existing entry is never overwritten.
        if (!preferenceStore.contains("83009796338528758478244762")) {
            BasicKVStore pinStore = new BasicKVStore(context, "pinStore");
            if (pinStore.contains("83009796338528758478244762")) {
                preferenceStore.putString("83009796338528758478244762", pinStore.getString("83009796338528758478244762"));
                pinStore.remove("83009796338528758478244762");
            }
        }

        // The flag is written before the clear, and only the three wrapped-key entries survive.
        // Every other stored value is lost on the first construction that sees no flag.
        if (!preferenceStore.contains("shouldClearIntermediateStore")) {
            preferenceStore.putBoolean("shouldClearIntermediateStore", true);
            store.clearExceptProvidedKeys(Arrays.asList("intermediateKey", "intermediateKeyUsingPin", "intermediateKeyUsingDeviceLock"));
        }
    }

    /**
     * In the pin modes this reports whether the key is in memory. In device-lock mode it runs a
     * trial decryption of the wrapped key.
     */
    public boolean isInitialized() {
        if (isTenantStore) {
            Timber.i("Assuming the tenant will always give us an operational secured store");
            return true;
        }
        if (!AuthenticationMechainism.DEVICE_LOCK
                .equalsIgnoreCase(authPreferenceManager.getAuthType())) {
            return !ByteUtils.isNullOrEmpty(intermediateKey);
        } else {
            boolean hasDeviceLockAvailable = false;
            try {
                // Below API 23 device-lock mode always reports false here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isDeviceLockKeyValid()) {
                    hasDeviceLockAvailable = true;
                }
            } catch (Exception e) {
                // UserNotAuthenticatedException means only that the Keystore window expired, so
                // nothing is cleared and false is returned. Any other failure is treated as a lost
                // Keystore key, including a missing entry, which makes entry null in
                // isDeviceLockKeyValid.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(e instanceof UserNotAuthenticatedException)) {
                    Timber.e(e, "device lock invalidated");
                    clearDeviceLockData();
                    // With a salt the store falls back to pin mode; without one no wrapped copy
                    // remains, and the unrecoverable event fires.
                    if (preferenceStore.contains("salt")) {
                        authPreferenceManager.setAuthType(AuthenticationMechainism.DYNAMIC_PIN);
                    } else {
                        storeInUnrecoverableState.raiseEvent(null);
                    }
                }
            }
            return hasDeviceLockAvailable;
        }
    }

    /**
     * For a non-tenant store this returns the same as isAuthenticationMethodSet; for a tenant
     * store the two differ (false here, true there).
     */
    public boolean isStoreInsecurityFlagSet() {
        if (isTenantStore) {
            Timber.i("isStoreInsecurityFlagSet:: This method is relevant for a specific Zeta app case. Returning false");
            return false;
        }
        return !StringUtils.isNullOrWhiteSpace(authPreferenceManager.getAuthType());
    }

    public void addEncryptedStoreOpenedListener(EncryptedStoreOpenedListener listener) {
        // CopyOnWriteArraySet already ignores duplicates, so the contains check does not change
        // the result.
        if (!openedListeners.contains(listener)) {
            openedListeners.add(listener);
        }
    }

    private void notifyStoreOpened() {
        // Iteration runs over a snapshot of the copy-on-write set. An exception from one listener
        // is logged so the remaining listeners still run.
        synchronized (openedListeners) {
            for (EncryptedStoreOpenedListener listener : openedListeners) {
                try {
                    listener.onStoreOpened();
                } catch (Exception e) {
                    Timber.e(e, "exception while firing pin listener");
                }
            }
        }
    }

    /**
     * Records STATIC_PIN, then unlocks with the fixed pin literal. With no salt yet this reaches
     * setUpPin, which wraps a fresh random key under that pin; the returned future is ignored.
     */
    public void initializeSecureStoreUsingStaticPin() {
        if (isTenantStore) {
            Timber.i("initializeSecureStoreUsingStaticPin:: Ignoring this.");
            return;
        }
        authPreferenceManager.setAuthType(AuthenticationMechainism.STATIC_PIN);
        unlockWithPinInternal("5781".toCharArray(), false);
    }

    public void checkAndInitializeStoreUsingStaticPin() {
        if (isTenantStore) {
            Timber.i("checkAndInitializeStoreUsingStaticPin:: Ignoring this.");
            return;
        }
        // The static-pin key lives only in memory, so it must be unwrapped again with the fixed
        // pin after every construction.
        if (AuthenticationMechainism.STATIC_PIN.equalsIgnoreCase(authPreferenceManager.getAuthType())) {
            unlockWithPinInternal("5781".toCharArray(), false);
        }
    }

    /**
     * In DYNAMIC_PIN mode with the key already unlocked, the method falls through and wraps that
     * key under Keystore. In DEVICE_LOCK mode it unwraps the key and rewraps it under a new
     * Keystore key. For any other mode it generates a fresh key.
     */
    private ListenableFuture<Void> initializeIntermediateKey() {
        try {
            if (AuthenticationMechainism.DYNAMIC_PIN.equalsIgnoreCase(authPreferenceManager.getAuthType())) {
                // The pin is not in memory, so the user is prompted. The future completes when
                // onCorrectPinEntered or onAuthenticatedThroughDeviceLock reaches
                // setUpPendingDeviceLock.
                if (ByteUtils.isNullOrEmpty(intermediateKey)) {
                    pendingDeviceLockFuture = SettableFuture.create();
                    authManager.authenticate();
                    return pendingDeviceLockFuture;
                }
            } else if (AuthenticationMechainism.DEVICE_LOCK
                    .equalsIgnoreCase(authPreferenceManager.getAuthType())) {
                intermediateKey = getDeviceLockIntermediateKey();
            } else {
                // A new random key cannot decrypt anything written before, so the store is cleared
                // to match it.
                intermediateKey = KeyUtil.getSecureRandomBytes(16);
                store.clear();
            }
            // setUpDeviceLock zeroes the key after wrapping it. The flushes in notifyAllListeners
            // then unwrap it again in device-lock mode.
            setUpDeviceLock();
            notifyAllListeners();
            return Futures.immediateFuture(null);
        } catch (Exception e) {
            Timber.e(e);
            // The Keystore window has expired, so the user is asked for the device credential;
            // setUpPendingDeviceLock completes the returned future afterwards.
            if (e instanceof UserNotAuthenticatedException) {
                pendingDeviceLockFuture = SettableFuture.create();
                authManager.authenticateThroughDeviceLock();
                return pendingDeviceLockFuture;
            } else {
                return Futures.immediateFailedFuture(e);
            }
        }
    }

    /**
     * Always generates under "ZetaKeyV2", whatever the alias flag says. When userAuthRequired is
     * true, Cipher.init throws UserNotAuthenticatedException once 1800 seconds have passed since
     * the last device authentication.
     */
    private SecretKey createDeviceLockKey()
            throws NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidAlgorithmParameterException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        keyGenerator.init(
                new KeyGenParameterSpec.Builder("ZetaKeyV2",
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(userAuthRequired)
                        .setUserAuthenticationValidityDurationSeconds(AUTHENTICATION_VALID_DURATION_SECONDS)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setRandomizedEncryptionRequired(false)
                        .build());
        return keyGenerator.generateKey();
    }

    /**
     * A trial decryption whose result is discarded; every failure propagates to isInitialized,
     * which classifies it. The forced-authentication flag short-circuits to false without touching
     * Keystore.
     */
    private boolean isDeviceLockKeyValid()
            throws IllegalStateException, KeyStoreException, CertificateException,
            NoSuchAlgorithmException, IOException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException,
            UnrecoverableEntryException {

        if (preferenceStore.getBoolean("shouldForceAuthenticate")) {
            return false;
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore must be loaded, with a null parameter, before entries can be read.
        keyStore.load(null);
        KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry)
                keyStore.getEntry(getDeviceLockKeyAlias(), null);
        SecretKey secretKey = entry.getSecretKey();
        Cipher cipher = getDeviceLockCipher();
        // CBC decryption needs the same IV that setUpDeviceLock saved when it wrapped the key.
        byte[] iv = BaseEncoding.base64().decode(preferenceStore.getString("ivForIntermediateKey"));
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        cipher.doFinal(store.getEncryptedValue("intermediateKeyUsingDeviceLock"));
        return true;
    }

    /**
     * Returns the unwrapped intermediate key. The forced flag raises UserNotAuthenticatedException
     * itself, so callers take the same "prompt the user" path as for a real expired Keystore
     * window.
     */
    private byte[] getDeviceLockIntermediateKey()
            throws InvalidKeyException, IOException, CertificateException,
            NoSuchAlgorithmException, UnrecoverableEntryException,
            InvalidAlgorithmParameterException, NoSuchPaddingException,
            BadPaddingException, KeyStoreException, IllegalBlockSizeException {
        if (preferenceStore.getBoolean("shouldForceAuthenticate")) {
            throw new UserNotAuthenticatedException();
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry)
                keyStore.getEntry(getDeviceLockKeyAlias(), null);
        // A missing entry raises IllegalStateException, which callers treat as an invalidated
        // device lock rather than as an authentication need.
        if (entry == null) {
            throw new IllegalStateException("trying to use device lock when it's not initialized");
        }
        SecretKey secretKey = entry.getSecretKey();
        Cipher cipher = getDeviceLockCipher();
        byte[] iv = BaseEncoding.base64().decode(preferenceStore.getString("ivForIntermediateKey"));
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return cipher.doFinal(store.getEncryptedValue("intermediateKeyUsingDeviceLock"));
    }

    private String getDeviceLockKeyAlias() {
        // The flag is set by setUpDeviceLock and by checkIfWeNeedToReinitializeDeviceLock; without
        // it the pre-V2 alias is read.
        if (preferenceStore.contains("deviceLockUseKeyV2")) {
            Timber.i("device lock: using new key");
            return "ZetaKeyV2";
        } else {
            Timber.i("device lock: using old key");
            return "ZetaKey";
        }
    }

    /**
     * The transformation is AES/CBC/PKCS7 in both branches; only the provider choice differs. The
     * fallback path reports the provider that was actually chosen to analytics.
     */
    private Cipher getDeviceLockCipher()
            throws IllegalStateException, NoSuchPaddingException, NoSuchAlgorithmException {
        Cipher cipher;
        final Provider bcWorkAroundProvider = Security
                .getProvider("AndroidKeyStoreBCWorkaround");
        if (bcWorkAroundProvider != null) {
            Timber.v("%s provider is present, using that",
                    bcWorkAroundProvider.getName());
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7,
                    bcWorkAroundProvider);
        } else {
            Timber.v("%s provider is not present, going with default",
                    "AndroidKeyStoreBCWorkaround");
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            Bundle bundle = new Bundle();
            bundle.putString("item_name", cipher.getProvider().getName());
            analyticsConnector.logEvent("KeystoreProviderNotFound", bundle);
        }
        return cipher;
    }

    private ListenableFuture<Void> unlockWithPin(char[] pin, boolean pinAlreadySet) {
        return unlockWithPinInternal(pin, pinAlreadySet);
    }

    /**
     * A missing salt means no pin-wrapped key exists yet, so the call becomes first-time setup.
     * From onPinSet the salt has just been removed, so that path always ends in setUpPin.
     */
    private ListenableFuture<Void> unlockWithPinInternal(char[] pin, boolean pinAlreadySet) {
        if (!preferenceStore.contains("salt")) {
            return setUpPin(pin);
        }

        if (!pinAlreadySet) {
            byte[] salt = BaseEncoding.base64().decode(preferenceStore.getString("salt"));
            byte[] key = deriveKey(pin, salt);
            if (store.contains("intermediateKeyUsingPin")) {
                // The "intermediateKeyUsingPin" entry is preferred; the "intermediateKey" entry is
                // read only when it is absent.
                intermediateKey = store.getValue("intermediateKeyUsingPin", key);
            } else {
                intermediateKey = store.getValue("intermediateKey", key);
            }
            // The derived key is zeroed as soon as the intermediate key is unwrapped.
            Arrays.fill(key, (byte) 0);
        }

        notifyAllListeners();

        // The caller's pin array is overwritten with 'x', so callers must not reuse it. The
        // static-pin callers pass a fresh toCharArray copy each time.
        Arrays.fill(pin, 'x');

        if (!pinAlreadySet) {
            // A successful pin unlock restarts the lock timer and, on API 23+, resumes a
            // device-lock setup that was waiting in initializeIntermediateKey.
            scheduleLockTimer();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setUpPendingDeviceLock();
            }
        }

        return Futures.immediateFuture(null);
    }

    private void scheduleLockTimer() {
        // Cancels an outstanding lock so that the full 1800 seconds count from this unlock.
        // Interrupting is allowed in case the lock is running.
        if (lockTimer != null && !lockTimer.isDone() && !lockTimer.isCancelled()) {
            lockTimer.cancel(true);
        }
        lockTimer = executor.schedule(lockRunnable, AUTHENTICATION_VALID_DURATION_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Fails, retries or writes every queued put. Removing entries while iterating is permitted by
     * ConcurrentHashMap's weakly consistent iterators.
     */
    private void flushPendingPuts(boolean userAuthenticated) {
        if (!userAuthenticated) {
            for (Map.Entry<PendingPut, EncryptedValueListener> entry : pendingPutListeners.entrySet()) {
                entry.getValue().onFailure(new UserAuthenticationCancelledException());
                pendingPutListeners.remove(entry.getKey());
            }
            return;
        }

        // In device-lock mode the key is unwrapped once for the whole batch, because it is not
        // kept in memory between operations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                AuthenticationMechainism.DEVICE_LOCK.equalsIgnoreCase(authPreferenceManager.getAuthType())) {
            try {
                intermediateKey = getDeviceLockIntermediateKey();
            } catch (Exception e) {
                // If authentication has still not happened, the user is prompted again and the
                // queue is left intact for the next flush.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && e instanceof UserNotAuthenticatedException) {
                    Timber.e(new IllegalStateException("Shouldn't have reached here," +
                            " need to auth user again to put pending encrypted values"));
                    authManager.authenticate();
                } else {
                    Timber.e(e, "device lock invalidated");
                    // The wrapped copy is unusable. With a salt the mode drops to DYNAMIC_PIN and
                    // a pin prompt is issued, keeping the queue; without one the event fires and
                    // the queued listeners are left unanswered.
                    clearDeviceLockData();
                    if (preferenceStore.contains("salt")) {
                        authPreferenceManager.setAuthType(AuthenticationMechainism.DYNAMIC_PIN);
                        authManager.authenticate();
                    } else {
                        storeInUnrecoverableState.raiseEvent(null);
                    }
                }
                return;
            }
        }

        // Reached when the pin modes have no key in memory. Every queued put fails with the same
        // exception.
        if (intermediateKey == null) {
            IllegalStateException exception = new IllegalStateException("something is wrong. intermediate key is null even after authentication");
            Timber.e(exception);
            for (Map.Entry<PendingPut, EncryptedValueListener> entry : pendingPutListeners.entrySet()) {
                entry.getValue().onFailure(exception);
                pendingPutListeners.remove(entry.getKey());
            }
            return;
        }

        for (Map.Entry<PendingPut, EncryptedValueListener> entry : pendingPutListeners.entrySet()) {
            final String id = entry.getKey().key;
            // Each put is written and acknowledged before its entry is removed, so a throwing
            // listener leaves its entry queued.
            store.putValue(id, entry.getKey().value, intermediateKey);
            entry.getValue().onSuccess(id, entry.getKey().value);
            pendingPutListeners.remove(entry.getKey());
        }

        // In device-lock mode the key is wiped again once the batch is done.
        if (AuthenticationMechainism.DEVICE_LOCK.equalsIgnoreCase(authPreferenceManager.getAuthType())) {
            clearIntermediateKey();
        }
    }

    /**
     * Mirrors flushPendingPuts for reads. Each value is read before the optional removal, so the
     * listener still receives it.
     */
    private void flushPendingGets(boolean userAuthenticated) {
        if (!userAuthenticated) {
            for (Map.Entry<EncryptedValueListener, String> entry : pendingGetListeners.entrySet()) {
                entry.getKey().onFailure(new UserAuthenticationCancelledException());
                pendingGetListeners.remove(entry.getKey());
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AuthenticationMechainism.DEVICE_LOCK
                .equalsIgnoreCase(authPreferenceManager.getAuthType())) {
            try {
                intermediateKey = getDeviceLockIntermediateKey();
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && e instanceof UserNotAuthenticatedException) {
                    Timber.e(new IllegalStateException("Shouldn't have reached here," +
                            " need to auth user again to fire encrypted value listeners"));
                    authManager.authenticate();
                } else {
                    Timber.e(e, "device lock invalidated");
                    clearDeviceLockData();
                    if (preferenceStore.contains("salt")) {
                        authPreferenceManager.setAuthType(AuthenticationMechainism.DYNAMIC_PIN);
                        authManager.authenticate();
                    } else {
                        storeInUnrecoverableState.raiseEvent(null);
                    }
                }
                return;
            }
        }
        if (intermediateKey == null) {
            IllegalStateException exception = new IllegalStateException("something is wrong. intermediate key is null even after authentication");
            Timber.e(exception);
            for (Map.Entry<EncryptedValueListener, String> entry : pendingGetListeners.entrySet()) {
                entry.getKey().onFailure(exception);
                pendingGetListeners.remove(entry.getKey());
            }
            return;
        }
        for (Map.Entry<EncryptedValueListener, String> entry : pendingGetListeners.entrySet()) {
            final String id = entry.getValue();
            byte[] value = store.getValue(id, intermediateKey);
            if (entry.getKey().shouldRemoveFromStore()) {
                store.remove(id);
            }
            entry.getKey().onSuccess(id, value);
            pendingGetListeners.remove(entry.getKey());
        }
        if (AuthenticationMechainism.DEVICE_LOCK.equalsIgnoreCase(authPreferenceManager.getAuthType())) {
            clearIntermediateKey();
        }
    }

    public void putValue(final String id, final byte[] value, final EncryptedValueListener listener) {

        // A tenant store writes through AppSecuredStoreAccess; a false result sends the
        // accompanying exception to onFailure.
        if (isTenantStore && appSecuredStoreAccess!=null) {
            appSecuredStoreAccess.setDataInSecureStore(id, value, (result, e) -> {
                if (result) {
                    listener.onSuccess(id, value);
                } else {
                    Timber.e(e,"Exception in setting data in the tenant secured store");
                    listener.onFailure(e);
                }
            });

        } else if (isTenantStore && appSecuredStoreAccess==null) {
            listener.onFailure(new IllegalStateException("Tenant secure store access not available"));

        } else {

            String authType = authPreferenceManager.getAuthType();
            // Below API 23 a DEVICE_LOCK mode does not match either branch and falls to the final
            // else.
            if (AuthenticationMechainism.DEVICE_LOCK.equalsIgnoreCase(authType)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    byte[] deviceLockIntermediateKey = getDeviceLockIntermediateKey();
                    store.putValue(id, value, deviceLockIntermediateKey);
                    listener.onSuccess(id, value);
                } catch (Exception e) {
                    // The Keystore window has expired, so the write is queued and the user
                    // prompted; flushPendingPuts writes it after authentication.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && e instanceof UserNotAuthenticatedException) {
                        Timber.i("Need to authenticate before putting value: %s", id);
                        pendingPutListeners.put(new PendingPut(id, value), listener);
                        authManager.authenticate();
                    } else {
                        Timber.e(e, "device lock invalidated");
                        clearDeviceLockData();
                        if (preferenceStore.contains("salt")) {
                            authPreferenceManager.setAuthType(AuthenticationMechainism.DYNAMIC_PIN);
                            // With a salt the store falls back to DYNAMIC_PIN and the write waits
                            // for a pin. Without one the event fires and this listener is not
                            // called.
                            pendingPutListeners.put(new PendingPut(id, value), listener);
                            authManager.authenticate();
                        } else {
                            storeInUnrecoverableState.raiseEvent(null);
                        }
                    }

                }
            } else if (AuthenticationMechainism.STATIC_PIN.equalsIgnoreCase(authType)
                    || AuthenticationMechainism.DYNAMIC_PIN.equalsIgnoreCase(authType)) {
                // In the pin modes isInitialized means the key is in memory. Otherwise the write
                // waits for the pin prompt.
                if (!isInitialized()) {
                    pendingPutListeners.put(new PendingPut(id, value), listener);
                    authManager.authenticate();
                } else {
                    store.putValue(id, value, intermediateKey);
                    listener.onSuccess(id, value);
                }
            } else {
                // With no mode recorded, or DEVICE_LOCK below API 23, the write is queued without
                // a prompt and waits for some later unlock to flush it.
                pendingPutListeners.put(new PendingPut(id, value), listener);
            }

        }

    }


    /**
     * Prompts without queuing anything; when the prompt succeeds, whatever is already queued is
     * flushed.
     */
    public void forceAuthenticate() {
        if (isTenantStore) {
            Timber.d("forceAuthenticate:: Ignoring this for the tenant's store");
            return;
        }
        authManager.authenticate();
    }


    public void getValue(final String id, final EncryptedValueListener listener) {
        // A tenant read succeeds whenever the callback's exception is null.
        if (isTenantStore && appSecuredStoreAccess!=null) {
            appSecuredStoreAccess.getDataFromSecureStore(id, (data, e) -> {
                if (e == null) {
                    listener.onSuccess(id, data);
                } else {
                    Timber.d(e,"Exception in getting data from the tenant secured store");
                    listener.onFailure(e);
                }
            });

        } else if (isTenantStore && appSecuredStoreAccess==null) {
            listener.onFailure(new IllegalStateException("Tenant secure store access not available"));

        } else {

            // The same branching as putValue. Below API 23 or with no mode recorded, the else
            // branch queues and prompts when isInitialized is false.
            if (AuthenticationMechainism.DEVICE_LOCK.equalsIgnoreCase(authPreferenceManager.getAuthType())
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    byte[] deviceLockIntermediateKey = getDeviceLockIntermediateKey();
                    byte[] value = store.getValue(id, deviceLockIntermediateKey);
                    // The value is decrypted before the optional removal, so removal does not
                    // affect what the listener receives.
                    if (listener.shouldRemoveFromStore()) {
                        store.remove(id);
                    }
                    listener.onSuccess(id, value);
                } catch (Exception e) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && e instanceof UserNotAuthenticatedException) {
                        Timber.i("Need to authenticate before getting value: %s", id);
                        pendingGetListeners.put(listener, id);
                        authManager.authenticate();
                    } else {
                        Timber.e(e, "device lock invalidated");
                        clearDeviceLockData();
                        if (preferenceStore.contains("salt")) {
                            authPreferenceManager.setAuthType(AuthenticationMechainism.DYNAMIC_PIN);
                            pendingGetListeners.put(listener, id);
                            authManager.authenticate();
                        } else {
                            storeInUnrecoverableState.raiseEvent(null);
                        }
                    }
                }
            } else {
                // isInitialized returns false for DEVICE_LOCK below API 23, so such reads always
                // queue and prompt.
                if (!isInitialized()) {
                    pendingGetListeners.put(listener, id);
                    authManager.authenticate();
                } else {
                    byte[] value = store.getValue(id, intermediateKey);
                    if (listener.shouldRemoveFromStore()) {
                        store.remove(id);
                    }
                    listener.onSuccess(id, value);
                }
            }

        }

    }

    /**
     * Tenant stores are rejected here, although getValue supports them. The Single emits after any
     * needed authentication, and never emits if the store goes unrecoverable while the read is
     * queued.
     */
    public Single<byte[]> getValueWithoutRemovingFromStore(final String id) {
        if (isTenantStore) {
            return Single.error(new IllegalStateException("Not supported for tenant store. Use getValue(String id, EncryptedValueListener listener) instead."));
        }
        return Single.create(emitter -> fetchValueForSingle(id, emitter));
    }

    /**
     * Adapts the listener to the emitter; shouldRemoveFromStore returning false keeps the entry in
     * place.
     */
    private void fetchValueForSingle(String id, SingleEmitter emitter) throws Exception {
        getValue(id, new EncryptedValueListener() {
            @Override
            public void onSuccess(String id, byte[] value) {
                emitter.onSuccess(value);
            }

            @Override
            public void onFailure(Exception e) {
                emitter.onError(e);
            }

            @Override
            public boolean shouldRemoveFromStore() {
                return false;
            }
        });
    }


    public void remove(final String id) {
        // A no-op for tenant stores, which expose no remove operation.
        if (!isTenantStore) {
            store.remove(id);
        }
    }

    /**
     * Without tenant access set, this reports false rather than failing.
     */
    public boolean contains(final String id) {
        if (isTenantStore) {
            if (appSecuredStoreAccess!=null) {
                return appSecuredStoreAccess.contains(id);
            } else {
                Timber.e("Secure store acccess is null");
                return false;
            }

        } else {
            return store.contains(id);
        }
    }

    /**
     * The array is overwritten before the reference is dropped, so the key bytes do not linger in
     * it.
     */
    private void clearIntermediateKey() {
        if (intermediateKey == null) {
            return;
        }
        Arrays.fill(intermediateKey, (byte) 0);
        intermediateKey = null;
    }

    /**
     * Without preservingData, every value and the salt are wiped. With it, only the pin-wrapped
     * copies and the in-memory key go, and setUpPin then rewraps whatever key it obtains (the
     * unwrapped existing key in device-lock mode).
     */
    private void resetStoreForNewPin(boolean preservingData) {
        if (!preservingData) {
            store.clear();
            preferenceStore.remove("salt");
        } else {
            preferenceStore.remove("salt");
            store.remove("intermediateKeyUsingPin");
            store.remove("intermediateKey");
            clearIntermediateKey();
        }
    }

    /**
     * Obtains an intermediate key, wraps it under a PBKDF2 key from the pin and a new 16-byte
     * salt, then records the salt and DYNAMIC_PIN mode.
     */
    @SuppressWarnings("checkstyle:magicnumber")
    private ListenableFuture<Void> setUpPin(char[] pin) {
        // pin is not set to file and we are using a intermediate key
        if (AuthenticationMechainism.DEVICE_LOCK.equalsIgnoreCase(authPreferenceManager.getAuthType())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                intermediateKey = getDeviceLockIntermediateKey();
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && e instanceof UserNotAuthenticatedException) {
                    Timber.e(e, "Need to authenticate device lock before setting pin");
                    // A second authentication need while a pin setup is already pending, as from
                    // the retry in setUpPendingPin, fails that pending future instead of prompting
                    // again.
                    if (pendingPinFuture != null && !pendingPinFuture.isCancelled() && !pendingPinFuture.isDone()) {
                        IllegalStateException exception = new IllegalStateException("Asking for authentication repeatedly, aborting", e);
                        Timber.e(exception);
                        pendingPinFuture.setException(exception);
                    } else {
                        pendingPinFuture = SettableFuture.create();
                        // The caller's array is kept unwiped so that setUpPendingPin can retry
                        // with it.
                        pendingPin = pin;
                        authManager.authenticateThroughDeviceLock();
                    }
                    return pendingPinFuture;
                } else {
                    // The wrapper is gone, so a fresh key is generated. Values written under the
                    // previous key cannot be read with it.
                    Timber.e(e, "Device lock not usable, generating new intermediate key");
                    clearDeviceLockData();
                    intermediateKey = KeyUtil.getSecureRandomBytes(16);
                }
            }
        } else {
            intermediateKey = KeyUtil.getSecureRandomBytes(16);
        }

        if (intermediateKey == null) {
            if(pendingPin!=null) {
                Arrays.fill(pendingPin, 'x');
            }
            throw new IllegalStateException("Can't set pin, problem with deriving intermediate key");
        }

        // The salt is persisted only after the wrapped key is stored, because
        // unlockWithPinInternal treats a present salt as "pin already set up".
        byte[] saltAsBytes = KeyUtil.getSecureRandomBytes(16);
        byte[] key = deriveKey(pin, saltAsBytes);
        store.putValue("intermediateKeyUsingPin", intermediateKey, key);
        Arrays.fill(pin, 'x');
        if (pendingPin != null) {
            Arrays.fill(pendingPin, 'x');
        }
        Arrays.fill(key, (byte) 0);

        preferenceStore.putString("salt", BaseEncoding.base64().encode(saltAsBytes));
        authPreferenceManager.setAuthType(AuthenticationMechainism.DYNAMIC_PIN);
        // Starts the lock timer and flushes queued operations with the new key.
        scheduleLockTimer();
        notifyAllListeners();
        return Futures.immediateFuture(null);
    }

    /**
     * Removes the IV and the wrapped copy; the Keystore key entry itself is left in place.
     */
    private void clearDeviceLockData() {
        preferenceStore.remove("ivForIntermediateKey");
        store.remove("intermediateKeyUsingDeviceLock");
    }

    /**
     * PBKDF2-HMAC-SHA1 with a 128-bit size yields a 16-byte wrapping key; the same salt and pin
     * always give the same key.
     */
    private byte[] deriveKey(char[] pin, byte[] salt) {
        return KeyUtil.deriveKeyPbkdf2WithHmacSha1(pin, salt, CryptoConstants.PBKDF2_ITERATION_COUNT, CryptoConstants.KEY_SIZE_128);
    }

    /**
     * An HMAC of the pin under a fixed key literal, Base64 without line wraps. It is stored by
     * onPinSet and compared in verifyPin. Errors are logged.
     */
    private String hashPin(char[] pin) {
        try {
            return Base64.encodeToString(HMacComputer.hmac(String.valueOf(pin), "HMAC_KEY_PLACEHOLDER".getBytes(Charsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            Timber.e(e, "Exception while computig hmac");
        }
        return "";
    }

    /**
     * Compares HMACs only; it neither unlocks the store nor touches the intermediate key.
     */
    public boolean verifyPin(final char[] pin) {
        if (isTenantStore) {
            Timber.d("verifyPin: Not supported for tenant's secure store");
            return false;
        }
        return Strings.nullToEmpty(hashPin(pin)).equals(Strings.nullToEmpty(preferenceStore.getString("83009796338528758478244762")));
    }

    /**
     * Tenant stores always report a method as set.
     */
    public boolean isAuthenticationMethodSet() {
        if (isTenantStore) {
            return true;
        }
        return !StringUtils.isNullOrWhiteSpace(authPreferenceManager.getAuthType());
    }

    /**
     * Also run by the lock timer. Static pin never locks. Device lock sets a flag that makes the
     * next unwrap demand authentication even inside the Keystore window. Dynamic pin zeroes the
     * in-memory key.
     */
    public void lockEncryptedStore() {
        if (isTenantStore) {
            Timber.d("This is not supported for the tenant's secured store");
            return;
        }
        String authenticationMethod = authPreferenceManager.getAuthType();
        if (AuthenticationMechainism.STATIC_PIN.equalsIgnoreCase(authenticationMethod)) {
            return;
        }
        if (AuthenticationMechainism.DEVICE_LOCK.equalsIgnoreCase(authenticationMethod)) {
            preferenceStore.putBoolean("shouldForceAuthenticate", true);
        } else if (AuthenticationMechainism.DYNAMIC_PIN.equalsIgnoreCase(authenticationMethod)) {
            clearIntermediateKey();
        }
    }

    /**
     * True only for a non-static mode that is currently locked; static pin unlocks itself from the
     * fixed literal.
     */
    public boolean isAuthenticationNeeded() {
        if (isTenantStore) {
            Timber.d("isAuthenticationNeeded::Bypassing this for the tenant's secured store. It will handle accordingly");
            return false;
        }
        return isAuthenticationMethodSet() &&
                !AuthenticationMechainism.STATIC_PIN
                        .equalsIgnoreCase(authPreferenceManager.getAuthType()) &&
                !isInitialized();
    }

    /**
     * Both the salt and the pin HMAC are needed. The static-pin setup creates a salt but no HMAC,
     * so it does not count as a pin.
     */
    public boolean isPinSet() {
        if (isTenantStore) {
            return false;
        }
        return preferenceStore.contains("salt") && preferenceStore.contains("83009796338528758478244762");
    }

    @Override
    public ListenableFuture<Void> onPinSet(char[] pin, boolean isPinSaved) {
        if (isTenantStore) {
            return Futures.immediateFailedFuture(new IllegalStateException("Not supported for tenant's secured store"));
        }
        // The HMAC is stored before the reset, and without isPinSaved the mode switches to
        // DYNAMIC_PIN, so that resetStoreForNewPin and setUpPin see the new state.
        preferenceStore.putString("83009796338528758478244762", hashPin(pin));
        if (!isPinSaved) {
            authPreferenceManager.setAuthType(AuthenticationMechainism.DYNAMIC_PIN);
        }
        resetStoreForNewPin(isPinSaved);
        return unlockWithPin(pin, isPinSaved);
    }

    @Override
    public void onAuthenticatedThroughDeviceLock() {
        if (isTenantStore) {
            Timber.d("This is not supported for the tenant's secured store");
            return;
        }
        Timber.v("user authenticated through device lock, firing listeners");
        preferenceStore.putBoolean("shouldForceAuthenticate", false);
        setUpPendingDeviceLock();
        // Once the device lock is marked invalid, pending pins and queued operations are left for
        // a later unlock.
        if (authPreferenceManager.isDeviceLockInInvalidState()) {
            return;
        }
        setUpPendingPin();
        notifyAllListeners();
        scheduleLockTimer();
    }

    /**
     * Retries setUpPin with the stored pin and relays its outcome to pendingPinFuture.
     */
    private void setUpPendingPin() {
        if (pendingPinFuture != null && !pendingPinFuture.isDone() && !pendingPinFuture.isCancelled()) {
            Timber.v("Setting up pending backup pin");
            ListenableFuture<Void> pinSetFuture = setUpPin(pendingPin);
            Futures.addCallback(pinSetFuture, new FutureCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    onSetUp(result);
                }

                public void onSetUp(Void result) {
                    pendingPinFuture.set(result);
                }

                @Override
                public void onFailure(Throwable t) {
                    pendingPinFuture.setException(t);
                }
            });
        }
    }

    /**
     * Gets flush before puts, so a read and a write queued for the same id while locked see the
     * value from before the write. Each flush unwraps its own key in device-lock mode because the
     * previous flush wipes it.
     */
    private void notifyAllListeners() {
        notifyStoreOpened();
        flushPendingGets(true);
        flushPendingPuts(true);
    }

    /**
     * Only acts while pendingDeviceLockFuture is outstanding. In DEVICE_LOCK mode the existing key
     * is unwrapped first; in pin mode the unlocked key is wrapped as it is.
     */
    private void setUpPendingDeviceLock() {
        if (pendingDeviceLockFuture != null && !pendingDeviceLockFuture.isDone() && !pendingDeviceLockFuture.isCancelled()) {
            try {
                Timber.v("Setting up pending device lock");
                if (AuthenticationMechainism.DEVICE_LOCK.equalsIgnoreCase(authPreferenceManager.getAuthType())) {
                    Timber.v("reinitializing device lock");
                    intermediateKey = getDeviceLockIntermediateKey();
                }
                setUpDeviceLock();
                pendingDeviceLockFuture.set(null);
            } catch (Exception e) {
                if (e instanceof UserNotAuthenticatedException) {
                    // Re-prompts for the device credential unless authManager reports the retry
                    // time as invalid. In that case the device lock is marked invalid and the
                    // future is left pending.
                    if (!authManager.isDeviceLockAuthenticationRetryTimeInvalid()) {
                        authManager.authenticateThroughDeviceLock();
                    } else {
                        authPreferenceManager.setDeviceLockInInvalidStateAsTrue();
                        if (AuthenticationMechainism.DYNAMIC_PIN
                                .equals(authPreferenceManager.getAuthType())) {
                            // A user already on DYNAMIC_PIN just gets a toast. Otherwise the
                            // pin-setup screen is started so a pin can replace the device lock.
                            showToastAsync(R.string.unable_to_set_device_lock);
                        } else {
                            Timber.e("Device Lock in invalidated state. Falling back to set App Pin");
                            showToastAsync(R.string.set_app_pin_due_to_device_lock_invalidation);
                            authManager.startPinSetActivity();
                        }

                    }
                } else {
                    Timber.e(e);
                    pendingDeviceLockFuture.setException(e);
                }
            }
        }
    }

    /**
     * Expects intermediateKey to hold the key to wrap. The IV is stored before the ciphertext, and
     * the mode switches to DEVICE_LOCK only after the wrapped copy is saved; the plain key is then
     * wiped.
     */
    private void setUpDeviceLock() throws NoSuchAlgorithmException,
            NoSuchProviderException, InvalidAlgorithmParameterException,
            NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        Timber.i("Trying to set up device lock");
        SecretKey key = createDeviceLockKey();
        Cipher cipher = getDeviceLockCipher();
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] iv = cipher.getIV();
        preferenceStore.putString("ivForIntermediateKey", BaseEncoding.base64().encode(iv));
        byte[] encrypted = cipher.doFinal(intermediateKey);
        store.putEncryptedValue("intermediateKeyUsingDeviceLock", encrypted);
        authPreferenceManager.setAuthType(AuthenticationMechainism.DEVICE_LOCK);
        preferenceStore.putBoolean("deviceLockUseKeyV2", true);
        clearIntermediateKey();
        Timber.i("device lock was successfully set");
        scheduleLockTimer();
    }

    @Override
    public ListenableFuture<Void> onDeviceLockSet() {
        if (isTenantStore) {
            return Futures.immediateFailedFuture(new IllegalStateException("Not supported for tenant's secured store"));
        }
        return initializeIntermediateKey();
    }

    @Override
    public void onDeviceLockRemoved(boolean isUnlockedBefore) {
        if (isTenantStore) {
            Timber.d("onDeviceLockRemoved: Not applicable in case of tenant's secured store");
            return;
        }
        clearDeviceLockData();
        if (preferenceStore.contains("salt")) {
            if (authPreferenceManager.isDeviceLockInInvalidState()) {
                showToastAsync(R.string.device_lock_invalidated_message);
            }
            authPreferenceManager.setAuthType(AuthenticationMechainism.DYNAMIC_PIN);
            if (isUnlockedBefore) {
                authManager.authenticate();
            }
        } else {
            Timber.e("device lock invalidated");
            showToastAsync(R.string.log_out_for_security_reasons);
            storeInUnrecoverableState.raiseEvent(null);
        }
    }

    private void showToastAsync(int msgResId) {
        // The toast is posted to the UI executor, whatever thread the authentication callback runs
        // on.
        ExecutorUtils.uiExecutor().execute(() -> showToast(msgResId));

    }

    private void showToast(int msgResId) {
        Toast.makeText(context, context.getResources().getString(msgResId), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStoreInvalidated() {
        storeInUnrecoverableState.raiseEvent(null);
    }

    @Override
    public void onCorrectPinEntered(char[] pin) {
        if (isTenantStore) {
            Timber.d("onCorrectPinEntered: Not applicable in case of tenant's secured store");
            return;
        }
        unlockWithPin(pin, false);
    }

    @Override
    public void onUserNotAuthenticated() {
        if (isTenantStore) {
            Timber.d("onUserNotAuthenticated: Not applicable in case of tenant's secured store");
            return;
        }
        Timber.d("User cancelled authentication");
        if (pendingDeviceLockFuture != null && !pendingDeviceLockFuture.isDone() && !pendingDeviceLockFuture.isCancelled()) {
            pendingDeviceLockFuture.setException(new Exception("User cancelled setting up device lock"));
        } else if (pendingPinFuture != null && !pendingPinFuture.isDone() && !pendingPinFuture.isCancelled()) {
            pendingPinFuture.setException(new Exception("User didn't authenticate when setting backup pin"));
        } else {
            flushPendingGets(false);
            flushPendingPuts(false);
        }
    }

    /**
     * Lets a tenant app signal that its store is ready, firing the opened listeners directly.
     */
    public void onAppSecureStoreOpened() {
        notifyStoreOpened();
    }

    /**
     * Wipes every stored value and every preference (salt, IV, pin HMAC and flags), so the next
     * open is first-time setup; the Keystore key entry is not removed.
     */
    public void clearState() {
        intermediateKey = null;
        pendingPin = null;
        store.clear();
        preferenceStore.clearAll();
    }

    /**
     * String constants recorded by AuthenticationPreferenceManager; most checks compare them
     * case-insensitively.
     */
    public @interface AuthenticationMechainism {
        String STATIC_PIN = "STATICPIN";
        String DYNAMIC_PIN = "DYNAMICPIN";
        String DEVICE_LOCK = "DEVICELOCK";
    }

    /**
     * shouldRemoveFromStore is read after decryption and decides whether the entry is deleted
     * before onSuccess.
     */
    public interface EncryptedValueListener {
        void onSuccess(String id, byte[] value);

        void onFailure(Exception e);

        boolean shouldRemoveFromStore();
    }

    public interface EncryptedStoreOpenedListener {
        void onStoreOpened();
    }

    /**
     * Queued write data; equality is identity, so duplicate ids each get their own map entry.
     */
    class PendingPut {
        String key;
        byte[] value;

        public PendingPut(String key, byte[] value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Tenant callbacks: a set reports success through its boolean, and a get reports success
     * through a null exception.
     */
    public interface AppSecuredStoreAccess {
        void setDataInSecureStore(String id, byte[] value, SetaDataInSecureStoreListener listener);
        void getDataFromSecureStore(String id, GetDataInSecureStore listener);
        boolean contains(String id);

        interface SetaDataInSecureStoreListener {
            void done(boolean result, Exception e);
        }

        interface GetDataInSecureStore {
            void done(byte[] result, Exception e);
        }

    }

}
