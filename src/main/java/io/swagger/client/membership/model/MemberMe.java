/*
 * Gson reads the calling member's profile into this. Both the GET and the PUT on
 * membership/st/v1/me return it.
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

/**
 * The calling member's profile.
 */
public class MemberMe {
    @SerializedName("memberId")
    private Long memberId = null;

    @SerializedName("nickName")
    private String nickName = null;

    @SerializedName("picture")
    private String picture = null;

    /**
     * A plain string that isn't checked here, and the same field name ServiceTicketRequest uses
     * for the sign-in provider.
     */
    @SerializedName("idProvider")
    private String idProvider = null;

    /**
     * Boxed Long, and null when the JSON omits memberId.
     */
    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getIdProvider() {
        return idProvider;
    }

    public void setIdProvider(String idProvider) {
        this.idProvider = idProvider;
    }
}
