/*
 * Parses certificate JSON that holds only certID with Gson, and expects the getters for the absent
 * merchant name and environment to return null rather than throw.
 */
package in.zeta.apollo.signatory.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.Test;

public class PublicKeyCertificateTest {

    @Test
    public void aCertificateReadWithoutAttributesHasNoneRatherThanFailing() {
        PublicKeyCertificate certificate = new Gson().fromJson("{\"certID\":\"cert-1\"}", PublicKeyCertificate.class);
        assertEquals("cert-1", certificate.getCertID());
        assertNull(certificate.getMerchantName());
        assertNull(certificate.getEnvironment());
    }
}
