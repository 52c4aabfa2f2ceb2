/*
 * Delegates to CardsModule.provideSigningAuthority with no null check, since the binding is
 * @Nullable; the module returns null unconditionally, so every get() yields null and callers must
 * allow for it.
 */
package in.zeta.apollo.cards.di;

import dagger.internal.Factory;

import in.zeta.apollo.signatory.SigningAuthority;

import javax.annotation.Nullable;

public final class CardsModule_ProvideSigningAuthorityFactory
    implements Factory<SigningAuthority> {
  private final CardsModule module;

  public CardsModule_ProvideSigningAuthorityFactory(CardsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  @Nullable
  public SigningAuthority get() {
    return module.provideSigningAuthority();
  }

  public static Factory<SigningAuthority> create(CardsModule module) {
    return new CardsModule_ProvideSigningAuthorityFactory(module);
  }
}
