/*
 * Part of the stand-in server (see StandInServer): the state it keeps, in memory.
 */
package server;

import io.swagger.client.feed.model.FeedPost;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
        final Map<String, Integer> preferences = new HashMap<>();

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
    }

    public static final class Comment {
        public final long id;
        public final long postId;
        public final long authorId;
        public final String message;
        public final String locale;
        public final long createdAt;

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

    public synchronized Post post(long id) {
        return posts.get(id);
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
}
