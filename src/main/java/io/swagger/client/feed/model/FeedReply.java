/*
 * Gson reads one reply into this. It carries postId, commentId and replyId, so the reply can be
 * placed under its comment and post without the page around it. Its author is a FeedStarUser and
 * its text is a FeedMessageContext, the same types a post uses. Every field has a fluent setter
 * that returns this next to the plain setter, so a reply can be built in one chain, such as new
 * FeedReply().postId(1L).commentId(2L).replyId(3L).
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * A reply to a comment on an artist post.
 */
public class FeedReply {
    @SerializedName("postId")
    private Long postId = null;

    /**
     * The id of the parent comment, which together with postId locates the reply.
     */
    @SerializedName("commentId")
    private Long commentId = null;

    @SerializedName("replyId")
    private Long replyId = null;

    /**
     * The same FeedStarUser type that boost lists use, though only the identity fields matter for
     * an author.
     */
    @SerializedName("author")
    private FeedStarUser author = null;

    @SerializedName("context")
    private FeedMessageContext context = null;

    @SerializedName("createdAt")
    private DateTime createdAt = null;

    /**
     * Fluent form of setPostId that returns this for chaining, and the other fluent methods below
     * follow the same pattern.
     */
    public FeedReply postId(Long postId) {
        this.postId = postId;
        return this;
    }

    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public FeedReply commentId(Long commentId) {
        this.commentId = commentId;
        return this;
    }

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public FeedReply replyId(Long replyId) {
        this.replyId = replyId;
        return this;
    }

    public Long getReplyId() {
        return replyId;
    }

    public void setReplyId(Long replyId) {
        this.replyId = replyId;
    }

    public FeedReply author(FeedStarUser author) {
        this.author = author;
        return this;
    }

    public FeedStarUser getAuthor() {
        return author;
    }

    public void setAuthor(FeedStarUser author) {
        this.author = author;
    }

    public FeedReply context(FeedMessageContext context) {
        this.context = context;
        return this;
    }

    public FeedMessageContext getContext() {
        return context;
    }

    public void setContext(FeedMessageContext context) {
        this.context = context;
    }

    public FeedReply createdAt(DateTime createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(DateTime createdAt) {
        this.createdAt = createdAt;
    }
}
