/*
 * Part of the stand-in server (see StandInServer): the fan board. The EscapeX action
 * "fanboardQuery" answers the calling member's own place; GET /escapex/fanboard/<env>/<app>.json
 * answers the board. Both rank the members by the superstars they have given the artist's posts,
 * so every boost changes the board.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class EscapeXFanBoard implements HttpHandler {
    /** How many fans the board lists. */
    static final int LIST_SIZE = 10;

    private final Store store;

    EscapeXFanBoard(Store store) {
        this.store = store;
    }

    /**
     * Registers "fanboardQuery": {"userBoard": the caller's entry}, an empty entry when the caller
     * has given no superstars or is unknown.
     */
    static void register(EscapeXHandler handler, Store store) {
        handler.register("fanboardQuery", (member, fields) -> {
            Map<String, Object> userBoard = new LinkedHashMap<>();
            if (member != null) {
                List<Store.Member> ranking = new ArrayList<>();
                List<Integer> scores = new ArrayList<>();
                rank(store, ranking, scores);
                int place = ranking.indexOf(member);
                if (place >= 0) {
                    // The app's own member has a sign-in picture (an absolute URL) or none.
                    userBoard = entry(member, place + 1, scores.get(place), member.picture);
                }
            }
            return Exchange.GSON.toJson(Collections.singletonMap("userBoard", userBoard));
        });
    }

    /** {"fanboard": [the first LIST_SIZE entries]} */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (!"GET".equals(exchange.getRequestMethod()) || path.length != 5 || !path[4].endsWith(".json")) {
            Exchange.text(exchange, 404, "Not found");
            return;
        }
        List<Store.Member> ranking = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        rank(store, ranking, scores);
        List<Map<String, Object>> fanboard = new ArrayList<>();
        for (int i = 0; i < ranking.size() && i < LIST_SIZE; i++) {
            Store.Member member = ranking.get(i);
            fanboard.add(entry(member, i + 1, scores.get(i), Rest.url(exchange, member.picture)));
        }
        Exchange.json(exchange, 200, Collections.singletonMap("fanboard", fanboard));
    }

    /**
     * Fills ranking with the members who have given superstars, most first (on a tie, the member
     * who joined first), and scores with their superstar totals.
     */
    static void rank(Store store, List<Store.Member> ranking, List<Integer> scores) {
        Map<Long, Integer> stars = new LinkedHashMap<>();
        synchronized (store) {
            for (Store.Post post : store.posts()) {
                for (long memberId : store.starUsers(post.id)) {
                    stars.merge(memberId, store.boosted(post.id, memberId), Integer::sum);
                }
            }
            List<Long> ids = new ArrayList<>(stars.keySet());
            ids.sort((a, b) -> stars.get(a).equals(stars.get(b)) ? Long.compare(a, b)
                    : Integer.compare(stars.get(b), stars.get(a)));
            for (long id : ids) {
                ranking.add(store.member(id));
                scores.add(stars.get(id));
            }
        }
    }

    /** One fan as the app's FanBoardTask reads it; absent fields read as its defaults. */
    private static Map<String, Object> entry(Store.Member member, int rank, int score, String icon) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("nick_name", member.nickName);
        entry.put("rank", rank);
        entry.put("user_icon", icon);
        entry.put("board_score", score);
        if (member.identity != null) {
            // identity is "provider:userId"
            entry.put("social_id", member.identity.substring(member.identity.indexOf(':') + 1));
            entry.put("social_type", member.idProvider);
        }
        return entry;
    }
}
