/*
 * Response of getResourceStorage. The Java names differ from the JSON keys res_link and res, so a
 * renamed field must keep its SerializedName.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

/**
 * Where to upload one file: a signed PUT URL and the URL the file then has.
 */
public class FanFeedResourceLink {
    @SerializedName("res_link")
    private String resLink = null;

    @SerializedName("res")
    private String res = null;

    public String getResLink() {
        return resLink;
    }

    public String getRes() {
        return res;
    }
}
