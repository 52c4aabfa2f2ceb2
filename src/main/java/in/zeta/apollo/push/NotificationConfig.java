/*
 * An immutable value object describing a notification: texts, image URLs, a target URL, a time, a
 * priority, a list of actions, alert switches and raw analytics JSON. Gson can fill it from JSON.
 * PushMessageHandler passes one instance unchanged to every listener it calls for a message.
 */
package in.zeta.apollo.push;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationConfig {
    /**
     * Gson maps the JSON key "instrumentationID" to this field, and "communicationID" to the next
     * one. The other fields use their Java names as keys.
     */
    @SerializedName("instrumentationID")
    public final String instrumentationId;
    @SerializedName("communicationID")
    public final String communicationId;
    public final String title;
    public final String text;
    public final String iconUrl;
    public final String bigPictureUrl;
    public final long time;
    public final String url;
    public final short priority;
    /**
     * Gson leaves fields that are missing from the JSON at their defaults, so this list may be
     * null and should be checked before iterating.
     */
    public final List<Action> actions;
    public final AlertConfig alert;
    /**
     * Kept as an unparsed JSON tree, so any structure passes through unchanged.
     */
    public final JsonObject analytics;

    public NotificationConfig(
            String instrumentationId,
            String communicationId,
            String title,
            String text,
            String iconUrl,
            String bigPictureUrl,
            long time,
            String url,
            short priority,
            List<Action> actions,
            AlertConfig alert,
            JsonObject analytics) {
        this.instrumentationId = instrumentationId;
        this.communicationId = communicationId;
        this.title = title;
        this.text = text;
        this.iconUrl = iconUrl;
        this.bigPictureUrl = bigPictureUrl;
        this.time = time;
        this.url = url;
        this.priority = priority;
        this.actions = actions;
        this.alert = alert;
        this.analytics = analytics;
    }

    /**
     * One action entry made of an icon URL, a title and a URL.
     */
    public static class Action {
        public final String iconUrl;
        public final String title;
        public final String url;

        public Action(
                String iconUrl,
                String title,
                String url) {
            this.iconUrl = iconUrl;
            this.title = title;
            this.url = url;
        }
    }

    /**
     * Three independent on/off switches, for sound, vibration and light.
     */
    public static class AlertConfig {
        public final boolean sound;
        public final boolean vibrate;
        public final boolean light;

        public AlertConfig(
                boolean sound,
                boolean vibrate,
                boolean light) {
            this.sound = sound;
            this.vibrate = vibrate;
            this.light = light;
        }
    }
}
