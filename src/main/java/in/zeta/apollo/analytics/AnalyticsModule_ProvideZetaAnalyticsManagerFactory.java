/*
 * Dagger factory that calls AnalyticsModule.provideZetaAnalyticsManager on every get(), so each
 * call yields whatever instance the module returns. A null result is rejected by
 * Preconditions.checkNotNull, which throws a NullPointerException with the given message.
 */
package in.zeta.apollo.analytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsModule_ProvideZetaAnalyticsManagerFactory implements Factory<ZetaAnalyticsManager> {

    private final AnalyticsModule module;

    public AnalyticsModule_ProvideZetaAnalyticsManagerFactory(AnalyticsModule module) {
        this.module = module;
    }

    @Override
    public ZetaAnalyticsManager get() {
        return Preconditions.checkNotNull(module.provideZetaAnalyticsManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that wraps the given module in a new factory.
     */
    public static Factory<ZetaAnalyticsManager> create(AnalyticsModule module) {
        return new AnalyticsModule_ProvideZetaAnalyticsManagerFactory(module);
    }
}
