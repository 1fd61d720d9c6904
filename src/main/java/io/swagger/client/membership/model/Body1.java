/*
 * Gson writes the body of membershipStV1MeUploadlinksPost from this, while the Content-Type header
 * goes in as a separate parameter.
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for an upload link.
 */
public class Body1 {
    @SerializedName("fileName")
    private String fileName = null;

    /**
     * Fluent setter that returns this.
     */
    public Body1 fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
