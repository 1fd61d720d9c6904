/*
 * Read-only model of one comment as CommentApi returns it, filled by Gson through reflection.
 * Every field stays null when its key is missing. The author arrives as a nested FanFeedUser and
 * the per-viewer data as a FanFeedCommentMeta, so both need a null check before reading through
 * them.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on a fan feed post. article, type and metadata are those of the
 * {@link FanFeedContentRequest} that created it.
 */
public class FanFeedComment {
    @SerializedName("commentId")
    private Long commentId = null;

    @SerializedName("postId")
    private Long postId = null;

    @SerializedName("user")
    private FanFeedUser user = null;

    @SerializedName("article")
    private String article = null;

    @SerializedName("type")
    private Integer type = null;

    @SerializedName("metadata")
    private String metadata = null;

    /** Epoch milliseconds. */
    @SerializedName("createTime")
    private Long createTime = null;

    /**
     * This data depends on the viewer, so the same comment fetched by two users can carry
     * different meta.
     */
    @SerializedName("meta")
    private FanFeedCommentMeta meta = null;

    public Long getCommentId() {
        return commentId;
    }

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

    public FanFeedCommentMeta getMeta() {
        return meta;
    }
}
