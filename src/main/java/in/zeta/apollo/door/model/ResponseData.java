/*
 * Holds an incoming response: a type tag, sender, request id, payload or error, and whether it is
 * one fragment of a longer reply. ErrorResponse, SuccessResponse and FragmentResponse are each
 * built from it by copying the fields they need.
 */
package in.zeta.apollo.door.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class ResponseData {

    /**
     * Value of type that marks a response as carrying an error.
     */
    public static final String RESPONSE_DATA_TYPE_ERROR = "error";

    public final String type;
    public final String from;
    @SerializedName("requestID") public final String requestId;
    public final JsonElement payload;
    public final ServerError error;
    /**
     * Read from the JSON key "fragment"; toString leaves it out.
     */
    @SerializedName("fragment") public final boolean isFragment;

    public ResponseData(String type,
                        String from,
                        String requestId,
                        JsonElement payload,
                        ServerError error,
                        boolean isFragment) {
        this.type = type;
        this.from = from;
        this.requestId = requestId;
        this.payload = payload;
        this.error = error;
        this.isFragment = isFragment;
    }

    @Override
    public String toString() {
        return "ResponseData{" +
                "type='" + type + '\'' +
                ", from='" + from + '\'' +
                ", requestId='" + requestId + '\'' +
                ", payload=" + payload +
                ", error=" + error +
                '}';
    }
}
