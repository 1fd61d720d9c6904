/*
 * Holds one per-viewer number for a comment, read by Gson. Unlike most fan feed response models it
 * also has a setter, so the value can be changed in place on a comment that is already parsed.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

/**
 * Per-viewer data of a comment.
 */
public class FanFeedCommentMeta {
    /** Superstars the viewer has given on the comment's post. */
    @SerializedName("selfSuperstarCount")
    private Integer selfSuperstarCount = null;

    public Integer getSelfSuperstarCount() {
        return selfSuperstarCount;
    }

    public void setSelfSuperstarCount(Integer selfSuperstarCount) {
        this.selfSuperstarCount = selfSuperstarCount;
    }
}
