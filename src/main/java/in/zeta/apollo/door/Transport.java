/*
 * Owns one socket connection to a DoorEndpoint and splits the work across three pools of size one.
 * The runner pool connects, writes and shuts down; the reader pool loops reading Packets; the
 * callback pool delivers events to listeners. connect() opens the socket, wraps it in GzipSocket
 * when the endpoint is compressed and then in JsonSocket, reports onConnected and starts the read
 * loop. Write failures, read failures, connect failures and close() all reach shutdown() on the
 * runner thread, which closes the socket once and reports onDisconnected.
 */
package in.zeta.apollo.door;

import com.google.common.base.Preconditions;

import in.zeta.android.commons.concurrency.ExceptionHandler;
import in.zeta.android.commons.concurrency.MultiThreadingConstants;
import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.apollo.door.model.Packet;
import in.zeta.apollo.door.socket.GzipSocket;
import in.zeta.apollo.door.socket.JsonSocket;

import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import javax.net.SocketFactory;

import timber.log.Timber;

/**
 * One socket per instance. States only move forward, and shutdown() stops the reader, runner and
 * callback pools, so a closed instance cannot reconnect; create a new one.
 */
public class Transport {

    /**
     * Lets a RejectedExecutionException reach the caller, unlike executeSafely below.
     */
    private static void execute(Executor executor, Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Logs a rejected task and drops it, so send, close, packet notifications and the read-failure
     * handoff never throw on rejection.
     */
    private static void executeSafely(Executor executor, Runnable runnable) {
        try {
            execute(executor, runnable);
        } catch (RejectedExecutionException rejectedException) {
            Timber.d(rejectedException, String.format("RejectedExecutionException for task %s by executorService %s", runnable, executor));
        }
    }

    private final ThreadPoolService readerPool;
    private final ThreadPoolService callbackPool;
    private final ThreadPoolService runnerPool;
    private final DoorEndpoint endpoint;
    private final SocketFactory socketFactory;
    /**
     * CopyOnWriteArrayList lets a listener remove itself during a notification loop, because the
     * loop iterates a snapshot of the list.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Passed to all three pools. See createExceptionHandler.
     */
    private ExceptionHandler exceptionHandler;
    private JsonSocket socket;
    private String clientInfo;
    /**
     * Volatile because it is written on the runner thread and read by getState and isClosed from
     * other threads.
     */
    private volatile State state = State.DISCONNECTED;

    {
        exceptionHandler = createExceptionHandler();
        readerPool = new ThreadPoolService.Builder("socket-reader").setPoolSize(1).setPriority(MultiThreadingConstants.NETWORK_THREAD_PRIORITY)
                .setExceptionHandler(exceptionHandler).build();
        runnerPool = new ThreadPoolService.Builder("socket-runner").setPoolSize(1).setPriority(MultiThreadingConstants.NETWORK_THREAD_PRIORITY)
                .setExceptionHandler(exceptionHandler).build();
        callbackPool = new ThreadPoolService.Builder("api-callback-pool").setPoolSize(1).setPriority(MultiThreadingConstants.NETWORK_THREAD_PRIORITY)
                .setExceptionHandler(exceptionHandler).build();
    }

    public Transport(DoorEndpoint endpoint, SocketFactory socketFactory, String clientInfo) {
        this.endpoint = endpoint;
        this.socketFactory = socketFactory;
        this.clientInfo = clientInfo;
    }

    public void connect() {

        execute(runnerPool, new Runnable() {
            public void run() {
                try {
                    setState(State.CONNECTING);

                    Socket socket = createSocket();
                    // Gzip wraps the raw socket first, so JsonSocket reads and writes through the
                    // compression layer.
                    if (endpoint.isCompressed) {
                        socket = new GzipSocket(socket);
                    }
                    Transport.this.socket = new JsonSocket(socket, clientInfo);
                    setState(State.CONNECTED);
                    // onConnected is queued on the callback pool before the read loop starts. Any
                    // packet notification is therefore queued after it on the same pool.
                    notifyConnected();

                    execute(readerPool, new Runnable() {
                        @Override
                        public void run() {
                            readLoop();
                        }
                    });

                } catch (IOException connectingException) {
                    Timber.e(connectingException, "Connecting to Door failed");
                    // A failed connect still closes the instance, so listeners get onDisconnected;
                    // ReconnectingTransport uses that to schedule a retry.
                    shutdown(new IOException("Connecting to Door failed", connectingException));
                }
            }
        });
    }

    public State getState() {
        return state;
    }

    public boolean isClosed() {
        // Also true before connect completes, because socket is still null until then.
        return getState() == State.CLOSED || socket == null || !socket.isConnected() || socket.isClosed();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void send(final Packet packet) {
        executeSafely(runnerPool, new Runnable() {
            public void run() {
                // Packets sent before the socket exists or after it closes are logged and dropped,
                // not held for later.
                if (!isClosed()) {
                    try {
                        socket.writeObject(packet);
                    } catch (IOException closingException) {
                        shutdown(new IOException("Could not write to socket", closingException));
                    }
                } else {
                    Timber.w(new IllegalStateException("Socket not connected / is closed"), "Couldn't send packet");
                }
            }
        });
    }

    /**
     * Queued on the runner pool, so the shutdown runs after any sends queued earlier.
     */
    public void close(final String reason) {
        executeSafely(runnerPool, new Runnable() {
            public void run() {
                shutdown(new IOException("Explicit close called. Reason: " + reason));
            }
        });
    }

    private Socket createSocket() throws IOException {
        return socketFactory.createSocket(endpoint.tlsHost, endpoint.tlsPort);
    }

    /**
     * Loops until readObject throws. Any Throwable, not only IOException, ends the connection. The
     * shutdown is handed to the runner pool so that it stays on the runner thread.
     */
    private void readLoop() {
        try {
            while (true) {
                Packet packet = socket.readObject(Packet.class);
                notifyPacket(packet);
            }
        } catch (final Throwable throwable) {
            executeSafely(runnerPool, new Runnable() {
                public void run() {
                    if (!(throwable instanceof IOException)) {
                        Timber.e(throwable, "Unexpected error when reading from socket");
                    }
                    shutdown(new IOException("Could not read from socket", throwable));
                }
            });
        }
    }

    /**
     * Only the first call closes the socket and notifies listeners. callbackPool is shut down after
     * the disconnect notification is queued, so that notification still gets delivered.
     */
    private void shutdown(IOException reason) {
        // Only the first caller proceeds. A later failure, such as the read loop erroring after
        // close() closed the socket, stops here.
        if (state == State.CLOSED) {
            return;
        }
        Timber.d(reason, "Shutting down Transport");
        try {
            setState(State.CLOSED);
            if (socket != null) {
                socket.close();
            }
        } catch (IOException closeException) {
            Timber.e(closeException, "Closing socket failed");
        }
        notifyDisconnected(reason);
        readerPool.shutdown();
        runnerPool.shutdown();
        callbackPool.shutdown();
    }

    /**
     * Compares enum declaration order, DISCONNECTED < CONNECTING < CONNECTED < CLOSED. Staying in
     * the same state is allowed, but a backward move, such as CLOSED to CONNECTING, throws
     * IllegalArgumentException through Guava's checkArgument.
     */
    private void setState(State state) {
        Preconditions.checkArgument(
                this.state.ordinal() <= state.ordinal(),
                String.format("Invalid state change requested from %s to %s", this.state, state)
        );
        Timber.d("State changing from: " + this.state + " to: " + state);
        this.state = state;
    }

    private void notifyConnected() {
        execute(callbackPool, new Runnable() {
            public void run() {
                for (Listener listener : listeners) {
                    listener.onConnected();
                }
            }
        });
    }

    /**
     * Uses executeSafely, so a packet read as the pools shut down is logged and dropped instead of
     * throwing in the read loop.
     */
    private void notifyPacket(final Packet packet) {
        executeSafely(callbackPool, new Runnable() {
            public void run() {
                for (Listener listener : listeners) {
                    listener.onPacket(packet);
                }
            }
        });
    }

    private void notifyDisconnected(final IOException error) {
        execute(callbackPool, new Runnable() {
            public void run() {
                for (Listener listener : listeners) {
                    listener.onDisconnected(error);
                }
            }
        });
    }

    /**
     * Rethrows on a new thread, so the error reaches that thread's uncaught-exception handler
     * instead of staying inside the pool.
     */
    private ExceptionHandler createExceptionHandler() {
        return new ExceptionHandler() {
            @Override
            public void onException(final Throwable throwable) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        throw new RuntimeException(throwable.getMessage(), throwable);
                    }
                }).start();
            }
        };
    }

    public enum State {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        CLOSED
    }

    /**
     * Empty defaults, so subclasses override only what they need. Every callback runs on the
     * callback pool thread.
     */
    public static abstract class Listener {
        public void onPacket(Packet packet) {

        }

        public void onConnected() {

        }

        public void onDisconnected(IOException error) {

        }
    }
}
