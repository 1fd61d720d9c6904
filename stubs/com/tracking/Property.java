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

    /** The part of a feed post's star bar that was tapped. */
    public enum FeedPostBar {
        MORE, SELF, FAN1, FAN2, FAN3
    }

    /** How the user came to a page. */
    public enum PVSource {
        organic, deeplink, activity
    }

    public Property subscriberOnly(boolean subscriberOnly) {
        return put("subscriberOnly", subscriberOnly);
    }

    public Property feedPostBar(long postId, boolean subscriberOnly, FeedPostBar bar) {
        return postId(postId).subscriberOnly(subscriberOnly).put("bar", bar.name());
    }

    public Property feedPostStar(long postId, boolean subscriberOnly, int boosted) {
        return postId(postId).subscriberOnly(subscriberOnly).put("boosted", boosted);
    }

    public Property deepLink(String deepLink) {
        return put("deepLink", deepLink);
    }

    public Property postType(String postType) {
        return put("postType", postType);
    }

    public Property action(String action) {
        return put("action", action);
    }

    public Property translateAction(String translateAction) {
        return put("translateAction", translateAction);
    }

    public Property language(String language) {
        return put("language", language);
    }

    public Property targetId(long targetId) {
        return put("targetId", targetId);
    }

    /** The post or comment an event is about. */
    public Property setContentId(long contentId) {
        return put("contentId", contentId);
    }

    /** Whether the user's stars covered what they tapped. */
    public Property setHasCredit(boolean hasCredit) {
        return put("hasCredit", hasCredit);
    }

    /** What the tapped option costs, in credits. */
    public Property setCost(int cost) {
        return put("cost", cost);
    }

    /** Which option of a boost menu: "top", "all" or "one". */
    public Property setPosition(String position) {
        return put("position", position);
    }

    /** A fan post's id and type. */
    public Property withPost(mobi.quarador.music.standard.model.FanFeedPostItem post) {
        return put("postId", post.id).put("postType", post.type);
    }

    /** The post of a page view and how the user came to it. */
    public Property setPostSource(long postId, PVSource source) {
        return put("postId", postId).put("source", source.toString());
    }

    public Property setAutoBoost(boolean autoBoost) {
        return put("autoBoost", autoBoost);
    }

    public Property setMentionCount(int mentionCount) {
        return put("mentionCount", mentionCount);
    }

    @Override
    public String toString() {
        return values.toString();
    }

    // The artist feed's comment screen (CommentActivity, CommentAdapter, BoostManager).
    /** Which way a list was swiped. */
    public enum SwipeOption {
        up, down
    }

    /** Whose portrait a boost from a comment's portrait went to. */
    public enum PortraitBoostType {
        admin, boosted, unboosted
    }

    public Property setSwipeOption(SwipeOption option) {
        return put("swipeOption", option.toString());
    }

    /** The post of a page view and how the user came to it. */
    public Property setPostView(long postId, PVSource source) {
        return setPostSource(postId, source);
    }

    /** A yes/no detail of the event, e.g. a first boost or a comment with mentions. */
    public Property setExtraFlag(boolean flag) {
        return put("extraFlag", flag);
    }

    public Property withPostId(long postId) {
        return put("postId", postId);
    }

    public Property withCommentId(long commentId) {
        return put("commentId", commentId);
    }

    public Property setCommentId(long commentId) {
        return put("commentId", commentId);
    }

    public Property withPortraitBoostType(String type) {
        return put("portraitBoostType", type);
    }

    public Property type(String type) {
        return put("type", type);
    }

    public Property locale(String locale) {
        return put("locale", locale);
    }

    /** A post and how many of its top fans are shown. */
    public Property postAndCount(long postId, int count) {
        return put("postId", postId).put("count", count);
    }

    /** Which boost option: "top", "all" or "one". */
    public Property setScope(String scope) {
        return put("scope", scope);
    }

    /** A composed post: its media type, whether it has a link, whether it was sent, superfans only. */
    public Property addPostInfo(String postType, boolean hasDeepLink, boolean success, boolean superfanOnly) {
        return put("postType", postType).put("hasDeepLink", hasDeepLink).put("success", success)
                .put("superfanOnly", superfanOnly);
    }
}
