/*
 * Describes a call by target, version, method and JSON payload, and turns it into RequestData with
 * a new random request id for sending.
 */
package in.zeta.apollo.door.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class Request {
    @SerializedName("to") public final String to;
    @SerializedName("version") public final String version;
    @SerializedName("methodName") public final String methodName;
    @SerializedName("payload") public final JsonElement payload;

    public Request(String to, String version,
                   String methodName, JsonElement payload) {
        this.to = to;
        this.version = version;
        this.methodName = methodName;
        this.payload = payload;
    }

    /**
     * Each call draws a new UUID, so converting the same Request twice yields two distinct request
     * ids.
     */
    public RequestData toRequestData() {

        return new RequestData(to, UUID.randomUUID().toString(), version, methodName, payload);
    }

    /**
     * Used for START packets; only the id and payload are set, and the other fields are null.
     */
    public static RequestData requestDataForStartPacket(JsonElement startPayload) {
        return new RequestData(null, UUID.randomUUID().toString(), null, null, startPayload);
    }

    @Override
    public String toString() {
        return "Request{" +
                       "to='" + to + '\'' +
                       ", version='" + version + '\'' +
                       ", methodName='" + methodName + '\'' +
                       ", payload=" + payload +
                       '}';
    }
}
