/*
 * Checks that AesCipher gives back the original text when the key resource is used for both
 * encryption and decryption. With any other string resource, both calls must return an empty
 * string instead of throwing.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eldefen.cryptowin.R;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void encryptThenDecryptGivesTheTextBackUnderTheKeyMaterial() throws Exception {
        String sealed = AesCipher.encrypt(context, "user@example.com|120", R.string.AESKey);
        assertNotEquals("", sealed);
        // Besides being non-empty, the sealed text must have a length that is a multiple of 32.
        assertEquals(0, sealed.length() % 32);
        assertEquals("user@example.com|120", AesCipher.decrypt(context, sealed, R.string.AESKey));
    }

    @Test
    public void refusesWhenTheReferenceIsNotTheKeyMaterial() throws Exception {
        String sealed = AesCipher.encrypt(context, "1", R.string.AESKey);
        // Both directions refuse a wrong resource the same way. Decryption refuses even a value
        // that was sealed with the right resource.
        assertEquals("", AesCipher.encrypt(context, "1", R.string.app_name));
        assertEquals("", AesCipher.decrypt(context, sealed, R.string.app_name));
    }
}
