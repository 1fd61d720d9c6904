/*
 * Author block embedded in FanFeedPost and FanFeedComment, filled by Gson. All fields are boxed
 * and stay null when their key is missing, so the two Boolean flags need a null check before use
 * in a condition. Only superstarCount has a setter, so it is the one value that can be changed
 * after parsing.
 */
package io.swagger.client.fanfeed.model;

import com.google.gson.annotations.SerializedName;

/**
 * The author of a fan feed post or comment, with the superstars given on that post.
 */
public class FanFeedUser {
    @SerializedName("memberAppProfileId")
    private Long memberAppProfileId = null;

    @SerializedName("displayName")
    private String displayName = null;

    @SerializedName("userIcon")
    private String userIcon = null;

    @SerializedName("superstarCount")
    private Integer superstarCount = null;

    @SerializedName("isSuperfan")
    private Boolean isSuperfan = null;

    @SerializedName("isArtist")
    private Boolean isArtist = null;

    public Long getMemberAppProfileId() {
        return memberAppProfileId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public Integer getSuperstarCount() {
        return superstarCount;
    }

    public void setSuperstarCount(Integer superstarCount) {
        this.superstarCount = superstarCount;
    }

    public Boolean getIsSuperfan() {
        return isSuperfan;
    }

    public Boolean getIsArtist() {
        return isArtist;
    }
}
