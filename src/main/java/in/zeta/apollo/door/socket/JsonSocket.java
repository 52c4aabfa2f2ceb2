/*
 * Sends and receives Java objects as JSON text, one object per frame. The overridden getters add a
 * JSON layer over StringSocket's string streams and cache it. writeObject serializes an object,
 * writes it as a frame and flushes. readObject reads a frame, parses it as a JSON object and maps
 * it to the requested class. Every message in either direction is logged with the socket's tag.
 */
package in.zeta.apollo.door.socket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.Socket;

import timber.log.Timber;

/**
 * Brings utilities to reading and writing Gson objects.
 */
public class JsonSocket extends StringSocket {

    /**
     * One instance is shared by all sockets. Null fields are written as explicit null members, and
     * characters such as < and > are left unescaped.
     */
    private static Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private JsonOutputStream jsonOutputStream;
    private JsonInputStream jsonInputStream;
    private String tag;

    public JsonSocket(Socket socket, String tag) {
        super(socket);
        this.tag = tag;
    }

    @Override
    public JsonInputStream getInputStream() throws IOException {
        if (jsonInputStream == null) {
            jsonInputStream = new JsonInputStream(super.getInputStream(), tag);
        }
        return jsonInputStream;
    }

    /**
     * From the outside in, the layers are JSON, string, framing and the socket's own stream. Only
     * the outermost writeFrame adds a length prefix; the inner layers just pass bytes through.
     */
    @Override
    public JsonOutputStream getOutputStream() throws IOException {
        if (jsonOutputStream == null) {
            jsonOutputStream = new JsonOutputStream(super.getOutputStream(), tag);
        }
        return jsonOutputStream;
    }

    public void writeObject(Object obj) throws IOException {
        getOutputStream().writeJson(obj);
        // This flush is needed because writeFrame does not flush.
        flushOutput();
    }

    private void flushOutput() throws IOException {
        getOutputStream().flush();
    }

    public <T> T readObject(Class<T> clazz) throws IOException {
        return getInputStream().readAs(clazz);
    }

    private static class JsonOutputStream extends StringSocket.StringOutputStream {

        private String tag;

        private JsonOutputStream(FramedOutputStream out, String tag) {
            super(out);
            this.tag = tag;
        }

        private void writeJson(Object object) throws IOException {
            String json = gson.toJson(object);
            Timber.i("[" + tag + "] Stream Writing JSON:" + json);
            writeString(json);
        }
    }

    private static class JsonInputStream extends StringSocket.StringInputStream {

        private String tag;

        private JsonInputStream(FramedSocket.FramedInputStream in, String tag) {
            super(in);
            this.tag = tag;
        }

        /**
         * The frame must hold a JSON object. getAsJsonObject throws IllegalStateException for an
         * array or a primitive.
         */
        private JsonObject readJson() throws IOException {
            String json = readString();
            Timber.i("[" + tag + "] Stream Read JSON:" + json);
            return (new JsonParser()).parse(json).getAsJsonObject();
        }

        /**
         * The text is parsed into a tree first, and the shared Gson then maps that tree to clazz.
         */
        private <T> T readAs(Class<T> clazz) throws IOException {
            return gson.fromJson(readJson(), clazz);
        }
    }
}
