/*
 * Comment model for the artist feed, used both as a Gson response type and as a mutable object.
 * Each field has a getter and setter, and postId, commentId, author and context also have fluent
 * setters that return this for chaining. createdAt is a Joda DateTime, so it must be parsed with
 * the Gson from JSON.createGson, which reads it from ISO-8601 text.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * A comment on an artist post.
 */
public class FeedComment {
    @SerializedName("postId")
    private Long postId = null;

    /** 0 marks a star user who has not commented. */
    @SerializedName("commentId")
    private Long commentId = null;

    @SerializedName("author")
    private FeedStarUser author = null;

    @SerializedName("context")
    private FeedMessageContext context = null;

    @SerializedName("replyCount")
    private Integer replyCount = null;

    /**
     * Keeps the offset it was sent with, because the adapter parses with withOffsetParsed.
     */
    @SerializedName("createdAt")
    private DateTime createdAt = null;

    public FeedComment postId(Long postId) {
        this.postId = postId;
        return this;
    }

    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public FeedComment commentId(Long commentId) {
        this.commentId = commentId;
        return this;
    }

    /**
     * Check for 0 before treating the id as a real comment, for example before asking for its
     * replies.
     */
    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public FeedComment author(FeedStarUser author) {
        this.author = author;
        return this;
    }

    public FeedStarUser getAuthor() {
        return author;
    }

    public void setAuthor(FeedStarUser author) {
        this.author = author;
    }

    public FeedComment context(FeedMessageContext context) {
        this.context = context;
        return this;
    }

    public FeedMessageContext getContext() {
        return context;
    }

    public void setContext(FeedMessageContext context) {
        this.context = context;
    }

    public Integer getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(Integer replyCount) {
        this.replyCount = replyCount;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(DateTime createdAt) {
        this.createdAt = createdAt;
    }
}
