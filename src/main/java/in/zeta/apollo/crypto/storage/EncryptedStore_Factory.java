/*
 * Dagger Factory that builds a new EncryptedStore from the current Context on every get(); each
 * instance wraps the key-value store opened under EncryptedStore.STORE_NAME.
 */
package in.zeta.apollo.crypto.storage;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EncryptedStore_Factory implements Factory<EncryptedStore> {
  private final Provider<Context> contextProvider;

  public EncryptedStore_Factory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public EncryptedStore get() {
    return new EncryptedStore(contextProvider.get());
  }

  public static Factory<EncryptedStore> create(Provider<Context> contextProvider) {
    return new EncryptedStore_Factory(contextProvider);
  }
}
