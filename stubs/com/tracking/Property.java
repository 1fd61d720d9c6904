/*
 * Stand-in for the com.tracking analytics SDK's event property builder, which is not served.
 * It only collects the values an event is tracked with; nothing is sent anywhere.
 */
package com.tracking;

import java.util.LinkedHashMap;
import java.util.Map;

public class Property {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public Property put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Property setNavOption(String navOption) {
        return put("navOption", navOption);
    }

    public Property setState(String state) {
        return put("state", state);
    }

    public Property setChannel(String channel) {
        return put("channel", channel);
    }

    public Property setSource(String source) {
        return put("source", source);
    }

    public Property setPostId(long postId) {
        return put("postId", postId);
    }

    public Property postId(long postId) {
        return setPostId(postId);
    }

    public Property credit(int credit) {
        return setCredit(credit);
    }

    public Property targetUserId(long targetUserId) {
        return setTargetUserId(targetUserId);
    }

    public Property setCredit(int credit) {
        return put("credit", credit);
    }

    public Property setTargetUserId(long targetUserId) {
        return put("targetUserId", targetUserId);
    }

    public Property setResult(boolean result) {
        return put("result", result);
    }

    public Property setLoginType(String loginType) {
        return put("loginType", loginType);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
