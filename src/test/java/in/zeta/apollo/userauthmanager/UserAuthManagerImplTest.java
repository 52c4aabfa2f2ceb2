/*
 * Builds a UserAuthManager from the app's Dagger graph with FakeSdkAuthService in place of the
 * server client. It then queues error codes on the fake to see which errors getAuthToken reports
 * and how many resources it makes along the way. JUnit makes a new instance for each test, so each
 * test gets a fresh fake, a fresh manager and a resource count starting at zero. The constructor
 * sets the SDK up with the tenant token before any test runs.
 */
package in.zeta.apollo.userauthmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.apollo.cards.di.CardsModule;
import in.zeta.apollo.crypto.EncryptedStoreService;
import in.zeta.apollo.crypto.TestAuthentication;
import in.zeta.apollo.crypto.storage.EncryptedStore;
import in.zeta.apollo.sdkauth.FakeSdkAuthService;
import in.zeta.apollo.sdkauth.SdkAuthException;
import in.zeta.apollo.signatory.ZetaECUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * How the answers of the SDK auth server become the auth token or the SDK's own errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserAuthManagerImplTest {

    /**
     * Must be declared above manager, because field initializers run in order and the manager's
     * graph is built around this fake.
     */
    private final FakeSdkAuthService auth = new FakeSdkAuthService();
    private final UserAuthManager manager =
            auth.component(new CardsModule(RuntimeEnvironment.getApplication())).userAuthManager();

    public UserAuthManagerImplTest() throws Exception {
        // Runs after both fields are initialized, so the manager already exists here.
        manager.setupApolloSdk("tenant-token", false, false);
    }

    /** Spongy Castle, which KeyUtil puts first, would outlive this test's app. */
    @After
    public void removeSpongyCastle() {
        Security.removeProvider("SC");
    }

    /**
     * Waits at most ten seconds, so a token that never resolves fails the test with a timeout
     * instead of hanging.
     */
    private String token() throws Exception {
        return manager.getAuthToken().get(10, TimeUnit.SECONDS);
    }

    private SdkAuthException failure() throws Exception {
        // The cast throws ClassCastException when the cause is another kind of error, which also
        // fails the test.
        return (SdkAuthException) failure(manager);
    }

    /**
     * If a token arrives, fail throws an AssertionError naming it, and that error is not caught
     * here. The expected path is the ExecutionException, whose cause is the error the manager
     * produced.
     */
    private static Throwable failure(UserAuthManager manager) throws Exception {
        try {
            fail("got the token " + manager.getAuthToken().get(10, TimeUnit.SECONDS));
            return null;
        } catch (ExecutionException e) {
            return e.getCause();
        }
    }

    @Test
    public void createResourceMapsEr007ToTenantAuthFailureAndOtherCodesToSdkAuthFailure() throws Exception {
        // The first resource call is refused with ER007; the manager is expected to report
        // TENANT_AUTH_FAILURE while keeping the server's trace id.
        auth.resourceErrors.add("ER007");
        SdkAuthException tenantFailure = failure();
        assertEquals(UserAuthManagerImpl.TENANT_AUTH_FAILURE, tenantFailure.getCode());
        assertEquals("trace-ER007", tenantFailure.getTraceId());

        // The queue is empty again, so this request makes a new resource call, refused with ER500.
        // The message and error type are kept, but the code becomes SDK_AUTH_FAILURE.
        auth.resourceErrors.add("ER500");
        SdkAuthException other = failure();
        assertEquals(UserAuthManagerImpl.SDK_AUTH_FAILURE, other.getCode());
        assertEquals("refused with ER500", other.getMessage());
        assertEquals("AUTH", other.errorType);
    }

    @Test
    public void createSessionRetriesOnEr006AndEr008WithANewResource() throws Exception {
        // Trace: resource 1 succeeds, its session is refused with ER006, resource 2 succeeds, and
        // the session then succeeds with token-2, so resources is 2.
        auth.sessionErrors.add("ER006");
        assertEquals("token-2", token());
        assertEquals(2, auth.resources);

        // After clearState the next token needs a fresh resource (3); ER008 then forces resource
        // 4, which gives token-4.
        manager.clearState();
        auth.sessionErrors.add("ER008");
        assertEquals("token-4", token());
        assertEquals(4, auth.resources);
    }

    @Test
    public void createSessionMapsOtherCodesToSdkAuthFailure() throws Exception {
        auth.sessionErrors.add("ER009");
        assertEquals(UserAuthManagerImpl.SDK_AUTH_FAILURE, failure().getCode());
    }

    @Test
    public void aRetryWhoseNewResourceIsRefusedFailsTheCaller() throws Exception {
        // The null entry lets the first resource call succeed, so ER007 refuses the second one,
        // the retry made after ER006.
        auth.sessionErrors.add("ER006");
        auth.resourceErrors.add(null);
        auth.resourceErrors.add("ER007");
        assertEquals(UserAuthManagerImpl.TENANT_AUTH_FAILURE, failure().getCode());
    }

    @Test
    public void aResolutionThatThrowsFailsItsCallerAndLetsTheNextOneRun() throws Exception {
        // Door auth, though this app hands no door authenticator.
        manager.setupApolloSdk("tenant-token", false, true);
        // The NullPointerException is expected to reach this caller as the failure's cause rather
        // than be swallowed.
        assertTrue(failure(manager) instanceof NullPointerException);

        // Set up again without door auth, the next request must still run, and it gets token-1
        // from the first resource made in this test.
        manager.setupApolloSdk("tenant-token", false, false);
        assertEquals("token-1", token());
    }

    @Test
    public void aSecuredStoreKeyThatGivesNoSharedSecretFailsTheCaller() throws Exception {
        // An RSA pair serialized by ZetaECUtil, so the secured store hands back bytes that do not
        // hold an EC key pair.
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        byte[] notAnEcKeyPair = ZetaECUtil.getByteArrayFromKeyPair(rsa.generateKeyPair());
        Application app = RuntimeEnvironment.getApplication();
        EncryptedStoreService tenantStore = new EncryptedStoreService(new EncryptedStore(app), app,
                new TestAuthentication(), new TestAuthentication.Preferences(),
                new ThreadPoolService.Builder("bgpool").build(), (event, params) -> { }, false, true);
        // Every write reports false, every read returns the RSA bytes, and contains answers true
        // for any id.
        tenantStore.setAppSecuredStoreAccess(new EncryptedStoreService.AppSecuredStoreAccess() {
            @Override
            public void setDataInSecureStore(String id, byte[] value, SetaDataInSecureStoreListener listener) {
                listener.done(false, null);
            }

            @Override
            public void getDataFromSecureStore(String id, GetDataInSecureStore listener) {
                listener.done(notAnEcKeyPair, null);
            }

            @Override
            public boolean contains(String id) {
                return true;
            }
        });
        // Overriding the module's store provider puts tenantStore into the graph that builds
        // securedManager.
        UserAuthManager securedManager = auth.component(new CardsModule(app) {
            @Override
            public EncryptedStoreService provideEncryptedStoreService() {
                return tenantStore;
            }
        }).userAuthManager();
        // The middle flag is true here, where every other setup in this file passes false.
        securedManager.setupApolloSdk("tenant-token", true, false);
        // Waiting on the future makes sure the key has been added before the token is asked for.
        securedManager.addPublicKey("c2VjdXJlZC1wdWJsaWMta2V5", false).get();

        // ERR_003 is the code expected when no shared secret can be derived from the stored key.
        assertEquals("ERR_003", ((SdkAuthException) failure(securedManager)).getCode());
    }
}
