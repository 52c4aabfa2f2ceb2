/*
 * Views one fragment of a response, copying the sender, request id and raw JSON payload out of
 * ResponseData unchanged.
 */
package in.zeta.apollo.door.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class FragmentResponse {

    @SerializedName("from")
    public final String from;

    @SerializedName("requestId")
    public final String requestId;

    @SerializedName("payload")
    public final JsonElement payload;

    public FragmentResponse(String from, String requestId, JsonElement payload) {
        this.from = from;
        this.requestId = requestId;
        this.payload = payload;
    }


    /**
     * Plain field assignment, so the payload JsonElement is the same object as in the source; the
     * error and fragment flag are not carried over.
     */
    public static FragmentResponse fromResponseData(ResponseData responseData) {
        return new FragmentResponse(
                responseData.from,
                responseData.requestId,
                responseData.payload
        );
    }

    @Override
    public String toString() {
        return "FragmentResponse{" +
                "from='" + from + '\'' +
                ", requestId='" + requestId + '\'' +
                ", payload=" + payload +
                '}';
    }
}
