/*
 * Robolectric tests for the Camera tab of the main screen: tap for a photo, hold for a video, the
 * flash and camera-switch buttons, a gallery video that passes through the trimmer, and a denied
 * camera permission. Each flow is driven until the upload screen starts. The post helper then
 * fills in the text, sends it, and reads the new fan post back from the StandInServer's store, and
 * uploaded compares the stored bytes with the local file. A fresh server starts before every test,
 * and the static MainActivity.currentTabName is cleared so that a tab chosen in an earlier test
 * does not carry over.
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.flurgle.camerakit.CameraView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import quarador.android.a810dishapatani.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import mobi.quarador.music.Launch;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.SocialMediaFragment;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class FanFeedCameraFragmentTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
        MainActivity.currentTabName = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Picked gallery files: one video, whose path the provider gives as its _data column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set the path before Robolectric creates the provider instance.
         */
        static String videoPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as video/mp4, so the picked item is always treated as a video.
            return "video/mp4";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{videoPath});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void grant(String... permissions) {
        // Grants the given permissions on the shadow application; any permission left out stays
        // ungranted, which aDeniedCameraShowsTheHintAndTakesNoPicture relies on for CAMERA and
        // RECORD_AUDIO.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The main screen from the launcher, moved to the Camera tab, which starts its flow. */
    private MainActivity openCameraTab() {
        // isLogin is set before launching so the main screen opens as for a signed-in user and
        // shows its tabs.
        SysApplication.isLogin = true;
        MainActivity main = (MainActivity) Launch.launch();
        FanFeedCameraFragment camera = null;
        // If several Camera fragments were present, the last one found would be used.
        for (Object fragment : MainActivity.tabFragments) {
            if (fragment instanceof FanFeedCameraFragment) {
                camera = (FanFeedCameraFragment) fragment;
            }
        }
        assertNotNull("MainActivity has no Camera tab", camera);
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(MainActivity.tabFragments.indexOf(camera));
        Launch.settle(400);
        return main;
    }

    /**
     * Finds a view inside the first Camera fragment's view, and throws AssertionError rather than
     * returning null when there is no Camera tab.
     */
    private static View cameraView(Activity main, int id) {
        for (Object fragment : MainActivity.tabFragments) {
            if (fragment instanceof FanFeedCameraFragment) {
                return ((FanFeedCameraFragment) fragment).getView().findViewById(id);
            }
        }
        throw new AssertionError("no Camera tab");
    }

    /** Writes the text on the upload screen, posts, and returns the new fan post on the server. */
    private Store.FanPost post(Intent upload, String text) {
        // The count is taken first so exactly one new post can be required.
        int before = server.store.fanPosts().size();
        Activity screen = Launch.follow(upload);
        ((EditText) screen.findViewById(R.id.upload_article)).setText(text);
        screen.findViewById(R.id.upload_post).performClick();
        // Waits up to 50 × 100 ms for the upload screen to finish itself after posting; a screen
        // still open means the post did not complete.
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            Launch.settle(100);
        }
        assertTrue("the upload screen stays open", screen.isFinishing());
        assertEquals(before + 1, server.store.fanPosts().size());
        // Index 0 is taken as the new post, so the store's fanPosts list is expected newest first.
        Store.FanPost post = server.store.fanPosts().get(0);
        assertEquals(text, post.article);
        return post;
    }

    /** The bytes stored at the post's upload link. */
    private byte[] uploaded(Store.FanPost post) throws Exception {
        // The post's metadata is JSON whose url field ends in the upload's key; the text after the
        // last slash is the key, so a url ending in /x/y.jpg looks up y.jpg.
        String url = new JSONObject(post.metadata).getString("url");
        return server.store.upload(url.substring(url.lastIndexOf('/') + 1)).data;
    }

    @Test
    public void aTapTakesAPhotoThatIsPostedToTheFanFeed() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = openCameraTab();
        assertEquals(View.VISIBLE, cameraView(main, R.id.rlCamera).getVisibility());

        // A plain click on rlCamera stands for a tap, which takes a photo.
        cameraView(main, R.id.rlCamera).performClick();
        Intent upload = null;
        // The photo and the start of the upload screen happen asynchronously, so started
        // activities are polled up to 50 times.
        for (int i = 0; i < 50 && upload == null; i++) {
            Launch.settle(100);
            upload = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("no upload screen", upload);
        assertEquals(FanFeedUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertTrue(upload.getBooleanExtra("BUNDLE_IS_PHOTO", false));
        File photo = new File(upload.getStringExtra("BUNDLE_PATH"));
        // The photo must be saved in the public DCIM/Camera directory.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"),
                photo.getParentFile());

        Store.FanPost post = post(upload, "From the front row");
        // The photo post is expected with type 3; the gallery video in
        // aGalleryVideoIsTrimmedThenPosted is expected with type 1.
        assertEquals(3, post.type);
        // The server must hold exactly the bytes of the photo file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), uploaded(post));

        // The SocialMedia tab then lists it first.
        for (Object fragment : MainActivity.tabFragments) {
            if (fragment instanceof SocialMediaFragment) {
                // Switching to the SocialMedia tab makes it load the feed; 1500 ms is allowed
                // before the first row is read.
                main.viewPager.setCurrentItem(MainActivity.tabFragments.indexOf(fragment));
                Launch.settle(1500);
                RecyclerView list = (RecyclerView) ((SocialMediaFragment) fragment).getView().findViewById(R.id.fanfeed_recycler_view);
                TextView first = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDescription);
                assertEquals("From the front row", first.getText().toString());
            }
        }
    }

    @Test
    public void aHoldRecordsAVideoForUploadAndTakesNoPhoto() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MainActivity main = openCameraTab();
        View capture = cameraView(main, R.id.rlCamera);
        // A hold is a DOWN event at time 0, the main looper idled for one second so hold timers
        // fire, then an UP event at 1000 ms.
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        // The camera stand-in's clip has no duration of its own: give it two seconds.
        File[] clips = main.getExternalFilesDir(null).listFiles((dir, name) -> name.startsWith("VID_"));
        // Registers a 2000 ms duration for that file with the shadow retriever, so the app's
        // duration read returns a length for the clip.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(main, Uri.fromFile(clips[0])),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Launch.settle(1500);

        // The first started activity must be the upload screen for this clip, and no second
        // activity may follow.
        Intent upload = shadowOf(main).getNextStartedActivity();
        assertEquals(FanFeedUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(clips[0].getPath(), upload.getStringExtra("BUNDLE_PATH"));
        assertNull("a photo was taken too", shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void flashCyclesAndTheFrontCameraHidesIt() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A new CameraInfo keeps the default facing, so id 0 is a back camera and id 1 is
        // explicitly front-facing, which gives the switch button two cameras.
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        MainActivity main = openCameraTab();
        View flash = cameraView(main, R.id.btnFlash);
        flash.performClick();
        // Each click on the flash button must step CameraView.a(main), from 1 to 2, while the
        // button stays visible.
        assertEquals(1, CameraView.a(main));
        flash.performClick();
        assertEquals(2, CameraView.a(main));
        assertEquals(View.VISIBLE, flash.getVisibility());

        cameraView(main, R.id.btnCameraSwitch).performClick();
        // After a switch CameraView.b(main) must be 1, and the flash button must be GONE.
        assertEquals(1, CameraView.b(main));
        assertEquals(View.GONE, flash.getVisibility());
    }

    @Test
    public void aGalleryVideoIsTrimmedThenPosted() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "encore.mp4");
        // The file only has to exist with known bytes, because the test later compares exactly
        // these bytes with the upload.
        Files.write(video.toPath(), "an mp4 clip".getBytes());
        Gallery.videoPath = video.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        MainActivity main = openCameraTab();
        ShadowActivity shadowMain = shadowOf(main);

        cameraView(main, R.id.rlGallery).performClick();
        // The gallery click starts a picker for result; answering it with the content Uri makes
        // the app read the _data path and start the trimmer, also for result.
        Intent picker = shadowMain.getNextStartedActivityForResult().intent;
        shadowMain.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/video/1")));
        Intent trim = shadowMain.getNextStartedActivityForResult().intent;
        // The trimmer receives the resolved file path, not the content Uri.
        assertEquals(video.getPath(), trim.getStringExtra("EXTRA_VIDEO_PATH"));

        TrimmerActivity trimmer = Robolectric.buildActivity(TrimmerActivity.class, trim).setup().get();
        ViewGroup timeLine = (ViewGroup) trimmer.findViewById(R.id.timeLine);
        // Clicking the timeline's second child must finish the trimmer; its result intent is then
        // returned to the main screen as the trimmer's answer.
        timeLine.getChildAt(1).performClick();
        assertTrue(trimmer.isFinishing());
        shadowMain.receiveResult(trim, Activity.RESULT_OK, shadowOf(trimmer).getResultIntent());

        Intent upload = shadowMain.getNextStartedActivity();
        assertEquals(FanFeedUploadActivity.class.getName(), upload.getComponent().getClassName());
        Store.FanPost post = post(upload, "The encore");
        assertEquals(1, post.type);
        // The bytes reach the server unchanged.
        assertArrayEquals("an mp4 clip".getBytes(), uploaded(post));
    }

    @Test
    public void aDeniedCameraShowsTheHintAndTakesNoPicture() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = openCameraTab();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Only CAMERA is requested, because READ and WRITE_EXTERNAL_STORAGE were granted.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The denial is delivered with the request code of the recorded request, as the system
        // would.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        TextView hint = (TextView) cameraView(main, R.id.tvDes);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(main.getString(R.string.CToolPermissionHintCameraAndMicrophone), hint.getText().toString());

        // Cleared so the null check below sees only what the capture click starts.
        shadowOf(main).clearNextStartedActivities();
        cameraView(main, R.id.rlCamera).performClick();
        Launch.settle(300);
        assertNull(shadowOf(main).getNextStartedActivity());
        // File.list returns null when the directory does not exist, so no DCIM/Camera directory
        // and no photo may have been created.
        assertNull(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").list());
    }
}
