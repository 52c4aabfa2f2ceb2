/*
 * Holds the authentication request sent over the connection and the fields a reply may fill in,
 * serialized by Gson under the names in its annotations. The public constructor sets up an
 * outgoing request: it draws fresh random identifiers and leaves sessionJid, validTill and error
 * null, so those only get values when an instance is built by deserialization. Equality and
 * hashing use every field except the constant version, so two constructed instances differ by
 * their random ids even when given the same arguments.
 */
package in.zeta.apollo.door.model;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.UUID;

public final class AuthInfo {
    /**
     * Constant wire version, written under the JSON key "a"; it is left out of equals and hashCode
     * because it never varies.
     */
    @SerializedName("a") private final String version = "1";
    @SerializedName("requestID") public final String requestId;
    @SerializedName("sessionJID") public final String sessionJid;
    public final String authData;
    public final String uaInfo;
    @SerializedName("clientSessionID") public final String clientSessionId;
    public final Long validTill;
    public final String authToken;
    public final ServerError error;
    public final HashMap<String, String> locationBundle;


    public AuthInfo(String authData,
                    String authToken,
                    String uaInfo,
                    HashMap<String, String> locationBundle) {
        // A new random id per instance, so each constructed request can be matched to its own
        // reply.
        this.requestId = UUID.randomUUID().toString();
        this.sessionJid = null;
        this.authData = authData;
        this.uaInfo = uaInfo;
        this.clientSessionId = UUID.randomUUID().toString(); // unique for each auth request
        this.validTill = null;
        this.authToken = authToken;
        this.error = null;
        this.locationBundle = locationBundle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AuthInfo authInfo = (AuthInfo) o;

        // Guava's null-safe comparison per field, so reply-only fields that are null on both sides
        // compare equal.
        return Objects.equal(requestId, authInfo.requestId)
                && Objects.equal(sessionJid, authInfo.sessionJid)
                && Objects.equal(authData, authInfo.authData)
                && Objects.equal(uaInfo, authInfo.uaInfo)
                && Objects.equal(clientSessionId, authInfo.clientSessionId)
                && Objects.equal(validTill, authInfo.validTill)
                && Objects.equal(authToken, authInfo.authToken)
                && Objects.equal(error, authInfo.error)
                && Objects.equal(locationBundle, authInfo.locationBundle);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(requestId, sessionJid, authData, uaInfo, clientSessionId, validTill, authToken, error, locationBundle);
    }

    @Override
    public String toString() {
        return "AuthInfo{" +
                "version='" + version + '\'' +
                "requestId='" + requestId + '\'' +
                ", sessionJid='" + sessionJid + '\'' +
                ", authData='" + authData + '\'' +
                ", uaInfo='" + uaInfo + '\'' +
                ", clientSessionId='" + clientSessionId + '\'' +
                ", validTill='" + validTill + '\'' +
                ", authToken='" + authToken + '\'' +
                ", error=" + error + '\'' +
                ", locationBundle=" + locationBundle +
                '}';
    }
}
