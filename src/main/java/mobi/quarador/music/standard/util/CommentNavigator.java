/*
 * Builds intents for the app's screens and starts them from the given activity. Screens in the
 * standard package are started by class name through screen, and everything else by class. The
 * entry type is passed in two forms: navigate and openHistory put the enum itself, while openLogin
 * puts its ordinal. Each receiving screen must read the form it is given. Given extras are always
 * added after the fixed ones.
 */
package mobi.quarador.music.standard.util;

import android.app.Activity;
import android.content.Intent;

import io.swagger.client.feed.model.FeedComment;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.CentralizeLoginActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.FeedPostItem;
import mobi.quarador.music.standard.util.extendobject.ExtraMap;

/**
 * Opens the app's screens, telling each where it was entered from.
 */
public final class CommentNavigator {
    public static final String EXTRA_ENTRY_TYPE = "EXTRA_ENTRY_TYPE";

    private CommentNavigator() {
    }

    public static void navigate(Activity activity, Class<? extends Activity> target, ApiCenter.EntryType entryType) {
        Intent intent = new Intent(activity, target);
        // The enum is put as a Serializable, not as an int.
        intent.putExtra(EXTRA_ENTRY_TYPE, entryType);
        activity.startActivity(intent);
    }

    public static void openActivity(Activity activity, Class<? extends Activity> target, ApiCenter.EntryType entryType) {
        // Same as navigate; it adds nothing of its own.
        navigate(activity, target, entryType);
    }

    /**
     * Opens the comments of a post (extra postId, then the given extras). The post becomes the
     * application's current post, so the comment screen finds it without loading it again.
     */
    public static void openPost(Activity activity, FeedPostItem post, ExtraMap extras) {
        // Set before the activity starts, so the value is already in place when the comment screen
        // opens.
        SysApplication.getInstance().currentPost = post;
        Intent intent = screen(activity, "CommentActivity");
        // Cast to long so the extra is a long; the receiver has to read a long, not an int.
        intent.putExtra("postId", (long) post.getPostId());
        if (extras != null) {
            // Added after postId, so an extras entry under the same key would replace it.
            extras.putInto(intent);
        }
        activity.startActivity(intent);
    }

    /** Opens the login screen; the entry type goes as its ordinal, as that screen reads it. */
    public static void openLogin(Activity activity, ApiCenter.EntryType entryType, ExtraMap extras) {
        Intent intent = new Intent(activity, CentralizeLoginActivity.class);
        // A null entry type leaves the extra out entirely instead of putting a null.
        if (entryType != null) {
            intent.putExtra(EXTRA_ENTRY_TYPE, entryType.ordinal());
        }
        if (extras != null) {
            extras.putInto(intent);
        }
        activity.startActivity(intent);
    }

    public static void promptLogin(Activity activity, ApiCenter.EntryType entryType, ExtraMap extras) {
        openLogin(activity, entryType, extras);
    }

    /** Opens the fan board, where the fans who gave the artist's posts most superstars rank. */
    public static void openStarBoard(Activity activity, FeedPostItem post) {
        // The post argument is not used; the board opens with no extras.
        activity.startActivity(screen(activity, "FanBoardActivity"));
    }

    public static void openHistory(Activity activity, ApiCenter.EntryType entryType) {
        Intent intent = screen(activity, "HistoryActivity");
        intent.putExtra(EXTRA_ENTRY_TYPE, entryType);
        activity.startActivity(intent);
    }

    /** A screen of the standard package, started by name so this class needs none of them to build. */
    private static Intent screen(Activity activity, String name) {
        // Resolved by name when the intent starts; if no such activity is declared, startActivity
        // throws ActivityNotFoundException.
        return new Intent().setClassName(activity, "mobi.quarador.music.standard." + name);
    }

    /**
     * Opens the reply thread of a comment on an artist post (CommentReplyActivity): extras postId,
     * commentId and commentUserId (the comment's author), then the given extras (mentionUserId,
     * mentionName).
     */
    public static void navigate(Activity activity, FeedComment comment, ExtraMap extras) {
        Intent intent = screen(activity, "CommentReplyActivity");
        intent.putExtra("postId", (long) comment.getPostId());
        intent.putExtra("commentId", (long) comment.getCommentId());
        // getAuthor must not be null here, since it is used without a check.
        intent.putExtra("commentUserId", (long) comment.getAuthor().getUserId());
        if (extras != null) {
            extras.putInto(intent);
        }
        activity.startActivity(intent);
    }
}
