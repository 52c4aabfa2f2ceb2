/*
 * Runs EncryptedStoreService under Robolectric with TestAuthentication, an in-memory preference
 * manager, a background thread pool and an event callback that drops every event. One test sets a
 * PIN twice, each time without keeping the data, and waits on each returned future before checking
 * that the service reports itself initialized. The other queues two reads of one id before any PIN
 * exists, then sets a PIN and expects both listeners to have reported success by the time that
 * PIN's future completes.
 */
package in.zeta.apollo.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import in.zeta.android.commons.concurrency.ThreadPoolService;
import in.zeta.apollo.crypto.storage.EncryptedStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.Security;
import java.util.ArrayList;
import java.util.List;

/**
 * The PIN-protected store: setting a PIN opens it, and reads made while it was locked are answered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptedStoreServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance of this class for each test, so no service state carries from one
     * test into the next.
     */
    private final EncryptedStoreService service = new EncryptedStoreService(new EncryptedStore(app), app,
            new TestAuthentication(), new TestAuthentication.Preferences(), new ThreadPoolService.Builder("bgpool").build(),
            (event, params) -> { }, false, false);

    /** Spongy Castle, which KeyUtil puts first, would outlive this test's app. */
    @After
    public void removeSpongyCastle() {
        Security.removeProvider("SC");
    }

    @Test
    public void aNewPinWithoutKeepingTheDataOpensTheStoreAgain() throws Exception {
        // Waiting on each future keeps the two PIN changes strictly in order; the second starts
        // only after the first has finished.
        service.onPinSet("1111".toCharArray(), false).get();
        service.onPinSet("2222".toCharArray(), false).get();
        assertTrue(service.isInitialized());
    }

    @Test
    public void everyReadOfOneIdMadeWhileLockedIsAnswered() throws Exception {
        List<String> answered = new ArrayList<>();
        for (String caller : new String[] {"first", "second"}) {
            service.getValue("id", new EncryptedStoreService.EncryptedValueListener() {
                @Override
                public void onSuccess(String id, byte[] value) {
                    answered.add(caller);
                }

                @Override
                public void onFailure(Exception e) {
                    answered.add(caller + " failed");
                }

                @Override
                public boolean shouldRemoveFromStore() {
                    return false;
                }
            });
        }
        // Both reads were queued while the store was locked, so this PIN set is what has to answer
        // them.
        service.onPinSet("1111".toCharArray(), false).get();
        // The listeners may be called in either order, so the names are sorted before comparing; a
        // failure would add an entry ending in "failed" and break the equality.
        answered.sort(null);
        assertEquals(List.of("first", "second"), answered);
    }
}
