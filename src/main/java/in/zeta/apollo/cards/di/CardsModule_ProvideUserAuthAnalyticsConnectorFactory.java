/*
 * Wraps CardsModule.provideUserAuthAnalyticsConnector with a non-null check. Each get() returns a
 * new connector that writes only the event name to the debug log and drops the event data.
 */
package in.zeta.apollo.cards.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.apollo.userauthmanager.UserAuthAnalyticsConnector;

public final class CardsModule_ProvideUserAuthAnalyticsConnectorFactory
    implements Factory<UserAuthAnalyticsConnector> {
  private final CardsModule module;

  public CardsModule_ProvideUserAuthAnalyticsConnectorFactory(CardsModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public UserAuthAnalyticsConnector get() {
    return Preconditions.checkNotNull(
        module.provideUserAuthAnalyticsConnector(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<UserAuthAnalyticsConnector> create(CardsModule module) {
    return new CardsModule_ProvideUserAuthAnalyticsConnectorFactory(module);
  }
}
