/*
 * Wraps the client's user-agent info so Gson writes it as a single "uaInfo" field.
 */
package in.zeta.apollo.door.model;

import com.google.gson.annotations.SerializedName;

import in.zeta.android.commons.util.uainfo.UAInfo;

public class StartPacket {
    @SerializedName("uaInfo")
    private final UAInfo uaInfo;

    public StartPacket(UAInfo uaInfo) {
        this.uaInfo = uaInfo;
    }
}
