/*
 * Response of listComments: the requested page in commentList plus topFanComments. When a key is
 * absent, Gson leaves that list null rather than empty, so callers must check both lists.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of comments of a post, with the post's top fan comments (best ranked first).
 */
public class FanFeedCommentListResponse {
    @SerializedName("commentList")
    private List<FanFeedComment> commentList = null;

    @SerializedName("topFanComments")
    private List<FanFeedComment> topFanComments = null;

    public List<FanFeedComment> getCommentList() {
        return commentList;
    }

    public List<FanFeedComment> getTopFanComments() {
        return topFanComments;
    }
}
