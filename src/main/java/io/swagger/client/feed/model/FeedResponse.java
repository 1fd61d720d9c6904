/*
 * Gson reads the base of every feed reply into this: a status code and a message. The typed
 * responses extend it and add their own data field.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a request that returns no data.
 */
public class FeedResponse {
    /** 0 on success. */
    @SerializedName("code")
    private Integer code = null;

    /**
     * Text sent with the code, to read when code is not 0.
     */
    @SerializedName("message")
    private String message = null;

    /**
     * Boxed Integer, and null when the JSON omits code.
     */
    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
