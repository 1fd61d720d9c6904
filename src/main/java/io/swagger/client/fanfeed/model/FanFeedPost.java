/*
 * Read-only model of one post as PostApi returns it, filled by Gson through reflection; any field
 * whose key is absent stays null. The author is a nested FanFeedUser. The per-viewer data is a
 * FanFeedPostMeta, which also carries the top comments.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

/**
 * A fan feed post. article, type and metadata are those of the {@link FanFeedContentRequest}
 * that created it.
 */
public class FanFeedPost {
    @SerializedName("postId")
    private Long postId = null;

    @SerializedName("user")
    private FanFeedUser user = null;

    @SerializedName("article")
    private String article = null;

    /** 1 video, 2 live, 3 image. */
    @SerializedName("type")
    private Integer type = null;

    @SerializedName("metadata")
    private String metadata = null;

    /** Epoch milliseconds. */
    @SerializedName("createTime")
    private Long createTime = null;

    /**
     * A count for the post as a whole; the caller's own superstars are reported separately in
     * meta.selfSuperstarCount.
     */
    @SerializedName("superstarCount")
    private Integer superstarCount = null;

    /**
     * Arrives with the post, so it can be shown without calling listComments.
     */
    @SerializedName("commentCount")
    private Integer commentCount = null;

    @SerializedName("meta")
    private FanFeedPostMeta meta = null;

    public Long getPostId() {
        return postId;
    }

    public FanFeedUser getUser() {
        return user;
    }

    public String getArticle() {
        return article;
    }

    public Integer getType() {
        return type;
    }

    public String getMetadata() {
        return metadata;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Integer getSuperstarCount() {
        return superstarCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public FanFeedPostMeta getMeta() {
        return meta;
    }
}
