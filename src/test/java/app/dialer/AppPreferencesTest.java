/*
 * Checks that AppPreferences keeps secure strings encrypted. The value read back through
 * getSecureString matches what was written, while the raw "secret_shared_prefs" file holds no
 * plain copy of it. The in-memory keystore is installed inside the test and removed after it.
 */
package app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.quanolio.dialer.R;

import java.lang.reflect.Field;
import java.security.Security;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.InMemoryAndroidKeyStore;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    @After
    public void removeKeyStore() {
        // Removing the provider stops later tests in the same JVM from finding this in-memory
        // keystore.
        Security.removeProvider("AndroidKeyStore");
    }

    @Test
    public void secureValuesAreStoredEncrypted() throws Exception {
        InMemoryAndroidKeyStore.install();
        // the singleton outlives a test; drop one an earlier test made without the keystore
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.setSecureString(R.string.email, "me@example.org");
        assertEquals("me@example.org", prefs.getSecureString(R.string.email));
        // Searches the whole dump of the backing file, keys and values together, for the plain
        // text.
        assertFalse(context.getSharedPreferences("secret_shared_prefs", Context.MODE_PRIVATE).getAll()
                .toString().contains("me@example.org"));
    }
}
