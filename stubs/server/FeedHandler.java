/*
 * Part of the stand-in server (see StandInServer): the artist feed API at /feed/v1/, as
 * io.swagger.client.feed.api calls it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import io.swagger.client.feed.model.FeedBoost;
import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetBoostsResponse;
import io.swagger.client.feed.model.FeedGetCommentResponse;
import io.swagger.client.feed.model.FeedGetCommentsResponse;
import io.swagger.client.feed.model.FeedGetPostResponse;
import io.swagger.client.feed.model.FeedGetPostsResponse;
import io.swagger.client.feed.model.FeedGetRepliesResponse;
import io.swagger.client.feed.model.FeedGetStarUsersByPostIdResponse;
import io.swagger.client.feed.model.FeedGetTranslationResponse;
import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedMultimedia;
import io.swagger.client.feed.model.FeedPost;
import io.swagger.client.feed.model.FeedPostMe;
import io.swagger.client.feed.model.FeedReply;
import io.swagger.client.feed.model.FeedResponse;
import io.swagger.client.feed.model.FeedStarUser;
import io.swagger.client.feed.model.FeedTranslation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Every route is under apps/{packageName}/ and needs a valid service ticket. Lists take
 * startIndex (how many to skip) and limit. Successful replies carry code 0.
 */
final class FeedHandler implements HttpHandler {
    private static final String PREFIX = "/feed/v1/";
    /** limit when a list request names none. */
    private static final int DEFAULT_LIMIT = 20;
    /** Star users and comments a post carries in its list entry. */
    private static final int TOP_COUNT = 3;

    private final Store store;

    FeedHandler(Store store) {
        this.store = store;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String[] parts = path.startsWith(PREFIX) ? path.substring(PREFIX.length()).split("/") : new String[0];
        if (parts.length < 3 || !parts[0].equals("apps")) {
            Rest.error(exchange, 404, "Not found: " + path);
            return;
        }
        Store.Member member = Rest.member(exchange, store);
        if (member == null) {
            return;
        }
        Map<String, String> query = Exchange.query(exchange);
        // e.g. "posts/#/comments/#" for posts/12/comments/40
        StringBuilder route = new StringBuilder();
        for (int i = 2; i < parts.length; i++) {
            route.append(i > 2 ? "/" : "").append(parts[i].matches("\\d+") ? "#" : parts[i]);
        }
        try {
            switch (method + " " + route) {
                case "GET posts":
                    posts(exchange, member, query);
                    break;
                case "GET posts/#":
                    post(exchange, member, id(parts, 3));
                    break;
                case "GET posts/#/translation":
                    translatePost(exchange, id(parts, 3));
                    break;
                case "GET posts/#/comments":
                    comments(exchange, id(parts, 3), query);
                    break;
                case "GET posts/#/starUserComments":
                    starUserComments(exchange, id(parts, 3), query);
                    break;
                case "GET posts/#/starUsers":
                    starUsers(exchange, id(parts, 3), query);
                    break;
                case "POST posts/#/boosts/tutorial":
                    tutorialBoost(exchange, member, id(parts, 3));
                    break;
                case "GET posts/#/comments/#":
                    comment(exchange, id(parts, 3), id(parts, 5));
                    break;
                case "GET posts/#/comments/#/translation":
                    translateComment(exchange, id(parts, 3), id(parts, 5));
                    break;
                case "GET posts/#/comments/#/replies":
                    replies(exchange, id(parts, 3), id(parts, 5), query);
                    break;
                case "GET posts/#/comments/#/replies/#/translation":
                    translateReply(exchange, id(parts, 3), id(parts, 5), id(parts, 7));
                    break;
                case "GET me/boosts":
                    meBoosts(exchange, member, query);
                    break;
                default:
                    Rest.error(exchange, 404, "Not found: " + method + " " + path);
            }
        } catch (NumberFormatException e) {
            Rest.error(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    private static long id(String[] parts, int index) {
        return Long.parseLong(parts[index]);
    }

    /** The part of a newest-first list that startIndex and limit select. */
    private static <T> List<T> page(List<T> list, Map<String, String> query) {
        int start = Math.max(0, Rest.intParam(query, "startIndex", 0));
        int limit = Math.max(0, Rest.intParam(query, "limit", DEFAULT_LIMIT));
        if (start >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList(start, Math.min(list.size(), start + limit)));
    }

    private static DateTime time(long millis) {
        return new DateTime(millis, DateTimeZone.UTC);
    }

    private static FeedMessageContext context(String message, String locale) {
        FeedMessageContext context = new FeedMessageContext();
        context.setMessage(message);
        context.setLocale(locale);
        return context;
    }

    /** A member as shown on a post, with the superstars they gave it. */
    private FeedStarUser starUser(HttpExchange exchange, long memberId, long postId) {
        Store.Member member = store.member(memberId);
        FeedStarUser user = new FeedStarUser();
        synchronized (store) {
            user.setUserId(member.id);
            user.setDisplayName(member.nickName);
            user.setPortraitUrl(Rest.url(exchange, member.picture));
            user.setSuperFan(member.superFan);
            user.setArtist(member.artist);
        }
        user.setBoosted(store.boosted(postId, memberId));
        return user;
    }

    private FeedComment comment(HttpExchange exchange, Store.Comment stored) {
        FeedComment comment = new FeedComment();
        comment.setPostId(stored.postId);
        comment.setCommentId(stored.id);
        comment.setAuthor(starUser(exchange, stored.authorId, stored.postId));
        comment.setContext(context(stored.message, stored.locale));
        if (stored.sticker != null) {
            // A sticker comment names its sticker as a STICKER macro argument.
            Map<String, Object> sticker = new HashMap<>();
            sticker.put("type", "STICKER");
            sticker.put("value", stored.sticker);
            Map<String, Object> arguments = new HashMap<>();
            arguments.put("sticker", sticker);
            comment.getContext().setMacroArguments(arguments);
        }
        comment.setReplyCount(store.replies(stored.id).size());
        comment.setCreatedAt(time(stored.createdAt));
        return comment;
    }

    private FeedReply reply(HttpExchange exchange, Store.Reply stored) {
        FeedReply reply = new FeedReply();
        reply.setPostId(stored.postId);
        reply.setCommentId(stored.commentId);
        reply.setReplyId(stored.id);
        reply.setAuthor(starUser(exchange, stored.authorId, stored.postId));
        reply.setContext(context(stored.message, stored.locale));
        reply.setCreatedAt(time(stored.createdAt));
        return reply;
    }

    /** A post as the calling member sees it (me.boosted is theirs). */
    private FeedPost post(HttpExchange exchange, Store.Post stored, Store.Member caller) {
        FeedPost post = new FeedPost();
        post.setPostId(stored.id);
        post.setPostType(stored.type);
        post.setPostStatus(FeedPost.PostStatusEnum.PUBLISHED);
        post.setContext(context(stored.message, stored.locale));
        FeedMultimedia multimedia = new FeedMultimedia();
        multimedia.setMediaPhotoUrl(Rest.url(exchange, stored.photoPath));
        multimedia.setMediaPhotoThumbnailUrl(Rest.url(exchange, stored.photoPath));
        multimedia.setMediaVideoUrl(Rest.url(exchange, stored.videoPath));
        post.setMultimedia(multimedia);
        post.setSharedUrl(Rest.url(exchange, "/posts/" + stored.id));
        post.setDeepLink(stored.deepLink);
        post.setSubscriberOnly(stored.subscriberOnly);
        post.setCreatedAt(time(stored.createdAt));
        FeedPostMe me = new FeedPostMe();
        me.setBoosted(store.boosted(stored.id, caller.id));
        post.setMe(me);
        post.setSuperstarCount(store.superstarCount(stored.id));
        List<Store.Comment> comments = store.comments(stored.id);
        post.setCommentCount(comments.size());
        post.setEngagementCount(comments.size() + store.replyCountOfPost(stored.id));
        List<FeedStarUser> topStarUsers = new ArrayList<>();
        for (long memberId : store.starUsers(stored.id)) {
            if (topStarUsers.size() == TOP_COUNT) {
                break;
            }
            topStarUsers.add(starUser(exchange, memberId, stored.id));
        }
        post.setTopStarUsers(topStarUsers);
        List<FeedComment> topComments = new ArrayList<>();
        for (Store.Comment comment : comments.subList(0, Math.min(TOP_COUNT, comments.size()))) {
            topComments.add(comment(exchange, comment));
        }
        post.setTopComments(topComments);
        return post;
    }

    private boolean missing(HttpExchange exchange, Object found, String what) throws IOException {
        if (found == null) {
            Rest.error(exchange, 404, "No " + what);
            return true;
        }
        return false;
    }

    private Store.Comment commentOf(long postId, long commentId) {
        Store.Comment comment = store.comment(commentId);
        return comment != null && comment.postId == postId ? comment : null;
    }

    private void posts(HttpExchange exchange, Store.Member caller, Map<String, String> query) throws IOException {
        List<FeedPost> data = new ArrayList<>();
        for (Store.Post post : page(store.posts(), query)) {
            data.add(post(exchange, post, caller));
        }
        FeedGetPostsResponse response = new FeedGetPostsResponse();
        response.setCode(0);
        response.setMessage("OK");
        response.setData(data);
        Rest.json(exchange, 200, response);
    }

    private void post(HttpExchange exchange, Store.Member caller, long postId) throws IOException {
        Store.Post post = store.post(postId);
        if (missing(exchange, post, "post " + postId)) {
            return;
        }
        FeedGetPostResponse response = new FeedGetPostResponse();
        response.setCode(0);
        response.setMessage("OK");
        response.setData(post(exchange, post, caller));
        Rest.json(exchange, 200, response);
    }

    /**
     * With includeStarUserComments=true the star users' newest comments that the page does not
     * hold are added after it.
     */
    private void comments(HttpExchange exchange, long postId, Map<String, String> query) throws IOException {
        if (missing(exchange, store.post(postId), "post " + postId)) {
            return;
        }
        List<Store.Comment> selected = page(store.comments(postId), query);
        if (Boolean.parseBoolean(query.get("includeStarUserComments"))) {
            for (long memberId : store.starUsers(postId)) {
                Store.Comment newest = newestComment(postId, memberId);
                if (newest != null && !selected.contains(newest)) {
                    selected.add(newest);
                }
            }
        }
        List<FeedComment> data = new ArrayList<>();
        for (Store.Comment comment : selected) {
            data.add(comment(exchange, comment));
        }
        commentsResponse(exchange, data);
    }

    private static void commentsResponse(HttpExchange exchange, List<FeedComment> data) throws IOException {
        FeedGetCommentsResponse response = new FeedGetCommentsResponse().code(0).message("OK");
        response.setData(data);
        Rest.json(exchange, 200, response);
    }

    private Store.Comment newestComment(long postId, long memberId) {
        for (Store.Comment comment : store.comments(postId)) {
            if (comment.authorId == memberId) {
                return comment;
            }
        }
        return null;
    }

    /**
     * One entry per member who boosted the post, most superstars first: their newest comment, or
     * an entry with comment id 0, an empty text and no time when they have not commented.
     */
    private void starUserComments(HttpExchange exchange, long postId, Map<String, String> query) throws IOException {
        if (missing(exchange, store.post(postId), "post " + postId)) {
            return;
        }
        List<FeedComment> data = new ArrayList<>();
        for (long memberId : page(store.starUsers(postId), query)) {
            Store.Comment newest = newestComment(postId, memberId);
            if (newest != null) {
                data.add(comment(exchange, newest));
            } else {
                FeedComment placeholder = new FeedComment();
                placeholder.setPostId(postId);
                placeholder.setCommentId(0L);
                placeholder.setAuthor(starUser(exchange, memberId, postId));
                placeholder.setContext(context("", null));
                placeholder.setReplyCount(0);
                data.add(placeholder);
            }
        }
        commentsResponse(exchange, data);
    }

    /** displayName, when given, keeps the members whose name starts with it (any case). */
    private void starUsers(HttpExchange exchange, long postId, Map<String, String> query) throws IOException {
        if (missing(exchange, store.post(postId), "post " + postId)) {
            return;
        }
        String prefix = query.get("displayName");
        List<FeedStarUser> matching = new ArrayList<>();
        for (long memberId : store.starUsers(postId)) {
            FeedStarUser user = starUser(exchange, memberId, postId);
            String name = user.getDisplayName();
            if (prefix == null || (name != null
                    && name.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT)))) {
                matching.add(user);
            }
        }
        FeedGetStarUsersByPostIdResponse response = new FeedGetStarUsersByPostIdResponse();
        response.setCode(0);
        response.setMessage("OK");
        response.setData(page(matching, query));
        Rest.json(exchange, 200, response);
    }

    /** The tutorial's free boost: one superstar from the caller. */
    private void tutorialBoost(HttpExchange exchange, Store.Member caller, long postId) throws IOException {
        if (missing(exchange, store.post(postId), "post " + postId)) {
            return;
        }
        store.boost(postId, caller.id, 1);
        FeedResponse response = new FeedResponse();
        response.setCode(0);
        response.setMessage("OK");
        Rest.json(exchange, 200, response);
    }

    private void comment(HttpExchange exchange, long postId, long commentId) throws IOException {
        Store.Comment comment = commentOf(postId, commentId);
        if (missing(exchange, comment, "comment " + commentId + " on post " + postId)) {
            return;
        }
        FeedGetCommentResponse response = new FeedGetCommentResponse();
        response.setCode(0);
        response.setMessage("OK");
        response.setData(comment(exchange, comment));
        Rest.json(exchange, 200, response);
    }

    private void replies(HttpExchange exchange, long postId, long commentId, Map<String, String> query) throws IOException {
        if (missing(exchange, commentOf(postId, commentId), "comment " + commentId + " on post " + postId)) {
            return;
        }
        List<FeedReply> data = new ArrayList<>();
        for (Store.Reply reply : page(store.replies(commentId), query)) {
            data.add(reply(exchange, reply));
        }
        FeedGetRepliesResponse response = new FeedGetRepliesResponse();
        response.setCode(0);
        response.setMessage("OK");
        response.setData(data);
        Rest.json(exchange, 200, response);
    }

    private void meBoosts(HttpExchange exchange, Store.Member caller, Map<String, String> query) throws IOException {
        Map<String, FeedBoost> data = new LinkedHashMap<>();
        Set<String> seen = new HashSet<>();
        String ids = query.get("postIds");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            id = id.trim();
            if (id.isEmpty() || !seen.add(id) || store.post(Long.parseLong(id)) == null) {
                continue;
            }
            FeedBoost boost = new FeedBoost();
            boost.setSuperstarCount(store.boosted(Long.parseLong(id), caller.id));
            data.put(id, boost);
        }
        FeedGetBoostsResponse response = new FeedGetBoostsResponse();
        response.setCode(0);
        response.setMessage("OK");
        response.setData(data);
        Rest.json(exchange, 200, response);
    }

    private void translatePost(HttpExchange exchange, long postId) throws IOException {
        Store.Post post = store.post(postId);
        if (missing(exchange, post, "post " + postId)) {
            return;
        }
        translation(exchange, post.message);
    }

    private void translateComment(HttpExchange exchange, long postId, long commentId) throws IOException {
        Store.Comment comment = commentOf(postId, commentId);
        if (missing(exchange, comment, "comment " + commentId + " on post " + postId)) {
            return;
        }
        translation(exchange, comment.message);
    }

    private void translateReply(HttpExchange exchange, long postId, long commentId, long replyId) throws IOException {
        Store.Reply reply = store.reply(replyId);
        if (missing(exchange, reply != null && reply.postId == postId && reply.commentId == commentId
                ? reply : null, "reply " + replyId + " to comment " + commentId)) {
            return;
        }
        translation(exchange, reply.message);
    }

    /**
     * The stand-in translates nothing: it marks the text with the target language, the first one
     * of the request's Accept-Language ("en" without one), e.g. "[en] Hola".
     */
    private static void translation(HttpExchange exchange, String message) throws IOException {
        String accept = exchange.getRequestHeaders().getFirst("Accept-Language");
        String target = accept == null ? "" : accept.split(",")[0].split(";")[0].trim();
        if (target.isEmpty() || target.equals("*")) {
            target = "en";
        }
        FeedTranslation translation = new FeedTranslation();
        translation.setLocale(target);
        translation.setTranslatedMessage("[" + target + "] " + message);
        FeedGetTranslationResponse response = new FeedGetTranslationResponse();
        response.setCode(0);
        response.setMessage("OK");
        response.setData(translation);
        Rest.json(exchange, 200, response);
    }
}
