/*
 * Holds a numeric code and a message; the constructor sets only the message, so code stays 0 until
 * assigned.
 */
package mobi.quarador.music.api;

/**
 * An error body of the membership server.
 */
public class ApiErrorInfo {
    public int code;
    public String message;

    public ApiErrorInfo(String message) {
        this.message = message;
    }
}
