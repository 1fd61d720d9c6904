/*
 * Carries a failed API call as a checked exception, with a numeric code and a message. The
 * four-argument constructor also keeps the raw response body. The two-argument constructor leaves
 * the body null, so getResponseBody can return null.
 */
package io.swagger.client;

import java.util.List;
import java.util.Map;

/**
 * A failed API request: the HTTP status (or a local code such as 999 for a timeout), a message
 * and the body the server answered with.
 */
public class ApiException extends Exception {
    private final int code;
    private final String responseBody;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        // Callers that read getResponseBody must null-check it when this constructor was used.
        this.responseBody = null;
    }

    /**
     * The response headers are not kept.
     */
    public ApiException(int code, String message, Map<String, List<String>> responseHeaders,
                        String responseBody) {
        super(message);
        this.code = code;
        this.responseBody = responseBody;
    }

    public int getCode() {
        return code;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
