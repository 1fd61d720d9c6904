/*
 * Builds and sends one feed post made of a single attachment (a cropped photo, a sticker or a
 * trimmed video), optional text, an optional link and an audience choice. A gallery or camera
 * photo is staged in one temp file, edited in the cropper and shown in the preview. A sticker
 * comes from the cover popup, and a video goes through a picker or recorder and then the trimmer.
 * The action button confirms a crop or starts the upload. Photos go to S3 and then through
 * FeedPostTask, stickers post their file name directly, and videos make a storage request, upload
 * the file and post the video. The postType, mode, isUploading and progressDialog fields are
 * shared by all these paths and must stay in step.
 */
package mobi.quarador.music.standard;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.FeedPostCallback;
import mobi.quarador.music.escapexAPI.FeedPostTask;
import mobi.quarador.music.escapexAPI.FeedPostType;
import mobi.quarador.music.escapexAPI.FileUploadTask;
import mobi.quarador.music.escapexAPI.UploadListener;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;
import mobi.quarador.music.standard.cropper.cropoverlay.CropOverlayView;
import mobi.quarador.music.standard.cropper.cropoverlay.edge.Edge;
import mobi.quarador.music.standard.cropper.cropoverlay.util.BitmapCropper;
import mobi.quarador.music.standard.cropper.photoview.PhotoView;
import mobi.quarador.music.standard.crypto.ParamCipher;
import mobi.quarador.music.standard.event.ProfileRefreshEvent;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.popup.CoverPopup;
import mobi.quarador.music.standard.util.fan2fan.Fan2FanManager;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.util.FileUtils;
import mobi.quarador.music.standard.util.AccountHelper;
import mobi.quarador.music.standard.util.S3UploadTask;
import mobi.quarador.music.standard.util.S3Uploader;
import mobi.quarador.music.standard.util.UploadCallback;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements MediaPlayer.OnPreparedListener so the video preview can start playing by itself once
 * the chosen clip has loaded, with no extra tap.
 */
public class NotzzUploadActivity extends BaseHeaderActivity implements MediaPlayer.OnPreparedListener {
    private static final String TAG = "NotzzUploadActivity";
    /**
     * Request codes come back through two routes. REQUEST_GALLERY, REQUEST_CAPTURE_VIDEO and
     * REQUEST_CHOOSE_IMAGE are permission requests answered in onRequestPermissionsResult, which
     * retries the blocked action. REQUEST_CHOOSE_IMAGE_FILE, REQUEST_SELECT_VIDEO_FILE and
     * REQUEST_TRIM_VIDEO_FILE are activity results handled in onActivityResult.
     */
    private static final int REQUEST_GALLERY = 101;
    private static final int REQUEST_CAPTURE_VIDEO = 102;
    private static final int REQUEST_CHOOSE_IMAGE = 103;
    private static final int REQUEST_CHOOSE_IMAGE_FILE = 104;
    /**
     * Used both by the video picker and by the video recorder, so a picked clip and a recorded
     * clip follow the same path through the trimmer.
     */
    private static final int REQUEST_SELECT_VIDEO_FILE = 105;
    private static final int REQUEST_TRIM_VIDEO_FILE = 106;

    /**
     * These views are bound by ButterKnife.bind in onCreate. They stay null when onCreate finishes
     * early for a logged-out user, which is why onDestroy checks its fields before touching them.
     */
    @BindView(R.id.notzz_photo_grid) GridView photoGridView;
    @BindView(R.id.notzz_photo_preview) ImageView photoPreview;
    @BindView(R.id.notzz_photo_remove) ImageView photoRemove;
    @BindView(R.id.notzz_main_view) RelativeLayout mainViewLayout;
    @BindView(R.id.notzz_cropper) RelativeLayout cropperView;
    @BindView(R.id.notzz_choose_photo_button) LinearLayout choosePhotoButton;
    @BindView(R.id.notzz_choose_articon_button) LinearLayout chooseArticonButton;
    @BindView(R.id.notzz_video_preview) VideoView videoPreview;
    @BindView(R.id.header_layout) View headerLayout;
    @BindView(R.id.upload_edittext) EditText uploadEditText;
    @BindView(R.id.deep_link_editText) EditText deepLinkEditText;
    @BindView(R.id.upload_action_button) TextView actionButton;

    @BindView(R.id.crop_photo) PhotoView cropPhoto;
    @BindView(R.id.crop_toggle) ImageView ivCropToggle;
    @BindView(R.id.crop_overlay) CropOverlayView mCropOverlayView;
    @BindView(R.id.notzz_preview_layout) View svPreview;

    /**
     * The audience selector views and popup are built only when subscriptions are enabled in the
     * cached config. Every listener that reads them is attached in that same branch, so they are
     * not reached while null.
     */
    private TextView postToText;
    private ImageView postToArrow;
    private PopupWindow postToPopup;
    private ListView postToList;
    private ArrayAdapter<String> postToAdapter;

    /**
     * Device photo paths shown in the grid. Grid cell 0 is the camera cell, so cell n maps to
     * index n - 1 in this list.
     */
    private List<String> photoPaths = new ArrayList<>();
    /**
     * Used as the height of the square main view and in the cover popup size calculation.
     */
    private int screenWidth = SysApplication.getInstance().getScreenWidth();
    private int screenHeight = SysApplication.getInstance().screenHeight;
    private CoverPopup coverPopup;
    private InputMethodManager inputMethodManager;
    private ContentResolver contentResolver;
    /**
     * The attachment currently staged, where NONE means nothing is attached. Every picker checks
     * it to decide whether to ask before replacing. It is set by setPhotoPreview and by the
     * trimmer result, and reset by clearPhoto or clearVideo.
     */
    private FeedPostType postType = FeedPostType.NONE;
    /**
     * Path of the confirmed photo to upload. It is set when a crop is accepted and is always the
     * temp file's path.
     */
    private String photoPath;
    /**
     * Path returned by the trimmer. The storage callback reads it only when the upload begins, so
     * the file must still exist at that time.
     */
    String videoPath;
    /**
     * Normalized link captured on Post. onUploadFinished reads it again after a successful post to
     * decide whether to send a profile refresh event.
     */
    String deepLink;
    private String fileName;  // for emoji
    /**
     * Both URIs point at the temp file. showCroppedPhoto reads croppedUri and saveCropImage writes
     * to photoUri, so a saved crop replaces the image the cropper had loaded.
     */
    private Uri photoUri, croppedUri;
    private String croppedPhotoPath;
    /**
     * Shared singleton. This activity overwrites its context and S3 client in onCreate and its
     * callback on each photo post.
     */
    private S3Uploader s3Uploader;

    /**
     * The single working file for camera output and gallery copies. Every photo is cropped in
     * place here, so the user's original gallery file is never written.
     */
    private File tmpPhotoFile;
    ProgressDialog progressDialog;
    FileUploadTask uploadTask;
    /** A video's storage request, kept so the dialog's cancel button can stop it too. */
    Call storageCall;
    /**
     * Set when a post starts and cleared by onUploadFinished, by the cancel button or by a failure
     * before sending. Taps on Post are ignored while it is true.
     */
    private boolean isUploading;
    /**
     * Holds MODE_DEFAULT or MODE_CROP. previousMode remembers the mode from before cropping so
     * Back can restore it.
     */
    private int mode = 0;
    private int previousMode;
    private final int MODE_DEFAULT = 0;
    boolean isHeaderHidden;
    private final int MODE_CROP = 2;
    /**
     * True while the whole image is fitted rather than filling the crop box. While true, the crop
     * save is skipped, the preview is decoded through loadBitmap, and scrolling the grid no longer
     * hides the header.
     */
    private boolean isFitMode;
    /**
     * Mention entries built from the launch intent, or null when there are none. Only postFeed
     * passes this to FeedPostTask.
     */
    private JSONArray tagArray;

    /**
     * Post attributes gathered before sending. They are attached to every "CreationPostTap" event,
     * whether the post succeeds or fails.
     */
    PostTrackingInfo postTracking;
    @Override
    public void onResume() {
        super.onResume();
        // Logged on every return to the foreground, not just the first launch.
        SysApplication.getInstance().tracker.track("CreationPV");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing here happens before setContentView and binding. Later lifecycle calls then see
        // unbound views and null fields.
        if (!SysApplication.isLogin) {
            finish();
            return;
        }

        setContentView(R.layout.notzz_upload);
        ButterKnife.bind(this);

        contentResolver = getContentResolver();
        // Configures the shared uploader. Credentials come from the identity pool in US_EAST_1,
        // while the S3 client itself is pointed at US_WEST_2.
        s3Uploader = S3Uploader.getInstance();
        s3Uploader.context = this;
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(this,
                S3Uploader.getIdentityPoolId(), Regions.US_EAST_1);
        s3Uploader.s3Client = new AmazonS3Client(credentialsProvider);
        s3Uploader.s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));

        setupHeader(R.string.menu_upload);
        // Clears the middle header's click listener, so tapping the title does nothing on this
        // screen.
        findViewById(R.id.header_layout_middle).setOnClickListener(null);
        findViewById(R.id.header_layout_left).setOnClickListener(v -> this.onBackClick(v));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(getResources().getText(R.string.done));
        uploadEditText.setTypeface(SysApplication.typeface);
        // Binds mention handling to the post text field. onPause only closes its popup, so the
        // binding lasts for the whole activity.
        Fan2FanManager.getInstance().attach(uploadEditText, this);

        deepLinkEditText.setTypeface(SysApplication.typeface);
        // Makes the main view square. setHeaderHidden later collapses it to 0 and restores it to
        // this height.
        mainViewLayout.getLayoutParams().height = screenWidth;
        // Marks the photo button as selected to match the photo grid, which is the first thing
        // shown.
        choosePhotoButton.setSelected(true);

        Intent intent = getIntent();
        // A launch with a "deeplink" extra is a repost. The link is locked and the link row
        // hidden, and a mention prefix is shown when a user id and name also arrive.
        if (intent != null) {
            String deepLink = intent.getStringExtra("deeplink");
            if (!TextUtils.isEmpty(deepLink)) {
                deepLinkEditText.setText(deepLink);
                deepLinkEditText.setEnabled(false);
                findViewById(R.id.view_deeplink).setVisibility(View.GONE);

                long userId = intent.getLongExtra("userId", 0L);
                String userName = intent.getStringExtra("userName");
                if (userId > 0 && !TextUtils.isEmpty(userName)) {
                    // Removes spaces so the mention is a single token. For example, "Ab Cd"
                    // becomes "AbCd" before it is formatted as "@AbCd".
                    userName = userName.replace(" ", "").trim();
                    tagArray = new JSONArray();
                    // The mention is followed by a single-space text entry, so text typed later
                    // stays separate from the tag.
                    tagArray.put(Fan2FanManager.getInstance().buildMention(userName, userId));
                    tagArray.put(Fan2FanManager.getInstance().buildText(" "));

                    TextView tvFanFeedRepostPrefix = (TextView) findViewById(R.id.tvFanFeedRepostPrefix);
                    tvFanFeedRepostPrefix.setText(AppUtils.formatMention("@" + userName));
                    tvFanFeedRepostPrefix.setVisibility(View.VISIBLE);
                }
            }
        }

        // Passing false means the controller has no fast-forward or rewind buttons.
        MediaController mediaController = new MediaController(this, false);
        videoPreview.setMediaController(mediaController);
        videoPreview.setOnPreparedListener(this);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        deepLinkEditText.setOnFocusChangeListener((v, hasFocus) -> this.onDeepLinkFocusChange(v, hasFocus));

        // Resolves the temp file once. The camera, the gallery copy and the cropper all share this
        // path.
        tmpPhotoFile = FileUtils.getTempFile(this, ".interchan/tmp_notzzUploadPhoto.jpg");
        photoPaths.addAll(FileUtils.getPhotoPaths(this));
        photoGridView.setAdapter(new UploadPhotoAdapter(this, this, photoPaths));

        photoGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hides the header once the user scrolls into a grid that is mostly on screen. For
                // example, with 30 items, 12 visible and the first visible at index 2, 12 > 10 so
                // the header is hidden. Only selectPhoto and onClickButton show it again.
                if (firstVisibleItem > 1 && visibleItemCount > totalItemCount / 3
                        && !isHeaderHidden && coverPopup.isShowing() == false && !isFitMode) {
                    setHeaderHidden(true);
                }
            }
        });
        photoGridView.setOnItemClickListener((parent, view, position, id) -> this.onPhotoItemClick(parent, view, position, id));

        // Gives the PhotoView the crop overlay's current bounds whenever it asks, so panning and
        // zoom are measured against the crop box.
        cropPhoto.setImageBoundsListener( () -> { return getCropBounds(); });

        // The sticker and cover popup, sized below to fill the area under the square preview.
        coverPopup = new CoverPopup(findViewById(R.id.main_cover_layout), this);
        coverPopup.init();

        float density = getResources().getDisplayMetrics().density;

        int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = statusBarResId > 0 ? getResources().getDimensionPixelSize(statusBarResId) : 0;
        // Height is the screen height minus the status bar, 9% of the screen, the square preview,
        // 32dp and 1px. For example, 1920 - 72 - 172 - 1080 - 96 - 1 = 499 on a 1080x1920 screen
        // at density 3.
        coverPopup.setSize(screenWidth - 1, screenHeight - statusBarHeight - (int) (screenHeight * 0.09) - screenWidth - (int) (32 * density + 0.5f) - 1);
        // A tapped sticker goes through onEmojiSelected, which asks before replacing any staged
        // attachment.
        coverPopup.stickerCallback = file -> this.onEmojiSelected(file);
        actionButton.setOnClickListener(v -> this.onActionButtonClick(v));

        AmplitudeTracker.getInstance().logEvent("User_Type", "All_Fan");
        // The audience selector is built only when subscriptions are enabled. Otherwise
        // feedPermission stays "0" for every post.
        if (mobi.quarador.music.config.ConfigManager.cachedConfig.subscription.enabled) {
            FrameLayout flPostTo = (FrameLayout) findViewById(R.id.post_to_frame);
            postToText = (TextView) findViewById(R.id.post_to);
            String textToFormatted = getString(R.string.to) + " " + getString(R.string.all_fans);
            postToText.setText(textToFormatted);

            postToArrow = (ImageView) findViewById(R.id.post_to_button);
            postToArrow.setImageResource(R.drawable.sub_post_dropdown_1);
            if (postToList == null) {
                postToList = new ListView(this);
            }
            // The option text is compared with the superfans string in onPostToItemSelected, so
            // this order and these labels decide which permission value is sent.
            final String[] options = {getString(R.string.all_fans), getString(R.string.superfans_only)};
            if (postToAdapter == null) {
                postToAdapter = new ArrayAdapter<>(this, R.layout.post_to_list_item, options);
            }
            postToList.setAdapter(postToAdapter);
            postToList.setBackgroundColor(Color.parseColor("#f0f0f0"));
            postToList.setDivider(null);
            postToList.setOnItemClickListener((parent, view, position, id) -> this.onPostToItemSelected(options, parent, view, position, id));
            if (postToPopup == null) {
                // The popup is 95% of the screen width and focusable. Together with a background
                // drawable and outside touch, a tap outside or Back closes it, and its dismiss
                // listener resets the arrow.
                postToPopup = new PopupWindow(postToList, (int) (SysApplication.getInstance().getScreenWidth() * .95), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            }
            postToPopup.setBackgroundDrawable(new BitmapDrawable());
            postToPopup.setOutsideTouchable(true);
            postToPopup.getContentView().setFocusableInTouchMode(true);

            postToPopup.setOnDismissListener(() -> resetPostToArrow());
            flPostTo.setOnClickListener(v -> this.onPostToClick(v));
        }

        postTracking = new PostTrackingInfo();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onDeepLinkFocusChange(View view, boolean hasFocus) {
        EditText editText = (EditText)view;
        String link = editText.getText().toString().trim();
        if (hasFocus) {
            SysApplication.getInstance().tracker.track("CreationLinkTap");
            if (TextUtils.isEmpty(link)) {
                editText.setText(String.format("%s", "http://"));
                editText.setSelection("http://".length());
            }
            if (coverPopup.isShowing()) {
                // Closes the sticker popup and shows the photo grid, so the popup does not cover
                // the field being edited.
                setChooseMode(0);
            }
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(view.getId(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if ("http://".equalsIgnoreCase(link)) {
            editText.setText("");
        }
    }

    private void onPhotoItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When an attachment is already staged, the user must confirm before it is replaced. The
        // message names the action: capture for cell 0 and reselect for any other cell.
        if (postType != FeedPostType.NONE) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(String.format(getString(R.string.feed_photo_remove_2),
                    getString(position == 0 ? R.string.open_photo_capture : R.string.reselect_photo)));
            // The positive button is Cancel and the neutral button is Yes. This order is the same
            // in every replace dialog in this class.
            alertDialogBuilder
                    .setPositiveButton(getString(R.string.upload_dialog_button_cancel),
                            (dialog, which) -> dialog.dismiss());
            alertDialogBuilder
                    .setNeutralButton(getString(R.string.upload_dialog_button_yes),
                            (dialog, which) -> this.onRemoveConfirmed(position, dialog, which));

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            selectPhoto(position);
        }
    }

    /**
     * Clears whichever kind of attachment is staged, then continues with the photo the user
     * tapped.
     */
    private void onRemoveConfirmed(int position, DialogInterface dialog, int i) {
        if (postType == FeedPostType.VIDEO) {
            clearVideo();
        } else {
            clearPhoto();
        }
        selectPhoto(position);
    }

    private Rect getCropBounds() {
        return mCropOverlayView.getImageBounds();
    }

    /**
     * A sticker posts by its file name. fileName keeps that name, and the file's path is used only
     * for the preview.
     */
    private void onEmojiSelected(File file) {
        if (postType != FeedPostType.NONE) {  // need to remove
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(String.format(getResources().getString(R.string.feed_photo_remove_2),
                    getString(R.string.reselect_emoji)));
            alertDialogBuilder
                    .setPositiveButton(getString(R.string.upload_dialog_button_cancel),
                            (dialog, i) -> dialog.dismiss());
            alertDialogBuilder
                    .setNeutralButton(getString(R.string.upload_dialog_button_yes),
                            (dialog, which) -> this.onEmojiRemoveConfirmed(file, dialog, which));

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            fileName = file.getName();
            setPhotoPreview(file.getPath(), FeedPostType.EMOJIS);
        }
    }

    /**
     * Same as the direct path in onEmojiSelected, but runs after the staged video or photo is
     * cleared.
     */
    private void onEmojiRemoveConfirmed(File file, DialogInterface dialog, int i) {
        if (postType == FeedPostType.VIDEO) {
            clearVideo();
        } else {
            clearPhoto();
        }
        fileName = file.getName();
        setPhotoPreview(file.getPath(), FeedPostType.EMOJIS);
    }

    private void onActionButtonClick(View view) {
        if (mode == MODE_CROP) {
            // The order matters. In fit mode, isFitMode short-circuits the save, so the whole
            // uncropped temp file is staged. Otherwise saveCropImage writes the crop over the
            // temp file first. If it returns false, the cropper stays open.
            if (isFitMode || saveCropImage()) {
                // croppedPhotoPath is the temp file's path, so photoPath now points at the temp
                // file. That file holds the saved crop, or the uncropped image in fit mode.
                photoPath = croppedPhotoPath;
                setPhotoPreview(photoPath, FeedPostType.PHOTO);
                setCropperVisible(false);
            }
            return;
        }

        // Ignores repeat taps while a post is in flight, so only one upload runs at a time.
        if (isUploading) {
            return;
        }
        if (postType == FeedPostType.NONE) {
            ToastUtil.makeToast(this, R.string.feed_upload_must, Toast.LENGTH_SHORT).show();
            return;
        }
        deepLink = deepLinkEditText.getText().toString();
        if (!TextUtils.isEmpty(deepLink) && !AppUtils.isFanFeedLink(deepLink)) {
            if (deepLink.startsWith("Http")) {
                deepLink = deepLink.replaceFirst("Http", "http");
            }
            if (!deepLink.startsWith("http://")
                    && !deepLink.startsWith("https://")) {
                ToastUtil.makeToast(this, R.string.link_format_check, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The flag is set before any asynchronous work starts. Every failure path below calls
        // onUploadFinished, which clears it again.
        isUploading = true;
        String type = "Unspecified";
        if (postType.equals(FeedPostType.PHOTO)) {
            type = "image";
        } else if (postType.equals(FeedPostType.VIDEO)) {
            type = "video";
        }
        // Stickers are tracked as "Unspecified" because only photos and videos get a named type.
        postTracking.postType = type;
        postTracking.hasDeepLink = !TextUtils.isEmpty(deepLink);

        // A video is sent in three steps: a GET for a storage link, a FileUploadTask to that link,
        // and a POST to /feed/video. The progress bar moves 3, 5, then up to 95 during the upload,
        // then 99 and 100.
        if (postType == FeedPostType.VIDEO) {
            try {
                progressDialog = createProgressDialog();
                // The cancel button calls onUploadCancel, which stops storageCall and uploadTask.
                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.upload_dialog_button_cancel),
                        (dialog, which) -> this.onUploadCancel(dialog, which));
                progressDialog.show();

                // Header names pass through getHeaderKey and values through ParamCipher.encrypt.
                // The POST below repeats the same four headers.
                String accountId = AccountHelper.INSTANCE.getUserAccount();
                String packageName = this.getPackageName();
                String versionName = this.getPackageManager().getPackageInfo(packageName, 0).versionName;

                // The query parameter holds an encrypted resource request asking for mp4 storage,
                // URL-encoded so it can go in the query string.
                Request request = new Request.Builder()
                        .header(getHeaderKey("client_version"), ParamCipher.encrypt(versionName))
                        .header(getHeaderKey("account"), ParamCipher.encrypt(accountId))
                        .header(getHeaderKey("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()))
                        .header(getHeaderKey("store_package_name"), ParamCipher.encrypt(packageName))
                        .url(ApiUrls.getBaseUrl() + "/feed/resource/storage?" + getHeaderKey("res") + "=" +
                                URLEncoder.encode(ParamCipher.encrypt("{\"type\":1,\"metadata\":{\"res_format\":\"mp4\"}}"), "UTF-8"))
                        .method("GET", null)
                        .build();

                storageCall = SysApplication.getInstance().createHttpClient("").newCall(request);
                storageCall
                        .enqueue(new Callback() {
                            // OkHttp calls back on its own thread. This handler moves every UI
                            // change and every onUploadFinished call onto the main thread.
                            private Handler handler = new Handler(getMainLooper());

                            @Override
                            public final void onFailure(Call call, IOException e) {
                                // A request the user cancelled ends with no error.
                                if (call.isCanceled()) {
                                    return;
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        onUploadFinished(progressDialog, false, getResources().getString(R.string.err_feed_upload_cant_connect_server));
                                    }
                                });
                            }

                            @Override
                            public final void onResponse(Call call, Response response) {
                                if (response.isSuccessful()) {
                                    try (ResponseBody responseBody = response.body()) {
                                        // Counted as a successful post tap as soon as the storage
                                        // request succeeds, before the file has been uploaded.
                                        SysApplication.getInstance().tracker.track("CreationPostTap", new Property().addPostInfo(postTracking.postType, postTracking.hasDeepLink, true, postTracking.isSuperfan));

                                        final String responseString = responseBody.string();
                                        if (!TextUtils.isEmpty(responseString)) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public final void run() {
                                                    // Checked again on the main thread, because a cancel
                                                    // can come after the response arrived but before
                                                    // this runnable runs.
                                                    if (call.isCanceled()) {
                                                        return;
                                                    }
                                                    try {
                                                        progressDialog.setProgress(3);
                                                        String result = ParamCipher.decrypt(responseString);
                                                        JSONObject jsonObject = new JSONObject(result);
                                                        // The reply is decrypted and then parsed along
                                                        // res.metadata.res_link. A missing res or metadata
                                                        // gives an empty link, which fails below.
                                                        JSONObject res = jsonObject.isNull("res") ? null : jsonObject.getJSONObject("res");
                                                        // The whole res object, serialized again, is sent
                                                        // back unchanged as the "res" field of the final
                                                        // post.
                                                        String resRaw = res == null ? "" : res.toString();
                                                        JSONObject metadata = res == null || res.isNull("metadata") ? null : res.getJSONObject("metadata");
                                                        String resLink = metadata == null || metadata.isNull("res_link") ? "" : metadata.getString("res_link");
                                                        progressDialog.setProgress(5);
                                                        // The audience value is captured here, so changing
                                                        // the selector during the upload does not affect
                                                        // this post.
                                                        final String permission = feedPermission;

                                                        if (TextUtils.isEmpty(resLink)) {
                                                            onUploadFinished(progressDialog, false, "");
                                                        } else {
                                                            File videoFile = new File(videoPath);
                                                            if (!videoFile.exists()) {
                                                                onUploadFinished(progressDialog, false, getResources().getString(R.string.err_feed_upload_file_not_exist));
                                                            } else {
                                                                uploadTask = new FileUploadTask(videoFile, resLink, new UploadListener() {
                                                                    @Override
                                                                    public final void onProgress(final Integer integer) {
                                                                        // The file upload fills the range 5 to 95. For
                                                                        // example, 50 maps to 5 + 45 = 50 and 100 maps to
                                                                        // 95.
                                                                        progressDialog.setProgress((int) (5 + integer * 0.9));
                                                                    }

                                                                    @Override
                                                                    public final void onSuccess() {
                                                                        try {
                                                                            String accountId = AccountHelper.INSTANCE.getUserAccount();
                                                                            String packageName = getPackageName();
                                                                            String versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;

                                                                            final String postText = uploadEditText.getText().toString();
                                                                            // The text is parsed through Fan2FanManager, so
                                                                            // mentions typed in the field are turned into
                                                                            // structured form before being sent.
                                                                            String article = TextUtils.isEmpty(postText)
                                                                                        ? ""
                                                                                        : Fan2FanManager.getInstance().parseText(postText).toString();

                                                                            // Each form field is encrypted. Article and
                                                                            // deep_link are left out when empty, while res and
                                                                            // feed_permission are always sent.
                                                                            FormBody.Builder builder = new FormBody.Builder().add("res", ParamCipher.encrypt(resRaw));

                                                                            if (!TextUtils.isEmpty(article)) {
                                                                                builder.add("article", ParamCipher.encrypt(article));
                                                                            }
                                                                            if (!TextUtils.isEmpty(deepLink)) {
                                                                                builder.add("deep_link", ParamCipher.encrypt(deepLink));
                                                                            }
                                                                            builder.add("feed_permission", ParamCipher.encrypt(permission));

                                                                            FormBody requestBody = builder.build();
                                                                            Request request = new Request.Builder()
                                                                                    .header(getHeaderKey("client_version"), ParamCipher.encrypt(versionName))
                                                                                    .header(getHeaderKey("account"), ParamCipher.encrypt(accountId))
                                                                                    .header(getHeaderKey("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()))
                                                                                    .header(getHeaderKey("store_package_name"), ParamCipher.encrypt(packageName))
                                                                                    .url(ApiUrls.getBaseUrl() + "/feed/video")
                                                                                    .method("POST", requestBody)
                                                                                    .build();

                                                                            SysApplication.getInstance().createHttpClient("").newCall(request)
                                                                                    .enqueue(new Callback() {
                                                                                        // A second main-thread handler, used only for the
                                                                                        // publish step's callbacks.
                                                                                        private Handler handler2 = new Handler(getMainLooper());

                                                                                        @Override
                                                                                        public final void onFailure(Call call2, IOException e2) {
                                                                                            Log.e(TAG, "postVideoToServer - onFailure: " + e2);
                                                                                            handler2.post(new Runnable() {
                                                                                                @Override
                                                                                                public final void run() {
                                                                                                    onUploadFinished(progressDialog, false, "");
                                                                                                }
                                                                                            });
                                                                                        }

                                                                                        @Override
                                                                                        public final void onResponse(Call call2, Response response2) {
                                                                                            if (response2.isSuccessful()) {
                                                                                                try (ResponseBody responseBody2 = response2.body()) {
                                                                                                    final String responseString2 = responseBody2.string();
                                                                                                    if (!TextUtils.isEmpty(responseString2)) {
                                                                                                        handler2.post(new Runnable() {
                                                                                                            @Override public void run() {
                                                                                                                try {
                                                                                                                    progressDialog.setProgress(99);
                                                                                                                    String decodeResult = ParamCipher.decrypt(responseString2);
                                                                                                                    JSONObject jsonObject = new JSONObject(decodeResult);
                                                                                                                    // Only an error_code of -1 counts as success. A
                                                                                                                    // missing code reads as 0 and is treated as a
                                                                                                                    // failure.
                                                                                                                    int errorCode = jsonObject.isNull("error_code") ? 0 : jsonObject.getInt("error_code");
                                                                                                                    if (errorCode == -1) {
                                                                                                                        progressDialog.setProgress(100);
                                                                                                                        onUploadFinished(progressDialog, true, "");

                                                                                                                        AmplitudeTracker.getInstance().logEvent("Feed_Video", "Success");

                                                                                                                    } else {
                                                                                                                        onUploadFinished(progressDialog, false, "");

                                                                                                                        AmplitudeTracker.getInstance().logEvent("Feed_Video", "Fail");
                                                                                                                    }
                                                                                                                } catch (Exception e) {
                                                                                                                    // Reached when decrypting or parsing the publish
                                                                                                                    // reply throws. The user sees the server-format
                                                                                                                    // error text.
                                                                                                                    onUploadFinished(progressDialog, false, getResources().getString(R.string.err_feed_upload_server_response_format));
                                                                                                                    Log.e(TAG, "parserServerVideoLink - JSONException: " + e);
                                                                                                                }
                                                                                                            }
                                                                                                        });
                                                                                                    }
                                                                                                } catch (Exception e) {
                                                                                                    // Reading the publish response body failed. The post
                                                                                                    // is reported as failed with no extra detail.
                                                                                                    handler2.post(new Runnable() {
                                                                                                        @Override
                                                                                                        public final void run() {
                                                                                                            onUploadFinished(progressDialog, false, "");
                                                                                                        }
                                                                                                    });
                                                                                                    Log.e(TAG, "postVideoToServer - onResponse - Exception: " + e);
                                                                                                }
                                                                                            } else {
                                                                                                // Any non-2xx publish response fails with a blank
                                                                                                // detail, and the response is logged.
                                                                                                handler2.post(new Runnable() {
                                                                                                    @Override
                                                                                                    public final void run() {
                                                                                                        onUploadFinished(progressDialog, false, "");
                                                                                                    }
                                                                                                });
                                                                                                Log.e(TAG, "postVideoToServer - onResponse not successful: " + response2);
                                                                                            }
                                                                                            response2.close();
                                                                                        }
                                                                                    });

                                                                        } catch (Exception e) {
                                                                            // Catches failures while building the publish
                                                                            // request, such as the package lookup throwing.
                                                                            onUploadFinished(progressDialog, false, "");
                                                                            e.printStackTrace();
                                                                        }


                                                                    }

                                                                    @Override
                                                                    public final void onFailure() {
                                                                        onUploadFinished(progressDialog, false, "");
                                                                    }
                                                                });
                                                                // The upload runs asynchronously and reports only
                                                                // through the listener above. uploadTask is kept so
                                                                // the cancel button can stop it.
                                                                uploadTask.execute();
                                                            }
                                                        }

                                                    } catch (Exception e) {
                                                        // Covers failures while decrypting the storage
                                                        // reply, parsing it, or starting the upload.
                                                        onUploadFinished(progressDialog, false, getResources().getString(R.string.err_feed_upload_server_response_format));
                                                        Log.e(TAG, "parserServerVideoLink - JSONException: " + e);
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public final void run() {
                                                onUploadFinished(progressDialog, false, "");
                                            }
                                        });
                                        Log.e(TAG, "getUploadPath - onResponse - Exception: " + e);
                                    }
                                } else {
                                    // A non-2xx storage reply is tracked as a failed post tap,
                                    // then shown with the cannot-connect text.
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            SysApplication.getInstance().tracker.track("CreationPostTap", new Property().addPostInfo(postTracking.postType, postTracking.hasDeepLink, false, postTracking.isSuperfan));
                                            onUploadFinished(progressDialog, false, getResources().getString(R.string.err_feed_upload_cant_connect_server));
                                        }
                                    });
                                }
                                response.close();
                            }
                        });

            } catch (Exception e) {
                // Exceptions thrown while building or sending the storage request end up here.
                // Only the flag is cleared.
                isUploading = false;
                e.printStackTrace();
            }
        } else {
            // Photo and sticker posts share a dialog with no cancel button, so once started they
            // can only finish or fail.
            progressDialog = createProgressDialog();
            progressDialog.show();
            progressDialog.setProgress(1);
            // A sticker has nothing to upload, so it jumps straight to 50% and posts its file name
            // as the link.
            if (postType == FeedPostType.EMOJIS && !TextUtils.isEmpty(fileName)) {
                progressDialog.setProgress(50);
                postFeed(progressDialog, fileName, feedPermission);
            } else if (postType == FeedPostType.PHOTO && !TextUtils.isEmpty(photoPath)) {
                // The upload URI ends with the last segment of the package name. For example,
                // package "a.b.c" gives getUploadUrl() + "/c".
                String[] packageName = this.getPackageName().split("\\.");
                String upLoadServerUri = ApiUrls.getUploadUrl() + "/" + packageName[packageName.length - 1];

                // The callback is replaced on the shared uploader for each post. It carries the
                // uploaded photo URL into postFeed.
                s3Uploader.uploadCallback = new UploadCallback() {
                    @Override
                    public final void onCompleted(String photoUrl) {
                        progressDialog.setProgress(50);
                        postFeed(progressDialog, photoUrl, feedPermission);
                    }

                    @Override
                    public final void onFailed() {
                        onUploadResult(progressDialog, false);
                    }
                };

                // The staged temp file path is the last argument. The result arrives only through
                // the callback set just above.
                new S3UploadTask(s3Uploader, (byte) 0).execute("quarador-notzz", upLoadServerUri, "photo", photoPath);
            } else {
                // Reached when the staged type has no usable path or file name. It fails at once
                // with no detail.
                onUploadResult(progressDialog, false);
            }
        }
    }


    /**
     * "0" means all fans and "1" means superfans only. The value is sent as the feed_permission
     * field of every post.
     */
    String feedPermission = "0";
    private void onPostToItemSelected(String[] options, AdapterView<?> parent, View view, int position, long id) {
        // The choice is found by comparing the tapped label with the superfans string, not by
        // position.
        if (this.getString(R.string.superfans_only).equals(options[position])) {
            feedPermission = "1";
            AmplitudeTracker.getInstance().logEvent("User_Type", "Superfan");
        } else {
            feedPermission = "0";
        }
        postTracking.isSuperfan = feedPermission.equals("1");

        String textToFormatted = getString(R.string.to) + " " + options[position];
        postToText.setText(textToFormatted);
        postToPopup.dismiss();

        postToArrow.setImageResource(R.drawable.sub_post_dropdown_1);
    }

    private void resetPostToArrow() {
        postToArrow.setImageResource(R.drawable.sub_post_dropdown_1);
    }

    private void onPostToClick(View view) {
        int[] pos = new int[2];
        postToText.getLocationOnScreen(pos);
        // Places the popup just below the selector text: its top on screen plus its height,
        // measured from the top of the window.
        int y = pos[1] + postToText.getHeight();
        postToPopup.setContentView(postToList);
        postToPopup.showAtLocation(postToText, Gravity.TOP, 0, y);

        // Switches the arrow while the list is open. The dismiss listener and onPostToItemSelected
        // switch it back.
        postToArrow.setImageResource(R.drawable.sub_post_dropdown_0);

    }

    /**
     * The cropper and the preview take turns: exactly one of them is visible at a time.
     */
    private void setCropperVisible(boolean visible){
        if (visible) {
            cropperView.setVisibility(View.VISIBLE);
            svPreview.setVisibility(View.GONE);
        } else {
            cropperView.setVisibility(View.GONE);
            svPreview.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Acts only when the state changes. Hiding collapses the square preview to height 0 and
     * removes the header, which gives the photo grid the screen.
     */
    private void setHeaderHidden(boolean headerHidden) {
        if (isHeaderHidden != headerHidden) {
            isHeaderHidden = headerHidden;
            ViewGroup.LayoutParams params = mainViewLayout.getLayoutParams();
            if (headerHidden) {
                params.height = 0;
                headerLayout.setVisibility(View.GONE);
            } else {
                params.height = screenWidth;
                headerLayout.setVisibility(View.VISIBLE);
            }
        }
    }



    @Override
    public void onBackPressed() {
        // Back steps out one layer at a time: first the tagging list, then the cropper, and only
        // then the screen itself.
        RelativeLayout taggingLayout = (RelativeLayout)findViewById(R.id.tagging_layout);
        if (taggingLayout.isShown()) {
            taggingLayout.setVisibility(View.GONE);
        } else if (mode == MODE_CROP) {
            setCropperVisible(false);
            // Leaving the cropper discards the unsaved crop and restores the mode held before
            // cropping.
            mode = previousMode;
        } else {
            SysApplication.getInstance().tracker.track("CreationCancelTap");
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the staged attachment stays as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CHOOSE_IMAGE_FILE) {
                // The camera wrote straight into the temp file through EXTRA_OUTPUT, so cropping
                // can begin right away.
                this.onPhotoCaptured();
            } else if (requestCode == REQUEST_SELECT_VIDEO_FILE) {
                if (data != null) {
                    Uri selectedUri = data.getData();
                    if (selectedUri != null) {
                        String type = this.getContentResolver().getType(selectedUri);
                        if (!TextUtils.isEmpty(type)) {
                            // Only content whose MIME type contains "video" goes to the trimmer.
                            // It passes a file path resolved by the trimmer library, and a content
                            // item with no path shows a toast instead.
                            if (type.contains("video")) {  // Found a video
                                Intent intent = new Intent(this, TrimmerActivity.class);
                                String path = life.knowledge4.videotrimmer.utils.FileUtils.getPath(this, selectedUri);
                                if (TextUtils.isEmpty(path)) {
                                    ToastUtil.makeToast(this, R.string.ErrorMsgSelectFileFromOtherPicker, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                intent.putExtra("EXTRA_VIDEO_PATH", path);
                                startActivityForResult(intent, REQUEST_TRIM_VIDEO_FILE);
                            } else {
                                ToastUtil.makeToast(this, R.string.ErrorMsgSelectFileFromOtherPicker, Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                    }
                }
                // Reached when the result has no data, no URI or no MIME type.
                ToastUtil.makeToast(this, R.string.err_feed_upload_cannot_retrieve_selected_video, Toast.LENGTH_SHORT).show();
            } else if (requestCode == REQUEST_TRIM_VIDEO_FILE) {
                // The trimmer's output becomes the staged video. The photo preview is hidden, the
                // video preview shown, and playback begins through onPrepared.
                videoPath = data.getStringExtra("TRIMMER_VIDEO_PATH");
                postType = FeedPostType.VIDEO;
                actionButton.setText(getResources().getText(R.string.post));
                photoPreview.setVisibility(View.GONE);
                videoPreview.setVisibility(View.VISIBLE);
                photoRemove.setVisibility(View.VISIBLE);
                videoPreview.setVideoURI(Uri.parse(videoPath));
            }
        }
    }

    @Override
    public void onPause() {
        // Closes the list of names to mention; the edit text binding made in onCreate stays.
        Fan2FanManager.getInstance().dismissPopup();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Each field may be null when onCreate finished early, so each is checked before it is
        // dismissed.
        if (coverPopup != null) {
            coverPopup.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (postToPopup != null) {
            postToPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Handles taps on the option buttons, the two text fields, the preview and the remove icon,
     * dispatching by the clicked view's id. It first brings the header back and leaves the
     * cropper.
     */
    public void onClickButton(View view) {
        setHeaderHidden(false);

        // Leaving the cropper here discards the crop and sets MODE_DEFAULT, not previousMode.
        if (cropperView.getVisibility() == View.VISIBLE) {
            actionButton.setText(getResources().getText(R.string.post));
            setCropperVisible(false);
            mode = MODE_DEFAULT;
        }

        boolean fromEditText = false;
        switch (view.getId()) {
            case R.id.notzz_choose_photo_button:
                SysApplication.getInstance().tracker.track("CreationOptionTap", new com.tracking.Property().put("option", "album"));
                setChooseMode(0);
                break;
            case R.id.notzz_choose_articon_button:
                SysApplication.getInstance().tracker.track("CreationOptionTap", new com.tracking.Property().put("option", "sticker"));
                setChooseMode(2);
                break;
            case R.id.notzz_choose_video_button:
                SysApplication.getInstance().tracker.track("CreationOptionTap", new com.tracking.Property().put("option", "roll"));
                chooseVideo();
                break;
            case R.id.notzz_choose_record_video_button:
                SysApplication.getInstance().tracker.track("CreationOptionTap", new com.tracking.Property().put("option", "camera"));
                openVideoCamera();
                break;
            case R.id.upload_edittext:
                SysApplication.getInstance().tracker.track("CreationInputTap");
                setChooseMode(0);
                fromEditText = true;
                break;
            case R.id.deep_link_editText:
                SysApplication.getInstance().tracker.track("CreationLinkTap");
                setChooseMode(0);
                fromEditText = true;
                break;
            case R.id.notzz_photo_remove:
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                String msg = "";
                // The message depends on the staged type. With NONE the message is empty, though
                // the remove icon is hidden in that state.
                switch (postType) {
                    case PHOTO:
                        msg = getString(R.string.upload_dialog_content_remove_photo);
                        break;
                    case EMOJIS:
                        msg = getString(R.string.upload_dialog_content_remove_emoji);
                        break;
                    case VIDEO:
                        msg = getString(R.string.upload_dialog_content_remove_video);
                        break;
                }
                alertDialog
                        .setMessage(msg)
                        .setPositiveButton(R.string.upload_dialog_button_cancel,
                                (dialog, which) -> dialog.dismiss())
                        .setNeutralButton(R.string.upload_dialog_button_yes,
                                (dialog, i) -> this.onClearConfirmed(dialog, i));
                AlertDialog dialog = alertDialog.create();
                dialog.show();
                break;
            // Tapping the preview hides the keyboard and reopens the picker for the staged kind:
            // stickers for a sticker, the photo grid for anything else.
            case R.id.notzz_photo_preview:
                if (inputMethodManager == null) {
                    inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (postType == FeedPostType.EMOJIS) {
                    setChooseMode(2);
                } else {
                    setChooseMode(0);
                }
                break;
            default:
                break;
        }
        if (!fromEditText) {  // in order to hide keyboard conveniently for all other clicks
            deepLinkEditText.clearFocus();
            uploadEditText.clearFocus();
        }
    }

    /**
     * The remove dialog's Yes clears whichever kind of attachment is staged.
     */
    private void onClearConfirmed(DialogInterface dialog, int which) {
        if (postType == FeedPostType.VIDEO) {
            clearVideo();
        } else {
            clearPhoto();
        }
    }

    /**
     * Cell 0 opens the camera. Any other cell copies the chosen gallery file into the temp file,
     * so cropping never writes to the original.
     */
    private void selectPhoto(int position) {
        actionButton.setText(getResources().getText(R.string.done));
        setHeaderHidden(false);
        if (position == 0) {  // — capture a new photo
            this.openCamera();
        } else if (position > 0) {
            int photoPosition = position - 1;
            // A position past the end of the list does nothing. A failed copy is logged and the
            // cropper is not opened.
            if (photoPosition < photoPaths.size()) {
                File file = new File(photoPaths.get(photoPosition));
                try {
                    FileUtils.copyFile(file, tmpPhotoFile);
                } catch (IOException e) {
                    Log.e(TAG, "copyFileUsingFileStreams.IOException = " + e);
                    return;
                }

                onPhotoCaptured();
            }
        }
    }

    /**
     * previousMode is saved only when entering crop mode from outside it, so opening a second
     * photo while cropping does not overwrite it with MODE_CROP.
     */
    private void onPhotoCaptured() {
        if (mode != MODE_CROP) {
            previousMode = mode;
            mode = MODE_CROP;
        }

        setCropperVisible(true);

        croppedPhotoPath = tmpPhotoFile.getPath();
        photoUri = Uri.fromFile(new File(croppedPhotoPath));
        croppedUri = Uri.fromFile(new File(croppedPhotoPath));

        showCroppedPhoto();
    }

    /**
     * Loads the temp file downscaled and EXIF-rotated, then sets zoom limits from the crop box.
     * minScale makes the shorter side fill the box; maxScale makes the longer side fit inside it.
     */
    private void showCroppedPhoto() {
        Bitmap bitmap = loadBitmap(croppedUri);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();
        float minScale, maxScale;
        // For a 1000x500 image and a 999px box, minScale = 1000/500 = 2.0 and maxScale = 1000/1000
        // = 1.0. Here maxScale is the smaller value.
        if (height <= width) {
            minScale = ((float)Edge.getHeight() + 1) / height;
            maxScale = ((float)Edge.getWidth() + 1) / width;
        } else {
            minScale = ((float)Edge.getWidth() + 1) / width;
            maxScale = ((float)Edge.getHeight() + 1) / height;
        }
        // The zoom steps are multiples of the fill scale: medium is twice minScale and maximum is
        // three times minScale.
        cropPhoto.setMaximumScale(minScale * 3);
        cropPhoto.setMediumScale(minScale * 2);

        cropPhoto.setImageDrawable(drawable);
        // Every new photo opens in fill mode with zoom enabled, whatever fit state the previous
        // photo was left in.
        exitFitMode(minScale);

        // For a square image the two scales are equal, so the fit toggle would change nothing and
        // is hidden.
        if (height == width) {
            ivCropToggle.setVisibility(View.GONE);
        } else {
            ivCropToggle.setVisibility(View.VISIBLE);
            ivCropToggle.setOnClickListener( view -> this.toggleFitMode(minScale, maxScale, view));
        }

    }

    /**
     * Fit mode lowers the minimum scale to maxScale so the whole image can show, and turns off
     * zoom and the guidelines. Toggling again restores fill mode through exitFitMode.
     */
    private void toggleFitMode(float minScale, float maxScale, View view) {
        if (isFitMode) {
            exitFitMode(minScale);
            return;
        }
        isFitMode = true;

        cropPhoto.setMinimumScale(maxScale);
        cropPhoto.setZoomable(false);
        mCropOverlayView.setGuidelines(false);
    }

    private void exitFitMode(float minScale) {
        isFitMode = false;

        cropPhoto.setMinimumScale(minScale);
        cropPhoto.setZoomable(true);
        mCropOverlayView.setGuidelines(true);
    }

    /**
     * Without the camera permission, the code asks for it and returns. onRequestPermissionsResult
     * calls this method again if the first result was granted.
     */
    private void openCamera() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CHOOSE_IMAGE);
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera saves its full-size image into the temp file.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(tmpPhotoFile));
        startActivityForResult(takePictureIntent, REQUEST_CHOOSE_IMAGE_FILE);
    }

    private void openVideoCamera() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAPTURE_VIDEO);
            return;
        }
        // The permission check comes before the replace dialog, so the dialog appears only once
        // recording is actually possible.
        if (postType != FeedPostType.NONE) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setMessage(String.format(getResources().getString(R.string.feed_photo_remove_2),
                            getString(R.string.open_video_capture)));
            alertDialogBuilder.setPositiveButton(R.string.upload_dialog_button_cancel,
                    (dialog, i) -> dialog.dismiss());
            alertDialogBuilder.setNeutralButton(R.string.upload_dialog_button_yes,
                    (dialogInterface, i) -> this.onVideoCaptureConfirmed(dialogInterface, i));

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            // The recorder's result uses the picker's request code, so a recorded clip also goes
            // through the MIME check and the trimmer.
            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            startActivityForResult(takeVideoIntent, REQUEST_SELECT_VIDEO_FILE);
        }
    }

    private void onVideoCaptureConfirmed(DialogInterface dialogInterface, int i) {
        if (postType == FeedPostType.VIDEO) {
            clearVideo();
        } else {
            clearPhoto();
        }
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(takeVideoIntent, REQUEST_SELECT_VIDEO_FILE);
    }

    /**
     * Both read and write storage must be granted. Otherwise showPermissionRationale asks, and a
     * grant of REQUEST_GALLERY calls this method again.
     */
    private void chooseVideo() {
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showPermissionRationale(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    getString(R.string.permission_read_storage_rationale));
            return;
        }
        if (postType != FeedPostType.NONE) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder
                    .setMessage(String.format(getResources().getString(R.string.feed_photo_remove_2),
                            getString(R.string.reselect_video)));
            alertDialogBuilder.setPositiveButton(R.string.upload_dialog_button_cancel,
                    (dialog, i) -> dialog.dismiss());
            alertDialogBuilder.setNeutralButton(R.string.upload_dialog_button_yes,
                    (dialogInterface, i) -> this.onVideoPickConfirmed(dialogInterface, i));

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            openVideoPicker();
        }
    }

    private void onVideoPickConfirmed(DialogInterface dialogInterface, int i) {
        if (postType == FeedPostType.VIDEO) {
            clearVideo();
        } else {
            clearPhoto();
        }
        openVideoPicker();
    }

    private void openVideoPicker() {
        // Before KitKat a GET_CONTENT chooser is used; later versions use the document picker,
        // limited to openable video.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_SELECT_VIDEO_FILE);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");

            String[] mimeTypes = {"video/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            startActivityForResult(intent, REQUEST_SELECT_VIDEO_FILE);
        }
    }

    /**
     * Value 0 shows the photo grid and value 2 shows the sticker popup. Any other value hides
     * both, and only 0 and 2 are passed in this class.
     */
    private void setChooseMode(int mode) {
        if (mode == 0) {
            choosePhotoButton.setSelected(true);
            photoGridView.setVisibility(View.VISIBLE);
        } else {
            choosePhotoButton.setSelected(false);
            photoGridView.setVisibility(View.GONE);
        }
        if (mode == 2) {
            chooseArticonButton.setSelected(true);
            // The popup is shown and switched to stickers only when it is not already open, so a
            // second tap does not reset it.
            if (!coverPopup.isShowing()) {
                coverPopup.show();
                coverPopup.switchToStickers();
            }
        } else {
            chooseArticonButton.setSelected(false);
            if (coverPopup.isShowing()) {
                coverPopup.dismiss();
            }
        }
    }

    /**
     * Stages a photo or sticker and returns to MODE_DEFAULT. In fit mode the preview uses
     * loadBitmap's downscaled, EXIF-rotated decode; otherwise the file is decoded as it is.
     */
    private void setPhotoPreview(String photoPath, FeedPostType postType) {
        this.postType = postType;
        photoRemove.setVisibility(View.VISIBLE);
        if (isFitMode) {
            photoPreview.setImageBitmap(loadBitmap(Uri.fromFile(new File(photoPath))));
        } else {
            photoPreview.setImageBitmap(BitmapFactory.decodeFile(photoPath));
        }
        actionButton.setText(getResources().getText(R.string.post));
        this.mode = MODE_DEFAULT;
    }

    /**
     * Resets the photo or sticker state. It leaves the video views alone, so clearVideo is the
     * matching reset for video.
     */
    private void clearPhoto() {
        photoRemove.setVisibility(View.GONE);
        photoPreview.setImageDrawable(null);
        postType = FeedPostType.NONE;
        actionButton.setText(getResources().getText(R.string.done));
        photoPath = null;
        fileName = null;
    }

    /**
     * Stops playback and shows the photo preview again in the video's place.
     */
    private void clearVideo() {
        videoPreview.stopPlayback();
        videoPreview.setVisibility(View.GONE);
        photoPreview.setVisibility(View.VISIBLE);
        photoRemove.setVisibility(View.GONE);
        postType = FeedPostType.NONE;
        actionButton.setText(getResources().getText(R.string.done));
        videoPath = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoPreview.start();
    }

    /**
     * Returns false when the PhotoView has no size yet, or when the temp file cannot be opened. In
     * those cases the cropper stays open.
     */
    private boolean saveCropImage() {
        if (cropPhoto == null || cropPhoto.getWidth() <= 0 || cropPhoto.getHeight() <= 0) {
            return false;
        }
        // Renders the PhotoView as displayed, pan and zoom included, into a bitmap of the view's
        // size. The crop is then cut from this on-screen image.
        Bitmap origin = Bitmap.createBitmap(cropPhoto.getWidth(), cropPhoto.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(origin);
        cropPhoto.draw(canvas);

        Rect imageRect = BitmapCropper.getCropRect(origin, cropPhoto);
        float imageToOriginX = (float) origin.getWidth() / imageRect.width();
        float imageToOriginY = (float) origin.getHeight() / imageRect.height();
        // The crop box is mapped from screen position into this bitmap. For example, with an image
        // rect equal to the view and a box with left edge 40 and width 1000, the crop starts at x
        // = 40 and is 1000 wide.
        Bitmap cropped = Bitmap.createBitmap(origin,
                (int) ((Edge.LEFT.coordinate - imageRect.left) * imageToOriginX),
                (int) ((Edge.TOP.coordinate - imageRect.top) * imageToOriginY),
                (int) (imageToOriginX * Edge.getWidth()),
                (int) (imageToOriginY * Edge.getHeight()));
        if (photoUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = contentResolver.openOutputStream(photoUri);
                if (outputStream != null) {
                    // The crop is written as JPEG at quality 90 over the temp file, which the
                    // preview and upload then read.
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "saveCropImage().FileNotFoundException: " + e);
                return false;
            } finally {
                closeSilently(outputStream);
            }
            cropped.recycle();
        } else {
            Log.e(TAG, "saveCropImage():not defined image url");
            return false;
        }
        return true;
    }

    /**
     * Close failures are logged and swallowed, so they never change saveCropImage's result.
     */
    private static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Throwable t) {
            Log.e(TAG, "closeSilently(): Throwable error");
        }
    }

    /**
     * Decodes in two passes. The first pass reads only the size and picks a power-of-two sample
     * size that brings the longer side near 1024; the second decodes the sampled pixels.
     */
    private Bitmap loadBitmap(Uri uri) {
        Bitmap bitmap = null;
        int rotate = 0;
        try {
            InputStream inputStream = contentResolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            if (inputStream != null) {
                inputStream.close();
            }

            int scale = 1;
            final int MAX = 1024;
            if (options.outHeight > MAX || options.outWidth > MAX) {
                // A longer side of 4000 gives log2(4000/1024) ≈ 1.97, which rounds to 2, so scale
                // = 4 and decoding yields 1000px. A side of 1500 gives scale 2 and 750px.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(MAX / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = contentResolver.openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            if (inputStream != null) {
                inputStream.close();
            }

            // Orientation is read from the URI's file path. Both callers pass file URIs.
            ExifInterface exif = new ExifInterface(uri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            // Only the three rotation values are handled. Mirrored orientations and orientation 1
            // leave the bitmap as decoded.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

            if (rotate != 0) {
                // The source bitmap is recycled after rotation, so only the rotated copy is
                // returned.
                Bitmap rotated = rotateBitmap(bitmap, rotate);
                bitmap.recycle();
                return rotated;
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            // Both failures return null. That null then becomes an empty drawable in the cropper
            // or an empty preview.
            Log.e(TAG, "getBitmap(uri).FileNotFoundException = " + e);
        } catch (IOException e) {
            Log.e(TAG, "getBitmap(uri).IOException = " + e);
        }
        return null;
    }

    private static Bitmap rotateBitmap(Bitmap source, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filter flag smooths pixels during rotation; the width and height swap for 90 and 270
        // degrees.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.uploading));
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressNumberFormat(null);
        // The dialog cannot be closed by Back. The null number format hides the "x/100" text, and
        // the default maximum of 100 matches the percentages set during posting.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return progressDialog;
    }

    private static String getHeaderKey(String word) {
        try {
            // URL-encodes the header name. Names made only of letters and underscores, as passed
            // here, come back unchanged, and an encoding failure returns the name as it was.
            word = URLEncoder.encode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getHeaderKey - UnsupportedEncodingException: " + e);
        }
        return word;
    }

    /**
     * Stops the storage request and the file upload, and clears the flag, so Post works again.
     */
    private void onUploadCancel(DialogInterface dialog, int which) {
        // The cancel text is visible only briefly, since the dialog is dismissed at the end of
        // this method.
        progressDialog.setMessage("Cancel...");
        if (storageCall != null) {
            storageCall.cancel();
        }
        if (uploadTask != null && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
        }
        isUploading = false;
        dialog.dismiss();
    }

    /**
     * Publishes a photo or sticker. The link is the uploaded photo URL or the sticker file name,
     * sent together with the current text, link field, audience and mention tags.
     */
    private void postFeed(final ProgressDialog progressDialog, String link, String feedPermission) {
        FeedPostCallback postListener = new FeedPostCallback() {
            @Override
            public final void onSuccess() {
                // Tells the feed screen to reload, so the new post appears when the user returns
                // to it.
                NotzzFragment.needsRefresh = true;

                progressDialog.setProgress(99);
                onUploadResult(progressDialog, true);
                SysApplication.getInstance().tracker.track("CreationPostTap", new Property().addPostInfo(postTracking.postType, postTracking.hasDeepLink, true, postTracking.isSuperfan));
            }

            @Override public final void onFailure(String msg) {
                // A failure message from the task is shown as a toast, in addition to the generic
                // failure dialog.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.makeToast(NotzzUploadActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                onUploadResult(progressDialog, false);
                SysApplication.getInstance().tracker.track("CreationPostTap", new Property().addPostInfo(postTracking.postType, postTracking.hasDeepLink, false, postTracking.isSuperfan));
            }
        };
        new FeedPostTask(postType, uploadEditText.getText().toString(), deepLinkEditText.getText().toString(), postListener, feedPermission, tagArray).execute(link);
    }

    /**
     * On success: fills the bar, flushes analytics, marks the feed for refresh, pauses one second,
     * clears the flag, closes the dialog, posts a profile refresh for fan feed links, and
     * finishes. On failure it only clears the flag, closes the dialog and queues the error dialog.
     */
    private void onUploadFinished(ProgressDialog progressDialog, boolean success, String errorTips) {
        if (success) {
            progressDialog.setProgress(100);

            AmplitudeTracker.getInstance().flushEvents();

            NotzzFragment.needsRefresh = true;
            try{
                Thread.sleep(1000);
            } catch(InterruptedException e) {
                e.printStackTrace();
            }
            isUploading = false;
            progressDialog.dismiss();

            try {
                // Errors while deciding on or sending the refresh event are logged, so the screen
                // still finishes.
                if (AppUtils.isFanFeedLink(deepLink)) {
                    EventBus.getDefault().post(new ProfileRefreshEvent(MainActivity.profileTab));
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e);
            }

            finish();
        } else {
            isUploading = false;
            progressDialog.dismiss();

            // The error dialog is queued on the main looper, so it is shown after the current
            // callback returns.
            Handler handler = new Handler(Looper.getMainLooper());
            final String errorMessage = errorTips;
            handler.post(() -> {
                showUploadError(errorMessage);
            });
        }
    }

    /**
     * A null tip leaves the generic text on its own, while an empty tip appends a single space.
     * The dialog is skipped when the activity is finishing.
     */
    private void showUploadError(String errorTips) {
        String errMsg = this.getString(R.string.upload_failed);
        if (errorTips != null) {
            errMsg += " " + errorTips;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getText(R.string.upload_failed_title));
        alertDialogBuilder.setMessage(errMsg);
        alertDialogBuilder.setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> {});

        if (!isFinishing()) {
            alertDialogBuilder.create().show();
        }
    }

    /**
     * A success waits two seconds here, on top of onUploadFinished's one-second pause, before the
     * screen closes.
     */
    private void onUploadResult(ProgressDialog progressDialog, boolean success) {
        if (success) {
            try{Thread.sleep(2000);}catch(InterruptedException e){e.printStackTrace();}
        }
        onUploadFinished(progressDialog, success, "");
    }

    /**
     * If any of the permissions warrants an explanation, a dialog is shown first and its OK button
     * requests them. Otherwise they are requested directly. REQUEST_GALLERY is always used, so a
     * grant leads back to chooseVideo.
     */
    private void showPermissionRationale(String[] permission, String rationaleString) {
        if (shouldShowRationale(permission)) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_title_rationale));
            builder.setMessage(rationaleString);
            builder.setPositiveButton("OK",
                    (dialog, which) -> {
                requestPermissionsAgain(permission, REQUEST_GALLERY, dialog, which);
            });
            builder.setNegativeButton(getString(R.string.upload_dialog_button_cancel), null);
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, permission,
                    REQUEST_GALLERY);
        }
    }

    private void requestPermissionsAgain(String[] permission, int requestCode, DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this, permission, requestCode);
    }

    /**
     * Returns true as soon as one permission warrants an explanation, and false for an empty
     * array.
     */
    private boolean shouldShowRationale(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each grant retries the action that asked for it. Only the first result is checked, and a
        // denial does nothing further.
        switch (requestCode) {
            case REQUEST_GALLERY:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    chooseVideo();
                }
                break;
            case REQUEST_CAPTURE_VIDEO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openVideoCamera();
                }
                break;
            case REQUEST_CHOOSE_IMAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
