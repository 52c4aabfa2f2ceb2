package in.zeta.apollo.userauthmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import in.zeta.apollo.cards.di.CardsModule;
import in.zeta.apollo.sdkauth.FakeSdkAuthService;
import in.zeta.apollo.sdkauth.SdkAuthException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.Security;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * How the answers of the SDK auth server become the auth token or the SDK's own errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserAuthManagerImplTest {

    private final FakeSdkAuthService auth = new FakeSdkAuthService();
    private final UserAuthManager manager =
            auth.component(new CardsModule(RuntimeEnvironment.getApplication())).userAuthManager();

    public UserAuthManagerImplTest() throws Exception {
        manager.setupApolloSdk("tenant-token", false, false);
    }

    /** Spongy Castle, which KeyUtil puts first, would outlive this test's app. */
    @After
    public void removeSpongyCastle() {
        Security.removeProvider("SC");
    }

    private String token() throws Exception {
        return manager.getAuthToken().get(10, TimeUnit.SECONDS);
    }

    private SdkAuthException failure() throws Exception {
        try {
            fail("got the token " + token());
            return null;
        } catch (ExecutionException e) {
            return (SdkAuthException) e.getCause();
        }
    }

    @Test
    public void createResourceMapsEr007ToTenantAuthFailureAndOtherCodesToSdkAuthFailure() throws Exception {
        auth.resourceErrors.add("ER007");
        SdkAuthException tenantFailure = failure();
        assertEquals(UserAuthManagerImpl.TENANT_AUTH_FAILURE, tenantFailure.getCode());
        assertEquals("trace-ER007", tenantFailure.getTraceId());

        auth.resourceErrors.add("ER500");
        SdkAuthException other = failure();
        assertEquals(UserAuthManagerImpl.SDK_AUTH_FAILURE, other.getCode());
        assertEquals("refused with ER500", other.getMessage());
        assertEquals("AUTH", other.errorType);
    }

    @Test
    public void createSessionRetriesOnEr006AndEr008WithANewResource() throws Exception {
        auth.sessionErrors.add("ER006");
        assertEquals("token-2", token());
        assertEquals(2, auth.resources);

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
        auth.sessionErrors.add("ER006");
        auth.resourceErrors.add(null);
        auth.resourceErrors.add("ER007");
        assertEquals(UserAuthManagerImpl.TENANT_AUTH_FAILURE, failure().getCode());
    }
}
