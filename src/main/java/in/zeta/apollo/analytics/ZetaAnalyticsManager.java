/*
 * Wraps FirebaseAnalytics for logging events and setting user properties. initialize must run
 * first, because it is the only place firebaseAnalytics is assigned; logEvent and setUserProperty
 * would otherwise call through a null field. logEvent ignores blank names, substitutes an empty
 * Bundle for null arguments, and shortens names longer than 40 characters. setUserProperty skips
 * the call when the key or value is blank.
 */
package in.zeta.apollo.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.zeta.android.commons.util.StringUtils;

import timber.log.Timber;

public class ZetaAnalyticsManager {

    public static final String EVENT_PARAM_ACTION = "action";
    public static final String EVENT_PARAM_REASON = "reason";
    public static final String EVENT_PARAM_ITEM_NAME = "item_name";
    public static final String EVENT_DISMISS = "dismiss";
    public static final String EVENT_DISPLAY = "display";
    public static final String ARG_RESOURCE_JID = "rjid";

    public static final String FIREBASE_EVENT_NAME = "eventName";
    public static final String FIREBASE_EVENT_PARAM = "eventParam";
    public static final String EXCEPTION_TYPE = "exceptionType";

    /**
     * Used by logEvent: a name longer than this keeps only its first 40 characters.
     */
    public static final int MAX_CHARACTERS_EVENT_NAME = 40;
    public static final int MAX_CHARACTERS_PARAM_VALUE = 100;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The constructor is package-private, so instances come from code in this package, such as
     * AnalyticsModule.
     */
    ZetaAnalyticsManager() {
    }

    /**
     * Registers a FirebaseApp under the given name with the supplied options, then fetches the
     * analytics instance for this context.
     */
    public void initialize(Context context, FirebaseOptions options, String determinedAppName) {
        FirebaseApp.initializeApp(context, options, determinedAppName);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String name){
        logEvent(name, null);
    }

    public void logEvent(String name, Bundle args) {
        if (StringUtils.isNullOrWhiteSpace(name)) {
            Timber.i("eventname is null");
            return;
        }

        // An empty Bundle is passed to Firebase instead of null, so an event logged without
        // arguments still carries an empty parameter set.
        if(args == null){
            args = new Bundle();
        }

        // Event names longer than the maximum length are truncated.
        name = name.length() > MAX_CHARACTERS_EVENT_NAME? truncateEventname(name): name ;

        firebaseAnalytics.logEvent(name, args);

    }

    public void setUserProperty(String key, String value) {
        // A null or whitespace-only key or value only logs a warning; nothing is sent to Firebase.
        if (StringUtils.isNullOrWhiteSpace(key) || StringUtils.isNullOrWhiteSpace(value)) {
            Timber.w("user property key or value is null");
            return;
        }
        firebaseAnalytics.setUserProperty(key, value);
    }

    /**
     * Keeps characters 0 to 39, so a 55-character name is cut to its first 40 characters.
     */
    private String truncateEventname(String name){
        name= name.substring(0,MAX_CHARACTERS_EVENT_NAME);
        Timber.i("Event name longer than max characters limit. Truncating to max limit.");
        return name;
    }


}
