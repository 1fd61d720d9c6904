/*
 * Tests NotzzUploadActivity, the compose screen, against a StandInServer. open() launches the app,
 * signs in, taps the feed's fab and follows the intent that tap starts. Each test stages media: a
 * camera photo through the cropper, a sticker through CoverPopup's callback, or a trimmed video
 * through onActivityResult with request 106. It then sets text, taps actionButton and checks the
 * post and uploaded bytes stored on the server. Rejection cases instead check a toast, an
 * unchanged post count and a screen that stays open. Private fields are read by reflection through
 * field().
 */
package mobi.quarador.music.standard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import io.swagger.client.feed.model.FeedPost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import quarador.android.a810dishapatani.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import mobi.quarador.music.Launch;
import mobi.quarador.music.escapexAPI.FileUploadTask;
import mobi.quarador.music.escapexAPI.UploadListener;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.popup.CoverPopup;
import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class NotzzUploadActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Each test starts the server itself; tests that need the main screen launch it on their
        // own or through open().
        server = StandInServer.start(StandInServer.PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The app from its start with its user signed in, then the compose screen from the feed's button. */
    private NotzzUploadActivity open() {
        Activity main = Launch.launch();
        // The fab opens the compose screen only when signed in, so sign-in comes first.
        PlayStoreScreens.signIn();
        main.findViewById(R.id.fab).performClick();
        NotzzUploadActivity screen = (NotzzUploadActivity) Launch.follow(shadowOf(main).getNextStartedActivity());
        Launch.settle(200);
        return screen;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses, and
        // throws NoSuchFieldException for a wrong name.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Taps Post (or Done) and waits until the screen has closed. */
    private static void postAndWait(NotzzUploadActivity screen) {
        // Polls up to 150 times at 100 ms (15 s), enough for an upload followed by the post
        // request.
        screen.actionButton.performClick();
        for (int i = 0; i < 150 && !screen.isFinishing(); i++) {
            Launch.settle(100);
        }
        assertTrue("the screen closes after posting", screen.isFinishing());
    }

    private Store.Post newest() {
        // Index 0 is the newest post, which the feed check below also expects to be listed first.
        return server.store.posts().get(0);
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedUploadedAndPosted() throws Exception {
        NotzzUploadActivity screen = open();
        // Granted before the tap, so the camera starts without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grid's first cell is the camera; the camera writes its picture where it was asked to.
        screen.photoGridView.performItemClick(null, 0, 0);
        // The capture intent carries EXTRA_OUTPUT. The test writes a 400×300 JPEG to that path,
        // then returns RESULT_OK with no data, since the screen reads the picture from the file.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        BufferedImage photo = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(photo, "jpg", new File(output.getPath()));
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        Launch.settle(200);
        // 0 is View.VISIBLE.
        assertEquals("the cropper opens", 0, screen.cropperView.getVisibility());

        screen.actionButton.performClick();  // Done: the crop is staged
        Launch.settle(100);
        // 8 is View.GONE: once the crop is staged, the cropper closes.
        assertEquals(8, screen.cropperView.getVisibility());
        screen.uploadEditText.setText("Fresh from the studio");
        postAndWait(screen);

        Store.Post post = newest();
        assertEquals("Fresh from the studio", post.message);
        assertEquals(FeedPost.PostTypeEnum.PHOTO, post.type);
        // The storage key is everything after "/s3/" in the photo URL; for example, ".../s3/a.jpg"
        // gives "a.jpg".
        String key = post.photoPath.substring(post.photoPath.indexOf("/s3/") + "/s3/".length());
        assertNotNull("the photo is stored where its URL points", server.store.object(key));
        // Back on the main screen, the feed tab loads again and lists the post first.
        assertTrue(NotzzFragment.needsRefresh);
        ((NotzzFragment) MainActivity.tabFragments.get(0)).scheduleUpdate(0);
        for (int i = 0; i < 50 && NotzzFragment.needsRefresh; i++) {
            Launch.settle(100);
        }
        Launch.settle(500);
        assertEquals(post.id, (long) SysApplication.getInstance().posts.get(0).getPostId());
        assertEquals(post.photoPath, SysApplication.getInstance().posts.get(0).getMultimedia().getMediaPhotoUrl());
    }

    @Test
    public void aStickerIsPostedByItsFileNameToSuperfansOnly() throws Exception {
        NotzzUploadActivity screen = open();
        File sticker = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker_wave.png");
        // The three bytes are only there so the file exists; the test checks that the post names
        // the sticker by its file name.
        Files.write(sticker.toPath(), new byte[]{1, 2, 3});
        ((CoverPopup) field(screen, "coverPopup")).stickerCallback.onSticker(sticker);
        ListView audience = (ListView) field(screen, "postToList");
        audience.performItemClick(null, 1, 1);  // "Superfans only"
        screen.uploadEditText.setText("Wave!");
        postAndWait(screen);

        Store.Post post = newest();
        assertEquals("sticker_wave.png", post.sticker);
        assertEquals("Wave!", post.message);
        assertTrue(post.subscriberOnly);
    }

    @Test
    public void aTrimmedVideoIsUploadedToItsStorageLinkAndPosted() throws Exception {
        NotzzUploadActivity screen = open();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trimmed.mp4");
        // Each byte holds i mod 256, so the byte-for-byte comparison below catches truncation or
        // reordering.
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        Files.write(video.toPath(), data);
        // What the trimmer (request 106) hands back.
        screen.onActivityResult(106, Activity.RESULT_OK, new Intent().putExtra("TRIMMER_VIDEO_PATH", video.getPath()));
        screen.uploadEditText.setText("Soundcheck");
        // An https link is accepted, unlike the www link refused in aLinkWithoutHttpIsRefused.
        screen.deepLinkEditText.setText("https://example.com/tour");
        postAndWait(screen);

        Store.Post post = newest();
        assertEquals(FeedPost.PostTypeEnum.VIDEO, post.type);
        assertEquals("Soundcheck", post.message);
        assertEquals("https://example.com/tour", post.deepLink);
        // videoPath is "/upload/<key>"; the stored bytes must equal the file exactly.
        assertArrayEquals(data, server.store.upload(post.videoPath.substring("/upload/".length())).data);
    }

    @Test
    public void anUploadTheServerRejectsFails() throws Exception {
        // No sign-in or compose screen is needed; the upload task runs on its own.
        Launch.launch();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[100]);
        // Each callback appends its outcome, so the check below also fails if success fires or if
        // failure fires twice.
        List<String> outcome = new ArrayList<>();
        // A link the storage never handed out is answered with 404.
        new FileUploadTask(video, ApiUrls.getBaseUrl() + "/upload/999999", new UploadListener() {
            @Override
            public void onProgress(Integer progress) {
            }

            @Override
            public void onSuccess() {
                outcome.add("success");
            }

            @Override
            public void onFailure() {
                outcome.add("failure");
            }
        }).execute();
        // execute returns at once; the 1500 ms settle lets the task finish and deliver its
        // callback.
        Launch.settle(1500);
        assertEquals(Arrays.asList("failure"), outcome);
    }

    @Test
    public void aVideoCancelledBeforeItsStorageLinkComesIsNotPosted() throws Exception {
        NotzzUploadActivity screen = open();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cancelled.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        screen.onActivityResult(106, Activity.RESULT_OK, new Intent().putExtra("TRIMMER_VIDEO_PATH", video.getPath()));
        int before = server.store.posts().size();

        // Post starts the video flow. Cancelling from the progress dialog before the storage link
        // arrives must leave no post after 2 s, and the screen must stay open.
        screen.actionButton.performClick();
        ((ProgressDialog) field(screen, "progressDialog")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launch.settle(2000);
        assertEquals(before, server.store.posts().size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aLinkWithAUserIdButNoNameOpensWithoutAMention() {
        Launch.launch();
        PlayStoreScreens.signIn();
        // A user id of 7 with no name: the link is prefilled, and the repost prefix stays hidden
        // (8 is View.GONE).
        NotzzUploadActivity screen = (NotzzUploadActivity) Launch.follow(new Intent(RuntimeEnvironment.getApplication(),
                NotzzUploadActivity.class).putExtra("deeplink", "https://example.com/fan").putExtra("userId", 7L));
        assertEquals("https://example.com/fan", screen.deepLinkEditText.getText().toString());
        assertEquals(8, screen.findViewById(R.id.tvFanFeedRepostPrefix).getVisibility());
    }

    @Test
    public void aLinkWithoutHttpIsRefused() throws Exception {
        NotzzUploadActivity screen = open();
        File sticker = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sticker_ok.png");
        // A sticker is staged so that the link is the only thing wrong.
        Files.write(sticker.toPath(), new byte[]{1});
        ((CoverPopup) field(screen, "coverPopup")).stickerCallback.onSticker(sticker);
        screen.deepLinkEditText.setText("www.example.com");
        int before = server.store.posts().size();

        screen.actionButton.performClick();
        Launch.settle(500);
        assertEquals(screen.getString(R.string.link_format_check), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store.posts().size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anEmptyPostIsNotSent() {
        NotzzUploadActivity screen = open();
        int before = server.store.posts().size();

        // Text alone, with no photo, sticker or video, does not make a post.
        screen.uploadEditText.setText("Only words");
        screen.actionButton.performClick();
        Launch.settle(500);
        assertEquals(screen.getString(R.string.feed_upload_must), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store.posts().size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aUserWhoIsNotSignedInIsTurnedAway() {
        Launch.launch();
        Launch.settle(500);
        // Set after launch has settled, so the app's own start-up cannot turn it back on; the
        // compose screen must then finish as soon as it opens.
        SysApplication.isLogin = false;
        Activity screen = Launch.follow(new Intent(RuntimeEnvironment.getApplication(), NotzzUploadActivity.class));
        assertTrue(screen.isFinishing());
    }
}
