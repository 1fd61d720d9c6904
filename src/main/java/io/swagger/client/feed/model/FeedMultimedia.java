/*
 * Gson holds a post's media URLs in this: a full photo, its thumbnail and a video. Nothing here
 * ties the fields to the post's PostTypeEnum, so any of the three may be null. Callers have to
 * pick the URL that fits the post's type and check it before loading.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * Media of a post.
 */
public class FeedMultimedia {
    @SerializedName("mediaPhotoUrl")
    private String mediaPhotoUrl = null;

    /**
     * This URL is separate from mediaPhotoUrl, and either one can be set without the other.
     */
    @SerializedName("mediaPhotoThumbnailUrl")
    private String mediaPhotoThumbnailUrl = null;

    @SerializedName("mediaVideoUrl")
    private String mediaVideoUrl = null;

    public String getMediaPhotoUrl() {
        return mediaPhotoUrl;
    }

    public void setMediaPhotoUrl(String mediaPhotoUrl) {
        this.mediaPhotoUrl = mediaPhotoUrl;
    }

    public String getMediaPhotoThumbnailUrl() {
        return mediaPhotoThumbnailUrl;
    }

    public void setMediaPhotoThumbnailUrl(String mediaPhotoThumbnailUrl) {
        this.mediaPhotoThumbnailUrl = mediaPhotoThumbnailUrl;
    }

    public String getMediaVideoUrl() {
        return mediaVideoUrl;
    }

    public void setMediaVideoUrl(String mediaVideoUrl) {
        this.mediaVideoUrl = mediaVideoUrl;
    }
}
