/*
 * Carries two connection flags and reports pinning as on only when SSL is on too, so (false, true)
 * yields false from enableSslPinning.
 */
package in.zeta.apollo.door.model;

public class DoorConfig {

    private final boolean sslEnabled;
    private final boolean sslPinning;

    public DoorConfig(boolean sslEnabled, boolean sslPinning) {
        this.sslEnabled = sslEnabled;
        this.sslPinning = sslPinning;
    }

    public boolean enableSsl() {
        return sslEnabled;
    }

    public boolean enableSslPinning() {
        return sslEnabled && sslPinning;
    }
}
