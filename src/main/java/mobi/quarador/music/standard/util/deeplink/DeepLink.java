/*
 * The result of parsing an app link: the page defaults to NONE and the ids to 0 until the parser
 * fills them.
 */
package mobi.quarador.music.standard.util.deeplink;

import mobi.quarador.music.aggregate.Constants;

/**
 * A parsed app link: the page it names and the ids in it (0 when absent).
 */
public final class DeepLink {
    public Constants.UI_PAGE page = Constants.UI_PAGE.NONE;
    public long postId;
    public long commentId;
    public long replyId;
    /** The link as it was given. */
    public String url;
}
