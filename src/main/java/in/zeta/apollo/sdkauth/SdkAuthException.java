/*
 * Exception for SDK authentication errors that adds an errorType to the message, code and trace id
 * kept by ApolloException. The three factories fix the code to ERR_001, ERR_002 or ERR_003, and
 * parseResponse builds one from a JSON error body.
 */
package in.zeta.apollo.sdkauth;

import com.google.gson.JsonObject;

import in.zeta.android.commons.exceptions.ApolloException;

import timber.log.Timber;

public class SdkAuthException extends ApolloException {

  /**
   * Optional category from the server body; null when absent or when parsing fell back.
   */
  public final String errorType;


  public static SdkAuthException createInternalServerException(String msg, String traceId, String errorType) {
    return new SdkAuthException(msg, "ERR_002", traceId, errorType);
  }

  public static SdkAuthException createInternalSdkException(String msg, String traceId, String errorType) {
    return new SdkAuthException(msg, "ERR_003", traceId, errorType);
  }

  public static SdkAuthException createBadRequestException(String msg, String traceId, String errorType) {
    return new SdkAuthException(msg, "ERR_001", traceId, errorType);
  }

  /**
   * Reads traceId, errorMessage and errorType only when present, but requires errorCode. A missing
   * errorCode or bad JSON lands in the catch, which keeps the raw response as the message with
   * ERR_002. Example: {"errorCode":"E1"} with msg "x" gives message "x", code "E1" and null
   * elsewhere.
   */
  static SdkAuthException parseResponse(String response, String msg) {
    try {
      JsonObject jsonObject = jsonParser.parse(response).getAsJsonObject();
      String traceId = jsonObject.has("traceId") ? jsonObject.get("traceId")
          .getAsString() : null;
      msg = jsonObject.has("errorMessage") ? jsonObject.get("errorMessage").getAsString() : msg;
      String errorType = jsonObject.has("errorType") ? jsonObject.get("errorType")
          .getAsString() : null;
      return new SdkAuthException(msg, jsonObject.get("errorCode").getAsString(), traceId, errorType);
    } catch (Exception e) {
      Timber.d(e, "Exception in parsing the response");
      return new SdkAuthException(response, "ERR_002", null, null);
    }
  }

  public SdkAuthException(String message, String errorCode, String traceId, String errorType) {
    super(message, errorCode, traceId);
    this.errorType = errorType;
  }
}
