/*
 * Adapts DoorModule.provideDoor to Dagger's Factory interface. The module and three providers are
 * stored once, and each get() asks every provider for a value, passes the three values to the
 * module, and rejects a null Door.
 */
package in.zeta.apollo.door;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import in.zeta.android.commons.util.uainfo.UAInfoGenerator;
import in.zeta.apollo.push.PushMessageHandler;

import javax.inject.Provider;

public final class DoorModule_ProvideDoorFactory implements Factory<Door> {
    private final DoorModule module;

    private final Provider<ReconnectingTransport> reconnectingTransportProvider;

    private final Provider<PushMessageHandler> pushMessageHandlerProvider;

    private final Provider<UAInfoGenerator> uaInfoGeneratorProvider;

    public DoorModule_ProvideDoorFactory(
            DoorModule module,
            Provider<ReconnectingTransport> reconnectingTransportProvider,
            Provider<PushMessageHandler> pushMessageHandlerProvider,
            Provider<UAInfoGenerator> uaInfoGeneratorProvider) {
        // These checks run only when Java assertions are enabled; otherwise a null argument is
        // stored and fails later in get().
        assert module != null;
        this.module = module;
        assert reconnectingTransportProvider != null;
        this.reconnectingTransportProvider = reconnectingTransportProvider;
        assert pushMessageHandlerProvider != null;
        this.pushMessageHandlerProvider = pushMessageHandlerProvider;
        assert uaInfoGeneratorProvider != null;
        this.uaInfoGeneratorProvider = uaInfoGeneratorProvider;
    }

    @Override
    public Door get() {
        // The providers are asked on every call, so whether Doors or their inputs are shared
        // depends on the module and providers. A null from provideDoor becomes a
        // NullPointerException carrying this message.
        return Preconditions.checkNotNull(
                module.provideDoor(
                        reconnectingTransportProvider.get(),
                        pushMessageHandlerProvider.get(),
                        uaInfoGeneratorProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * A static alternative to the constructor that takes the same arguments.
     */
    public static Factory<Door> create(
            DoorModule module,
            Provider<ReconnectingTransport> reconnectingTransportProvider,
            Provider<PushMessageHandler> pushMessageHandlerProvider,
            Provider<UAInfoGenerator> uaInfoGeneratorProvider) {
        return new DoorModule_ProvideDoorFactory(
                module,
                reconnectingTransportProvider,
                pushMessageHandlerProvider,
                uaInfoGeneratorProvider);
    }
}
