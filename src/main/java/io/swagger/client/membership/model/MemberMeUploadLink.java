/*
 * Gson holds the URL returned by membershipStV1MeUploadlinksPost in this.
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where to PUT a file. The same URL serves the file once uploaded.
 */
public class MemberMeUploadLink {
    @SerializedName("uploadLink")
    private String uploadLink = null;

    public String getUploadLink() {
        return uploadLink;
    }

    public void setUploadLink(String uploadLink) {
        this.uploadLink = uploadLink;
    }
}
