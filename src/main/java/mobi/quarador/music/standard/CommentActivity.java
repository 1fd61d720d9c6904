/*
 * Shows one feed post's comments under the post's video, and lets the user send text or sticker
 * comments and spend boost credits on their own comment. onCreate takes the post from the app
 * cache or fetches it from the API. setupPost and initViews then wire the views, merge the post's
 * cached top comments with its boost records, and request the first page of comments. Older pages
 * are fetched by offset when the user pulls down or scrolls near the top. The shared
 * EMVideoManager video view is moved into this screen's layout when the window gains focus and is
 * detached on pause. SysApplication, the static endReached flag and NotzzFragment.needsRefresh
 * hold the shared state, and EventBus events, registered in onResume, update boost counts, video
 * size, zoom and scrolling.
 */
package mobi.quarador.music.standard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.refresh.LoadMoreRecyclerView;
import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import io.swagger.client.ApiException;
import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetCommentsResponse;
import io.swagger.client.feed.model.FeedGetPostResponse;
import io.swagger.client.feed.model.FeedPost;
import io.swagger.client.feed.model.FeedStarUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.aggregate.PermissionCallbacks;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PermissionUtil;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.escapexAPI.CommentPostCallback;
import mobi.quarador.music.escapexAPI.CommentPostTask;
import mobi.quarador.music.escapexAPI.CommentType;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.BoostCountEvent;
import mobi.quarador.music.standard.event.EventMessage;
import mobi.quarador.music.standard.event.ScrollEnableEvent;
import mobi.quarador.music.standard.event.VideoSizeChangeEvent;
import mobi.quarador.music.standard.event.VideoZoomToggleEvent;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.mainView.adapter.CommentAdapter;
import mobi.quarador.music.standard.mainView.viewHolder.NotzzCommentViewHolder;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.model.FeedPostItem;
import mobi.quarador.music.standard.popup.CoverPopup;
import mobi.quarador.music.standard.popup.StickerPanelListener;
import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.util.BoostManager;
import mobi.quarador.music.standard.util.ColorUtil;
import mobi.quarador.music.standard.util.DeviceCameraUtil;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.ForegroundTracker;
import mobi.quarador.music.standard.util.IapManager;
import mobi.quarador.music.standard.util.IapSubsManager;
import mobi.quarador.music.standard.util.TextLimitUtil;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.ArticonSender;
import mobi.quarador.music.standard.util.cache.ConfigCache;
import mobi.quarador.music.standard.util.extendobject.CustomLinearLayoutManager;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.Fan2FanManager;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.OnRcvScrollListener;
import mobi.quarador.music.standard.video.EMVideoManager;
import mobi.quarador.music.standard.video.EscapeVideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentActivity extends BaseHeaderActivity implements PermissionCallbacks {
    /**
     * True while no older comments may be paged in. initViews sets it before the first request,
     * and only a first or later page of at least 20 comments clears it, so loadMoreComments and
     * onTopReached do nothing until a full page has arrived. Being static, it is shared by every
     * instance of this screen.
     */
    public static boolean endReached = false;
    /**
     * These three states drive setInputMode and onPermissionsDenied. The sticker state is the
     * first attempt to open the sticker panel, the retry state follows the storage-permission
     * dialog, and the keyboard state turns the sticker button into a plain keyboard button.
     */
    private final int stateSticker = 0;
    private final int stateRetry = 1;
    private final int stateKeyboard = 2;
    EscapeVideoView videoView;
    EMVideoManager videoManager;
    boolean isSmallVideo;
    boolean videoCompleted;
    /**
     * Set by a BoostCountEvent for this post. onBackPressed reads it and returns RESULT_OK with an
     * "isBoostChange" extra to the screen that opened this one.
     */
    public boolean isBoostChanged;
    /**
     * Both messages are copied from the server responses in loadInitialComments, and only when the
     * response carried at least one item.
     */
    public String commentsMessage;
    public String starUsersMessage;
    /**
     * The current user's boost record for this post. getMySuperstar builds it lazily, and
     * loadInitialComments replaces it when the user appears among the star users.
     */
    BoostRecord mySuperstar;
    CoverPopup stickerPanel;
    CommentAdapter commentAdapter;
    @BindView(R.id.comment_recyclerview)
    LoadMoreRecyclerView recyclerView;
    FeedPostItem post;
    /**
     * Read from the intent in initViews. When true, the video starts shrunk, with its controls
     * disabled and without autoplay. onStop resets it, so a later return shows the video at full
     * size.
     */
    boolean zoomVideoToSmall;
    /**
     * ScrollEnableEvent switches this manager's scrollEnabled flag to lock or unlock list
     * scrolling.
     */
    CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
    PopupWindow boostPopup;
    AnimatorSet zoomAnimator;
    /**
     * Stops a second older-page request from starting while one is still in flight.
     */
    boolean isLoadingMore;
    /**
     * True from the start of loadInitialComments until its callback runs. onReloadRequested skips
     * a reload while it is set.
     */
    boolean isInitialLoading;
    /**
     * Marks a pull-to-reload. It keeps the progress bar hidden and makes the load callback call
     * refreshComplete on the list.
     */
    boolean isRefreshing;
    /**
     * Zero means no mention. After the first load, a positive id makes a mention of that user
     * appear in the input, and a reload clears it.
     */
    long mentionUserId;
    String mentionName;
    @BindView(R.id.comment_editText)
    public EditText editText;

    /**
     * The global layout callback in onWindowFocusChanged reads this to decide whether the video
     * plays or stays paused. onPause stores whether the video was playing at that moment.
     */
    boolean resumeVideoOnStart;
    @BindView(R.id.root_view)
    RelativeLayout rootViewLayout;
    @BindView(R.id.main_cover_layout)
    RelativeLayout mainCoverLayout;
    @BindView(R.id.comment_layout)
    ConstraintLayout commentLayout;
    @BindView(R.id.articon_button)
    ImageView articonButton;
    @BindView(R.id.send_button)
    ImageView sendButton;
    @BindView(R.id.header_layout)
    ViewGroup header;
    @BindView(R.id.zoom_switch)
    ImageView zoomSwitch;
    @BindView(R.id.boost_button)
    ImageView boostButton;
    @BindView(R.id.comment_my_star_count)
    TextView myStarCountView;
    @BindView(R.id.video_stub)
    View videoStub;
    @BindView(R.id.comment_video_layout)
    AspectRatioFrameLayout videoLayout;
    @BindView(R.id.comment_swipelayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.vAutoBoost)
    View vAutoBoost;
    @BindView(R.id.scAutoBoost)
    SwitchCompat scAutoBoost;
    @BindView(R.id.vCommentFooter)
    View vCommentFooter;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tvOn)
    TextView tvOn;
    @BindView(R.id.tvOff)
    TextView tvOff;
    /**
     * Holds the video area's normal width and height while it is fullscreen. A saved height of 0
     * means nothing was saved, so leaving fullscreen keeps the current size.
     */
    private FrameLayout.LayoutParams savedVideoLayoutParams;
    private boolean isVideoPost;
    private Handler handler;
    private boolean hasWindowFocus;
    private boolean isFullscreen;
    private boolean stickerPending;
    /**
     * Counts video errors so that only the first three are logged.
     */
    private int errorCount;
    /**
     * Posted with a 3000 ms delay by scheduleAutoRotate and removed by cancelAutoRotate.
     */
    private Runnable autoRotateTask = () -> updateOrientation();
    /**
     * setInputMode stores the last requested input state here so that onPermissionsDenied can tell
     * a first denial from a repeated one.
     */
    private int permissionState = stateSticker;

    public CommentActivity() {
    }

    /**
     * A vertical video locks the screen to portrait. Any other video follows the sensor, so
     * turning the device to landscape reaches onConfigurationChanged, which makes the video
     * fullscreen.
     */
    private void updateOrientation() {
        int orientation = EMVideoManager.getInstance().isVerticalVideo() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        setRequestedOrientation(orientation);
    }

    private ProgressDialog loadingDialog;

    /**
     * Keeps at most one dialog. Showing does nothing if a dialog already exists or the activity is
     * finishing. Hiding dismisses the dialog and drops the reference only when the dialog is on
     * screen.
     */
    public final void showLoading(boolean show) {
        if (show) {
            if (loadingDialog == null && !isFinishing()) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage(getString(R.string.uv_loading));
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen starts locked to portrait. updateOrientation relaxes this for non-vertical
        // videos once playback is set up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.notzz_comment_list);

        Intent intent = getIntent();
        // -1 marks a missing id. It is only checked after the cache lookup misses, and then the
        // screen closes with a toast.
        long postId = intent.getLongExtra("postId", -1);
        post = SysApplication.getInstance().getPost(postId);
        if (post == null) {
            showLoading(true);
            if (postId == -1) {
                ToastUtil.makeText(this, R.string.post_not_exist, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // On a cache miss the post is loaded from the API. The views are only built in
            // setupPost once the post exists.
            ApiCenter.getInstance().getPost(postId, new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    if (object instanceof FeedGetPostResponse) {
                        FeedPost item = ((FeedGetPostResponse) object).getData();
                        FeedPostItem feedPost = new FeedPostItem(item);
                        // The fetched post becomes the application's current post as well as this
                        // screen's post.
                        SysApplication.getInstance().currentPost = feedPost;
                        post = feedPost;
                        showLoading(false);
                        // setupPost builds the views, and onResume is called by hand because the
                        // lifecycle call may already have returned early while post was still
                        // null.
                        setupPost();
                        onResume();
                    } else {
                        // Any result that is not a post response is treated as a failure, which
                        // closes the screen.
                        onFailure(object);
                    }
                }

                @Override
                public void onFailure(Object object) {
                    showLoading(false);
                    ToastUtil.makeText(CommentActivity.this, R.string.post_not_exist, Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            });
        } else {
            setupPost();
        }
    }

    /**
     * Resets the per-post state, then builds the views. It runs once the post is known, either
     * straight from onCreate or from the API callback.
     */
    final void setupPost() {
        endReached = false;
        isFullscreen = false;
        errorCount = 0;
        // A 0x0 size marks that no normal video size has been saved yet, as setVideoFullscreen
        // checks the saved height.
        savedVideoLayoutParams = new FrameLayout.LayoutParams(0, 0);
        handler = new Handler();
        initViews();
        // This has to come after initViews, which reads zoomVideoToSmall from the intent. A post
        // opened with a small video does not start playing by itself.
        resumeVideoOnStart = !zoomVideoToSmall;
        if (SysApplication.getInstance().isCommentStatePending()) {
            SysApplication.getInstance().setCommentStatePending(false);
        }
    }

    /**
     * Marks the page as not visible and clears hasWindowFocus, so the next focus gain attaches the
     * video again. It also stops the shared video manager treating the comment page as active.
     */
    @Override
    public void onStop() {
        super.onStop();
        ForegroundTracker.setCommentPageVisible(false);
        hasWindowFocus = false;
        zoomVideoToSmall = false;
        EMVideoManager.getInstance().commentPageActive = false;
    }

    /**
     * Logs the tap and shrinks the video to its small corner size unless it is small already.
     */
    private void logCommentInputTap() {
        SysApplication.getInstance().tracker.track(
                "CommentInputTap",
                new Property().setPostId(post.getPostId())
        );
        minimizeVideo();
    }

    /**
     * The selected side of the auto-boost switch uses the app's main color, and the other side is
     * gray.
     */
    private void updateCommentColors(boolean isAuto) {
        tvOn.setTextColor(isAuto ? ColorUtil.getMainColor() : Color.GRAY);
        tvOff.setTextColor(!isAuto ? ColorUtil.getMainColor() : Color.GRAY);
    }

    /**
     * Binds the views, sets up the input, reads the intent extras, starts the first comment load,
     * and attaches the adapter, listeners and sticker panel. ButterKnife.bind must run first,
     * because every later step uses bound fields.
     */
    private void initViews() {
        ButterKnife.bind(this);

        setPageTitle(R.string.comment);
        videoLayout.setVisibility(View.VISIBLE);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_color);

        // The auto-boost row stays hidden until the sticker panel is shown, and only then when the
        // config and the user's role allow it.
        vAutoBoost.setVisibility(View.GONE);

        // The switch and its label colors start from the preference stored in SysApplication.
        boolean isAuto = SysApplication.getInstance().isAutoBoost();
        scAutoBoost.setChecked(isAuto);
        updateCommentColors(isAuto);
        tvOn.setOnClickListener(this::onTvOnClick);
        tvOff.setOnClickListener(this::onTvOffClick);
        scAutoBoost.setOnCheckedChangeListener(this::onAutoBoostChanged);

        editText.setTypeface(SysApplication.typeface, Typeface.NORMAL);
        editText.setHint(R.string.comment_hint);
        editText.setOnClickListener(this::onEditTextClick);
        // Swaps the send and sticker buttons as text appears or disappears, and caps a fan's input
        // at 7 lines.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly one of the two buttons is visible: the sticker button while the input is
                // empty, and the send button otherwise.
                if (s.length() == 0) {
                    sendButton.setVisibility(View.GONE);
                    articonButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    articonButton.setVisibility(View.GONE);
                }
                // A fan's text (not the artist's) is kept to 7 lines. When it grows past 7 lines,
                // a newline that was just typed is removed on its own; any other input that
                // overflows is cut at the index where the eighth line would begin. A cut index of
                // -1 leaves the text unchanged.
                if (!SysApplication.getInstance().isArtist && TextLimitUtil.getLineCount(s) > 7) {
                    int cutCharIndex = TextLimitUtil.getLineLimitIndex(s.toString(), 7);
                    if (cutCharIndex != -1) {
                        // The typed span is compared with the platform line separator. For
                        // example, pressing Enter at the end of a 7-line text deletes only that
                        // newline and returns.
                        if (s.subSequence(start, start + count).toString()
                                .equals(System.getProperty("line.separator"))) {
                            CommentActivity.this.editText.getText().delete(start,
                                    start + count);
                            return;
                        } else {
                            CommentActivity.this.editText.getText()
                                    .delete(cutCharIndex, s.length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnFocusChangeListener(this::onEditFocusChanged);

        Intent intent = getIntent();
        if (intent != null) {
            // When extras are missing, the defaults mean no mention, no mention name and a
            // full-size video.
            mentionUserId = intent.getLongExtra("mentionUserId", 0);
            mentionName = intent.getStringExtra("mentionName");
            zoomVideoToSmall = intent.getBooleanExtra("zoomVideoToSmall", false);
        }

        FeedPost.PostTypeEnum postType = post.getPostType();
        // Live posts count as video posts throughout the class.
        isVideoPost = (postType == FeedPost.PostTypeEnum.VIDEO) || (postType == FeedPost.PostTypeEnum.LIVE);
        // Paging is blocked until the first response decides whether older comments exist.
        endReached = true;

        // Fills loadedComments at once from the post's cached top comments. loadInitialComments
        // replaces them when the server answers.
        mergeTopComments();
        // The request starts before the adapter exists, so its callbacks check commentAdapter for
        // null.
        loadInitialComments();

        // The adapter reads the post's loadedComments and boost records, which mergeTopComments
        // has just prepared.
        commentAdapter = new CommentAdapter(this, post);
        // Pulling down loads an older page through loadMoreComments. The full reload runs through
        // the list's own loading listener instead.
        mSwipeRefreshLayout.setOnRefreshListener(this::loadMoreComments);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);
        // Any change to the list's bottom edge, such as the keyboard opening, scrolls to the last
        // item.
        recyclerView.addOnLayoutChangeListener(this::onRecyclerLayoutChanged);
        // The list's own loading gesture starts a full reload from offset 0.
        recyclerView.setOnLoadingListener(this::onReloadRequested);
        // Logs swipes at both ends of the list. Reaching the top also pages in older comments.
        recyclerView.addScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottomReached() {
                SysApplication.getInstance().tracker.track(
                        "CommentSwipe",
                        new Property().setPostId(post.getPostId()).setSwipeOption(Property.SwipeOption.up)
                );
            }

            @Override
            public void onTopReached() {
                SysApplication.getInstance().tracker.track(
                        "CommentSwipe",
                        new Property().setPostId(post.getPostId())
                                .setSwipeOption(Property.SwipeOption.down)
                );
                // Older comments are requested only while paging is open and one of the first 10
                // rows is visible.
                if (!endReached) {
                    if (layoutManager.findFirstVisibleItemPosition() < 10) {
                        loadMoreComments();
                    }
                }
            }
        });

        // The sticker panel must exist before the sticker button can open it.
        initStickerPanel();
        articonButton.setOnClickListener(this::onArticonClick);
        // Non-artists are limited to 500 characters, and artists keep the EditText's default
        // filters.
        if (!SysApplication.getInstance().isArtist) {
            // Only artists may write longer comments
            InputFilter[] inputFilter = new InputFilter[]{
                    new InputFilter.LengthFilter(500)};
            editText.setFilters(inputFilter);
        }
        sendButton.setOnClickListener(this::onSendClick);

        // Fan2FanManager attaches to the input to handle user mentions. onSendClick later encodes
        // them with encodeMentions.
        Fan2FanManager.getInstance().attach(editText, this);

        // Allow a wider touch area
        DeviceCameraUtil.expandTouchArea(sendButton, 20, 10, 20, 10, this);
        DeviceCameraUtil.expandTouchArea(articonButton, 20, 10, 20, 10, this);
        // The boost button's touch area reaches 200 px further to the left than the other buttons
        // do.
        DeviceCameraUtil.expandTouchArea(boostButton, 200, 10, 20, 10, this);
        // Adjust my current superstar count display
        updateBoostButton();
        zoomSwitch.setOnClickListener(this::onZoomClick);
    }

    /**
     * Tapping a label flips the switch, which then runs onAutoBoostChanged.
     */
    private void onTvOnClick(View view) {
        scAutoBoost.setChecked(true);
    }

    private void onTvOffClick(View view) {
        scAutoBoost.setChecked(false);
    }

    /**
     * Recolors the labels and stores the new choice, which postComment reads when deciding whether
     * to boost automatically.
     */
    private void onAutoBoostChanged(CompoundButton buttonView, boolean isChecked) {
        updateCommentColors(isChecked);
        SysApplication.getInstance().setAutoBoost(isChecked);
    }

    private void onEditTextClick(View view) {
        logCommentInputTap();
    }

    private void onEditFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            logCommentInputTap();
        }
    }

    /**
     * Only a change in the bottom coordinate matters, and -1 scrolls to the last item.
     */
    private void onRecyclerLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom != oldBottom) {
            scrollToComment(-1);
        }
    }

    /**
     * A full reload. isRefreshing is set even when the reload is skipped, and the first load's
     * callback then clears it and ends the list's refresh state.
     */
    private void onReloadRequested() {
        isRefreshing = true;
        // Shouldn't be in initialLoading mode
        if (!isInitialLoading) {
            if (commentAdapter != null) {
                commentAdapter.selectedPosition = -1;
            }
            endReached = true;
            mentionUserId = 0;
            // Restarts paging at offset 0, resets the boost badge to the post's stored count, and
            // empties the loaded comments before fetching the first page again.
            commentOffset = 0;
            setBoostCount(post.getMe() != null ? post.getMe().getBoosted() : 0);
            post.loadedComments.clear();
            loadInitialComments();
        }
    }

    /**
     * The sticker panel opens only when both storage permissions are held. Otherwise
     * setInputMode(stateSticker) goes through checkWriteExternalStorage, which requests them.
     */
    private void onArticonClick(View view) {
        if (PermissionUtil.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                && PermissionUtil.hasPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
            openStickerOrKeyboard();
        } else {
            setInputMode(stateSticker);
        }
    }

    private void onZoomClick(View view) {
        toggleZoom(true);
    }

    /**
     * Does nothing for non-video posts. Fullscreen saves the current size, stretches the video to
     * MATCH_PARENT and hides the zoom switch and comment input. Leaving fullscreen restores the
     * saved size, if one was saved, and shows them again. In both cases the stub below takes the
     * same size, the header is hidden and the player controller is refreshed.
     */
    public final void setVideoFullscreen(boolean isFullscreen) {
        if (!isVideoPost) {
            return;
        }
        this.isFullscreen = isFullscreen;
        final EMVideoManager videoManager = EMVideoManager.getInstance();
        // These are the layout's own params object, changed in place and applied again with
        // setLayoutParams below.
        ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();
        if (this.isFullscreen) { // Make fullscreen
            videoManager.setFullscreen(true);
            savedVideoLayoutParams.width = videoLayoutParams.width;
            savedVideoLayoutParams.height = videoLayoutParams.height;
            videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            zoomSwitch.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);

        } else { // Make normal
            videoManager.setFullscreen(false);
            // A saved height of 0 means fullscreen was never entered, so the current size is kept.
            if (savedVideoLayoutParams.height != 0) {
                videoLayoutParams.width = savedVideoLayoutParams.width;
                videoLayoutParams.height = savedVideoLayoutParams.height;
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            zoomSwitch.setVisibility(isSmallVideo ? View.GONE : View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
        }

        // Avoid an almost invisible video area
        if (videoLayoutParams.height > 0 && videoLayoutParams.height < 8) {
            videoLayoutParams.height = SysApplication.getInstance().dpToPx(200);
        }

        // For example, a 5 px height becomes dpToPx(200). MATCH_PARENT (-1) and WRAP_CONTENT (-2)
        // are not positive, so they are left as they are.
        videoLayout.setLayoutParams(videoLayoutParams);
        // The stub copies the video's size so the layout around it keeps the same space for the
        // video.
        ViewGroup.LayoutParams stubLayoutParams = videoStub.getLayoutParams();
        stubLayoutParams.width = videoLayoutParams.width;
        stubLayoutParams.height = videoLayoutParams.height;
        videoStub.setLayoutParams(stubLayoutParams);
        header.setVisibility(View.GONE);
        mainCoverLayout.invalidate();

        EMVideoManager.getInstance().controller.refresh();
    }

    /**
     * Stops a pending orientation update, for example while the video is shrunk and must stay in
     * portrait.
     */
    public final void cancelAutoRotate() {
        handler.removeCallbacks(autoRotateTask);
    }

    /**
     * Debounces orientation changes. Each call drops any pending update and runs updateOrientation
     * again 3 seconds later.
     */
    public final void scheduleAutoRotate() {
        handler.removeCallbacks(autoRotateTask);
        handler.postDelayed(autoRotateTask, 3000);
    }

    /**
     * Rotating to landscape makes a normal video fullscreen. A vertical or shrunk video is not
     * made fullscreen, and portrait leaves fullscreen. A shrunk video also forces portrait again
     * and cancels auto-rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag is reset first and set again only when landscape actually enters fullscreen.
        isFullscreen = false;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (EMVideoManager.getInstance().isVerticalVideo() || isSmallVideo) {
                // We don't make video fullscreen if it's in landscape already
                // As in this case, the video is shown in landscape too
                // And when the small video is shown, no fullscreen feature
            } else {
                isFullscreen = true;
                setVideoFullscreen(true);
            }
        } else {
            setVideoFullscreen(false);
        }
        // A shrunk video has no fullscreen mode, so the screen is sent back to portrait.
        if (isSmallVideo) {
            cancelAutoRotate();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * PermissionUtil receives the grant results and calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to the permission helper
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Playback starts once the player reports it is prepared, subject to the checks in
     * resumeVideo.
     */
    private void onVideoPrepared() {
        resumeVideo();
    }

    /**
     * Rewinds and pauses the finished video and marks it completed, so resumeVideo will not
     * restart it. In landscape it asks for portrait, and the resulting configuration change leaves
     * fullscreen. In portrait it leaves fullscreen directly. Rotation is allowed again after 3
     * seconds.
     */
    private void onVideoCompletion() {
        videoView.resetVideo();
        videoView.pauseVideo();
        videoCompleted = true;
        videoManager.pause();

        // The configuration orientation, not isFullscreen, decides which way fullscreen is left.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setVideoFullscreen(false);
        }
        EMVideoManager.getInstance().isLandscape = false;
        scheduleAutoRotate();
    }

    /**
     * The counter goes up on every error, but only counts 0, 1 and 2 are logged, so at most three
     * lines are written.
     */
    private boolean onVideoError(Exception error) {
        if (errorCount++ < 3) {
            Log.e("CommentActivity", "getVideoView - onError");
        }
        return false;
    }

    /**
     * Plays only when the global autoplay switch is on and the video has not finished. A shrunk
     * video gets no controls and its view is not started or unmuted, though the manager still
     * starts playback.
     */
    final void resumeVideo() {
        if (SysApplication.switchVideoPlayOnStart && !videoCompleted) {
            videoManager.setControlsEnabled(!zoomVideoToSmall);
            if (!zoomVideoToSmall) {
                videoView.startVideo();
                videoManager.setMuted(false);
            }
            videoManager.startPlayback();
        }
    }

    /**
     * Opens the sticker panel if both storage permissions are held. Otherwise it requests them
     * under code 200, and the answer comes back through onRequestPermissionsResult.
     */
    @PermissionRequest(requestCode = 200)
    private void checkWriteExternalStorage() {
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        if (PermissionUtil.hasPermissions(this, perms)) {
            openStickerOrKeyboard();
        } else {
            PermissionUtil.requestPermissions(this, 200, perms);
        }
    }

    @Override
    public final void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * A first denial shows an explanation whose OK button retries the request. A denial in the
     * retry or keyboard state switches the sticker button to keyboard mode.
     */
    @Override
    public final void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (permissionState == stateSticker) {
            DialogUtil.showMessage(this, getString(R.string.permission_storage), getString(R.string.ok),
                    (dialog, which) -> setInputMode(stateRetry));
        } else {
            setInputMode(stateKeyboard);
        }
    }

    /**
     * The state is stored before acting, so a denial coming from the request below sees which
     * attempt it was.
     */
    private void setInputMode(int state) {
        permissionState = state;
        switch (state) {
            case stateRetry:
            case stateSticker:
                checkWriteExternalStorage();
                break;
            case stateKeyboard:
                // In keyboard mode the button no longer opens stickers. It only focuses the input
                // and shows the soft keyboard.
                articonButton.setImageResource(R.drawable.keyboard_icon);
                articonButton.setOnClickListener(this::focusEditText);
                break;
        }
    }

    /**
     * The input is made focusable before focus is requested, and the soft keyboard is shown
     * implicitly.
     */
    private void focusEditText(View view) {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        Object service = getSystemService(Context.INPUT_METHOD_SERVICE);
        if (service instanceof InputMethodManager) {
            InputMethodManager imm = (InputMethodManager) service;
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * toggleZoom flips the size, so this guard makes the call shrink only. It passes false, so
     * nothing is logged.
     */
    final void minimizeVideo() {
        if (!isSmallVideo) {
            toggleZoom(false);
        }
    }

    /**
     * The panel is laid over mainCoverLayout. Its listener shows the auto-boost row when the panel
     * appears, if the feed config enables auto-boost and the user is not an artist, and hides the
     * row when the panel goes away.
     */
    private void initStickerPanel() {
        stickerPanel = new CoverPopup(mainCoverLayout, this);
        stickerPanel.init();

        // onPanelHidden also dismisses the panel if it is still showing, which keeps the popup and
        // the auto-boost row in step.
        stickerPanel.listener = new StickerPanelListener() {
            @Override
            public void onPanelShown() {
                if (ConfigManager.cachedConfig.feed.autoBoost && !SysApplication.getInstance().isArtist) {
                    vAutoBoost.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelHidden() {
                // Hide auto boost
                vAutoBoost.setVisibility(View.GONE);
                // Dismiss Articon Panel
                if (stickerPanel.isShowing()) {
                    stickerPanel.dismiss();
                }
            }
        };
    }

    /**
     * Shows the panel and takes over the sticker button and the input's touches. The dismiss
     * listener restores the sticker icon, and a selected sticker is posted as a comment.
     */
    private void openStickerOrKeyboard() {
        stickerPanel.show();
        stickerPanel.setOnDismissListener(this::resetStickerIcon);
        stickerPanel.stickerCallback = this::onStickerSelected;
        articonButton.setOnClickListener(this::onStickerButtonClick);
        editText.setOnTouchListener(this::onEditTouch);

        // An "isPopupKeyboard" extra set to true focuses the input and toggles the soft keyboard
        // at once.
        if (getIntent() != null && getIntent().hasExtra("isPopupKeyboard")
                && getIntent().getExtras().getBoolean("isPopupKeyboard", false)) {
            editText.requestFocus();
            Object service = editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (service instanceof InputMethodManager) {
                InputMethodManager inputMethodManager = (InputMethodManager) service;
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // Runs the newly set onStickerButtonClick straight away, starting from whatever state
        // show() left the panel in.
        articonButton.performClick();
    }

    private void resetStickerIcon() {
        articonButton.setImageResource(R.drawable.sticker_icon);
    }

    /**
     * The sticker file's name is the comment body. checkSend decides whether the sticker may be
     * sent, and only a true answer posts it as an Articon comment.
     */
    private void onStickerSelected(File file) {
        hideKeyboard();
        String articon = file.getName();
        boolean reset = ArticonSender.getInstance().checkSend(articon, this, editText, articonButton, sendButton);
        if (reset) {
            postComment(post.getPostId(), articon, CommentType.Articon, null);
        }
    }

    /**
     * Toggles between the panel's states. A showing panel is dismissed. If the keyboard is up, the
     * panel switches to stickers. Otherwise the input takes focus, the panel switches to keyboard
     * mode, the soft keyboard is shown and the video shrinks. In both cases the button shows the
     * keyboard icon.
     */
    private void onStickerButtonClick(View view) {
        if (stickerPanel.isShowing()) {
            stickerPanel.dismiss();
        } else {
            SysApplication.getInstance().tracker.track("CommentInputStickerTap");
            // keyboardShown is the panel's own record of whether the keyboard part is active.
            if (stickerPanel.keyboardShown) {
                stickerPanel.switchToStickers();
                articonButton.setImageResource(R.drawable.keyboard_icon);
            } else {
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                stickerPanel.switchToKeyboard();

                // Force pop up keyboard first
                Object service = getSystemService(Context.INPUT_METHOD_SERVICE);
                if (service instanceof InputMethodManager) {
                    InputMethodManager imm = (InputMethodManager) service;
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }

                articonButton.setImageResource(R.drawable.keyboard_icon);
                minimizeVideo();
            }
        }

    }

    /**
     * Touching the input closes the sticker panel, and returning false lets the EditText handle
     * the touch normally.
     */
    private boolean onEditTouch(View v, MotionEvent event) {
        if (stickerPanel != null) {
            stickerPanel.dismiss();
        }
        return false;
    }

    /**
     * Animates the video between full size and a small corner view over 300 ms. With the pivot at
     * the top-right, a 1080 px wide video shrinks to 432 px at scale 0.4 and stays pinned near
     * that corner. It is moved 10 px left and 10 px down, and growing back reverses these values.
     */
    private void animateZoom(boolean toSmall) {
        videoLayout.setPivotX(videoLayout.getWidth());
        videoLayout.setPivotY(0); // Top

        videoManager = EMVideoManager.getInstance();
        final float posUpperLeftX;
        final float posUpperLeftY;
        float newPosUpperLeftX;

        final float newPosUpperLeftY;
        final float startScale;
        final float finalScale;
        // Shrinking turns off controls and auto-rotation and locks portrait. Growing turns
        // controls back on and restarts the 3-second auto-rotate delay.
        if (toSmall) {
            isSmallVideo = true;
            zoomSwitch.setVisibility(View.GONE);

            videoManager.isSmallVideo = true;
            videoManager.setControlsEnabled(false); // Always mute when in small video
            cancelAutoRotate();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            newPosUpperLeftX = -10;
            posUpperLeftX = 0;

            newPosUpperLeftY = 10;
            posUpperLeftY = 0;    // Top

            startScale = 1;
            finalScale = 0.4f;
        } else {
            isSmallVideo = false;
            zoomSwitch.setVisibility(View.VISIBLE);

            videoManager.isSmallVideo = false;
            videoManager.setControlsEnabled(true);
            scheduleAutoRotate();

            newPosUpperLeftX = 0;
            posUpperLeftX = -10;

            newPosUpperLeftY = 0;
            posUpperLeftY = 10;

            startScale = 0.4f;
            finalScale = 1.0f;
        }

        // All four properties animate together. The field is cleared when the animation ends.
        zoomAnimator = new AnimatorSet();
        zoomAnimator.play(ObjectAnimator.ofFloat(videoLayout, View.X, posUpperLeftX, newPosUpperLeftX))
                .with(ObjectAnimator.ofFloat(videoLayout, View.Y, posUpperLeftY, newPosUpperLeftY))
                .with(ObjectAnimator.ofFloat(videoLayout, View.SCALE_X, startScale, finalScale))
                .with(ObjectAnimator.ofFloat(videoLayout, View.SCALE_Y, startScale, finalScale));
        zoomAnimator.setDuration(300); // 300ms
        zoomAnimator.setInterpolator(new DecelerateInterpolator()); // decelerate : fast -> slow
        zoomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                zoomAnimator = null;
            }
        });
        zoomAnimator.start();
        // Hiding the stub frees its space for the list, and onResume shows it again when the video
        // is not small.
        if (toSmall) {
            videoStub.setVisibility(View.GONE);
        }
        zoomSwitch.setVisibility(toSmall ? View.GONE : View.VISIBLE);
    }

    /**
     * Logs the post id and the target size, "small" or "original", under the video toggle event.
     */
    private static void logZoomToggle(boolean toSmall, long postId) {
        Property property = new Property();
        property.put("postid", String.valueOf(postId));
        property.put("to", toSmall ? "small" : "original");
        SysApplication.getInstance().tracker.track("CommentVideoToggleTap", property);
    }

    /**
     * Does nothing for non-video posts, and flips the current size otherwise.
     */
    private void toggleZoom(boolean logIt) {
        if (isVideoPost) {
            boolean toSmall = !isSmallVideo;
            if (logIt) {
                logZoomToggle(toSmall, post.getPostId());
            }
            animateZoom(toSmall);
        }
    }

    /**
     * Each back press undoes one layer and returns: first the tagging layout, then fullscreen
     * video, then a selected comment. Only when none of these applies does the screen finish,
     * after its result is set and placeholder comments are pruned.
     */
    @Override
    public void onBackPressed() {

        // The tagging layout is looked up here rather than bound, and hiding it is the first thing
        // a back press does.
        RelativeLayout tagLayout = (RelativeLayout) findViewById(R.id.tagging_layout);
        if (tagLayout.isShown()) {
            tagLayout.setVisibility(View.GONE);
            return;
        }

        // Leaving fullscreen by back also forces portrait and lets auto-rotation resume after 3
        // seconds.
        if (isVideoPost && isFullscreen) {
            setVideoFullscreen(false);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            EMVideoManager.getInstance().isLandscape = false;
            scheduleAutoRotate();
            return;
        }

        // A selected comment is scrolled into view first, and its selection is cleared 200 ms
        // later through refreshCommentList.
        if (commentAdapter != null && commentAdapter.selectedPosition != -1) {
            scrollToComment(commentAdapter.selectedPosition);
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(this::refreshCommentList, 200);
            return;
        }

        // The caller is told about boost changes only when one happened; the result must be set
        // before the screen finishes.
        if (isBoostChanged) {
            Intent intent = getIntent();
            intent.putExtra("isBoostChange", isBoostChanged);
            setResult(Activity.RESULT_OK, intent);
        }

        // The result set above has to exist before this call finishes the activity.
        super.onBackPressed();

        hideKeyboard();

        // Removes unsent placeholder comments (id of 0 or less) from the start of the loaded list,
        // stopping after 3 real comments. For example, ids [-1, 5, 0, 7, 9, 0] lose -1 and 0 but
        // keep the last 0. Any removal makes the feed refresh.
        boolean check = false;
        if (post != null) {
            int p = 0;
            Iterator<FeedComment> iterator = post.loadedComments.iterator();
            while (iterator.hasNext() && p < 3) {
                FeedComment comment = iterator.next();
                if (comment.getCommentId() <= 0) {
                    iterator.remove();
                    check = true;
                } else {
                    p++;
                }
            }
        }
        if (check) {
            NotzzFragment.needsRefresh = true;
        }

        ConfigCache.getInstance().values.put(1, 1);

        // Video posts leave with a slide-out-to-the-right animation.
        if (isVideoPost) {
            overridePendingTransition(0, R.anim.slide_out_right);
        }
    }

    private void refreshCommentList() {
        commentAdapter.clearSelectedPosition();
    }

    /**
     * Marks the comment page as visible. onStop clears the same flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        ForegroundTracker.setCommentPageVisible(true);
    }

    /**
     * Returns early while the post is still loading. Otherwise it logs a page view, restores view
     * visibility for the post type and video size, registers for events, and resumes the shared
     * video muted.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (post == null) {
            return;
        }
        Intent intent = getIntent();
        // The source defaults to organic. Only the deeplink and activity values change it.
        Property.PVSource pvSource = Property.PVSource.organic;
        if (intent != null && intent.hasExtra("source")) {
            String value = intent.getStringExtra("source");
            if (Property.PVSource.deeplink.toString().equals(value)) {
                pvSource = Property.PVSource.deeplink;
            } else if (Property.PVSource.activity.toString().equals(value)) {
                pvSource = Property.PVSource.activity;
            }
            // The extra is removed so that later resumes of the same screen count as organic
            // views.
            intent.removeExtra("source");
        }
        SysApplication.getInstance().tracker.track(
                "CommentPV",
                new Property().setPostView(post.getPostId(), pvSource)
        );
        // A panel marked as pending is shown once, and the flag is cleared.
        if (stickerPending && stickerPanel != null) {
            stickerPending = false;
            stickerPanel.show();
        }
        FeedPost.PostTypeEnum postType = post.getPostType();
        isVideoPost = (postType == FeedPost.PostTypeEnum.VIDEO) || (postType == FeedPost.PostTypeEnum.LIVE);

        // Video posts hide the header. The stub and zoom switch appear only for a video that is
        // not shrunk.
        header.setVisibility(isVideoPost ? View.GONE : View.VISIBLE);
        videoStub.setVisibility(isVideoPost && !isSmallVideo ? View.VISIBLE : View.GONE);
        zoomSwitch.setVisibility(!isVideoPost || isSmallVideo ? View.GONE : View.VISIBLE);

        EMVideoManager.getInstance().isSmallVideo = isSmallVideo;
        if (isSmallVideo) {
            cancelAutoRotate();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The check avoids registering again on every resume, since unregistering happens only in
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (commentAdapter != null) {
            commentAdapter.refreshUserTagging();
        }

        // The shared player resumes in the foreground but muted. resumeVideo unmutes it only for a
        // full-size start.
        if (isVideoPost) {
            EMVideoManager videoManager = EMVideoManager.getInstance();
            if (videoManager != null) {
                videoManager.resume();
                videoManager.isActive = true;
                videoManager.setForeground(true);
                videoManager.setMuted(true);
            }
        }
    }

    /**
     * Rebuilds the post's top comments from the newest three sent comments in the adapter's
     * comments and entries, and tells the feed to refresh. It then pauses and detaches the shared
     * video.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (post == null) {
            return;
        }
        // Comments with id 0 or no creation time are unsent placeholders and are skipped.
        List<FeedComment> entryComments = new ArrayList<>();
        if (commentAdapter != null) {
            for (FeedComment comment : commentAdapter.comments) {
                if (comment.getCommentId() == 0 || comment.getCreatedAt() == null) {
                    continue;
                }
                entryComments.add(comment);
            }
            for (BoostRecord entry : commentAdapter.entries) {
                if (entry.comment != null) {
                    if (entry.comment.getCommentId() == 0 || entry.comment.getCreatedAt() == null) {
                        continue;
                    }
                    entryComments.add(entry.comment);
                }
            }
            // Sorted oldest first by creation time. The loop walks back from the newest and keeps
            // up to 3 comments, skipping equal duplicates, and the result is then reversed. For
            // example, times 1, 2, 4, 4 (the same comment twice) and 9 give 9, 4, 2, which becomes
            // 2, 4, 9.
            Collections.sort(entryComments, (o1, o2) -> compareComments(o1, o2));
            List<FeedComment> recentThree = new ArrayList<>();
            for (int p = entryComments.size(); p > 0; p--) {
                if (recentThree.size() < 3) {
                    if (!recentThree.contains(entryComments.get(p - 1))) {
                        recentThree.add(entryComments.get(p - 1));
                    }
                }
            }
            // The post's top comments are emptied before the new list is set.
            Collections.reverse(recentThree);
            post.getTopComments().clear();
            post.setTopComments(recentThree);
            NotzzFragment.needsRefresh = true;
        }

        FeedPost.PostTypeEnum postType = post.getPostType();
        isVideoPost = (postType == FeedPost.PostTypeEnum.VIDEO) || (postType == FeedPost.PostTypeEnum.LIVE);
        if (isVideoPost) {
            EMVideoManager videoManager = EMVideoManager.getInstance();
            if (videoManager != null) {
                EscapeVideoView videoView = videoManager.videoView;
                if (videoView != null) {
                    // Whether the video was playing here decides whether it starts again when
                    // focus returns.
                    resumeVideoOnStart = videoView.isPlayingVideo();
                    videoView.pauseVideo();
                }
                videoManager.setForeground(false);
                videoManager.isActive = false;
                // The manager lets go of this activity, and onWindowFocusChanged attaches it again
                // as the manager's activity.
                videoManager.detachActivity(this);
            }
        }
        // An open mention popup is closed when the screen pauses.
        Fan2FanManager.getInstance().dismissPopup();
        // This field is only set once the window gains focus with a video post, so it can be null
        // here.
        if (videoManager != null) {
            videoManager.pause();
        }
    }

    /**
     * Runs its setup only on the first focus gain after a stop, since onStop clears
     * hasWindowFocus. For a video post it moves the shared video view into this layout and waits
     * one layout pass. It then sets listeners, the URL and scaling, and resumes or pauses
     * playback.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (post == null) {
            return;
        }
        if (hasFocus && !hasWindowFocus) {
            hasWindowFocus = true;
            FeedPost.PostTypeEnum postType = post.getPostType();
            isVideoPost = (postType.equals(FeedPost.PostTypeEnum.VIDEO))
                    || (postType.equals(FeedPost.PostTypeEnum.LIVE));
            // Non-video posts hide the video area completely.
            if (!isVideoPost) {
                videoLayout.setVisibility(View.GONE);
                return;
            }
            videoManager = EMVideoManager.getInstance();
            videoManager.videoInfo = this.post.getVideoInfo();
            videoView = videoManager.videoView;
            if (videoView != null) {
                videoView.pauseVideo();
                FrameLayout layout = videoLayout;
                // A view can have only one parent, so the shared video view is removed from any
                // other parent before being added here.
                ViewGroup parent = (ViewGroup) videoView.getParent();
                if ((parent == null) || (parent != layout)) {
                    if (parent != null) {
                        parent.removeView(videoView);
                    }
                    layout.addView(videoView);
                }
                // The player setup waits until the view has been laid out in its new parent. The
                // listener removes itself, so the setup runs only once.
                videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        videoView.setOnPreparedListener(CommentActivity.this::onVideoPrepared);
                        videoView.setOnCompletionListener(CommentActivity.this::onVideoCompletion);
                        videoView.setOnErrorListener(CommentActivity.this::onVideoError);
                        String path = post.getVideoUrl();
                        if (!TextUtils.isEmpty(path)) {
                            videoCompleted = false;
                            // The URI is set only when the URL changed, so a video already loaded
                            // for this post keeps its position.
                            if (!EMVideoManager.getInstance().isCurrentUrl(path)) {
                                videoView.setVideoURI(Uri.parse(path));
                                EMVideoManager.getInstance().currentUrl = path;
                            }

                            // Vertical videos are cropped to fill the area.
                            if (EMVideoManager.getInstance().isVerticalVideo()) {
                                videoView.setScaleType(ScaleType.CENTER_CROP);
                            }

                            // The video starts in normal size, and a requested shrink is applied
                            // after playback begins.
                            setVideoFullscreen(false);
                            resumeVideo();
                            if (zoomVideoToSmall && !isSmallVideo) {
                                minimizeVideo();
                            }

                            videoManager.setControlsEnabled(!isSmallVideo);

                            // The playing state saved in onPause decides whether the view starts
                            // or stays paused.
                            if (resumeVideoOnStart) {
                                videoView.startVideo();
                            } else {
                                videoView.pauseVideo();
                            }
                        }
                    }
                });
            }
            // Without a shared video view the area and zoom switch are hidden. Otherwise the
            // manager is bound to this activity, and vertical videos lock to portrait.
            if (videoView == null) {
                videoLayout.setVisibility(View.GONE);
                zoomSwitch.setVisibility(View.GONE);
            } else {
                EMVideoManager videoManager = EMVideoManager.getInstance();
                if (videoManager != null) {
                    videoManager.isActive = true;
                    videoManager.activity = this;
                    videoManager.setupPlayer();
                    if (videoManager.isVerticalVideo()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    scheduleAutoRotate();
                }
            }
        }
    }

    /**
     * The subscription manager gets the result first, then the in-app billing helper. Whichever
     * reports it as handled ends the method.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (IapSubsManager.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (IapManager.iabHelper != null) {
            // Pass on the activity result to the helper for handling
            if (IapManager.iabHelper.handleActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    /**
     * The scroll is posted so it runs after pending layout, and -1 or any other out-of-range
     * position means the last item.
     */
    public final void scrollToComment(int position) {
        if (recyclerView == null || commentAdapter == null) {
            return;
        }

        recyclerView.post(() -> scrollToPosition(position));
    }

    /**
     * @param position adapter position to scroll to, the last item if out of range
     */
    private void scrollToPosition(int position) {
        // For example, with 15 items both -1 and 20 become 14.
        int lastIndex = commentAdapter.getItemCount() - 1;
        recyclerView.scrollToItem((position >= 0 && position <= lastIndex) ? position : lastIndex);
        // The boost-option adjustment waits 100 ms so the scroll can settle first.
        recyclerView.postDelayed(() -> adjustBoostOptionScroll(position), 100);
    }

    /**
     * Scrolls so that the boost option layout of the selected item ends right above the comment footer.
     *
     * @param position selected item position
     */
    private void adjustBoostOptionScroll(int position) {
        // It acts only when no item is fully visible. The list then scrolls by the gap between the
        // bottom of the item's boost layout and the top of the footer. For example, a boost layout
        // ending at y=1500 above a footer at y=1400 scrolls by 100.
        if (layoutManager.findLastCompletelyVisibleItemPosition() == RecyclerView.NO_POSITION) {
            View view = layoutManager.findViewByPosition(position);

            if (view == null || vCommentFooter == null) {
                return;
            }

            View boostLayout = view.findViewById(R.id.vBoostOptionLayout);
            if (boostLayout == null) {
                // Not every item has a boost option layout
                return;
            }

            // Get the upper left coordinate position in the window
            int[] location = new int[2];
            boostLayout.getLocationInWindow(location);

            int[] footerLocation = new int[2];
            vCommentFooter.getLocationInWindow(footerLocation);

            recyclerView.scrollBy(0, location[1] + boostLayout.getHeight() - footerLocation[1]);
        }
    }

    /**
     * Hides the keyboard for the view that currently has focus. If nothing has focus, nothing
     * happens.
     */
    private void hideKeyboard() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            Object service = getSystemService(Context.INPUT_METHOD_SERVICE);
            if (service instanceof InputMethodManager) {
                InputMethodManager imm = (InputMethodManager) service;
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Non-positive post ids are ignored. fanComment is the mention-encoded text passed to the
     * task, and it is null for stickers.
     */
    private void postComment(long postId, String comment, CommentType commentType, String fanComment) {
        if (postId <= 0) {
            return;
        }

        // The Amplitude event name is set here, and its properties are added on success and in
        // onSendClick.
        AmplitudeTracker.getInstance().setEventName("Comments");

        // On success the post's counts and lists are updated first, then the adapter is rebuilt.
        // The user's own comment may then be selected or boosted automatically before the list
        // scrolls to it.
        new CommentPostTask(postId, commentType, comment, new CommentPostCallback() {
            @Override
            public void onSuccess(FeedComment freshComment) {

                ArticonSender.getInstance().onSent(comment);

                if (commentType.equals(CommentType.Articon)) {
                    AmplitudeTracker.getInstance().setProperty("action", "emoji");
                } else if (commentType.equals(CommentType.Message)) {
                    AmplitudeTracker.getInstance().setProperty("action", "comment");
                }

                // The new comment raises both the comment count and the engagement count by one,
                // and the feed is marked for refresh.
                post.getTopComments().add(freshComment);
                post.setCommentCount(post.getCommentCount() + 1);
                post.setEngagementCount(post.getEngagementCount() + 1);

                NotzzFragment.needsRefresh = true;

                // An artist's comment is simply appended to loadedComments. A fan's comment
                // becomes their boost record's comment.
                List<FeedComment> entryComments = post.loadedComments;
                if (freshComment.getAuthor().getArtist()) {
                    entryComments.add(freshComment);
                } else {
                    // If the record has no comment yet, it takes the new one and is added with the
                    // next rank while fewer than 20 records exist. For example, with 5 records it
                    // gets rank 6.
                    BoostRecord entry = getMySuperstar();
                    FeedComment mySuperFanComment = entry.comment;
                    if (mySuperFanComment == null) {
                        entry.comment = freshComment;
                        if (post.getBoostRecords().size() < 20) {
                            entry.rank = post.getBoostRecords().size() + 1;
                            post.getBoostRecords().add(entry);
                        }
                    } else {
                        // The replaced fan comment moves into the normal list unless it is there
                        // already or is an unsent placeholder with id 0.
                        if (!containsTopComment(mySuperFanComment.getCommentId())) {
                            if (mySuperFanComment.getCommentId() != 0) {
                                entryComments.add(mySuperFanComment);
                            }
                        }
                        entry.comment = freshComment;
                    }

                    if (!containsTopComment(freshComment.getCommentId())) {
                        entryComments.add(freshComment);
                    }
                }

                if (commentAdapter == null) {
                    return;
                }
                // After an artist's comment the adapter reloads and the list scrolls to the
                // bottom.
                if (freshComment.getAuthor().getArtist()) {
                    commentAdapter.reloadComments();
                    scrollToComment(-1);
                    return;
                }

                // The adapter's entries and visible comments are rebuilt from the updated post,
                // and its hidden-comment ids are reset.
                CommentAdapter adapter = commentAdapter;
                long freshCommentId = freshComment.getCommentId();
                adapter.hiddenCommentIds.clear();
                adapter.entries.clear();
                adapter.entries.addAll(adapter.buildTopEntries(adapter.post));
                adapter.comments.clear();
                adapter.comments.addAll(adapter.getVisibleComments(adapter.post));

                adapter.refreshUserTagging();
                // Artists get no selection or boost step.
                if (SysApplication.getInstance().isArtist) {
                    adapter.notifyDataSetChanged();
                    adapter.activity.scrollToComment(-1);
                    return;
                }

                // If the new comment is the last visible one, its row is cCount, because row 0 is
                // the header. Otherwise the user's boost entry row is used. For example, with 12
                // comments, a super fan bar and the entry at index 2, the row is 12 + 1 + 2 + 1 =
                // 16.
                adapter.selectedPosition = -1;
                int cCount = adapter.comments.size();

                int commentPosition;
                if (cCount <= 0 || freshCommentId != adapter.comments.get(cCount - 1).getCommentId()) {
                    commentPosition = -1;
                    int eCount = adapter.entries.size();
                    for (int p = 0; p < eCount; p++) {
                        if (adapter.entries.get(p).userId == SysApplication.userId) {
                            int p2 = adapter.hasSuperFanBar ? 1 : 0;
                            commentPosition = cCount + p2 + p + 1;
                            break;
                        }
                    }
                } else {
                    commentPosition = cCount;  // where you see your comment
                }

                // Auto-boost applies only when the preference is on and some credit remains for
                // this post.
                int currentCount = AppUtils.getResidualGiantCredit(AppUtils.getPostBoostInfo(adapter.post), SysApplication.userId, adapter.post.getMe() != null ? adapter.post.getMe().getBoosted() : 0);
                boolean isAutoBoost = SysApplication.getInstance().isAutoBoost() && (currentCount > 0);
                if (!isAutoBoost) {
                    adapter.selectedPosition = commentPosition;
                }
                adapter.notifyDataSetChanged();    // force entry views to refresh with latest boost data

                BoostRecord boostItem = adapter.activity.getMySuperstar();

                // A record with no boosts yet gets a full boost, and with auto-boost an existing
                // record is boosted once more.
                if (boostItem != null && (isAutoBoost || (boostItem.boostCount == 0))) {
                    // The holder may be null if the row is not laid out, and the adapter then
                    // receives null views.
                    RecyclerView.ViewHolder holder = adapter.recyclerView.findViewHolderForAdapterPosition(commentPosition);
                    View boostOptionLayout = null;
                    View commentLayout = null;
                    if (holder instanceof NotzzCommentViewHolder) {
                        NotzzCommentViewHolder commentViewHolder = (NotzzCommentViewHolder) holder;
                        boostOptionLayout = commentViewHolder.superStarOptionLayout;
                        commentLayout = commentViewHolder.commentLayout;
                    }
                    if (boostItem.boostCount == 0) {
                        adapter.boostComment(boostOptionLayout, commentLayout, boostItem, commentPosition, isAutoBoost);
                    } else {
                        adapter.boostCommentOnce(boostOptionLayout, commentLayout, boostItem, commentPosition);
                    }
                }
                // The list scrolls to the comment row, or to the last item when the row is -1.
                adapter.activity.scrollToComment(commentPosition);
            }

            // The input was cleared on send, so a failed text comment is put back into it. A toast
            // reports the failure.
            @Override
            public void onFailure(String error) {
                Log.e("CommentActivity", "onFailed: " + error);
                // The input was cleared when the comment was sent, so a text comment goes back
                // into it.
                if (commentType == CommentType.Message) {
                    editText.setText(comment);
                }
                ToastUtil.makeText(CommentActivity.this, R.string.comment_send_failed, Toast.LENGTH_SHORT).show();
            }

            // A blocked user gets a dialog with only an OK button.
            @Override
            public void onBlocked() {
                String message = getString(R.string.feed_block_notify);
                String button = getString(R.string.ok);
                DialogUtil.showMessage(CommentActivity.this, message, button, null);
            }
        }).execute(fanComment);
    }

    /**
     * Sets loadedComments to the post's cached top comments and caches their authors. Then, for
     * the first three boost records at most, the matching comment is attached to the record and
     * removed from the list so it appears only once.
     */
    private void mergeTopComments() {
        post.loadedComments.clear();
        post.loadedComments.addAll(post.getTopComments());
        cacheStarUsers(post.getTopComments());

        int superStarCount = post.getBoostRecords().size();
        int superFanCommentCount = superStarCount < 3 ? superStarCount : 3;
        // Find matched comments of super fan card
        for (int p = 0; p < superFanCommentCount; p++) {
            for (FeedComment originComment : post.loadedComments) {
                if (post.getBoostRecords().get(p).commentId == originComment.getCommentId()) {
                    post.getBoostRecords().get(p).comment = originComment;
                    // The break stops iterating the list right after the removal, which would
                    // otherwise raise a ConcurrentModificationException on the next step.
                    post.loadedComments.remove(originComment);
                    break;
                }
            }
        }
    }

    /**
     * Fetches star users and the first comments in one request. Star users become the post's boost
     * records when the response code is 0. Comments replace loadedComments, the cached boost
     * records are rebuilt, and paging is opened or closed.
     */
    private void loadInitialComments() {
        if (!isRefreshing) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Blocks onReloadRequested until this request's callback runs.
        isInitialLoading = true;
        ApiCenter.getInstance().getInitialComments(post.getPostId(), new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                onRefreshDone();
                // The result is a map with "starUsers" and "comments" entries, and either may be
                // missing.
                Map data = (Map) object;

                FeedGetCommentsResponse starUsersResponse = (FeedGetCommentsResponse) data.get("starUsers");
                List<FeedComment> starUserData = starUsersResponse == null ? null : starUsersResponse.getData();
                List<BoostRecord> starUsers = new ArrayList<>();
                if (starUserData != null) {
                    for (FeedComment originComment : starUserData) {
                        BoostRecord item = AppUtils.toBoostRecord(originComment.getAuthor());
                        // A record without a post id takes it from its comment.
                        if (item.postId == 0) {
                            item.postId = originComment.getPostId();
                        }
                        item.comment = originComment;
                        starUsers.add(item);
                    }
                    if (starUserData.size() > 0) {
                        starUsersMessage = starUsersResponse.getMessage();
                    }
                }

                // A response with a non-zero code leaves the existing boost records untouched.
                if (starUsersResponse != null && starUsersResponse.getCode() == 0) {
                    post.getBoostRecords().clear();
                    post.boostRecords = starUsers;
                }

                FeedGetCommentsResponse commentsResponse = (FeedGetCommentsResponse) data.get("comments");
                List<FeedComment> commentData = commentsResponse == null ? null : commentsResponse.getData();
                List<FeedComment> comments = new ArrayList<>();
                if (commentData != null) {
                    // At most 20 comments are kept and reversed before being stored, and the
                    // offset moves by 20 however many arrived.
                    comments = firstTwenty(commentData);
                    Collections.reverse(comments);
                    post.loadedComments.clear();
                    post.loadedComments.addAll(comments);
                    commentOffset += 20;
                    if (commentData.size() > 0) {
                        commentsMessage = commentsResponse.getMessage();
                    }
                }
                // The application's boost records for this post are replaced by the star users.
                // The current user's count is then synced into post.me.
                SysApplication.getInstance().clearBoostRecords(0, post.getPostId());
                for (BoostRecord item : starUsers) {
                    long userId = item.userId;
                    SysApplication.getInstance().putBoostRecord(0, post.getPostId(), userId, item);
                    if (userId == SysApplication.userId) {
                        if (post.getMe() != null) {
                            post.getMe().setBoosted(item.boostCount);
                        }
                        mySuperstar = item;
                    }
                }
                // Comment authors refresh the cached records, keeping each user's newest comment.
                cacheStarUsers(comments);
                onInitialLoadDone();
                int loadedCommentsCount = commentData != null ? commentData.size() : 0;
                int starUsersCount = starUsers.size();
                // With no comments and no star users, the mention and paging steps are skipped, so
                // endReached keeps the true set in initViews or the reload.
                if (loadedCommentsCount + starUsersCount == 0) {
                    return;
                }
                // A mention without a name takes the name from the cached boost record. It is
                // inserted only if a name was found.
                if (mentionUserId > 0) {
                    if (TextUtils.isEmpty(mentionName)) {
                        BoostRecord entry = SysApplication.getInstance().getBoostRecord(0, post.getPostId(), mentionUserId);
                        if (entry != null) {
                            mentionName = entry.getDisplayName();
                        }
                    }
                    if (!TextUtils.isEmpty(mentionName)) {
                        Fan2FanManager.getInstance().insertMention(mentionUserId, mentionName, editText);
                    }
                }
                // A full page of 20 comments in the first response means older ones may remain.
                if (loadedCommentsCount >= 20) {
                    endReached = false;
                } else {
                    endReached = true;
                }
                // The adapter reloads, the list scrolls to the bottom and the feed is marked for
                // refresh.
                if (commentAdapter != null) {
                    commentAdapter.reloadComments();
                    scrollToComment(-1);
                    NotzzFragment.needsRefresh = true;
                }
            }

            // Both flags are cleared even on failure, so later reloads and paging still work.
            @Override
            public void onFailure(Object object) {
                onRefreshDone();
                onInitialLoadDone();
                if (object instanceof ApiException) {
                    DialogUtil.showApiError(CommentActivity.this, (ApiException) object);
                }
            }

            // Stops both refresh indicators. The list's refresh state is ended only for a
            // pull-to-reload.
            private void onRefreshDone() {
                mSwipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                if (isRefreshing) {
                    isRefreshing = false;
                    recyclerView.refreshComplete();
                }
            }

            private void onInitialLoadDone() {
                isInitialLoading = false;
            }
        });
    }

    /**
     * The server offset of the next older page. It grows by 20 after each response and is reset to
     * 0 by a reload.
     */
    int commentOffset = 0;

    /**
     * Loads one older page and puts it above the current comments. The call is skipped while a
     * page is loading, when paging has ended, or when nothing is loaded or everything counted is
     * already loaded.
     */
    public void loadMoreComments() {
        if (isLoadingMore) {
            return;
        }

        if (endReached) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        // The post's engagement count serves as the total. For example, 20 loaded against 35
        // requests the page at the current offset, while 35 against 35 closes paging.
        List<FeedComment> loadedComments = post.loadedComments;
        int loadedCount = (loadedComments == null) ? 0 : loadedComments.size();
        int commentCount = post.getEngagementCount();

        if (loadedCount != 0 && loadedCount < commentCount) {
            isLoadingMore = true;
            mSwipeRefreshLayout.setRefreshing(true);
            ApiCenter.getInstance().getMoreComments(post.getPostId(), commentOffset, new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    // The offset advances before the data is checked, so an empty page still moves
                    // it forward.
                    commentOffset += 20;
                    List<FeedComment> data = ((FeedGetCommentsResponse) object).getData();
                    if (data != null) {
                        List<FeedComment> comments = firstTwenty(data);
                        // Comments already in loadedComments are dropped, and the remainder is
                        // reversed before being prepended.
                        comments = excludeKnown(comments);
                        Collections.reverse(comments);
                        int newCommentsCount;
                        // Every new comment goes into loadedComments, but only those the adapter
                        // does not hide are added to its visible list.
                        if ((comments.size() > 0) && commentAdapter != null) {
                            loadedComments.addAll(0, comments);
                            CommentAdapter adapter = commentAdapter;
                            List<FeedComment> visibleComments = adapter.filterHiddenComments(comments);
                            newCommentsCount = visibleComments.size();
                            if (newCommentsCount > 0) {
                                adapter.comments.addAll(0, visibleComments);
                            }
                        } else {
                            newCommentsCount = 0;
                        }
                        if (newCommentsCount > 0 && commentAdapter != null) {
                            // When there is a user's choice, it is necessary to move the text box with the content
                            if (commentAdapter.selectedPosition > 0) {
                                // Shifting the selection keeps the same comment selected. Row 0
                                // itself is never shifted.
                                commentAdapter.selectedPosition += newCommentsCount;
                            }
                            // Row 0 is the header; the older comments go in under it.
                            commentAdapter.notifyItemRangeInserted(1, newCommentsCount);
                        }
                        // A full page of 20 keeps paging open; a shorter one ends it.
                        if (data.size() >= 20) {
                            endReached = false;
                        } else {
                            // The header row is refreshed once the oldest comment has been
                            // reached.
                            endReached = true;
                            if (commentAdapter != null) {
                                commentAdapter.notifyItemChanged(0);
                            }
                        }
                        // Authors of the new comments update the cached boost records.
                        cacheStarUsers(comments);
                    }
                    // Both flags are cleared only after a response, even one with no data.
                    isLoadingMore = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onFailure(Object object) {
                    isLoadingMore = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (object instanceof ApiException) {
                        DialogUtil.showApiError(CommentActivity.this, (ApiException) object);
                    }
                }
            });
        } else {
            endReached = true;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Dismisses the sticker panel, boost popup and loading dialog, and unregisters from EventBus
     * before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (stickerPanel != null) {
            stickerPanel.dismiss();
            stickerPanel = null;
        }
        if (boostPopup != null) {
            boostPopup.dismiss();
            boostPopup = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Orders comments by creation time, oldest first. Callers must drop comments without a
     * creation time beforehand.
     */
    private static int compareComments(FeedComment o1, FeedComment o2) {
        return Long.compare(o1.getCreatedAt().getMillis(), o2.getCreatedAt().getMillis());
    }


    /**
     * Shows the post's stored boost count and makes the boost button open the boost flow.
     */
    private void updateBoostButton() {
        // Adjust current superstar count display
        setBoostCount(post.getMe() != null ? post.getMe().getBoosted() : 0);
        boostButton.setOnClickListener(this::onBoostClick);
    }

    /**
     * A user who has not boosted yet gets one boost sent straight away. Anyone else gets the boost
     * popup.
     */
    private void onBoostClick(View view) {
        int currentCount = post.getMe() != null ? post.getMe().getBoosted() : 0;
        boolean isFirstBoost = currentCount == 0;
        SysApplication.getInstance().tracker.track(
                "CommentInputBoostTap",
                new Property()
                        .setPostId(post.getPostId())
                        .setExtraFlag(isFirstBoost)
        );
        // The first boost sets the badge to 1 on success and refreshes the list. Running out of
        // credit reopens the popup only if one already exists.
        if (isFirstBoost) {
            BoostListener finishListener = new BoostListener() {
                @Override
                public void onStatusChanged(BoostStatus status, HashMap<String, Object> results) {
                    switch (status) {
                        case onCallApiStart:
                            showLoading(true);
                            break;
                        // The failure case falls through to the cancel case, so both hide the
                        // loading dialog.
                        case onFail:
                            if (results != null && results.containsKey("isNoCredit") && boostPopup != null) {
                                showBoostPopup();
                            }
                            // falls through
                        case onCancel:
                            showLoading(false);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onBoostSuccess(int boostedCount) {
                    setBoostCount(1);
                    refreshAfterBoost();
                }
            };
            // Boost once first
            BoostManager.getInstance().callBoostApi(getMySuperstar(), 1, finishListener);

        } else {
            // Users who have already boosted choose an amount in the popup.
            showBoostPopup();
        }
    }

    /**
     * Looks for the user's record in this field, then in the application cache, and otherwise
     * builds and caches a new one. The record's count and post.me are then reconciled so the
     * higher value wins. For example, a record of 3 against a post value of 5 becomes 5, while 7
     * against 5 pushes 7 into the post and the badge.
     */
    public final BoostRecord getMySuperstar() {
        long postId = post.getPostId();
        if (mySuperstar == null) {
            mySuperstar = SysApplication.getInstance().getBoostRecord(0, postId, SysApplication.userId);
        }
        if (mySuperstar == null) {
            BoostRecord item = new BoostRecord();
            item.postId = postId;
            item.userId = SysApplication.userId;
            item.boostCount = post.getMe() != null ? post.getMe().getBoosted() : 0;
            mySuperstar = item.build();
            SysApplication.getInstance().putBoostRecord(0, postId, SysApplication.userId, mySuperstar);
        } else {
            // Only the lower of the two counts is raised, and equal counts are left alone.
            int currentCount = post.getMe() != null ? post.getMe().getBoosted() : 0;
            int superstarCount = mySuperstar.boostCount;
            if (superstarCount < currentCount) {
                mySuperstar.boostCount = currentCount;
            } else if (superstarCount > currentCount) {
                if (post.getMe() != null) {
                    post.getMe().setBoosted(superstarCount);
                }
                setBoostCount(superstarCount);
            }
        }
        return mySuperstar;
    }

    /**
     * Shows the count on the badge. The boost icon appears only for a positive count.
     */
    public final void setBoostCount(int boostCount) {
        myStarCountView.setText(AppUtils.formatCount(boostCount, false));
        boostButton.setImageResource(boostCount > 0 ? R.drawable.superstar_boost : R.drawable.notzz_unlike);
    }

    /**
     * Updates the application's cached boost record for each comment author on the comment's post.
     * Comments without an author are skipped.
     */
    private static void cacheStarUsers(@NonNull List<FeedComment> commentData) {
        for (FeedComment originComment : commentData) {
            FeedStarUser author = originComment.getAuthor();
            if (author == null) {
                continue;
            }
            long postId = originComment.getPostId();
            long userId = author.getUserId();
            long commentId = originComment.getCommentId();
            BoostRecord cacheItem = SysApplication.getInstance().getBoostRecord(0, postId, userId);
            // A comment older than the cached one is ignored. For example, a cached comment id of
            // 50 ignores 40, while 60 replaces it.
            if ((cacheItem != null) && (commentId < cacheItem.commentId)) {
                continue;
            }
            BoostRecord item = AppUtils.toBoostRecord(author);
            // The new record keeps the author's comment id unless this comment is newer.
            if (commentId > item.commentId) {
                item.commentId = commentId;
                item.comment = originComment;
            }
            SysApplication.getInstance().putBoostRecord(0, postId, userId, item);
        }
    }

    /**
     * Opens the boost popup above the comment input. Listeners are passed only for credit types
     * the user still holds, and the unlimited option always has one.
     */
    final void showBoostPopup() {
        // Hide super fan cell option layout
        if (commentAdapter != null) {
            commentAdapter.clearSelectedPosition();
        }
        // An open popup is reused, otherwise a new one is created.
        if (boostPopup == null || !boostPopup.isShowing()) {
            boostPopup = AppUtils.createBoostPopup(this);
        }
        // Both the remaining per-post credit and the remaining general credit decide which options
        // get a listener.
        BoostRecord currentEntry = getMySuperstar();
        int maxCommentBoostAmount = AppUtils.getResidualGiantCredit(AppUtils.getPostBoostInfo(post), SysApplication.userId, currentEntry.boostCount);
        int superFanBoostAmount = AppUtils.getResidualSuperCredit();

        // Stays null when no per-post credit remains.
        BoostListener oneCreditListener = null;
        if (maxCommentBoostAmount > 0) {
            oneCreditListener = new BoostListener() {
                @Override
                public void onStatusChanged(BoostStatus status, HashMap<String, Object> results) {
                    switch (status) {
                        case onCallApiStart:
                            showLoading(true);
                            break;
                        case onFail:
                            if (results != null && results.containsKey("isNoCredit")) {
                                showBoostPopup();
                            }
                            // falls through
                        case onCancel:
                            showLoading(false);
                            break;
                        case onClick:
                            SysApplication.getInstance().tracker.track(
                                    "CommentInputBoostMenuItemTap",
                                    results
                            );
                            showLoading(true);
                            break;
                        case onIAPSuccess:
                            AppUtils.trackPurchase("Comment");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onBoostSuccess(int boostedCount) {
                    ToastUtil.makeText(CommentActivity.this, R.string.boost_completed_to_first, Toast.LENGTH_SHORT).show();
                    refreshAfterBoost();
                }
            };
        }


        // Stays null when no general credit remains.
        BoostListener selectedCreditsListener = null;
        if (superFanBoostAmount > 0) {
            selectedCreditsListener = new BoostListener() {
                @Override
                public void onStatusChanged(BoostStatus status, HashMap<String, Object> results) {
                    switch (status) {
                        case onCallApiStart:
                            showLoading(true);
                            break;
                        case onFail:
                            if (results != null && results.containsKey("isNoCredit")) {
                                showBoostPopup();
                            }
                            // falls through
                        case onCancel:
                            showLoading(false);
                            break;
                        case onClick:
                            SysApplication.getInstance().tracker.track(
                                    "CommentInputBoostMenuItemTap",
                                    results
                            );
                            showLoading(true);
                            break;
                        case onIAPSuccess:
                            AppUtils.trackPurchase("Comment");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onBoostSuccess(int boostedCount) {
                    ToastUtil.makeText(CommentActivity.this, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                    refreshAfterBoost();
                }
            };
        }

        // Also logs long presses on its menu item, and its success toast reports 1 or N added.
        BoostListener limitlessListener = new BoostListener() {
            @Override
            public void onStatusChanged(BoostStatus status, HashMap<String, Object> results) {
                switch (status) {
                    case onCallApiStart:
                        showLoading(true);
                        break;
                    case onFail:
                        if (results != null && results.containsKey("isNoCredit")) {
                            showBoostPopup();
                        }
                        // falls through
                    case onCancel:
                        showLoading(false);
                        break;
                    case onClick:
                        SysApplication.getInstance().tracker.track(
                                "CommentInputBoostMenuItemTap",
                                results
                        );
                        showLoading(true);
                        break;
                    case onIAPSuccess:
                        AppUtils.trackPurchase("Comment");
                        break;
                    case onReleaseLongPress:
                        SysApplication.getInstance().tracker.track(
                                "CommentInputBoostMenuItemPress",
                                results
                        );
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onBoostSuccess(int boostedCount) {
                if (boostedCount == 1) {
                    ToastUtil.makeText(CommentActivity.this, R.string.boost_completed_add_one, Toast.LENGTH_SHORT).show();
                } else {
                    String boostMessageFormat = getString(R.string.boost_completed_add_N);
                    String boostMessage = String.format(boostMessageFormat, boostedCount, getString(R.string.CurrencySuperstar));
                    ToastUtil.makeText(CommentActivity.this, boostMessage, Toast.LENGTH_SHORT).show();
                }
                refreshAfterBoost();
            }
        };

        // BoostManager fills the popup's options before it is measured.
        BoostManager.getInstance().showBoostPopup(this, currentEntry, boostPopup, maxCommentBoostAmount, oneCreditListener, superFanBoostAmount, selectedCreditsListener, limitlessListener);
        View contentView = boostPopup.getContentView();
        // The content is measured so its height can place the popup's bottom edge at the top of
        // the comment layout.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = contentView.getMeasuredHeight();
        int[] location = new int[2];
        commentLayout.getLocationInWindow(location);
        int offsetY = location[1] - popupHeight;

        Resources resources = this.getResources();
        // The navigation bar height is subtracted in full when the comment layout starts at the
        // screen height, and by half otherwise.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int bottomAreaHeight = resources.getDimensionPixelSize(resourceId);
        if (SysApplication.getInstance().screenHeight == location[1]) {   // bottom bar popup
            offsetY -= bottomAreaHeight;
        } else {
            offsetY -= bottomAreaHeight / 2;
        }
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // Half the action bar height is added back. For example, a top of 1600, a popup of 500, a
        // navigation bar of 120 and an action bar of 112 give 1600 − 500 − 60 + 56 = 1096.
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        offsetY += (actionBarHeight / 2);
        // The popup is placed over the root layout at x 0 and the computed y.
        boostPopup.showAtLocation(rootViewLayout, Gravity.NO_GRAVITY, 0, offsetY);
    }

    /**
     * A zoom toggle event flips the video size and logs the tap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoZoomToggleEvent event) {
        toggleZoom(true);
    }

    /**
     * The badge is updated only for the current user's count on this post. Any event for this post
     * marks a change to report on back, and the adapter always redraws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BoostCountEvent event) {
        if ((event.postId == post.getPostId()) && (event.userId == SysApplication.userId)) {
            setBoostCount(event.boostCount);
        }
        // The screen that opened this one hears of the change when it closes.
        if (event.postId == post.getPostId()) {
            isBoostChanged = true;
        }
        if (commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Outside landscape the new height goes to the stub. In landscape, meaning fullscreen, it
     * replaces the saved normal height, so leaving fullscreen uses it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSizeChangeEvent event) {
        if (EMVideoManager.getInstance().isLandscape) {
            // The width was saved when fullscreen began; the event carries the height.
            savedVideoLayoutParams.height = event.height;
        } else {
            if (videoStub != null) {
                ViewGroup.LayoutParams layoutParams = videoStub.getLayoutParams();
                layoutParams.height = event.height;
                videoStub.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * A notifyDataSetChanged message only redraws the list. Any other message rebuilds the user's
     * boost state and reloads the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage event) {
        switch (event.type) {
            case notifyDataSetChanged:
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
                break;
            default:
                // A record with no comment gets a generated super fan comment. It joins the boost
                // records if it has boosts and fewer than 20 records exist.
                BoostRecord boostItem = getMySuperstar();
                if (boostItem.comment == null && commentAdapter != null) {
                    boostItem.comment = CommentAdapter.createSuperFanComment(boostItem.postId, boostItem.userId, boostItem.getDisplayName(), boostItem.getAvatarUrl(), boostItem.badgeType == BoostRecord.BADGE_SUPER_FAN);
                    if ((post.getBoostRecords().size() < 20) && (boostItem.boostCount > 0)) {
                        post.getBoostRecords().add(boostItem);
                    }
                }
                updateBoostButton();
                if (commentAdapter != null) {
                    commentAdapter.reloadComments();
                }
                break;
        }
    }

    /**
     * Lets other code lock or unlock list scrolling through the layout manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScrollEnableEvent event) {
        layoutManager.scrollEnabled = event.enable;
    }

    /**
     * Sends the trimmed text if it is not empty. Repeated newlines are squeezed before sending,
     * and the input and mention state are cleared whether or not the send went ahead.
     */
    private void onSendClick(View view) {
        String comment = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(comment)) {
            hideKeyboard();

            // Each replace squeezes non-overlapping runs. For example, five newlines become four,
            // then three, then two, so no run longer than two survives.
            while (comment.contains("\n\n\n")) {
                comment = comment.replace("\n\n\n", "\n\n");
            }

            // checkSend decides whether the text may be sent, and only a true answer posts it and
            // sends the Amplitude event.
            boolean reset = ArticonSender.getInstance().checkSend(comment, this, editText, articonButton, sendButton);
            // The mention-encoded text goes to the server as the task parameter, and the plain
            // text is kept for restoring on failure.
            String fanComment = Fan2FanManager.getInstance().encodeMentions(comment).toString();  // keyboard text
            if (reset) {
                postComment(post.getPostId(), comment, CommentType.Message, fanComment);
                AmplitudeTracker.getInstance().setProperty("Post_Id", String.valueOf(post.getPostId()));
                AmplitudeTracker.getInstance().setProperty("User_Id", String.valueOf(SysApplication.userId));
                AmplitudeTracker.getInstance().setProperty("Account_Type", SysApplication.getInstance().isArtist ? "Artist" : "User");
                AmplitudeTracker.getInstance().send();

            }

            SysApplication.getInstance().tracker.track(
                    "CommentInputSendTap",
                    new Property().setPostId(post.getPostId())
                            .setAutoBoost(SysApplication.getInstance().isAutoBoost())
                            .setExtraFlag(Fan2FanManager.getInstance().getMentionCount() > 0)
            );
            // The input is cleared at once, and postComment's failure handler puts the text back.
            editText.setText("");
            Fan2FanManager.getInstance().reset();
        }
    }

    /**
     * Compares comment ids by value, so a long argument is boxed and matched with equals.
     */
    private boolean containsTopComment(Long commentId) {
        for (FeedComment origin : post.loadedComments) {
            if (origin.getCommentId().equals(commentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies at most the first 20 items into a new list, and the input list is left unchanged.
     */
    private static List<FeedComment> firstTwenty(@NonNull List<FeedComment> commentData) {
        List<FeedComment> comments = new ArrayList<>();
        for (int p = 0; p < Math.min(commentData.size(), 20); p++) {
            comments.add(commentData.get(p));
        }
        return comments;
    }

    /**
     * Removes comments that are already loaded
     *
     * @param comments New load more comment data
     * @return Comments that are not loaded yet
     */
    private List<FeedComment> excludeKnown(List<FeedComment> comments) {
        // A comment whose id is 0 is never treated as known, so it is always kept.
        List<FeedComment> excluded = new ArrayList<>();
        List<FeedComment> knownComments = post.loadedComments;
        for (FeedComment origin : comments) {
            boolean isKnown = false;
            for (FeedComment knownOrigin : knownComments) {
                if (origin.getCommentId() != 0) {
                    if (origin.getCommentId().equals(knownOrigin.getCommentId())) {
                        isKnown = true;
                        break;
                    }
                }
            }
            if (!isKnown) {
                excluded.add(origin);
            }
        }
        return excluded;
    }

    /**
     * Updates the badge from post.me and refreshes the user's boost record. The whole list redraws
     * when the record's index + 1 is at or past its rank. Otherwise only entries from index + 1 to
     * the rank reload, for example index 4 with rank 6 reloads 5 to 6. It then hides the loading
     * dialog and reopens the popup.
     */
    private void refreshAfterBoost() {
        int currentCount = post.getMe() != null ? post.getMe().getBoosted() : 0;
        setBoostCount(currentCount);
        // rebuild superfan card
        BoostRecord boostItem = getMySuperstar();
        int endIndex = boostItem.rank;
        // A record missing from the list has index -1, which gives a start of 0.
        int startIndex = post.getBoostRecords().indexOf(boostItem) + 1;
        if (endIndex != 0 && startIndex >= endIndex) {
            commentAdapter.notifyDataSetChanged();
        } else {
            commentAdapter.loadEntryRange(startIndex, endIndex);
        }
        // The popup is reopened so that more boosts can be made straight away.
        showLoading(false);
        showBoostPopup();
    }
}
