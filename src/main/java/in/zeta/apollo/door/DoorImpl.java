/*
 * Implements Door over a ReconnectingTransport. Outgoing requests and auth packets are registered
 * by request id before they are sent, and the transport listener installed in the constructor
 * routes each incoming packet to the matching future or fragment callback, then drops that entry.
 * On every connect it sends a start packet with user-agent info and then notifies connection
 * listeners; disconnects are forwarded as well. An optional dedupe key maps to the in-flight
 * future, so a repeat send with the same key gets the first future back without sending again.
 * Push messages go to PushMessageHandler and time-sync replies go to the single TimeSyncListener.
 */
package in.zeta.apollo.door;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import in.zeta.android.commons.util.StringUtils;
import in.zeta.android.commons.util.uainfo.UAInfoGenerator;
import in.zeta.apollo.door.model.AuthInfo;
import in.zeta.apollo.door.model.ErrorResponse;
import in.zeta.apollo.door.model.FragmentResponse;
import in.zeta.apollo.door.model.Packet;
import in.zeta.apollo.door.model.Request;
import in.zeta.apollo.door.model.RequestData;
import in.zeta.apollo.door.model.ResponseData;
import in.zeta.apollo.door.model.StartPacket;
import in.zeta.apollo.door.model.SuccessResponse;
import in.zeta.apollo.push.PushMessageHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import timber.log.Timber;

public class DoorImpl implements Door {

  private static final Gson gson = new Gson();

  /**
   * Plain request futures keyed by request id; an entry is removed when its RESPONSE arrives,
   * whether it succeeds or fails.
   */
  private final Map<String, SettableFuture<SuccessResponse>> responseFutures = new ConcurrentHashMap<>();
  /**
   * Streaming callbacks keyed by request id; an entry stays registered across fragment packets and
   * is removed on the final success or on an error.
   */
  private final Map<String, FragmentCallback<SuccessResponse, FragmentResponse>> fragmentCallbacks = new ConcurrentHashMap<>();
  private final Map<String, SettableFuture<AuthInfo>> authFutures = new ConcurrentHashMap<>();
  /**
   * Copy-on-write, so listeners can be added or removed while a notification loop iterates over
   * its snapshot.
   */
  private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
  /**
   * Dedupe key to in-flight future, paired with the reverse map below so the response handler can
   * find and release the key from the future alone; the two auth maps follow the same pairing.
   */
  private final Map<String, SettableFuture<SuccessResponse>> responseFuturesByRequestKey = new ConcurrentHashMap<>();
  private final Map<String, SettableFuture<AuthInfo>> authFuturesByRequestKey = new ConcurrentHashMap<>();
  private final Map<SettableFuture<SuccessResponse>, String> requestKeysByResponseFuture = new ConcurrentHashMap<>();
  private final Map<SettableFuture<AuthInfo>, String> requestKeysByAuthFuture = new ConcurrentHashMap<>();

  private final PushMessageHandler pushMessageHandler;
  private final ReconnectingTransport transport;
  private final UAInfoGenerator uaInfoGenerator;

  /**
   * One listener at a time, replaced by each setTimeSyncListener call; while null, time-sync
   * replies are dropped.
   */
  private Door.TimeSyncListener timeSyncListener;

  public DoorImpl(ReconnectingTransport transport, PushMessageHandler pushMessageHandler, UAInfoGenerator uaInfoGenerator) {
    this.transport = transport;
    this.pushMessageHandler = pushMessageHandler;
    this.uaInfoGenerator = uaInfoGenerator;

    ReconnectingTransport.Listener listener = new ReconnectingTransport.Listener() {
      @Override
      public void onConnect() {
        Timber.d("DoorImpl onConnect ");
        // The start packet is handed to the transport before listeners hear onConnect, so anything
        // they send from onConnect is passed to the transport after it.
        sendStartPacket();
        notifyConnectListeners();
      }

      @Override
      public void onPacket(Packet incomingPacket) {
        // An exception from one packet is logged and swallowed so it does not propagate back into
        // the transport's callback.
        try {
          handlePacket(incomingPacket);
        } catch (Exception exception) {
          Timber.e(exception, "Processing received message failed");
        }
      }

      @Override
      public void onDisconnect() {
        for (Door.ConnectionListener connectionListener : connectionListeners) {
          connectionListener.onDisconnect();
        }
      }
    };
    transport.setListener(listener);
  }

  private void notifyConnectListeners() {
    for (Door.ConnectionListener listener : connectionListeners) {
      listener.onConnect();
    }
  }

  private void handlePacket(Packet incomingPacket) {
    switch (incomingPacket.type) {
      case PONG:
        break;
      case RESPONSE:
        ResponseData responseData = incomingPacket.responseData;
        String requestId = responseData.requestId;
        if (requestId == null) {
          Timber.w("response received without a request id, %s", responseData);
          return;
        }
        // The plain future map is checked first; a response whose id is in neither map is dropped
        // without logging.
        if (responseFutures.containsKey(requestId)) {
          SettableFuture<SuccessResponse> future = responseFutures.remove(requestId);
          // Releasing the dedupe key lets a later send with the same key start a new request
          // instead of receiving this completed future.
          if (requestKeysByResponseFuture.containsKey(future)) {
            responseFuturesByRequestKey.remove(requestKeysByResponseFuture.get(future));
            requestKeysByResponseFuture.remove(future);
          }
          if (responseData.type.equals("error")) {
            ErrorResponse errorResponse = ErrorResponse.fromResponseData(responseData);
            future.setException(new DoorServiceException(errorResponse));
            return;
          }
          future.set(SuccessResponse.fromResponseData(responseData));
        } else if (fragmentCallbacks.containsKey(requestId)) {
          // Each fragment packet goes to onFragment and keeps the callback registered; the first
          // non-fragment success or any error ends the stream.
          FragmentCallback<SuccessResponse, FragmentResponse> callback = fragmentCallbacks.get(requestId);
          if (responseData.type.equals("error")) {
            ErrorResponse errorResponse = ErrorResponse.fromResponseData(responseData);
            callback.onFailure(new DoorServiceException(errorResponse));
            fragmentCallbacks.remove(requestId);
            return;
          }
          if (responseData.isFragment) {
            callback.onFragment(FragmentResponse.fromResponseData(responseData));
          } else {
            callback.onSuccess(SuccessResponse.fromResponseData(responseData));
            fragmentCallbacks.remove(requestId);
          }
        }
        return;
      case ERROR:
        Timber.e("error packet received from door: %s", incomingPacket);
        return;
      case AUTH_SUCCESS:
        SettableFuture<AuthInfo> authFuture = authFutures.remove(incomingPacket.authInfo.requestId);
        if (requestKeysByAuthFuture.containsKey(authFuture)) {
          authFuturesByRequestKey.remove(requestKeysByAuthFuture.get(authFuture));
          requestKeysByAuthFuture.remove(authFuture);
        }
        authFuture.set(incomingPacket.authInfo);
        return;
      case AUTH_FAILURE:
        // An unknown id is logged via Timber.wtf; a known one is removed, its dedupe key released,
        // and its future failed with DoorAuthException wrapping authInfo.error.
        authFuture = authFutures.remove(incomingPacket.authInfo.requestId);
        if (authFuture != null) {
          if (requestKeysByAuthFuture.containsKey(authFuture)) {
            authFuturesByRequestKey.remove(requestKeysByAuthFuture.get(authFuture));
            requestKeysByAuthFuture.remove(authFuture);
          }
          authFuture.setException(new DoorAuthException(incomingPacket.authInfo.error));
        } else {
          String debugMessage = "Something is wrong. Response received for unidentified request. " + incomingPacket;
          Timber.wtf(new RuntimeException(debugMessage), debugMessage);
        }
        return;
      case TIME_SYNC_RESPONSE:
        // Read once into a local so the null check and the call use the same listener even if
        // setTimeSyncListener runs meanwhile.
        Door.TimeSyncListener listener = timeSyncListener;
        if (listener != null) {
          listener.onTimeSyncResponse(incomingPacket.epochTime);
        }
        break;
      case MESSAGE:
        Timber.d("message packet received %s", incomingPacket);
        if (!pushMessageHandler.firePushMessageListeners(SOURCE_DOOR, incomingPacket.message.from,
            incomingPacket.message.body,
            incomingPacket.message.getPayloads(),
            incomingPacket.message.notification,
            incomingPacket.message.pushId,
            incomingPacket.message.attributes)) {
          Timber.w("unknown message packet received %s", incomingPacket);
        }
        break;
      default:
        Timber.d("unexpected packet received %s", incomingPacket);
        break;
    }
  }

  @Override
  public ListenableFuture<SuccessResponse> send(Request request, String dedupeKey) {
    // A null or blank dedupeKey skips deduplication. Example: two sends with key "k" before the
    // reply return the same future and send one packet; once that reply clears "k", a third send
    // goes out again. On a hit the newly created future is discarded.
    SettableFuture<SuccessResponse> responseFuture = SettableFuture.create();
    RequestData requestData = request.toRequestData();
    if (!StringUtils.isNullOrWhiteSpace(dedupeKey)) {
      if (responseFuturesByRequestKey.containsKey(dedupeKey)) {
        return responseFuturesByRequestKey.get(dedupeKey);
      } else {
        responseFuturesByRequestKey.put(dedupeKey, responseFuture);
        requestKeysByResponseFuture.put(responseFuture, dedupeKey);
      }
    }
    // Registered before sending so that a quick reply always finds its future in the map.
    responseFutures.put(requestData.requestId, responseFuture);
    transport.send(Packet.request(requestData));
    return responseFuture;
  }

  @Override
  public void send(Request request, FragmentCallback<SuccessResponse, FragmentResponse> callback, String dedupeKey) {
    RequestData requestData = request.toRequestData();
    fragmentCallbacks.put(requestData.requestId, callback);
    transport.send(Packet.request(requestData));
  }

  @Override
  public ListenableFuture<AuthInfo> send(AuthInfo authInfo, String dedupeKey) {
    // Same dedupe scheme as the request overload; the future is keyed by the caller-supplied
    // authInfo.requestId, which the AUTH_SUCCESS or AUTH_FAILURE reply must echo.
    SettableFuture<AuthInfo> authFuture = SettableFuture.create();
    if (!StringUtils.isNullOrWhiteSpace(dedupeKey)) {
      if (authFuturesByRequestKey.containsKey(dedupeKey)) {
        return authFuturesByRequestKey.get(dedupeKey);
      } else {
        authFuturesByRequestKey.put(dedupeKey, authFuture);
        requestKeysByAuthFuture.put(authFuture, dedupeKey);
      }
    }
    authFutures.put(authInfo.requestId, authFuture);
    transport.send(Packet.auth(authInfo));
    return authFuture;
  }

  private void sendStartPacket() {
    JsonElement data = gson.toJsonTree(new StartPacket(uaInfoGenerator.generate()));
    transport.send(Packet.start(data));
  }

  @Override
  public void syncTime() {
    // When not connected it returns before any packet reaches the transport, so the listener gets
    // no reply for this call.
    if (!isConnected()) {
      return;
    }
    transport.send(Packet.TIME_SYNC);
  }

  @Override
  public void setTimeSyncListener(TimeSyncListener timeSyncListener) {
    this.timeSyncListener = timeSyncListener;
  }

  @Override
  public void addConnectionListener(ConnectionListener connectionListener) {
    // A new listener is told the current state at once, receiving onConnect or onDisconnect, so it
    // need not call isConnected itself.
    connectionListeners.add(connectionListener);
    if (isConnected()) {
      connectionListener.onConnect();
    } else {
      connectionListener.onDisconnect();
    }
  }

  @Override
  public void removeConnectionListener(ConnectionListener connectionListener) {
    connectionListeners.remove(connectionListener);
  }

  @Override
  public boolean isConnected() {
    return transport.getState() == ReconnectingTransport.State.CONNECTED;
  }

  @Override
  public String getTransportStatus() {
    return transport.getState().toString();
  }
}
