/*
 * Turns bytes into Base64 text with java.util.Base64's basic encoder; ParamCipher uses it for its
 * output.
 */
package mobi.quarador.music.standard.crypto;

import java.util.Base64;

/**
 * Standard Base64, with padding and without line breaks.
 */
public final class Base64Encoder {
    private Base64Encoder() {
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
