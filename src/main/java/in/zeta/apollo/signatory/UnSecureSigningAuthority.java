/*
 * Signs data with P-256 ECDSA keys kept in two forms: a plain pair in ISecureStore, made on demand
 * by getCreatedPublicKey, and a separate pair whose private scalar lives in EncryptedStoreService.
 * When the encrypted store opens without a usable encrypted key, a new pair is generated and its
 * public key sent through UserServiceConnector. The serialized pair is then saved, and finally the
 * scalar and a public key identifier are stored, with listeners notified. sign() prefers the
 * encrypted key and otherwise uses the plain one. Both paths emit the same base64
 * header-plus-signature layout.
 */
package in.zeta.apollo.signatory;

import android.content.Context;
import android.util.Base64;

import com.google.common.base.Function;
import com.google.common.io.BaseEncoding;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import in.zeta.android.commons.crypto.EcCurve;
import in.zeta.android.commons.crypto.util.KeyUtil;
import in.zeta.android.commons.crypto.util.PublicKeyIdentifierComputer;
import in.zeta.android.commons.kvstore.BasicKVStore;
import in.zeta.android.commons.util.Base64Utils;
import in.zeta.android.commons.util.FutureUtils;
import in.zeta.apollo.crypto.EncryptedStoreService;
import in.zeta.apollo.signatory.model.PublicKeyCertificate;
import in.zeta.apollo.signatory.storage.ISecureStore;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import timber.log.Timber;

public class UnSecureSigningAuthority implements EncryptedStoreService.EncryptedStoreOpenedListener, SigningAuthority {

  /**
   * BasicKVStore file name; this class keeps only keyPairValidFlag there.
   */
  private final String kvStoreName = "UnSecureSigningAuthority.Store";
  /**
   * Set true only after saveKeyPairToEncryptedStore succeeds and cleared by clearStoredKeyPairs;
   * canSignUsingEncryptedPrivateKey requires it.
   */
  private final String keyPairValidFlag = "UnSecureSigningAuthority.KEY_PAIR_VALID";
  private final UserServiceConnector userServiceConnector;
  /**
   * The constructor appends kpSuffixStr, so suffix "X" gives "private_key_v1X" and
   * "public_key_v2X", letting instances with different suffixes keep separate entries.
   */
  private String privateKeyStoreKey = "private_key_v" + 1;
  private String publicKeyStoreKey = "public_key_v" + 2;
  /**
   * Plain-store entry holding the identifier of the encrypted key's public half; the curve id is
   * appended at each use, after the constructor's suffix.
   */
  private String encryptedPublicKeyPrefix = "encryptedPKIPrefix_v" + 2 + "_";
  /**
   * Key alias under which the whole serialized KeyPair is saved in the encrypted store.
   */
  private final String encryptedKeyPairId;

  private BasicKVStore kvStore;
  /**
   * Encrypted-store entry holding the private scalar, completed the same way as
   * encryptedPublicKeyPrefix.
   */
  private String encryptedPrivateKeyPrefix = "encryptedKeyPrefix_v" + 2 + "_";
  /**
   * Copy-on-write lets notify loops iterate on callback threads while listeners are added; a
   * listener added twice is kept once.
   */
  private Set<EncryptedPrivateKeyListener> encryptedPrivateKeyListeners = new CopyOnWriteArraySet<>();

  protected ISecureStore store;
  protected EncryptedStoreService encryptedStore;

  /**
   * Suffixes are appended before any key name is used. Registering as an opened listener is what
   * later starts key registration via onStoreOpened.
   */
  public UnSecureSigningAuthority(String kpSuffixStr, ISecureStore store, EncryptedStoreService encryptedStore, UserServiceConnector userServiceConnector,
      String keyAlias, Context context) {
    privateKeyStoreKey += kpSuffixStr;
    publicKeyStoreKey += kpSuffixStr;
    encryptedPublicKeyPrefix += kpSuffixStr;
    encryptedPrivateKeyPrefix += kpSuffixStr;
    this.store = store;
    this.encryptedStore = encryptedStore;
    this.encryptedStore.addEncryptedStoreOpenedListener(this);
    this.userServiceConnector = userServiceConnector;
    this.encryptedKeyPairId = keyAlias;
    kvStore = new BasicKVStore(context, kvStoreName);
  }

  /**
   * Returns the stored plain public key, or else generates a pair, stores both halves plainly and
   * returns the new public key, base64 of getEncoded. Returns null if generation fails. The
   * encrypted store is not touched.
   */
  @Override
  public String getCreatedPublicKey() {
    if (store.containsKey(publicKeyStoreKey)) {
      return Base64Utils.encode(store.getData(publicKeyStoreKey));
    }
    KeyPair keyPair = KeyUtil.generateEcKeyPair();
    if (keyPair == null) {
      Timber.e(new IllegalStateException("KeyPair is null"));
      return null;
    }
    storeKeyPairPlain(keyPair);
    return Base64Utils.encode(keyPair.getPublic().getEncoded());
  }

  @Override
  public boolean isPublicKeyDataPresent() {
    return store.containsKey(publicKeyStoreKey);
  }

  @Override
  public void addEncryptedPrivateKeyListener(EncryptedPrivateKeyListener encryptedPrivateKeyListener) {
    this.encryptedPrivateKeyListeners.add(encryptedPrivateKeyListener);
  }

  /**
   * Needs both the encrypted scalar entry and the valid flag; either alone gives false.
   */
  @Override
  public boolean canSignUsingEncryptedPrivateKey() {
    EcCurve ecCurve = getEcCurve();
    return encryptedStore.contains(encryptedPrivateKeyPrefix + ecCurve.getId()) && kvStore.getBoolean(keyPairValidFlag);
  }

  /**
   * Removes every entry this class writes in both stores and clears the flag. The next
   * onStoreOpened then registers a new pair. Until getCreatedPublicKey runs again, the plain
   * fallback in sign fails, because the plain key is gone.
   */
  @Override
  public void clearStoredKeyPairs() {
    EcCurve ecCurve = getEcCurve();
    encryptedStore.remove(encryptedPrivateKeyPrefix + ecCurve.getId());
    store.removeKey(encryptedPublicKeyPrefix + ecCurve.getId());
    encryptedStore.remove(encryptedKeyPairId);
    store.removeKey(privateKeyStoreKey);
    store.removeKey(publicKeyStoreKey);
    kvStore.putBoolean(keyPairValidFlag, false);
  }

  /**
   * Generates a pair distinct from the plain one and sends its base64 public key. The call is
   * cancelled after 30 seconds, which fails the chain. Order: certificate, then serialized pair
   * plus flag, then scalar and identifier. A generation failure notifies listeners at once.
   */
  private void registerNewKeyPair() {
    final KeyPair keyPair = KeyUtil.generateEcKeyPair();
    if (keyPair == null) {
      notifyEncryptedPrivateKeyAddFailed(new Exception("Unable to generate the EC keyPair"));
      return;
    }
    String encodedPubKey = BaseEncoding.base64().encode(keyPair.getPublic().getEncoded());
    ListenableFuture<PublicKeyCertificate> publicKeyCertFuture = userServiceConnector.addPublicKey(encodedPubKey);
    ListenableFuture<PublicKeyCertificate> keyCertFutureWithTimeOut = FutureUtils.getFutureWithCancelOnTimeout(publicKeyCertFuture, 30L, TimeUnit.SECONDS);

    // The certificate's content is unused; its arrival only gates saving the serialized pair.
    ListenableFuture<Boolean> onComplete = Futures.transformAsync(keyCertFutureWithTimeOut, new AsyncFunction() {
      @Override
      public ListenableFuture apply(@Nullable Object input) throws Exception {
        return onCertificateAdded((PublicKeyCertificate) input);
      }

      public ListenableFuture<Boolean> onCertificateAdded(@Nullable final PublicKeyCertificate publicKeyCertificate) throws Exception {
        return saveKeyPairToEncryptedStore(keyPair, getEcCurve());
      }
    });

    // The Boolean is ignored; success moves on to storeEncryptedPrivateKey, whose own callback
    // sends the success notice. A failed add, a timeout or a failed save reaches onFailure.
    Futures.addCallback(onComplete, new FutureCallback() {
      @Override
      public void onSuccess(@Nullable Object result) {
        onKeyPairSaved((Boolean) result);
      }

      public void onKeyPairSaved(@Nullable final Boolean result) {
        storeEncryptedPrivateKey(keyPair.getPublic().getEncoded(), keyPair.getPrivate(), getEcCurve());
      }

      @Override
      public void onFailure(Throwable t) {
        Timber.e(t, "Exception in persisting the public keypair");
        notifyEncryptedPrivateKeyAddFailed(t);
      }
    });
  }

  /**
   * loadPlainPrivateKey and portKeysToEncryptedStore read the private half back as PKCS#8.
   */
  private void storeKeyPairPlain(KeyPair keyPair) {
    store.putData(privateKeyStoreKey, keyPair.getPrivate().getEncoded());
    store.putData(publicKeyStoreKey, keyPair.getPublic().getEncoded());
  }

  /**
   * Parses the stored PKCS#8 private key and stores its scalar with the identifier of the plain
   * public key. It does not set keyPairValidFlag. Throws if the bytes are not a valid EC key.
   */
  public void portKeysToEncryptedStore(EcCurve ecCurve) throws NoSuchAlgorithmException, InvalidKeySpecException {
    KeyFactory keyFactory = KeyFactory.getInstance("EC");
    PrivateKey privKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(store.getData(privateKeyStoreKey)));
    storeEncryptedPrivateKey(store.getData(publicKeyStoreKey), privKey, ecCurve);
  }

  /**
   * Adapts the store callback to a future. The flag is set before the future completes, so chained
   * code already sees it true. A serialization error fails the future immediately.
   */
  private ListenableFuture<Boolean> saveKeyPairToEncryptedStore(KeyPair keyPair, EcCurve ecCurve) {
    final SettableFuture<Boolean> keyPairAdded = SettableFuture.create();
    try {
      byte[] serializedKeypair = ZetaECUtil.getByteArrayFromKeyPair(keyPair);
      encryptedStore.putValue(encryptedKeyPairId, serializedKeypair, new EncryptedStoreService.EncryptedValueListener() {
        @Override
        public void onSuccess(String key, byte[] value) {
          kvStore.putBoolean(keyPairValidFlag, true);
          keyPairAdded.set(true);
        }

        @Override
        public void onFailure(Exception e) {
          keyPairAdded.setException(e);
        }

        @Override
        public boolean shouldRemoveFromStore() {
          return false;
        }
      });
    } catch (IOException e) {
      Timber.e(e, "Unable to serialize the encrypted KeyPair");
      keyPairAdded.setException(e);
    }
    return keyPairAdded;
  }

  /**
   * The identifier goes to the plain store first, then the scalar is stored asynchronously.
   * toByteArray may prepend a zero byte, which the unsigned read in ZetaECUtil ignores. On failure
   * only a log line is written; listeners hear nothing.
   */
  private void storeEncryptedPrivateKey(byte[] encodedPublicKey, PrivateKey privateKey, EcCurve ecCurve) {
    String encryptedPublicKeyKey = encryptedPublicKeyPrefix + ecCurve.getId();
    byte[] publicKeyIdentifier = PublicKeyIdentifierComputer.computePublicKeyIdentifier(encodedPublicKey);
    store.putData(encryptedPublicKeyKey, publicKeyIdentifier);

    final String encryptedPrivateKeyKey = encryptedPrivateKeyPrefix + ecCurve.getId();
    byte[] ecPrivateKey = ZetaECUtil.getBigIntegerFromECPrivateKey(privateKey).toByteArray();
    encryptedStore.putValue(encryptedPrivateKeyKey, ecPrivateKey, new EncryptedStoreService.EncryptedValueListener() {
      @Override
      public void onSuccess(String key, @Nullable byte[] value) {
        Timber.i("Successfully added private key to encrypted store");
        UnSecureSigningAuthority.this.notifyEncryptedPrivateKeyAdded();
      }

      @Override
      public void onFailure(Exception e) {
        Timber.e(e, "Can't put private key in encrypted store. Will be tried again next time when store opens/initialized");
      }

      @Override
      public boolean shouldRemoveFromStore() {
        return false;
      }
    });
  }

  private void notifyEncryptedPrivateKeyAddFailed(Throwable t) {
    for (EncryptedPrivateKeyListener encryptedPrivateKeyListener : encryptedPrivateKeyListeners) {
      encryptedPrivateKeyListener.onEncryptedPrivateKeyAddFailed(t);
    }
  }

  private void notifyEncryptedPrivateKeyAdded() {
    for (EncryptedPrivateKeyListener encryptedPrivateKeyListener : encryptedPrivateKeyListeners) {
      encryptedPrivateKeyListener.onEncryptedPrivateKeyAddedToStore();
    }
  }

  /**
   * Computed from the stored plain public key on each call; null when no plain key exists.
   */
  private byte[] getPublicKeyIdentifier() {
    if (store.containsKey(publicKeyStoreKey)) {
      return PublicKeyIdentifierComputer.computePublicKeyIdentifier(store.getData(publicKeyStoreKey));
    }
    return null;
  }

  /**
   * Identifier recorded by storeEncryptedPrivateKey; null if absent.
   */
  private byte[] getEncryptedPublicKeyIdentifier() {
    String encryptedPublicKeyKey = encryptedPublicKeyPrefix + getEcCurve().getId();
    if (store.containsKey(encryptedPublicKeyKey)) {
      return store.getData(encryptedPublicKeyKey);
    }
    return null;
  }

  /**
   * The encrypted path needs an authentication method on the store and a usable encrypted key.
   * Otherwise the plain key signs, and the caller's stack is logged.
   */
  @Override
  public ListenableFuture<String> sign(byte[] data) {

    if (encryptedStore.isAuthenticationMethodSet() && canSignUsingEncryptedPrivateKey()) {
      return signWithEncryptedKey(getEcCurve(), data);
    } else {
      Timber.e("EncryptedStore not initialized, falling back to unSecureKey %s", Thread.currentThread().getStackTrace());
      return signWithPlainKey(data);
    }

  }

  /**
   * Uses no stores. The public key string is base64-decoded only to compute the identifier placed
   * in the header.
   */
  @Override
  public String sign(byte[] data, String publicKey, PrivateKey privateKey) {
    byte[] decodedPublicKey = Base64.decode(publicKey, Base64.NO_WRAP);
    byte[] identifier = PublicKeyIdentifierComputer.computePublicKeyIdentifier(decodedPublicKey);
    return buildSignedPayload(getEcCurve(), data, identifier, new PrivateKeyWrapper(privateKey));
  }

  private ListenableFuture<String> signWithPlainKey(final byte[] data) {
    return Futures.transform(loadPrivateKey(false), new Function() {
      @Nullable
      @Override
      public Object apply(@Nullable Object input) {
        return signWithWrapper((PrivateKeyWrapper) input);
      }

      @Nullable
      public String signWithWrapper(@Nullable PrivateKeyWrapper keyWrapper) {
        return buildSignedPayload(getEcCurve(), data, getPublicKeyIdentifier(), keyWrapper);
      }
    });
  }

  /**
   * Uses the identifier stored with the encrypted scalar, because that pair differs from the plain
   * one.
   */
  @Nullable
  private ListenableFuture<String> signWithEncryptedKey(final EcCurve ecCurve, final byte[] data) {
    return Futures.transform(loadPrivateKey(true), new Function() {
      @Nullable
      @Override
      public Object apply(@Nullable Object input) {
        return signWithWrapper((PrivateKeyWrapper) input);
      }

      @Nullable
      public String signWithWrapper(@Nullable PrivateKeyWrapper keyWrapper) {
        return buildSignedPayload(getEcCurve(), data, getEncryptedPublicKeyIdentifier(), keyWrapper);
      }
    });
  }

  /**
   * The size assumes a 3-byte identifier: a longer one throws BufferOverflowException, and a
   * shorter one leaves trailing zeros. The curve id is written big-endian. Example: a 71-byte DER
   * signature gives 76 bytes before base64.
   */
  private String buildSignedPayload(EcCurve ecCurve, byte[] data, byte[] pubKeyIdentifier, PrivateKeyWrapper privateKeyWrapper) {
    byte[] signature = signData(data, privateKeyWrapper);
    // 2-byte curve id + 3-byte public key identifier + signature
    ByteBuffer byteBuffer = ByteBuffer.allocate(signature.length + 5);
    byteBuffer.putShort(ecCurve.getId());
    byteBuffer.put(pubKeyIdentifier);
    byteBuffer.put(signature);
    byte[] signedData = byteBuffer.array();
    return Base64.encodeToString(signedData, Base64.NO_WRAP);
  }

  /**
   * SHA-256 with ECDSA, seeded by a fresh SecureRandom; any listed exception leaves the result
   * null.
   */
  private byte[] signData(byte[] data, PrivateKeyWrapper privateKeyWrapper) {
    byte[] signature = null;
    try {
      Signature ecdsaSign = Signature.getInstance("SHA256withECDSA");
      ecdsaSign.initSign(privateKeyWrapper.getPrivateKey(), new SecureRandom());
      ecdsaSign.update(data);
      signature = ecdsaSign.sign();
    } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
      // can't help much if this fails
    }
    return signature;
  }

  private ListenableFuture<PrivateKeyWrapper> loadPrivateKey(boolean encrypted) {
    if (encrypted) {
      return loadEncryptedPrivateKey();
    } else {
      return loadPlainPrivateKey();
    }
  }

  /**
   * Completes immediately. It fails if the entry is missing or not a valid EC PKCS#8 key, and
   * otherwise wraps the parsed key.
   */
  private ListenableFuture<PrivateKeyWrapper> loadPlainPrivateKey() {
    PrivateKeyWrapper privateKeyWrapper = null;
    if (!store.containsKey(privateKeyStoreKey)) {
      return Futures.immediateFailedFuture(new RuntimeException("plain private key not found in store"));
    }

    byte[] encodedPrivateKey = store.getData(privateKeyStoreKey);
    PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedPrivateKey);
    try {
      KeyFactory keyFactory = KeyFactory.getInstance("EC");
      privateKeyWrapper = new PrivateKeyWrapper(keyFactory.generatePrivate(keySpec));
      return Futures.immediateFuture(privateKeyWrapper);
    } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
      return Futures.immediateFailedFuture(e);
    }
  }

  /**
   * Unwraps the plain private key; fails exactly as loadPlainPrivateKey does.
   */
  @Override
  public ListenableFuture<PrivateKey> getPlainEncryptedKey() {
    return Futures.transform(loadPlainPrivateKey(), new Function() {
      @Nullable
      @Override
      public Object apply(@Nullable Object input) {
        return extractPrivateKey((PrivateKeyWrapper) input);
      }

      @Nullable
      public PrivateKey extractPrivateKey(@Nullable PrivateKeyWrapper keyWrapper) {
        return keyWrapper.getPrivateKey();
      }
    });
  }

  /**
   * The contains check fails fast. Otherwise the future completes from the getValue callback,
   * which rebuilds the key from the scalar bytes on the fixed curve.
   */
  private ListenableFuture<PrivateKeyWrapper> loadEncryptedPrivateKey() {

    String encryptedPrivateKeyKey = encryptedPrivateKeyPrefix + getEcCurve().getId();

    if (!encryptedStore.contains(encryptedPrivateKeyKey)) {
      return Futures.immediateFailedFuture(new RuntimeException("encrypted private key id not found in store"));
    }
    final SettableFuture<PrivateKeyWrapper> settableFuture = SettableFuture.create();

    encryptedStore.getValue(encryptedPrivateKeyKey, new EncryptedStoreService.EncryptedValueListener() {
      @Override
      public void onSuccess(String key, @Nullable byte[] value) {
        settableFuture.set(new PrivateKeyWrapper(ZetaECUtil.getPrivateKeyFromECBigIntByteArray(value, getEcCurve().getCurveName())));
      }

      @Override
      public void onFailure(Exception e) {
        settableFuture.setException(e);
      }

      @Override
      public boolean shouldRemoveFromStore() {
        return false;
      }
    });
    return settableFuture;
  }

  /**
   * Its id completes the encrypted entry names and heads each payload, so a different curve would
   * look up different entries.
   */
  private EcCurve getEcCurve() {
    return EcCurve.PRIME_256_V1;
  }


  /**
   * Registers whenever the store opens without a usable encrypted key, so a failed registration is
   * tried again on a later open.
   */
  @Override
  public void onStoreOpened() {
    if (!canSignUsingEncryptedPrivateKey()) {
      registerNewKeyPair();
    }
  }

}
