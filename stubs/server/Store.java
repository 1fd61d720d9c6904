/*
 * Part of the stand-in server (see StandInServer): the state it keeps, in memory.
 */
package server;

import io.swagger.client.feed.model.FeedPost;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Members, service tickets, artist posts with their comments, replies and boosts, and uploaded
 * files. Every method is synchronized on the store. A new store is seeded with an artist, three
 * fans and a few posts, so a new install has a feed.
 */
public final class Store {
    /** How long a service ticket is valid. */
    static final long TICKET_LIFETIME_MILLIS = TimeUnit.HOURS.toMillis(6);

    public static final class Member {
        public final long id;
        /** "provider:userId" of a signed-in member; null for a guest. */
        public final String identity;
        public final String idProvider;
        /** The member's account on the EscapeX API (the ticket's oldAccount). */
        public final String account;
        public String nickName;
        /** An absolute URL, or a path on this server. */
        public String picture;
        public boolean artist;
        /** Holds the superfan subscription. */
        public boolean superFan;
        /** The credits (hearts) the member has bought and not spent; 10 make a star. */
        public int hearts;
        /** The device the member's account is subscribed on. */
        public String deviceId;
        /** Set while the member's old account waits to be migrated: sign-ins answer 417. */
        public boolean migrationPending;
        /** The usage events the app uploaded for the member, as JSON objects. */
        public final List<String> events = new ArrayList<>();
        final Map<String, Integer> preferences = new HashMap<>();
        /**
         * The sticker packs the member may use, as folder/NN under the stickers folder; "app" is
         * the asking app's own folder. Every member has the free ones.
         */
        public final Set<String> stickerPacks = new HashSet<>(List.of("app/01", "generic/01"));

        Member(long id, String identity, String idProvider) {
            this.id = id;
            this.identity = identity;
            this.idProvider = idProvider;
            this.account = "member" + id;
        }
    }

    public static final class Ticket {
        public final String value;
        public final long memberId;
        public final long issuedAt;
        long expiresAt;

        Ticket(String value, long memberId, long issuedAt) {
            this.value = value;
            this.memberId = memberId;
            this.issuedAt = issuedAt;
            this.expiresAt = issuedAt + TICKET_LIFETIME_MILLIS;
        }

        public long expiresAt() {
            return expiresAt;
        }
    }

    public static final class Post {
        public final long id;
        public final FeedPost.PostTypeEnum type;
        public final String message;
        public final String locale;
        public final long createdAt;
        /** Path of the post's photo on this server. */
        public final String photoPath;
        public final boolean subscriberOnly;
        /** The post's "Go" link, a web link or an app link; null for none. */
        public String deepLink;
        /** Path or URL of a video post's video; null for other posts. */
        public String videoPath;
        /** The sticker file name a sticker post was made with; null for other posts. */
        public String sticker;
        /** Superstars per member id, in the order the members first boosted. */
        final Map<Long, Integer> boosts = new LinkedHashMap<>();

        Post(long id, FeedPost.PostTypeEnum type, String message, String locale, long createdAt,
             boolean subscriberOnly) {
            this.id = id;
            this.type = type;
            this.message = message;
            this.locale = locale;
            this.createdAt = createdAt;
            this.photoPath = "/media/" + id + ".png";
            this.subscriberOnly = subscriberOnly;
        }

        /** A post whose photo is at photoPath (a path on this server or a URL). */
        Post(long id, FeedPost.PostTypeEnum type, String message, long createdAt, boolean subscriberOnly,
             String photoPath) {
            this.id = id;
            this.type = type;
            this.message = message;
            this.locale = null;
            this.createdAt = createdAt;
            this.photoPath = photoPath;
            this.subscriberOnly = subscriberOnly;
        }
    }

    public static final class Comment {
        public final long id;
        public final long postId;
        public final long authorId;
        public final String message;
        public final String locale;
        public final long createdAt;
        /** The sticker's file name of a sticker comment; null for text. */
        public String sticker;

        Comment(long id, long postId, long authorId, String message, String locale, long createdAt) {
            this.id = id;
            this.postId = postId;
            this.authorId = authorId;
            this.message = message;
            this.locale = locale;
            this.createdAt = createdAt;
        }
    }

    public static final class Reply {
        public final long id;
        public final long postId;
        public final long commentId;
        public final long authorId;
        public final String message;
        public final String locale;
        public final long createdAt;

        Reply(long id, long postId, long commentId, long authorId, String message, String locale,
              long createdAt) {
            this.id = id;
            this.postId = postId;
            this.commentId = commentId;
            this.authorId = authorId;
            this.message = message;
            this.locale = locale;
            this.createdAt = createdAt;
        }
    }

    /** A file behind an upload link; data is null until it is PUT. */
    public static final class Upload {
        public final String fileName;
        public String contentType;
        public byte[] data;

        Upload(String fileName, String contentType) {
            this.fileName = fileName;
            this.contentType = contentType;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Member> members = new LinkedHashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final Map<Long, Comment> comments = new LinkedHashMap<>();
    private final Map<Long, Reply> replies = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private long lastMemberId;
    private long lastPostId;
    private long lastCommentId;
    private long lastReplyId;

    public Store() {
        seed(System.currentTimeMillis());
    }

    /** An artist, three fans, four posts from two days ago up to now, comments, replies, boosts. */
    private void seed(long now) {
        Member artist = addMember(null, null, "The Artist", null);
        artist.artist = true;
        artist.picture = "/media/member-" + artist.id + ".png";
        Member mina = addMember("seed:mina", "seed", "Mina", null);
        mina.picture = "/media/member-" + mina.id + ".png";
        mina.superFan = true;
        Member jae = addMember("seed:jae", "seed", "Jae", null);
        jae.picture = "/media/member-" + jae.id + ".png";
        Member leo = addMember("seed:leo", "seed", "Leo", null);
        leo.picture = "/media/member-" + leo.id + ".png";

        long hour = TimeUnit.HOURS.toMillis(1);
        Post first = addPost(FeedPost.PostTypeEnum.PHOTO,
                "Rehearsal photos from last night. Thank you for waiting!", "en", now - 48 * hour, false);
        Post second = addPost(FeedPost.PostTypeEnum.PHOTO,
                "새 앨범 작업 중이에요. 조금만 기다려 주세요!", "ko", now - 26 * hour, false);
        Post third = addPost(FeedPost.PostTypeEnum.PHOTO,
                "Which song should open the next show?", "en", now - 5 * hour, false);
        Post fourth = addPost(FeedPost.PostTypeEnum.PHOTO,
                "¡Gracias por todo el apoyo en la gira!", "es", now - hour, false);

        addComment(first.id, jae.id, "The lighting looks amazing", "en", now - 47 * hour);
        addComment(second.id, mina.id, "화이팅!", "ko", now - 25 * hour);
        Comment opener = addComment(third.id, mina.id, "The first single, definitely", "en", now - 4 * hour);
        addComment(third.id, leo.id, "Anything from the new album", "en", now - 3 * hour);
        addComment(third.id, jae.id, "Please play the acoustic version", "en", now - 2 * hour);
        Comment thanks = addComment(fourth.id, leo.id, "See you at the next stop!", "en", now - 40 * 60 * 1000L);
        addComment(fourth.id, mina.id, "Best tour ever", "en", now - 20 * 60 * 1000L);

        addReply(opener.id, jae.id, "Agreed!", "en", now - 3 * hour);
        addReply(opener.id, artist.id, "Noted, thank you!", "en", now - 2 * hour);
        addReply(thanks.id, mina.id, "Me too", "en", now - 30 * 60 * 1000L);

        boost(third.id, mina.id, 12);
        boost(third.id, jae.id, 5);
        boost(third.id, leo.id, 1);
        boost(fourth.id, jae.id, 3);
        boost(fourth.id, mina.id, 2);
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // ---- members and tickets ----

    public synchronized Member member(long id) {
        return members.get(id);
    }

    /** The member signed in with this "provider:userId", or null. */
    public synchronized Member memberByIdentity(String identity) {
        for (Member member : members.values()) {
            if (identity.equals(member.identity)) {
                return member;
            }
        }
        return null;
    }

    /** The member with this EscapeX account, or null. */
    public synchronized Member memberByAccount(String account) {
        for (Member member : members.values()) {
            if (member.account.equals(account)) {
                return member;
            }
        }
        return null;
    }

    /**
     * @param identity "provider:userId", or null for a guest
     */
    public synchronized Member addMember(String identity, String idProvider, String nickName,
                                         String picture) {
        Member member = new Member(++lastMemberId, identity, idProvider);
        member.nickName = nickName;
        member.picture = picture;
        members.put(member.id, member);
        return member;
    }

    public synchronized Ticket issueTicket(long memberId) {
        Ticket ticket = new Ticket(randomToken(), memberId, System.currentTimeMillis());
        tickets.put(ticket.value, ticket);
        return ticket;
    }

    /** The member a ticket was issued to, or null when the ticket is unknown or expired. */
    public synchronized Member memberForTicket(String value) {
        Ticket ticket = value == null ? null : tickets.get(value);
        if (ticket == null || ticket.expiresAt <= System.currentTimeMillis()) {
            return null;
        }
        return members.get(ticket.memberId);
    }

    /** Makes every ticket issued so far expired, so the next request with one gets 401. */
    public synchronized void expireAllTickets() {
        long now = System.currentTimeMillis();
        for (Ticket ticket : tickets.values()) {
            ticket.expiresAt = Math.min(ticket.expiresAt, now);
        }
    }

    public synchronized Integer preference(long memberId, String key) {
        return members.get(memberId).preferences.get(key);
    }

    public synchronized void putPreference(long memberId, String key, Integer value) {
        members.get(memberId).preferences.put(key, value);
    }

    // ---- posts, comments, replies, boosts ----

    public synchronized Post addPost(FeedPost.PostTypeEnum type, String message, String locale,
                                     long createdAt, boolean subscriberOnly) {
        Post post = new Post(++lastPostId, type, message, locale, createdAt, subscriberOnly);
        posts.put(post.id, post);
        return post;
    }

    /** A composed post with its own photo; a null photoPath gives it a generated picture. */
    public synchronized Post addPost(FeedPost.PostTypeEnum type, String message, long createdAt,
                                     boolean subscriberOnly, String photoPath) {
        long id = ++lastPostId;
        Post post = new Post(id, type, message, createdAt, subscriberOnly,
                photoPath == null ? "/media/" + id + ".png" : photoPath);
        posts.put(post.id, post);
        return post;
    }

    public synchronized Post post(long id) {
        return posts.get(id);
    }

    /** Removes a post with its comments and replies; false when there is no such post. */
    public synchronized boolean deletePost(long id) {
        if (posts.remove(id) == null) {
            return false;
        }
        comments.values().removeIf(comment -> comment.postId == id);
        replies.values().removeIf(reply -> reply.postId == id);
        return true;
    }

    /** Newest first. */
    public synchronized List<Post> posts() {
        List<Post> list = new ArrayList<>(posts.values());
        list.sort(Comparator.comparingLong((Post p) -> p.createdAt).thenComparingLong(p -> p.id).reversed());
        return list;
    }

    public synchronized Comment addComment(long postId, long memberId, String message, String locale,
                                           long createdAt) {
        Comment comment = new Comment(++lastCommentId, postId, memberId, message, locale, createdAt);
        comments.put(comment.id, comment);
        return comment;
    }

    public synchronized Comment comment(long id) {
        return comments.get(id);
    }

    /** Comments of a post, newest first. */
    public synchronized List<Comment> comments(long postId) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.postId == postId) {
                list.add(comment);
            }
        }
        list.sort(Comparator.comparingLong((Comment c) -> c.createdAt).thenComparingLong(c -> c.id).reversed());
        return list;
    }

    /** Removes a comment with its replies; false when there is no such comment. */
    public synchronized boolean deleteComment(long id) {
        if (comments.remove(id) == null) {
            return false;
        }
        replies.values().removeIf(reply -> reply.commentId == id);
        return true;
    }

    public synchronized Reply addReply(long commentId, long memberId, String message, String locale,
                                       long createdAt) {
        Reply reply = new Reply(++lastReplyId, comments.get(commentId).postId, commentId, memberId,
                message, locale, createdAt);
        replies.put(reply.id, reply);
        return reply;
    }

    public synchronized Reply reply(long id) {
        return replies.get(id);
    }

    /** Replies to a comment, newest first. */
    public synchronized List<Reply> replies(long commentId) {
        List<Reply> list = new ArrayList<>();
        for (Reply reply : replies.values()) {
            if (reply.commentId == commentId) {
                list.add(reply);
            }
        }
        list.sort(Comparator.comparingLong((Reply r) -> r.createdAt).thenComparingLong(r -> r.id).reversed());
        return list;
    }

    public synchronized boolean deleteReply(long id) {
        return replies.remove(id) != null;
    }

    /** Replies to all comments of a post. */
    public synchronized int replyCountOfPost(long postId) {
        int count = 0;
        for (Reply reply : replies.values()) {
            if (reply.postId == postId) {
                count++;
            }
        }
        return count;
    }

    /** Adds a member's superstars to a post. */
    public synchronized void boost(long postId, long memberId, int stars) {
        posts.get(postId).boosts.merge(memberId, stars, Integer::sum);
    }

    /** The superstars a member has given a post. */
    public synchronized int boosted(long postId, long memberId) {
        Integer stars = posts.get(postId).boosts.get(memberId);
        return stars == null ? 0 : stars;
    }

    /** The superstars everyone has given a post. */
    public synchronized int superstarCount(long postId) {
        int sum = 0;
        for (int stars : posts.get(postId).boosts.values()) {
            sum += stars;
        }
        return sum;
    }

    /** Ids of the members who boosted a post, most superstars first (earlier boosters first on a tie). */
    public synchronized List<Long> starUsers(long postId) {
        Map<Long, Integer> boosts = posts.get(postId).boosts;
        List<Long> ids = new ArrayList<>(boosts.keySet());
        ids.sort((a, b) -> Integer.compare(boosts.get(b), boosts.get(a)));
        return ids;
    }

    // ---- uploads ----

    /** A new, still empty upload; returns its id. */
    public synchronized String newUpload(String fileName, String contentType) {
        String id = randomToken();
        uploads.put(id, new Upload(fileName, contentType));
        return id;
    }

    /** Stores the bytes of an upload; false when there is no upload with that id. */
    public synchronized boolean putUpload(String id, String contentType, byte[] data) {
        Upload upload = uploads.get(id);
        if (upload == null) {
            return false;
        }
        if (contentType != null) {
            upload.contentType = contentType;
        }
        upload.data = data;
        return true;
    }

    public synchronized Upload upload(String id) {
        return uploads.get(id);
    }

    // ---- S3-style objects, by "bucket/key" ----

    private final Map<String, Upload> objects = new HashMap<>();

    public synchronized void putObject(String path, String contentType, byte[] data) {
        Upload object = new Upload(path.substring(path.lastIndexOf('/') + 1), contentType);
        object.data = data;
        objects.put(path, object);
    }

    public synchronized Upload object(String path) {
        return objects.get(path);
    }

    // ---- music player: SoundCloud client ids and tracks, stop pings ----

    private final List<String> soundCloudClientIds = new ArrayList<>();
    private final List<String> limitedClientIds = new ArrayList<>();
    private final Map<String, Long> soundCloudTracks = new LinkedHashMap<>();
    private final List<String> playerStops = new ArrayList<>();

    /** The SoundCloud client ids the id list hands out; three, made on first use. */
    public synchronized List<String> soundCloudClientIds() {
        while (soundCloudClientIds.size() < 3) {
            soundCloudClientIds.add(randomToken().substring(0, 16));
        }
        return new ArrayList<>(soundCloudClientIds);
    }

    /** Whether the id is one the id list hands out. */
    public synchronized boolean isClientId(String id) {
        return soundCloudClientIds().contains(id);
    }

    /** The id has used up its stream quota: it still resolves links, but streams are refused. */
    public synchronized void limitClientId(String id) {
        limitedClientIds.add(id);
    }

    public synchronized boolean isLimited(String id) {
        return limitedClientIds.contains(id);
    }

    /** The track a SoundCloud link names: numbered in the order links are first resolved. */
    public synchronized long soundCloudTrack(String link) {
        Long id = soundCloudTracks.get(link);
        if (id == null) {
            id = (long) soundCloudTracks.size() + 1;
            soundCloudTracks.put(link, id);
        }
        return id;
    }

    /** The link of a resolved track, or null. */
    public synchronized String soundCloudLink(long trackId) {
        for (Map.Entry<String, Long> track : soundCloudTracks.entrySet()) {
            if (track.getValue() == trackId) {
                return track.getKey();
            }
        }
        return null;
    }

    /** One stop of an app's music player. */
    public synchronized void addPlayerStop(String packageName) {
        playerStops.add(packageName);
    }

    /** The packages whose music player stopped, one entry per stop. */
    public synchronized List<String> playerStops() {
        return new ArrayList<>(playerStops);
    }

    // ---- hearts bought: one row per credited purchase ----

    /** A store purchase credited to a member. */
    public static final class Credit {
        public final long memberId;
        public final String productId;
        public final String orderId;
        public final String wording;
        public final int hearts;
        public final long time;

        Credit(long memberId, String productId, String orderId, String wording, int hearts, long time) {
            this.memberId = memberId;
            this.productId = productId;
            this.orderId = orderId;
            this.wording = wording;
            this.hearts = hearts;
            this.time = time;
        }
    }

    private final List<Credit> credits = new ArrayList<>();

    /**
     * Adds the hearts to the member's balance and a row to their history; false, with nothing
     * changed, when the order was credited before.
     */
    public synchronized boolean credit(Member member, String productId, String orderId, String wording,
                                       int hearts, long time) {
        for (Credit credit : credits) {
            if (credit.orderId.equals(orderId)) {
                return false;
            }
        }
        credits.add(new Credit(member.id, productId, orderId, wording, hearts, time));
        member.hearts += hearts;
        return true;
    }

    /** The member's credited purchases, newest first. */
    public synchronized List<Credit> credits(long memberId) {
        List<Credit> list = new ArrayList<>();
        for (Credit credit : credits) {
            if (credit.memberId == memberId) {
                list.add(0, credit);
            }
        }
        return list;
    }

    // ---- fan feed: the fans' own posts, their comments and replies, superstars, hides, blocks ----

    /**
     * A fan's post. type 1 video, 2 live, 3 image (other types are stored but the app's list
     * skips them). metadata is the JSON text the app sent: "url" (the image, or the video),
     * "thumbnail" (a video's picture); paths on this server are kept relative.
     */
    public static final class FanPost {
        public final long id;
        public final long authorId;
        public final String article;
        public final int type;
        public final String metadata;
        public final long createdAt;
        /** Superstars given on this post, by the member they went to, in first-boost order. */
        final Map<Long, Integer> superstars = new LinkedHashMap<>();

        FanPost(long id, long authorId, String article, int type, String metadata, long createdAt) {
            this.id = id;
            this.authorId = authorId;
            this.article = article;
            this.type = type;
            this.metadata = metadata;
            this.createdAt = createdAt;
        }
    }

    /** A comment on a fan post, or (commentId > 0) a reply to one of its comments. */
    public static final class FanComment {
        public final long id;
        public final long postId;
        /** The comment a reply answers; 0 for a comment. */
        public final long commentId;
        public final long authorId;
        public final String article;
        /** 0 text, 4 sticker. */
        public final int type;
        public final String metadata;
        public final long createdAt;

        FanComment(long id, long postId, long commentId, long authorId, String article, int type,
                   String metadata, long createdAt) {
            this.id = id;
            this.postId = postId;
            this.commentId = commentId;
            this.authorId = authorId;
            this.article = article;
            this.type = type;
            this.metadata = metadata;
            this.createdAt = createdAt;
        }
    }

    private final Map<Long, FanPost> fanPosts = new LinkedHashMap<>();
    private final Map<Long, FanComment> fanComments = new LinkedHashMap<>();
    /** Post ids each member has hidden from their own list. */
    private final Map<Long, Set<Long>> hiddenFanPosts = new HashMap<>();
    /** Members each member has blocked: their posts, comments and replies are left out for them. */
    private final Map<Long, Set<Long>> blockedMembers = new HashMap<>();
    private long lastFanPostId;
    private long lastFanCommentId;

    /**
     * Seeds the fan feed once, when it is empty: posts of the seeded fans with a picture each
     * (uploaded to /upload/), comments and superstars.
     */
    public synchronized void seedFanFeed(long now) {
        if (!fanPosts.isEmpty()) {
            return;
        }
        Member mina = memberByIdentity("seed:mina");
        Member jae = memberByIdentity("seed:jae");
        Member leo = memberByIdentity("seed:leo");
        long hour = TimeUnit.HOURS.toMillis(1);
        FanPost first = addFanPost(leo.id, "Front row at last night's show!", 3,
                "{\"url\":\"" + seedPicture(320, 240, 0xE8B4B8) + "\"}", now - 30 * hour);
        FanPost clip = addFanPost(jae.id, "The encore, from where I stood", 1,
                "{\"url\":\"" + seedUpload("encore.mp4", "video/mp4", new byte[]{0, 0, 0, 24})
                        + "\",\"thumbnail\":\"" + seedPicture(320, 180, 0xA7C7E7) + "\"}", now - 6 * hour);
        FanPost latest = addFanPost(mina.id, "Made a banner for the next concert", 3,
                "{\"url\":\"" + seedPicture(240, 320, 0xC1E1C1) + "\"}", now - hour);
        addFanComment(first.id, 0, jae.id, "So jealous!", 0, null, now - 29 * hour);
        addFanComment(first.id, 0, mina.id, "Great seats", 0, null, now - 28 * hour);
        addFanComment(clip.id, 0, leo.id, "Best song of the night", 0, null, now - 5 * hour);
        FanComment love = addFanComment(latest.id, 0, jae.id, "Love the colours", 0, null, now - 50 * 60 * 1000L);
        addFanComment(latest.id, love.id, mina.id, "Thank you!", 0, null, now - 40 * 60 * 1000L);
        first.superstars.put(jae.id, 4);
        first.superstars.put(mina.id, 1);
        clip.superstars.put(leo.id, 2);
        latest.superstars.put(jae.id, 3);
    }

    private String seedPicture(int width, int height, int rgb) {
        return seedUpload("picture.png", "image/png", MediaHandler.solidPng(width, height, rgb));
    }

    private String seedUpload(String fileName, String contentType, byte[] data) {
        String id = newUpload(fileName, contentType);
        putUpload(id, contentType, data);
        return MediaHandler.UPLOAD_PATH + id;
    }

    public synchronized FanPost addFanPost(long authorId, String article, int type, String metadata,
                                           long createdAt) {
        FanPost post = new FanPost(++lastFanPostId, authorId, article, type, metadata, createdAt);
        fanPosts.put(post.id, post);
        return post;
    }

    public synchronized FanPost fanPost(long id) {
        return fanPosts.get(id);
    }

    /** Every fan post, newest first. */
    public synchronized List<FanPost> fanPosts() {
        List<FanPost> list = new ArrayList<>(fanPosts.values());
        list.sort(Comparator.comparingLong((FanPost p) -> p.createdAt).thenComparingLong(p -> p.id).reversed());
        return list;
    }

    /** The fan posts a member sees, newest first: without the ones they hid or whose author they blocked. */
    public synchronized List<FanPost> fanPostsFor(long memberId) {
        List<FanPost> list = new ArrayList<>();
        for (FanPost post : fanPosts()) {
            if (!hiddenFanPosts(memberId).contains(post.id) && !isBlocked(memberId, post.authorId)) {
                list.add(post);
            }
        }
        return list;
    }

    /** Removes a fan post with its comments and replies; false when there is no such post. */
    public synchronized boolean deleteFanPost(long id) {
        if (fanPosts.remove(id) == null) {
            return false;
        }
        fanComments.values().removeIf(comment -> comment.postId == id);
        return true;
    }

    public synchronized FanComment addFanComment(long postId, long commentId, long authorId, String article,
                                                 int type, String metadata, long createdAt) {
        FanComment comment = new FanComment(++lastFanCommentId, postId, commentId, authorId, article, type,
                metadata, createdAt);
        fanComments.put(comment.id, comment);
        return comment;
    }

    /** A comment or a reply. */
    public synchronized FanComment fanComment(long id) {
        return fanComments.get(id);
    }

    /**
     * The comments of a post (commentId 0), or the replies to a comment, newest first; without
     * those whose author the member blocked.
     */
    public synchronized List<FanComment> fanComments(long postId, long commentId, long memberId) {
        List<FanComment> list = new ArrayList<>();
        for (FanComment comment : fanComments.values()) {
            if (comment.postId == postId && comment.commentId == commentId && !isBlocked(memberId, comment.authorId)) {
                list.add(comment);
            }
        }
        list.sort(Comparator.comparingLong((FanComment c) -> c.createdAt).thenComparingLong(c -> c.id).reversed());
        return list;
    }

    /** The number of comments (not replies) on a post. */
    public synchronized int fanCommentCount(long postId) {
        int count = 0;
        for (FanComment comment : fanComments.values()) {
            if (comment.postId == postId && comment.commentId == 0) {
                count++;
            }
        }
        return count;
    }

    /** Removes a comment with its replies, or one reply; false when there is none. */
    public synchronized boolean deleteFanComment(long id) {
        if (fanComments.remove(id) == null) {
            return false;
        }
        fanComments.values().removeIf(reply -> reply.commentId == id);
        return true;
    }

    public synchronized void hideFanPost(long memberId, long postId) {
        hiddenFanPosts.computeIfAbsent(memberId, id -> new HashSet<>()).add(postId);
    }

    public synchronized Set<Long> hiddenFanPosts(long memberId) {
        Set<Long> hidden = hiddenFanPosts.get(memberId);
        return hidden == null ? new HashSet<>() : new HashSet<>(hidden);
    }

    public synchronized void unhideAllFanPosts(long memberId) {
        hiddenFanPosts.remove(memberId);
    }

    public synchronized void blockMember(long memberId, long blockedId) {
        blockedMembers.computeIfAbsent(memberId, id -> new HashSet<>()).add(blockedId);
    }

    public synchronized boolean isBlocked(long memberId, long otherId) {
        Set<Long> blocked = blockedMembers.get(memberId);
        return blocked != null && blocked.contains(otherId);
    }

    /**
     * A member gives superstars on a fan post to a member (often themselves), paid with 10
     * hearts a star. False, with nothing changed, when their hearts do not cover it.
     */
    public synchronized boolean boostFanPost(long postId, Member giver, long targetId, int stars) {
        if (giver.hearts < stars * 10) {
            return false;
        }
        giver.hearts -= stars * 10;
        fanPosts.get(postId).superstars.merge(targetId, stars, Integer::sum);
        return true;
    }

    /** The superstars a member has been given on a fan post. */
    public synchronized int fanSuperstars(long postId, long memberId) {
        Integer stars = fanPosts.get(postId).superstars.get(memberId);
        return stars == null ? 0 : stars;
    }

    /** All superstars given on a fan post. */
    public synchronized int fanSuperstarCount(long postId) {
        int sum = 0;
        for (int stars : fanPosts.get(postId).superstars.values()) {
            sum += stars;
        }
        return sum;
    }

    /** The members given superstars on a fan post, most first (earlier first on a tie). */
    public synchronized List<Long> fanTopFans(long postId) {
        Map<Long, Integer> superstars = fanPosts.get(postId).superstars;
        List<Long> ids = new ArrayList<>(superstars.keySet());
        ids.sort((a, b) -> Integer.compare(superstars.get(b), superstars.get(a)));
        return ids;
    }

    // The members' inboxes (InboxHandler): what others did on their fan posts.
    public static final class InboxMessage {
        public final long messageId;
        public final long memberId;
        public final Set<String> labels = new LinkedHashSet<>();
        public final String content;
        public final long postId;
        public final long createTime;

        InboxMessage(long messageId, long memberId, String label, String content, long postId, long createTime) {
            this.messageId = messageId;
            this.memberId = memberId;
            this.labels.add(label);
            this.content = content;
            this.postId = postId;
            this.createTime = createTime;
        }
    }

    private final List<InboxMessage> inbox = new ArrayList<>();
    /** When each member last opened the Action tab (activityRead). */
    public final Map<Long, Long> activityReadAt = new HashMap<>();

    /** Tells the post's author what another member did on it; label is "activity" or "boost". */
    public synchronized void notifyAuthor(long postId, long actorId, String label, String content) {
        FanPost post = fanPosts.get(postId);
        if (post != null && post.authorId != actorId) {
            inbox.add(new InboxMessage(inbox.size() + 1, post.authorId, label, content, postId, System.currentTimeMillis()));
        }
    }

    /** A member's messages that have one of the labels, newest first. */
    public synchronized List<InboxMessage> inbox(long memberId, Set<String> labels) {
        List<InboxMessage> list = new ArrayList<>();
        for (InboxMessage message : inbox) {
            if (message.memberId == memberId && !Collections.disjoint(message.labels, labels)) {
                list.add(0, message);
            }
        }
        return list;
    }

    public synchronized InboxMessage inboxMessage(long messageId) {
        return messageId > 0 && messageId <= inbox.size() ? inbox.get((int) messageId - 1) : null;
    }

    // Realtime channels (RmsHandler).
    private final Map<Long, List<String>> userChannels = new HashMap<>();
    private final Map<String, List<String>> guestChannels = new HashMap<>();

    /** A member's realtime channels; until set, the member's own system activity channel. */
    public synchronized List<String> userChannels(long memberId) {
        List<String> channels = userChannels.get(memberId);
        return channels == null ? Collections.singletonList("SYSTEM_ACTIVITY-" + memberId) : new ArrayList<>(channels);
    }

    public synchronized void setUserChannels(long memberId, List<String> channels) {
        userChannels.put(memberId, new ArrayList<>(channels));
    }

    /** The realtime channels for guests of an app; until set, the app's system activity channel. */
    public synchronized List<String> guestChannels(String packageName) {
        List<String> channels = guestChannels.get(packageName);
        return channels == null ? Collections.singletonList("SYSTEM_ACTIVITY-" + packageName) : new ArrayList<>(channels);
    }

    public synchronized void setGuestChannels(String packageName, List<String> channels) {
        guestChannels.put(packageName, new ArrayList<>(channels));
    }
}
