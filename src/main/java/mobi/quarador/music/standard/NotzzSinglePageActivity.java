/*
 * Shows one feed post full screen: its image or video, caption, posting time, the top three
 * boosting fans, the viewer's own star count, the latest comments, and a translate or view-all
 * link. The post is taken from the application cache by the id in the intent, or fetched in
 * onResume, and initData then binds every view from it on each resume. Most taps go through
 * runAfterLogin, which parks the action in pendingLoginCallback until a session event reports a
 * finished login and may send the user to the subscribe page instead. Boosting goes through
 * BoostManager, directly for a first star and through the boost popup otherwise, and each success
 * redraws the star views. Admins can long-press the media or use the more menu to delete the post,
 * which runs on a background task and closes the screen on success.
 */
package mobi.quarador.music.standard;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tracking.Property;
import com.tracking.analytics.EventTracker;

import quarador.android.a810dishapatani.R;

import io.swagger.client.feed.model.FeedBoost;
import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetBoostsResponse;
import io.swagger.client.feed.model.FeedGetPostResponse;
import io.swagger.client.feed.model.FeedMessageContext;
import io.swagger.client.feed.model.FeedPost;
import io.swagger.client.feed.model.FeedPostMe;
import io.swagger.client.feed.model.FeedStarUser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.quarador.music.aggregate.Constants;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.standard.application.LoginCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.subscribe.SubscribeActivity;
import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.util.BlockCallback;
import mobi.quarador.music.standard.util.BoostManager;
import mobi.quarador.music.standard.util.CommentNavigator;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.HtmlUtils;
import mobi.quarador.music.standard.util.IapManager;
import mobi.quarador.music.standard.util.IapSubsManager;
import mobi.quarador.music.standard.util.ImagePostprocessor;
import mobi.quarador.music.standard.util.StickerUtils;
import mobi.quarador.music.standard.util.TranslationCallback;
import mobi.quarador.music.standard.util.TranslationUtil;
import mobi.quarador.music.standard.util.amplitude.tracking.FanBoardTracker;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.amplitude.utilities.EscapeImageView;
import mobi.quarador.music.standard.util.cache.ConfigCache;
import mobi.quarador.music.standard.util.deeplink.DeepLink;
import mobi.quarador.music.standard.util.deeplink.DeepLinkRouter;
import mobi.quarador.music.standard.util.extendobject.ExtraMap;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.fan2fan.Fan2FanManager;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.OnUrlClickListener;
import mobi.quarador.music.standard.util.tasks.DelayTask;
import mobi.quarador.music.standard.util.tasks.RedirectChecker;
import mobi.quarador.music.standard.video.EMVideoManager;
import mobi.quarador.music.standard.video.EscapeVideoView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the URL listener for tapped links in formatted text, and as the click handler that
 * ButterKnife binds through the OnClick annotation on onClick.
 */
public class NotzzSinglePageActivity extends BaseHeaderActivity
    implements View.OnClickListener, OnUrlClickListener {
  /**
   * Every BindView field stays null until ButterKnife.bind runs in onCreate, and that only happens
   * after the post id check passes. Nothing may touch these views before that point.
   */
  @BindView(R.id.tvAuthorName)
  TextView tvAuthorName;
  @BindView(R.id.tvArticle)
  TextView tvArticle;
  @BindView(R.id.tvPostTime)
  TextView tvPostTime;
  @BindView(R.id.tvGo)
  TextView tvGo;
  /**
   * Spinner shown in place of the translate link while a translation request runs.
   * setTranslateVisible switches between the two.
   */
  @BindView(R.id.loading)
  ProgressBar pbTranslate;
  @BindView(R.id.translate)
  TextView translateTextView;
  @BindView(R.id.image_progress)
  ProgressBar imageProgressBar;
  @BindView(R.id.feed_artist_icon)
  ImageView ivArtistAvatar;
  @BindView(R.id.artist_badge)
  ImageView ivArtistBadge;
  @BindView(R.id.ivFanFeedBadge)
  ImageView ivFanFeedBadge;
  @BindView(R.id.ivMyAvatar)
  ImageView ivMyAvatar;
  @BindView(R.id.ivMyBadge)
  ImageView ivMyBadge;
  @BindView(R.id.tvMyStar)
  TextView tvMyStar;
  @BindView(R.id.my_star_layout)
  View vMyLayout;
  @BindView(R.id.ivStar)
  ImageView ivStar;
  @BindView(R.id.ivFanAvatar1)
  ImageView ivFanAvatar1;
  @BindView(R.id.ivFanBadge1)
  ImageView ivFanBadge1;
  @BindView(R.id.tvFanStar1)
  TextView tvFanStar1;
  @BindView(R.id.vFan1)
  View vFan1;
  @BindView(R.id.ivFanAvatar2)
  ImageView ivFanAvatar2;
  @BindView(R.id.ivFanBadge2)
  ImageView ivFanBadge2;
  @BindView(R.id.tvFanStar2)
  TextView tvFanStar2;
  @BindView(R.id.vFan2)
  View vFan2;
  @BindView(R.id.ivFanAvatar3)
  ImageView ivFanAvatar3;
  @BindView(R.id.ivFanBadge3)
  ImageView ivFanBadge3;
  /**
   * Shown only when the post has at least one top boost. See showFanAvatars.
   */
  @BindView(R.id.ivSeeStarBoard)
  ImageView ivSeeStarBoard;

  @BindView(R.id.tvFanStar3)
  TextView tvFanStar3;
  @BindView(R.id.vFan3)
  View vFan3;

  @BindView(R.id.ivShare)
  ImageView ivShare;
  @BindView(R.id.tvStarCount)
  TextView tvStarCount;
  @BindView(R.id.tvCommentCount)
  TextView tvCommentCount;
  @BindView(R.id.tvComment1)
  TextView tvComment1;
  @BindView(R.id.tvComment2)
  TextView tvComment2;
  @BindView(R.id.tvComment3)
  TextView tvComment3;
  @BindView(R.id.ivSticker1)
  ImageView ivSticker1;
  @BindView(R.id.ivSticker2)
  ImageView ivSticker2;
  @BindView(R.id.ivSticker3)
  ImageView ivSticker3;

  @BindView(R.id.image_layout)
  RelativeLayout mainImageLayout;
  /**
   * Shown for a moment by playShiningAnimation when a double tap stars an image post.
   * videoShiningImage plays the same role for videos.
   */
  @BindView(R.id.image_shining)
  ImageView ivImageShiningStar;
  @BindView(R.id.main_image)
  EscapeImageView mainImage;
  @BindView(R.id.video_layout)
  AspectRatioFrameLayout videoLayout;
  @BindView(R.id.thumbnail_image_view)
  EscapeImageView videoThumbnail;
  @BindView(R.id.video_progressbar)
  ProgressBar videoProgressBar;
  @BindView(R.id.video_shining)
  ImageView videoShiningImage;
  /**
   * Covers the media when the post is subscriber-only and the user still needs a subscription.
   * setLockVisible drives it.
   */
  @BindView(R.id.lock_layout)
  View lockLayout;
  @BindView(R.id.blur_video)
  View blurVideoView;
  /**
   * Options for comment sticker images. Images are cached on disk but not in memory, EXIF rotation
   * is applied, and bitmaps are decoded as RGB_565, which takes two bytes per pixel instead of
   * four.
   */
  private DisplayImageOptions displayOptions;
  ImageLoader imageLoader = ImageLoader.getInstance();
  /**
   * The boost popup. showBoostDialog reuses it while it is showing and builds a new one otherwise.
   * After a failed first boost, boostPost reopens it only if it is non-null, and onDestroy
   * dismisses it.
   */
  PopupWindow explainPopup;
  /**
   * Null until the post is found in the cache or fetched. onClick, showBoostDialog and
   * showDeleteConfirm return early while it is null.
   */
  mobi.quarador.music.standard.model.FeedPostItem post;
  private ProgressDialog loadingDialog;
  /**
   * Same caching and decoding as displayOptions, plus circular cropping for user avatars.
   */
  private DisplayImageOptions avatarOptions;
  /**
   * Ids of blocked users. bindComment hides the content of their comments.
   */
  private Set<Long> blockedUserIds;
  /**
   * Set by the first tap on the media and cleared by a second tap, or by the delayed single-tap
   * handler. This lets one tap and a double tap lead to different actions.
   */
  private boolean awaitingSecondTap;
  /**
   * Positive whenever onCreate gets past its id check. Ids below 1 finish the activity at once.
   */
  private long postId;
  /**
   * One-shot request from the intent to show the superstar explanation when the window first gains
   * focus.
   */
  private boolean showSuperstarExplain;
  /**
   * Holds a single action to run after login. Each new deferral replaces the previous one, so only
   * the last action survives. onMessageEvent runs it after a successful session event and clears
   * it if the login was cancelled.
   */
  LoginCallback pendingLoginCallback;

  /**
   * Read once at construction, before onCreate. bindComment consults it each time a comment is
   * bound.
   */
  public NotzzSinglePageActivity() {
    blockedUserIds = SysApplication.getInstance().getBlockedUserIds();
  }

  /**
   * At most one dialog exists. Showing does nothing while a reference is held, and hiding clears
   * the reference, also when Back has already cancelled the dialog.
   */
  private void setLoadingVisible(boolean visible) {
    if (visible) {
      if (loadingDialog == null) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.uv_loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
      }
    } else {
      if (loadingDialog != null) {
        loadingDialog.dismiss();
        loadingDialog = null;
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.notzz_gallery_single_page);

    // Option builders are configured in place, and build() fixes the settings for the rest of the
    // activity's life.
    DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
    displayBuilder.cacheInMemory(false);
    displayBuilder.cacheOnDisk(true);
    displayBuilder.considerExifParams(true);
    displayOptions = displayBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();

    DisplayImageOptions.Builder avatarBuilder = new DisplayImageOptions.Builder();
    avatarBuilder.displayer(new CircleBitmapDisplayer());
    avatarBuilder.cacheInMemory(false);
    avatarBuilder.cacheOnDisk(true);
    avatarBuilder.considerExifParams(true);
    avatarOptions = avatarBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();

    setPageTitle(R.string.menu_notzz);
    Intent intent = getIntent();
    // The id may arrive under either extra name, and "postId" wins when it holds a positive value.
    // For example, postId 0 and notzzId 42 give 42. If both are missing the result is 0, and the
    // activity finishes before any view is bound.
    postId = intent.getLongExtra("postId", 0);
    if (postId < 1) {
      postId = intent.getLongExtra("notzzId", 0);
    }
    if (postId < 1) {
      finish();
      return;
    }
    // May be null when the post is not cached, in which case onResume fetches it. The aspect-ratio
    // call below receives whatever this returns.
    post = SysApplication.getInstance().getPost(postId);
    showSuperstarExplain = intent.getBooleanExtra("isPopupSuperstarExplain", false);
    ButterKnife.bind(this);
    // The media area spans the screen width, and its height follows the post's aspect ratio: width
    // 1080 with ratio 0.75 gives 810. The container and the image share one params object.
    // initData may later resize the container to the real image size.
    int screenWidth = SysApplication.getInstance().getScreenWidth();
    ViewGroup.LayoutParams layoutParams = mainImageLayout.getLayoutParams();
    layoutParams.width = screenWidth;
    layoutParams.height = (int) (screenWidth * AppUtils.getAspectRatio(post));
    mainImageLayout.setLayoutParams(layoutParams);
    mainImage.setLayoutParams(layoutParams);

    // The artist avatar starts from a bundled placeholder drawable, loaded through the same
    // circular avatar options.
    imageLoader.displayImage("drawable://" + R.drawable.notzz_placeholder, ivArtistAvatar, avatarOptions);
    // The config can hide the star icons and counts of the three top fans. Their avatars and
    // badges still show.
    if (ConfigManager.cachedConfig.feed.hideOtherFansSuperstarNumber) {
      findViewById(R.id.star_1).setVisibility(View.GONE);
      findViewById(R.id.star_2).setVisibility(View.GONE);
      findViewById(R.id.star_3).setVisibility(View.GONE);
      tvFanStar1.setVisibility(View.GONE);
      tvFanStar2.setVisibility(View.GONE);
      tvFanStar3.setVisibility(View.GONE);
    }

    /* Blur VideoView */
    try {
      // The blur background depends on the API level, with a separate drawable below 21. If
      // setting the drawable throws, a plain color from resources is used instead.
      int resId;
      if (Build.VERSION.SDK_INT < 21) {
        resId = R.drawable.feed_blur_view_sdk19;
        blurVideoView.setBackgroundResource(resId);
      } else {
        resId = R.drawable.feed_blur_view;
        blurVideoView.setBackgroundResource(resId);
      }
    } catch (Exception e) {
      int blurVideoViewColor = ContextCompat.getColor(this, R.color.color_blur_square);
      blurVideoView.setBackgroundColor(blurVideoViewColor);
    }

    // Guarded because EventBus rejects a second registration of the same subscriber. onDestroy
    // removes the registration.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  public void onResume() {
    // Runs on every resume, so initData rebinds the whole screen from the current post object each
    // time the user returns.
    super.onResume();
    if (post == null) {
      setLoadingVisible(true);
      ApiCenter.getInstance().getFeedPost(postId, new ResultCallback() {
        @Override
        public void onSuccess(Object response) {
          // Any success payload that is not a FeedGetPostResponse is passed to onFailure, which
          // shows the post-deleted message and closes the screen.
          if (response instanceof FeedGetPostResponse) {
            FeedPost postResponse = ((FeedGetPostResponse) response).getData();
            mobi.quarador.music.standard.model.FeedPostItem newPost = new mobi.quarador.music.standard.model.FeedPostItem(postResponse);
            // Published as the application's current post, and kept in the field so later resumes
            // take the cached branch below.
            SysApplication.getInstance().currentPost = newPost;
            post = newPost;
            setLoadingVisible(false);
            // Same three steps as the cached branch, run only once post is set, because initData
            // dereferences it throughout.
            setupVideoLongClick();
            setupImageLongClick();
            initData();
            return;
          }
          onFailure(response);
        }

        @Override
        public void onFailure(Object exception) {
          setLoadingVisible(false);
          ToastUtil.makeText(NotzzSinglePageActivity.this, R.string.DisplayPostDeletedStatus, Toast.LENGTH_SHORT).show();
          finish();
        }
      });
    } else {
      setupVideoLongClick();
      setupImageLongClick();
      initData();
    }
  }

  /**
   * 从其他页面返回时
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    new StringBuilder("onActivityResult....,requestCode ==").append(requestCode)
        .append(" ,resultCode ==")
        .append(resultCode);
    // Each purchase helper returns true when it consumed the result. The subscription helper is
    // asked first, and the one-off purchase helper only if its iabHelper exists.
    if (IapSubsManager.handleActivityResult(requestCode, resultCode, data)) {
      return;
    }
    if (IapManager.iabHelper != null && IapManager.iabHelper.handleActivityResult(requestCode, resultCode,
        data)) {
      return;
    }
  }

  /**
   * Uses an empty URL when the post has no multimedia. The listener sizes the thumbnail only once
   * a bitmap has actually arrived.
   */
  private void loadVideoThumbnail(ImageView thumbnail, mobi.quarador.music.standard.model.FeedPostItem post) {
    String thumbnailUrl = "";
    if (post.getMultimedia() != null) {
      thumbnailUrl = post.getMultimedia().getMediaPhotoThumbnailUrl();
    }
    ImageLoader.getInstance().displayImage(thumbnailUrl, thumbnail, new SimpleImageLoadingListener() {
      @Override
      public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
        int width = loadedImage.getWidth();
        int height = loadedImage.getHeight();
        ImageView imageView = (ImageView) view;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        int blurVideoViewHeight;
        // Landscape thumbnails, where width is greater than height, get a fixed 200 dp height.
        // Square and portrait ones take the full screen height, and the same params also go to the
        // sibling blur view found through the parent. For example, 1280x720 gives 200 dp, while
        // 720x1280 or 720x720 gives the screen height.
        if (width > height) {
          blurVideoViewHeight = SysApplication.getInstance().dpToPx(200);
          layoutParams.height = blurVideoViewHeight;
        } else {
          blurVideoViewHeight = SysApplication.getInstance().screenHeight;
          layoutParams.height = blurVideoViewHeight;

          ViewParent parent = view.getParent();
          if (parent != null && parent instanceof View) {
            View blurVideoView = ((View) parent).findViewById(R.id.blur_video);
            if (blurVideoView != null) {
              blurVideoView.setLayoutParams(layoutParams);
            }
          }
        }
        imageView.setLayoutParams(layoutParams);
        imageView.setImageBitmap(loadedImage);

        // If a video view is current, the thumbnail, progress bar and layout are handed to it with
        // visibility true. playVideo later makes the same call with false once playback can start.
        EMVideoManager videoManager = EMVideoManager.getInstance();
        if (videoManager != null) {
          EscapeVideoView videoView = videoManager.currentVideoView;
          if (videoView != null) {
            videoView.setThumbnailVisible(true, imageView, videoProgressBar,
                videoLayout);
          }
        }
      }

      // A failed load leaves the thumbnail and its layout at their previous size and content.
      @Override
      public void onLoadingFailed(String s, View view, FailReason failReason) {
      }

      @Override
      public void onLoadingStarted(String s, View view) {
      }
    });
  }

  /**
   * Binds every view from post, which must be non-null. Because it runs on each resume it has to
   * be repeatable: the shared video view is detached from its old parent before being added, and
   * the new Fresco controller replaces the old one through setOldController.
   */
  void initData() {
    // LIVE posts take the same video path as VIDEO posts.
    boolean isVideo = (post.getPostType() == FeedPost.PostTypeEnum.VIDEO
        || post.getPostType() == FeedPost.PostTypeEnum.LIVE);
    String videoUrl = post.getVideoUrl();
    if (!isVideo) {
      videoLayout.setVisibility(View.GONE);
      blurVideoView.setVisibility(View.GONE);
    } else {
      // The blur is shown over a video only when the post is subscriber-only and the user still
      // needs a subscription. The same condition drives the lock layout and the isLocked flag
      // passed to the image postprocessor.
      blurVideoView.setVisibility((post.getSubscriberOnly() && SysApplication.getInstance()
          .needsSubscription()) ? View.VISIBLE : View.GONE);
      videoLayout.setVisibility(View.VISIBLE);
      loadVideoThumbnail(videoThumbnail, post);

      // A View can have only one parent, and addView throws IllegalStateException if the view is
      // still attached elsewhere. Removing it first lets the manager's view instance move into
      // this layout.
      EMVideoManager videoManager = EMVideoManager.getInstance();
      videoManager.videoInfo = post.getVideoInfo();
      EscapeVideoView videoView = videoManager.getVideoView(post.getPostId());
      ViewGroup parent = (ViewGroup) videoView.getParent();
      if (parent != null) {
        parent.removeView(videoView);
      }
      videoLayout.addView(videoView);
      videoView.setVideoURI(Uri.parse(videoUrl));
      // Playback starts only once the view reports it is prepared. Completion stops playback and
      // pauses through the manager, and the error listener returns false from isVideoError.
      videoView.setOnPreparedListener(() -> playVideo(videoView, videoManager));
      videoView.setOnCompletionListener(() -> stopVideo(videoView, videoManager));
      videoView.setOnErrorListener(e -> isVideoError(e));
    }

    // The artist badge marks any subscriber-only post, whether or not the user is subscribed.
    ivArtistBadge.setVisibility(post.getSubscriberOnly() ? View.VISIBLE
        : View.GONE);
    setLockVisible(post.getSubscriberOnly() && SysApplication
        .getInstance()
        .needsSubscription());
    String imageUrl = "";
    if (post.getMultimedia() != null) {
      imageUrl = post.getMultimedia().getMediaPhotoUrl();
    }
    if (!isVideo) {
      // Passed to ImagePostprocessor together with the URL, so the postprocessor can treat locked
      // images differently.
      boolean isLocked = (post.getSubscriberOnly() && SysApplication
          .getInstance()
          .needsSubscription());
      BaseControllerListener controllerListener = new BaseControllerListener() {
        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
          // Resizes the container to the real image proportions. With screen width 1080 and an
          // 800x600 image, the height is 1080 * 600 / 800 = 810. The multiplication comes before
          // the integer division, so the result is truncated only once. Zero or unknown sizes keep
          // the earlier height.
          ImageInfo info = (ImageInfo) imageInfo;
          super.onFinalImageSet(id, info, animatable);
          if (info != null) {
            int imgWidth = info.getWidth();
            int imgHeight = info.getHeight();
            if (imgWidth > 0 && imgHeight > 0) {
              ViewGroup.LayoutParams layoutParams = mainImageLayout.getLayoutParams();
              layoutParams.width = SysApplication.getInstance().getScreenWidth();
              layoutParams.height = SysApplication.getInstance()
                  .getScreenWidth()
                  * imgHeight
                  / imgWidth;
              mainImageLayout.setLayoutParams(layoutParams);
            }

            // The progress bar is hidden once the final image is set, unless the post is a video
            // that is still processing.
            boolean isProcessingVideo = (post.getPostType() == FeedPost.PostTypeEnum.VIDEO
                && post.getPostStatus() == FeedPost.PostStatusEnum.PROCESSING);
            if (!isProcessingVideo) {
              imageProgressBar.setVisibility(View.GONE);
            }
          }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
          super.onFailure(id, throwable);
          // A failed load shows the progress bar again. Tap-to-retry is enabled on the controller
          // below, so the user can retry.
          imageProgressBar.setVisibility(View.VISIBLE);
        }
      };

      // A ClassCastException while building or setting the controller is only logged, and the
      // image view keeps its previous content.
      try {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
            .setProgressiveRenderingEnabled(true)
            .setPostprocessor(new ImagePostprocessor(isLocked, imageUrl))
            .build();
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
            .setImageRequest(imageRequest)
            .setOldController(mainImage.getController())
            .setControllerListener(controllerListener)
            .setTapToRetryEnabled(true)
            .setAutoPlayAnimations(true)
            .build();
        mainImage.setController(draweeController);
      } catch (ClassCastException e) {
        Log.e("NotzzSinglePageActivity", "setMainImage ClassCastException e = " + e);
      }
    } else { // Video
      // Video posts hide the image container completely, and the video layout above takes its
      // place.
      mainImageLayout.setVisibility(View.GONE);
    }

    // Shows up to three top fans and the viewer's own count. A post without a "me" block counts as
    // zero own stars.
    showFanAvatars(post.getTopBoosts());
    int myBoostCount = (post.getMe() != null ? post.getMe().getBoosted() : 0);
    refreshStars(myBoostCount);

    // The name row always shows the plain name. Only the caption text gets the subscriber-only
    // suffix.
    String authorName = getString(R.string.notzz_name);
    tvAuthorName.setText(authorName);
    if (post.getSubscriberOnly()) {
      authorName = authorName + " " + getString(
          R.string.FeedSuperArticlePrefix);
    }

    String articleText = "";
    if (post.getContext() != null) {
      articleText = post.getContext().getMessage();
    }

    // Stays null when the post has no message context, in which case formatMessage gets an empty
    // message and no arguments.
    Map macroArguments = null;
    if (post.getContext() != null) macroArguments = post.getContext()
        .getMacroArguments();
    tvArticle.setText(Fan2FanManager.getInstance().formatMessage(authorName, articleText, macroArguments, null));

    // Elapsed time from the post's creation to now, formatted by HtmlUtils.
    tvPostTime.setText(
        HtmlUtils.formatTimeAgo(System.currentTimeMillis(), post.getCreatedAt().getMillis(), false));

    // The call-to-action button appears only for deep links that AppUtils accepts. A fan-feed link
    // also shows its badge, and the button's background color animates once.
    if (AppUtils.hasCallToAction(post.getDeepLink())) {
      tvGo.setVisibility(View.VISIBLE);
      ivFanFeedBadge.setVisibility(AppUtils.isFanFeedLink(post.getDeepLink()) ? View.VISIBLE
          : View.GONE);
      animateGoButton();
    } else {
      ivFanFeedBadge.setVisibility(View.GONE);
      tvGo.setVisibility(View.GONE);
    }

    showTopComments(post.getTopComments(), post.getEngagementCount());
    tvStarCount.setText(String.valueOf(post.getSuperstarCount()));

    // Sharing is offered only when the post has a shared URL. shareLink checks the same condition
    // again.
    ivShare.setVisibility(TextUtils.isEmpty(post.getSharedUrl()) ? View.GONE
        : View.VISIBLE);
    // Hidden first. Then either the translation setup or the view-all setup shows it, and neither
    // does when translation is unavailable and there are no top comments.
    translateTextView.setVisibility(View.GONE);

    boolean hasTranslation = SysApplication.getInstance().getTranslationUtil().canTranslate(-1, true,
        post.getContext() != null ? post.getContext().getLocale() : null,
        TranslationUtil.TranslationType.FEED_POST);
    if (hasTranslation) {
      setupTranslation(post);
    } else {
      if (post.getTopComments() != null && post.getTopComments().size() > 0) {
        setupViewAllComments(post);
      }
    }
  }

  /**
   * Hides the thumbnail before starting playback, then marks the manager prepared and reports that
   * the video started.
   */
  private void playVideo(EscapeVideoView view, EMVideoManager videoManager) {
    view.setThumbnailVisible(false, videoThumbnail, videoProgressBar,
        videoLayout);
    view.startPlayback();
    videoManager.setPrepared(true);
    videoManager.onVideoStarted();
  }

  /**
   * Static, so the completion listener captures only the view and the manager.
   */
  private static void stopVideo(EscapeVideoView view, EMVideoManager videoManager) {
    view.stopPlayback();
    videoManager.pauseVideo();
  }

  /**
   * ObjectAnimator sets "backgroundColor" through the view's setBackgroundColor. ArgbEvaluator
   * blends each color channel separately, which plain integer interpolation of the packed color
   * values would not do. The animation runs once over 300 ms.
   */
  private void animateGoButton() {
    int colorFrom = ContextCompat.getColor(this, R.color.color_go_start);
    int colorTo = ContextCompat.getColor(this, R.color.color_go_end);

    ValueAnimator colorAnimation = ObjectAnimator.ofInt(tvGo, "backgroundColor",
        colorFrom, colorTo);
    colorAnimation.setDuration(300);
    colorAnimation.setEvaluator(new ArgbEvaluator());
    colorAnimation.start();
  }

  /**
   * The badge next to the viewer's avatar follows the application setting, not the post.
   */
  private void loadMyAvatar(String avatarUrl) {
    imageLoader.displayImage(avatarUrl, ivMyAvatar, avatarOptions);
    ivMyBadge.setVisibility(SysApplication.getInstance().isMyBadgeVisible() ? View.VISIBLE
        : View.GONE);
  }

  /**
   * Negative counts are clamped to zero. Any positive count shows the superstar icon, and zero
   * shows the unlike icon. For example, -2 becomes 0 and shows the unlike icon.
   */
  private void updateMyStar(int myBoostCount) {
    if (myBoostCount < 0) {
      myBoostCount = 0;
    }
    tvMyStar.setText(HtmlUtils.formatCount(myBoostCount));
    imageLoader.displayImage("drawable://" + (myBoostCount > 0 ? R.drawable.superstar : R.drawable.notzz_unlike), ivStar);
  }

  /**
   * Reloads the viewer's avatar from the current URL as well, so a changed login shows up here.
   */
  public final void refreshStars(int myBoostCount) {
    loadMyAvatar(SysApplication.getInstance().getMyAvatarUrl());
    updateMyStar(myBoostCount);
  }

  private void setLockVisible(boolean visible) {
    if (visible) {
      lockLayout.setVisibility(View.VISIBLE);
    } else {
      lockLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    /* Show super star explanation POP */
    super.onWindowFocusChanged(hasFocus);
    // Deferred to the first gain of window focus rather than onCreate. Clearing the flag makes it
    // show at most once per activity instance.
    if (hasFocus && showSuperstarExplain) {
      showSuperstarExplain = false;
      showBoostExplain();
    }
  }

  /**
   * Each slot is filled from the list by position and hidden when the list is shorter. Two boosts
   * show fans 1 and 2 and hide fan 3, and the board button shows whenever there is at least one.
   */
  private void showFanAvatars(List<mobi.quarador.music.standard.model.BoostRecord> boostList) {
    int size = (boostList == null ? 0 : boostList.size());
    ivSeeStarBoard.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
    bindFan(vFan1, ivFanAvatar1, ivFanBadge1, tvFanStar1, size > 0 ? boostList.get(0)
        : null);
    bindFan(vFan2, ivFanAvatar2, ivFanBadge2, tvFanStar2, size > 1 ? boostList.get(1)
        : null);
    bindFan(vFan3, ivFanAvatar3, ivFanBadge3, tvFanStar3, size > 2 ? boostList.get(2)
        : null);
  }

  private void bindFan(View vFan,
      ImageView ivFan,
      ImageView ivBadge,
      TextView tvBoost,
      mobi.quarador.music.standard.model.BoostRecord fan) {
    if (fan == null) {
      vFan.setVisibility(View.GONE);
    } else {
      String fanAvatarUrl = fan.getAvatarUrl();
      long fanUserId = fan.userId;
      // The viewer's own entry uses the current avatar URL instead of the stored one. The check
      // for a positive id stops a zero user id from matching a logged-out session.
      if (fanUserId > 0 && fanUserId == SysApplication.userId) {
        fanAvatarUrl = SysApplication.getInstance()
            .getMyAvatarUrl();
      }
      imageLoader.displayImage(fanAvatarUrl, ivFan, avatarOptions);
      tvBoost.setText(HtmlUtils.formatCount(fan.boostCount));
      // Badge visibility is decided by AppUtils from the badge type and the user id.
      ivBadge.setVisibility(AppUtils.isBadgeVisible(fan.badgeType, fanUserId)
          ? View.VISIBLE : View.GONE);
      vFan.setVisibility(View.VISIBLE);
    }
  }

  /**
   * If the user is logged in, the subscription check and the action run at once. Otherwise a flag
   * is stored in ConfigCache, the action is parked in pendingLoginCallback, and the login screen
   * opens. onMessageEvent resumes the action after a successful session event.
   */
  private void runAfterLogin(boolean requireSubscription, LoginCallback callback) {
    if (SysApplication.isLogin) {
      handleLoginResult(requireSubscription, callback);
    } else {
      ConfigCache.getInstance().flags.put(1, 1);
      pendingLoginCallback = () -> runLoginAction(requireSubscription, callback);
      CommentNavigator.openLogin(this,
          ApiCenter.EntryType.TYPE_FEED_CONTENT, null);
    }
  }

  /**
   * Runs after login, so the subscription check uses the user's state after logging in, not
   * before.
   */
  private void runLoginAction(boolean requireSubscription, LoginCallback callback) {
    handleLoginResult(requireSubscription, callback);
  }

  private void handleLoginResult(boolean requireSubscription, LoginCallback callback) {
    // Go to Subscribe page if required.
    if (requireSubscription && SysApplication.getInstance().needsSubscription()) {
      CommentNavigator.openActivity(this, SubscribeActivity.class, null);
      return;
    }
    // Run callback action after subscription check.
    if (callback != null) {
      callback.loginSuccess();
    }
  }

  @Override
  @OnClick({
      R.id.feed_share_social_image, R.id.notzz_artist_icon,
      R.id.ivSeeStarBoard, R.id.fan_layout_1,
      R.id.fan_layout_2, R.id.fan_layout_3,
      R.id.my_star_layout, R.id.notzz_comment_layout, R.id.more_image,
      R.id.tvGo, R.id.notzz_like_layout, R.id.notzz_edit_comment_layout,
      R.id.caption, R.id.notzz_image_layout, R.id.video_layout
  })
  public void onClick(View v) {
    // Taps are ignored while the post is still loading in onResume.
    if (post == null) {
      return;
    }

    // Holds the post's subscriber-only flag. It is used for tracking and as the
    // requireSubscription argument of runAfterLogin.
    boolean hasSubscription = post.getSubscriberOnly();
    long postId = post.getPostId();

    switch (v.getId()) {
      case R.id.ivSeeStarBoard: {
        SysApplication.getInstance().tracker.track("FeedPostBarTap",
            new Property().feedPostBar(postId, hasSubscription,
                Property.FeedPostBar.MORE));
        runAfterLogin(hasSubscription, () -> openSuperstarBoard());
        break;
      }

      case R.id.notzz_artist_icon: {
        SysApplication.getInstance().tracker.track("FeedPostPortraitTap",
            new Property().postId(postId)
                .subscriberOnly(hasSubscription));
        runAfterLogin(hasSubscription, () -> requestBoost());
        break;
      }
      case R.id.notzz_image_layout:
      case R.id.video_layout: {
        boolean isVideo = (v.getId() == R.id.video_layout);
        // A second tap within 250 ms stars the post; a single tap opens it.
        if (awaitingSecondTap) {
          awaitingSecondTap = false;
          runAfterLogin(hasSubscription, () -> playShiningAnimation(isVideo));
        } else {
          // The delayed onMediaTapped checks this flag. A second tap clears it first, so the
          // single-tap action is skipped: taps at 0 and 100 ms star the post, while a lone tap
          // opens the post after the delay.
          awaitingSecondTap = true;
          new DelayTask(() -> onMediaTapped(hasSubscription)).execute(new Integer[]{250});
        }
        break;
      }

      case R.id.more_image: {
        // The more menu needs login but skips the subscription check that the other actions go
        // through.
        if (SysApplication.isLogin) {
          showMoreMenu(post);
        } else {
          pendingLoginCallback = () -> openMoreMenu();
          CommentNavigator.openLogin(this, ApiCenter.EntryType.TYPE_FEED_CONTENT, null);
        }
        break;
      }

      case R.id.caption:
      case R.id.notzz_comment_layout: {
        runAfterLogin(hasSubscription, () -> openComments());
        break;
      }
      case R.id.notzz_edit_comment_layout: {
        SysApplication.getInstance().tracker.track("FeedPostBubbleTap", new Property().postId(postId)
            .subscriberOnly(hasSubscription));
        runAfterLogin(hasSubscription, () -> openCommentEditor());
        break;
      }
      case R.id.tvGo: {
        // postId and hasSubscription are captured now, so the deferred action tracks the values
        // from the time of the tap.
        runAfterLogin(hasSubscription, () -> openCallToAction(postId,
            hasSubscription));
        break;
      }
      case R.id.my_star_layout: {
        SysApplication.getInstance().tracker.track("FeedPostBarTap", new Property().feedPostBar(postId, hasSubscription,
            Property.FeedPostBar.SELF));
        runAfterLogin(hasSubscription, () -> onMyStarClicked());
        break;
      }
      case R.id.notzz_like_layout: {
        int myBoosted =
            (post.getMe() != null) ? post.getMe().getBoosted() : 0;
        SysApplication.getInstance().tracker.track("FeedPostStarTap", new Property().feedPostStar(postId, hasSubscription,
            myBoosted));
        runAfterLogin(hasSubscription, () -> onLikeClicked());
        break;
      }
      case R.id.fan_layout_1: {
        SysApplication.getInstance().tracker.track("FeedPostBarTap", new Property().feedPostBar(postId, hasSubscription,
            Property.FeedPostBar.FAN1));
        runAfterLogin(hasSubscription, () -> mentionFirstFan());
        break;
      }
      case R.id.fan_layout_2: {
        SysApplication.getInstance().tracker.track("FeedPostBarTap", new Property().feedPostBar(postId, hasSubscription,
            Property.FeedPostBar.FAN2));
        runAfterLogin(hasSubscription, () -> mentionSecondFan());
        break;
      }
      case R.id.fan_layout_3: {
        SysApplication.getInstance().tracker.track("FeedPostBarTap", new Property().feedPostBar(postId, hasSubscription,
            Property.FeedPostBar.FAN3));
        runAfterLogin(hasSubscription, () -> mentionThirdFan());
        break;
      }
      case R.id.feed_share_social_image: {
        // Tracks the tap with the post type label before the login and subscription gate, so taps
        // that end on the login screen are counted too.
        String postType =
            AmplitudeTracker.getInstance().getPostTypeLabel(post);
        EventTracker tracker = SysApplication.getInstance().tracker;
        Property property = new Property().subscriberOnly(post.getSubscriberOnly()).postId(postId).put("type", postType);
        tracker.trackEvent("FeedPostShareTap", property);
        runAfterLogin(hasSubscription, () -> shareLink());
        break;
      }
      default:
        break;
    }
  }

  /**
   * Indices 0 to 2 match fan_layout_1 to fan_layout_3. bindFan hides a layout when its list entry
   * does not exist, so a visible layout has a matching fan. The post screen opens with that fan
   * pre-filled as a mention.
   */
  private void mentionFirstFan() {
    mobi.quarador.music.standard.model.BoostRecord fan =
        (mobi.quarador.music.standard.model.BoostRecord) post.getTopBoosts().get(0);
    CommentNavigator.openPost(this, post, new ExtraMap().put("mentionUserId", fan.userId)
        .put("mentionName", fan.getDisplayName()));
  }

  private void mentionSecondFan() {
    mobi.quarador.music.standard.model.BoostRecord fan =
        (mobi.quarador.music.standard.model.BoostRecord) post.getTopBoosts().get(1);
    CommentNavigator.openPost(this, post, new ExtraMap().put("mentionUserId", fan.userId)
        .put("mentionName", fan.getDisplayName()));
  }

  private void mentionThirdFan() {
    mobi.quarador.music.standard.model.BoostRecord fan =
        (mobi.quarador.music.standard.model.BoostRecord) post.getTopBoosts().get(2);
    CommentNavigator.openPost(this, post, new ExtraMap().put("mentionUserId", fan.userId)
        .put("mentionName", fan.getDisplayName()));
  }

  /**
   * Sets a tracking property and records the board opening before navigating.
   */
  private void openSuperstarBoard() {
    AmplitudeTracker.getInstance()
        .setProperty("SUPERSTAR_FANBOARD", "1");
    FanBoardTracker.getInstance()
        .trackOpen();
    CommentNavigator.openStarBoard(this, post);
  }

  /**
   * Like onLikeClicked, this sets a tracking property and then goes through requestBoost, which
   * checks login again.
   */
  private void onMyStarClicked() {
    AmplitudeTracker.getInstance()
        .setProperty("sso_Boots_Up_1", "sso_Boots_Up_1");
    requestBoost();
  }

  private void onLikeClicked() {
    AmplitudeTracker.getInstance()
        .setProperty("sso_Comment_Star", "sso_Comment_Star");
    requestBoost();
  }

  /**
   * Opens the same post screen as openCommentEditor with the same zoom extra. Only the tracked
   * event name differs.
   */
  private void openComments() {
    AmplitudeTracker.getInstance()
        .trackEvent("ViewAllComments");
    CommentNavigator.openPost(this, post,
        new ExtraMap().put("zoomVideoToSmall", true));
  }

  private void openCommentEditor() {
    AmplitudeTracker.getInstance()
        .trackEvent("CommentButton");
    CommentNavigator.openPost(this, post,
        new ExtraMap().put("zoomVideoToSmall", true));
  }

  /**
   * Web links go through RedirectChecker, with a leading "Http" lowercased so a link beginning
   * "Https" becomes "https". Other capitalizations are passed unchanged. App deep links are parsed
   * and routed. Any other link only produces the tracking event.
   */
  private void openCallToAction(long postId, boolean hasSubscription) {
    String deepLink = post.getDeepLink();
    EventTracker tracker = SysApplication.getInstance().tracker;
    Property property = new Property().postId(postId).subscriberOnly(hasSubscription).deepLink(deepLink);
    tracker.track("FeedPostCTATap", property);

    if (AppUtils.isWebLink(deepLink)) {
      RedirectChecker checker = new RedirectChecker(this);
      String tempUrl = null;
      String deepLink1 = post.getDeepLink();
      if (!TextUtils.isEmpty(deepLink1) && deepLink1.startsWith("Http")) {
        tempUrl = deepLink1.replaceFirst("Http", "http");
      } else {
        tempUrl = deepLink1;
      }
      checker.execute(new String[]{tempUrl});
    } else if (AppUtils.isAppDeepLink(deepLink)) {
      DeepLink deepLinkObj = DeepLinkRouter.parse(deepLink);
      DeepLinkRouter.open(this, deepLinkObj, Property.PVSource.organic);
    }
  }

  /**
   * Does nothing when the post has no shared URL.
   */
  private void shareLink() {
    String postLink = post.getSharedUrl();
    if (TextUtils.isEmpty(postLink)) {
      return;
    }
    AppUtils.shareLink(this, postLink);
  }

  /**
   * Runs when the double-tap wait ends. It acts only if no second tap has cleared the flag.
   */
  private void onMediaTapped(boolean hasSubscription) {
    if (awaitingSecondTap) {
      awaitingSecondTap = false;
      runAfterLogin(hasSubscription, () -> openPostDetail());
    }
  }

  private void openPostDetail() {
    CommentNavigator.openPost(this, post, null);
  }

  private void openMoreMenu() {
    showMoreMenu(post);
  }

  /**
   * Keeps the two lists in step: item i shows the string whose resource id is types[i]. The string
   * id is therefore also the action key.
   */
  private void addMenuItem(List<Integer> types, List<String> items,
      int id) {
    items.add(getString(id));
    types.add(id);
  }

  /**
   * Show dialog with more menu option.
   */
  private void showMoreMenu(final mobi.quarador.music.standard.model.FeedPostItem post) {
    // Copy link appears only when a shared URL exists. Admins get delete and everyone else gets
    // report, so the menu always has at least one item.
    List<Integer> types = new ArrayList<>();
    List<String> items = new ArrayList<>();

    String postLink = post.getSharedUrl();
    if (!TextUtils.isEmpty(postLink)) {
      addMenuItem(types, items, R.string.CopyPostLink);
    }
    if (SysApplication.getInstance().isAdmin()) {
      addMenuItem(types, items, R.string.PostActionMoreDeletePost);
    } else {
      addMenuItem(types, items, R.string.PostActionMoreReportPost);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(null)
        .setItems(items.toArray(new CharSequence[items.size()]),
            (dialog, which) -> onMoreMenuItemSelected(items, post, types, dialog,
                which));
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }

  /**
   * which indexes both parallel lists. For a non-admin post with a link, the items are copy and
   * report, so which 1 is report. For an admin post without a link, which 0 is delete.
   */
  private void onMoreMenuItemSelected(List items,
      mobi.quarador.music.standard.model.FeedPostItem post, List types, DialogInterface dialog, int which) {
    Property property = new Property()
        .postId(post.getPostId()).postType(post.getPostTypeName());
    int itemId = (Integer) types.get(which);
    switch (itemId) {
      case R.string.CopyPostLink: {
        SysApplication.getInstance().tracker.track("FeedPostMoreSheetTap", property.action("copy"));
        // The system service is checked with instanceof before the cast, so copying is skipped if
        // it is not a ClipboardManager.
        Object clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager instanceof ClipboardManager) {
          String postLink = post.getSharedUrl();
          ClipData clip = ClipData.newPlainText("Copy link", postLink);
          ((ClipboardManager) clipboardManager).setPrimaryClip(clip);
          ToastUtil.makeText(this, R.string.CopyPostLinkToast, Toast.LENGTH_SHORT).show();
        }
        break;
      }
      case R.string.PostActionMoreReportPost: {
        DialogUtil.showReportDialog(this, "FeedPostMoreSheetTap", property.action("report"));
        break;
      }
      case R.string.PostActionMoreDeletePost: {
        SysApplication.getInstance().tracker.track("FeedPostMoreSheetTap", property.action("delete"));
        showDeleteConfirm();
        break;
      }
    }
    // The dialog is dismissed after any choice, including ones that open a further dialog.
    dialog.dismiss();
  }

  /**
   * Checks login again because some callers reach it without going through runAfterLogin, such as
   * the superstar explanation path.
   */
  private void requestBoost() {
    if (SysApplication.isLogin) {
      boostPost();
    } else {
      pendingLoginCallback = () -> boostPost();
      CommentNavigator.openLogin(this, ApiCenter.EntryType.TYPE_FEED_CONTENT, null);
    }
  }

  private static void hideView(View view) {
    view.setVisibility(View.GONE);
  }

  /**
   * Empty links are ignored. The link is URL-decoded as UTF-8 before checking for a migration
   * target or an app link.
   */
  @Override
  public final void onUrlClick(String strDeepLink) {
    if (TextUtils.isEmpty(strDeepLink)) {
      return;
    }
    try {
      String strDeepLinkDecoded = URLDecoder.decode(strDeepLink,
          "UTF-8");

      // Takes the text after the first "escmigrate=". For "a?escmigrate=b", that is "b". If that
      // text parses to a real page, it opens with a deeplink source and returns. Otherwise
      // handling falls through to the normal path.
      if (strDeepLinkDecoded.contains("escmigrate=")) {
        String migrateDeepLink = null;
        if (strDeepLinkDecoded.split("escmigrate=")
            .length > 1) {
          migrateDeepLink = strDeepLinkDecoded.split("escmigrate=")[1];
        }
        if (migrateDeepLink != null) {
          DeepLink deeplinkObj =
              DeepLinkRouter.parse(migrateDeepLink);
          if (deeplinkObj.page != Constants.UI_PAGE.NONE) {
            DeepLinkRouter.open(this, deeplinkObj,
                Property.PVSource.deeplink);
            return;
          }
        }
      }

      // App links open MainActivity with the decoded URI. Any other link goes to the system viewer
      // with the raw, undecoded string.
      Intent intent = null;
      if (SysApplication.isAppLink(strDeepLinkDecoded)) {
        intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(strDeepLinkDecoded));
      } else {
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strDeepLink));
      }
      startActivity(intent);
    } catch (UnsupportedEncodingException e) {
      Log.e("NotzzSinglePageActivity", "UnsupportedEncodingException - ex: " + e);
    }
  }

  /**
   * Only admins get long-press delete, on both the video thumbnail and its layout. Returning true
   * consumes the long press.
   */
  void setupVideoLongClick() {
    if (SysApplication.getInstance().isAdmin()) {
      videoThumbnail.setOnLongClickListener(v -> onVideoLongPressed(v));
      videoLayout.setOnLongClickListener(v -> onVideoLayoutLongPressed(v));
    }
  }

  private boolean onVideoLongPressed(View v) {
    showDeleteConfirm();
    return true;
  }

  private boolean onVideoLayoutLongPressed(View v) {
    showDeleteConfirm();
    return true;
  }

  void setupImageLongClick() {
    if (SysApplication.getInstance().isAdmin()) {
      mainImageLayout.setOnLongClickListener(v -> onImageLongPressed(v));
    }
  }

  private boolean onImageLongPressed(View v) {
    showDeleteConfirm();
    return true;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pausing here stops the shared video when the screen leaves the foreground.
    EMVideoManager manager = EMVideoManager.getInstance();
    if (manager != null) {
      manager.pauseVideo();
    }
  }

  /**
   * Fetches the viewer's cached record for this post, or creates and caches one on first use. It
   * then overwrites the record's count with the given value. The local variable named post holds a
   * boost record.
   */
  private static mobi.quarador.music.standard.model.BoostRecord obtainBoostRecord(long postId,
      int myBoostedCount) {
    mobi.quarador.music.standard.model.BoostRecord post = SysApplication.getInstance()
        .getBoostRecord(0, postId, SysApplication.userId);
    if (post == null) {
      mobi.quarador.music.standard.model.BoostRecord newRecord = new mobi.quarador.music.standard.model.BoostRecord();
      newRecord.postId = postId;
      newRecord.userId = SysApplication.userId;
      post = newRecord.build();
      SysApplication.getInstance()
          .putBoostRecord(0, postId, SysApplication.userId, post);
    }
    post.boostCount = myBoostedCount;
    return post;
  }

  /**
   * The count label shows the engagement count, not the number of comments listed. A leading
   * comment whose id is 0 is removed from the list passed in.
   */
  private void showTopComments(List<FeedComment> comments,
      int engagementCount) {
    tvCommentCount.setText(String.valueOf(engagementCount));

    // Drop a leading comment whose id is 0.
    if (comments != null && comments.size() > 0) {
      if (comments.get(0)
          .getCommentId() == 0) {
        comments.remove(0);
      }
    }
    // The list is shown newest last, read from the end. With five comments c0 to c4, the rows show
    // c4, c3 and c2. With one comment, only row one shows and the other rows are hidden.
    int count = (comments == null ? 0 : comments.size());
    bindComment(tvComment1, ivSticker1, (count > 0 ? comments.get(count - 1)
        : null));
    bindComment(tvComment2, ivSticker2, (count > 1 ? comments.get(count - 2)
        : null));
    bindComment(tvComment3, ivSticker3, (count > 2
        ? comments.get(count - 3) : null));
  }

  /**
   * A missing comment or author hides both the text and the sticker.
   */
  private void bindComment(TextView tvComment, ImageView iv,
      FeedComment comment) {
    if (comment == null || comment.getAuthor() == null) {
      tvComment.setVisibility(View.GONE);
      iv.setVisibility(View.GONE);
      return;
    }
    FeedStarUser author = comment.getAuthor();
    long userId = author.getUserId();
    if (blockedUserIds.contains(userId)) {
      iv.setVisibility(View.GONE);
      // A blocked author's comment shows only the name with a fixed marker text, and the sticker
      // is hidden.
      tvComment.setText(AppUtils.formatAuthorText(author.getDisplayName(), "\ud83d\udeab"));
      tvComment.setVisibility(View.VISIBLE);
      return;
    }

    Map<String, Object> macroArguments = null;
    if (comment.getContext() != null) macroArguments = comment.getContext()
        .getMacroArguments();
    String stickerKey = "";
    if (macroArguments != null) {
      // Each macro argument is read as a map. If several are of type STICKER, the last one
      // iterated sets the sticker key.
      Set<Map.Entry<String, Object>> params = macroArguments.entrySet();
      for (Map.Entry<String, Object> entry : params) {
        Map param = (Map) entry.getValue();
        if (param != null
            && String.valueOf(param.get("type"))
            .equals("STICKER")) {
          stickerKey = String.valueOf(param.get("value"));
        }
      }
    }

    // A sticker comment shows the author name and the sticker image. Any other comment formats its
    // message with the same macro arguments.
    String author1 = AppUtils.getAuthorDisplayName(author.getArtist(), userId, author.getDisplayName());
    if (StickerUtils.isSticker(stickerKey)) {
      iv.setVisibility(View.VISIBLE);
      imageLoader.displayImage(StickerUtils.getStickerUrl(stickerKey), iv, displayOptions);
      tvComment.setText(AppUtils.formatAuthorText(author1, null));
    } else {
      iv.setVisibility(View.GONE);
      String commentText = "";
      if (comment.getContext() != null) {
        commentText = comment.getContext().getMessage();
      }
      tvComment.setText(Fan2FanManager.getInstance().formatMessage(author1, commentText, macroArguments, null));
    }
    tvComment.setVisibility(View.VISIBLE);
  }

  /**
   * A first boost, where the own count is 0, calls the API directly with one star. Users who have
   * already boosted get the popup instead.
   */
  private void boostPost() {
    int myBoostCount = (post.getMe() != null ? post.getMe().getBoosted() : 0);
    if (myBoostCount == 0) {
      BoostManager.getInstance()
          .callBoostApi(obtainBoostRecord(post.getPostId(), 0),
              1, new BoostListener() {
                @Override
                public void onStatusChanged(BoostStatus status,
                    HashMap<String, Object> extendMap) {
                  switch (status) {
                    case onCallApiStart:
                      setLoadingVisible(true);
                      break;
                    case onFail:
                      // not break
                      if (extendMap != null && extendMap.containsKey("isNoCredit")) {
                        // After a no-credit failure, the popup is reopened only if it was created
                        // earlier. The code then falls through so the loading dialog closes.
                        if (explainPopup != null) {
                          showBoostDialog();
                        }
                      }
                    case onCancel: {
                      setLoadingVisible(false);
                      break;
                    }
                    default:
                      break;
                  }
                }

                // Reads the counts back from post after the boost and clamps the own count at
                // zero, as in updateMyStar.
                @Override
                public void onBoostSuccess(int addBoostCount) {
                  tvStarCount.setText(String.valueOf(
                      post.getSuperstarCount()));
                  showFanAvatars(post.getTopBoosts());
                  int myBoostCount =
                      (post.getMe() != null ? post.getMe().getBoosted() : 0);
                  if (myBoostCount < 0) {
                    myBoostCount = 0;
                  }
                  tvMyStar.setText(HtmlUtils.formatCount(myBoostCount));
                  imageLoader.displayImage("drawable://" + (myBoostCount > 0 ? R.drawable.superstar
                      : R.drawable.notzz_unlike), ivStar);
                  // The explanation shows once, as SysApplication decides. Its click handler then
                  // opens the boost popup, so both branches end in showBoostDialog.
                  if (SysApplication.getInstance()
                      .shouldShowSuperstarExplain()) {
                    showBoostExplain();
                  } else {
                    showBoostDialog();
                  }
                  setLoadingVisible(false);

                  AmplitudeTracker.getInstance()
                      .setProperty("Recipient_ID", String.valueOf(SysApplication.userId));
                  AmplitudeTracker.getInstance()
                      .setProperty("sso_Status", "Success");
                  AmplitudeTracker.getInstance()
                      .setProperty("sso_Total_of_heart", "0");
                  AmplitudeTracker.getInstance()
                      .send();
                }
              });
    } else {
      showBoostDialog();
    }
  }

  /**
   * Marks the explanation as shown before displaying it, so a later first boost goes straight to
   * the popup.
   */
  final void showBoostExplain() {
    SysApplication.getInstance()
        .setSuperstarExplainShown();
    AppUtils.showSuperstarExplain(this, v -> onSuperstarExplainClick(v));
  }

  private void onSuperstarExplainClick(View v) {
    showBoostDialog();
  }

  /**
   * Rebuilds the popup each time it is not showing, then refreshes its content and shows it at the
   * bottom. Boost successes call it again to refresh the popup.
   */
  final void showBoostDialog() {
    if (post == null) {
      return;
    }
    if (explainPopup == null
        || !explainPopup.isShowing()) {
      explainPopup = AppUtils.createBoostPopup(this);
    }

    int myBoostCount =
        (post.getMe() != null ? post.getMe().getBoosted() : 0);
    // The remaining giant credit depends on the post's boost info, the viewer and their current
    // count. The remaining super credit is global.
    int residualGiantCredit = AppUtils.getResidualGiantCredit(AppUtils.getPostBoostInfo(post),
        SysApplication.userId, myBoostCount);
    int residualSuperCredit = AppUtils.getResidualSuperCredit();

    // The giant and super options get a listener only when their remaining credit is above zero,
    // and null otherwise. The third listener is always passed.
    BoostManager.getInstance()
        .showBoostPopup(this,
            obtainBoostRecord(post.getPostId(), myBoostCount),
            explainPopup, residualGiantCredit,
            residualGiantCredit > 0 ?
                new BoostListener() {
                  @Override
                  public void onStatusChanged(BoostStatus status,
                      HashMap<String, Object> extendMap) {
                    switch (status) {
                      // onClick tracks the tap and, lacking a break, continues into
                      // onCallApiStart, so the loading dialog shows in both cases.
                      case onClick:
                        SysApplication.getInstance().tracker
                            .track("FeedPostBoostMenuItemTap", extendMap);
                      case onCallApiStart:
                        setLoadingVisible(true);
                        break;
                      case onFail:
                        // not break
                        if (extendMap != null && extendMap.containsKey(
                            "isNoCredit")) {
                          showBoostDialog();
                        }
                      case onCancel: {
                        setLoadingVisible(false);
                        break;
                      }
                      case onIAPSuccess: {
                        AppUtils.trackPurchase("Superstar");
                        break;
                      }
                      case onClickNoCreditDialogYesButton: {
                        AmplitudeTracker.getInstance().setProperty("ssno_Status", "Failed");
                        AmplitudeTracker.getInstance()
                            .send();
                        break;
                      }
                      default:
                        break;
                    }
                  }

                  @Override
                  public void onBoostSuccess(int addBoostCount) {
                    tvStarCount.setText(
                        String.valueOf(post.getSuperstarCount()));
                    showFanAvatars(post.getTopBoosts());
                    int myBoostCount =
                        (post.getMe() != null ? post.getMe().getBoosted() : 0);
                    if (myBoostCount < 0) {
                      myBoostCount = 0;
                    }
                    tvMyStar.setText(HtmlUtils.formatCount(myBoostCount));
                    imageLoader.displayImage("drawable://"
                            + (myBoostCount > 0 ? R.drawable.superstar
                            : R.drawable.notzz_unlike),
                        ivStar);
                    showBoostDialog();
                    ToastUtil.makeText(NotzzSinglePageActivity.this, R.string.boost_completed_to_first, Toast.LENGTH_SHORT).show();
                    setLoadingVisible(false);
                    AmplitudeTracker.getInstance()
                        .setProperty("Recipient_ID", String.valueOf(SysApplication.userId));
                    AmplitudeTracker.getInstance()
                        .setProperty("ssno_Status", "Success");
                    AmplitudeTracker.getInstance()
                        .setProperty("ssno_Total_of_heart", String.valueOf(addBoostCount * 10));
                    AmplitudeTracker.getInstance()
                        .send();
                  }
                } : null,
            residualSuperCredit,
            residualSuperCredit > 0 ?
                new BoostListener() {
                  @Override
                  public void onStatusChanged(BoostStatus status,
                      HashMap<String, Object> extendMap) {
                    switch (status) {
                      // This option's onClick tracks the tap and shows the loading dialog itself,
                      // then breaks.
                      case onClick:
                        SysApplication.getInstance().tracker
                            .track("FeedPostBoostMenuItemTap", extendMap);
                        setLoadingVisible(true);
                        break;
                      case onFail:
                        // not break
                        if (extendMap != null && extendMap.containsKey(
                            "isNoCredit")) {
                          showBoostDialog();
                        }
                      case onCancel: {
                        setLoadingVisible(false);
                        break;
                      }
                      case onIAPSuccess: {
                        AppUtils.trackPurchase("Superstar");
                        break;
                      }
                      case onClickNoCreditDialogYesButton: {
                        AmplitudeTracker.getInstance().setProperty("ssal_Status", "Failed");
                        AmplitudeTracker.getInstance()
                            .send();
                        break;
                      }
                      default:
                        break;
                    }
                  }

                  @Override
                  public void onBoostSuccess(int addBoostCount) {
                    tvStarCount.setText(
                        String.valueOf(post.getSuperstarCount()));
                    showFanAvatars(post.getTopBoosts());
                    int myBoostCount =
                        (post.getMe() != null ? post.getMe().getBoosted() : 0);
                    if (myBoostCount < 0) {
                      myBoostCount = 0;
                    }
                    tvMyStar.setText(HtmlUtils.formatCount(myBoostCount));
                    imageLoader.displayImage("drawable://"
                            + (myBoostCount > 0 ? R.drawable.superstar
                            : R.drawable.notzz_unlike),
                        ivStar);
                    showBoostDialog();
                    ToastUtil.makeText(NotzzSinglePageActivity.this, R.string.boost_completed, Toast.LENGTH_SHORT).show();
                    setLoadingVisible(false);
                    AmplitudeTracker.getInstance()
                        .setProperty("Recipient_ID", String.valueOf(SysApplication.userId));
                    AmplitudeTracker.getInstance()
                        .setProperty("ssal_Status", "Success");
                    AmplitudeTracker.getInstance()
                        .setProperty("ssal_Total_of_heart", String.valueOf(addBoostCount * 10));
                    AmplitudeTracker.getInstance()
                        .send();
                  }
                } : null,
            new BoostListener() {
              @Override
              public void onStatusChanged(BoostStatus status,
                  HashMap<String, Object> extendMap) {
                switch (status) {
                  case onClick:
                    SysApplication.getInstance().tracker
                        .track("FeedPostBoostMenuItemTap", extendMap);
                  case onCallApiStart:
                    setLoadingVisible(true);
                    break;
                  case onFail:
                    // not break
                    if (extendMap != null && extendMap.containsKey(
                        "isNoCredit")) {
                      showBoostDialog();
                    }
                  case onCancel: {
                    setLoadingVisible(false);
                    break;
                  }
                  case onIAPSuccess: {
                    AppUtils.trackPurchase("Superstar");
                    break;
                  }
                  case onReleaseLongPress: {
                    SysApplication.getInstance()
                        .tracker
                        .track("FeedPostBoostMenuItemPress",
                            extendMap);
                    break;
                  }
                  case onClickNoCreditDialogYesButton: {
                    AmplitudeTracker.getInstance().setProperty("sso_Status", "Failed");
                    AmplitudeTracker.getInstance()
                        .send();
                    break;
                  }
                  default:
                    break;
                }
              }

              @Override
              public void onBoostSuccess(int addBoostCount) {
                tvStarCount.setText(String.valueOf(
                    post.getSuperstarCount()));
                showFanAvatars(post.getTopBoosts());
                int myBoostCount =
                    (post.getMe() != null ? post.getMe().getBoosted() : 0);
                if (myBoostCount < 0) {
                  myBoostCount = 0;
                }
                tvMyStar.setText(HtmlUtils.formatCount(myBoostCount));
                imageLoader.displayImage("drawable://"
                        + (myBoostCount > 0 ? R.drawable.superstar
                        : R.drawable.notzz_unlike),
                    ivStar);
                showBoostDialog();
                // Adding exactly one star shows a dedicated toast and sends the tracking
                // properties. For other counts, such as 5, the toast is formatted with the count
                // and currency name, and no tracking is sent.
                if (addBoostCount == 1) {
                  ToastUtil.makeText(NotzzSinglePageActivity.this, R.string.boost_completed_add_one, Toast.LENGTH_SHORT).show();
                  setLoadingVisible(false);
                  AmplitudeTracker.getInstance()
                      .setProperty("Recipient_ID",
                          String.valueOf(SysApplication.userId));
                  AmplitudeTracker.getInstance()
                      .setProperty("sso_Status", "Success");
                  AmplitudeTracker.getInstance()
                      .setProperty("sso_Total_of_heart", String.valueOf(addBoostCount * 10));
                  AmplitudeTracker.getInstance()
                      .send();
                } else {
                  ToastUtil.makeText(NotzzSinglePageActivity.this,
                      String.format(getString(
                          R.string.boost_completed_add_N),
                          addBoostCount, getString(
                              R.string.CurrencySuperstar)),
                      Toast.LENGTH_SHORT).show();
                  setLoadingVisible(false);
                }
              }
            });
    // Shown at the bottom, anchored to the popup's own content view.
    View location = explainPopup.getContentView();
    explainPopup.showAtLocation(location, Gravity.BOTTOM, 0, 0);
  }

  /**
   * Asks for confirmation first. Nothing happens on cancel, or when the post has been cleared in
   * the meantime.
   */
  private void showDeleteConfirm() {
    if (post == null) {
      return;
    }
    DialogUtil.showConfirmDialog(this, null,
        getString(R.string.feed_delete_confirm),
        getString(R.string.cancel),
        getString(R.string.DeletePostDBDelete),
        new BlockCallback() {
          @Override
          public void onConfirm() {
            if (post != null) {
              long postId = post.getPostId();
              // Ids of zero or below return without showing the progress dialog.
              if (postId <= 0) {
                return;
              }
              final ProgressDialog progressDialog = new ProgressDialog(
                  NotzzSinglePageActivity.this);
              progressDialog.setMessage(getString(
                  R.string.feed_delete_confirm));
              progressDialog.setIndeterminate(true);
              // The progress dialog cannot be dismissed by the user. It closes only in
              // onPostExecute.
              progressDialog.setCancelable(false);
              progressDialog.show();
              new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                  return requestDelete((String[]) params);
                }

                @Override
                protected void onPostExecute(Object result) {
                  // The result is always a Boolean from requestDelete, which is why both casts
                  // hold.
                  super.onPostExecute((Boolean) result);
                  // A refused or failed delete keeps the post and the screen.
                  if (!(Boolean) result) {
                    progressDialog.cancel();
                    ToastUtil.makeText(SysApplication.getInstance(), R.string.DeleteFailed, Toast.LENGTH_SHORT).show();
                    return;
                  }
                  // Uses the application context, since the activity finishes right after.
                  // Clearing currentPost and setting the fragment's refresh flag keep other
                  // screens from showing the deleted post.
                  ToastUtil.makeText(SysApplication.getInstance(), R.string.DeletedSuccessFully, Toast.LENGTH_SHORT).show();
                  SysApplication.getInstance().currentPost = null;
                  NotzzFragment.needsRefresh = true;
                  progressDialog.cancel();
                  finish();
                }

                // Sends the id under the key "notzzid". The callback writes its outcome into a
                // one-element array, and after a fixed 3000 ms wait the method returns whatever is
                // stored, which is false if nothing was written.
                private Boolean requestDelete(String[] params) {
                  Map map = new HashMap<>();
                  map.put("notzzid", params[0]);
                  final boolean[] response = new boolean[1];
                  EscapeXApi.deleteFeed(map, result -> {
                    storeResult(response, result);
                  });
                  try {
                    Thread.sleep(3000);
                  } catch (InterruptedException e) {
                    e.printStackTrace();
                  }
                  return response[0];
                }

                // Only a JSON body whose "response" field is non-null and true counts as success.
                // An empty body, malformed JSON, false, or a missing field all give false.
                private void storeResult(boolean[] response, String result) {
                  String resultStr = result;
                  if (!TextUtils.isEmpty(resultStr)) {
                    try {
                      JSONObject resultJson = new JSONObject(
                          resultStr);
                      if (!resultJson.isNull("response") && resultJson.getBoolean(
                          "response")) {
                        response[0] = true;
                      } else {
                        response[0] = false;
                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                      response[0] = false;
                    }
                  } else {
                    response[0] = false;
                  }
                }
              }.execute(new String[]{String.valueOf(postId)});
            }
          }

          @Override
          public void onCancel() {
            // Nothing
          }
        });
  }

  /**
   * Runs on the main thread. A cancelled session drops the parked action. A successful one
   * refetches the viewer's boosts for this post before running it, so the action sees the new
   * user's count.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(mobi.quarador.music.standard.event.SessionEvent sessionEvent) {
    if (sessionEvent.cancelled) {
      pendingLoginCallback = null;
    } else {
      if (post != null) {
        SysApplication.getInstance()
            .setBoostRefreshing(true);
        ApiCenter.getInstance()
            .getFeedBoosts(post.getPostId(), new ResultCallback() {
              @Override
              public void onSuccess(Object response) {
                // The boost map is keyed by the post id as a string. A missing map or entry means
                // zero own stars.
                Map<String, FeedBoost> boostList =
                    (response instanceof FeedGetBoostsResponse)
                        ? ((FeedGetBoostsResponse) response).getData() : null;
                String postId = String.valueOf(post.getPostId());
                FeedBoost boost = (boostList != null && boostList.containsKey(
                    postId) ? boostList.get(postId) : null);
                int boostedCount = (boost == null
                    ? 0 : boost.getSuperstarCount());
                // Creates the "me" block if it is missing, so the fetched count can be stored on
                // the post.
                if (post.getMe() == null) {
                  post.setMe(new FeedPostMe());
                }
                post.getMe()
                    .setBoosted(boostedCount);
                refreshStars(boostedCount);
                onRequestDone();
              }

              @Override
              public void onFailure(Object exception) {
                onRequestDone();
              }

              // Runs on success and failure alike. It always ends the refreshing state, and runs
              // the parked action at most once before clearing it.
              private void onRequestDone() {
                SysApplication.getInstance()
                    .setBoostRefreshing(false);
                if (pendingLoginCallback != null) {
                  pendingLoginCallback.loginSuccess();
                  pendingLoginCallback = null;
                }
              }
            });
      }
    }
  }

  @Override
  public void onDestroy() {
    // Dismissing the popup here keeps it from outliving the activity's window.
    if (explainPopup != null) {
      explainPopup.dismiss();
      explainPopup = null;
    }
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onDestroy();
  }

  /**
   * Reuses the translate text view as a view-all link. The tap still goes through the login and
   * subscription gate.
   */
  private void setupViewAllComments(final mobi.quarador.music.standard.model.FeedPostItem post) {
    translateTextView.setVisibility(View.VISIBLE);
    translateTextView.setText(R.string.PostSeparatorText);
    translateTextView.setOnClickListener(v -> onViewAllClicked(post, v));
  }

  private void onViewAllClicked(mobi.quarador.music.standard.model.FeedPostItem post, View v) {
    runAfterLogin(post.getSubscriberOnly(), () -> openAllComments(post));
  }

  private void openAllComments(mobi.quarador.music.standard.model.FeedPostItem post) {
    CommentNavigator.openPost(this, post,
        new ExtraMap().put("zoomVideoToSmall", true));
  }

  /**
   * Shows the text for the current toggle state and wires the toggle to the same shared
   * TranslationUtil.
   */
  private void setupTranslation(final mobi.quarador.music.standard.model.FeedPostItem post) {
    refreshTranslation(post);
    TranslationUtil translationUtil = SysApplication.getInstance().getTranslationUtil();
    translateTextView.setOnClickListener(v -> onTranslateClicked(post, translationUtil, v));
  }

  /**
   * There are three cases. The first tap without a cached translation calls the API and shows the
   * spinner. A tap with a cached translation just flips the toggle. A tap while translated
   * switches back to the original. The action and locale are tracked in every case.
   */
  private void onTranslateClicked(mobi.quarador.music.standard.model.FeedPostItem post,
      TranslationUtil translationUtil, View v) {
    final FeedMessageContext context = post.getContext();
    Property property = new Property();
    if (!context.getTranslationToggle()) {
      if (context.getTranslatedMessage() == null) {
        // "Translation" tap
        setTranslateVisible(post, true);
        translationUtil.translate(post,
            new TranslationCallback() {
              @Override
              public void onSuccess() {
                context.setTranslationToggle(true);
                refreshTranslation(post);
              }

              @Override
              public void onFailure() {
                refreshTranslation(post);
              }
            });
      } else {
        // "Translation" tap, no need to call API again.
        context.setTranslationToggle(true);
        refreshTranslation(post);
      }
      property.translateAction("Translation");
    } else {
      // "Original" tap
      context.setTranslationToggle(false);
      refreshTranslation(post);
      property.translateAction("Original");
    }
    String language = context.getLocale();
    if (!TextUtils.isEmpty(language)) {
      property.language(language);
    }

    property.targetId(post.getPostId());

    SysApplication.getInstance().tracker.track("FeedPostTranslateTap", property);
  }

  /**
   * Redraws the caption, hides the spinner and labels the link with the opposite action:
   * "original" while translated, "translation" otherwise.
   */
  private void refreshTranslation(mobi.quarador.music.standard.model.FeedPostItem post) {
    showTranslatedText(post);
    setTranslateVisible(post, false);
    int translateTxt = (post.getContext()
        .getTranslationToggle() ? R.string.OriginalTap : R.string.TranslationTap);
    setTranslateText(getString(translateTxt));
  }

  /**
   * Uses the translated message while the toggle is on and the original otherwise. The macro
   * arguments stay the same for both.
   */
  private void showTranslatedText(mobi.quarador.music.standard.model.FeedPostItem post) {
    FeedMessageContext context = post.getContext();
    String articleText = (context.getTranslationToggle() ? context
        .getTranslatedMessage() : context.getMessage());
    setArticleText(articleText, post.getContext()
        .getMacroArguments(), post.getSubscriberOnly());
  }

  /**
   * Text that is present goes through formatMessage with its macro arguments. Empty text shows
   * only the author name through formatAuthorText.
   */
  private void setArticleText(String articleText,
      Map<String, Object> macroArguments, boolean subscribeOnly) {
    String authorName = getString(R.string.notzz_name);
    tvAuthorName.setText(authorName);
    if (subscribeOnly) {
      authorName = authorName + " " + getString(
          R.string.FeedSuperArticlePrefix);
    }
    if (!TextUtils.isEmpty(articleText)) {
      tvArticle.setText(Fan2FanManager.getInstance().formatMessage(authorName, articleText, macroArguments, null));
    } else {
      tvArticle.setText(AppUtils.formatAuthorText(authorName, articleText));
    }
  }

  /**
   * INVISIBLE keeps the link's space while the spinner shows. When hiding the spinner, the link
   * reappears only if translation is still possible.
   */
  private void setTranslateVisible(mobi.quarador.music.standard.model.FeedPostItem post,
      boolean visible) {
    if (visible) {
      pbTranslate.setVisibility(View.VISIBLE);
      translateTextView.setVisibility(View.INVISIBLE);
    } else {
      pbTranslate.setVisibility(View.GONE);
      boolean isTranslation = SysApplication.getInstance()
          .getTranslationUtil()
          .canTranslate(-1, true, post.getContext()
                  .getLocale(),
              TranslationUtil.TranslationType.FEED_POST);
      translateTextView.setVisibility(isTranslation ? View.VISIBLE
          : View.GONE);
    }
  }

  private void setTranslateText(String text) {
    translateTextView.setText(text);
  }

  /**
   * Shows the matching star over the video or the image, hides it again through a delayed task,
   * and boosts the post.
   */
  private void playShiningAnimation(boolean isVideo) {
    View shiningLayout = (isVideo ? videoShiningImage : ivImageShiningStar);
    shiningLayout.setVisibility(View.VISIBLE);
    new DelayTask(() -> hideView(shiningLayout)).execute(new Integer[]{1000});
    boostPost();

    AmplitudeTracker.getInstance().setProperty("sso_Feed_Post_Star", "sso_Feed_Post_Star");
  }

  /**
   * Always returns false, whatever exception the video view reports.
   */
  private static boolean isVideoError(Exception e) {
    return false;
  }
}
