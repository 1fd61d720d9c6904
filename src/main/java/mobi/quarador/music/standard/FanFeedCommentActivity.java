/*
 * Shows one fan feed post with its comment thread, an optional video player docked above the list,
 * and an input bar for text, stickers and star boosts. The post comes from the application cache
 * or the server. initViews then wires the input, list and boost controls and starts loadComments,
 * which fills post.getComments() and the cached BoostRecord ranking that FanFeedCommentAdapter
 * renders. The shared EMVideoManager player view is moved into this screen on the first window
 * focus after each start, and onPause pauses and detaches it. Posting, boosting and paging call
 * ApiCenter with callbacks and refresh the adapter directly or through EventBus events, which this
 * activity also receives while registered.
 */
package mobi.quarador.music.standard;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.util.LongSparseArray;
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

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedCommentListResponse;
import io.swagger.client.fanfeed.model.FanFeedContentRequest;
import io.swagger.client.fanfeed.model.FanFeedPost;
import io.swagger.client.fanfeed.model.FanFeedPostMeta;
import io.swagger.client.fanfeed.model.FanFeedUser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mobi.quarador.music.aggregate.PermissionCallbacks;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PermissionUtil;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.EventRecord;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.ScrollEnableEvent;
import mobi.quarador.music.standard.event.VideoSizeChangeEvent;
import mobi.quarador.music.standard.event.VideoZoomToggleEvent;
import mobi.quarador.music.standard.mainView.adapter.FanFeedCommentAdapter;
import mobi.quarador.music.standard.mainView.viewHolder.FanFeedCommentHolder;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.model.FanFeedPostItem;
import mobi.quarador.music.standard.popup.CoverPopup;
import mobi.quarador.music.standard.popup.StickerPanelListener;
import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.util.BoostController;
import mobi.quarador.music.standard.util.BoostDialogListener;
import mobi.quarador.music.standard.util.ColorUtil;
import mobi.quarador.music.standard.util.DeviceCameraUtil;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.ForegroundTracker;
import mobi.quarador.music.standard.util.IapManager;
import mobi.quarador.music.standard.util.IapSubsManager;
import mobi.quarador.music.standard.util.TextLimitUtil;
import mobi.quarador.music.standard.util.ArticonSender;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FanFeedCommentActivity extends BaseHeaderActivity implements PermissionCallbacks {
    /**
     * Id of the post on screen, read from the "fanFeedId" extra. A value of zero or below ends the
     * activity in onCreate before any view is set up.
     */
    long fanFeedId;
    /**
     * Post model held in the SysApplication cache. Loading, posting and boosting change its
     * comment list, counts, topFans and myStarCount in place, so any other holder of the same
     * cached object sees those changes.
     */
    FanFeedPostItem post;

    /**
     * Input modes for the storage permission flow. Default mode asks for permission and offers a
     * retry dialog on denial. Retry mode asks once more. Keyboard mode turns the sticker button
     * into a button that focuses the text field.
     */
    private final int MODE_DEFAULT = 0;
    private final int MODE_PERMISSION_RETRY = 1;
    private final int MODE_KEYBOARD = 2;
    private int inputMode = MODE_DEFAULT;

    @BindView(R.id.comment_recyclerview) LoadMoreRecyclerView recyclerView;
    @BindView(R.id.root_view) RelativeLayout rootViewLayout;
    @BindView(R.id.header_layout) ViewGroup header;

    // 貼圖
    CoverPopup stickerPanel;

    @BindView(R.id.main_cover_layout) RelativeLayout mainCoverLayout;
    @BindView(R.id.articon_button) ImageView articonButton;
    @BindView(R.id.boost_button) ImageView boostButton;
    @BindView(R.id.comment_layout) ConstraintLayout commentLayout;

    @BindView(R.id.send_button) ImageView sendButton;

    //boost
    @BindView(R.id.comment_my_star_count) TextView myStarCountView;
    public @BindView(R.id.comment_editText) EditText editText;


    @BindView(R.id.vCommentFooter) View vCommentFooter;

    @BindView(R.id.vAutoBoost) View vAutoBoost;
    @BindView(R.id.tvOn) TextView tvOn;
    @BindView(R.id.tvOff) TextView tvOff;
    @BindView(R.id.scAutoBoost) SwitchCompat scAutoBoost;

    /**
     * The ScrollEnableEvent handler writes its scrollEnabled flag, which turns scrolling on and
     * off.
     */
    CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);

    @BindView(R.id.video_stub) View videoStub;
    @BindView(R.id.comment_video_layout) AspectRatioFrameLayout videoLayout;
    @BindView(R.id.zoom_switch) ImageView zoomSwitch;
    /**
     * The running zoom animation. Its listener sets it back to null when the animation ends or is
     * cancelled.
     */
    AnimatorSet zoomAnimator;

    /**
     * Recomputed from post.videoUrl in initViews, onPause and onWindowFocusChanged. While it is
     * false, fullscreen and zoom requests return at once.
     */
    private boolean hasVideo;
    private boolean isFullscreen;
    /**
     * isSmallVideo is true while the player is shrunk into the corner. zoomToSmall comes from the
     * "zoomVideoToSmall" extra, makes the first playback start minimized with controls off, and is
     * cleared in onStop.
     */
    boolean isSmallVideo;
    boolean zoomToSmall;
    /**
     * Counts video errors so that only the first three are logged.
     */
    int errorCount;
    /**
     * Width and height of the video frame, saved just before entering fullscreen. initViews
     * creates it as 0 by 0, and a zero height means nothing has been saved yet.
     */
    private FrameLayout.LayoutParams savedVideoLayoutParams;
    /**
     * Both fields point at the shared player and are assigned in onWindowFocusChanged. For a post
     * without video, videoManager stays null, and animateVideoZoom returns early on that.
     */
    EMVideoManager videoManager;
    EscapeVideoView videoView;
    boolean videoCompleted;
    private Handler handler;

    //boost
    private BoostRecord myCommentInfo;
    /**
     * Boost menu popup. showBoostPopup recreates it unless the current one is showing, and
     * onDestroy dismisses it.
     */
    PopupWindow commentPopup;

    @BindView(R.id.comment_swipelayout) SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.progressBar) ProgressBar progressBar;

    /**
     * isLoadingComments blocks reloads and load-more calls while a full load runs. isRefreshing
     * marks a reload started from the list gesture, so the progress bar stays hidden and the
     * list's refresh state is completed afterwards. isLoadingMore blocks overlapping
     * loadMoreComments calls.
     */
    boolean isLoadingComments;
    boolean isRefreshing;
    boolean isLoadingMore;
    /**
     * Whether this screen's post has older comments to load. Each full load or load more
     * overwrites it.
     */
    public boolean hasMoreComments;

    FanFeedCommentAdapter commentAdapter;
    /**
     * When set, onResume clears it and shows the sticker panel again.
     */
    private boolean stickerPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //noinspection ResourceType
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.notzz_comment_list);
        ButterKnife.bind(this);

        setPageTitle(R.string.comment);

        Intent intent = getIntent();
        // A missing extra reads as 0, so a launch without a post id finishes at once.
        fanFeedId = intent.getLongExtra("fanFeedId", 0);
        if (fanFeedId <= 0) {
            finish();
            return;
        }
        zoomToSmall = intent.getBooleanExtra("zoomVideoToSmall", false);

        // When the post is not cached, a blocking loading dialog shows while the post is fetched.
        // Success caches the converted post and only then builds the views, because initViews
        // reads post throughout. A result of any other type goes to onFailure, which shows a
        // not-found toast and finishes.
        post = SysApplication.getInstance().getFanFeedPost(fanFeedId);
        if (post == null) {
            showLoading(true);
            ApiCenter.getInstance().getFanFeedPost(fanFeedId, new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    if (object instanceof FanFeedPost) {
                        post = AppUtils.toFeedPost((FanFeedPost) object);
                        SysApplication.getInstance().putFanFeedPost(post);
                        showLoading(false);
                        initViews();
                    } else {
                        onFailure(object);
                    }
                }

                @Override
                public void onFailure(Object object) {
                    showLoading(false);
                    ToastUtil.makeText(FanFeedCommentActivity.this, R.string.post_not_exist, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            initViews();
        }

        // Runs on both paths, before any fetch returns. Playback resumes on the first focus unless
        // the screen was opened to show the video minimized. onPause later overwrites this value.
        resumeVideoOnStart = !zoomToSmall;
    }

    @Override
    public void onStop() {
        // Clearing windowFocusHandled makes the next focus gain move the shared video view back
        // here, since another screen may use it while this one is hidden.
        super.onStop();
        ForegroundTracker.setCommentPageVisible(false);
        windowFocusHandled = false;
        zoomToSmall = false;
        EMVideoManager.getInstance().commentPageActive = false;
    }

    /**
     * Shows the selected auto-boost label in the main color and the other label in grey.
     */
    private void setTabColors(boolean isOnSelected) {
        tvOn.setTextColor(isOnSelected ? ColorUtil.getMainColor() : Color.GRAY);
        tvOff.setTextColor(!isOnSelected ? ColorUtil.getMainColor() : Color.GRAY);
    }

    void initViews() {
        // Resets video state for the freshly bound views. The handler created here is also used by
        // the auto-rotate scheduling and by onBackPressed.
        isFullscreen = false;
        errorCount = 0;
        savedVideoLayoutParams = new FrameLayout.LayoutParams(0, 0);
        handler = new Handler();

        videoLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.main_color);

        // The auto-boost row stays hidden until the sticker panel shows it. The switch starts from
        // the stored preference. Both labels only set the switch, and the switch listener recolors
        // the labels and stores the new value.
        vAutoBoost.setVisibility(View.GONE);
        boolean isAutoBoost = SysApplication.getInstance().isAutoBoost();
        scAutoBoost.setChecked(isAutoBoost);
        setTabColors(isAutoBoost);
        tvOn.setOnClickListener(this::onTvOnClick);
        tvOff.setOnClickListener(this::onTvOffClick);
        scAutoBoost.setOnCheckedChangeListener(this::onAutoBoostChanged);

        editText.setTypeface(SysApplication.typeface, Typeface.NORMAL);
        editText.setHint(R.string.comment_hint);
        editText.setOnClickListener(this::onEditTextClick);
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty field shows the sticker button, and any text swaps it for the send
                // button.
                if (s.length() == 0) {
                    sendButton.setVisibility(View.GONE);
                    articonButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    articonButton.setVisibility(View.GONE);
                }
                // Input is held to seven lines. If the change that went past the limit is a lone
                // line separator ("\n" on Android), only that newline is removed. Otherwise
                // everything from the seven-line cut index to the end is removed. Editing the
                // Editable here fires this watcher again with the shorter text.
                int lineCnt = TextLimitUtil.getLineCount(s);
                if (lineCnt > 7) {
                    int index = TextLimitUtil.getLineLimitIndex(s.toString(), 7);
                    if (index != -1) {
                        int end = start + count;
                        CharSequence inputStr = s.subSequence(start, end);
                        if (inputStr.toString().equals(System.getProperty("line.separator"))) {
                            editText.getText().delete(start, end);
                        } else {
                            editText.getText().delete(index, s.length());
                        }
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Prefills a mention from the intent before the focus listener is attached.
        handleMentionIntent();
        editText.setOnFocusChangeListener(this::onEditTextFocusChange);

        // loadComments starts before the adapter exists. Its callback reloads the adapter only
        // when commentAdapter is not null.
        hasVideo = !TextUtils.isEmpty(post.videoUrl);
        loadComments();
        commentAdapter = new FanFeedCommentAdapter(this, post);

        // Pulling the swipe layout loads older comments rather than reloading. The recycler's own
        // loading gesture, handled by onReloadRequested, reloads from the first page.
        mSwipeRefreshLayout.setOnRefreshListener(this::loadMoreComments);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(commentAdapter);
        recyclerView.addOnLayoutChangeListener(this::onRecyclerLayoutChange);
        recyclerView.setOnLoadingListener(this::onReloadRequested);
        recyclerView.addScrollListener(new OnRcvScrollListener() {

            @Override
            public void onBottomReached() {
            }

            @Override
            public void onTopReached() {
                // Reaching the top pages in older comments only while more exist and the first
                // visible row is among the first ten.
                if (hasMoreComments && layoutManager.findFirstVisibleItemPosition() < 10) {
                    loadMoreComments();
                }
            }
        });

        initStickerPanel();
        articonButton.setOnClickListener(this::onArticonButtonClick);

        // Non-artist accounts get a 500-character cap. For artists, the filters from the layout
        // stay in place.
        if (!SysApplication.getInstance().isArtist) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(500);
            editText.setFilters(filterArray);
        }

        sendButton.setOnClickListener(this::sendComment);

        // Fan2FanManager tracks mentions typed into this field. sendComment later asks it to
        // encode them and then resets it.
        Fan2FanManager.getInstance().attach(editText, this);

        // Enlarges the touch areas of the three input buttons. The boost button gets a first
        // margin of 200 instead of 20.
        DeviceCameraUtil.expandTouchArea(sendButton, 20, 10, 20, 10, this);
        DeviceCameraUtil.expandTouchArea(articonButton, 20, 10, 20, 10, this);
        DeviceCameraUtil.expandTouchArea(boostButton, 200, 10, 20, 10, this);

        setupBoostButton();

        zoomSwitch.setOnClickListener(this::onZoomSwitchClick);

        // EventBus throws when an object registers twice, so registration is checked first.
        // onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void onTvOnClick(View view) {
        scAutoBoost.setChecked(true);
    }

    private void onTvOffClick(View view) {
        scAutoBoost.setChecked(false);
    }

    private void onAutoBoostChanged(CompoundButton buttonView, boolean isChecked) {
        setTabColors(isChecked);
        SysApplication.getInstance().setAutoBoost(isChecked);
    }

    /**
     * Any change to the list's bottom edge, such as the soft keyboard opening, scrolls to the last
     * row so the newest comment stays visible.
     */
    private void onRecyclerLayoutChange(View v, int left, int top, int right, int bottom,
                                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom != oldBottom) {
            scrollToPosition(-1);
        }
    }

    /**
     * Reloads from the first page, but is skipped while a load runs. isRefreshing is set first so
     * loadComments keeps the progress bar hidden and later completes the list's refresh. Any open
     * boost option row is cleared and the local comment list emptied before the request.
     */
    private void onReloadRequested() {
        isRefreshing = true;
        if (!isLoadingComments) {
            if (commentAdapter != null) {
                commentAdapter.boostPosition = -1;
            }
            updateStarCount(post.myStarCount);
            post.getComments().clear();
            loadComments();
        }
    }

    /**
     * Without both storage permissions, the click enters the permission flow through setInputMode.
     * With both, the sticker panel opens directly.
     */
    private void onArticonButtonClick(View view) {
        String[] writePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] readPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!PermissionUtil.hasPermissions(this, writePermissions)
            || !PermissionUtil.hasPermissions(this, readPermissions)) {
            setInputMode(MODE_DEFAULT);
            return;
        }
        showStickerPanel();
    }

    private void onZoomSwitchClick(View view) {
        toggleSmallVideo(true);
    }

    /**
     * Inserts a mention only when the intent carries a positive "mentionUserId" and a non-empty
     * "mentionName". If either is missing, the field stays empty.
     */
    private void handleMentionIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            long id = intent.getLongExtra("mentionUserId", 0);
            String name = intent.getStringExtra("mentionName");
            if (id > 0 && !TextUtils.isEmpty(name)) {
                Fan2FanManager.getInstance().insertMention(id, name, editText);
            }
        }
    }

    /**
     * Returns while post is null, so EventBus refreshes that arrive before the post is fetched do
     * nothing.
     */
    private void setupBoostButton() {
        if (post == null) {
            return;
        }
        updateStarCount(post.myStarCount);
        boostButton.setOnClickListener(this::onBoostClick);
    }

    /**
     * With zero stars given, one star is boosted at once and the menu opens after success. When
     * stars were already given, only the menu opens.
     */
    private void onBoostClick(View view) {
        boolean hasNoBoost = post.myStarCount == 0;
        if (hasNoBoost) {
            BoostController.getInstance().boost(getMyCommentInfo(), 1, new BoostListener() {

                public void onStatusChanged(BoostStatus status, HashMap<String, Object> params) {
                    switch (status) {
                        case onCallApiStart:
                            showLoading(true);
                            break;
                        // A no-credit failure reopens the menu only if a popup already exists. The
                        // case then falls through to onCancel to hide the loading dialog.
                        case onFail:
                            if (params != null && params.containsKey("isNoCredit")) {
                                if (commentPopup != null) {
                                    showBoostPopup();
                                }
                            }
                        case onCancel:
                            showLoading(false);
                            break;

                        default:
                            break;
                    }
                }

                @Override
                public void onBoostSuccess(int boostOneTime) {
                    updateStarCount(1);
                    updateStarCount(post.myStarCount);
                    BoostRecord boostRecord = getMyCommentInfo();
                    int orginalRank = boostRecord.rank;
                    // newRank is the record's 1-based index in post.topFans, or 0 when it is
                    // absent. An unranked record (rank 0) or a better rank moves the row. For
                    // example, rank 5 becoming rank 3 calls moveRank(3, 5). An equal or worse rank
                    // redraws the whole list.
                    int newRank = post.topFans.indexOf(boostRecord) + 1;
                    if (orginalRank == 0 || newRank < orginalRank) {
                        commentAdapter.moveRank(newRank, orginalRank);
                    } else {
                        commentAdapter.notifyDataSetChanged();
                    }
                    showLoading(false);
                    ToastUtil.makeText(FanFeedCommentActivity.this, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                    showBoostPopup();
                }

            });
            return;
        }
        showBoostPopup();
    }

    /**
     * Switches between a fullscreen player and the framed player above the list, and keeps the
     * stub, zoom button, input bar and manager state in step. It does nothing for posts without
     * video.
     */
    public void setFullscreen(boolean fullscreen) {
        if (!hasVideo) {
            return;
        }
        isFullscreen = fullscreen;
        EMVideoManager videoManager = EMVideoManager.getInstance();
        ViewGroup.LayoutParams videoLayoutParams = videoLayout.getLayoutParams();

        if (isFullscreen) {
            videoManager.setFullscreen(true);
            // The current frame size is saved so that leaving fullscreen can restore it.
            savedVideoLayoutParams.width = videoLayoutParams.width;
            savedVideoLayoutParams.height = videoLayoutParams.height;
            videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            zoomSwitch.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
        } else {
            videoManager.setFullscreen(false);
            // A zero saved height means fullscreen was never entered, so the current size is kept.
            if (savedVideoLayoutParams.height != 0) {
                videoLayoutParams.width = savedVideoLayoutParams.width;
                videoLayoutParams.height = savedVideoLayoutParams.height;
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            zoomSwitch.setVisibility(isSmallVideo ? View.GONE : View.VISIBLE);
            commentLayout.setVisibility(View.VISIBLE);
        }
        videoLayout.setLayoutParams(videoLayoutParams);
        // The stub takes the same size as the video frame, so the space reserved above the list
        // matches what the video covers.
        ViewGroup.LayoutParams stubLayoutParams = videoStub.getLayoutParams();
        stubLayoutParams.width = videoLayoutParams.width;
        stubLayoutParams.height = videoLayoutParams.height;
        videoStub.setLayoutParams(stubLayoutParams);

        // Hidden on both branches, because a screen with video never shows the title header.
        header.setVisibility(View.GONE);
        mainCoverLayout.invalidate();

        EMVideoManager.getInstance().controller.refresh();
    }

    private Runnable autoRotateRunnable = () -> {
        updateOrientation();
    };

    /**
     * Vertical videos stay in portrait. Other videos follow the sensor, so turning the phone can
     * make them fullscreen through onConfigurationChanged.
     */
    private void updateOrientation() {
        //noinspection ResourceType
        setRequestedOrientation(EMVideoManager.getInstance().isVerticalVideo()
                               ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                               : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public void cancelAutoRotate() {
        handler.removeCallbacks(autoRotateRunnable);
    }

    /**
     * Replaces any pending request, so only one orientation update runs, 3000 ms after the latest
     * call.
     */
    public void scheduleAutoRotate() {
        handler.removeCallbacks(autoRotateRunnable);
        handler.postDelayed(autoRotateRunnable, 3000);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape makes a horizontal, full-size video fullscreen, and portrait leaves
        // fullscreen. A vertical or minimized video in landscape keeps isFullscreen false.
        isFullscreen = false;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!EMVideoManager.getInstance().isVerticalVideo() && !isSmallVideo) {
                isFullscreen = true;
                setFullscreen(true);
            }
        } else {
            setFullscreen(false);
        }

        // A minimized video never rotates, so pending rotation is cancelled and portrait is forced
        // again.
        if (isSmallVideo) {
            cancelAutoRotate();
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed on to PermissionUtil, which reports back through onPermissionsGranted
        // or onPermissionsDenied.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void onVideoPrepared() {
        tryPlayVideo();
    }

    /**
     * On completion the video is reset and paused. videoCompleted stops tryPlayVideo from
     * restarting it. The screen returns to portrait, and auto-rotation is scheduled again.
     */
    private void onVideoCompleted() {
        this.videoView.resetVideo();
        this.videoView.pauseVideo();

        videoCompleted = true;
        videoManager.stopPlayback();

        //noinspection ResourceType
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        EMVideoManager.getInstance().isLandscape = false;
        scheduleAutoRotate();
    }

    private boolean onVideoError(Exception e) {
        // errorCount values 0, 1 and 2 log the error, and from 3 on nothing is logged. The method
        // returns false in every case.
        if (errorCount++ < 3) {
            Log.e("FanFeedCommentActivity", "getVideoView - onError");
        }
        return false;
    }

    void tryPlayVideo() {
        // Plays only while the global start-on-open switch is on and the video has not finished.
        // When opened minimized, controls stay off and startVideo and unmuting are skipped, but
        // startPlayback is still called.
        if (SysApplication.switchVideoPlayOnStart && !videoCompleted) {
            videoManager.setControlsEnabled(!zoomToSmall);
            if (!zoomToSmall) {
                videoView.startVideo();
                videoManager.setMuted(false);
            }
            videoManager.startPlayback();
        }
    }

    /**
     * Request code 200 ties this method to the permission result. With both permissions granted it
     * shows the sticker panel; otherwise it asks for them.
     */
    @PermissionRequest(200)
    private void checkWriteExternalStorage() {
        String[] perms = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        if (PermissionUtil.hasPermissions(this, perms)) {
            showStickerPanel();
        } else {
            PermissionUtil.requestPermissions(this, 200, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The first denial, in default mode, explains the need. Tapping OK retries through
        // MODE_PERMISSION_RETRY, and cancelling switches to keyboard mode. A denial in any other
        // mode goes straight to keyboard mode.
        if (inputMode == MODE_DEFAULT) {
            DialogUtil.showDialog(this, getString(R.string.permission_storage), getString(R.string.ok),
                    new BoostDialogListener() {
                        @Override
                        public void onButtonClick() {
                            setInputMode(MODE_PERMISSION_RETRY);
                        }

                        @Override
                        public void onCancel() {
                            setInputMode(MODE_KEYBOARD);
                        }
                    });
        } else {
            setInputMode(MODE_KEYBOARD);
        }
    }

    /**
     * The mode is stored before acting, because onPermissionsDenied reads it. Default and retry
     * modes both go through checkWriteExternalStorage.
     */
    private void setInputMode(int mode) {
        inputMode = mode;
        switch (mode) {
            case MODE_DEFAULT:
            case MODE_PERMISSION_RETRY:
                checkWriteExternalStorage();
                break;
            case MODE_KEYBOARD:
                articonButton.setImageResource(R.drawable.keyboard_icon);
                articonButton.setOnClickListener(this::focusEditText);
                break;
        }
    }

    /**
     * Gives the field touch focus and asks for the soft keyboard. It is used as the sticker
     * button's action in keyboard mode.
     */
    private void focusEditText(View view) {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        Object inputMethod = getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethod instanceof InputMethodManager) {
            InputMethodManager imm = (InputMethodManager) inputMethod;
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Only shrinks; it does nothing when the video is already small. It is also a no-op for posts
     * without video, through toggleSmallVideo.
     */
    void minimizeVideo() {
        if (!isSmallVideo) {
            toggleSmallVideo(false);
        }
    }

    /**
     * The auto-boost row appears with the panel only when the cached config enables auto-boost and
     * the user is not an artist. Hiding the panel hides the row and dismisses the popup if it is
     * still showing.
     */
    private void initStickerPanel() {
        stickerPanel = new CoverPopup(mainCoverLayout, this);
        stickerPanel.init();
        stickerPanel.listener = new StickerPanelListener() {
            public void onPanelShown() {
                if (!ConfigManager.cachedConfig.feed.autoBoost
                    || SysApplication.getInstance().isArtist) {
                    return;
                }
                vAutoBoost.setVisibility(View.VISIBLE);
            }

            public void onPanelHidden() {
                vAutoBoost.setVisibility(View.GONE);
                if (stickerPanel.isShowing()) {
                    stickerPanel.dismiss();
                }
            }
        };
    }

    /**
     * Each call reassigns the dismiss listener, sticker callback, sticker button action and text
     * field touch handler. Touching the text field then closes the panel.
     */
    private void showStickerPanel() {
        stickerPanel.show();
        stickerPanel.setOnDismissListener(this::resetStickerIcon);
        stickerPanel.stickerCallback = this::sendSticker;

        articonButton.setOnClickListener(this::onStickerButtonClick);
        editText.setOnTouchListener(this::onEditTouch);

        Intent intent = getIntent();
        // With the "isPopupKeyboard" extra set to true, the field is focused and the soft keyboard
        // toggled before the button click below.
        if (intent != null && intent.hasExtra("isPopupKeyboard") && intent.getBooleanExtra("isPopupKeyboard", false)) {
            editText.requestFocus();
            Context context = editText.getContext();
            Object inputMethod = context.getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethod instanceof InputMethodManager) {
                InputMethodManager imm = (InputMethodManager) inputMethod;
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // This runs onStickerButtonClick, which was registered just above.
        articonButton.performClick();
    }

    /**
     * Restores the sticker icon whenever the panel is dismissed.
     */
    private void resetStickerIcon() {
        articonButton.setImageResource(R.drawable.sticker_icon);
    }

    /**
     * A sticker is posted as type 4 with body "[]" and metadata {"articon": file name}, and only
     * when checkSend returns true. The file name is also passed on as the raw body for
     * ArticonSender.onSent.
     */
    private void sendSticker(File file) {
        hideKeyboard();
        String fileName = file.getName();
        boolean isUnicode = ArticonSender.getInstance().checkSend(
                fileName, this, editText, articonButton, sendButton);
        if (isUnicode) {
            try {
                JSONObject meta = new JSONObject();
                meta.put("articon", fileName);
                postComment(post.id, "[]", 4, meta, fileName);
            } catch (JSONException exception) {
            }
        }
    }

    /**
     * A second tap closes an open panel. Otherwise the panel switches to stickers when the
     * keyboard is up. When the keyboard is not up, the panel switches to keyboard mode, the field
     * is focused, the soft keyboard is requested and the video is minimized.
     */
    private void onStickerButtonClick(View view) {
        if (stickerPanel.isShowing()) {
            stickerPanel.dismiss();
            return;
        }
        SysApplication.getInstance().tracker.trackEvent("FanCommentInputStickerTap");
        if (stickerPanel.keyboardShown) {
            stickerPanel.switchToStickers();
            articonButton.setImageResource(R.drawable.keyboard_icon);
        } else {
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            stickerPanel.switchToKeyboard();
            Object inputMethod = getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethod instanceof InputMethodManager) {
                InputMethodManager imm = (InputMethodManager) inputMethod;
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
            articonButton.setImageResource(R.drawable.keyboard_icon);
            minimizeVideo();
        }
    }

    /**
     * Returns false so the touch still reaches the text field after the panel is dismissed.
     */
    private boolean onEditTouch(View v, MotionEvent motionEvent) {
        if (stickerPanel != null) {
            stickerPanel.dismiss();
        }
        return false;
    }

    /**
     * The pivot is set to the top-right corner, so scaling shrinks the frame toward that corner.
     * Shrinking animates scale 1.0 to 0.4, X 0 to -10 and Y 0 to 10 pixels over 300 ms, and
     * growing runs the same values in reverse.
     */
    private void animateVideoZoom(boolean toSmall) {
        if (videoManager == null) {
            return;
        }

        videoLayout.setPivotX(videoLayout.getWidth());
        videoLayout.setPivotY(0);

        float x1, y1, scale1;
        float x2, y2, scale2;
        // Shrinking marks both this screen and the manager as small, turns off controls, cancels
        // rotation and forces portrait. Growing undoes each of these and schedules rotation again.
        if (toSmall) {
            isSmallVideo = true;
            zoomSwitch.setVisibility(View.GONE);
            videoManager.isSmallVideo = true;
            videoManager.setControlsEnabled(false);
            cancelAutoRotate();
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            x1 = 0;
            y1 = 0;
            scale1 = 1.0f;

            x2 = -10;
            y2 = 10;
            scale2 = 0.4f;
        } else {
            isSmallVideo = false;
            zoomSwitch.setVisibility(View.VISIBLE);
            videoManager.isSmallVideo = false;
            videoManager.setControlsEnabled(true);
            scheduleAutoRotate();
            x1 = -10;
            y1 = 10;
            scale1 = 0.4f;

            x2 = 0;
            y2 = 0;
            scale2 = 1.0f;
        }

        zoomAnimator = new AnimatorSet();
        zoomAnimator.play(ObjectAnimator.ofFloat(videoLayout, View.X, x1, x2))
                .with(ObjectAnimator.ofFloat(videoLayout, View.Y, y1, y2))
                .with(ObjectAnimator.ofFloat(videoLayout, View.SCALE_X, scale1, scale2))
                .with(ObjectAnimator.ofFloat(videoLayout, View.SCALE_Y, scale1, scale2));
        zoomAnimator.setDuration(300);
        zoomAnimator.setInterpolator(new DecelerateInterpolator());
        zoomAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                zoomAnimator = null;
                if (!toSmall) {
                    videoStub.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                zoomAnimator = null;
            }
        });
        zoomAnimator.start();

        // The stub is hidden as shrinking starts, so the list moves up while the video shrinks.
        // When growing, the stub returns only in onAnimationEnd, after the frame is full size.
        if (toSmall) {
            videoStub.setVisibility(View.GONE);
        }
        zoomSwitch.setVisibility(toSmall ? View.GONE : View.VISIBLE);
    }

    /**
     * Records which way the video was toggled, together with the post id.
     */
    private static void trackZoomToggle(final boolean toSmall, final long postId) {
        Property property = new Property();
        property.put("postid", String.valueOf(postId));
        property.put("to", (toSmall ? "small" : "original"));
        SysApplication.getInstance().tracker.trackProperty("FanCommentVideoToggleTap", property);
    }

    /**
     * Flips between small and full size. Only toggles from the zoom button or VideoZoomToggleEvent
     * pass track as true; minimizeVideo passes false.
     */
    private void toggleSmallVideo(boolean track) {
        if (!hasVideo) {
            return;
        }

        boolean toSmall = !isSmallVideo;

        if (track) {
            trackZoomToggle(toSmall, fanFeedId);
        }
        animateVideoZoom(toSmall);
    }

    /**
     * Back is handled in this order: close the tagging layout, leave fullscreen, close an open
     * boost option row, and only then leave the screen.
     */
    @Override
    public void onBackPressed() {
        RelativeLayout taggingLayout = (RelativeLayout) findViewById(R.id.tagging_layout);
        if (taggingLayout.isShown()) {
            taggingLayout.setVisibility(View.GONE);
        } else if (hasVideo && isFullscreen) {
            setFullscreen(false);
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            EMVideoManager.getInstance().isLandscape = false;
            scheduleAutoRotate();
        } else if (commentAdapter != null && commentAdapter.boostPosition != -1) {
            // An open boost option row is scrolled into view first and closed 200 ms later. The
            // handler is created here if initViews has not run yet.
            scrollToPosition(commentAdapter.boostPosition);
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(() -> refreshAdapter(), 200);
        } else {
            super.onBackPressed();
            hideKeyboard();
            if (hasVideo) {
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        }
    }

    /**
     * Closes the boost option row opened in the list.
     */
    private void refreshAdapter() {
        commentAdapter.closeBoostOption();
    }

    /**
     * Marks the comment page as visible for ForegroundTracker; onStop clears the flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        ForegroundTracker.setCommentPageVisible(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The source extra is read once and then removed, so later resumes count as organic.
        // Unknown values also count as organic. The post id falls back to fanFeedId while the post
        // is still loading.
        Intent intent = getIntent();
        Property.PVSource pvSource = Property.PVSource.organic;
        if (intent != null && intent.hasExtra("source")) {
            String sourceStr = intent.getStringExtra("source");
            if (Property.PVSource.deeplink.toString().equals(sourceStr)) {
                pvSource = Property.PVSource.deeplink;
            } else if (Property.PVSource.activity.toString().equals(sourceStr)) {
                pvSource = Property.PVSource.activity;
            }
            intent.removeExtra("source");
        }
        long pvPostId = post != null ? post.id : fanFeedId;
        SysApplication.getInstance().tracker.trackProperty("FanCommentPV", new Property().setPostSource(pvPostId, pvSource));

        if (stickerPending && stickerPanel != null) {
            stickerPending = false;
            stickerPanel.show();
        }
        // The header shows only for posts without video. The stub and zoom switch show only for a
        // full-size video.
        header.setVisibility(hasVideo ? View.GONE : View.VISIBLE);
        videoStub.setVisibility((hasVideo && !isSmallVideo) ? View.VISIBLE : View.GONE);
        zoomSwitch.setVisibility((hasVideo && !isSmallVideo) ? View.VISIBLE : View.GONE);

        EMVideoManager.getInstance().isSmallVideo = isSmallVideo;
        if (isSmallVideo) {
            cancelAutoRotate();
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (commentAdapter != null) {
            commentAdapter.updateHeader();
        }

        // The shared player resumes muted. tryPlayVideo unmutes it only when it starts the video
        // itself.
        if (hasVideo) {
            EMVideoManager manager = EMVideoManager.getInstance();
            if (manager != null) {
                manager.resume();
                manager.isActive = true;
                manager.setForeground(true);
                manager.setMuted(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // hasVideo is recomputed because the post may still be loading. Whether the video was
        // playing is kept in resumeVideoOnStart, so the next focus gain continues playback only if
        // it was running.
        hasVideo = post != null && !TextUtils.isEmpty(post.videoUrl);
        if (hasVideo) {
            EMVideoManager manager = EMVideoManager.getInstance();
            if (manager != null) {
                EscapeVideoView videoView = manager.videoView;
                if (videoView != null) {
                    resumeVideoOnStart = videoView.isPlayingVideo();
                    videoView.pauseVideo();
                }
                manager.setForeground(false);
                manager.isActive = false;
                manager.pause();
                manager.detachActivity(this);
            }
        }
        Fan2FanManager.getInstance().dismissPopup();

        // videoManager is null until a video has been attached on window focus.
        if (videoManager != null) {
            videoManager.stopPlayback();
        }
    }

    /**
     * resumeVideoOnStart decides whether the attached video starts on focus. windowFocusHandled
     * limits the attach to once per start, and onStop resets it.
     */
    private boolean resumeVideoOnStart;
    private boolean windowFocusHandled;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on the first focus gain after each start, and only once the post is loaded.
        if (!hasFocus || windowFocusHandled || post == null) {
            return;
        }
        windowFocusHandled = true;
        hasVideo = !TextUtils.isEmpty(post.videoUrl);
        if (hasVideo) {
            videoManager = EMVideoManager.getInstance();
            videoManager.thumbnail = post.videoThumbnail;
            videoView = videoManager.videoView;
            videoView.pauseVideo();
            // The shared view is moved into this screen's frame. It is removed from any other
            // parent first, since a view can have only one parent.
            FrameLayout newParent = videoLayout;
            ViewGroup oldParent = (ViewGroup) videoView.getParent();
            if (oldParent == null || oldParent != newParent) {
                if (oldParent != null) {
                    oldParent.removeView(videoView);
                }
                newParent.addView(videoView);
            }
            // Setup waits for the first layout after the move. The listener removes itself, so
            // this block runs once per attach.
            videoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    videoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    videoView.setOnPreparedListener(() -> onVideoPrepared());
                    videoView.setOnCompletionListener(() -> onVideoCompleted());
                    videoView.setOnErrorListener((e) -> onVideoError(e));

                    String videoUrl = post.videoUrl;
                    if (TextUtils.isEmpty(videoUrl)) {
                        return;
                    }
                    videoCompleted = false;
                    // The URI is set only when the manager holds a different URL, so a video
                    // handed over from another screen keeps playing without reloading.
                    if (!EMVideoManager.getInstance().isCurrentUrl(videoUrl)) {
                        videoView.setVideoURI(Uri.parse(videoUrl));
                        EMVideoManager.getInstance().currentUrl = videoUrl;
                    }
                    if (EMVideoManager.getInstance().isVerticalVideo()) {
                        videoView.setScaleType(ScaleType.CENTER_CROP);
                    }
                    setFullscreen(false);
                    tryPlayVideo();

                    if (zoomToSmall && !isSmallVideo) {
                        minimizeVideo();
                    }

                    videoManager.setControlsEnabled(!isSmallVideo);
                    // resumeVideoOnStart was set in onCreate as the opposite of zoomToSmall, and
                    // onPause overwrites it with whether the video was playing.
                    if (resumeVideoOnStart) {
                        videoView.startVideo();
                    } else {
                        videoView.pauseVideo();
                    }
                }
            });

            // Marks the manager active, binds it to this activity and sets up the player. Vertical
            // videos are pinned to portrait, and rotation is scheduled in every case.
            EMVideoManager manager = EMVideoManager.getInstance();
            if (manager != null) {
                manager.isActive = true;
                manager.activity = this;
                manager.setupPlayer();
                if (manager.isVerticalVideo()) {
                    //noinspection ResourceType
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                scheduleAutoRotate();
            }
        } else {
            // Posts without video hide the video frame entirely.
            videoLayout.setVisibility(View.GONE);
        }
    }

    private ProgressDialog loadingDialog;

    /**
     * At most one dialog exists. A show request is ignored when a dialog exists or the activity is
     * finishing. Hiding acts only on a showing dialog and then drops the reference, so nested show
     * and hide calls share one dialog.
     */
    public void showLoading(boolean show) {
        if (show) {
            if ((loadingDialog == null) && !isFinishing()) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage(getString(R.string.uv_loading));
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            }
        } else {
            if ((loadingDialog != null) && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        if (IapSubsManager.handleActivityResult(requestCode, responseCode,
                intent)) {
            return;
        }
        if (IapManager.iabHelper == null) {
            return;
        }
        if (IapManager.iabHelper.handleActivityResult(requestCode, responseCode, intent)) {
            return;
        }
    }

    /**
     * The scroll is posted to the recycler so it runs after pending layout. A negative position
     * means the last row.
     */
    public void scrollToPosition(final int position) {
        if (recyclerView == null || commentAdapter == null) {
            return;
        }

        recyclerView.post(() -> scrollToCommentPosition(position));
    }

    /**
     * The position is clamped to the last row. With 10 items, -1 and 15 both scroll to 9, while 4
     * stays 4. The boost adjustment 100 ms later receives the unclamped position.
     */
    private void scrollToCommentPosition(int position) {
        int lastPosition = commentAdapter.getItemCount() - 1;
        int scrollTo = position < 0 ? lastPosition : (position > lastPosition ? lastPosition : position);
        recyclerView.scrollToItem(scrollTo);
        recyclerView.postDelayed(() -> adjustScrollForBoost(position), 100);
    }

    /**
     * Acts only when no item is completely visible, which happens when a tall row with an open
     * boost option fills the list. The list then scrolls so the option's bottom meets the footer's
     * top. For example, an option bottom at 1500 px and a footer top at 1400 px scrolls by 100.
     */
    private void adjustScrollForBoost(int position) {
        if (layoutManager.findLastCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION) {
            return;
        }
        View target = layoutManager.findViewByPosition(position);
        if (target == null || vCommentFooter == null) {
            return;
        }
        View vBoostOptionLayout = target.findViewById(R.id.vBoostOptionLayout);
        if (vBoostOptionLayout == null) {
            return;
        }
        int[] optionLocation = new int[2];
        vBoostOptionLayout.getLocationInWindow(optionLocation);
        int[] footerLocation = new int[2];
        vCommentFooter.getLocationInWindow(footerLocation);
        int targetBottom = optionLocation[1] + vBoostOptionLayout.getHeight();
        int footerTop = footerLocation[1];
        recyclerView.scrollBy(0, targetBottom - footerTop);
    }

    /**
     * Hides the soft keyboard from whichever view has focus, and does nothing when none does.
     */
    private void hideKeyboard() {
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            Object inputMethod = getSystemService(INPUT_METHOD_SERVICE);
            if (inputMethod instanceof InputMethodManager) {
                InputMethodManager imm = (InputMethodManager) inputMethod;
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }

    /**
     * body is the text sent to the server and metaVersion its type (0 for text, 4 for stickers).
     * meta is optional JSON stored as a string. rawBody is the unencoded text handed to
     * ArticonSender after success. Non-positive post ids are ignored.
     */
    private void postComment(
            long postId,
            final String body,
            int metaVersion,
            JSONObject meta,
            final String rawBody) {
        if (postId <= 0) {
            return;
        }
        showLoading(true);
        ApiCenter.getInstance().fanFeed().createComment(
                postId,
                new FanFeedContentRequest().article(body).type(metaVersion).metadata(meta == null ? null : meta.toString()),
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (object instanceof FanFeedComment) {
                            FanFeedComment comment = (FanFeedComment) object;
                            // The new comment goes to the front of the post's list, and both
                            // counters grow by one. Listeners, including this activity, are told
                            // to redraw.
                            post.getComments().add(0, comment);
                            post.setCommentCount(post.commentCount + 1);
                            post.totalCount = post.totalCount + 1;
                            EventBus.getDefault().post(new EventRecord(EventType.notifyDataSetChanged));
                            FanFeedUser user = comment.getUser();
                            boolean isArtist = (user != null) && user.getIsArtist();
                            // For a non-artist author, the user's boost record is moved to the new
                            // comment id, and the comment is attached to the returned record.
                            if (!isArtist) {
                                BoostRecord boostRecord = getMyCommentInfo();
                                boostRecord = boostRecord.withCommentId(comment.getCommentId());
                                boostRecord.fanFeedComment = comment;
                            }
                            ArticonSender.getInstance().onSent(rawBody);
                            if (commentAdapter == null) {
                                return;
                            }

                            // For a non-artist comment, the adapter's top fan and comment lists
                            // are rebuilt from the post. If the viewer is an artist or no comments
                            // remain, the list just redraws and scrolls to the end.
                            if (!isArtist) {
                                FanFeedCommentAdapter adapter = commentAdapter;
                                long cId = comment.getCommentId();
                                adapter.topFanCommentIds.clear();
                                adapter.topFans.clear();
                                adapter.topFans.addAll(adapter.buildTopFans(adapter.post));
                                adapter.comments.clear();
                                adapter.comments.addAll(adapter.buildComments(adapter.post));
                                adapter.updateHeader();
                                int size = adapter.comments.size();
                                if (SysApplication.getInstance().isArtist || size <= 0) {
                                    adapter.notifyDataSetChanged();
                                    adapter.activity.scrollToPosition(-1);
                                    adapter.activity.showLoading(false);
                                    return;
                                }
                                adapter.boostPosition = -1;

                                // Position of the new comment, or of my entry in the top fan list
                                int commentPosition = -1;
                                // When the new comment is the last list entry, its row equals
                                // size, because row 0 is the post. Otherwise the user's top fan
                                // row is used. For example, size 5 with a top fan header and the
                                // user at index 0 gives 5 + 1 + 0 + 1 = 7. If the user is not
                                // found, the position stays -1.
                                if (cId != adapter.comments.get(size - 1).getCommentId().longValue()) {
                                    int topFanCount = adapter.topFans.size();
                                    for (int i = 0; i < topFanCount; i++) {
                                        if (adapter.topFans.get(i).userId == SysApplication.userId) {
                                            commentPosition = size + (adapter.hasTopFanHeader ? 1 : 0) + i + 1;
                                            break;
                                        }
                                    }
                                } else {
                                    commentPosition = size;
                                }

                                // Auto-boost applies only when it is switched on and AppUtils
                                // reports a positive boost count. Otherwise the row is marked as
                                // the open boost option position.
                                int boostNumber = AppUtils.getPostBoostCount(adapter.post, SysApplication.userId,
                                        adapter.post.myStarCount);
                                boolean isAutoBoost = SysApplication.getInstance().isAutoBoost()
                                        && boostNumber > 0;
                                if (!isAutoBoost) {
                                    adapter.boostPosition = commentPosition;
                                }
                                adapter.notifyDataSetChanged();

                                BoostRecord boostRecord = adapter.activity.getMyCommentInfo();
                                // The first-boost option shows when the record has no stars yet.
                                // The regular option shows for auto-boost with stars. Either way
                                // the row's layouts come from the view holder if it is laid out,
                                // or null otherwise. When neither applies, only the loading dialog
                                // is closed.
                                if ((boostRecord != null)
                                    && (isAutoBoost || (boostRecord.boostCount == 0))) {
                                    View superStarOptionLayout = null;
                                    View commentLayout = null;
                                    RecyclerView.ViewHolder viewHolder =
                                            adapter.recyclerView.findViewHolderForAdapterPosition(commentPosition);
                                    if (viewHolder instanceof FanFeedCommentHolder) {
                                        FanFeedCommentHolder commentHolder =
                                                (FanFeedCommentHolder) viewHolder;
                                        superStarOptionLayout = commentHolder.superStarOptionLayout;
                                        commentLayout = commentHolder.commentLayout;
                                    }
                                    if (boostRecord.boostCount == 0) {
                                        adapter.showFirstBoostOption(superStarOptionLayout, commentLayout, boostRecord, commentPosition, isAutoBoost);
                                    } else {
                                        adapter.showBoostOption(superStarOptionLayout, commentLayout, boostRecord, commentPosition);
                                    }
                                } else {
                                    adapter.activity.showLoading(false);
                                }
                                adapter.activity.scrollToPosition(commentPosition);
                                return;
                            } else {
                                commentAdapter.reloadData();
                                scrollToPosition(-1);
                            }
                        }

                        // Reached for an artist comment, or when the result is not a comment.
                        showLoading(false);
                    }

                    @Override
                    public void onFailure(Object object) {
                        showLoading(false);
                    }
                }
        );
    }

    /**
     * Returns the current user's boost record for this post. It comes from the field, then from
     * the application cache, and is finally built from post.myStarCount and cached. Every call
     * reconciles the star counts of the record and the post.
     */
    public BoostRecord getMyCommentInfo() {
        long postId = post.id;
        if (myCommentInfo == null) {
            myCommentInfo = SysApplication.getInstance().getBoostRecord(1, postId, SysApplication.userId);
        }
        if (myCommentInfo == null) {
            myCommentInfo = new BoostRecord();
            myCommentInfo.postId = post.id;
            myCommentInfo.userId = SysApplication.userId;
            myCommentInfo.boostCount = post.myStarCount;
            myCommentInfo = myCommentInfo.build();
            SysApplication.getInstance().putBoostRecord(1, postId, SysApplication.userId, myCommentInfo);
        } else {
            // Keep the higher star count of the post and the cached record
            int postStars = post.myStarCount;
            int cacheStars = myCommentInfo.boostCount;
            if (cacheStars < postStars) {
                myCommentInfo.boostCount = postStars;
            } else if (cacheStars > postStars) {
                post.myStarCount = cacheStars;
                updateStarCount(cacheStars);
            }
        }
        return myCommentInfo;
    }

    /**
     * commentCache maps top fan comment ids to their comment objects, so list entries reuse the
     * same instance. loadedCommentIds holds the ids already placed in post.getComments(), which
     * skips duplicates across pages and merges.
     */
    private LongSparseArray<FanFeedComment> commentCache = new LongSparseArray<>();
    private Set<Long> loadedCommentIds = new HashSet<>();

    /**
     * Loads page 1 of comments and the top fan list. It rebuilds post.topFans and
     * post.getComments(), reloads the adapter, then fetches the post again to merge its top
     * comments.
     */
    private void loadComments() {
        isLoadingComments = true;
        if (!isRefreshing) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiCenter.getInstance().getFanFeedComments(
                post.id,
                1,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (object instanceof FanFeedCommentListResponse) {
                            FanFeedCommentListResponse fanFeedCommentListResponse = (FanFeedCommentListResponse) object;
                            List<FanFeedComment> topFanComments =
                                    fanFeedCommentListResponse.getTopFanComments();
                            // This post's cached boost records are cleared first, so
                            // buildCommentInfo creates each record anew from this response.
                            SysApplication.getInstance().clearBoostRecords(1, post.id);
                            if (topFanComments != null) {
                                List<BoostRecord> boostSumInfoList = post.topFans;
                                if (boostSumInfoList == null) {
                                    boostSumInfoList = post.topFans = new ArrayList<>();
                                }
                                boostSumInfoList.clear();
                                commentCache.clear();
                                int count = topFanComments.size();
                                // Ranks are 1-based, in response order.
                                for (int i = 1; i <= count; ++i) {
                                    FanFeedComment comment = topFanComments.get(i - 1);
                                    BoostRecord boostRecord = buildCommentInfo(comment, i);
                                    boostSumInfoList.add(boostRecord);
                                    commentCache.put(comment.getCommentId(), comment);
                                }
                            }
                            {
                                boolean isRefresh = true;
                                List<FanFeedComment> newCommentList = new ArrayList<>();
                                List<FanFeedComment> commentList = post.getComments();
                                List<FanFeedComment> sourceList =
                                        fanFeedCommentListResponse.getCommentList();
                                if (sourceList != null) {
                                    int count = sourceList.size();
                                    // At most 20 comments are kept. A longer response means older
                                    // pages exist.
                                    if (count > 20) {
                                        count = 20;
                                        hasMoreComments = true;
                                    } else {
                                        hasMoreComments = false;
                                    }
                                    // isRefresh is set to true above, so the list and the id set
                                    // always start empty here.
                                    if (isRefresh) {
                                        commentList.clear();
                                        loadedCommentIds.clear();
                                    }
                                    for (int i = 0; i < count; ++i) {
                                        FanFeedComment comment = sourceList.get(i);
                                        long commentId = comment.getCommentId();
                                        if (!loadedCommentIds.contains(commentId)) {
                                            loadedCommentIds.add(commentId);
                                            int index = commentCache.indexOfKey(commentId);
                                            if (index >= 0) {
                                                comment = commentCache.valueAt(index);
                                                commentList.add(comment);
                                                newCommentList.add(comment);
                                            } else {
                                                // A comment outside the top fan list gets rank 21
                                                // instead of a top fan position, which also creates
                                                // or updates its author's boost record.
                                                buildCommentInfo(comment, 21);
                                                commentList.add(comment);
                                                newCommentList.add(comment);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        onFinished(true);
                    }

                    @Override
                    public void onFailure(Object object) {
                        onFinished(false);
                    }

                    // Shared by success and failure. It stops both refresh indicators and ends a
                    // gesture reload. Only a successful load reloads the adapter and starts the
                    // follow-up post fetch.
                    private void onFinished(boolean isSuccess) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        if (isRefreshing) {
                            isRefreshing = false;
                            recyclerView.refreshComplete();
                        }
                        if (!isSuccess) {
                            isLoadingComments = false;
                            return;
                        }

                        if (commentAdapter != null) {
                            commentAdapter.reloadData();
                            scrollToPosition(-1);
                            EventBus.getDefault().post(new EventRecord(EventType.notifyDataSetChanged));
                        }
                        isLoadingComments = false;

                        // The fresh post's top comments are merged in, skipping ids already
                        // listed. Each one goes at its own index, or at the end once the list is
                        // shorter, using the cached instance when one exists.
                        ApiCenter.getInstance().getFanFeedPost(
                                fanFeedId,
                                new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        if (object instanceof FanFeedPost) {
                                            FanFeedPostMeta meta = ((FanFeedPost) object).getMeta();
                                            if (meta == null) {
                                                return;
                                            }
                                            List<FanFeedComment> comments = meta.getTopComments();
                                            if (comments == null) {
                                                return;
                                            }
                                            List<FanFeedComment> commentList = post.getComments();
                                            int count = comments.size();
                                            for (int i = 0; i < count; ++i) {
                                                FanFeedComment comment = comments.get(i);
                                                long commentId = comment.getCommentId();
                                                if (!loadedCommentIds.contains(commentId)) {
                                                    loadedCommentIds.add(commentId);
                                                    int index = commentCache.indexOfKey(commentId);
                                                    comment = index >= 0 ? commentCache.valueAt(index) : comment;
                                                    // For example, top comment i = 2 in a 10-item list
                                                    // is inserted at index 2.
                                                    if (i < commentList.size()) {
                                                        commentList.add(i, comment);
                                                    } else {
                                                        commentList.add(comment);
                                                    }
                                                }
                                            }

                                            EventRecord eventRecord =
                                                    new EventRecord(EventType.notifyItemChanged);
                                            eventRecord.postId = fanFeedId;
                                            EventBus.getDefault().post(eventRecord);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Object object) {
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Creates or updates the cached boost record of a comment's author and returns it. A new
     * record stores rank and star count, while an existing record keeps its rank. The record of
     * the current user also becomes myCommentInfo.
     */
    private BoostRecord buildCommentInfo(FanFeedComment comment, int rank) {
        long postId = comment.getPostId();
        long commentId = comment.getCommentId();
        FanFeedUser userInfo = comment.getUser();
        long userId = userInfo.getMemberAppProfileId();
        int superStarPoint = userInfo.getSuperstarCount();
        BoostRecord boostRecord = SysApplication.getInstance().getBoostRecord(1, postId, userId);
        if (boostRecord == null) {
            boostRecord = new BoostRecord();
            boostRecord.postId = postId;
            boostRecord.userId = userId;
            boostRecord = boostRecord.withCommentId(commentId);
            boostRecord.fanFeedComment = comment;
            boostRecord.displayName = userInfo.getDisplayName();
            boostRecord.portraitUrl = userInfo.getUserIcon();
            boostRecord.badgeType = Boolean.TRUE.equals(userInfo.getIsSuperfan()) ? BoostRecord.BADGE_SUPER_FAN : BoostRecord.BADGE_NONE;
            boostRecord.boostCount = superStarPoint;
            boostRecord.rank = rank;
            SysApplication.getInstance().putBoostRecord(1, post.id, userId, boostRecord);
        } else {
            FanFeedComment oldComment = boostRecord.fanFeedComment;
            if (oldComment == null
                || oldComment.getCreateTime() < comment.getCreateTime()) { // 以留言的時間為準，留目前最新的
                BoostRecord latestRecord = boostRecord.withCommentId(commentId);
                latestRecord.fanFeedComment = comment;
                latestRecord.displayName = userInfo.getDisplayName();
                latestRecord.portraitUrl = userInfo.getUserIcon();
                latestRecord.badgeType = Boolean.TRUE.equals(userInfo.getIsSuperfan()) ? BoostRecord.BADGE_SUPER_FAN : BoostRecord.BADGE_NONE;
            }
            // The star count only grows; a lower value from this comment never lowers the record.
            if (superStarPoint > boostRecord.boostCount) {
                boostRecord.boostCount = superStarPoint;
            }
        }
        // The current user's record becomes myCommentInfo, and post.myStarCount is raised to the
        // comment's star count when that is higher.
        if (userInfo.getMemberAppProfileId().longValue() == SysApplication.userId) {
            myCommentInfo = boostRecord;
            if (superStarPoint > post.myStarCount) {
                post.myStarCount = superStarPoint;
            }
        }
        return boostRecord;
    }

    /**
     * Loads the next page of older comments and puts them at the top of the adapter list. It is
     * skipped during any load and stops once the local list is empty or has reached the post's
     * comment count.
     */
    public void loadMoreComments() {
        if (isLoadingComments || isLoadingMore) {
            return;
        }
        if (!hasMoreComments) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        List<FanFeedComment> commentList = post.getComments();
        int count = commentList == null ? 0 : commentList.size();
        int total = post.commentCount;
        // For example, 40 loaded with commentCount 40 stops paging. An empty list stops paging
        // too.
        if (count == 0 || count >= total) {
            hasMoreComments = false;
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        isLoadingMore = true;
        mSwipeRefreshLayout.setRefreshing(true);
        // The offset is one past the loaded count, so with 20 comments loaded the request starts
        // at 21.
        int currentSize = commentList.size() + 1;
        ApiCenter.getInstance().getFanFeedComments(
                post.id,
                currentSize,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        if (object instanceof FanFeedCommentListResponse) {
                            FanFeedCommentListResponse commentResponse = (FanFeedCommentListResponse) object;
                            List<FanFeedComment> list = commentResponse.getCommentList();
                            if (list != null && list.size() > 0) {
                                List<FanFeedComment> newCommentList = new ArrayList<>();
                                List<FanFeedComment> commentList = post.getComments();
                                if (list != null) {
                                    int count = list.size();
                                    if (count > 20) {
                                        count = 20;
                                        hasMoreComments = true;
                                    } else {
                                        hasMoreComments = false;
                                    }
                                    for (int i = 0; i < count; ++i) {
                                        FanFeedComment comment = list.get(i);
                                        long commentId = comment.getCommentId();
                                        if (!loadedCommentIds.contains(commentId)) {
                                            loadedCommentIds.add(commentId);
                                            int index = commentCache.indexOfKey(commentId);
                                            if (index >= 0) {
                                                comment = commentCache.valueAt(index);
                                                commentList.add(comment);
                                                newCommentList.add(comment);
                                            } else {
                                                buildCommentInfo(comment, 21);
                                                commentList.add(comment);
                                                newCommentList.add(comment);
                                            }
                                        }
                                    }
                                }
                                if (newCommentList.size() > 0 && commentAdapter != null) {
                                    FanFeedCommentAdapter adapter = commentAdapter;
                                    // The adapter filters the new comments before they go at the
                                    // front of its list. Row 0 is the post.
                                    List<FanFeedComment> insertList = adapter.filterNewComments(newCommentList);
                                    int size = insertList.size();
                                    if (size > 0) {
                                        adapter.comments.addAll(0, insertList);
                                        // An open boost option row moves down with the insert. For
                                        // example, row 7 with 3 inserted becomes row 10.
                                        if (adapter.boostPosition > 0) {
                                            adapter.boostPosition += size;
                                        }
                                        // Row 0 is the post, so the older comments start at row 1.
                                        adapter.notifyItemRangeInserted(1, size);
                                        // Every row is rebound after the insert.
                                        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                                    }
                                }
                            }
                        }
                        onFinished(true);
                    }

                    @Override
                    public void onFailure(Object object) {
                        onFinished(false);
                    }

                    // Stops the swipe indicator, hides the progress bar, ends any gesture refresh
                    // and clears isLoadingMore on both outcomes.
                    private void onFinished(boolean isSuccess) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        if (isRefreshing) {
                            isRefreshing = false;
                            recyclerView.refreshComplete();
                        }
                        if (!isSuccess) {
                            isLoadingMore = false;
                            return;
                        }
                        isLoadingMore = false;
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        // Popups and the loading dialog are dismissed and dropped, and the EventBus registration
        // from initViews is removed.
        if (stickerPanel != null) {
            stickerPanel.dismiss();
            stickerPanel = null;
        }
        if (commentPopup != null) {
            commentPopup.dismiss();
            commentPopup = null;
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
     * Shows the star count and picks the boost icon: the superstar icon for any positive count,
     * the other icon for zero.
     */
    public void updateStarCount(int starCount) {
        myStarCountView.setText(AppUtils.formatCount(starCount, false));
        boostButton.setImageResource(starCount > 0 ? R.drawable.superstar_boost : R.drawable.notzz_unlike);
    }

    /**
     * Opens the boost menu above the input bar. Any row option is closed first, and a popup that
     * is already showing is reused. The boost and tip listeners are passed only when their counts
     * are positive; the last listener is always passed.
     */
    void showBoostPopup() {
        if (commentAdapter != null) {
            commentAdapter.closeBoostOption();
        }

        if (commentPopup == null || !commentPopup.isShowing()) {
            commentPopup = AppUtils.createBoostPopup(this);
        }

        // AppUtils derives the boost count from the post's total and the user's stars, and the tip
        // count separately.
        int totalIntegral = AppUtils.getTotalIntegral(post);
        int boostCount = AppUtils.getBoostCount(totalIntegral, SysApplication.userId, post.myStarCount);
        int tip = AppUtils.getTipCount();
        BoostController.getInstance()
                .showBoostMenu(this, getMyCommentInfo(), commentPopup, boostCount,
                   boostCount > 0 ?
                   new BoostListener() {

                       public void onStatusChanged(BoostStatus status, HashMap<String, Object> params) {
                           switch (status) {
                               // onClick logs the tap and falls through to show loading. onFail
                               // reopens the menu for a no-credit failure and falls through to
                               // hide loading.
                               case onClick:
                                   SysApplication.getInstance().tracker.trackParams("FanCommentInputBoostMenuItemTap", params);
                               case onCallApiStart:
                                   showLoading(true);
                                   break;
                               case onFail:
                                   if (params != null && params.containsKey("isNoCredit")) {
                                       showBoostPopup();
                                   }
                               case onCancel:
                                   showLoading(false);
                               default:
                                   break;
                           }
                       }

                       @Override
                       public void onBoostSuccess(int boostOneTime) {
                           updateStarCount(post.myStarCount);
                           BoostRecord boostRecord = getMyCommentInfo();
                           int orginalRank = boostRecord.rank;
                           int newRank = post.topFans.indexOf(boostRecord) + 1;
                           if (orginalRank == 0 || newRank < orginalRank) {
                               commentAdapter.moveRank(newRank, orginalRank);
                           } else {
                               commentAdapter.notifyDataSetChanged();
                           }
                           showLoading(false);
                           ToastUtil.makeText(FanFeedCommentActivity.this, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                           showBoostPopup();
                       }

                   } : null,
                   tip,
                   tip > 0 ?
                   new BoostListener() {
                       public void onStatusChanged(BoostStatus status, HashMap<String, Object> params) {
                           switch (status) {
                               case onClick:
                                   SysApplication.getInstance().tracker.trackParams("FanCommentInputBoostMenuItemTap", params);
                               case onCallApiStart:
                                   showLoading(true);
                                   break;
                               case onFail:
                                   if (params != null && params.containsKey("isNoCredit")) {
                                       showBoostPopup();
                                   }
                               case onCancel:
                                   showLoading(false);
                               default:
                                   break;
                           }
                       }

                       @Override
                       public void onBoostSuccess(int boostOneTime) {
                           updateStarCount(post.myStarCount);
                           BoostRecord boostRecord = getMyCommentInfo();
                           int orginalRank = boostRecord.rank;
                           int newRank = post.topFans.indexOf(boostRecord) + 1;
                           if (orginalRank == 0 || newRank < orginalRank) {
                               commentAdapter.moveRank(newRank, orginalRank);
                           } else {
                               commentAdapter.notifyDataSetChanged();
                           }
                           showLoading(false);
                           ToastUtil.makeText(FanFeedCommentActivity.this, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                           showBoostPopup();
                       }

                   } : null,
                   new BoostListener() {
                       public void onStatusChanged(BoostStatus status, HashMap<String, Object> params) {
                           switch (status) {
                               // This listener also logs long-press releases, returning without
                               // touching the loading dialog.
                               case onReleaseLongPress:
                                   SysApplication.getInstance().tracker.trackParams("FanCommentInputBoostMenuItemPress", params);
                                   return;
                               case onClick:
                                   SysApplication.getInstance().tracker.trackParams("FanCommentInputBoostMenuItemTap", params);
                               case onCallApiStart:
                                   showLoading(true);
                                   break;
                               case onFail:
                                   if (params != null && params.containsKey("isNoCredit")) {
                                       showBoostPopup();
                                   }
                               case onCancel:
                                   showLoading(false);
                               default:
                                   break;
                           }
                       }

                       @Override
                       public void onBoostSuccess(int boostOneTime) {
                           updateStarCount(post.myStarCount);
                           BoostRecord boostRecord = getMyCommentInfo();
                           int orginalRank = boostRecord.rank;
                           int newRank = post.topFans.indexOf(boostRecord) + 1;
                           if (orginalRank == 0 || newRank < orginalRank) {
                               commentAdapter.moveRank(newRank, orginalRank);
                           } else {
                               commentAdapter.notifyDataSetChanged();
                           }
                           showLoading(false);
                           ToastUtil.makeText(FanFeedCommentActivity.this, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                           showBoostPopup();
                       }

                   }
                );
        // The popup is measured unconstrained to get its height, then placed so its bottom sits at
        // the input bar's top.
        View popView = commentPopup.getContentView();

        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = popView.getMeasuredHeight();

        int[] location = new int[2];
        commentLayout.getLocationInWindow(location);
        int y = location[1] - height;

        Resources resources = getResources();
        String navigationBarHeightIdentifier = "navigation_bar_height";
        int navigationBarHeightId = resources.getIdentifier(navigationBarHeightIdentifier, "dimen", "android");
        int navigationBarHeight = resources.getDimensionPixelSize(navigationBarHeightId);
        // When the input bar's top equals the stored screen height, the full navigation bar height
        // is subtracted; otherwise half of it. For example, bar top 1600, popup 400 and navigation
        // bar 48 give 1600 - 400 - 24 = 1176.
        if (SysApplication.getInstance().screenHeight == location[1]) {
            y -= navigationBarHeight;
        } else {
            int gestureNavigationBar = navigationBarHeight / 2;
            y -= gestureNavigationBar;
        }

        // Half the theme's action bar height is then added back. For example, 56 px moves 1176 to
        // 1204.
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            y += actionBarHeight / 2;
        }

        commentPopup.showAtLocation(rootViewLayout, Gravity.NO_GRAVITY, 0, y);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventRecord eventRecord) {
        // Boost results and data-change events refresh the star button and redraw the whole list.
        switch (eventRecord.type) {
            case boostSuccess:
            case notifyDataSetChanged:
                setupBoostButton();
                if (commentAdapter != null) {
                    commentAdapter.notifyDataSetChanged();
                }
                break;
            case notifyItemChanged:
                if (commentAdapter != null) {
                    // endTime is compared with each comment id. A non-positive value ends the case
                    // without redrawing anything.
                    final long endTime = eventRecord.endTime;
                    if (endTime <= 0) {
                        break;
                    }
                    FanFeedCommentAdapter fanFeedAdapter = commentAdapter;
                    List<FanFeedComment> commentList;
                    int size;
                    FanFeedComment comment;
                    commentList = fanFeedAdapter.comments;
                    size = commentList.size();
                    for (int i = 0; i < size; i++) {
                        comment = commentList.get(i);
                        if (comment.getCommentId() == endTime) {
                            // Comment rows start at 1, after the post row, so index i is row i +
                            // 1.
                            int start = i + 1;
                            fanFeedAdapter.notifyItemChanged(start);
                            break;
                        }
                    }
                    List<BoostRecord> firstFanCommentList = commentAdapter.topFans;
                    size = firstFanCommentList.size();
                    for (int i = 0; i < size; i++) {
                        BoostRecord boostRecord = firstFanCommentList.get(i);
                        if (boostRecord.commentId == endTime) {
                            // Top fan rows come after all comments and one extra row. With 5
                            // comments, top fan index 0 is row 7.
                            int start = commentAdapter.comments.size() + i + 2;
                            commentAdapter.notifyItemChanged(start);
                            break;
                        }
                    }
                }
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoZoomToggleEvent event) {
        toggleSmallVideo(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoSizeChangeEvent event) {
        // The stub height follows the reported video height, so the list stays just below the
        // video.
        if (videoStub != null) {
            ViewGroup.LayoutParams stubLayoutParams = videoStub.getLayoutParams();
            stubLayoutParams.height = event.height;
            videoStub.setLayoutParams(stubLayoutParams);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScrollEnableEvent event) {
        // Enables or disables list scrolling, for example while another view handles a gesture.
        layoutManager.scrollEnabled = event.enable;
    }

    /**
     * Sends the trimmed text. Blank text is ignored. The text is posted only when checkSend
     * returns true, but tracking, clearing the field and resetting mentions happen in every
     * non-blank case.
     */
    private void sendComment(View view) {
        String body = editText.getText().toString().trim();
        if (TextUtils.isEmpty(body)) {
            return;
        }
        hideKeyboard();
        // Repeated until no run of three newlines is left, because one pass shortens each run by
        // only one. For example, "\n\n\n\n" becomes "\n\n\n" and then "\n\n".
        while (body.contains("\n\n\n")) {
            body = body.replace("\n\n\n", "\n\n");
        }

        long postId = post.id;
        final String rawBody = body;
        // rawBody holds the text before mention encoding, so ArticonSender receives what the user
        // typed.
        boolean isUnicode = ArticonSender.getInstance().checkSend(
                body, this, editText, articonButton, sendButton);
        body = Fan2FanManager.getInstance().encodeMentions(body).toString();
        if (isUnicode) {
            postComment(postId, body, 0, null, rawBody);
        }

        SysApplication.getInstance().tracker.trackProperty("FanCommentInputSendTap",
                new Property().setPostId(postId)
                        .setAutoBoost(SysApplication.getInstance().isAutoBoost())
                        .setMentionCount(Fan2FanManager.getInstance().getMentionCount()));
        editText.setText("");
        Fan2FanManager.getInstance().reset();
    }

    /**
     * Focusing the text field shrinks a full-size video so the keyboard and list have room.
     */
    private void onEditTextFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            minimizeVideo();
        }
    }

    /**
     * A tap on a field that is already focused still shrinks the video, which the focus listener
     * alone would miss.
     */
    private void onEditTextClick(View view) {
        minimizeVideo();
    }
}
