/*
 * Defines the envelope exchanged over the connection: a Type tag plus at most one of request data,
 * response data, auth info or error, with message and epochTime left mutable. Each factory method
 * fills the one slot matching its type and leaves the rest null. The nested Type is read and
 * written as a short wire name through PacketTypeAdapter, and any name it does not know becomes
 * UNKNOWN. PING, PONG and TIME_SYNC are shared ready-made instances with no content.
 */
package in.zeta.apollo.door.model;

import com.google.common.base.Objects;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

public final class Packet {

    @JsonAdapter(PacketTypeAdapter.class)
    public enum Type {
        START("start"), PING("ping"), PONG("pong"), REQUEST("request"), RESPONSE("response"), MESSAGE("message"),
        ERROR("error"), AUTH("auth"), AUTH_SUCCESS("authSuccess"), AUTH_FAILURE("authFailure"), CONFIGURE("configure"),
        TIME_SYNC("timeSync"), TIME_SYNC_RESPONSE("timeSyncResponse"), UNKNOWN("unknown");

        private String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Linear scan of all constants by wire name; "timeSync" maps to TIME_SYNC, and an
         * unrecognized name maps to UNKNOWN rather than failing.
         */
        static Type fromValue(String value) {
            for (Type type: values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        /**
         * Returns the wire name that the adapter writes, so renaming a value changes the JSON.
         */
        @Override
        public String toString() {
            return value;
        }
    }

    public final Type type;
    public final RequestData requestData;
    public final ResponseData responseData;
    /**
     * Not set by any constructor here, so it stays 0 unless assigned after construction.
     */
    public long epochTime;
    public Message message;
    public final AuthInfo authInfo;
    public final ServerError error;
    public static final Packet PONG = new Packet(Type.PONG, null, null, null, null);
    public static final Packet PING = new Packet(Type.PING, null, null, null, null);
    public static final Packet TIME_SYNC = new Packet(Type.TIME_SYNC, null, null, null, null);

    public Packet(Type type,
           RequestData requestData,
           ResponseData responseData,
           AuthInfo authInfo,
           ServerError serverError) {
        this.type = type;
        this.requestData = requestData;
        this.responseData = responseData;
        this.authInfo = authInfo;
        this.error = serverError;
    }

    public static Packet request(RequestData requestData) {
        return new Packet(Type.REQUEST, requestData, null, null, null);
    }

    public static Packet response(ResponseData responseData) {
        return new Packet(Type.RESPONSE, null, responseData, null, null);
    }

    public static Packet error(ServerError error) {
        return new Packet(Type.ERROR, null, null, null, error);
    }

    public static Packet auth(AuthInfo authInfo) {
        return new Packet(Type.AUTH, null, null, authInfo, null);
    }

    public static Packet authSuccess(AuthInfo authInfo) {
        return new Packet(Type.AUTH_SUCCESS, null, null, authInfo, null);
    }

    public static Packet authFailure(AuthInfo authInfo) {
        return new Packet(Type.AUTH_FAILURE, null, null, authInfo, null);
    }

    /**
     * START packets reuse the request slot: the payload goes into RequestData with a fresh random
     * id and no target, version or method.
     */
    public static Packet start(JsonElement payload) {
        return new Packet(
                Type.START, Request.requestDataForStartPacket(payload), null, null, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Packet packet = (Packet) o;

        return Objects.equal(type, packet.type)
                && Objects.equal(requestData, packet.requestData)
                && Objects.equal(responseData, packet.responseData)
                && Objects.equal(authInfo, packet.authInfo)
                && Objects.equal(error, packet.error)
                && Objects.equal(message, packet.message);
    }

    @Override
    public int hashCode() {
        // Leaves out message, which equals compares; equal packets still share a hash code, since
        // they agree on every hashed field.
        return Objects.hashCode(type, requestData, responseData, authInfo, error);
    }

    @Override
    public String toString() {
        return "Packet{"
                + "type="
                + type
                + ", requestData="
                + requestData
                + ", responseData="
                + responseData
                + ", message="
                + message
                + ", authInfo="
                + authInfo
                + ", error="
                + error
                + '}';
    }
}
