/*
 * Gson reads a member on the feed into this. It serves as the author of comments and replies and
 * as an entry in boost lists. The boosted count applies to one post, so the same member read from
 * two posts can carry different values. Fluent setters exist for userId, displayName, portraitUrl
 * and superFan, but not for artist or boosted.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * A member as shown on the artist feed: comment authors and the users who boosted a post.
 */
public class FeedStarUser {
    /**
     * Nothing here makes displayName unique, so match members by this userId.
     */
    @SerializedName("userId")
    private Long userId = null;

    @SerializedName("displayName")
    private String displayName = null;

    @SerializedName("portraitUrl")
    private String portraitUrl = null;

    /** True for a member with the superfan subscription. */
    @SerializedName("superFan")
    private Boolean superFan = null;

    /**
     * Boxed flag for an artist account, null when the JSON omits it, so test it with
     * Boolean.TRUE.equals.
     */
    @SerializedName("artist")
    private Boolean artist = null;

    /** Superstars this member has given the post. */
    @SerializedName("boosted")
    private Integer boosted = null;

    /**
     * Returns this so an author can be built in one chain.
     */
    public FeedStarUser userId(Long userId) {
        this.userId = userId;
        return this;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public FeedStarUser displayName(String displayName) {
        this.displayName = displayName;
        return this;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public FeedStarUser portraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
        return this;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public FeedStarUser superFan(Boolean superFan) {
        this.superFan = superFan;
        return this;
    }

    public Boolean getSuperFan() {
        return superFan;
    }

    public void setSuperFan(Boolean superFan) {
        this.superFan = superFan;
    }

    public Boolean getArtist() {
        return artist;
    }

    public void setArtist(Boolean artist) {
        this.artist = artist;
    }

    /**
     * Null when the JSON for this member has no boosted key.
     */
    public Integer getBoosted() {
        return boosted;
    }

    public void setBoosted(Integer boosted) {
        this.boosted = boosted;
    }
}
