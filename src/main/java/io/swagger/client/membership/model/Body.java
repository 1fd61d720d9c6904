/*
 * Gson writes the body of ClientMemberApi.membershipStV1MePreferencesPut from this: a list of key
 * and Integer value pairs.
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Preferences to store for the calling member.
 */
public class Body {
    /**
     * Null until it is set.
     */
    @SerializedName("preferences")
    private List<MemberAppProfilePreference> preferences = null;

    public List<MemberAppProfilePreference> getPreferences() {
        return preferences;
    }

    public void setPreferences(List<MemberAppProfilePreference> preferences) {
        this.preferences = preferences;
    }
}
