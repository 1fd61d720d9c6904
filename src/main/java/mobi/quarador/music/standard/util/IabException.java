package mobi.quarador.music.standard.util;

/**
 * Exception thrown when something went wrong with in-app billing. An
 * IabException has an associated IabResult (an error).
 */
@SuppressWarnings("serial")
public class IabException extends Exception {
    /**
     * The result this exception carries. Its message becomes the exception message.
     */
    IabResult result;

    private IabException(IabResult r) {
        this(r, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    private IabException(IabResult r, Exception cause) {
        // r.message is read here, so r must not be null.
        super(r.message, cause);
        this.result = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
}
