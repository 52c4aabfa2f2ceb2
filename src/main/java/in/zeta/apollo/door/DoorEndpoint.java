/*
 * Immutable host, port and compression flag for one backend; DoorModule passes tlsHost when it
 * builds a pinned socket factory.
 */
package in.zeta.apollo.door;

/**
 * Host info for a Door backend
 */
public final class DoorEndpoint {

  public final String tlsHost;
  public final int tlsPort;
  public final boolean isCompressed;

  public DoorEndpoint(String tlsHost, int tlsPort, boolean isCompressed) {
    this.tlsHost = tlsHost;
    this.tlsPort = tlsPort;
    this.isCompressed = isCompressed;
  }
}
