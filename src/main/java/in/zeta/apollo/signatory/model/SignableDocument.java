/*
 * Contract for a document that carries a signature, a signatory JID and a user HMAC, and exposes
 * text to sign.
 */
package in.zeta.apollo.signatory.model;

public interface SignableDocument {

	void setUserAuthHMac(String hmac);

    void setSignatoryJidAndSignature(String signatoryJid, String signature);

    String getSignature();

    String getSignatoryJID();

    boolean isSigned();

    String toSignableRepresentation();
}
