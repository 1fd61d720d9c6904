/*
 * Gson maps a preference key and its Integer value into this. The preference GET returns one
 * alone, and the PUT sends a list of them inside Body. Its fluent setters return this, as in new
 * MemberAppProfilePreference().preferenceKey(k).preferenceValue(1).
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

/**
 * One stored preference of a member.
 */
public class MemberAppProfilePreference {
    @SerializedName("preferenceKey")
    private String preferenceKey = null;

    /**
     * Boxed Integer, and null when the JSON omits it.
     */
    @SerializedName("preferenceValue")
    private Integer preferenceValue = null;

    public MemberAppProfilePreference preferenceKey(String preferenceKey) {
        this.preferenceKey = preferenceKey;
        return this;
    }

    public String getPreferenceKey() {
        return preferenceKey;
    }

    public void setPreferenceKey(String preferenceKey) {
        this.preferenceKey = preferenceKey;
    }

    public MemberAppProfilePreference preferenceValue(Integer preferenceValue) {
        this.preferenceValue = preferenceValue;
        return this;
    }

    public Integer getPreferenceValue() {
        return preferenceValue;
    }

    public void setPreferenceValue(Integer preferenceValue) {
        this.preferenceValue = preferenceValue;
    }
}
