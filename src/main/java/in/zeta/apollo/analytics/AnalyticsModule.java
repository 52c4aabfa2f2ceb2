/*
 * Dagger module that creates a new ZetaAnalyticsManager on every request, because the provider
 * carries no scope annotation.
 */
package in.zeta.apollo.analytics;

import dagger.Module;
import dagger.Provides;

@Module
public class AnalyticsModule {

    @Provides
    public ZetaAnalyticsManager provideZetaAnalyticsManager() {
        return new ZetaAnalyticsManager();
    }
}
