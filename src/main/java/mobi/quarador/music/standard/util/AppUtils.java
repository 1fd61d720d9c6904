/*
 * Static helpers shared by the feed screens. They turn server models into display items and boost
 * records, classify and share links, build bold author spans, turn the heart balance held by the
 * application into superstar counts, and store boost records in the application. Many read global
 * state from SysApplication, such as the signed-in user id and the heart manager, so their results
 * change when that state does.
 */
package mobi.quarador.music.standard.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.swagger.client.fanfeed.model.FanFeedPost;
import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedStarUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.aggregate.Constants;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.model.FanFeedPostItem;
import mobi.quarador.music.standard.model.FeedPostItem;
import mobi.quarador.music.standard.util.deeplink.DeepLinkRouter;

/**
 * Conversions and counts the screens share.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /** A record of the user's boosts, to be filled in with the post and comment. */
    public static BoostRecord toBoostRecord(FeedStarUser user) {
        BoostRecord record = new BoostRecord();
        record.userId = user.getUserId();
        record.displayName = user.getDisplayName();
        record.portraitUrl = user.getPortraitUrl();
        // A missing boost count from the server becomes 0.
        record.boostCount = user.getBoosted() == null ? 0 : user.getBoosted();
        // Boolean.TRUE.equals treats a null superFan as not a superfan.
        record.badgeType = Boolean.TRUE.equals(user.getSuperFan()) ? BoostRecord.BADGE_SUPER_FAN : BoostRecord.BADGE_NONE;
        return record;
    }

    /**
     * The fan posts the feed can show: video, live and image posts. start is the page's offset
     * in the feed.
     */
    public static List<FanFeedPostItem> toFeedPosts(int start, List<FanFeedPost> posts) {
        // A null page gives null, not an empty list, so callers must check for it.
        if (posts == null) {
            return null;
        }
        List<FanFeedPostItem> feedPosts = new ArrayList<>();
        for (FanFeedPost post : posts) {
            Integer type = post.getType();
            // Missing types and types outside 1..3 are dropped; e.g. types [1, 4, null, 3] give
            // two items.
            if (type != null && type >= 1 && type <= 3) {
                feedPosts.add(new FanFeedPostItem(post));
            }
        }
        return feedPosts;
    }

    /**
     * Height over width of a post's media before it has loaded. The feed does not send media
     * sizes, so every post, and a missing one, starts at 4:3; the loaded image sets the real one.
     */
    public static float getAspectRatio(FeedPostItem post) {
        return 0.75f;
    }

    /** An http or https link, in any case ("Http://" too). */
    public static boolean isWebLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        // The link is trimmed first, so leading spaces still match. Locale.ROOT keeps lower-casing
        // the same in every locale, a Turkish one included.
        String lower = link.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** A link in the app's own scheme, opened inside the app. */
    public static boolean isAppDeepLink(String link) {
        // Uses the same trim and lower-casing as isWebLink, matched against the router's scheme
        // followed by "://".
        return !TextUtils.isEmpty(link) && link.trim().toLowerCase(Locale.ROOT)
                .startsWith(DeepLinkRouter.SCHEME + "://");
    }

    /** Whether a post's link gets a "Go" button: a web link or an app link. */
    public static boolean hasCallToAction(String link) {
        return isWebLink(link) || isAppDeepLink(link);
    }

    /** An app link to a fan feed page. */
    public static boolean isFanFeedLink(String link) {
        if (!isAppDeepLink(link)) {
            return false;
        }
        // Reached only for app links. Any page other than the four fan feed pages gives false.
        Constants.UI_PAGE page = DeepLinkRouter.parse(link).page;
        return page == Constants.UI_PAGE.FANFEED_LIST_PAGE || page == Constants.UI_PAGE.FANFEED_SINGLE_PAGE
                || page == Constants.UI_PAGE.FANFEED_COMMENT_PAGE || page == Constants.UI_PAGE.FANFEED_REPLY_PAGE;
    }

    /**
     * Whether a user's superfan badge shows. The current user's follows what this device knows
     * of their subscription, which a purchase changes before the server's lists do.
     */
    public static boolean isBadgeVisible(int badgeType, long userId) {
        // An id of 0 or below never counts as the current user, so it falls back to badgeType.
        if (userId > 0 && userId == SysApplication.userId) {
            return SysApplication.getInstance().isMyBadgeVisible();
        }
        return badgeType == BoostRecord.BADGE_SUPER_FAN;
    }

    /** Offers the link to the apps that share text. */
    public static void shareLink(Activity activity, String link) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, link);
        // createChooser always shows the picker, even when the user has a default app for sending
        // text.
        activity.startActivity(Intent.createChooser(send, null));
    }

    /** The author's name in bold, then the text after a space; an empty text leaves the name alone. */
    public static CharSequence formatAuthorText(String author, String text) {
        // A null author becomes an empty bold run.
        SpannableStringBuilder builder = new SpannableStringBuilder(author == null ? "" : author);
        // The bold span covers only the name, and EXCLUSIVE_EXCLUSIVE keeps appended text outside
        // it; e.g. author "x" and text "hi" give "x hi", with only "x" bold.
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(text)) {
            builder.append(' ').append(text);
        }
        return builder;
    }

    /** A mention ("@name") as the compose screen shows it before the text: in bold. */
    public static CharSequence formatMention(String mention) {
        return formatAuthorText(mention, null);
    }

    /** The name a comment shows: the artist's own name for the artist, else the user's name, or their id without one. */
    public static String getAuthorDisplayName(Boolean artist, long userId, String displayName) {
        if (Boolean.TRUE.equals(artist)) {
            // The artist's name comes from a string resource, not from displayName.
            return SysApplication.getInstance().getString(R.string.notzz_name);
        }
        // A null or empty display name falls back to the numeric id; e.g. id 42 shows "42".
        return TextUtils.isEmpty(displayName) ? String.valueOf(userId) : displayName;
    }

    // ---- the fan feed and its boosts ----

    public static FanFeedPostItem toFeedPost(FanFeedPost post) {
        return new FanFeedPostItem(post);
    }

    /** A count as the lists show it ("1.2K"); signed puts a "+" before it, as boost options do. */
    public static String formatCount(int count, boolean signed) {
        // The number format itself is HtmlUtils.formatCount's; signed only adds the plus in front.
        return (signed ? "+" : "") + HtmlUtils.formatCount(count);
    }

    /** The options popup of the boost button, made from superstar_boost_popup. */
    public static PopupWindow createBoostPopup(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.superstar_boost_popup, null);
        // The last argument makes the popup focusable, so it receives key events such as back.
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        return popup;
    }

    /** The superstars of the post's top fan; 0 without fans. */
    public static int getTotalIntegral(FanFeedPostItem post) {
        int top = 0;
        // topFans must not be null; an empty list leaves 0.
        for (BoostRecord record : post.topFans) {
            top = Math.max(top, record.boostCount);
        }
        return top;
    }

    /**
     * The superstars a user with myStars needs to pass the top fan's topStars and be first; 0
     * when they are first already.
     */
    public static int getBoostCount(int topStars, long userId, int myStars) {
        // E.g. top 50 and mine 20 give 31; mine 50 gives 0, since a tie counts as first; top 0 and
        // mine 0 give 1, since a user with no stars is never first.
        return myStars >= topStars && myStars > 0 ? 0 : topStars - myStars + 1;
    }

    /** All the superstars the user's hearts buy, 10 hearts a star. */
    public static int getTipCount() {
        // The division rounds down, e.g. 57 hearts buy 5 stars.
        return (int) (SysApplication.getInstance().heartManager.getHearts() / 10);
    }

    /** The superstars that make the user the post's top fan: what an auto-boost gives. */
    public static int getPostBoostCount(FanFeedPostItem post, long userId, int myStars) {
        return getBoostCount(getTotalIntegral(post), userId, myStars);
    }

    /** Whether the user's hearts pay for this many superstars, 10 hearts a star. */
    public static boolean canAfford(int stars) {
        // E.g. 3 stars need 30 hearts, and a balance of exactly 30 is enough.
        return SysApplication.getInstance().heartManager.getHearts() >= stars * 10;
    }

    /**
     * Puts a post's records in rank order, most superstars first (earlier first on a tie), and
     * keeps each in the application's records of the feed (0) or the fan feed (1).
     */
    public static void persistRecords(List<BoostRecord> records, boolean feed) {
        // b is compared before a, giving descending order. Collections.sort is stable, which keeps
        // earlier records ahead on a tie. The caller's list is reordered in place.
        Collections.sort(records, (a, b) -> Integer.compare(b.boostCount, a.boostCount));
        for (BoostRecord record : records) {
            // Each record is stored under its own postId and userId, in rank order.
            SysApplication.getInstance().putBoostRecord(feed ? 0 : 1, record.postId, record.userId, record);
        }
    }

    /** The picture of a post's author, as the server sent it. */
    public static String getAvatarUrl(boolean isArtist, long userId, String avatarUrl) {
        // Only null is replaced, with an empty string; any other value is returned as given.
        return avatarUrl == null ? "" : avatarUrl;
    }

    // ---- the artist feed's comments and boosts ----

    /** The signed-in user as the author of a comment or reply they just sent on the post. */
    public static FeedStarUser createAuthor(long postId) {
        SysApplication app = SysApplication.getInstance();
        // The nickname is the one saved on this device, empty if none was saved.
        FeedStarUser author = new FeedStarUser()
                .userId(SysApplication.userId)
                .displayName(PreferenceManager.getDefaultSharedPreferences(app).getString("myNickName", ""))
                .portraitUrl(app.getMyAvatarUrl())
                .superFan(app.premiumUser);
        author.setArtist(app.isArtist);
        FeedPostItem post = app.getPost(postId);
        // The boost count is copied from the cached post's entry for the current user; with no
        // cached post or no such entry it is 0.
        author.setBoosted(post != null && post.getMe() != null ? post.getMe().getBoosted() : 0);
        return author;
    }

    /**
     * The text of a comment or reply just sent: the sticker's file name, else the message. A
     * sticker is also named as a STICKER macro argument, as the server lists it.
     */
    public static FeedMessageContext createReplyContext(String articon, String message) {
        // A sticker wins over the message: when both are given, the message text is dropped.
        FeedMessageContext context = new FeedMessageContext().message(TextUtils.isEmpty(articon) ? message : articon);
        if (!TextUtils.isEmpty(articon)) {
            Map<String, Object> sticker = new HashMap<>();
            sticker.put("type", "STICKER");
            sticker.put("value", articon);
            Map<String, Object> arguments = new HashMap<>();
            arguments.put("sticker", sticker);
            context.setMacroArguments(arguments);
        }
        return context;
    }

    /** The superstars of the post's top fan; 0 without fans. */
    public static int getPostBoostInfo(FeedPostItem post) {
        int top = 0;
        // Takes the same maximum as getTotalIntegral, but over the boost records of an artist feed
        // post.
        for (BoostRecord record : post.getBoostRecords()) {
            top = Math.max(top, record.boostCount);
        }
        return top;
    }

    /** The superstars that make a user with myStars the post's top fan (see getBoostCount). */
    public static int getResidualGiantCredit(int topStars, long userId, int myStars) {
        return getBoostCount(topStars, userId, myStars);
    }

    /** All the superstars the user's hearts buy (see getTipCount). */
    public static int getResidualSuperCredit() {
        return getTipCount();
    }

    /** Explains superstars after the user's first one; a tap on it, or OK, goes to listener. */
    public static void showSuperstarExplain(Activity activity, View.OnClickListener listener) {
        TextView message = new TextView(activity);
        // 20 dp of padding on the top and sides and none at the bottom, above the dialog's
        // buttons.
        int padding = SysApplication.getInstance().dpToPx(20);
        message.setPadding(padding, padding, padding, 0);
        message.setText(R.string.superstar_explain);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(message)
                .setPositiveButton(R.string.ok, (d, which) -> listener.onClick(message))
                .show();
        // The click handler is set after show() because it needs the dialog to dismiss it; the OK
        // button dismisses the dialog on its own.
        message.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick(v);
        });
    }

    /** A purchase of hearts made from a boost, by the screen it was made on. */
    public static void trackPurchase(String source) {
        // Logged under the event name IapSuccess, with the source as its only property.
        SysApplication.getInstance().tracker.track("IapSuccess", new Property().setSource(source));
    }
}
