/*
 * The tests get a fresh CardsSdk module, call it with two callbacks, and read the result from a
 * CompletableFuture that whichever callback fires first completes. One CardsStubServer per class
 * answers the calls and reports the PINs it stored and its resource count. After each test, the
 * holder's service is cleared, Timber's trees are removed and the SC provider is dropped, so no
 * test's state carries over to the next.
 */
package club.calvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.zeta.apollo.cards.CardsService;
import in.zeta.apollo.cards.CardsServiceBuilder;
import in.zeta.apollo.cards.data.GetCardsResponse;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.Security;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import stubserver.CardsStubServer;
import timber.log.Timber;

/**
 * Each job of the app from its start: Robolectric starts MainApplication from the manifest, and the
 * calls go through the CardsSdk module that ZetaCardSdkPackage registers, to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsSdkJobsTest {

    /**
     * The tenant token that the successful cases pass and the server accepts; the error test uses
     * "" to be refused.
     */
    private static final String TENANT = "calvibex-tenant-token";
    private static CardsStubServer stub;

    @BeforeClass
    public static void startStub() throws Exception {
        stub = CardsStubServer.start(CardsStubServer.defaultPort());
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    /**
     * KeyUtil puts Spongy Castle first among the JVM's security providers, where it stays for the
     * next test's app; there it would answer the host JVM's PKCS12 trust store, which Android
     * doesn't use.
     */
    @After
    public void forgetTheApp() {
        CardsServiceHolder.getInstance().setService(null);
        Timber.uprootAll();
        Security.removeProvider("SC");
    }

    private static ZetaCardSdkModule cardsSdk() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        return (ZetaCardSdkModule) new ZetaCardSdkPackage().createNativeModules(context).get(0);
    }

    /** Calls as JavaScript does, and tells which callback fired with what. */
    private static String fired(BiConsumer<Callback, Callback> call) throws Exception {
        CompletableFuture<String> fired = new CompletableFuture<>();
        // Both callbacks complete the same future with their first argument only; a later firing
        // is ignored, because complete sets the value just once.
        call.accept(args -> fired.complete("callback: " + args[0]),
                args -> fired.complete("errorCallback: " + args[0]));
        // Waits at most 20 seconds, then throws TimeoutException, which fails the test if no
        // callback fired.
        return fired.get(20, TimeUnit.SECONDS);
    }

    private static JsonObject cardJson(String fired) {
        // The whole fired text is the failure message, so an errorCallback's error shows in the
        // report.
        assertTrue(fired, fired.startsWith("callback: "));
        // Parses what follows the prefix; args[0] must be JSON object text, or getAsJsonObject
        // fails.
        return JsonParser.parseString(fired.substring("callback: ".length())).getAsJsonObject();
    }

    @Test
    public void startBuildsTheServiceAndRegistersCardsSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertNotNull(CardsServiceHolder.getInstance().getService());
        assertEquals("CardsSdk", cardsSdk().getName());
    }

    @Test
    public void getCardDetailsGivesTheDecryptedCard() throws Exception {
        JsonObject card = cardJson(fired((ok, error) -> cardsSdk().getCardDetails(TENANT, "card-001", ok, error)));
        assertEquals("CRN-0000-0001", card.get("crn").getAsString());
        JsonObject details = card.getAsJsonObject("cardDetails");
        assertEquals("4111111111111111", details.get("pan").getAsString());
        assertEquals("123", details.get("cvv").getAsString());
        assertEquals("12/29", details.get("expiry").getAsString());
        assertEquals("4111111111111111", card.getAsJsonObject("rawCardDetails").get("pan").getAsString());
    }

    @Test
    public void cardCallsReachTheErrorCallbackWithTheSdkMessage() throws Exception {
        // An empty tenant token is refused with an SdkAuthException, and its message reaches the
        // error callback as text.
        assertEquals("errorCallback: in.zeta.apollo.sdkauth.SdkAuthException: The jwt token set seems invalid."
                        + " Please check the parameters and signature to create the token",
                fired((ok, error) -> cardsSdk().getCardDetails("", "card-001", ok, error)));
        // An unknown card ID gives Not Found both when reading the card and when setting its PIN.
        assertEquals("errorCallback: in.zeta.apollo.cards.CardsSdkException: Not Found",
                fired((ok, error) -> cardsSdk().getCardDetails(TENANT, "card-999", ok, error)));
        assertEquals("errorCallback: in.zeta.apollo.cards.CardsSdkException: Not Found",
                fired((ok, error) -> cardsSdk().setCardPin(TENANT, "1111", "card-999", ok, error)));
        // The refused PIN change must leave no PIN stored for the unknown card.
        assertNull(stub.pinOf("card-999"));
    }

    @Test
    public void callsWithoutAServiceReachTheErrorCallback() throws Exception {
        // Clears the service that MainApplication set, to check that each of the three calls still
        // answers through the error callback.
        CardsServiceHolder.getInstance().setService(null);
        assertTrue(fired((ok, error) -> cardsSdk().getCardDetails(TENANT, "card-001", ok, error))
                .startsWith("errorCallback: "));
        assertTrue(fired((ok, error) -> cardsSdk().setCardPin(TENANT, "1234", "card-001", ok, error))
                .startsWith("errorCallback: "));
        assertTrue(fired((ok, error) -> cardsSdk().logout(ok, error)).startsWith("errorCallback: "));
    }

    @Test
    public void setCardPinStoresTheNewPin() throws Exception {
        assertEquals("callback: Success",
                fired((ok, error) -> cardsSdk().setCardPin(TENANT, "4321", "card-002", ok, error)));
        // The new PIN is checked on the server as well, not only through the Success callback.
        assertEquals("4321", stub.pinOf("card-002"));
    }

    @Test
    public void logoutSucceedsAndTheNextCallSignsInAfresh() throws Exception {
        cardJson(fired((ok, error) -> cardsSdk().getCardDetails(TENANT, "card-001", ok, error)));
        // Counted after a first sign-in, so a rise of exactly one after logout shows that the next
        // call created one new resource.
        int resources = stub.resourceCount();
        assertEquals("callback: Log out successful", fired((ok, error) -> cardsSdk().logout(ok, error)));
        cardJson(fired((ok, error) -> cardsSdk().getCardDetails(TENANT, "card-001", ok, error)));
        assertEquals(resources + 1, stub.resourceCount());
    }

    @Test
    public void tokenlessCallsWorkOnTheRegistration() throws Exception {
        CardsService service = CardsServiceHolder.getInstance().getService();
        // Registering the tenant token once lets getCard and setPin below be called without a
        // token.
        service.registerSDK(TENANT);
        CompletableFuture<GetCardsResponse> card = new CompletableFuture<>();
        // Completes with null on failure, so a failed call shows as a NullPointerException at
        // getCardDetails rather than as a timeout.
        service.getCard("card-002", (response, exp) -> card.complete(exp == null ? response : null));
        assertEquals("5500000000000004", card.get(20, TimeUnit.SECONDS).getCardDetails().getPan());

        CompletableFuture<Throwable> pinSet = new CompletableFuture<>();
        // Completes with the exception, so null means success.
        service.setPin("9876", "card-001", (response, exp) -> pinSet.complete(exp));
        assertNull(pinSet.get(20, TimeUnit.SECONDS));
        assertEquals("9876", stub.pinOf("card-001"));
    }

    @Test
    public void loggingMakesTheSdkLogLinesAppear() throws Exception {
        // A separately built service with logging on; the holder's service isn't used here.
        CardsService service = new CardsServiceBuilder(RuntimeEnvironment.getApplication())
                .setLoggingEnabled(true).build();
        CompletableFuture<Throwable> done = new CompletableFuture<>();
        service.getCard(TENANT, "card-001", (response, exp) -> done.complete(exp));
        assertNull(done.get(20, TimeUnit.SECONDS));
        // ShadowLog collects the android.util.Log lines under Robolectric; one of them must equal
        // the auth token message exactly.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Fetched the auth token")));
    }
}
