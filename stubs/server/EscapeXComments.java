/*
 * Part of the stand-in server (see StandInServer): the EscapeX actions on the comments of artist
 * posts, their replies, and the superstars fans give posts and commenters.
 */
package server;

import java.util.Map;

final class EscapeXComments {
    /** superStarAdd's error_code: the post is gone (the app shows post_not_exist). */
    static final int NO_POST = 14;
    /** superStarAdd's error_code: the member's hearts do not pay for the stars. */
    static final int LACK_STARS = 40;

    private EscapeXComments() {
    }

    /**
     * Registers:
     * <ul>
     * <li>"commentMsgAdd": notzz_id, then articon (a sticker file name) or message; stores the
     * comment (a sticker one with its name) and answers {"response":true,"id":commentId}.</li>
     * <li>"commentMsgDelete": commentId, optional blockUser and blockReason; the comment's author
     * or the artist deletes it, blockUser=true also blocks its author for the caller.</li>
     * <li>"commentReplyAdd": notzz_id, comment_id, comment_user_id, then articon or message;
     * answers {"response":true,"id":replyId}.</li>
     * <li>"replyMsgDelete": replyId; the reply's author or the artist deletes it.</li>
     * <li>"superStarAdd": notzz_id, like_count (stars) and boost_to_id (the member the stars go to,
     * the caller without it); 10 hearts pay a star.</li>
     * </ul>
     * A missing account, post or comment answers {"response":false,...}.
     */
    static void register(EscapeXHandler handler, Store store) {
        handler.register("commentMsgAdd", (member, fields) -> {
            Store.Post post = store.post(Long.parseLong(fields.get("notzz_id")));
            if (member == null || post == null) {
                return "{\"response\":false,\"error_msg\":\"no post\"}";
            }
            Store.Comment comment = store.addComment(post.id, member.id, text(fields), null,
                    System.currentTimeMillis());
            comment.sticker = fields.get("articon");
            return "{\"response\":true,\"id\":" + comment.id + "}";
        });
        handler.register("commentMsgDelete", (member, fields) -> {
            Store.Comment comment = store.comment(Long.parseLong(fields.get("commentId")));
            if (member == null || comment == null || !(member.id == comment.authorId || member.artist)) {
                return "{\"response\":false}";
            }
            store.deleteComment(comment.id);
            if (Boolean.parseBoolean(fields.get("blockUser"))) {
                store.blockMember(member.id, comment.authorId);
            }
            return "{\"response\":true}";
        });
        handler.register("commentReplyAdd", (member, fields) -> {
            Store.Comment comment = store.comment(Long.parseLong(fields.get("comment_id")));
            if (member == null || comment == null || comment.postId != Long.parseLong(fields.get("notzz_id"))) {
                return "{\"response\":false,\"error_msg\":\"no comment\"}";
            }
            Store.Reply reply = store.addReply(comment.id, member.id, text(fields), null,
                    System.currentTimeMillis());
            return "{\"response\":true,\"id\":" + reply.id + "}";
        });
        handler.register("replyMsgDelete", (member, fields) -> {
            Store.Reply reply = store.reply(Long.parseLong(fields.get("replyId")));
            if (member == null || reply == null || !(member.id == reply.authorId || member.artist)) {
                return "{\"response\":false}";
            }
            store.deleteReply(reply.id);
            return "{\"response\":true}";
        });
        handler.register("superStarAdd", (member, fields) -> {
            if (member == null) {
                return null;
            }
            long postId = Long.parseLong(fields.get("notzz_id"));
            int stars = Integer.parseInt(fields.get("like_count"));
            String to = fields.get("boost_to_id");
            long targetId = to == null ? member.id : Long.parseLong(to);
            synchronized (store) {
                if (store.post(postId) == null) {
                    return "{\"response\":false,\"error_code\":" + NO_POST + ",\"error_msg\":\"no post\"}";
                }
                int remaining = member.hearts / 10;
                if (remaining < stars) {
                    return "{\"response\":false,\"error_code\":" + LACK_STARS + ",\"error_msg\":\"not enough stars\""
                            + ",\"lackStar\":" + (stars - remaining) + ",\"requiredStar\":" + stars
                            + ",\"remainingStar\":" + remaining + "}";
                }
                member.hearts -= stars * 10;
                store.boost(postId, targetId, stars);
                return "{\"response\":true,\"decutStar\":" + stars + ",\"remainingStar\":" + member.hearts / 10 + "}";
            }
        });
    }

    /** The sticker's file name, else the message. */
    private static String text(Map<String, String> fields) {
        String articon = fields.get("articon");
        return articon != null && !articon.isEmpty() ? articon : fields.get("message");
    }
}
