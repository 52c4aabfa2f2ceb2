package in.zeta.android.commons.exceptions;

/**
 * Turns a server error code and message into an Exception for the caller.
 */
public interface ZetaExceptionParser {
    /**
     * Parse the errorcode and errorMsg and convert it into an Exception object
     * @param errorCode error code from server
     * @param errorMsg error message from server
     */
    Exception parse(String errorCode,String errorMsg);
}
