/*
 * Adapts DoorModule.provideReconnectingTransport to Dagger's Factory interface, calling the module
 * on each get().
 */
package in.zeta.apollo.door;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DoorModule_ProvideReconnectingTransportFactory
        implements Factory<ReconnectingTransport> {
    private final DoorModule module;

    public DoorModule_ProvideReconnectingTransportFactory(DoorModule module) {
        assert module != null;
        this.module = module;
    }

    @Override
    public ReconnectingTransport get() {
        // A null from the module becomes a NullPointerException with this message.
        return Preconditions.checkNotNull(
                module.provideReconnectingTransport(),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ReconnectingTransport> create(DoorModule module) {
        return new DoorModule_ProvideReconnectingTransportFactory(module);
    }
}
