/*
 * Checked exception carrying an error code and trace id besides its message; the class also
 * exposes three error-code constants and one shared Gson JsonParser.
 */
package in.zeta.android.commons.exceptions;

import com.google.gson.JsonParser;

public class ApolloException extends Exception {

    public static final JsonParser jsonParser = new JsonParser();

    public static final String BAD_REQUEST = "ERR_001";

    public static final String INTERNAL_SERVER_ERROR = "ERR_002";

    public static final String INTERNAL_SDK_ERROR = "ERR_003";

    protected String code;

    protected String traceId;

    public ApolloException(String message, String code, String traceId) {
        super(message);
        // Any string is accepted and stored as is, including null.
        this.code = code;
        this.traceId = traceId;
    }

    public String getCode() {
        return code;
    }

    public String getTraceId() {
        return traceId;
    }

}
