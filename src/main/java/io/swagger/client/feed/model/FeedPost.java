/*
 * Gson reads one artist post into this, as the feed returns it. It holds ids and kind, the text in
 * a FeedMessageContext, and the media in FeedMultimedia. It also holds counters and short previews
 * of the top boosters and newest comments. The me field holds the calling member's own state, so
 * two members reading the same post can get different values. Accessors only copy references, so
 * nested objects and lists are shared with whoever set them. Every field is null until it is set
 * or read from JSON.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.joda.time.DateTime;

/**
 * An artist post.
 */
public class FeedPost {
    /** Kind of media. */
    public enum PostTypeEnum {
        /**
         * Gson matches each constant against the JSON string in its SerializedName. A string
         * outside these three leaves postType null rather than failing.
         */
        @SerializedName("PHOTO")
        PHOTO,

        @SerializedName("VIDEO")
        VIDEO,

        @SerializedName("LIVE")
        LIVE
    }

    /** A video post is PROCESSING until its video can be played. */
    public enum PostStatusEnum {
        @SerializedName("PUBLISHED")
        PUBLISHED,

        /**
         * An unknown status string also leaves postStatus null, so a null here doesn't mean
         * PUBLISHED.
         */
        @SerializedName("PROCESSING")
        PROCESSING
    }

    /**
     * Boxed Long, and the same value that FeedReply.postId uses to point back at this post.
     */
    @SerializedName("postId")
    private Long postId = null;

    @SerializedName("postType")
    private PostTypeEnum postType = null;

    @SerializedName("postStatus")
    private PostStatusEnum postStatus = null;

    @SerializedName("context")
    private FeedMessageContext context = null;

    @SerializedName("multimedia")
    private FeedMultimedia multimedia = null;

    /**
     * Boxed, and null when the JSON omits it, so test it with Boolean.TRUE.equals instead of
     * unboxing.
     */
    @SerializedName("subscriberOnly")
    private Boolean subscriberOnly = null;

    @SerializedName("createdAt")
    private DateTime createdAt = null;

    @SerializedName("deepLink")
    private String deepLink = null;

    @SerializedName("sharedUrl")
    private String sharedUrl = null;

    /**
     * Holds the caller's own boost count, which is part of the superstarCount given by everyone.
     */
    @SerializedName("me")
    private FeedPostMe me = null;

    /** Superstars given to the post by everyone. */
    @SerializedName("superstarCount")
    private Integer superstarCount = null;

    /**
     * Counts comments only, while engagementCount adds replies: a post with 5 comments and 3
     * replies has 5 here and 8 in engagementCount.
     */
    @SerializedName("commentCount")
    private Integer commentCount = null;

    /** Comments and replies together. */
    @SerializedName("engagementCount")
    private Integer engagementCount = null;

    /** The members who gave the most superstars, most first. */
    @SerializedName("topStarUsers")
    private List<FeedStarUser> topStarUsers = null;

    /** The newest comments, newest first. */
    @SerializedName("topComments")
    private List<FeedComment> topComments = null;

    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public PostTypeEnum getPostType() {
        return postType;
    }

    public void setPostType(PostTypeEnum postType) {
        this.postType = postType;
    }

    public PostStatusEnum getPostStatus() {
        return postStatus;
    }

    public void setPostStatus(PostStatusEnum postStatus) {
        this.postStatus = postStatus;
    }

    public FeedMessageContext getContext() {
        return context;
    }

    public void setContext(FeedMessageContext context) {
        this.context = context;
    }

    public FeedMultimedia getMultimedia() {
        return multimedia;
    }

    public void setMultimedia(FeedMultimedia multimedia) {
        this.multimedia = multimedia;
    }

    public Boolean getSubscriberOnly() {
        return subscriberOnly;
    }

    public void setSubscriberOnly(Boolean subscriberOnly) {
        this.subscriberOnly = subscriberOnly;
    }

    public DateTime getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(DateTime createdAt) {
        this.createdAt = createdAt;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getSharedUrl() {
        return sharedUrl;
    }

    public void setSharedUrl(String sharedUrl) {
        this.sharedUrl = sharedUrl;
    }

    public FeedPostMe getMe() {
        return me;
    }

    public void setMe(FeedPostMe me) {
        this.me = me;
    }

    /**
     * Boxed Integer, and null when the JSON omits it.
     */
    public Integer getSuperstarCount() {
        return superstarCount;
    }

    public void setSuperstarCount(Integer superstarCount) {
        this.superstarCount = superstarCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public Integer getEngagementCount() {
        return engagementCount;
    }

    public void setEngagementCount(Integer engagementCount) {
        this.engagementCount = engagementCount;
    }

    /**
     * Each entry's boosted field holds its count, so the first entry has the largest.
     */
    public List<FeedStarUser> getTopStarUsers() {
        return topStarUsers;
    }

    public void setTopStarUsers(List<FeedStarUser> topStarUsers) {
        this.topStarUsers = topStarUsers;
    }

    /**
     * A short preview only, since full pages come back in FeedGetCommentsResponse.
     */
    public List<FeedComment> getTopComments() {
        return topComments;
    }

    public void setTopComments(List<FeedComment> topComments) {
        this.topComments = topComments;
    }
}
