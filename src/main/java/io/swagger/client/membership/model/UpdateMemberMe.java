/*
 * Gson model for the request body that changes the calling member's profile, with two string
 * fields serialized as "nickName" and "userIcon". The fluent methods return this so both fields
 * can be set in one chained expression, and the get and set pairs serve bean-style callers.
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

/**
 * Changes to the calling member's profile; null fields are left as they are.
 */
public class UpdateMemberMe {
    /**
     * Gson leaves null fields out of the JSON by default, so a field never set is not sent at all.
     */
    @SerializedName("nickName")
    private String nickName = null;

    /** URL of the new picture. */
    @SerializedName("userIcon")
    private String userIcon = null;

    public UpdateMemberMe nickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public UpdateMemberMe userIcon(String userIcon) {
        this.userIcon = userIcon;
        return this;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }
}
