/*
 * Loads a fan leaderboard on the thread that runs this TimerTask and hands the parsed entries to
 * the callback. run first fetches the board list, then the user info, and copies that info's
 * userBoard into the list JSON. If either response is null, nothing is delivered. parseBoard then
 * turns each non-empty fanboard item into a FanBoardEntry and appends the user's own entry last.
 * Any exception, JSON errors included, is only logged, so the callback is not invoked on failure.
 */
package mobi.quarador.music.standard.util.tasks;

import android.util.Log;

import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;
import mobi.quarador.music.standard.util.board.FanBoardEntry;
import mobi.quarador.music.standard.util.subscribe.FanBoardListener;

public class FanBoardTask extends TimerTask {
    private static final String TAG = "e";
    FanBoardListener callback = null;
    String label = "";
    String region = "";

    public FanBoardTask(String label, String region, FanBoardListener callback) {
        this.label = label;
        this.region = region;
        this.callback = callback;
    }

    private static ArrayList<FanBoardEntry> parseBoard(JSONObject board) throws JSONException {
        ArrayList<FanBoardEntry> entries = new ArrayList<>();
        JSONArray fanboard = board.getJSONArray("fanboard");
        for (int i = 0; i < fanboard.length(); i++) {
            JSONObject item = fanboard.getJSONObject(i);
            // Empty objects are skipped, so the list can be shorter than the array.
            if (item.length() > 0) {
                entries.add(parseEntry(item));
            }
        }
        // run always puts this key; getJSONObject throws if its value is not an object, and run
        // catches and logs that.
        JSONObject userBoard = board.getJSONObject("userBoard");
        if (userBoard.length() > 0) {
            entries.add(parseEntry(userBoard));
        }
        return entries;
    }

    private static FanBoardEntry parseEntry(JSONObject item) throws JSONException {
        FanBoardEntry entry = new FanBoardEntry();
        // isNull is true for both missing and null keys, so absent fields get defaults: "new
        // user", rank 99, score 0, or empty strings.
        entry.nickName = item.isNull("nick_name") ? "new user" : item.getString("nick_name");
        entry.rank = item.isNull("rank") ? 99 : item.getInt("rank");
        entry.userIcon = item.isNull("user_icon") ? "" : item.getString("user_icon");
        entry.boardScore = item.isNull("board_score") ? 0 : item.getInt("board_score");
        entry.socialId = item.isNull("social_id") ? "" : item.getString("social_id");
        entry.socialType = item.isNull("social_type") ? "" : item.getString("social_type");
        return entry;
    }

    @Override
    public void run() {
        JSONObject board;
        try {
            String fanboardList = EscapeXApi.getFanboardList(ApiUrls.getEnvironment(), SysApplication.shortPackageName);
            if (fanboardList != null) {
                board = new JSONObject(fanboardList);
                String fanboardInfo = EscapeXApi.getFanboardInfo();
                if (fanboardInfo != null) {
                    // get throws when the info lacks userBoard, which aborts the whole load in the
                    // catch below.
                    board.put("userBoard", new JSONObject(fanboardInfo).get("userBoard"));
                } else {
                    board = null;
                }
            } else {
                board = null;
            }
            if (board != null) {
                // The callback runs on the thread executing run, not necessarily the main thread.
                this.callback.onFanBoardLoaded(parseBoard(board));
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e);
        }
    }
}
