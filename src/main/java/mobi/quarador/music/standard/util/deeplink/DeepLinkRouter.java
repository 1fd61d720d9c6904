/*
 * Parses app links into a DeepLink and opens the matching screen. parse reads the path segments in
 * a fixed order (area, optional post id, optional comment part, optional reply part) and picks a
 * page from what it found. open maps that page to an Intent and adds the source. The host, which
 * names the app, is never checked.
 */
package mobi.quarador.music.standard.util.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tracking.Property;

import java.util.List;

import mobi.quarador.music.aggregate.Constants;
import mobi.quarador.music.standard.MainActivity;

/**
 * Reads and opens the app's links, esc://&lt;app&gt;/&lt;area&gt;/[&lt;postId&gt;/][comment/[&lt;commentId&gt;/]][reply/&lt;replyId&gt;/],
 * where the area is feed (the artist's feed), fanfeed or star (the fan board).
 */
public final class DeepLinkRouter {
    public static final String SCHEME = "esc";

    private DeepLinkRouter() {
    }

    /** The link's page; NONE for anything that is not an app link to a known page. */
    public static DeepLink parse(String link) {
        DeepLink deepLink = new DeepLink();
        deepLink.url = link;
        if (TextUtils.isEmpty(link)) {
            return deepLink;
        }
        Uri uri = Uri.parse(link.trim());
        List<String> segments = uri.getPathSegments();
        if (!SCHEME.equalsIgnoreCase(uri.getScheme()) || segments.isEmpty()) {
            return deepLink;
        }
        String area = segments.get(0);
        // The star area ignores any further segments.
        if ("star".equals(area)) {
            deepLink.page = Constants.UI_PAGE.STAR_PAGE;
            return deepLink;
        }
        boolean fanFeed = "fanfeed".equals(area);
        if (!fanFeed && !"feed".equals(area)) {
            return deepLink;
        }
        int i = 1;
        // The post id is optional, and the segment after the area must be all digits to count as
        // one.
        if (i < segments.size() && isNumber(segments.get(i))) {
            deepLink.postId = Long.parseLong(segments.get(i++));
        }
        boolean comment = false;
        // A comment part is recognised even without a post id, but the page decision below then
        // still picks the list page.
        if (i < segments.size() && "comment".equals(segments.get(i))) {
            comment = true;
            i++;
            if (i < segments.size() && isNumber(segments.get(i))) {
                deepLink.commentId = Long.parseLong(segments.get(i++));
            }
        }
        boolean reply = false;
        if (i < segments.size() && "reply".equals(segments.get(i))) {
            reply = true;
            i++;
            if (i < segments.size() && isNumber(segments.get(i))) {
                // The index is not advanced, because nothing is read after the reply id.
                deepLink.replyId = Long.parseLong(segments.get(i));
            }
        }
        // The checks run in a fixed order: no post id gives the list page; otherwise reply beats
        // comment, and comment beats the single post. feed/5/comment/7/reply/9 gives the reply
        // page.
        if (deepLink.postId <= 0) {
            deepLink.page = fanFeed ? Constants.UI_PAGE.FANFEED_LIST_PAGE : Constants.UI_PAGE.FEED_LIST_PAGE;
        } else if (reply) {
            deepLink.page = fanFeed ? Constants.UI_PAGE.FANFEED_REPLY_PAGE : Constants.UI_PAGE.REPLY_PAGE;
        } else if (comment) {
            deepLink.page = fanFeed ? Constants.UI_PAGE.FANFEED_COMMENT_PAGE : Constants.UI_PAGE.COMMENT_PAGE;
        } else {
            deepLink.page = fanFeed ? Constants.UI_PAGE.FANFEED_SINGLE_PAGE : Constants.UI_PAGE.SINGLE_PAGE;
        }
        return deepLink;
    }

    private static boolean isNumber(String segment) {
        // At most 18 digits always fit in a long, so parseLong cannot overflow. "0" matches, and a
        // post id of 0 gives the list page.
        return segment.matches("\\d{1,18}");
    }

    /**
     * Opens the link's page, telling it the source ("source" extra). List pages open the main
     * screen with the link; a post opens its page, its comments (also for a reply) its comment
     * page; the star page opens the fan board. NONE opens nothing.
     */
    public static void open(Context context, DeepLink deepLink, Property.PVSource source) {
        Intent intent;
        switch (deepLink.page) {
            case FEED_LIST_PAGE:
            case FANFEED_LIST_PAGE:
                intent = new Intent(context, MainActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                // List pages pass the original link as the intent's data for the main screen to
                // read.
                intent.setData(Uri.parse(deepLink.url));
                break;
            case SINGLE_PAGE:
                intent = screen(context, "NotzzSinglePageActivity").putExtra("postId", deepLink.postId);
                break;
            case COMMENT_PAGE:
            case REPLY_PAGE:
                // Only the post id is passed; the comment and reply ids are not.
                intent = screen(context, "CommentActivity").putExtra("postId", deepLink.postId);
                break;
            case FANFEED_SINGLE_PAGE:
            case FANFEED_COMMENT_PAGE:
            case FANFEED_REPLY_PAGE:
                // All three fan feed pages open the same screen, with the post id as the fanFeedId
                // extra.
                intent = screen(context, "FanFeedCommentActivity").putExtra("fanFeedId", deepLink.postId);
                break;
            case STAR_PAGE:
                intent = screen(context, "FanBoardActivity");
                break;
            default:
                return;
        }
        // The source is passed as its enum constant name.
        intent.putExtra("source", source.name());
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK on Android.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A screen of the standard package, started by name so the router needs none of them to build. */
    private static Intent screen(Context context, String name) {
        // A class name that does not exist fails only when startActivity runs, with
        // ActivityNotFoundException.
        return new Intent().setClassName(context, "mobi.quarador.music.standard." + name);
    }
}
