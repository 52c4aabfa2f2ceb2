/*
 * Exercises the door's networking against loopback sockets and against a transport that only
 * records packets. The first test opens a server on a free port, builds the transport through
 * DoorModule with SSL off, and reads raw bytes until the time-sync packet's text appears. The
 * second connects to a port that has just been closed and checks that the thread which reported
 * the disconnect then ends. The third drives DoorImpl through a refused auth request followed by a
 * resend.
 */
package in.zeta.apollo.door;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;

import in.zeta.apollo.door.model.AuthInfo;
import in.zeta.apollo.door.model.DoorConfig;
import in.zeta.apollo.door.model.Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

/**
 * The door: its transport as DoorModule makes it, a transport's own threads, and auth requests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoorTest {

    @Test
    public void withSslOffTheTransportTalksPlainly() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 is enough for the one client; binding to
        // loopback keeps the test off the network.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // With this timeout, accept throws SocketTimeoutException after ten seconds rather
            // than hanging if the transport never connects.
            server.setSoTimeout(10_000);
            DoorEndpoint endpoint = new DoorEndpoint("localhost", server.getLocalPort(), false);
            ReconnectingTransport transport = new DoorModule(endpoint, RuntimeEnvironment.getApplication(),
                    new DoorConfig(false, false)).provideReconnectingTransport();
            CountDownLatch connected = new CountDownLatch(1);
            transport.setListener(new ReconnectingTransport.Listener() {
                @Override
                public void onConnect() {
                    connected.countDown();
                }
            });
            // connect comes before accept, because accept blocks until the transport's socket
            // arrives.
            transport.connect();
            try (Socket client = server.accept()) {
                assertTrue(connected.await(10, TimeUnit.SECONDS));
                transport.send(Packet.TIME_SYNC);
                client.setSoTimeout(10_000);
                InputStream in = client.getInputStream();
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                // Bytes are read one at a time and decoded as ISO-8859-1, which maps every byte to
                // exactly one char, so a partial multi-byte sequence can never garble the check;
                // only the timeSync text is looked for, not a whole frame.
                while (!received.toString(StandardCharsets.ISO_8859_1.name()).contains("timeSync")) {
                    int b = in.read();
                    assertTrue("the connection closed before the packet", b >= 0);
                    received.write(b);
                }
            } finally {
                // Runs in finally, so the transport is disconnected even when an assertion fails.
                transport.disconnect();
            }
        }
    }

    @Test
    public void aTransportThatCouldNotConnectStopsAllItsThreads() throws Exception {
        int closedPort;
        // Binding and then closing at once leaves a port with no listener once the block ends, so
        // the connect attempt fails.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = server.getLocalPort();
        }
        Transport transport = new Transport(new DoorEndpoint("localhost", closedPort, false), SocketFactory.getDefault(), "test");
        // A one-element array lets the anonymous listener hand the callback's thread back to the
        // test.
        Thread[] callbackThread = new Thread[1];
        CountDownLatch disconnected = new CountDownLatch(1);
        transport.addListener(new Transport.Listener() {
            @Override
            public void onDisconnected(IOException error) {
                callbackThread[0] = Thread.currentThread();
                disconnected.countDown();
            }
        });
        transport.connect();
        assertTrue(disconnected.await(10, TimeUnit.SECONDS));
        // join waits up to ten seconds for the reporting thread to finish; isAlive then shows
        // whether that thread ended or stayed running.
        callbackThread[0].join(10_000);
        assertFalse(callbackThread[0].isAlive());
    }

    @Test
    public void anAuthRequestTheServerRefusedCanBeSentAgainWithItsKey() {
        RecordingTransport transport = new RecordingTransport();
        Door door = new DoorImpl(transport, null, null);
        AuthInfo authInfo = new AuthInfo("auth-data", "token", "ua", null);
        ListenableFuture<AuthInfo> refused = door.send(authInfo, authInfo.toString());
        assertEquals(1, transport.sent.size());

        // Built from JSON holding only the requestID of the request just sent, so the refusal
        // carries the same request id.
        AuthInfo refusal = new Gson().fromJson("{\"requestID\":\"" + authInfo.requestId + "\"}", AuthInfo.class);
        // Passing the packet in through the listener that DoorImpl registered plays the server's
        // answer, and the test expects this to complete the first future.
        transport.listener.onPacket(Packet.authFailure(refusal));
        assertTrue(refused.isDone());

        // Resending the same auth info must give a new future and put a second packet on the
        // transport, rather than hand back the finished one.
        assertNotSame(refused, door.send(authInfo, authInfo.toString()));
        assertEquals(2, transport.sent.size());
    }

    /** A connected transport that keeps what is sent, and hands packets in through its listener. */
    private static class RecordingTransport extends ReconnectingTransport {
        final List<Packet> sent = new ArrayList<>();
        Listener listener;

        RecordingTransport() {
            // The superclass gets three nulls; setListener, send and getState are overridden, so
            // none of these calls reaches a socket.
            super(null, null, null);
        }

        @Override
        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void send(Packet packet) {
            sent.add(packet);
        }

        @Override
        public State getState() {
            // Fixed at CONNECTED, whatever has been sent or received.
            return State.CONNECTED;
        }
    }
}
