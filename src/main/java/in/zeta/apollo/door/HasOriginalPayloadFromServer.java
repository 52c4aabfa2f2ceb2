/*
 * A getter and setter pair for holding a Gson JsonElement payload on an implementing object.
 */
package in.zeta.apollo.door;

import com.google.gson.JsonElement;

public interface HasOriginalPayloadFromServer {
    JsonElement getOriginalPayload();
    void setOriginalPayload(JsonElement payload);
}
