/*
 * Typed publish-subscribe event: handlers register, and raiseEvent gives the same parameter to
 * each handler on the executor that handler supplies. The copy-on-write list lets handlers be
 * added or removed while an event is raised; a raise already in progress walks the list as it was
 * when iteration began.
 */
package in.zeta.android.commons.pubsub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class Event<T> {

    private final List<EventHandler<T>> handlers = new CopyOnWriteArrayList<>();

    /**
     * Only submits work, so whether handlers run before this returns depends on each handler's
     * executor; handlers are submitted in registration order.
     */
    public void raiseEvent(final T param) {
        for (final EventHandler<T> handler : handlers) {
            handler.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    handler.run(param);
                }
            });
        }
    }

    public boolean hasAnyListener() {
        return handlers.size() != 0;
    }

    public void addEventHandler(EventHandler<T> handler) {
        if (handler == null) {
            // Null is refused here so raiseEvent never calls getExecutor on a null entry.
            throw new IllegalArgumentException("Handler cannot be null");
        }
        handlers.add(handler);
    }

    public void removeEventHandler(EventHandler<T> handler) {
        handlers.remove(handler);
    }

    public void removeAllEventHandlers() {
        handlers.clear();
    }

    public static interface EventHandler<T> {

        Executor getExecutor();

        void run(T param);
    }
}
