/*
 * Compresses everything written to the wrapped socket with zlib-wrapped deflate and decompresses
 * what is read from it. It does this by installing those streams in the fields that WrapperSocket
 * returns.
 */
package in.zeta.apollo.door.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class GzipSocket extends WrapperSocket {

    public GzipSocket(Socket socket) {
        super(socket);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (out == null) {
            // Sync flush is on, so flush() pushes all data written so far to the peer without
            // ending the compressed stream.
            out = new DeflaterOutputStream(wrappedSocket.getOutputStream(), true);
        }
        // The field is already set, so the superclass returns this compressing stream and does not
        // fetch the raw one.
        return super.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (in == null) {
            in = new InflaterInputStream(wrappedSocket.getInputStream());
        }
        return super.getInputStream();
    }
}
