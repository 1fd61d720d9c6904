/*
 * Turns a fan feed API post into the fields the fan feed list and video player read. Counts that
 * are null become 0, and the author fields stay at their defaults when the post has no user. The
 * media URLs come from the metadata JSON string, chosen by post type. Comments are kept in a list
 * the screens fill through getComments, and topFans is filled by callers.
 */
package mobi.quarador.music.standard.model;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedPost;
import io.swagger.client.fanfeed.model.FanFeedPostMeta;
import io.swagger.client.fanfeed.model.FanFeedUser;

import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.standard.video.VideoEntry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One fan feed post as the fan feed screens show it. The post's metadata holds its media:
 * "url" (the image of an image post, the video of a video or live post), "thumbnail" (a video's
 * picture) and "attachment" (a link, optional).
 */
public class FanFeedPostItem implements VideoEntry {
    public final FanFeedPost post;
    /**
     * Copied from the post; FanFeedImageListener compares it with the holder's postId.
     */
    public long id;
    /** 1 video, 2 live, 3 image. */
    public int type;
    /** The picture the list shows: the image, or a video's thumbnail. */
    public String mediaUrl;
    public String videoUrl;
    public String videoThumbnail;
    public boolean hasAttachment;
    public String attachment;
    public long authorId;
    public String authorAvatar;
    /** The author holds the superfan subscription. */
    public boolean subscribed;
    /** Epoch milliseconds. */
    public long createdTime;
    /** All superstars given on the post. */
    public int starCount;
    public int commentCount;
    /** Comments and replies together. */
    public int totalCount;
    /** The superstars the current user has on the post. */
    public int myStarCount;
    /** The post's fans by superstars, best first. */
    public List<BoostRecord> topFans = new ArrayList<>();
    /** The loaded comments, newest first. */
    private final List<FanFeedComment> comments = new ArrayList<>();

    /**
     * Expects a non-null post; its id and type are read without null checks.
     */
    public FanFeedPostItem(FanFeedPost post) {
        this.post = post;
        this.id = post.getPostId();
        this.type = post.getType();
        this.createdTime = post.getCreateTime() == null ? 0 : post.getCreateTime();
        this.starCount = post.getSuperstarCount() == null ? 0 : post.getSuperstarCount();
        this.commentCount = post.getCommentCount() == null ? 0 : post.getCommentCount();
        // Starts equal to commentCount; replies are added by later updates, and setCommentCount
        // does not change it.
        this.totalCount = commentCount;
        FanFeedUser author = post.getUser();
        if (author != null) {
            authorId = author.getMemberAppProfileId();
            authorAvatar = author.getUserIcon();
            // Boolean.TRUE.equals treats a null superfan flag as false.
            subscribed = Boolean.TRUE.equals(author.getIsSuperfan());
        }
        FanFeedPostMeta meta = post.getMeta();
        // Left at 0 when the meta or its count is missing.
        if (meta != null && meta.getSelfSuperstarCount() != null) {
            myStarCount = meta.getSelfSuperstarCount();
        }
        if (post.getMetadata() != null) {
            try {
                JSONObject metadata = new JSONObject(post.getMetadata());
                // optString with a null fallback leaves a missing key as null rather than an empty
                // string.
                String url = metadata.optString("url", null);
                // Types 1 and 2 are videos: the list shows the thumbnail and the player uses url.
                // For example, a type 3 post with a url gets it as mediaUrl, and videoUrl stays
                // null.
                if (type == 1 || type == 2) {
                    videoUrl = url;
                    videoThumbnail = metadata.optString("thumbnail", null);
                    mediaUrl = videoThumbnail;
                } else {
                    mediaUrl = url;
                }
                attachment = metadata.optString("attachment", null);
                // hasAttachment follows from whether the attachment key was present.
                hasAttachment = attachment != null;
            } catch (JSONException e) {
                // A post without readable metadata shows its text only.
            }
        }
    }

    public String getDescription() {
        return post.getArticle();
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<FanFeedComment> getComments() {
        // Returns the live list, so callers add and clear comments on the item itself.
        return comments;
    }

    @Override
    public String getVideoUrl() {
        return videoUrl;
    }
}
