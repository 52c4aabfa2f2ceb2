/*
 * Views a successful response as its sender, request id and JSON payload, taken from ResponseData
 * by fromResponseData.
 */
package in.zeta.apollo.door.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class SuccessResponse {

    @SerializedName("from")
    public final String from;

    @SerializedName("requestId")
    public final String requestId;

    @SerializedName("payload")
    public final JsonElement payload;

    public SuccessResponse(String from, String requestId, JsonElement payload) {
        this.from = from;
        this.requestId = requestId;
        this.payload = payload;
    }

    /**
     * Copies only these three fields; the source's type, error and fragment flag are dropped, and
     * the payload is the same object as in the source.
     */
    public static SuccessResponse fromResponseData(ResponseData responseData) {
        return new SuccessResponse(
                responseData.from,
                responseData.requestId,
                responseData.payload
        );
    }

    @Override
    public String toString() {
        return "SuccessResponse{" +
                "from='" + from + '\'' +
                ", requestId='" + requestId + '\'' +
                ", payload=" + payload +
                '}';
    }
}
