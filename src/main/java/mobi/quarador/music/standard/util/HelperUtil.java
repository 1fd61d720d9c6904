/*
 * Eager singleton whose one method reads AccountHelper.INSTANCE on every call, with no caching, so
 * it always reflects the current account.
 */
package mobi.quarador.music.standard.util;

/**
 * Values about the signed-in member for the debug screen.
 */
public final class HelperUtil {
    private static final HelperUtil instance = new HelperUtil();

    private HelperUtil() {
    }

    public static HelperUtil getInstance() {
        return instance;
    }

    /** The member's code: the EscapeX account the service ticket names; "" before sign-in. */
    public String getMemberCode() {
        return AccountHelper.INSTANCE.getUserAccount();
    }
}
