/*
 * Declares a checked exception with no fields or constructors of its own.
 */
package mobi.quarador.music.standard.util;

public class Base64DecoderException extends Exception {
    private static final long serialVersionUID = 1L;
}
