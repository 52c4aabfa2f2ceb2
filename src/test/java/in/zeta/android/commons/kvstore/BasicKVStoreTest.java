/*
 * Checks BasicKVStore through a JsonKVStore on one preferences file: defaults for missing keys,
 * values read back by a second store object, and a removal through one object seen by the other.
 */
package in.zeta.android.commons.kvstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasicKVStoreTest {

    @Test
    public void valuesOutliveTheStoreObjectAndMissingOnesReadAsDefaults() {
        // Robolectric gives each test empty preferences, so the defaults below are what is read.
        BasicKVStore store = new JsonKVStore(RuntimeEnvironment.getApplication(), "kv");
        assertEquals(0L, store.getLong("validTill"));
        assertNull(store.getString("jid"));
        assertFalse(store.getBoolean("loggedOut"));
        assertFalse(store.contains("jid"));

        store.putLong("validTill", 42L);
        store.putString("jid", "user@tenant/1");
        store.putBoolean("loggedOut", true);
        store.putAllStrings(Collections.singletonMap("token", "t"));
        // A second object on the same name reads what the first wrote, including the batch written
        // by putAllStrings.
        BasicKVStore again = new JsonKVStore(RuntimeEnvironment.getApplication(), "kv");
        assertEquals(42L, again.getLong("validTill"));
        assertEquals("user@tenant/1", again.getString("jid"));
        assertTrue(again.getBoolean("loggedOut"));
        assertEquals("t", again.getString("token"));

        again.remove("jid");
        // Removed through again but checked through store, since both use the same preferences
        // file.
        assertFalse(store.contains("jid"));
        assertNull(store.getString("jid"));
    }
}
