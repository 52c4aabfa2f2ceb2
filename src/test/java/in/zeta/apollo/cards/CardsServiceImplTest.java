/*
 * Builds a CardsService whose CardsApi returns whatever answer holds for every getCards call, then
 * calls getCard with responses that differ only in their SensitiveView. Each case reads the
 * CardsSdkException that the callback reports, so the key and decryption checks run without a
 * network.
 */
package in.zeta.apollo.cards;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;

import in.zeta.apollo.cards.data.GetCardsResponse;
import in.zeta.apollo.cards.data.SensitiveView;
import in.zeta.apollo.cards.data.SensitiveViewValue;
import in.zeta.apollo.cards.data.SetPinRequest;
import in.zeta.apollo.cards.di.CardsModule;
import in.zeta.apollo.core.ApolloConfigService;
import in.zeta.apollo.sdkauth.FakeSdkAuthService;
import in.zeta.apollo.userauthmanager.UserAuthManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The branches of getCardDetails on what the cards server answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardsServiceImplTest {

    /**
     * Set by failureFor before each call; the CardsApi reads it when getCards runs, not when the
     * service is built.
     */
    private GetCardsResponse answer;
    /**
     * A field initializer, so each test's instance builds its own service over that test's
     * Robolectric application.
     */
    private final CardsService service = new FakeSdkAuthService().component(
            new CardsModule(RuntimeEnvironment.getApplication()) {
                @Override
                public CardsApi provideCardsApi(UserAuthManager userAuthManager, ApolloConfigService config) {
                    return new CardsApi() {
                        @Override
                        public ListenableFuture<GetCardsResponse> getCards(String ifi, String cardID, String jwt,
                                                                           String authToken) {
                            return Futures.immediateFuture(answer);
                        }

                        @Override
                        public ListenableFuture<JsonObject> setPin(String ifi, String cardID, SetPinRequest request,
                                                                   String authToken) {
                            throw new UnsupportedOperationException();
                        }
                    };
                }
            }).cardsService();

    public CardsServiceImplTest() throws Exception {
    }

    /** Spongy Castle, which KeyUtil puts first, would outlive this test's app. */
    @After
    public void removeSpongyCastle() {
        Security.removeProvider("SC");
    }

    private CardsSdkException failureFor(SensitiveView sensitiveView) throws Exception {
        // Only the SensitiveView varies between cases; the other nine arguments stay fixed.
        answer = new GetCardsResponse("crn", "VIRTUAL", "4111 11XX XXXX 1111", "ACTIVE", null, null, null,
                sensitiveView, null, null);
        CompletableFuture<Throwable> done = new CompletableFuture<>();
        service.getCard("tenant-token", "card-001", (response, exp) -> done.complete(exp));
        // The cast throws ClassCastException if another kind of exception is reported; no
        // exception comes back as null.
        return (CardsSdkException) done.get(10, TimeUnit.SECONDS);
    }

    private static String randomBase64(int length) {
        byte[] bytes = new byte[length];
        // The random bytes only fill the fields; 64 bytes become 88 Base64 characters and 16 bytes
        // become 24.
        new SecureRandom().nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Test
    public void getCardDetailsRefusesOtherAlgosMissingKeysAndUndecryptableData() throws Exception {
        // No server key, and random values in the other two fields; the first two cases share this
        // value.
        SensitiveViewValue noKey = new SensitiveViewValue(null, randomBase64(64), randomBase64(16));
        // The algorithm is checked before the key, so RSA fails on its name even though the key is
        // missing.
        assertEquals("Algorithm other than ECDH is not supported",
                failureFor(new SensitiveView("RSA", noKey)).getMessage());
        assertEquals("Server public key is not readable", failureFor(new SensitiveView("ECDH", noKey)).getMessage());

        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        // A real 256-bit EC public key in X.509 encoding, so reading the key succeeds and the
        // failure moves to decrypting the random data.
        String serverKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        CardsSdkException garbage = failureFor(new SensitiveView("ECDH",
                new SensitiveViewValue(serverKey, randomBase64(64), randomBase64(16))));
        // Compared by code only, against the code of an internal SDK exception made with no cause.
        assertEquals(CardsSdkException.Companion.createInternalSdkException(null).getCode(), garbage.getCode());
    }
}
