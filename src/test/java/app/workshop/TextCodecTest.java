/*
 * Checks that TextCodec round-trips short strings through Base64 with the padding left off. It
 * also checks that null comes back for a leading space or the text null, and that the package
 * check passes for the test application.
 */
package app.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextCodecTest {
    private final TextCodec codec = new TextCodec(RuntimeEnvironment.getApplication());

    @Test
    public void storedPasswordsAreUnpaddedBase64AndReadBack() {
        // Two bytes encode to three Base64 characters plus one =, and the codec drops the =.
        assertEquals("YWI", codec.encodeBase64("ab"));
        assertEquals("ab", codec.decodeBase64("YWI"));
        assertNull(codec.encodeBase64(" ab"));
        assertNull(codec.encodeBase64("null"));
    }

    @Test
    public void packageCheckAcceptsThisApp() {
        assertTrue(codec.isPackageValid());
    }
}
