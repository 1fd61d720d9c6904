/*
 * FeedPostTask accepts only PHOTO and EMOJIS; NONE and VIDEO fail there.
 */
package mobi.quarador.music.escapexAPI;

/**
 * What a composed artist feed post carries: nothing yet, a photo, a sticker or a video.
 */
public enum FeedPostType {
    NONE,
    PHOTO,
    EMOJIS,
    VIDEO
}
