/*
 * Checks DeepLinkRouter.parse on plain strings: esc links under a810dishapatani choose a
 * Constants.UI_PAGE from their path and carry its numeric ids, while any other link gives a
 * DeepLink whose page is NONE.
 */
package mobi.quarador.music.standard.util.deeplink;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.quarador.music.aggregate.Constants;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {
    @Test
    public void linksNameTheirPageAndIds() {
        // The post id that follows feed/ comes back as an int in postId.
        DeepLink post = DeepLinkRouter.parse("esc://a810dishapatani/feed/12/");
        assertEquals(Constants.UI_PAGE.SINGLE_PAGE, post.page);
        assertEquals(12, post.postId);

        // The feed id comes first, then the comment id after comment/ and the reply id after
        // reply/, and each is read into its own field.
        DeepLink reply = DeepLinkRouter.parse("esc://a810dishapatani/feed/12/comment/40/reply/7/");
        assertEquals(Constants.UI_PAGE.REPLY_PAGE, reply.page);
        assertEquals(40, reply.commentId);
        assertEquals(7, reply.replyId);

        // A link that stops after a segment name picks the page for that level: comment/ with no
        // id gives the comment page, and feed/ alone gives the feed list.
        assertEquals(Constants.UI_PAGE.COMMENT_PAGE, DeepLinkRouter.parse("esc://a810dishapatani/feed/12/comment/").page);
        assertEquals(Constants.UI_PAGE.FEED_LIST_PAGE, DeepLinkRouter.parse("esc://a810dishapatani/feed/").page);
        assertEquals(Constants.UI_PAGE.FANFEED_SINGLE_PAGE, DeepLinkRouter.parse("esc://a810dishapatani/fanfeed/5/").page);
        assertEquals(Constants.UI_PAGE.STAR_PAGE, DeepLinkRouter.parse("esc://a810dishapatani/star/").page);
    }

    @Test
    public void webLinksAndUnknownPagesAreNone() {
        // Only the esc scheme is routed. An https link with the same path, an unknown first
        // segment such as shop, and an empty string all give a DeepLink with page NONE, never
        // null, since .page is read on each.
        assertEquals(Constants.UI_PAGE.NONE, DeepLinkRouter.parse("https://example.com/feed/12/").page);
        assertEquals(Constants.UI_PAGE.NONE, DeepLinkRouter.parse("esc://a810dishapatani/shop/1/").page);
        assertEquals(Constants.UI_PAGE.NONE, DeepLinkRouter.parse("").page);
    }
}
