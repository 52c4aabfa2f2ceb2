/*
 * Supplies ApolloCore by reading a context, a Gson instance and the config file name from three
 * providers and passing them, in that order, to ApolloCoreModule.provideApolloCoreService.
 */
package in.zeta.apollo.core.di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.apollo.core.ApolloCore;

import javax.inject.Provider;

public final class ApolloCoreModule_ProvideApolloCoreServiceFactory implements Factory<ApolloCore> {
  private final ApolloCoreModule module;
  private final Provider<Context> contextProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<String> apolloConfigFileNameProvider;

  public ApolloCoreModule_ProvideApolloCoreServiceFactory(ApolloCoreModule module, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<String> apolloConfigFileNameProvider) {
    // The asserts fire only when assertions are enabled; otherwise a null provider shows up later
    // as a NullPointerException inside get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
    assert apolloConfigFileNameProvider != null;
    this.apolloConfigFileNameProvider = apolloConfigFileNameProvider;
  }

  @Override
  public ApolloCore get() {
    // All three providers are read on every call, so each get() yields a new ApolloCore built from
    // the current inputs; a null result is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(module.provideApolloCoreService(contextProvider.get(), gsonProvider.get(), apolloConfigFileNameProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ApolloCore> create(ApolloCoreModule module, Provider<Context> contextProvider, Provider<Gson> gsonProvider, Provider<String> apolloConfigFileNameProvider) {
    return new ApolloCoreModule_ProvideApolloCoreServiceFactory(module, contextProvider, gsonProvider, apolloConfigFileNameProvider);
  }
}
