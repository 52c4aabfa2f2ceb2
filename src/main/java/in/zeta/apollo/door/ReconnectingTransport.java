/*
 * Keeps a Door connection going by wrapping a TransportWithPingPongSupport that is replaced rather
 * than reused. connect() creates one. When it reports a disconnect, the wrapper drops it, enters
 * BACKOFF and after 5 seconds creates a fresh one, unless disconnect() has been called meanwhile.
 * The single Listener set by setListener receives connect, packet and disconnect events, and every
 * call into it and every swap of the transport happens under lock. state summarises progress and
 * must be CONNECTED for send() to proceed.
 */
package in.zeta.apollo.door;

import com.google.common.base.Preconditions;

import in.zeta.apollo.door.model.Packet;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.net.SocketFactory;

import timber.log.Timber;

public class ReconnectingTransport {

    /**
     * The backoff length: 5 seconds, or 5000 ms.
     */
    private static final long reconnectDelayMillis = TimeUnit.SECONDS.toMillis(5);

    private final DoorEndpoint endpoint;
    /**
     * Guards transport and listener. state and reconnectEnabled are volatile instead and are read
     * without it.
     */
    private final Object lock = new Object();
    private final SocketFactory socketFactory;
    /**
     * A single Timer thread runs every backoff task for this instance.
     */
    private final Timer reconnectTimer = new Timer();
    private String clientInfo;
    private Transport transport;
    /**
     * Defaults to NO_OP, and removeListener restores it, so callbacks never need a null check.
     */
    private Listener listener = Listener.NO_OP;
    private volatile State state = State.IDLE;
    private volatile boolean reconnectEnabled = false;

    public ReconnectingTransport(DoorEndpoint endpoint, SocketFactory socketFactory, String clientInfo) {
        this.endpoint = endpoint;
        this.socketFactory = socketFactory;
        this.clientInfo = clientInfo;
    }

    /**
     * Runs from callers and from the backoff timer thread. While a transport exists it does
     * nothing, so repeated calls do not open extra sockets. The flag is set before the lock so a
     * pending backoff task will also proceed.
     */
    public void connect() {
        reconnectEnabled = true;
        synchronized (lock) {
            if (transport == null) {
                setState(State.CONNECTING);
                transport = new TransportWithPingPongSupport(endpoint, socketFactory, clientInfo);
                transport.addListener(transportListener);
                transport.connect();
            }
        }
    }

    /**
     * transportListener is removed before close() is queued, so the disconnect that close()
     * produces never reaches onDisconnected, which would schedule a reconnect. The Listener is
     * therefore told here directly.
     */
    public void disconnect() {
        reconnectEnabled = false;
        synchronized (lock) {
            if (transport != null) {
                setState(State.IDLE);
                transport.removeListener(transportListener);
                listener.onDisconnect();
                transport.close("Explicit disconnect called");
                transport = null;
            }
        }
    }

    public void send(Packet packet) {
        // Guava's checkState throws IllegalStateException unless the state is CONNECTED, and this
        // check runs before the lock is taken.
        Preconditions.checkState(state.equals(State.CONNECTED));
        synchronized (lock) {
            if (transport != null) {
                transport.send(packet);
            } else {
                Timber.e(new IllegalStateException("Transport is null"), "Skipping attempt to send the packet");
            }
        }
    }

    public void setListener(@Nonnull Listener listener) {
        Timber.d("ReconnectingTransport setListener");
        Preconditions.checkNotNull(listener);
        synchronized (lock) {
            this.listener = listener;
        }
    }

    public void removeListener() {
        synchronized (lock) {
            listener = Listener.NO_OP;
        }
    }

    public State getState() {
        return state;
    }

    /**
     * Example: a disconnect at time t leads to a connect() attempt at t+5000 ms. If disconnect()
     * runs before then, the task sees reconnectEnabled false and does nothing.
     */
    private void scheduleReconnect() {
        setState(State.BACKOFF);
        reconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (reconnectEnabled) {
                    connect();
                }
            }
        }, reconnectDelayMillis);
    }

    private void setState(State state) {
        Timber.d("State changing from: " + this.state + " to: " + state);
        this.state = state;
    }

    public enum State {
        IDLE,
        CONNECTING,
        CONNECTED,
        BACKOFF
    }

    /**
     * Subclasses override only the events they need, and the defaults do nothing. Calls arrive
     * while lock is held.
     */
    public static abstract class Listener {

        private static final Listener NO_OP = new Listener() {
        };

        public void onConnect() {
            Timber.d("NOP Listener onConnect");
        }

        public void onPacket(Packet packet) {
        }

        public void onDisconnect() {
        }
    }

    /**
     * Called on the Transport's callback thread. It turns transport events into state changes and
     * Listener calls.
     */
    private final Transport.Listener transportListener = new Transport.Listener() {
        @Override
        public void onConnected() {
            Timber.d("ReconnectingTransport onConnected");
            setState(State.CONNECTED);
            synchronized (lock) {
                listener.onConnect();
            }
        }

        @Override
        public void onDisconnected(IOException exception) {
            Timber.d("ReconnectingTransport onDisconnected");
            // A Transport cannot reconnect, so the dead one is detached and nulled here; that lets
            // connect() build a new one. scheduleReconnect runs after the lock is released.
            setState(State.IDLE);
            synchronized (lock) {
                if (transport != null) {
                    transport.removeListener(this);
                    transport = null;
                }
                listener.onDisconnect();
            }
            scheduleReconnect();
        }

        @Override
        public void onPacket(Packet packet) {
            synchronized (lock) {
                listener.onPacket(packet);
            }
        }
    };
}
