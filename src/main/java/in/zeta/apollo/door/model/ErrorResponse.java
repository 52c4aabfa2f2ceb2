/*
 * Wraps the sender, request id and error of a response in an error-only view, built only through
 * fromResponseData since the constructor is private.
 */
package in.zeta.apollo.door.model;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @SerializedName("from")
    public final String from;

    @SerializedName("requestId")
    public final String requestId;

    @SerializedName("error")
    public final ServerError error;

    private ErrorResponse(String from, String requestId, ServerError error) {
        this.from = from;
        this.requestId = requestId;
        this.error = error;
    }

    /**
     * Returns the error after unwrapping a ClientException into its inner type and message, so
     * callers see the underlying error rather than the wrapper.
     */
    public ServerError getError() {
        return ServerError.unwrapClientError(error);
    }

    public static ErrorResponse fromResponseData(ResponseData responseData) {
        return new ErrorResponse(responseData.from, responseData.requestId, responseData.error);
    }

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "from='" + from + '\'' +
                ", requestId='" + requestId + '\'' +
                ", error=" + error +
                '}';
    }
}
