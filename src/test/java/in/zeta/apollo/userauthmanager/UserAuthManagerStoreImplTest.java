/*
 * Tests UserAuthManagerStoreImpl against a ServerStateManager whose clock offset the tests set
 * directly. Together the tests pin down the byte layout of the auth data and its counter, a
 * token's expiry judged by the server clock, and when a resource counts as valid. Both objects are
 * made fresh for each test, with empty strings as their final arguments.
 */
package in.zeta.apollo.userauthmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import in.zeta.android.commons.serverstate.ServerStateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserAuthManagerStoreImplTest {

    private static final long MINUTE = 60_000;

    private final ServerStateManager clock = new ServerStateManager(RuntimeEnvironment.getApplication(), "");
    private final UserAuthManagerStoreImpl store =
            new UserAuthManagerStoreImpl(RuntimeEnvironment.getApplication(), clock, "");

    private static byte[] decode(String authData) {
        return Base64.decode(authData, Base64.NO_WRAP);
    }

    /**
     * Skips byte 0, the version, and bytes 1 to 8, the truncated HMAC, which leaves the
     * "jid:counter" text.
     */
    private static String authString(byte[] authData) {
        return new String(authData, 9, authData.length - 9, StandardCharsets.UTF_8);
    }

    @Test
    public void authDataIsVersionHmacAndJidWithAFreshCounterEachTime() throws Exception {
        byte[] secret = new byte[32];
        Arrays.fill(secret, (byte) 7);
        store.putEncodedSharedSecret(Base64.encodeToString(secret, Base64.NO_WRAP));
        store.putUserSessionJid("user@tenant/42");
        // The first migration sets the counter to 5; the second, to 100, leaves it unchanged, as
        // the 5 in the next assertion shows.
        store.migrateSessionCounterIfNeeded(5);
        store.migrateSessionCounterIfNeeded(100);

        byte[] first = decode(store.getAuthData());
        assertEquals(1, first[0]);
        assertEquals("user@tenant/42:5", authString(first));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        byte[] hmac = mac.doFinal("user@tenant/42:5".getBytes(StandardCharsets.UTF_8));
        // Only the first 8 of the 32 HMAC-SHA256 bytes are sent, placed right after the version
        // byte.
        assertArrayEquals(Arrays.copyOf(hmac, 8), Arrays.copyOfRange(first, 1, 9));

        // Each getAuthData call advances the counter, 5 and then 6; clearSessionData resets it to
        // 0 but keeps the jid.
        assertEquals("user@tenant/42:6", authString(decode(store.getAuthData())));
        store.clearSessionData();
        assertEquals("user@tenant/42:0", authString(decode(store.getAuthData())));
    }

    @Test
    public void aTokenIsValidOnlyBeforeItsValidTillOnTheServerClock() {
        long now = System.currentTimeMillis();
        store.setAuthInfo("token", now + MINUTE, "session");
        assertEquals("token", store.getAuthToken());
        // An offset computed from a server time two minutes ahead puts the server clock past
        // validTill, so the token is no longer returned.
        clock.calculateAndSaveServerClientTimeOffSet(now + 2 * MINUTE);
        assertNull(store.getAuthToken());

        store.setAuthInfo("late", now - MINUTE, null);
        // The server clock now runs two minutes behind, so a validTill one minute in the past
        // still lies ahead of it.
        clock.calculateAndSaveServerClientTimeOffSet(now - 2 * MINUTE);
        assertEquals("late", store.getAuthToken());
        // A null token gives null even while validTill is still ahead.
        store.setAuthInfo(null, now + MINUTE, null);
        assertNull(store.getAuthToken());
    }

    @Test
    public void aResourceIsValidWithAllItsPartsUntilItsValidTill() {
        assertFalse(store.haveValidResource());
        store.putUserSessionJid("user@tenant/42");
        store.putServerPublicKey("key");
        store.storeAuthResourcceValidTill(System.currentTimeMillis() + MINUTE);
        // The jid, the key and the validity are not enough: the resource counts as valid only once
        // the certificate is stored as well.
        assertFalse(store.haveValidResource());
        store.storeServerPublicKeyCertEncoded("cert");
        assertTrue(store.haveValidResource());

        // A two-minute offset puts the server clock past the one-minute validTill; setting it back
        // to 0 keeps the later checks on local time.
        clock.storeServerClientTimeOffSet(2 * MINUTE);
        assertFalse(store.haveValidResource());
        clock.storeServerClientTimeOffSet(0);

        store.saveTenantAccessToken("tenant");
        // Clearing the resource info drops the resource and the auth data but keeps the tenant
        // access token.
        store.clearResourceValidityInfo();
        assertFalse(store.haveValidResource());
        assertFalse(store.hasAuthData());
        assertEquals("tenant", store.getTenantAccessToken());
    }
}
