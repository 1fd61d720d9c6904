/*
 * Shows the comment thread of one feed post and lets the user reply, send stickers and boost. The
 * post comes from the in-memory cache, or is fetched by the id in the intent before any view is
 * bound. setupViews seeds post.loadedComments from the top comments and boost records, and older
 * comments are prepended from the server 20 at a time on pull-to-refresh or when the list nears
 * its top. The static allCommentsLoaded flag, commentOffset and loadingMore gate that paging.
 * Lifecycle callbacks return early while post is null, and EventBus events keep the user's boost
 * count in step with the cache.
 */
package mobi.quarador.music.standard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.refresh.LoadMoreRecyclerView;
import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import io.swagger.client.ApiException;
import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetCommentsResponse;
import io.swagger.client.feed.model.FeedGetPostResponse;
import io.swagger.client.feed.model.FeedPost;
import io.swagger.client.feed.model.FeedPostMe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.quarador.music.aggregate.PermissionCallbacks;
import mobi.quarador.music.aggregate.PermissionRequest;
import mobi.quarador.music.aggregate.PermissionUtil;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.BoostCountEvent;
import mobi.quarador.music.standard.event.EventMessage;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.mainView.adapter.TutorialCommentAdapter;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.model.FeedPostItem;
import mobi.quarador.music.standard.popup.CoverPopup;
import mobi.quarador.music.standard.popup.StickerPanelListener;
import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.util.BoostDialogListener;
import mobi.quarador.music.standard.util.DeviceCameraUtil;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.IapManager;
import mobi.quarador.music.standard.util.IapSubsManager;
import mobi.quarador.music.standard.util.TextLimitUtil;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.Fan2FanManager;
import mobi.quarador.music.standard.util.listener.OnRcvScrollListener;
import mobi.quarador.music.standard.video.EMVideoManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the PermissionCallbacks target for the storage permission that the sticker panel
 * needs.
 */
public class TutorialCommentActivity extends BaseHeaderActivity implements PermissionCallbacks
{

	/**
	 * Static, so it is shared by every instance of this screen. It turns true once the loaded
	 * count reaches the engagement count or a page comes back with fewer than 20 entries, and then
	 * fetchOlderComments stops sending requests.
	 */
	public static boolean allCommentsLoaded;

	@BindView(R.id.comment_recyclerview)
	LoadMoreRecyclerView recyclerView;

    /**
     * Stays null until it is found in the cache or fetched. onResume, onPause and
     * onWindowFocusChanged return early while it is null, because the views are not bound yet.
     */
    FeedPostItem post;

	@BindView(R.id.comment_editText)
	public EditText editText;
	@BindView(R.id.send_button)
	ImageView sendButton;
	@BindView(R.id.articon_button)
	ImageView articonButton;
	@BindView(R.id.boost_button)
	ImageView boostButton;
	@BindView(R.id.tvHeaderStars)
	public TextView tvHeaderStars;
	@BindView(R.id.header_layout)
	ViewGroup header;
	@BindView(R.id.comment_swipelayout)
	SwipeRefreshLayout mSwipeRefreshLayout;

	@BindView(R.id.comment_video_layout)
	AspectRatioFrameLayout videoLayout;
	@BindView(R.id.zoom_switch)
	ImageView zoomSwitch;
	@BindView(R.id.video_stub)
	View videoStub;

	@BindView(R.id.comment_layout)
	ConstraintLayout commentLayout;
	@BindView(R.id.main_cover_layout)
	RelativeLayout mainCoverLayout;
	@BindView(R.id.root_view)
	RelativeLayout rootViewLayout;

	@BindView(R.id.progressBar)
	ProgressBar progressBar;

	@BindView(R.id.scAutoBoost)
	SwitchCompat scAutoBoost;

	@BindView(R.id.comment_my_star_count)
	TextView myStarCountView;

	@BindView(R.id.vAutoBoost)
	View vAutoBoost;

	@BindView(R.id.vCommentFooter)
	View vCommentFooter;

	@Override
	public final void onPermissionsGranted(int requestCode, List<String> list)
	{
	}

	/**
	 * On the first denial while idle, a dialog explains the need. Its OK button moves to
	 * STATE_ASK, which checks and requests the permission again. Cancel, or any denial that
	 * happens outside the idle state, moves to STATE_KEYBOARD instead, so the dialog is shown at
	 * most once per cycle.
	 */
	@Override
	public final void onPermissionsDenied(int requestCode, List<String> list)
	{
		if (permissionState == STATE_IDLE)
		{
			DialogUtil.showDialog(this, this.getString(R.string.permission_storage),
				this.getString(R.string.ok), new BoostDialogListener()
				{
					@Override
					public void onButtonClick()
					{
						setPermissionState(STATE_ASK);
					}

					@Override
					public void onCancel()
					{
						setPermissionState(STATE_KEYBOARD);
					}
				});
		}
		else
		{
			setPermissionState(STATE_KEYBOARD);
		}
	}

	/**
	 * IDLE and ASK both run the storage permission check in setPermissionState. KEYBOARD only
	 * swaps the sticker button's icon.
	 */
	private final int STATE_IDLE = 0;
	private final int STATE_ASK = 1;
	private final int STATE_KEYBOARD = 2;

	CoverPopup stickerPopup;

    TutorialCommentAdapter commentAdapter;

	/**
	 * Allows only one page request at a time. Both the success and the failure callback clear it.
	 */
	boolean loadingMore;

	/**
	 * Makes onWindowFocusChanged hide the video layout only on the first focus gain after each
	 * start. onStop resets it.
	 */
	private boolean windowFocusHandled;

	public String draftComment;

	/**
	 * Read and cleared in onResume, which shows the sticker popup once when the flag is set.
	 */
	private boolean pendingStickerShow;
	/**
	 * The current user's boost record for this post. It is found lazily from the cache or created
	 * in onMessageEvent(EventMessage), then kept for later events.
	 */
	private BoostRecord mySuperstar;

	public String pendingNote;
	private long mentionUserId;
	private String mentionName;

	private int permissionState = STATE_IDLE;

	private ProgressDialog progressDialog;

	/**
	 * Safe to call repeatedly because at most one dialog exists at a time. No dialog is created
	 * once the activity is finishing. On hide, the field is cleared only when the dialog was still
	 * showing.
	 */
	public final void showLoading(boolean on)
	{
		if (on)
		{
			if (progressDialog == null && !isFinishing())
			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(this.getString(R.string.uv_loading));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
			}
		}
		else
		{
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * A cached post goes straight to initState. On a cache miss with a valid id, a spinner is
	 * shown while the post is fetched. The default id of -1 shows a toast and finishes the
	 * activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.notzz_comment_list);

        // get Post ID from intent
        long postId = getIntent().getLongExtra("postId", -1L);
		// The comment to highlight and scroll to. It is -1 when the intent carries no such extra.
		commentId = getIntent().getLongExtra("commentId", -1L);

		// look up the post in the in-memory cache
        post = SysApplication.getInstance().getPost(postId);
		if (post == null)
		{
			// The spinner is raised before the -1 check, so on the finishing path it stays up
			// until onDestroy dismisses it.
			showLoading(true);
			// without a valid postId there is nothing to load
			if (postId == -1)
			{
				ToastUtil.makeText(this, R.string.post_not_exist, Toast.LENGTH_SHORT)
					.show();
				this.finish();
				return;
			}

			ApiCenter.getInstance().getPost(postId, new ResultCallback()
			{
				@Override
				public void onSuccess(Object resp)
				{
					if (resp instanceof FeedGetPostResponse)
					{
                        FeedPost data = ((FeedGetPostResponse) resp).getData();
                        FeedPostItem feedPost = new FeedPostItem(data);
						// The fetched post is also published as the application's current post.
						SysApplication.getInstance().currentPost = feedPost;

						post = feedPost;

						showLoading(false);

						// initState has to run before onResume so that the views are bound. The
						// earlier real onResume returned early while post was null, so it is
						// called again here to register for events and set up the header.
						initState();

						onResume();
					}
					else
					{
						// A response of any other type is handled like a failure: a toast is shown
						// and the activity finishes.
						onFailure(resp);
					}
				}

				@Override
				public void onFailure(Object resp)
				{
					showLoading(false);
					ToastUtil.makeText(TutorialCommentActivity.this, R.string.post_not_exist, Toast.LENGTH_SHORT)
						.show();
					finish();
				}
			});

		}
		else
		{
			initState();
		}

	}

	/**
	 * Must only be called once post is set, because setupViews reads it throughout.
	 */
	final void initState()
	{
		// Static, so it is shared by every instance; setupViews sets it again before any fetch.
		allCommentsLoaded = false;

		handler = new Handler();
		setupViews();
	}

	/**
	 * Resetting the focus flag makes the next return hide the video layout again. The shared video
	 * manager is also marked inactive.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		windowFocusHandled = false;
		EMVideoManager videoManager = EMVideoManager.getInstance();
		videoManager.isActive = false;
	}

	/**
	 * Shared by the top-reached check and by scrollPastBoostOption, which query visible positions
	 * through it.
	 */
	LinearLayoutManager layoutManager = new LinearLayoutManager(this);

	private void setupViews()
	{
		ButterKnife.bind(this);

		setPageTitle(R.string.comment);

		videoLayout.setVisibility(View.VISIBLE);

		mSwipeRefreshLayout.setColorSchemeResources(R.color.main_color);

		// The auto-boost row stays hidden until the sticker panel shows it. The switch mirrors and
		// writes the app-wide setting.
		vAutoBoost.setVisibility(View.GONE);
		scAutoBoost.setChecked(SysApplication.getInstance().isAutoBoost());
		scAutoBoost.setOnCheckedChangeListener((buttonView, isChecked) -> applyAutoBoost(buttonView, isChecked));

		editText.setEnabled(false);

		editText.setTypeface(SysApplication.typeface, Typeface.NORMAL);
		editText.setHint(R.string.comment_hint);
		// Shows the send button when there is text and the sticker button when the box is empty,
		// and keeps the comment to two lines.
		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count)
			{
				if (s.length() == 0)
				{
					sendButton.setVisibility(View.GONE);
					articonButton.setVisibility(View.VISIBLE);
				}
				else
				{
					sendButton.setVisibility(View.VISIBLE);
					articonButton.setVisibility(View.GONE);
				}

				// keep the comment to at most two lines
				int lineCount = TextLimitUtil.getLineCount(s);
				if (lineCount > 2)
				{
					int cutIndex = TextLimitUtil.getLineLimitIndex(s.toString(), 2);
					if (cutIndex != -1)
					{
						if (!s.subSequence(start, start + count).toString()
							.equals(System.getProperty("line.separator")))
						{
							editText.getText().delete(cutIndex, s.length());
						}

						else
						{
							editText.getText().delete(start, start + count);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		final Intent intent = getIntent();
		if (intent != null)
		{
			// The extras default to 0 and null when they are absent.
			mentionUserId = intent.getLongExtra("mentionUserId", 0);
			mentionName = intent.getStringExtra("mentionName");
		}
		allCommentsLoaded = false;
		// Fills post.loadedComments and attaches the boost records before the adapter is built and
		// refreshed.
		mergeTopComments();
		commentAdapter = new TutorialCommentAdapter(this, post);
		if (commentAdapter != null)
		{
			commentAdapter.refreshItems();
			// Both scrolls are posted, so they run in order after layout. Position -1 falls to the
			// last item in smoothScrollToItem, then the highlighted comment is targeted.
			scrollToPosition(-1);

			int pos = commentAdapter.positionOf(commentId);
			commentAdapter.highlightPosition = pos;

			scrollToPosition(pos);

			NotzzFragment.needsRefresh = true;
		}

		// A pull fetches older comments, which are inserted at the top of the list.
		mSwipeRefreshLayout.setOnRefreshListener(this::fetchOlderComments);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(commentAdapter);

		recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
			onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));

		// Bottom loading is off, and its listener only ends the loading state.
		recyclerView.setEnableLoad(false);
		recyclerView.setOnLoadingListener(()->loadMore());

		recyclerView.addScrollListener(new OnRcvScrollListener()
		{
			@Override
			public void onTopReached()
			{
				// Fetches only when the first visible row index is under 10, e.g. row 4 triggers a
				// request and row 15 does not.
				if (!allCommentsLoaded && layoutManager.findFirstVisibleItemPosition() < 10)
				{
					fetchOlderComments();
				}
			}

			@Override
			public void onBottomReached()
			{

			}
		});

		initStickerPopup();

		// Non-artists are capped at 500 characters. This code sets no length filter for artists.
		if (!SysApplication.getInstance().isArtist)
		{
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
		}

		Fan2FanManager.getInstance().attach(editText, this);

		DeviceCameraUtil.expandTouchArea(sendButton, 20, 10, 20, 10, this);
		DeviceCameraUtil.expandTouchArea(articonButton, 20, 10, 20, 10, this);
		DeviceCameraUtil.expandTouchArea(boostButton, 200, 10, 20, 10, this);

		// Shows the star count from the post's own data before any event arrives.
		refreshBoostCount();
	}

	/**
	 * Writes the switch state straight to the app-wide auto-boost setting.
	 */
	private static void applyAutoBoost(CompoundButton buttonView, boolean isChecked)
	{
		SysApplication.getInstance().setAutoBoost(isChecked);
	}

    /**
     * Ends the recycler's loading state at once, because older comments come from the top, not the
     * bottom.
     */
    private void loadMore()
    {
        recyclerView.refreshComplete();
    }

    private static void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
	}

	private Handler handler;

	/**
	 * Hands the result to PermissionUtil, with this activity as the PermissionCallbacks.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
										   @NonNull final int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * When both storage permissions are held, it opens the sticker popup, restores the sticker
	 * icon when the popup closes and, if the intent's isPopupKeyboard extra is true, focuses the
	 * input and raises the keyboard. Otherwise it requests them with code 200, matching the
	 * annotation.
	 */
	@PermissionRequest(requestCode = 200)
	private void checkWriteExternalStorage()
	{
		String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

		if (PermissionUtil.hasPermissions(this, perms))
		{
			stickerPopup.show();

            stickerPopup.setOnDismissListener(() -> setStickerIcon());

            Intent intent = getIntent();
			if (intent != null && intent.hasExtra("isPopupKeyboard"))
			{
				Bundle bundle = getIntent().getExtras();
				if (bundle.getBoolean("isPopupKeyboard", false))
				{
					editText.requestFocus();
					Object service = editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (service instanceof InputMethodManager)
					{
						InputMethodManager imm = (InputMethodManager) service;
						// toggleSoftInput flips the keyboard's state. With the input just focused,
						// this shows it.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		}
		else
		{
			PermissionUtil.requestPermissions(this, 200, perms);
		}
	}

	/**
	 * The state is stored before acting, so a later denial sees ASK and goes to the keyboard state
	 * instead of showing the explanation dialog again.
	 */
	final void setPermissionState(int permissionState)
	{
		this.permissionState = permissionState;
		switch (permissionState)
		{
			case STATE_IDLE:
			case STATE_ASK:
				checkWriteExternalStorage();
				break;
			case STATE_KEYBOARD:
				articonButton.setImageResource(R.drawable.keyboard_icon);
				break;
		}
	}

    /**
     * Requires mainCoverLayout to be bound, so it runs after ButterKnife.bind. When the panel
     * shows, the auto-boost row appears only if remote config enables it and the user is not an
     * artist. When the panel hides, the row goes away and a still-open popup is dismissed.
     */
    private void initStickerPopup()
    {
        stickerPopup = new CoverPopup(this.mainCoverLayout, this);
        stickerPopup.init();
        stickerPopup.listener = new StickerPanelListener()
        {
            @Override
            public void onPanelShown()
            {
                if (ConfigManager.cachedConfig.feed.autoBoost && !SysApplication.getInstance().isArtist)
                {
                    vAutoBoost.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelHidden()
            {
                vAutoBoost.setVisibility(View.GONE);

                if (stickerPopup.isShowing())
                {
                    stickerPopup.dismiss();
                }
            }
        };
    }

	private void setStickerIcon()
	{
		articonButton.setImageResource(R.drawable.sticker_icon);
	}

	/**
	 * Back first closes the tagging layout if it is visible, and leaves the screen only when it is
	 * not.
	 */
	@Override
	public void onBackPressed()
	{
		RelativeLayout taggingLayout = (RelativeLayout) findViewById(R.id.tagging_layout);

		if (taggingLayout.isShown())
		{
			taggingLayout.setVisibility(View.GONE);
			return;
		}

		super.onBackPressed();
	}

	/**
	 * Unknown or missing source strings stay organic.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		if (post == null)
		{
			return;
		}

        tvHeaderStars.setText("10");

        findViewById(R.id.header_layout_middle).setClickable(false);

		Intent intent = getIntent();
		Property.PVSource source = Property.PVSource.organic;
		if (intent != null && intent.hasExtra("source"))
		{
			String s = intent.getStringExtra("source");
			if(Property.PVSource.deeplink.toString().equals(s))
			{
				source = Property.PVSource.deeplink;
			}else if(Property.PVSource.activity.toString().equals(s))
			{
				source = Property.PVSource.activity;
			}


			// The extra is removed so that a later resume of the same intent is not counted with
			// it again.
			intent.removeExtra("source");
		}



		if (pendingStickerShow && stickerPopup != null)
		{
			pendingStickerShow = false;
			stickerPopup.show();
		}

		header.setVisibility(View.VISIBLE);
		videoStub.setVisibility(View.GONE);
		zoomSwitch.setVisibility(View.GONE);


		// Guarded because onResume runs many times, including the direct call after the post is
		// fetched.
		if (!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}

		if (commentAdapter != null)
		{
			commentAdapter.resume();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (post == null)
		{
			return;
		}

		Fan2FanManager.getInstance().dismissPopup();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (post == null)
		{
			return;
		}

		if (hasFocus && !windowFocusHandled)
		{
			windowFocusHandled = true;
			videoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The result goes to the subscription manager first, then to the in-app purchase helper if one
	 * exists. Handling stops at the first one that claims it.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (IapSubsManager.handleActivityResult(requestCode, resultCode, data))
		{
			return;
		}

		if (IapManager.iabHelper != null && IapManager.iabHelper.handleActivityResult(requestCode, resultCode, data))
		{
			return;
		}
	}

	/**
	 * Posted to the recycler so it runs after any pending layout. It does nothing until the views
	 * and the adapter exist.
	 */
	public final void scrollToPosition(final int position)
	{
		if (recyclerView != null && commentAdapter != null)
		{
			recyclerView.post(() -> smoothScrollToItem(position));
		}
	}

	/**
	 * Out-of-range positions fall back to the last item. With 15 items, -1 and 20 both give 14,
	 * while 3 stays 3. After 100 ms, the original position is passed on for the boost-option
	 * adjustment.
	 */
	private void smoothScrollToItem(final int position)
	{
		int itemCount = commentAdapter.getItemCount();
		int targetPos = itemCount - 1;
		boolean inRange = position >= 0 && position <= itemCount - 1;
		if (inRange)
		{
			targetPos = position;
		}

		recyclerView.scrollToItem(targetPos);
		recyclerView.postDelayed(() -> scrollPastBoostOption(position), 100);
	}

	/**
	 * Acts only when no item is completely visible. It scrolls so the bottom of the target item's
	 * boost option meets the top of the footer. For example, an option top at 900 with height 120
	 * and a footer top at 800 gives scrollBy(0, 220).
	 */
	private void scrollPastBoostOption(final int position) {
		if (layoutManager.findLastCompletelyVisibleItemPosition() == RecyclerView.NO_POSITION) {
			View itemView = layoutManager.findViewByPosition(position);
			if (itemView == null || vCommentFooter == null) {
				return;
			}

			View boostOption = itemView.findViewById(R.id.vBoostOptionLayout);
			if (boostOption == null) {
				return;
			}

			int[] itemViewScreenLocation = new int[2];
			boostOption.getLocationInWindow(itemViewScreenLocation);

			int[] editTextScreenLocation = new int[2];
			vCommentFooter.getLocationInWindow(editTextScreenLocation);

			int y = itemViewScreenLocation[1] + boostOption.getHeight() - editTextScreenLocation[1];
			recyclerView.scrollBy(0, y);
		}
	}

	/**
	 * Rebuilds loadedComments from scratch. The app's pending comment is added to the top comments
	 * unless it is already present, then all top comments are copied and cached. Each boost record
	 * then takes the first comment with its id, and that comment is removed from the plain list.
	 * The break right after the removal ends the for-each before the next step.
	 */
	private void mergeTopComments()
	{
		List<FeedComment> fcs = post.loadedComments;
		fcs.clear();

		SysApplication app = SysApplication.getInstance();
		FeedComment c = app.pendingComment;

		if (c != null && !post.getTopComments().contains(c))
		{
			post.getTopComments().add(c);
		}
		fcs.addAll(post.getTopComments());

		cacheComments(post.getTopComments());

        // attach each boost record to its comment and drop that comment from the plain list
        List<BoostRecord> records = post.getBoostRecords();
        for(BoostRecord r: records)
        {
            for(FeedComment f: fcs)
            {
                if(r.commentId == f.getCommentId())
                {
                    r.comment = f;
                    fcs.remove(f);
                    break;
                }
            }
        }
	}

	/**
	 * The server offset for the next page. It grows by 20 on every successful response, even when
	 * the data is null.
	 */
	int commentOffset = 0;

	/**
	 * Makes no request when the list is empty or the loaded count already reaches the engagement
	 * count, and just marks everything as loaded. For example, 12 loaded of 40 sends a request at
	 * the current offset.
	 */
	public void fetchOlderComments()
	{
		if (loadingMore)
		{
			return;
		}

		if (allCommentsLoaded)
		{
			mSwipeRefreshLayout.setRefreshing(false);
			return;
		}

		List myComments = post.loadedComments;
		int count = myComments == null ? 0 : myComments.size();
		int totalComments = post.getEngagementCount();

		if (count == 0 || count >= totalComments)
		{
			allCommentsLoaded = true;
			mSwipeRefreshLayout.setRefreshing(false);
		}
		else
		{
			loadingMore = true;

			mSwipeRefreshLayout.setRefreshing(true);
			ApiCenter.getInstance()
				.getComments(post.getPostId(), commentOffset, new ResultCallback()
				{
					@Override
					public void onSuccess(Object resp)
					{
						commentOffset += 20;

						// The cast relies on the success callback delivering a comments response.
						final List<FeedComment> data = ((FeedGetCommentsResponse) resp).getData();
						if (data != null)
						{
							// at most one page of 20 comments
							final List<FeedComment> realPageData = new ArrayList<>();

							// Only the first 20 entries are considered, even if the server sends
							// more.
							for (int i = 0; i < Math.min(data.size(), 20); i++)
							{
								realPageData.add(data.get(i));
							}

							// find new comments
							final List<FeedComment> newComments = new ArrayList<>();
							final List<FeedComment> allComments = post.loadedComments;

							for (FeedComment aFcFromServer : realPageData)
							{
								boolean isFound = false;

								for (FeedComment aFcInMemory : allComments)
								{
									// Duplicates are matched by comment id. A server comment with
									// id 0 never matches, so it always counts as new.
									if (aFcFromServer.getCommentId() != 0
										&& aFcFromServer.getCommentId().equals(aFcInMemory.getCommentId()))
									{
										isFound = true;
										break;
									}
								}

								if (!isFound)
								{
									newComments.add(aFcFromServer);
								}
							}

							// Reversed so that the last element of the page ends up first at the
							// top.
							Collections.reverse(newComments);

							int addedCount = 0;

							// add new comments to top
							if ((newComments.size() > 0) && (commentAdapter != null))
							{
                                // Every new comment goes into loadedComments, but only the ones
                                // that filterNew returns become adapter rows, and only those are
                                // counted for the highlight shift and the insert notification.
                                myComments.addAll(0, newComments);

								List<FeedComment> added = commentAdapter.filterNew(newComments);
								addedCount = added.size();
								if (addedCount > 0)
								{
									commentAdapter.items.addAll(0, added);
								}
							}

							if ((addedCount > 0) && (commentAdapter != null)) {
								// Keeps the highlight on the same comment. For example, highlight
								// 5 with 3 rows inserted becomes 8.
								if (commentAdapter.highlightPosition >= 0) {
									commentAdapter.highlightPosition += addedCount;
								}

								commentAdapter.notifyItemRangeInserted(0, addedCount);
							}

							// check if we have all server comments
							if (data.size() >= 20)
							{
								allCommentsLoaded = false;
							}
							else
							{
								allCommentsLoaded = true;

								if (commentAdapter != null) {
									commentAdapter.notifyItemChanged(0);
								}
							}

							// Only comments that were not already in memory are cached.
							cacheComments(newComments);
						}

						loadingMore = false;
						mSwipeRefreshLayout.setRefreshing(false);
					}

					// Both flags are cleared so that a later pull can retry.
					@Override
					public void onFailure(Object resp)
					{
						loadingMore = false;
						mSwipeRefreshLayout.setRefreshing(false);

						if (resp instanceof ApiException)
						{
							DialogUtil.showApiError(TutorialCommentActivity.this, (ApiException) resp);
						}
					}
				});
		}
	}

	/**
	 * The popups and dialog are dismissed and EventBus is unregistered before super.onDestroy.
	 */
	@Override
	public void onDestroy()
	{
		if (stickerPopup != null)
		{
			stickerPopup.dismiss();
			stickerPopup = null;
		}


		if (tipPopup != null)
		{
			tipPopup.dismiss();
			tipPopup = null;
		}

		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}

		super.onDestroy();
	}

	private long commentId;
	PopupWindow tipPopup;

	/**
	 * Uses the user's boosted count from the post, or 0 when the post has no data for the user.
	 */
	private void refreshBoostCount()
	{
		int count = 0;
		FeedPostMe me = post.getMe();
		if (me != null)
		{
			count = me.getBoosted();
		}

		showStarCount(count);
	}

	/**
	 * Any count above 0 switches the button to the boost icon.
	 */
	public final void showStarCount(int count)
	{
		myStarCountView.setText(AppUtils.formatCount(count, false));

		boostButton.setImageResource(count > 0 ? R.drawable.superstar_boost : R.drawable.notzz_unlike);
	}

	/**
	 * For each author, the cache keeps the record of their newest comment on the post. Comments
	 * without an author are skipped. A comment older than the cached one is skipped, so with
	 * cached id 50, id 42 is ignored while 60 or 50 replaces the record. The replacement is
	 * rebuilt from the author, and the comment is attached when its id exceeds the new record's
	 * id.
	 */
	private static void cacheComments(final List<FeedComment> fcs)
	{
		for (FeedComment comment : fcs)
		{
			if (comment.getAuthor() == null)
			{
				continue;
			}

			long postId = comment.getPostId();
			long userId = comment.getAuthor().getUserId();

			long commentId = comment.getCommentId();

			// a newer comment of this user is already cached
			BoostRecord old = SysApplication.getInstance().getBoostRecord(0, postId, userId);
			if (old != null)
			{
				if (commentId < old.commentId)
				{
					continue;
				}
			}

            final BoostRecord r = AppUtils.toBoostRecord(comment.getAuthor());

            if (commentId > r.commentId)
			{
				r.commentId = commentId;
				r.comment = comment;
			}

			SysApplication.getInstance().putBoostRecord(0, postId, userId, r);
		}
	}

	/**
	 * Reading post here needs no null check, because registration happens only in onResume after
	 * post is set. The count is shown only for this post and the current user, but the adapter is
	 * refreshed for every event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final BoostCountEvent event)
	{
		{
			long postId = event.postId;
			long userId = event.userId;
			int count = event.boostCount;

			if (postId == post.getPostId() && userId == SysApplication.userId)
			{
				showStarCount(count);
			}
		}

		if (commentAdapter != null) {
			commentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Resolves the user's boost record from memory, then the cache, and otherwise creates and
	 * caches one seeded with the server count. Local and server counts are then reconciled toward
	 * the larger one. For example, a cached 7 against a server 5 writes 7 into the post and shows
	 * it, while a cached 3 against 5 raises the record to 5.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(final EventMessage event)
	{
		final long postId = post.getPostId();

		// if not available in memory, search from cache
		if (mySuperstar == null)
		{
			final SysApplication app = SysApplication.getInstance();
			mySuperstar = app.getBoostRecord(0, postId, SysApplication.userId);
		}

		// if not available in cache, create a new one and save it
		if (mySuperstar == null)
		{
			mySuperstar = new BoostRecord();
			mySuperstar.postId = postId;
			mySuperstar.userId = SysApplication.userId;
			mySuperstar.boostCount = (post.getMe() != null)
				? post.getMe()
				.getBoosted() : 0;
			mySuperstar = mySuperstar.build();

			SysApplication.getInstance()
				.putBoostRecord(0, postId, SysApplication.userId, mySuperstar);
		}
		else
		{
			// compare counts with server, take larger
			int currentCount = (post.getMe() != null) ? post.getMe()
				.getBoosted() : 0;
			int superstarCount = mySuperstar.boostCount;

			if (superstarCount < currentCount)
			{
				mySuperstar.boostCount = currentCount;
			}
			else if (superstarCount > currentCount)
			{
				// update the post's count to superstarCount
				if (post.getMe() != null)
				{
					post.getMe().setBoosted(superstarCount);
				}

				showStarCount(superstarCount);
			}
		}

		// Setting comment here means each record gets its synthetic boost comment, and joins the
		// boost list, at most once.
		if (mySuperstar.comment == null && commentAdapter != null)
		{
            {
                mySuperstar.comment = TutorialCommentAdapter.createBoostComment(mySuperstar.postId, mySuperstar.userId, mySuperstar.getDisplayName(), mySuperstar.getAvatarUrl());
                // A record is added only while the post has fewer than 20 boost records.
                if (post.getBoostRecords().size() < 20)
                {
                    post.getBoostRecords().add(mySuperstar);
                }
            }
		}

		refreshBoostCount();

		if (commentAdapter != null) {
			commentAdapter.refreshItems();
		}
	}
}
