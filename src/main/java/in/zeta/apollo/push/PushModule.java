/*
 * A Dagger module that supplies a PushMessageHandler built from the Context and ServerStateManager
 * in the object graph.
 */
package in.zeta.apollo.push;

import android.app.Application;
import android.content.Context;

import dagger.Provides;

import in.zeta.android.commons.serverstate.ServerStateManager;

@dagger.Module
public class PushModule {
    private final Application application;

    public PushModule(Application application) {
        this.application = application;
    }

    /**
     * This method has no scope annotation, so each request builds a new handler with its own empty
     * listener map.
     */
    @Provides
    PushMessageHandler providePushMessageHandler(
            Context context,
            ServerStateManager serverStateManager
    ){
        return new PushMessageHandler(context, serverStateManager);
    }
}
