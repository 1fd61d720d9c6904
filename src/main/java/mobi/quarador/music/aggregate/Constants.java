package mobi.quarador.music.aggregate;

import android.text.TextUtils;

import mobi.quarador.music.standard.ApiUrls;

public final class Constants {
    /**
     * The match can be anywhere in the string, so any text containing "spotify:track" passes. Null
     * or empty gives false.
     */
    public static boolean isSpotifyTrack(String str) {
        return !TextUtils.isEmpty(str) && str.contains("spotify:track");
    }

    /**
     * SoundCloud's API, on the server of R.string.server_url like every host the app talks to. It
     * answers /resolve.json and serves the streams.
     */
    public static String soundCloudApiHost() {
        return ApiUrls.getBaseUrl() + "/soundcloud";
    }

    /** A SoundCloud play link, or a link on SoundCloud's API host. */
    public static boolean isSoundCloudUrl(String str) {
        return !TextUtils.isEmpty(str) && (str.startsWith("http://soundcloud.com") || str.startsWith("https://soundcloud.com") || str.startsWith(soundCloudApiHost()));
    }

    public static enum UI_PAGE {
        FEED_LIST_PAGE,
        SINGLE_PAGE,
        COMMENT_PAGE,
        REPLY_PAGE,
        FANFEED_LIST_PAGE,
        FANFEED_SINGLE_PAGE,
        FANFEED_COMMENT_PAGE,
        FANFEED_REPLY_PAGE,
        STAR_PAGE,
        NONE
    }
}
