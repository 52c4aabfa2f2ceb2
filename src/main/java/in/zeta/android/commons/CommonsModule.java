/*
 * Supplies the app-wide state managers to the dependency graph, building each one from the
 * injected Context. The Application passed to the constructor is kept in a field.
 */
package in.zeta.android.commons;

import android.app.Application;
import android.content.Context;

import dagger.Provides;

import in.zeta.android.commons.appstate.AppStateManager;
import in.zeta.android.commons.serverstate.ServerStateManager;

@dagger.Module
public class CommonsModule {
    public static final String BG_POOL_NAME = "bgpool";
    public static final String NAMED_LOGS_ENABLED = "namedLogsEnabled";

    private final Application application;

    public CommonsModule(Application application) {
        this.application = application;
    }

    @Provides
    ServerStateManager provideServerStateManager(Context appContext) {
        return new ServerStateManager(appContext, "");
    }

    @Provides
    AppStateManager provideAppStateManager(Context appContext) {
        // Unscoped like the method above, so each injection builds a fresh AppStateManager over
        // the same named store.
        return new AppStateManager(appContext);
    }
}
