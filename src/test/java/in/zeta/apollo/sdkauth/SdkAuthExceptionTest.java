/*
 * Feeds SdkAuthException.parseResponse four bodies. A full error JSON fills the code, message,
 * trace id and type. A body with only a code takes the HTTP reason as its message. JSON without
 * errorCode, and text that is not JSON, both give ERR_002 with the raw body as the message.
 */
package in.zeta.apollo.sdkauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SdkAuthExceptionTest {

    @Test
    public void parseResponseReadsTheErrorBodyOrKeepsItRawAsErr002() {
        SdkAuthException full = SdkAuthException.parseResponse(
                "{\"errorCode\":\"ER007\",\"errorMessage\":\"bad token\",\"traceId\":\"t-1\",\"errorType\":\"AUTH\"}",
                "Unauthorized");
        assertEquals("ER007", full.getCode());
        assertEquals("bad token", full.getMessage());
        assertEquals("t-1", full.getTraceId());
        assertEquals("AUTH", full.errorType);

        // The second argument becomes the message only here, where the body has a code but no
        // errorMessage.
        SdkAuthException codeOnly = SdkAuthException.parseResponse("{\"errorCode\":\"ER006\"}", "Unauthorized");
        assertEquals("ER006", codeOnly.getCode());
        assertEquals("Unauthorized", codeOnly.getMessage());
        assertNull(codeOnly.getTraceId());

        SdkAuthException noCode = SdkAuthException.parseResponse("{\"errorMessage\":\"x\"}", "Bad Request");
        assertEquals("ERR_002", noCode.getCode());
        assertEquals("{\"errorMessage\":\"x\"}", noCode.getMessage());

        SdkAuthException notJson = SdkAuthException.parseResponse("<html>Bad Gateway</html>", "Bad Gateway");
        assertEquals("ERR_002", notJson.getCode());
        assertEquals("<html>Bad Gateway</html>", notJson.getMessage());
    }
}
