/*
 * A single instance, created when the class loads, is reached through getInstance. decrypt takes a
 * raw resource id and always throws UnsupportedOperationException with that id in the message.
 */
package mobi.quarador.music.standard.util;

/**
 * Decrypts a bundled song (an encrypted raw resource) into the files directory. This app bundles
 * no songs (PlayerListEnum is empty), so no song ever takes this path and no decoder is written.
 */
public final class AESDecrypt {
    /**
     * Created at class load, so getInstance never returns null.
     */
    private static final AESDecrypt instance = new AESDecrypt();

    private AESDecrypt() {
    }

    public static AESDecrypt getInstance() {
        return instance;
    }

    public void decrypt(int rawResId) {
        throw new UnsupportedOperationException("No bundled songs are shipped: " + rawResId);
    }
}
