/*
 * Adds UTF-8 text messages on top of length-prefixed framing: each string is written as one frame,
 * and each frame is decoded back into one string. The overridden getters wrap the parent's framed
 * stream once and cache the wrapper.
 */
package in.zeta.apollo.door.socket;

import com.google.common.base.Charsets;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Adds String read and write functions to {@link FramedSocket}
 */
public class StringSocket extends FramedSocket {

    private StringInputStream stringInputStream;
    private StringOutputStream stringOutputStream;

    public StringSocket(Socket socket) {
        super(socket);
    }

    @Override
    public StringInputStream getInputStream() throws IOException {
        // The parent's stream is itself framed, but reads go through this outer object's
        // readFrame, so the length prefix is parsed only once.
        if (stringInputStream == null) {
            stringInputStream = new StringInputStream(super.getInputStream());
        }
        return stringInputStream;
    }

    @Override
    public StringOutputStream getOutputStream() throws IOException {
        if (stringOutputStream == null) {
            stringOutputStream = new StringOutputStream(super.getOutputStream());
        }
        return stringOutputStream;
    }

    public static class StringOutputStream extends FramedSocket.FramedOutputStream {
        public StringOutputStream(OutputStream out) {
            super(out);
        }

        /**
         * The frame length counts UTF-8 bytes, not characters. "é" is one char but two bytes, so
         * its frame length is 2.
         */
        public void writeString(String string) throws IOException {
            writeFrame(string.getBytes(Charsets.UTF_8));
        }
    }

    public static class StringInputStream extends FramedSocket.FramedInputStream {

        /**
         * This constructor is protected and takes an existing framed stream, so only this package
         * and subclasses build string readers.
         */
        protected StringInputStream(FramedInputStream in) {
            super(in);
        }

        public String readString() throws IOException {
            return new String(readFrame(), Charsets.UTF_8);
        }
    }
}
