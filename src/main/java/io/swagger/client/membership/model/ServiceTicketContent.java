/*
 * Gson reads a ticket's claims into this: sub, iss, aud, exp and iat, plus app, member and package
 * fields. exp and iat are in seconds, while System.currentTimeMillis counts milliseconds. So the
 * ticket has expired once exp * 1000 <= System.currentTimeMillis(). With exp 100 that is true from
 * 100000 ms on. exp - iat gives the lifetime in seconds, which is 3600 for an hour.
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The claims of a service ticket.
 */
public class ServiceTicketContent {
    /**
     * Boxed Long, and null when the JSON omits sub.
     */
    @SerializedName("sub")
    private Long sub = null;

    @SerializedName("iss")
    private String iss = null;

    @SerializedName("aud")
    private String aud = null;

    /** Expiry, in seconds since the epoch. */
    @SerializedName("exp")
    private Long exp = null;

    /** Issue time, in seconds since the epoch. */
    @SerializedName("iat")
    private Long iat = null;

    /**
     * Permission names as plain strings, null when absent.
     */
    @SerializedName("permissions")
    private List<String> permissions = null;

    @SerializedName("appId")
    private String appId = null;

    @SerializedName("memberId")
    private Long memberId = null;

    @SerializedName("packageName")
    private String packageName = null;

    /** The member's account on the EscapeX API. */
    @SerializedName("oldAccount")
    private String oldAccount = null;

    /** True when this request created the member. */
    @SerializedName("isNew")
    private Boolean isNew = null;

    public Long getSub() {
        return sub;
    }

    public void setSub(Long sub) {
        this.sub = sub;
    }

    public String getIss() {
        return iss;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    public String getAud() {
        return aud;
    }

    public void setAud(String aud) {
        this.aud = aud;
    }

    /**
     * Seconds, so multiply by 1000 before comparing with a millisecond clock.
     */
    public Long getExp() {
        return exp;
    }

    public void setExp(Long exp) {
        this.exp = exp;
    }

    /**
     * Seconds, on the same scale as exp.
     */
    public Long getIat() {
        return iat;
    }

    public void setIat(Long iat) {
        this.iat = iat;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getOldAccount() {
        return oldAccount;
    }

    public void setOldAccount(String oldAccount) {
        this.oldAccount = oldAccount;
    }

    /**
     * Boxed, so test it with Boolean.TRUE.equals because it may be null.
     */
    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }
}
