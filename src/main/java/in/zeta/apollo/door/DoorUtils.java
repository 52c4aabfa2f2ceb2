/*
 * Turns a failure into a Bundle for reporting. The Throwable overload first resolves a
 * ServerError, then the ServerError overload copies up to four fields into the Bundle, each cut to
 * FIREBASE_MAX_CHAR characters.
 */
package in.zeta.apollo.door;

import android.os.Bundle;

import in.zeta.apollo.door.model.Request;
import in.zeta.apollo.door.model.ServerError;

public class DoorUtils {

    public static int FIREBASE_MAX_CHAR = 100;

    /**
     * A null or unrelated Throwable fails both instanceof tests. A DoorServiceException without a
     * response, or a DoorAuthException with a null serverError, also ends up at the UnknownError
     * fallback.
     */
    private static ServerError extractServerError(final Throwable e) {
        ServerError serverError = null;
        if (e instanceof DoorServiceException && ((DoorServiceException) e).getErrorResponse() != null) {
            serverError = ((DoorServiceException) e).getErrorResponse().error;
        } else if (e instanceof DoorAuthException) {
            serverError = ((DoorAuthException) e).serverError;
        }
        if (serverError == null) {
            return new ServerError("UnknownError", null);
        }
        return serverError;
    }

    public static Bundle getBundleForFirebase(final Throwable e, Request request) {
        return getBundleForFirebase(extractServerError(e), request);
    }

    /**
     * serverError must be non-null, but request may be null. Null fields are left out of the
     * bundle rather than stored as null. For example, a 150-character message is stored as its
     * first 100 characters, while a 40-character one is kept whole.
     */
    public static Bundle getBundleForFirebase(ServerError serverError, Request request) {
        Bundle bundle = new Bundle();
        if (serverError.type != null) {
            bundle.putString("errorType", serverError.type.length() > FIREBASE_MAX_CHAR ?
                    serverError.type.substring(0, FIREBASE_MAX_CHAR) : serverError.type);
        }
        if (serverError.message != null) {
            bundle.putString("errorMessage", serverError.message.length() > FIREBASE_MAX_CHAR ?
                    serverError.message.substring(0, FIREBASE_MAX_CHAR) : serverError.message);
        }
        if (request != null && request.methodName != null) {
            bundle.putString("methodName", request.methodName.length() > FIREBASE_MAX_CHAR ?
                    request.methodName.substring(0, FIREBASE_MAX_CHAR) : request.methodName);
        }
        if (request != null && request.to != null) {
            bundle.putString("serviceName", request.to.length() > FIREBASE_MAX_CHAR ? request.to.substring(0, FIREBASE_MAX_CHAR)
                    : request.to);
        }
        return bundle;
    }

}
