/*
 * Represents an error reported by the server with a type, message and optional JSON attributes,
 * and can unwrap a ClientException whose actual error sits inside its attributes.
 */
package in.zeta.apollo.door.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class ServerError {

  public final String type;
  public final String message;
  public final JsonObject attributes;

  public ServerError(String type, String message) {
    this.type = type;
    this.message = message;
    this.attributes = null;
  }

  public ServerError(String type, String message, JsonObject attributes) {
    this.type = type;
    this.message = message;
    this.attributes = attributes;
  }

  /**
   * Case-insensitive, so "timeout" and "TIMEOUT" also count.
   */
  public boolean isTimeoutError() {
    return "Timeout".equalsIgnoreCase(type);
  }

  @Override
  public String toString() {
    return "ServerError{"
        + "type='"
        + type
        + '\''
        + ", message='"
        + message
        + '\''
        + ", attributes='"
        + attributes
        + '\''
        + '}';
  }
  /**
   * Only a ClientException with attributes is unwrapped; any other error, and a ClientException
   * with null attributes, is returned as is. For example, attributes {type:"Invalid",
   * message:"bad", className:"X", code:4} give ServerError("Invalid", "bad", {code:4}).
   */
  public static ServerError unwrapClientError(ServerError serverError) {
    if (serverError.type.equals("ClientException")) {
      JsonObject attributes = serverError.attributes;
      if (attributes != null) {
        String type = attributes.get("type").getAsString();
        String message = serverError.attributes.get("message").getAsString();
        JsonObject nonErrorAttributes = copyNonErrorAttributes(serverError.attributes);
        return new ServerError(type, message, nonErrorAttributes);
      }
    }
    return serverError;
  }

  /**
   * Builds a new object, so the original error's attributes stay unchanged, while the values
   * themselves are added by reference.
   */
  private static JsonObject copyNonErrorAttributes(JsonObject attrs) {
    JsonObject copy = new JsonObject();
    for (Map.Entry<String, JsonElement> entry : attrs.entrySet()) {
      String key = entry.getKey();
      switch (key) {
        case "type":
        case "message":
        case "className":
        case "canonicalName":
          break;
        default:
          copy.add(key, entry.getValue());
          break;
      }
    }

    return copy;
  }
}
