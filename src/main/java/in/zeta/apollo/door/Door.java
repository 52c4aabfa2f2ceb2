package in.zeta.apollo.door;

import com.google.common.util.concurrent.ListenableFuture;

import in.zeta.apollo.door.model.AuthInfo;
import in.zeta.apollo.door.model.FragmentResponse;
import in.zeta.apollo.door.model.Request;
import in.zeta.apollo.door.model.SuccessResponse;

/**
 * Client for the Door server connection: requests and responses, auth, time sync and connection
 * state.
 */
public interface Door {

  /**
   * Source tag passed along with push messages that arrive over this connection.
   */
  String SOURCE_DOOR = "Door";

  /**
   * Both callbacks are no-ops by default, so subclasses override only the events they need.
   */
  abstract class ConnectionListener {
    public void onConnect() {
    }

    public void onDisconnect() {
    }
  }

  interface TimeSyncListener {
    void onTimeSyncResponse(long epochTime);
  }

  /**
   * Sends a server request and returns a future for the success or error response. The success
   * response will contain a possibly null data field. NOTE: we currently don't handle response
   * fragmentation and reassembly.
   *
   * @param request the requests to be sent to the server
   * @return a future for SuccessResponse or an error response
   */
  ListenableFuture<SuccessResponse> send(Request request, String dedupeKey);

  /**
   * Sends a server request which can have multiple fragment responses and success/failure response
   * The success response will contain a possibly null data field.
   *
   * @param request the requests to be sent to the server
   * @param callback a callback to recieve fragments, success or error response
   */
  void send(Request request, FragmentCallback<SuccessResponse, FragmentResponse> callback, String dedupeKey);

  /**
   * Sends the Auth info packet to the server
   *
   * @param authInfo the auth info to be sent to the server
   * @return a future for AuthSuccess or an error response
   */
  ListenableFuture<AuthInfo> send(AuthInfo authInfo, String dedupeKey);

  /**
   * Sends a SYNC_TIME packet. The server should respond with the current time, which is passed to
   * the TimeSyncListener.
   */
  void syncTime();

  /**
   * Listener that will be called with the server's epoch time whenever a response is received to a
   * SYNC_TIME packet.
   */
  void setTimeSyncListener(TimeSyncListener listener);

  /**
   * Register a callback to be called any time Door's state changes.
   */
  void addConnectionListener(ConnectionListener listener);

  void removeConnectionListener(ConnectionListener listener);

  boolean isConnected();

  /**
   * @return the state of the underlying transport as a human-readable string
   */
  String getTransportStatus();
}
