/*
 * Base signable payload: it keeps the signature, signatory JID and user-auth HMAC in a string
 * headers map. It builds the text to sign from a subclass's instance fields through
 * PayloadFlattener.flatten, leaving out this class's own fields. The signature header also serves
 * as the signed flag, so once it is set toSignableRepresentation can no longer be called.
 */
package in.zeta.apollo.signatory.model;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SignablePayload implements SignableDocument {
    public static final String SIGNATORY_JID_HEADER_NAME = "signatoryJID";
    public static final String SIGNATURE_HEADER_NAME = "signature";
    public static final String USER_AUTH_MAC = "credentials.user.auth.hmac";

    /**
     * Subclasses and their adapters write this map directly; none of it is flattened into the
     * signed text.
     */
    protected Map<String, String> headers = new HashMap<>();

    protected void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public String getHeader(String key) {
        return headers.containsKey(key) ? headers.get(key) : null;
    }

    @Override
    public void setUserAuthHMac(String hmac) {
        Preconditions.checkNotNull(hmac, "hmac is null");
        // The HMAC is stored only as a header, so it can be set before or after signing without
        // changing the signable text.
        setHeader(USER_AUTH_MAC, hmac);
    }

    @Override
    public void setSignatoryJidAndSignature(String jid, String signature) {
        Preconditions.checkNotNull(jid, "signatoryJid can't be null");
        Preconditions.checkNotNull(signature, "signature can't be null");
        // A second signing attempt is rejected, so the signature and JID are written only once.
        Preconditions.checkState(!this.isSigned(), "trying to set signature for already signed payload");

        setHeader(SIGNATURE_HEADER_NAME, signature);
        setHeader(SIGNATORY_JID_HEADER_NAME, jid);
    }

    public byte[] getBytesToSign() {
        // Throws IllegalStateException once signed, since it goes through
        // toSignableRepresentation.
        return this.toSignableRepresentation().getBytes(Charsets.UTF_8);
    }

    @Override
    public String getSignature() {
        return getHeader(SIGNATURE_HEADER_NAME);
    }

    @Override
    public String getSignatoryJID() {
        return getHeader(SIGNATORY_JID_HEADER_NAME);
    }

    @Override
    public boolean isSigned() {
        return this.getSignature() != null;
    }

    @Override
    public String toSignableRepresentation() {
        Preconditions.checkState(!this.isSigned(), "payload is already signed");

        List<String> result = PayloadFlattener.flatten("", this);

        Collections.sort(result);

        String signableRepresentation = Joiner.on('\n').join(result);
        Timber.d("Signed request of Complex object: " + signableRepresentation);
        return signableRepresentation;
    }

}
