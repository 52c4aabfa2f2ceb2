/*
 * Adds liveness checking to Transport through a listener registered in its constructor. Once
 * connected, a timer fires every 10 seconds, starting at once. It closes the connection if no
 * packet has arrived for more than 30 seconds, and otherwise sends Packet.PING. On disconnect, the
 * listener unregisters itself and cancels the timer.
 */
package in.zeta.apollo.door;

import in.zeta.apollo.door.model.Packet;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

public class TransportWithPingPongSupport extends Transport {

    private final Timer pingTimer = new Timer("pinger");
    /**
     * Volatile because it is written on the callback thread and read on the pinger thread.
     */
    private volatile long lastPongTime;

    public TransportWithPingPongSupport(DoorEndpoint endpoint, SocketFactory socketFactory, String clientInfo) {
        super(endpoint, socketFactory, clientInfo);
        addListener(new Listener() {

            @Override
            public void onConnected() {
                lastPongTime = System.currentTimeMillis();
                // Example: if connected at T, pings go out at T, T+10s, T+20s and T+30s, where the
                // 30000 ms gap is not yet over the limit. At T+40s, if no packet has arrived, the
                // connection is closed.
                pingTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        pingPeer();
                    }
                }, 0 , TimeUnit.SECONDS.toMillis(10));
            }

            @Override
            public void onPacket(Packet packet) {
                // Any packet read from the peer counts as a sign that the connection is alive.
                lastPongTime = System.currentTimeMillis();
            }

            // A cancelled Timer cannot be rescheduled, which matches Transport's rule that a
            // closed instance is not reused.
            @Override
            public void onDisconnected(IOException ignore) {
                removeListener(this);
                stopPinging();
            }
        });
    }

    private void stopPinging() {
        pingTimer.cancel();
    }

    private void pingPeer() {
        if (isPongOverdue()) {
            close("Missed pong");
        } else if (!isClosed()) {
            send(Packet.PING);
        }
    }

    /**
     * Strictly greater than, so exactly 30000 ms since the last packet still counts as on time.
     */
    private boolean isPongOverdue() {
        return System.currentTimeMillis() - lastPongTime > TimeUnit.SECONDS.toMillis(30); // 3 pings missed
    }
}
