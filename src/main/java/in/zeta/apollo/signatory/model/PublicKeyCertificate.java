/*
 * Models a public-key certificate that can be signed as a SignablePayload: its instance fields are
 * flattened by reflection into sorted key=value lines, and the headers map is left out. Instances
 * come either from Builder or from Gson, whose handling goes through
 * NullSerializingTypeAdapterFactory attached by @JsonAdapter. Free-form certificate attributes
 * live in a string map. The merchant name, environment, allowed IFIs and payment target are read
 * from that map under fixed keys.
 */
package in.zeta.apollo.signatory.model;

import com.google.gson.Gson;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import in.zeta.android.commons.util.gson.NullSerializingTypeAdapterFactory;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

@JsonAdapter(NullSerializingTypeAdapterFactory.class)
public class PublicKeyCertificate extends SignablePayload {

	/**
	 * String constants for environment attribute values; nothing in this class compares
	 * getEnvironment against them.
	 */
	public @interface Environment {
        String DEV = "dev";
        String STAGING = "staging";
        String PRODUCTION = "production";
    }

    private final String certID;
    private final String type;
    private final String issuerJID;
    private final String subjectJID;
    /**
     * Both timestamps stay 0 when the builder never sets them.
     */
    private final long issuedOn;
    private final long validTill;
    private final boolean revoked;

    /**
     * This name is used both in JSON and as the key in the signed text.
     */
    @SerializedName("base64EncodedPublicKey")
    private String encodedPubKey;

    /**
     * Maps each purpose to its attributes; it is null when the builder received none or the JSON
     * string failed to parse.
     */
    private final Map<String, Map<String, String>> purposeWithAttributes;
    private final Map<String, String> certAttributes;

    /**
     * Keys into certAttributes, used by the convenience getters below.
     */
    public static final String KEY_ALLOWED_IFIS = "allowedIFIs";
    public static final String KEY_MERCHANT_NAME = "name";
    public static final String KEY_ENVIRONMENT = "environment";
    public static final String KEY_PAYMENT_TO = "paymentTo";

    public PublicKeyCertificate(Builder builder) {
        certID = builder.certID;
        type = builder.type;
        issuerJID = builder.issuerJID;
        subjectJID = builder.subjectJID;
        issuedOn = builder.issuedOn;
        validTill = builder.validTill;
        revoked = builder.revoked;
        encodedPubKey = builder.encodedPubKey;
        purposeWithAttributes = builder.purposeWithAttributes;
        // A null map from the builder is swapped for an empty HashMap, so the getters can call get
        // without checking for null.
        certAttributes = builder.certAttributes == null ? new HashMap<>() : builder.certAttributes;
    }

    /**
     * For Gson, which fills the fields after this; certAttributes stays empty when the JSON has none.
     */
    private PublicKeyCertificate() {
        // A fresh Builder leaves every field null, 0 or false, so only certAttributes starts out
        // non-null.
        this(new Builder());
    }

    public String getCertID() {
        return certID;
    }

    public String getType() {
        return type;
    }

    public String getIssuerJID() {
        return issuerJID;
    }

    public String getSubjectJID() {
        return subjectJID;
    }

    public long getIssuedOn() {
        return issuedOn;
    }

    public long getValidTill() {
        return validTill;
    }

    public boolean isRevoked() {
        return revoked;
    }

    public String getEncodedPubKey() {
        return encodedPubKey;
    }

    public Map<String, Map<String, String>> getPurposeWithAttributes() {
        return purposeWithAttributes;
    }

    public Map<String, String> getCertificateAttributes() {
        return certAttributes;
    }

    public String getMerchantName() {
        return certAttributes.get(KEY_MERCHANT_NAME);
    }

    public String getEnvironment() {
        return certAttributes.get(KEY_ENVIRONMENT);
    }

    /**
     * The IFIs are stored as one comma-separated string, e.g. "A,B" gives [A, B]; entries are not
     * trimmed, and a missing key gives null.
     */
    public List<String> getAllowedIFIs() {
        String data = certAttributes.get(KEY_ALLOWED_IFIS);
        return data == null ? null : Arrays.asList(data.split(","));
    }

    public String getPaymentTo() {
        return certAttributes.get(KEY_PAYMENT_TO);
    }

    public static class Builder {
        private String certID;
        private String type;
        private String issuerJID;
        private String subjectJID;
        private long issuedOn;
        private long validTill;
        private boolean revoked;
        private String encodedPubKey;
        private Map<String, Map<String, String>> purposeWithAttributes;
        private Map<String, String> certAttributes;

        public Builder setCertID(String certID) {
            this.certID = certID;
            return this;
        }

        public Builder setType(final String type) {
            this.type = type;
            return this;
        }

        public Builder setIssuerJID(String issuerJID) {
            this.issuerJID = issuerJID;
            return this;
        }

        public Builder setSubjectJID(String subjectJID) {
            this.subjectJID = subjectJID;
            return this;
        }

        public Builder setIssuedOn(long issuedOn) {
            this.issuedOn = issuedOn;
            return this;
        }

        public Builder setValidTill(long validTill) {
            this.validTill = validTill;
            return this;
        }

        public Builder setIsRevoked(boolean revoked) {
            this.revoked = revoked;
            return this;
        }

        public Builder setEncodedPubKey(String encodedPubKey) {
            this.encodedPubKey = encodedPubKey;
            return this;
        }

        /**
         * Parses JSON such as {"pay":{"limit":"10"}}; if parsing throws, the error is logged and
         * the previous value stays.
         */
        public Builder setPurposeWithAttributes(String purposeWithAttributes) {
            try {
                Type type = new TypeToken<HashMap<String, Map<String, String>>>() { }.getType();
                this.purposeWithAttributes = new Gson().fromJson(purposeWithAttributes, type);
            } catch (Exception ex) {
                Timber.e("Trying to set a purpose of invalid type: " + purposeWithAttributes);
            }
            return this;
        }

        /**
         * The map is stored as given and shared with the certificate.
         */
        public Builder setPurposeWithAttributes(Map<String, Map<String, String>> purposeWithAttributes) {
            this.purposeWithAttributes = purposeWithAttributes;
            return this;
        }

        /**
         * null is accepted here, and build then turns it into an empty map.
         */
        public Builder setCertAttributes(Map<String, String> certAttributes) {
            this.certAttributes = certAttributes;
            return this;
        }

        public Map<String, Map<String, String>> getPurposeWithAttributes() {
            return purposeWithAttributes;
        }

        /**
         * Each call makes a new certificate that shares this builder's map references.
         */
        public PublicKeyCertificate build() {
            return new PublicKeyCertificate(this);
        }
    }
}
