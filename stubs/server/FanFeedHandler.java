/*
 * Part of the stand-in server (see StandInServer): the fan feed API at /fanfeed_<env>/v1/, as
 * io.swagger.client.fanfeed.api calls it.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes are forums/{packageName}/... plus quota/trial, and need a valid service ticket. Post
 * lists take start as an offset (0 is the newest); comment and reply lists take start as a
 * position (1 is the newest). Superstars are paid from the caller's hearts, 10 a star.
 */
final class FanFeedHandler implements HttpHandler {
    /** Posts per list when the request names no count. */
    private static final int DEFAULT_COUNT = 20;
    /** Top fans a comment list carries. */
    private static final int TOP_FAN_COUNT = 20;
    /** Top comments a post carries in its meta. */
    private static final int TOP_COMMENT_COUNT = 3;
    /** Free posts of a member without the superfan subscription. */
    private static final int TRIAL_POSTS = 3;

    private final Store store;

    FanFeedHandler(Store store) {
        this.store = store;
        store.seedFanFeed(System.currentTimeMillis());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        // /fanfeed_<env>/v1/<route>
        String[] parts = path.split("/");
        if (parts.length < 4 || !parts[1].startsWith("fanfeed_") || !parts[2].equals("v1")) {
            Rest.error(exchange, 404, "Not found: " + path);
            return;
        }
        Store.Member member = Rest.member(exchange, store);
        if (member == null) {
            return;
        }
        Map<String, String> query = Exchange.query(exchange);
        if (parts[3].equals("quota")) {
            quota(exchange, member);
            return;
        }
        if (!parts[3].equals("forums") || parts.length < 6) {
            Rest.error(exchange, 404, "Not found: " + path);
            return;
        }
        // e.g. "posts/#/comments/#" for forums/{pkg}/posts/12/comments/40
        StringBuilder route = new StringBuilder();
        for (int i = 5; i < parts.length; i++) {
            route.append(i > 5 ? "/" : "").append(parts[i].matches("\\d+") ? "#" : parts[i]);
        }
        try {
            switch (method + " " + route) {
                case "GET posts":
                    posts(exchange, member, query);
                    break;
                case "POST posts":
                    createPost(exchange, member);
                    break;
                case "GET posts/hide":
                    Rest.json(exchange, 200, new ArrayList<>(store.hiddenFanPosts(member.id)));
                    break;
                case "DELETE posts/hide":
                    store.unhideAllFanPosts(member.id);
                    Exchange.send(exchange, 200, "application/json", new byte[0]);
                    break;
                case "GET posts/#":
                    post(exchange, member, id(parts, 6));
                    break;
                case "DELETE posts/#":
                    deletePost(exchange, member, id(parts, 6));
                    break;
                case "POST posts/#/hide":
                    hidePost(exchange, member, id(parts, 6));
                    break;
                case "POST posts/#/block":
                    blockPost(exchange, member, id(parts, 6));
                    break;
                case "GET posts/#/comments":
                    comments(exchange, member, id(parts, 6), query);
                    break;
                case "POST posts/#/comments":
                    createComment(exchange, member, id(parts, 6), 0);
                    break;
                case "GET posts/#/comments/#":
                    comment(exchange, member, id(parts, 6), id(parts, 8));
                    break;
                case "DELETE posts/#/comments/#":
                case "DELETE posts/#/comments/#/replies/#":
                    deleteComment(exchange, member, id(parts, 6), id(parts, parts.length - 1));
                    break;
                case "POST posts/#/comments/#/block":
                case "POST posts/#/comments/#/replies/#/block":
                    blockComment(exchange, member, id(parts, 6), id(parts, parts.length - 2));
                    break;
                case "GET posts/#/comments/#/replies":
                    replies(exchange, member, id(parts, 6), id(parts, 8), query);
                    break;
                case "POST posts/#/comments/#/replies":
                    createComment(exchange, member, id(parts, 6), id(parts, 8));
                    break;
                case "POST posts/#/superstars":
                    boost(exchange, member, id(parts, 6));
                    break;
                case "GET superstars":
                    superstars(exchange, query);
                    break;
                case "GET superstars/users":
                    superstarsPerUser(exchange, query);
                    break;
                case "GET resources":
                    resource(exchange, query);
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

    // ---- posts ----

    private void posts(HttpExchange exchange, Store.Member member, Map<String, String> query) throws IOException {
        int start = Rest.intParam(query, "start", 0);
        int count = Rest.intParam(query, "count", DEFAULT_COUNT);
        String userId = query.get("userId");
        List<Map<String, Object>> page = new ArrayList<>();
        List<Store.FanPost> posts = store.fanPostsFor(member.id);
        int skipped = 0;
        for (Store.FanPost post : posts) {
            if (userId != null && !userId.isEmpty() && post.authorId != Long.parseLong(userId)) {
                continue;
            }
            if (skipped++ < start) {
                continue;
            }
            if (page.size() >= count) {
                break;
            }
            page.add(postJson(exchange, member, post));
        }
        Rest.json(exchange, 200, page);
    }

    private void post(HttpExchange exchange, Store.Member member, long postId) throws IOException {
        Store.FanPost post = store.fanPost(postId);
        if (post == null) {
            Rest.error(exchange, 404, "No post " + postId);
            return;
        }
        Rest.json(exchange, 200, postJson(exchange, member, post));
    }

    private void createPost(HttpExchange exchange, Store.Member member) throws IOException {
        JsonObject body = body(exchange);
        int type = body == null ? 0 : intOf(body, "type");
        if (type < 1 || type > 3) {
            Rest.error(exchange, 400, "Bad request: type must be 1 (video), 2 (live) or 3 (image)");
            return;
        }
        Store.FanPost post = store.addFanPost(member.id, stringOf(body, "article"), type,
                stringOf(body, "metadata"), System.currentTimeMillis());
        Rest.json(exchange, 200, postJson(exchange, member, post));
    }

    /** Only the post's author or the artist may delete it. */
    private void deletePost(HttpExchange exchange, Store.Member member, long postId) throws IOException {
        Store.FanPost post = store.fanPost(postId);
        if (post == null) {
            Rest.error(exchange, 404, "No post " + postId);
        } else if (post.authorId != member.id && !member.artist) {
            Rest.error(exchange, 403, "Not the author of post " + postId);
        } else {
            store.deleteFanPost(postId);
            Exchange.send(exchange, 200, "application/json", new byte[0]);
        }
    }

    private void hidePost(HttpExchange exchange, Store.Member member, long postId) throws IOException {
        if (store.fanPost(postId) == null) {
            Rest.error(exchange, 404, "No post " + postId);
            return;
        }
        store.hideFanPost(member.id, postId);
        Exchange.send(exchange, 200, "application/json", new byte[0]);
    }

    /** The caller blocks the post's author. */
    private void blockPost(HttpExchange exchange, Store.Member member, long postId) throws IOException {
        Store.FanPost post = store.fanPost(postId);
        if (post == null) {
            Rest.error(exchange, 404, "No post " + postId);
            return;
        }
        store.blockMember(member.id, post.authorId);
        Exchange.send(exchange, 200, "application/json", new byte[0]);
    }

    // ---- comments and replies ----

    private void comments(HttpExchange exchange, Store.Member member, long postId, Map<String, String> query)
            throws IOException {
        if (store.fanPost(postId) == null) {
            Rest.error(exchange, 404, "No post " + postId);
            return;
        }
        List<Store.FanComment> comments = store.fanComments(postId, 0, member.id);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("commentList", page(exchange, member, comments, query));
        List<Map<String, Object>> topFans = new ArrayList<>();
        for (Store.FanComment comment : topFanComments(postId, member.id, TOP_FAN_COUNT)) {
            topFans.add(commentJson(exchange, member, comment));
        }
        response.put("topFanComments", topFans);
        Rest.json(exchange, 200, response);
    }

    private void replies(HttpExchange exchange, Store.Member member, long postId, long commentId,
                         Map<String, String> query) throws IOException {
        Store.FanComment comment = store.fanComment(commentId);
        if (comment == null || comment.postId != postId) {
            Rest.error(exchange, 404, "No comment " + commentId);
            return;
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("replyList", page(exchange, member, store.fanComments(postId, commentId, member.id), query));
        Rest.json(exchange, 200, response);
    }

    /** Positions start..start+count-1 of the list, counted from 1. */
    private List<Map<String, Object>> page(HttpExchange exchange, Store.Member member, List<Store.FanComment> list,
                                           Map<String, String> query) {
        int start = Math.max(Rest.intParam(query, "start", 1), 1);
        int count = Rest.intParam(query, "count", DEFAULT_COUNT);
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start - 1; i < list.size() && page.size() < count; i++) {
            page.add(commentJson(exchange, member, list.get(i)));
        }
        return page;
    }

    private void comment(HttpExchange exchange, Store.Member member, long postId, long commentId) throws IOException {
        Store.FanComment comment = store.fanComment(commentId);
        if (comment == null || comment.postId != postId) {
            Rest.error(exchange, 404, "No comment " + commentId);
            return;
        }
        Rest.json(exchange, 200, commentJson(exchange, member, comment));
    }

    /** A comment (commentId 0) or a reply to the comment commentId. */
    private void createComment(HttpExchange exchange, Store.Member member, long postId, long commentId)
            throws IOException {
        if (store.fanPost(postId) == null || (commentId > 0 && store.fanComment(commentId) == null)) {
            Rest.error(exchange, 404, "No post " + postId + " or comment " + commentId);
            return;
        }
        JsonObject body = body(exchange);
        String article = stringOf(body, "article");
        if (article == null || article.trim().isEmpty()) {
            Rest.error(exchange, 400, "Bad request: no article");
            return;
        }
        Store.FanComment comment = store.addFanComment(postId, commentId, member.id, article, intOf(body, "type"),
                stringOf(body, "metadata"), System.currentTimeMillis());
        store.notifyAuthor(postId, member.id, "activity", member.nickName + " commented: " + article);
        Rest.json(exchange, 200, commentJson(exchange, member, comment));
    }

    /** The author, the post's author or the artist may delete a comment or reply. */
    private void deleteComment(HttpExchange exchange, Store.Member member, long postId, long commentId)
            throws IOException {
        Store.FanComment comment = store.fanComment(commentId);
        Store.FanPost post = store.fanPost(postId);
        if (comment == null || post == null || comment.postId != postId) {
            Rest.error(exchange, 404, "No comment " + commentId);
        } else if (comment.authorId != member.id && post.authorId != member.id && !member.artist) {
            Rest.error(exchange, 403, "May not delete comment " + commentId);
        } else {
            store.deleteFanComment(commentId);
            Exchange.send(exchange, 200, "application/json", new byte[0]);
        }
    }

    /** The caller blocks the author of a comment or reply. */
    private void blockComment(HttpExchange exchange, Store.Member member, long postId, long commentId)
            throws IOException {
        Store.FanComment comment = store.fanComment(commentId);
        if (comment == null || comment.postId != postId) {
            Rest.error(exchange, 404, "No comment " + commentId);
            return;
        }
        store.blockMember(member.id, comment.authorId);
        Exchange.send(exchange, 200, "application/json", new byte[0]);
    }

    /**
     * The newest comment of each member given superstars on the post, best ranked first; members
     * without a comment are left out.
     */
    private List<Store.FanComment> topFanComments(long postId, long memberId, int limit) {
        List<Store.FanComment> comments = store.fanComments(postId, 0, memberId);
        List<Store.FanComment> top = new ArrayList<>();
        for (long fanId : store.fanTopFans(postId)) {
            for (Store.FanComment comment : comments) {
                if (comment.authorId == fanId) {
                    top.add(comment);
                    break;
                }
            }
            if (top.size() >= limit) {
                break;
            }
        }
        return top;
    }

    // ---- superstars ----

    /**
     * Gives superStarCount superstars on the post to targetUserId, paid with the caller's hearts.
     * Always 200: resp 1 with the stars taken, or resp 0 with the stars lacking.
     */
    private void boost(HttpExchange exchange, Store.Member member, long postId) throws IOException {
        JsonObject body = body(exchange);
        long targetId = body == null || !body.has("targetUserId") ? 0 : body.get("targetUserId").getAsLong();
        int stars = intOf(body, "superStarCount");
        if (store.fanPost(postId) == null) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("error", 140001);
            error.put("message", "No post " + postId);
            Rest.json(exchange, 404, error);
            return;
        }
        if (stars <= 0 || store.member(targetId) == null) {
            Rest.error(exchange, 400, "Bad request: superStarCount " + stars + ", targetUserId " + targetId);
            return;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        synchronized (store) {
            boolean paid = store.boostFanPost(postId, member, targetId, stars);
            if (paid) {
                store.notifyAuthor(postId, member.id, "boost", member.nickName + " gave " + stars + " superstars");
            }
            int remaining = member.hearts / 10;
            result.put("resp", paid ? 1 : 0);
            result.put("decutStar", paid ? stars : 0);
            result.put("remainingStar", remaining);
            result.put("lackStar", paid ? 0 : stars - remaining);
            result.put("superStarCount", paid ? stars : 0);
        }
        Rest.json(exchange, 200, result);
    }

    /** For each post of postIds, its first rankCount members by superstars, optionally by name. */
    private void superstars(HttpExchange exchange, Map<String, String> query) throws IOException {
        int rankCount = Rest.intParam(query, "rankCount", TOP_FAN_COUNT);
        String searchName = query.get("searchName");
        List<Map<String, Object>> posts = new ArrayList<>();
        for (long postId : ids(query.get("postIds"))) {
            if (store.fanPost(postId) == null) {
                continue;
            }
            List<Map<String, Object>> ranks = new ArrayList<>();
            for (long fanId : store.fanTopFans(postId)) {
                Store.Member fan = store.member(fanId);
                if (searchName != null && !searchName.isEmpty()
                        && (fan.nickName == null || !fan.nickName.toLowerCase().contains(searchName.toLowerCase()))) {
                    continue;
                }
                if (ranks.size() >= rankCount) {
                    break;
                }
                ranks.add(userJson(exchange, fan, store.fanSuperstars(postId, fanId)));
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("postId", postId);
            entry.put("superstarCount", store.fanSuperstarCount(postId));
            entry.put("superstars", ranks);
            posts.add(entry);
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("posts", posts);
        Rest.json(exchange, 200, response);
    }

    /** For each member id of data, the superstars they have been given on all fan posts. */
    private void superstarsPerUser(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<Map<String, Object>> users = new ArrayList<>();
        for (long memberId : ids(query.get("data"))) {
            Store.Member fan = store.member(memberId);
            if (fan == null) {
                continue;
            }
            int sum = 0;
            for (Store.FanPost post : store.fanPosts()) {
                sum += store.fanSuperstars(post.id, memberId);
            }
            users.add(userJson(exchange, fan, sum));
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("users", users);
        Rest.json(exchange, 200, response);
    }

    private static List<Long> ids(String joined) {
        List<Long> ids = new ArrayList<>();
        if (joined != null) {
            for (String id : joined.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Long.parseLong(id.trim()));
                }
            }
        }
        return ids;
    }

    // ---- trial quota and resource storage ----

    /** A member without the subscription has a few free posts; a superfan has no limit (-1). */
    private void quota(HttpExchange exchange, Store.Member member) throws IOException {
        int posted = 0;
        for (Store.FanPost post : store.fanPosts()) {
            if (post.authorId == member.id) {
                posted++;
            }
        }
        Map<String, Object> quota = new LinkedHashMap<>();
        quota.put("limit", member.superFan ? -1 : TRIAL_POSTS);
        quota.put("used", posted);
        quota.put("remaining", member.superFan ? -1 : Math.max(0, TRIAL_POSTS - posted));
        Rest.json(exchange, 200, quota);
    }

    /** A new upload link: the app PUTs the file to res_link, and the file is then at res. */
    private void resource(HttpExchange exchange, Map<String, String> query) throws IOException {
        String format = query.get("fileFormat") == null ? "bin" : query.get("fileFormat");
        int fileType = Rest.intParam(query, "fileType", 0);
        String contentType;
        switch (format.toLowerCase()) {
            case "jpg":
            case "jpeg":
                contentType = "image/jpeg";
                break;
            case "png":
                contentType = "image/png";
                break;
            case "mp4":
                contentType = "video/mp4";
                break;
            default:
                contentType = "application/octet-stream";
        }
        String id = store.newUpload("resource-" + fileType + "." + format, contentType);
        String url = Rest.url(exchange, MediaHandler.UPLOAD_PATH + id);
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("res_link", url);
        link.put("res", url);
        Rest.json(exchange, 200, link);
    }

    // ---- JSON ----

    private Map<String, Object> postJson(HttpExchange exchange, Store.Member viewer, Store.FanPost post) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("postId", post.id);
        json.put("user", userJson(exchange, store.member(post.authorId), store.fanSuperstars(post.id, post.authorId)));
        json.put("article", post.article);
        json.put("type", post.type);
        json.put("metadata", absoluteMetadata(exchange, post.metadata));
        json.put("createTime", post.createdAt);
        json.put("superstarCount", store.fanSuperstarCount(post.id));
        json.put("commentCount", store.fanCommentCount(post.id));
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("selfSuperstarCount", store.fanSuperstars(post.id, viewer.id));
        List<Map<String, Object>> topComments = new ArrayList<>();
        for (Store.FanComment comment : topFanComments(post.id, viewer.id, TOP_COMMENT_COUNT)) {
            topComments.add(commentJson(exchange, viewer, comment));
        }
        meta.put("topComments", topComments);
        json.put("meta", meta);
        return json;
    }

    /** A comment, or a reply (with its commentId and its own id as replyId). */
    private Map<String, Object> commentJson(HttpExchange exchange, Store.Member viewer, Store.FanComment comment) {
        Map<String, Object> json = new LinkedHashMap<>();
        if (comment.commentId > 0) {
            json.put("replyId", comment.id);
            json.put("commentId", comment.commentId);
        } else {
            json.put("commentId", comment.id);
        }
        json.put("postId", comment.postId);
        json.put("user", userJson(exchange, store.member(comment.authorId), store.fanSuperstars(comment.postId, comment.authorId)));
        json.put("article", comment.article);
        json.put("type", comment.type);
        json.put("metadata", comment.metadata);
        json.put("createTime", comment.createdAt);
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("selfSuperstarCount", store.fanSuperstars(comment.postId, viewer.id));
        json.put("meta", meta);
        return json;
    }

    /** A member as an author: superstarCount is what they have been given on the post at hand. */
    private static Map<String, Object> userJson(HttpExchange exchange, Store.Member member, int superstars) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("memberAppProfileId", member.id);
        json.put("displayName", member.nickName);
        json.put("userIcon", Rest.url(exchange, member.picture));
        json.put("superstarCount", superstars);
        json.put("isSuperfan", member.superFan);
        json.put("isArtist", member.artist);
        return json;
    }

    /** The metadata text with the paths on this server under "url" and "thumbnail" made absolute. */
    private static String absoluteMetadata(HttpExchange exchange, String metadata) {
        if (metadata == null || metadata.isEmpty()) {
            return metadata;
        }
        JsonElement parsed = JsonParser.parseString(metadata);
        if (!parsed.isJsonObject()) {
            return metadata;
        }
        JsonObject object = parsed.getAsJsonObject();
        for (String key : new String[]{"url", "thumbnail"}) {
            if (object.has(key) && object.get(key).isJsonPrimitive()) {
                object.addProperty(key, Rest.url(exchange, object.get(key).getAsString()));
            }
        }
        return object.toString();
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = Exchange.body(exchange);
        if (text.isEmpty()) {
            return null;
        }
        JsonElement parsed = JsonParser.parseString(text);
        return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
    }

    private static String stringOf(JsonObject body, String key) {
        return body == null || !body.has(key) || body.get(key).isJsonNull() ? null : body.get(key).getAsString();
    }

    private static int intOf(JsonObject body, String key) {
        return body == null || !body.has(key) || body.get(key).isJsonNull() ? 0 : body.get(key).getAsInt();
    }
}
