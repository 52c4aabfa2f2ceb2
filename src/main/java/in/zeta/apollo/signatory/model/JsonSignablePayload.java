/*
 * Wraps a Gson JsonObject as a signable payload and turns it into canonical text for signing: each
 * leaf becomes a "path=value" line, and the lines are sorted and joined with newlines. A Gson
 * adapter, attached through @JsonAdapter, writes the JSON body with the inherited headers map
 * nested under a "headers" key. It reads that form back by detaching the key into the headers map
 * again. Because the signature lives in the headers, the text can only be produced while the
 * payload is unsigned.
 */
package in.zeta.apollo.signatory.model;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Payload given in form of a simple json objects,
 * Payload is flattened and consumed in form of string [a-z]=[0-9]\n[a-z]=[0-9]
 */
@JsonAdapter(JsonSignablePayload.JsonSignablePayloadFactory.class)
public final class JsonSignablePayload extends SignablePayload {
    /**
     * The body that gets signed; headers are held in the inherited map instead, so they never
     * enter the signable text.
     */
    private final JsonObject json;

    public JsonSignablePayload(JsonObject json) {
        this.json = json;
    }

    @Override
    public String toSignableRepresentation() {
        // Asking for the text of a payload that already carries a signature header fails with
        // IllegalStateException.
        Preconditions.checkState(!isSigned(), "payload is already signed");

        List<String> result = PayloadFlattener.flattenJson("", json);

        // Sorting removes any dependence on key order, e.g. {"b":1,"a":{"c":"x"}} flattens to
        // "b=1" and "a.c=x", which join as "a.c=x\nb=1".
        Collections.sort(result);

        String signableRepresentation = Joiner.on('\n').join(result);
        Timber.d("Signed request of Json object: " + signableRepresentation);
        return signableRepresentation;
    }

    static class JsonSignablePayloadFactory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Only an exact class match gets this adapter; returning null lets Gson try its other
            // factories for every other type.
            if (type.getRawType() == JsonSignablePayload.class) {
                return (TypeAdapter<T>)(new JsonSignablePayloadAdapter(gson));
            } else {
                return null;
            }
        }

        private static class JsonSignablePayloadAdapter extends TypeAdapter<JsonSignablePayload> {
            private final Gson gson;
            private final static Type mapType = new TypeToken<Map<String, String>>() { }.getType();

            public JsonSignablePayloadAdapter(Gson gson) {
                this.gson = gson;
            }

            @Override
            public void write(JsonWriter out, JsonSignablePayload value) throws IOException {
                writePayload(out, value);
            }

            /**
             * The body must be a JSON object, because the headers are added to it as one more
             * member.
             */
            public void writePayload(JsonWriter out, JsonSignablePayload value) throws IOException {
                // write json payload
                JsonElement element = gson.toJsonTree(value.json);

                // write headers as an element inside json object
                element.getAsJsonObject().add("headers", gson.toJsonTree(value.headers));

                // convert the json object to text
                gson.toJson(element, out);
            }

            @Override
            public JsonSignablePayload read(JsonReader in) throws IOException {
                return readPayload(in);
            }

            public JsonSignablePayload readPayload(JsonReader in) throws IOException {
                JsonObject object = gson.fromJson(in, JsonObject.class);

                // Detaching "headers" before wrapping keeps it out of the body, so a round trip
                // gives the same signable text as before writing.
                JsonElement headerNode = object.remove("headers");

                JsonSignablePayload p = new JsonSignablePayload(object);

                // no idea how to read a generic Map<String, String> in a more idiomatic way
                Map<String, String> map = gson.fromJson(headerNode, mapType);

                // Copies into the map made by the SignablePayload field initializer rather than
                // replacing it.
                p.headers.putAll(map);

                return p;
            }
        }
    }
}
