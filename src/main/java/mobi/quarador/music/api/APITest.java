/*
 * An Android activity that builds a scrolling column of buttons in code, each paired with a status
 * text, and uses them to call feed and preference endpoints through ApiCenter and time each call
 * in seconds. Get posts fills the post spinner, and the selected post id drives the three comment
 * calls. Those calls refill the comment spinner, and the selected comment id drives Get replies.
 * Calls therefore work in order: posts, then one of the comment calls, then replies; until a
 * spinner item is selected, postId and commentId stay 0. The preference buttons write 1 or 0 to
 * one key or read it back, and their callbacks do nothing with the result.
 */
package mobi.quarador.music.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetCommentsResponse;
import io.swagger.client.feed.model.FeedGetPostsResponse;
import io.swagger.client.feed.model.FeedGetRepliesResponse;
import io.swagger.client.feed.model.FeedPost;
import io.swagger.client.membership.model.MemberAppProfilePreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.model.FeedPostItem;
import mobi.quarador.music.standard.util.AppUtils;

public class APITest extends Activity {

    /**
     * Appended to on every successful Get posts and never cleared here, so it keeps growing across
     * clicks while postIds is rebuilt each time.
     */
    List<FeedPostItem> posts = new ArrayList();
    /**
     * Starts at 0 and changes only in the post spinner's selection listener, so comment and reply
     * calls made before any selection pass 0.
     */
    long postId = 0;
    /**
     * Set only by the comment spinner's selection listener and read only by the replies call.
     */
    long commentId = 0;

    private Context context;

    private LinearLayout rootLayout;

    /**
     * These lists are the adapters' backing data: ArrayAdapter wraps the given List, so callbacks
     * must clear and refill these same instances and then notify the adapter. Assigning a new list
     * would leave the spinner showing the old one.
     */
    List<String> postIds = new ArrayList<>();
    List<String> commentIds = new ArrayList<>();

    Button getPostsButton;
    Button combineCommentsButton;
    Button commentsButton;
    Button repliesButton;
    Button getPreferencesButton;
    Button setPreferencesButton;
    Button clearPreferencesButton;
    Button starUserCommentsButton;

    TextView postsStatus;
    TextView combineStatus;
    TextView commentsStatus;
    TextView starUsersStatus;
    TextView repliesStatus;
    TextView getPreferencesStatus;
    TextView setPreferencesStatus;
    TextView clearPreferencesStatus;

    Spinner postSpinner;
    Spinner commentSpinner;

    CheckBox filterCheckBox;

    ArrayAdapter<String> postAdapter;
    ArrayAdapter<String> commentAdapter;


    /**
     * Builds the whole screen without a layout resource; the order of the addView calls below is
     * the top-to-bottom order on screen. Listeners are attached only after every view they touch
     * has been created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);

        // The vertical LinearLayout is wrapped in a ScrollView so the full column stays reachable
        // on short screens.
        ScrollView sv = new ScrollView(this);
        sv.setVerticalScrollBarEnabled(true);
        sv.setHorizontalScrollBarEnabled(false);
        sv.addView(rootLayout);
        this.setContentView(sv);

        // Get posts -------------
        getPostsButton = createButton("Get posts");
        postsStatus = createTextView();
        addPair(getPostsButton, postsStatus);

        postSpinner = new Spinner(context);
        postAdapter = new ArrayAdapter(APITest.this, android.R.layout.simple_spinner_item, postIds);
        postAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        postSpinner.setAdapter(postAdapter);
        // Height is 35 dp converted to pixels; on a device with density 2.0 that is 70 px,
        // truncated by the int cast.
        postSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (35 * getDensity())));
        rootLayout.addView(postSpinner);

        // Filter checkbox -----------------
        filterCheckBox = new CheckBox(context);
        filterCheckBox.setTextSize(16);
        filterCheckBox.setText("CommentId filter : replyCount > 0");
        // Checked by default, so comments without replies are kept out of the comment spinner
        // unless the user unticks it.
        filterCheckBox.setChecked(true);
        rootLayout.addView(filterCheckBox);

        // Get combine comments -------------
        combineCommentsButton = createButton("Get combine comments");
        combineStatus = createTextView();
        addPair(combineCommentsButton, combineStatus);

        // Get comments -------------
        commentsButton = createButton("Get comments");
        commentsStatus = createTextView();
        addPair(commentsButton, commentsStatus);

        // Get star user comments -------------
        starUserCommentsButton = createButton("Get star user comments");
        starUsersStatus = createTextView();
        addPair(starUserCommentsButton, starUsersStatus);

        commentSpinner = new Spinner(context);
        commentAdapter = new ArrayAdapter(APITest.this, android.R.layout.simple_spinner_item, commentIds);
        commentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        commentSpinner.setAdapter(commentAdapter);
        commentSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (35 * getDensity())));
        rootLayout.addView(commentSpinner);

        // Get replies -----------------
        repliesButton = createButton("Get replies");
        repliesStatus = createTextView();
        addPair(repliesButton, repliesStatus);

        // Get Preferences -----------------
        getPreferencesButton = createButton("Get Preferences");
        getPreferencesStatus = createTextView();
        addPair(getPreferencesButton, getPreferencesStatus);

        // Test Set Get Clear preferences -----------------
        setPreferencesButton = createButton("Set Preferences");
        setPreferencesStatus = createTextView();
        addPair(setPreferencesButton, setPreferencesStatus);

        clearPreferencesButton = createButton("Clear Preferences");
        clearPreferencesStatus = createTextView();
        addPair(clearPreferencesButton, clearPreferencesStatus);

        getPostsButton.setOnClickListener(v -> onGetPostsClick(v));
        postSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Ids were stored with String.valueOf of the post id, so parsing the string at the
                // selected position recovers the number.
                postId = Long.parseLong(postIds.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        combineCommentsButton.setOnClickListener(v -> onCombineCommentsClick(v));

        commentsButton.setOnClickListener(v -> onCommentsClick(v));

        starUserCommentsButton.setOnClickListener(v -> onStarUserCommentsClick(v));

        commentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same round trip as the post spinner: the selected string is parsed back into the
                // id used by Get replies.
                commentId = Long.parseLong(commentIds.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        repliesButton.setOnClickListener(v -> onRepliesClick(v));

        getPreferencesButton.setOnClickListener(v -> onGetPreferencesClick(v));

        setPreferencesButton.setOnClickListener(v -> onSetPreferencesClick(v));

        clearPreferencesButton.setOnClickListener(v -> onClearPreferencesClick(v));
    }

    /**
     * Only the first two views are placed side by side in a new horizontal row; fewer than two
     * arguments throws ArrayIndexOutOfBoundsException, and any extra views are ignored.
     */
    private void addPair(View... views) {
        LinearLayout rl = new LinearLayout(context);
        rl.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < 2; i++) {
            rl.addView(views[i]);
        }
        rootLayout.addView(rl);
    }

    private Button createButton(String text) {
        Button bt = new Button(context);
        // Fixed width of 250 dp, scaled by density the same way as the spinner height.
        bt.setWidth((int) (250 * getDensity()));
        bt.setGravity(Gravity.CENTER);
        bt.setText(text);
        bt.setTextSize(16);
        bt.setAllCaps(false);
        return bt;
    }

    private TextView createTextView() {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        return tv;
    }

    /**
     * Density factor from the display metrics, used to turn dp sizes into pixels.
     */
    private float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    private void onGetPostsClick(View v) {
        postsStatus.setText("");
        // Captured before the request and read inside the callbacks, so the elapsed time spans the
        // full round trip; a start of 100.000 and an end of 101.234 display as "1.23 s".
        double start = System.currentTimeMillis() / 1000.0;
        ApiCenter.getInstance().getPosts(0, 20, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                double end = System.currentTimeMillis() / 1000.0;
                postsStatus.setText(String.format("%.2f s", end - start));
                // A success object of any other type only refreshes the adapter, which leaves the
                // previous ids in place.
                if (o instanceof FeedGetPostsResponse) {
                    List<FeedPost> list = ((FeedGetPostsResponse) o).getData();
                    if (list != null) {
                        // Cleared only when the response carries a list, so a null data field
                        // keeps the previously shown post ids.
                        postIds.clear();
                        for (FeedPost post : list) {
                            FeedPostItem fp = new FeedPostItem(post);
                            posts.add(fp);
                            postIds.add(String.valueOf(fp.getPostId()));
                        }
                        if (list.isEmpty()) {
                            postsStatus.append(" No data");
                        }
                    }
                }
                // Must follow the list mutation so the spinner redraws from the updated postIds.
                postAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object o) {
                double end = System.currentTimeMillis() / 1000.0;
                postsStatus.setText(String.format("onError %.2f s", end - start));
            }
        });
    }

    private void onCombineCommentsClick(View v) {
        combineStatus.setText("");
        double start = System.currentTimeMillis() / 1000.0;
        // Uses whatever postId the spinner last set, or 0 if nothing has been selected.
        ApiCenter.getInstance().getCombinedComments(postId, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                double end = System.currentTimeMillis() / 1000.0;
                combineStatus.setText(String.format("%.2f s", end - start));
                // Star-user ids are added first and regular comment ids after them, all into one
                // freshly cleared list.
                commentIds.clear();
                // The success value is read as a map with entries "starUsers" and "comments";
                // either entry may be absent, and that is handled below as no data.
                Map<String, FeedGetCommentsResponse> responseMap = (Map) o;
                FeedGetCommentsResponse starResponse = responseMap.get("starUsers");
                List<FeedComment> starComments = starResponse == null ? null : starResponse.getData();
                List<Object> starList = new ArrayList<>();
                if (starComments != null) {
                    for (FeedComment fc : starComments) {
                        // Each star comment's author is turned into a BoostRecord; when that
                        // record reports postId 0, it takes the comment's own post id and carries
                        // the comment with it.
                        BoostRecord boostRecord = AppUtils.toBoostRecord(fc.getAuthor());
                        if (boostRecord.postId == 0) {
                            boostRecord.postId = fc.getPostId();
                        }
                        boostRecord.comment = fc;
                        starList.add(boostRecord);

                        // Keeps the id when its commentId equals 0, when the filter box is
                        // unticked, or when the comment has replies. With the box ticked,
                        // replyCount 0 drops a comment and 3 keeps it.
                        if (fc.getCommentId().equals(0) ||
                                !filterCheckBox.isChecked() || fc.getReplyCount().intValue() > 0) {
                            commentIds.add(String.valueOf(fc.getCommentId()));
                        }

                    }
                }

                // A failed source carries no data, which counts as no comments.
                FeedGetCommentsResponse commentsResponse = responseMap.get("comments");
                List<FeedComment> comments = commentsResponse == null || commentsResponse.getData() == null
                        ? new ArrayList<>() : commentsResponse.getData();
                // The "No data" note reflects only the regular comments source, even when star
                // comments were found.
                if (comments.isEmpty()) {
                    combineStatus.append(" No data");
                }
                for (FeedComment fc : comments) {
                    if (fc.getCommentId().equals(0) ||
                            !filterCheckBox.isChecked() || fc.getReplyCount().intValue() > 0) {
                        commentIds.add(String.valueOf(fc.getCommentId()));
                    }
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object o) {
                double end = System.currentTimeMillis() / 1000.0;
                combineStatus.setText(String.format("onError %.2f s", end - start));
            }
        });
    }

    private void onCommentsClick(View v) {
        commentsStatus.setText("");
        double start = System.currentTimeMillis() / 1000.0;
        // Requests the first page (0) of comments for the selected post and replaces the comment
        // spinner contents with the filtered ids.
        ApiCenter.getInstance().getComments(postId, 0, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                double end = System.currentTimeMillis() / 1000.0;
                commentsStatus.setText(String.format("%.2f s", end - start));
                commentIds.clear();
                // The response is cast and its data list is iterated directly, with no null
                // fallback of the kind used in the combined handler.
                List<FeedComment> list = ((FeedGetCommentsResponse) o).getData();
                if (list.isEmpty()) {
                    commentsStatus.append(" No data");
                }
                for (FeedComment fc : list) {
                    if (fc.getCommentId().equals(0) ||
                            !filterCheckBox.isChecked() || fc.getReplyCount().intValue() > 0) {
                        commentIds.add(String.valueOf(fc.getCommentId()));
                    }
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object o) {
                double end = System.currentTimeMillis() / 1000.0;
                commentsStatus.setText(String.format("onError %.2f s", end - start));
            }
        });
    }

    private void onStarUserCommentsClick(View v) {
        starUsersStatus.setText("");
        double start = System.currentTimeMillis() / 1000.0;
        // Goes straight to the feed API's paged star-user call with page 0 and size 20 rather than
        // through an ApiCenter helper.
        ApiCenter.getInstance().getFeedApi().getStarUserCommentsPage(postId, 0, 20, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                double end = System.currentTimeMillis() / 1000.0;
                starUsersStatus.setText(String.format("%.2f s", end - start));
                // Clearing here means the comment spinner always shows the ids from whichever
                // comment button was pressed last.
                commentIds.clear();
                List<FeedComment> list = ((FeedGetCommentsResponse) o).getData();
                if (list.isEmpty()) {
                    starUsersStatus.append(" No data");
                }
                for (FeedComment fc : list) {
                    if (fc.getCommentId().equals(0) ||
                            !filterCheckBox.isChecked() || fc.getReplyCount().intValue() > 0) {
                        commentIds.add(String.valueOf(fc.getCommentId()));
                    }
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object o) {
                double end = System.currentTimeMillis() / 1000.0;
                starUsersStatus.setText(String.format("onError %.2f s", end - start));
            }
        });
    }

    private void onRepliesClick(View v) {
        repliesStatus.setText("");
        double start = System.currentTimeMillis() / 1000.0;
        // Needs both ids: the post from the post spinner and the comment from the comment spinner,
        // with page 0.
        ApiCenter.getInstance().getReplies(postId, commentId, 0, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                double end = System.currentTimeMillis() / 1000.0;
                repliesStatus.setText(String.format("%.2f s", end - start));
                // Any other success type is treated as empty; the replies are only checked for
                // emptiness and are not listed anywhere.
                List<?> data = (o instanceof FeedGetRepliesResponse) ? ((FeedGetRepliesResponse) o).getData() : null;
                if (data == null || data.isEmpty()) {
                    repliesStatus.append(" No data");
                }
            }

            @Override
            public void onFailure(Object o) {
                double end = System.currentTimeMillis() / 1000.0;
                repliesStatus.setText(String.format("onError %.2f s", end - start));
            }
        });
    }


    /**
     * Writes 0 to the FEED_TUTORIAL_COUNT preference as a single-item list; both callbacks are
     * empty, so nothing on screen reports the outcome.
     */
    private void onClearPreferencesClick(View v) {
        List<MemberAppProfilePreference> list = new ArrayList<>();
        MemberAppProfilePreference pref = new MemberAppProfilePreference();
        pref.setPreferenceKey("FEED_TUTORIAL_COUNT");
        pref.setPreferenceValue(0);
        list.add(pref);
        ApiCenter.getInstance().setPreferences(list, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(Object o) {
            }
        });
    }

    /**
     * Same request as the clear action but with the value 1, so pressing Set and then Clear
     * toggles the key between 1 and 0.
     */
    private void onSetPreferencesClick(View v) {
        List<MemberAppProfilePreference> list = new ArrayList<>();
        MemberAppProfilePreference pref = new MemberAppProfilePreference();
        pref.setPreferenceKey("FEED_TUTORIAL_COUNT");
        pref.setPreferenceValue(1);
        list.add(pref);
        ApiCenter.getInstance().setPreferences(list, new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(Object o) {
            }
        });
    }

    /**
     * Reads FEED_TUTORIAL_COUNT back; the result reaches the empty onSuccess and is not shown, so
     * getPreferencesStatus stays blank.
     */
    private void onGetPreferencesClick(View v) {
        ApiCenter.getInstance().getPreferences("FEED_TUTORIAL_COUNT", new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(Object o) {
            }
        });
    }

}
