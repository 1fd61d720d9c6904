/*
 * Drives a capture screen where a tap on the camera area takes a photo and a press held past 300
 * ms records a video, both ending in FanFeedUploadActivity, with a gallery picker as a second
 * route. onResume runs startCameraFlow, which leads to one of four layouts or to a runtime
 * permission request; requests go out one group at a time and are answered through
 * onPermissionsGranted and onPermissionsDenied. Only showCameraUi binds the capture listeners,
 * installs the touch delegates and starts the preview. Recording state is shared between the UI
 * thread and recordThread, which never touches views and only posts progress messages to
 * progressHandler. The static cameraView is replaced each time a view is created, and all handlers
 * and listeners reach the camera through it.
 */
package mobi.quarador.music.standard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurgle.camerakit.CameraListener;
import com.flurgle.camerakit.CameraView;

import quarador.android.a810dishapatani.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import life.knowledge4.videotrimmer.utils.FileUtils;

import mobi.quarador.music.aggregate.PermissionCallbacks;
import mobi.quarador.music.aggregate.PermissionUtil;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.BlockCallback;
import mobi.quarador.music.standard.util.CameraPrefUtil;
import mobi.quarador.music.standard.util.DeviceCameraUtil;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.ListJoiner;
import mobi.quarador.music.standard.util.MainPageContentUtil;
import mobi.quarador.music.standard.util.TouchDelegateManager;
import mobi.quarador.music.standard.util.extendobject.CustomProgress;
import mobi.quarador.music.standard.util.extendobject.ThumbnailDrawable;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.ArticonSender;

public final class FanFeedCameraFragment extends Fragment implements PermissionCallbacks {
    /**
     * Tag for the two error logs written by loadBitmap.
     */
    private final String logTag = "FanFeedCameraFragment";
    /**
     * Mirrors the facing toggled in switchCamera and read in initCameraState; while true,
     * setControlsVisible hides the flash button and its widened touch area.
     */
    private boolean isFrontCamera;
    /**
     * Builds the fragment with the tab description its host reads from the arguments: index 0, the
     * upload title from resources, the normal and focused icon names, and the camera page name.
     * cameraTabName is a static constant, so class initialization sets it before this can run.
     */
    public static synchronized FanFeedCameraFragment newInstance() {
        FanFeedCameraFragment fragment = new FanFeedCameraFragment();
        final Bundle args = new Bundle();
        args.putInt("position", 0);
        args.putString("tabName", SysApplication.getInstance().getString(R.string.NavigatorUpload));
        args.putString("tabNormal", "notzz_tab_camera_0");
        args.putString("tabFocus", "notzz_tab_camera_1");
        args.putString("name", cameraTabName);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String cameraTabName = MainPageContentUtil.MainPageEnum.Camera.pageName;

    /* Permission */
    private boolean permissionDenied = false;
    /**
     * Set by onPermissionsDenied so that the next requestCameraPermissions call returns once
     * without asking again, which keeps the layout the denial just showed; that call clears it.
     */
    private boolean skipPermissionCheck;

    RelativeLayout cameraLayout;
    RelativeLayout controlLayout;

    ImageView galleryImage;
    RelativeLayout galleryContainer;

    Button flashButton;
    /**
     * Cycles through 0, 1 and 2 in toggleFlash, matching the flash_off, flash and flash_auto
     * drawables; initCameraState seeds it from CameraView.
     */
    private int flashMode;

    Button switchButton;
    CustomProgress recordProgress;
    /**
     * Static, so every instance shares it and it holds whichever view onCreateView bound last.
     */
    static CameraView cameraView;

    // Recording progress advances one step every 10 ms
    final int maxProgress = (ConfigManager.cachedConfig.recordSettings.maxDuration + 1) * 100;

    /**
     * True from the moment showCameraUi sends message 201 until onPause sends 202; it prevents a
     * second start, and onVideoTaken drops a clip that finishes after the preview was stopped.
     */
    boolean isPreviewStarted;

    /**
     * isRecording and isTakingPhoto keep capture exclusive: a photo is triggered only when neither
     * is set, and recordRunnable does not start while either is.
     */
    boolean isRecording;
    boolean isTakingPhoto;

    /**
     * Last thread started by recordRunnable; onPause and the end of a press interrupt it to stop
     * the progress ticks. It is never cleared, and interrupting a finished thread has no effect.
     */
    Thread recordThread = null;

    TextView descriptionText;
    TextView settingsText;

    /**
     * Tells a resume after onPause apart from the first resume after onCreateView, so the
     * page-view event is tracked only for the former.
     */
    private boolean resumedFromPause;
    /**
     * Set by onActivityResult for the gallery request; the next onResume sees it, clears it and
     * skips the camera flow once, because the result has already opened another screen.
     */
    boolean isReturningFromPicker;

    /**
     * Starts as none; only Mode.camera lets taps and holds capture, and in any other mode a tap on
     * the camera area opens the settings dialog instead.
     */
    FanFeedCameraFragment.Mode mode = Mode.none;

    /**
     * Records which layout the permission flow last chose; each show method sets its own value.
     */
    private enum Mode {
        settings, camera, gallery, none,
    }

    /* Touch delegate */

    TouchDelegate flashTouchDelegate;
    /**
     * Rebuilt by each setupTouchDelegate call and installed on controlLayout to widen the hit
     * areas of its controls.
     */
    TouchDelegateManager touchDelegateManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The static view is replaced before bindViews, so later handler messages reach the camera
        // of this layout. No listeners are bound here; that waits for showCameraUi.
        final View vv = inflater.inflate(R.layout.fanfeed_camera, container, false);
        setCameraView((CameraView) vv.findViewById(R.id.cameraView));
        bindViews(vv);

        // A fresh view does not count as resumed from a pause, so its first onResume tracks
        // nothing.
        resumedFromPause = false;

        return vv;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null)
            return;

        // onActivityResult ran before this resume and set the flag. Returning here also leaves
        // resumedFromPause set, so the tracking happens on a later resume instead.
        if (isReturningFromPicker) {
            isReturningFromPicker = false;
            return;
        }

        // The flow starts only when the host's current tab name equals "Camera", ignoring case; on
        // any other tab the permission checks and layouts are left alone.
        boolean currentPageIsCamera = getActivity() != null && "Camera".equalsIgnoreCase(MainActivity.currentTabName);
        if (currentPageIsCamera) {
            startCameraFlow();
        }

        if (resumedFromPause) {
            resumedFromPause = false;
            SysApplication.getInstance().tracker.trackEvent("FanCreationPV");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        resumedFromPause = true;

        // Stopping through message 202 also clears isPreviewStarted, so the next showCameraUi
        // sends 201 again and reads the camera state anew.
        if (isPreviewStarted) {
            isPreviewStarted = false;

            Message startMsg = progressHandler.obtainMessage();
            startMsg.what = 202;
            progressHandler.sendMessage(startMsg);
        }

        // Interrupting ends the tick loop; if the thread is asleep, the InterruptedException is
        // caught inside the thread.
        if (recordThread != null) {
            recordThread.interrupt();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // commit writes synchronously before the fragment goes away; after any denial this run,
        // the stored firstTimeAskPermission becomes false.
        if (permissionDenied) {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("firstTimeAskPermission", false).commit();
        }
    }

    /**
     * Static setter: any instance calling it changes the camera that every instance uses.
     */
    public static void setCameraView(CameraView cv) {
        cameraView = cv;
    }

    // 200: progress update, 201: start the camera, 202: stop the camera
    Handler progressHandler = new Handler() {
        // Built with the no-argument Handler constructor, so messages are handled on the looper of
        // the thread that created the fragment; recordThread sends its ticks here instead of
        // touching views itself.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200: {
                    // Progress is drawn for every tick, even when no recording is running, so the
                    // reset to 0 that showCameraUi sends clears the bar.
                    recordProgress.setProgress(msg.arg1);

                    if (!isRecording) {
                        break;
                    }

                    // The thread's last tick carries arg1 equal to maxProgress, so reaching the
                    // end of the loop stops the recording here. With a maxDuration of 15, that is
                    // tick 1600, about 16 s after the start.
                    if (maxProgress == msg.arg1) {
                        isRecording = false;
                        cameraView.b.e();
                    }
                    break;
                }
                case 201: {
                    // Camera start and stop run on fresh threads, off this handler's thread.
                    new Thread() {
                        public void run() {
                            cameraView.a();
                        }
                    }.start();
                    break;
                }
                case 202: {
                    new Thread() {
                        public void run() {
                            cameraView.b();
                        }
                    }.start();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Posted 300 ms after a touch goes down; a touch that ends earlier removes it, so only a held
     * press reaches this.
     */
    final Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            // A hold outside camera mode, or while a photo or a clip is already underway, does
            // nothing.
            if (mode != Mode.camera) {
                return;
            }
            if (isTakingPhoto || isRecording) {
                return;
            }
            isRecording = true;
            cameraView.b.d();

            // The bar's total equals the loop's step count, so tick n fills n / maxProgress of it.
            recordProgress.setmTotalProgress(maxProgress);

            recordThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Starts at 1 so that the last message is exactly maxProgress, the value
                        // case 200 stops on. The interrupted check catches an interrupt that lands
                        // between sleeps; one that lands during a sleep throws and ends the loop
                        // through the catch.
                        for (int progress = 1; progress <= maxProgress; ++progress) {
                            if (Thread.interrupted()) {
                                break;
                            }
                            Thread.sleep(10L);
                            Message msg = progressHandler.obtainMessage();
                            msg.what = 200;
                            msg.arg1 = progress;
                            progressHandler.sendMessage(msg);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            recordThread.start();
        }
    };

    /**
     * Only looks up views; listeners are attached later, in bindListeners.
     */
    public void bindViews(View vv) {
        galleryImage = (ImageView) vv.findViewById(R.id.ivGallery);
        galleryContainer = (RelativeLayout) vv.findViewById(R.id.rlGallery);

        flashButton = (Button) vv.findViewById(R.id.btnFlash);

        switchButton = (Button) vv.findViewById(R.id.btnCameraSwitch);

        recordProgress = (CustomProgress) vv.findViewById(R.id.customProgress);

        descriptionText = (TextView) vv.findViewById(R.id.tvDes);
        settingsText = (TextView) vv.findViewById(R.id.tvSettings);

        controlLayout = (RelativeLayout) vv.findViewById(R.id.rlControl);
        cameraLayout = (RelativeLayout) vv.findViewById(R.id.rlCamera);
    }

    /**
     * Attaches the capture gestures and the control buttons. It runs from showCameraUi each time
     * that layout is shown, replacing earlier listeners, and ends by setting the camera listener
     * that handles finished videos.
     */
    public void bindListeners() {

        cameraLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap in camera mode flashes the area and takes a photo; in any other mode it
                // offers to open the app settings, because the camera or microphone is not
                // enabled.
                if (mode == Mode.camera) {
                    cameraLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_effect));

                    // The photo listener is set before the photo is triggered, so the bytes reach
                    // PhotoSaveTask; isTakingPhoto is cleared when they arrive, which allows the
                    // next photo or recording.
                    cameraView.setCameraListener(new CameraListener() {
                        @Override
                        public void onPictureTaken(byte[] byteArray) {
                            super.onPictureTaken(byteArray);
                            isTakingPhoto = false;
                            new PhotoSaveTask(FanFeedCameraFragment.this).execute(byteArray);
                        }
                    });
                    // A tap during a photo or a recording is ignored, so only one capture runs at
                    // a time.
                    if (!isTakingPhoto && !isRecording) {
                        isTakingPhoto = true;
                        cameraView.b.c();
                    }
                } else {
                    DialogUtil.showConfirmDialog(getActivity(), "", getResources().getString(R.string.CToolPermissionCameraOrMicrophoneNotEnabled), getResources()
                            .getString(R.string.cancel), getResources().getString(R.string.CToolPermissionSettings), new BlockCallback() {

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            openAppSettings();
                        }
                    });
                }
            }
        });

        // Returning true marks the long press as handled, so the view delivers no click when the
        // finger lifts after it; the touch listener still receives every event.
        cameraLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        cameraLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Returning false for this down event lets the view's own press, click and
                    // long-press handling go on.
                    case MotionEvent.ACTION_DOWN:
                        progressHandler.postDelayed(recordRunnable, 300);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        // Clean up
                        progressHandler.removeCallbacks(recordRunnable);
                        if (recordThread != null) {
                            recordThread.interrupt();
                        }
                        if (isRecording) {
                            isRecording = false;
                            cameraView.b.e();
                            // A press that recorded is no tap: its end is consumed, so no click
                            // follows to take a photo and take the clip's listener away.
                            v.setPressed(false);
                            return true;
                        }
                        break;

                    default:
                        break;
                }
                // Otherwise returning false leaves the event unconsumed, so the click listener
                // still receives taps.
                return false;
            }
        });

        cameraView.setCameraListener(new CameraListener() {
            @Override
            public void onVideoTaken(File file) {
                super.onVideoTaken(file);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getActivity(), Uri.fromFile(file));
                } catch (Exception e) {
                    e.printStackTrace();
                    try { retriever.release(); } catch (IOException ex) { ex.printStackTrace(); }
                    return;
                }
                // The duration arrives as a string of milliseconds; when ListJoiner.isNotEmpty
                // rejects it, the else branch treats the clip as empty.
                String extractedDurationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (ListJoiner.isNotEmpty(extractedDurationString)) {
                    long duration = Long.parseLong(extractedDurationString);
                    try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
                    // An empty clip resets isRecording and performs a click, which in camera mode
                    // takes a photo instead; a clip reporting 0 ms, for example, becomes a still
                    // image.
                    if (duration <= 0) {
                        isRecording = false;
                        cameraLayout.performClick();
                        return;
                    }
                    // Once onPause has stopped the preview, a clip that arrives late is dropped
                    // without opening the upload screen.
                    if (!isPreviewStarted) {
                        return;
                    }
                    String filePath = file.getAbsolutePath();
                    // The upload screen reads the path and the photo flag from these extras; false
                    // marks a video.
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_PATH", filePath);
                    bundle.putBoolean("BUNDLE_IS_PHOTO", false);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FanFeedUploadActivity.class);

                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
                    isRecording = false;
                    cameraLayout.performClick();
                }
            }

            @Override
            public void a() {
                super.a();
            }

            @Override
            public void b() {
                super.b();
            }
        });

        galleryContainer.setOnClickListener(this::openGallery);
        switchButton.setOnClickListener(this::switchCamera);
        flashButton.setOnClickListener(this::toggleFlash);
        settingsText.setOnClickListener(this::onSettingsClick);
    }

    /**
     * Both branches use request code 504, which onActivityResult answers. Below API 19,
     * GET_CONTENT gets one type string naming both kinds; from API 19 on, OPEN_DOCUMENT takes a
     * wildcard type and narrows it to images and videos through EXTRA_MIME_TYPES.
     */
    private void openGallery(View v) {
        if (Build.VERSION.SDK_INT < 19) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/* video/*");
            startActivityForResult(Intent.createChooser(intent, "select_picture"), 504);
        } else {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            String[] mimeTypes = {"image/*", "video/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            startActivityForResult(intent, 504);
        }
    }

    /**
     * Does nothing on a device with a single camera. Facing flips between 0 and 1 based on
     * cameraView.a; for any other value the facing stays as it is, while isFrontCamera still
     * flips.
     */
    private void switchCamera(View v) {
        if (DeviceCameraUtil.hasMultipleCameras()) {
            isFrontCamera = !isFrontCamera;
            switch (cameraView.a) {
                case 0:
                    cameraView.setFacing(1);
                    break;
                case 1:
                    cameraView.setFacing(0);
                    break;
                default:
                    break;
            }
            CameraView.b(super.getActivity());
            // Hides the flash button and its touch delegate when the front camera becomes active,
            // and shows them again for the back camera.
            setControlsVisible(!isFrontCamera);
        }
    }

    /**
     * Steps 0 to 1 to 2 and back to 0, keeping flashMode, the button drawable and the camera's
     * flash setting in line; any other stored value makes the tap do nothing.
     */
    private void toggleFlash(View v) {
        switch (flashMode) {
            case 0: {
                flashMode = 1;
                flashButton.setBackgroundResource(R.drawable.fanfeed_camera_flash);
                cameraView.setFlash(1);
                break;
            }
            case 1: {
                flashMode = 2;
                flashButton.setBackgroundResource(R.drawable.fanfeed_camera_flash_auto);
                cameraView.setFlash(2);
                break;
            }
            case 2: {
                flashMode = 0;
                flashButton.setBackgroundResource(R.drawable.fanfeed_camera_flash_off);
                cameraView.setFlash(0);
                break;
            }
            default:
                break;
        }
    }

    private void onSettingsClick(View v) {
        openAppSettings();
    }

    /**
     * Widens the hit areas of the controls by the given amounts through one manager on
     * controlLayout. The work is posted to controlLayout, so it runs on a later turn of the UI
     * queue rather than inside showCameraUi.
     */
    private void setupTouchDelegate() {
        touchDelegateManager = new TouchDelegateManager(controlLayout);
        controlLayout.post(new Runnable() {
            public void run() {

                // setControlsVisible adds and removes this delegate together with the flash button.
                flashTouchDelegate = touchDelegateManager.addDelegate(flashButton, 100);
                // The front camera hid the flash button before this ran.
                if (flashButton.getVisibility() != View.VISIBLE) {
                    removeTouchDelegate();
                }
                touchDelegateManager.addDelegate(galleryContainer, 50);
                touchDelegateManager.addDelegate(switchButton, 100);
                touchDelegateManager.addDelegate(cameraLayout, 100);
                controlLayout.setTouchDelegate(touchDelegateManager);
            }
        });
    }

    /**
     * Re-adds the saved flash delegate; until setupTouchDelegate has created a manager, this does
     * nothing.
     */
    private void addTouchDelegate() {
        if (touchDelegateManager != null)
            touchDelegateManager.addDelegate(flashTouchDelegate);
    }

    /**
     * Removes only the flash delegate from the manager's list and leaves the others; with no
     * manager or no saved delegate there is nothing to remove.
     */
    private void removeTouchDelegate() {
        if (touchDelegateManager != null) {
            TouchDelegate delegate = flashTouchDelegate;
            if (delegate != null) {
                touchDelegateManager.delegates.remove(delegate);
            }
        }
    }

    /**
     * Called once per preview start, from showCameraUi. flashMode and isFrontCamera take their
     * start values from CameraView's static calls, with a result of 1 from CameraView.b counting
     * as front; with no view, the previous values stay. The flash drawable and visibility are then
     * brought in line with them.
     */
    private void initCameraState() {
        if (cameraView != null) {
            flashMode = CameraView.a(super.getActivity());
            isFrontCamera = CameraView.b(super.getActivity()) == 1;
        }
        switch (flashMode) {
            case 0: {
                flashButton.setBackgroundResource(R.drawable.fanfeed_camera_flash_off);
                break;
            }
            case 1: {
                flashButton.setBackgroundResource(R.drawable.fanfeed_camera_flash);
                break;
            }
            case 2: {
                flashButton.setBackgroundResource(R.drawable.fanfeed_camera_flash_auto);
                break;
            }
            default:
                break;
        }
        setControlsVisible(!isFrontCamera);
    }

    /**
     * Keeps the flash button and its widened touch area together: either both are shown, or the
     * button is gone and its delegate is removed so the empty space no longer catches taps.
     */
    private void setControlsVisible(boolean isVisible) {
        if (isVisible) {
            flashButton.setVisibility(View.VISIBLE);
            addTouchDelegate();
        } else {
            flashButton.setVisibility(View.GONE);
            removeTouchDelegate();
        }
    }

    /**
     * Opens the system details page for this app's own package, where permissions can be granted
     * by hand.
     */
    void openAppSettings() {
        Uri packageUri = Uri.fromParts("package", getActivity().getPackageName(), null);
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Three routes: without posting rights, every capture control is hidden; when CameraPrefUtil
     * says to ask, permissions are requested one group per call; otherwise the current grants only
     * pick a layout, with no prompt.
     */
    public void startCameraFlow() {
        if (!ArticonSender.getInstance().canPost()) {
            showPermissionHiddenUi();
        } else if(CameraPrefUtil.shouldAskPermission(getActivity())){
            requestCameraPermissions();
        } else {
            checkPermissions();
        }
    }

    /**
     * Asks for at most one group per call, in the order storage (501), camera (502), microphone
     * (503), and shows the camera once all four are granted. A grant does not continue the chain;
     * the next call, such as one from onResume, asks for the next group. With storage granted and
     * camera missing, for example, only 502 is requested.
     */
    private void requestCameraPermissions() {
        if (skipPermissionCheck) {
            skipPermissionCheck = false;
            return;
        }
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 502);
            } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 503);
            } else {
                showCameraUi();
            }

        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 501);
        }
    }

    /**
     * Without both storage grants, the settings prompt is shown; with storage but a missing camera
     * or microphone grant, the hint layout that keeps the gallery; with all four grants, the
     * camera.
     */
    private void checkPermissions() {
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {

            if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                showCameraUi();

            } else {
                showMicPermissionHint();
            }
        } else {
            showSettingsPrompt();
        }
    }

    /**
     * Hides every capture and hint view. mode becomes camera, but with cameraLayout gone, no tap
     * reaches the capture listeners.
     */
    private void showPermissionHiddenUi() {
        mode = Mode.camera;
        descriptionText.setVisibility(View.GONE);
        settingsText.setVisibility(View.GONE);
        cameraLayout.setVisibility(View.GONE);
        recordProgress.setVisibility(View.GONE);
        galleryContainer.setVisibility(View.GONE);
        switchButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
        switchButton.setVisibility(View.GONE);
    }

    private void showCameraUi() {
        // Without a login this returns before any view or listener changes, leaving the previous
        // layout in place.
        if (!SysApplication.isLogin) {
            return;
        }
        setupTouchDelegate();
        mode = Mode.camera;
        descriptionText.setVisibility(View.GONE);
        settingsText.setVisibility(View.GONE);
        cameraLayout.setVisibility(View.VISIBLE);
        recordProgress.setVisibility(View.VISIBLE);
        galleryContainer.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.VISIBLE);

        recordProgress.setProgress(0);

        isRecording = false;
        isTakingPhoto = false;
        // Both capture flags are cleared before message 200 is sent, so the handler only draws 0
        // and cannot stop a recording.
        Message startMsg = progressHandler.obtainMessage();
        startMsg.what = 200;
        startMsg.arg1 = 0;
        progressHandler.sendMessage(startMsg);

        // The preview is started only once per pause cycle; onPause clears the flag.
        if (!isPreviewStarted) {
            cameraView.setVisibility(View.VISIBLE);
            isPreviewStarted = true;
            Message camMessage = progressHandler.obtainMessage();
            camMessage.what = 201;
            progressHandler.sendMessage(camMessage);

            initCameraState();
        }

        // The teaching toast appears on the first three camera layouts: counts 0, 1 and 2 are
        // raised and the toast is shown, and from 3 on nothing happens.
        int teachingCount = CameraPrefUtil.getTeachingCount(getActivity());
        if (teachingCount < 3) {
            teachingCount += 1;
            CameraPrefUtil.setTeachingCount(getActivity(), teachingCount);
            ToastUtil.makeText(getActivity(), R.string.CToolCameraButtonTeachingToast, Toast.LENGTH_LONG).show();
        }

        updateThumbnail();

        // Listeners are bound last, after the layout and camera state are set; with no static
        // view, none are attached.
        if (cameraView != null) {
            bindListeners();
        }
    }

    /**
     * Keeps the gallery and the camera area visible with a hint text but sets mode to gallery, so
     * taps on the camera area lead to the settings dialog once bindListeners has run; the flash
     * and switch buttons stay hidden.
     */
    private void showMicPermissionHint() {
        mode = Mode.gallery;
        descriptionText.setVisibility(View.VISIBLE);
        descriptionText.setText(R.string.CToolPermissionHintCameraAndMicrophone);
        settingsText.setVisibility(View.GONE);

        cameraLayout.setVisibility(View.VISIBLE);
        recordProgress.setVisibility(View.VISIBLE);
        galleryContainer.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.GONE);
        switchButton.setVisibility(View.GONE);

        updateThumbnail();
    }

    /**
     * Shows only the hint and the settings link, whose listener is bound in bindListeners; all
     * capture and gallery controls are hidden.
     */
    private void showSettingsPrompt() {
        mode = Mode.settings;

        descriptionText.setVisibility(View.VISIBLE);
        descriptionText.setText(R.string.CToolPermissionHint);
        settingsText.setVisibility(View.VISIBLE);

        cameraLayout.setVisibility(View.GONE);
        recordProgress.setVisibility(View.GONE);
        galleryContainer.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
        switchButton.setVisibility(View.GONE);
    }

    /**
     * Picks the newer of the latest image and the latest video by file modification time, and the
     * video wins a tie. A query that finds nothing leaves an empty path whose File does not exist,
     * so when neither exists, the default icon is shown.
     */
    private void updateThumbnail() {
        String pathImage = queryLatestImagePath();
        String pathVideo = queryLatestVideoPath();
        File fileImage = new File(pathImage);
        File fileVideo = new File(pathVideo);

        // Show the most recently modified of the latest image and video
        Bitmap bitMap;
        if (fileImage.exists() && fileVideo.exists()) {
            if (fileImage.lastModified() > fileVideo.lastModified()) {
                bitMap = loadBitmap(Uri.fromFile(new File(pathImage)));
            } else {
                bitMap = ThumbnailUtils.createVideoThumbnail(pathVideo, MediaStore.Images.Thumbnails.MINI_KIND);
            }
        } else if (fileImage.exists()) {
            bitMap = loadBitmap(Uri.fromFile(new File(pathImage)));
        } else if (fileVideo.exists()) {
            bitMap = ThumbnailUtils.createVideoThumbnail(pathVideo, MediaStore.Images.Thumbnails.MINI_KIND);
        } else {
            bitMap = null;
        }

        if (bitMap == null) {
            galleryImage.setImageResource(R.drawable.fanfeedgalleryicon2);
        } else {
            final int roundDimension = SysApplication.getInstance().dpToPx(7);
            galleryImage.setImageDrawable(new ThumbnailDrawable(bitMap, roundDimension));
        }
    }

    /**
     * Sorts the external image table by DATE_TAKEN, newest first, and reads column 1, which is
     * DATA in the projection, from the first row. No rows, a null cursor or any exception all give
     * the empty string.
     */
    private String queryLatestImagePath() {
        String latestImagePath = "";

        try {
            String[] projection = new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE};
            Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    latestImagePath = cursor.getString(1);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return latestImagePath;
    }

    /**
     * Runs the same query as queryLatestImagePath against the video table; column 1 is again DATA,
     * and any failure gives the empty string.
     */
    private String queryLatestVideoPath() {
        String latestVideoPath = "";

        try {

            String[] projection = new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.MIME_TYPE};
            Cursor cursor = getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    latestVideoPath = cursor.getString(1);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return latestVideoPath;
    }

    /**
     * Decodes in two passes over two streams: bounds only, then pixels with a power-of-two sample
     * size that brings the longer side near 1024. Rotation comes from the EXIF tag read at
     * uri.getPath(), so it applies to file URIs such as the ones from updateThumbnail. IO failures
     * are logged and give null.
     */
    private Bitmap loadBitmap(Uri uri) {
        Bitmap bitmap = null;
        Bitmap rotatedBitmap = null;
        int d = 1024;

        BitmapFactory.Options bitmapFactoryOption = new BitmapFactory.Options();
        BitmapFactory.Options bitmapFactoryOption2;

        InputStream in = null;
        try {
            in = getActivity().getContentResolver().openInputStream(uri);

            bitmapFactoryOption.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, bitmapFactoryOption);
            if (in != null) {
                in.close();
            }

            // Get sample size
            int sampleSize = 1;
            // The exponent is log2(longer side / 1024), rounded, and the sample is 2 to that
            // power. For 4000 × 3000: 4000 / 1024 ≈ 3.91, log2 ≈ 1.97, which rounds to 2, so the
            // sample is 4 and the bitmap decodes to about 1000 × 750. When neither side exceeds
            // 1024, the sample stays 1.
            if (bitmapFactoryOption.outHeight > d || bitmapFactoryOption.outWidth > d) {
                sampleSize = (int) Math.pow(2d, (int) Math.round(Math.log(d / (double) Math.max(bitmapFactoryOption.outHeight, bitmapFactoryOption.outWidth)) / Math.log(0.5d)));
            }

            // Decode bitmap with inSampleSize set
            bitmapFactoryOption2 = new BitmapFactory.Options();
            bitmapFactoryOption2.inSampleSize = sampleSize;

            in = getActivity().getContentResolver().openInputStream(uri);
            // The bounds pass consumed the first stream, so a new one is opened above for the real
            // decode.
            bitmap = BitmapFactory.decodeStream(in, null, bitmapFactoryOption2);
            if (in != null) {
                in.close();
            }

            ExifInterface ei = new ExifInterface(uri.getPath());
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // For the three rotation tags, the unrotated bitmap is recycled once the rotated copy
            // exists, so only one is returned; any other tag, flips included, returns it
            // unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateBitmap(bitmap, 90);
                    bitmap.recycle();
                    return rotatedBitmap;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateBitmap(bitmap, 180);
                    bitmap.recycle();
                    return rotatedBitmap;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateBitmap(bitmap, 270);
                    bitmap.recycle();
                    return rotatedBitmap;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    return bitmap;
            }
        } catch (FileNotFoundException e) {
            Log.e(logTag, "getBitmap(uri).FileNotFoundException = " + e);
        } catch (IOException e) {
            Log.e(logTag, "getBitmap(uri).IOException = " + e);
        }

        return null;
    }

    /**
     * Draws the whole bitmap through a rotation matrix with filtering; for 90 and 270 degrees the
     * result has its width and height swapped.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results do nothing. Request 504 comes from openGallery, and 1002
        // from the trimmer this method opens for picked videos.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 504) {
                // Set before any branch, so the coming onResume skips the camera flow even when
                // the type is empty and nothing opens.
                this.isReturningFromPicker = true;
                Uri selectedMediaUri = data.getData();
                String mimeType = getActivity().getContentResolver().getType(selectedMediaUri);
                if (TextUtils.isEmpty(mimeType)) {
                    return;
                }
                // Images go straight to the upload screen as photos; videos go through
                // TrimmerActivity first, whose result comes back as 1002. A type containing
                // neither word does nothing.
                if (mimeType.contains("image")) {
                    String selectedImagePath = FileUtils.getPath(getActivity(), data.getData());
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_PATH", selectedImagePath);
                    bundle.putBoolean("BUNDLE_IS_PHOTO", true);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FanFeedUploadActivity.class);

                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (mimeType.contains("video")) {
                    Intent intent = new Intent(getActivity(), TrimmerActivity.class);
                    intent.putExtra("EXTRA_VIDEO_PATH", FileUtils.getPath(getActivity(), selectedMediaUri));
                    startActivityForResult(intent, 1002);
                }
            } else if (requestCode == 1002) {
                // The trimmed clip's path comes back under TRIMMER_VIDEO_PATH and is uploaded as a
                // video.
                String filePath = data.getStringExtra("TRIMMER_VIDEO_PATH");
                Bundle bundle = new Bundle();
                bundle.putString("BUNDLE_PATH", filePath);
                bundle.putBoolean("BUNDLE_IS_PHOTO", false);

                Intent intent = new Intent();
                intent.setClass(getActivity(), FanFeedUploadActivity.class);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the raw results to PermissionUtil, with this fragment as the callbacks target.
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant does not move the flow forward; only 503 changes state here, setting
        // permissionDenied, which onDestroy stores as firstTimeAskPermission false.
        switch (requestCode) {
            case 501:
                break;
            case 502:
                break;
            case 503:
                permissionDenied = true;
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Set for every code, unknown ones included, so the next requestCameraPermissions call
        // returns once without asking and the layout shown here stays.
        skipPermissionCheck = true;
        switch (requestCode) {
            // A storage denial shows the settings prompt with all controls hidden; a camera or
            // microphone denial shows the hint layout, which keeps the gallery.
            case 501:
                permissionDenied = true;
                showSettingsPrompt();
                break;
            case 502:
                permissionDenied = true;
                showMicPermissionHint();
                break;
            case 503:
                permissionDenied = true;
                showMicPermissionHint();
                break;
            default:
                break;
        }
    }
}
