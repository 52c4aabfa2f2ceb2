/*
 * Dagger module that wires Door to a ReconnectingTransport for the configured endpoint. The
 * endpoint and config are fixed at construction, and a null DoorConfig fails at once with a
 * NullPointerException.
 */
package in.zeta.apollo.door;

import android.app.Application;
import android.net.SSLCertificateSocketFactory;

import com.datatheorem.android.trustkit.TrustKit;

import dagger.Provides;
import dagger.internal.Preconditions;

import in.zeta.android.commons.util.uainfo.UAInfoGenerator;
import in.zeta.apollo.door.model.DoorConfig;
import in.zeta.apollo.push.PushMessageHandler;

import javax.net.SocketFactory;

@dagger.Module
public class DoorModule {

  private final DoorEndpoint endpoint;
  private final Application application;
  private final DoorConfig doorConfig;

  public DoorModule(DoorEndpoint endpoint, Application application, DoorConfig doorConfig) {
    this.endpoint = endpoint;
    this.application = application;
    this.doorConfig = Preconditions.checkNotNull(doorConfig);
  }

  @Provides
  public Door provideDoor(ReconnectingTransport transport, PushMessageHandler pushMessageHandler, UAInfoGenerator uaInfoGenerator) {
    return new DoorImpl(transport, pushMessageHandler, uaInfoGenerator);
  }

  @Provides
  public ReconnectingTransport provideReconnectingTransport() {
    SocketFactory sslSocketFactory;
    // Pinning takes precedence: when enableSslPinning is true, the TrustKit factory for tlsHost is
    // used whatever enableSsl says; with neither flag set, plain unencrypted sockets are used.
    if (doorConfig.enableSslPinning()) {
      sslSocketFactory = TrustKit.getInstance().getSSLSocketFactory(endpoint.tlsHost);
    } else if (doorConfig.enableSsl()) {
      // A handshake timeout of 0 means no timeout, and null means no SSL session cache.
      sslSocketFactory = SSLCertificateSocketFactory.getDefault(0, null);
    } else {
      sslSocketFactory = SocketFactory.getDefault();
    }
    return new ReconnectingTransport(endpoint, sslSocketFactory, "ApolloDoor");
  }
}
