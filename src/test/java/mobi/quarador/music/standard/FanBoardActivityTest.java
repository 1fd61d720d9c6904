/*
 * Robolectric tests that open the fan board against a local StandInServer and compare the ranking
 * it shows with one rebuilt from the server's own store. A fresh server is started before each
 * test and stopped after it, so star counts added by one test never reach the next. openBoard
 * polls until loading is done. starsGiven totals each member's boosts over every post, and the
 * tests check the adapter's entries and the first rendered row against that total.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quarador.android.a810dishapatani.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.Launch;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.standard.util.board.FanBoardEntry;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FanBoardActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The server has to be listening on StandInServer.PORT before Launch.launch runs, so the
        // app's first requests reach it.
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the board and waits until its load has been shown. */
    private FanBoardActivity openBoard() {
        FanBoardActivity board = (FanBoardActivity) Launch.follow(
                new Intent(RuntimeEnvironment.getApplication(), FanBoardActivity.class));
        // Polls at most 50 times with 100 ms settles, about five seconds, until the progress bar
        // is GONE; the assertion below turns a load that never finishes into a failure instead of
        // a silent return.
        for (int i = 0; i < 50 && board.findViewById(R.id.progressBar).getVisibility() != View.GONE; i++) {
            Launch.settle(100);
        }
        assertEquals(View.GONE, board.findViewById(R.id.progressBar).getVisibility());
        return board;
    }

    /** The superstars each member has given, from the server's posts. */
    private Map<Long, Integer> starsGiven() {
        // A LinkedHashMap only keeps iteration stable; the expected order is sorted explicitly in
        // the test.
        Map<Long, Integer> stars = new LinkedHashMap<>();
        for (Store.Post post : server.store.posts()) {
            for (long memberId : server.store.starUsers(post.id)) {
                // merge adds this post's boosts to the member's running total, so a member with 2
                // on one post and 3 on another ends at 5.
                stars.merge(memberId, server.store.boosted(post.id, memberId), Integer::sum);
            }
        }
        return stars;
    }

    /**
     * Linear search by nickname that returns the first match, or null when no entry has that name;
     * nickName is the receiver of equals, so it must not be null.
     */
    private static FanBoardEntry find(List<FanBoardEntry> entries, String nickName) {
        for (FanBoardEntry entry : entries) {
            if (nickName.equals(entry.nickName)) {
                return entry;
            }
        }
        return null;
    }

    @Test
    public void theBoardListsTheServersRankingWithRankNameAndScore() {
        Launch.launch();
        FanBoardActivity board = openBoard();

        Map<Long, Integer> stars = starsGiven();
        List<Long> expected = new ArrayList<>(stars.keySet());
        // Higher star totals come first and ties go to the lower member id; for totals {7:5, 3:5,
        // 9:8} the order is 9, 3, 7.
        expected.sort((a, b) -> stars.get(a).equals(stars.get(b)) ? Long.compare(a, b)
                : Integer.compare(stars.get(b), stars.get(a)));
        List<FanBoardEntry> items = board.adapter.items;
        assertEquals(expected.size(), items.size());
        for (int i = 0; i < expected.size(); i++) {
            Store.Member member = server.store.member(expected.get(i));
            // Ranks are expected as 1-based positions in that order, so tied members still get
            // distinct ranks.
            assertEquals(i + 1, items.get(i).rank);
            assertEquals(member.nickName, items.get(i).nickName);
            assertEquals((int) stars.get(member.id), items.get(i).boardScore);
        }

        ListView list = board.findViewById(R.id.user_scroe_listView);
        // A null convertView makes the adapter inflate a fresh row for position 0 rather than
        // reuse one.
        View first = list.getAdapter().getView(0, null, list);
        String name = server.store.member(expected.get(0)).nickName;
        assertEquals("1. " + name, ((TextView) first.findViewById(R.id.fan_nickname_textView)).getText().toString());
    }

    @Test
    public void aMembersBoostsMoveThemUpTheBoard() {
        Launch.launch();
        List<FanBoardEntry> before = new ArrayList<>(openBoard().adapter.items);
        FanBoardEntry lowest = before.get(before.size() - 1);

        // The app's member gives one more superstar than the lowest fan has, one tutorial boost
        // (one superstar) at a time.
        long postId = server.store.posts().get(0).id;
        // The loop runs boardScore + 1 times, from 0 to boardScore inclusive; if the lowest fan
        // has 4 superstars, five boosts are sent.
        for (int i = 0; i <= lowest.boardScore; i++) {
            // The callbacks are empty because the outcome is checked in the server's store, not
            // through the API result.
            ApiCenter.getInstance().getFeedApi().getBoostTutorial(postId, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onFailure(Object result) {
                }
            });
            // Settling after each request lets each boost reach the server before the next is
            // sent.
            Launch.settle(500);
        }
        Store.Member me = server.store.memberForTicket(ApiCenter.getInstance().getAccessToken());
        assertNotNull(me);
        // A member without a nickname is looked up as "new user"; the member must be missing from
        // the board before the boosts.
        assertNull(find(before, me.nickName == null ? "new user" : me.nickName));

        List<FanBoardEntry> after = openBoard().adapter.items;
        // The list, then the member's own entry.
        FanBoardEntry mine = after.get(after.size() - 1);
        // With one star more than the lowest fan, the member takes that fan's old rank and the fan
        // drops one place.
        assertEquals(lowest.rank, mine.rank);
        assertEquals(lowest.boardScore + 1, mine.boardScore);
        // The member's own entry must also match the entry at index rank - 1 in the ranking part
        // of the list.
        assertEquals(mine.rank, after.get(mine.rank - 1).rank);
        assertEquals(mine.boardScore, after.get(mine.rank - 1).boardScore);
        assertEquals(lowest.rank + 1, find(after, lowest.nickName).rank);
    }
}
