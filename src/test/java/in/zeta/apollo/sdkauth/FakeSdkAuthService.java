/*
 * Implements SdkAuthService with futures that are already complete, so calls made through the
 * app's wiring resolve without any network. Each createResource or createSession call first polls
 * its own queue: a code fails the future with an SdkAuthException carrying that code, the trace
 * "trace-" plus the code and the type AUTH, while an empty queue answers with success. The
 * resource counter numbers both the jid and the session token, and component() puts this instance
 * into the app's Dagger graph.
 */
package in.zeta.apollo.sdkauth;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import in.zeta.apollo.cards.di.CardsComponent;
import in.zeta.apollo.cards.di.CardsModule;
import in.zeta.apollo.cards.di.DaggerCardsComponent;
import in.zeta.apollo.sdkauth.data.CreateResourceRequest;
import in.zeta.apollo.sdkauth.data.CreateResourceResponse;
import in.zeta.apollo.sdkauth.data.CreateSessionRequest;
import in.zeta.apollo.sdkauth.data.CreateSessionResponse;
import in.zeta.apollo.sdkauth.di.SdkAuthModule;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Deque;
import java.util.LinkedList;

/**
 * An SDK auth server answering at once: with the error codes queued, in turn, then with success.
 */
public class FakeSdkAuthService implements SdkAuthService {

    /** A null among the codes answers with success. */
    public final Deque<String> resourceErrors = new LinkedList<>();
    /**
     * Public, so tests can queue codes before asking for a token; each queue is shared by every
     * call made to this instance.
     */
    public final Deque<String> sessionErrors = new LinkedList<>();
    /**
     * Counts every createResource call, refused or not. For example, after one refused call and
     * one accepted call it is 2, and the next session's token is "token-2".
     */
    public int resources;
    /**
     * Base64 of the X.509 encoding of a real EC public key, so the client gets a usable server
     * key; the private half is not kept.
     */
    private final String serverKey;

    public FakeSdkAuthService() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // A 256-bit EC pair, made once for each instance.
        generator.initialize(256);
        KeyPair keyPair = generator.generateKeyPair();
        serverKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** The app's own wiring, with this service in place of the SDK auth server's client. */
    public CardsComponent component(CardsModule cardsModule) {
        return DaggerCardsComponent.builder()
                .cardsModule(cardsModule)
                .sdkAuthModule(new SdkAuthModule() {
                    @Override
                    public SdkAuthService provideSdkAuthService(String baseUrl) {
                        return FakeSdkAuthService.this;
                    }
                })
                .build();
    }

    private static <T> ListenableFuture<T> refusal(String code) {
        return Futures.immediateFailedFuture(new SdkAuthException("refused with " + code, code, "trace-" + code, "AUTH"));
    }

    @Override
    public ListenableFuture<CreateResourceResponse> createResource(CreateResourceRequest request) {
        resources++;
        String code = resourceErrors.poll();
        // Valid for one hour past the local clock; the jid suffix is the count of resource calls
        // so far.
        return code != null ? refusal(code) : Futures.immediateFuture(new CreateResourceResponse(
                "user@tenant/" + resources, serverKey, System.currentTimeMillis() + 3_600_000, "cert"));
    }

    @Override
    public ListenableFuture<CreateSessionResponse> createSession(CreateSessionRequest request) {
        String code = sessionErrors.poll();
        // Reuses the latest resource number, so a session made after the nth resource call gets
        // the token "token-n".
        return code != null ? refusal(code) : Futures.immediateFuture(new CreateSessionResponse(
                "user@tenant/" + resources, "session", "token-" + resources, System.currentTimeMillis() + 3_600_000));
    }

    @Override
    public ListenableFuture<ServerTimeResponse> getCurrentServerTime() {
        return Futures.immediateFuture(new ServerTimeResponse(System.currentTimeMillis()));
    }
}
