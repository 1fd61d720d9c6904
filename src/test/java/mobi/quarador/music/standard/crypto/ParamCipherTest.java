/*
 * Checks that ParamCipher's static key governs its string round trip. Text sealed under one key
 * decrypts back, and sealing the same text twice gives different results. Under another key,
 * decrypt either throws or returns other text.
 */
package mobi.quarador.music.standard.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ParamCipherTest {
    @Test
    public void roundTripsUnderItsKeyOnly() throws Exception {
        // setKey changes static state, so the key stays in force for later calls in the same JVM.
        ParamCipher.setKey("one key");
        String sealed = ParamCipher.encrypt("account=42 ü");
        assertEquals("account=42 ü", ParamCipher.decrypt(sealed));
        // A fresh IV each time: the same text seals differently.
        assertNotEquals(sealed, ParamCipher.encrypt("account=42 ü"));
        ParamCipher.setKey("another key");
        try {
            // A wrong key mostly fails the padding, else it gives other text.
            assertNotEquals("account=42 ü", ParamCipher.decrypt(sealed));
        } catch (Exception expected) {
            // refused
        }
    }
}
