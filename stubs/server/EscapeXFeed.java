/*
 * Part of the stand-in server (see StandInServer): the EscapeX actions on artist posts.
 */
package server;

final class EscapeXFeed {
    private EscapeXFeed() {
    }

    /**
     * Registers "feedDelete": the artist's account deletes the post "notzzid" with its comments;
     * {"response":true} when it did, {"response":false} for anyone else or an unknown post.
     */
    static void register(EscapeXHandler handler, Store store) {
        handler.register("feedDelete", (member, fields) -> {
            boolean deleted = member != null && member.artist
                    && store.deletePost(Long.parseLong(fields.get("notzzid")));
            return "{\"response\":" + deleted + "}";
        });
    }
}
