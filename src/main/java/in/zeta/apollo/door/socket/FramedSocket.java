/*
 * Splits a socket's byte stream into separate messages. FramedOutputStream writes a four-byte
 * big-endian length and then the payload. FramedInputStream reads the length back and then exactly
 * that many bytes. Each stream is created on first request and reused after that, so all callers
 * share one reader and one writer. Subclasses override the getters to stack more layers on top.
 */
package in.zeta.apollo.door.socket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Brings some sanity to reading and writing from streams. Now messages are separated by length.
 */
public class FramedSocket {

    private final Socket socket;
    private FramedOutputStream outputStream;
    private FramedInputStream inputStream;

    public FramedSocket(Socket socket) {
        this.socket = socket;
    }

    /**
     * Later calls return this same instance, so frames written by different callers do not
     * interleave through separate wrappers.
     */
    public FramedOutputStream getOutputStream() throws IOException {
        if (outputStream == null) {
            outputStream = new FramedOutputStream(socket.getOutputStream());
        }
        return outputStream;
    }

    public FramedInputStream getInputStream() throws IOException {
        if (inputStream == null) {
            inputStream = new FramedInputStream(socket.getInputStream());
        }
        return inputStream;
    }

    public void close() throws IOException {
        socket.close();
    }

    public boolean isConnected() {
        return socket.isConnected();
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public static class FramedOutputStream extends DataOutputStream {
        public FramedOutputStream(OutputStream out) {
            super(out);
        }

        /**
         * This does not flush, so the caller decides when the frame leaves the stream chain. A
         * three-byte array is sent as the length 3 in four bytes, followed by the three bytes.
         */
        public void writeFrame(byte[] frame) throws IOException {
            writeInt(frame.length);
            write(frame);
        }
    }

    public static class FramedInputStream extends DataInputStream {

        private static final int CHUNK_SIZE = 8192;

        public FramedInputStream(InputStream in) {
            super(in);
        }

        public byte[] readFrame() throws IOException {
            int length = readInt();
            // A length of zero is allowed and yields an empty array.
            if (length < 0) {
                throw new IOException("Invalid frame length: " + length);
            }
            return readBytes(length);
        }

        private byte[] readBytes(int length) throws IOException {
            // A small frame is read straight into an array of exactly its size. readFully throws
            // EOFException if the stream ends before the array is full.
            if (length <= CHUNK_SIZE) {
                byte[] data = new byte[length];
                readFully(data);
                return data;
            }
            // A larger frame grows the buffer only as bytes actually arrive, instead of allocating
            // the announced length up front. A length of 20000 is read as 8192, 8192 and 3616
            // bytes.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(CHUNK_SIZE);
            byte[] chunk = new byte[CHUNK_SIZE];
            int remaining = length;
            while (remaining > 0) {
                int count = Math.min(remaining, chunk.length);
                readFully(chunk, 0, count);
                buffer.write(chunk, 0, count);
                remaining -= count;
            }
            return buffer.toByteArray();
        }
    }
}
