/*
 * Models a pushed message with its text, JSON payloads, notification settings, push id and
 * attributes, assembled through the nested Builder. Fields are copied once from the builder at
 * construction, so later setter calls on the builder do not change a built Message, though the
 * JsonObject values are the same objects the builder holds. Builder fields never set stay null in
 * the message.
 */
package in.zeta.apollo.door.model;

import com.google.common.base.MoreObjects;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import in.zeta.apollo.push.NotificationConfig;

public class Message {
    public final String from;
    public final String body;
    public final JsonObject payloads;
    public final NotificationConfig notification;
    /**
     * Read from and written to the JSON key "pushID".
     */
    @SerializedName("pushID") public final String pushId;
    public final JsonObject attributes;

    public Message(Builder builder) {
        this.from = builder.from;
        this.body = builder.body;
        this.payloads = builder.payloads;
        this.notification = builder.notification;
        this.pushId = builder.pushId;
        this.attributes = builder.attributes;
    }

    public static class Builder {
        public String from;
        public String body;
        public JsonObject payloads;
        public NotificationConfig notification;
        public String pushId;
        /**
         * Private unlike the other builder fields, so it can only be set through setAttrs.
         */
        private JsonObject attributes;

        public Builder setFrom(String from) {
            this.from = from;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setPayloads(JsonObject payloads) {
            this.payloads = payloads;
            return this;
        }

        public Builder setNotification(NotificationConfig notification) {
            this.notification = notification;
            return this;
        }

        public Builder setPushId(String pushId) {
            this.pushId = pushId;
            return this;
        }

        public Builder setAttrs(JsonObject attrs) {
            this.attributes = attrs;
            return this;
        }

        /**
         * Each call makes a new Message from the builder's current values, so one builder can
         * produce several messages.
         */
        public Message build() {
            return new Message(this);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("from", from)
                .add("body", body)
                .add("payloads", payloads)
                .add("notification", notification)
                .add("pushId", pushId)
                .add("attributes", attributes)
                .toString();
    }

    public JsonObject getPayloads() {
        return payloads;
    }

    public JsonObject getAttributes() {
        return attributes;
    }

    /**
     * Returns false for null; otherwise expects a JSON object holding a "showPrompt" primitive and
     * returns its boolean value, so {"showPrompt": true} gives true.
     */
    public static boolean isShowPromptAttrSet(JsonElement attributes) {
        if (attributes == null) {
            return false;
        }

        return attributes.getAsJsonObject().getAsJsonPrimitive("showPrompt").getAsBoolean();
    }
}
