/*
 * Rebuilds one shared list of users on each updateData call, first from the shown comments and
 * then from the entries that carry a comment, so comment authors come first. Users with no id are
 * skipped, and duplicates are found by comparing ids against every stored user.
 */
package mobi.quarador.music.standard.util.fan2fan.usertagging;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedStarUser;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.standard.model.BoostRecord;

/**
 * The users a comment screen can @mention: the authors of the comments it shows and its top
 * fans, each once, in the order met.
 */
public final class UserTaggingLocal {
    public static final UserTaggingLocal INSTANCE = new UserTaggingLocal();

    public final List<FeedStarUser> users = new ArrayList<>();

    private UserTaggingLocal() {
    }

    public void updateData(List<FeedComment> comments, List<BoostRecord> entries) {
        // Cleared first, so the list reflects only the latest data and never grows across calls.
        users.clear();
        for (FeedComment comment : comments) {
            add(comment.getAuthor());
        }
        for (BoostRecord entry : entries) {
            if (entry.comment != null) {
                add(entry.comment.getAuthor());
            }
        }
    }

    private void add(FeedStarUser user) {
        if (user == null || user.getUserId() == null) {
            return;
        }
        for (FeedStarUser known : users) {
            if (known.getUserId().equals(user.getUserId())) {
                return;
            }
        }
        users.add(user);
    }
}
