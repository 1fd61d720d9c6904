/*
 * Gson holds what the sign-in provider reports in this: the member's id there, a nickname and a
 * picture URL. It travels in ServiceTicketRequest.meta, where userId identifies the member.
 * nickName and picture carry the same names as the matching MemberMe fields.
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

/**
 * The profile from the sign-in provider.
 */
public class ServiceTicketRequestMeta {
    /** The member's id at the provider. */
    @SerializedName("userId")
    private String userId = null;

    /**
     * Null when the provider reports no nickname.
     */
    @SerializedName("nickName")
    private String nickName = null;

    @SerializedName("picture")
    private String picture = null;

    /**
     * Fluent setter, as in new ServiceTicketRequestMeta().userId(id).nickName(n).
     */
    public ServiceTicketRequestMeta userId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ServiceTicketRequestMeta nickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public ServiceTicketRequestMeta picture(String picture) {
        this.picture = picture;
        return this;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
