/*
 * Mutable fields filled while a post is composed; postType keeps "Unspecified" unless it is set.
 */
package mobi.quarador.music.standard;

/**
 * What the compose screen reports with its "CreationPostTap" event: the media type, whether a
 * link was given and whether the post is for superfans only.
 */
final class PostTrackingInfo {
    String postType = "Unspecified";
    boolean hasDeepLink;
    boolean isSuperfan;
}
