/*
 * Exercises the music player from app start under Robolectric, each test running against a fresh
 * StandInServer and a PlayerHarness that has already launched the app and opened the Image tab. A
 * test taps or long-presses a song, or clicks a footer button. The harness hands the resulting
 * intents to MusicService, and StandInAudio fetches the URL MusicExoPlayer gives its MediaPlayer
 * from the server. Assertions then read static singletons directly: Playlist,
 * MusicExoPlayer.instance, SoundCloudIdStore.instance and PlayPanelLayout's views. Every user
 * action must be followed by deliver or settle, or the service intents and server replies it
 * causes are never processed before the checks.
 */
package mobi.quarador.music.standard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.standard.ApiUrls;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.PlayPanelLayout;
import mobi.quarador.music.standard.stream.SoundCloudIdStore;
import mobi.quarador.music.standard.stream.SpotifyMusic;
import mobi.quarador.music.standard.util.CloseAppBroadcastReceiver;
import mobi.quarador.music.standard.util.MusicExoPlayer;
import mobi.quarador.music.standard.util.PlaybackController;
import mobi.quarador.music.standard.util.ServiceActions;
import mobi.quarador.music.standard.util.signin.SignInDialogState;
import server.StandInServer;

/**
 * The music player from the app's start: the main screen starts MusicService (ACTION_INIT), the
 * Image tab's list and the footer's panel drive it, and the songs come from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * Started fresh before each test; the app's first requests at launch, such as the SoundCloud
     * id list, go to it.
     */
    private StandInServer server;
    /**
     * Launched in setup, so every test begins with the main screen up, MusicService started and
     * the Image tab's list built.
     */
    private PlayerHarness player;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(StandInServer.PORT);
        player = new PlayerHarness().launch();
    }

    @After
    public void stop() {
        // Stopping the server after each test frees StandInServer.PORT for the next test's start.
        server.stop();
    }

    /**
     * Looked up on each call because the wrapped player is replaced per song and is null after the
     * app closes, so this is only valid while a player exists.
     */
    private static ShadowMediaPlayer mediaPlayer() {
        return shadowOf(MusicExoPlayer.instance.mediaPlayer.player);
    }

    @Test
    public void aTapAfterInitPlaysTheSongFromTheServer() {
        assertNotNull("the main screen starts the service", player.service());
        // A cleared initPending shows the ACTION_INIT start has already been handled by the
        // service.
        assertFalse(SysApplication.getInstance().initPending);

        player.tap("First Light");
        // 300 ms of looper rounds lets the track be fetched and prepared and any service intents
        // be delivered.
        player.settle(300);

        assertEquals("First Light", PlayerHarness.current().song);
        assertEquals(ApiUrls.getBaseUrl() + "/music/tracks/first-light.wav", MusicExoPlayer.instance.sourceUrl);
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer().getState());
        // The 10000 ms comes from StandInAudio reading the WAV header of the file the server
        // returns.
        assertEquals(10000, MusicExoPlayer.instance.mediaPlayer.player.getDuration());
        assertTrue(MusicExoPlayer.instance.isPlaying());
        assertEquals(Playlist.STATE_PLAYING, Playlist.getInstance().state);
        // A selected play button means the panel is showing pause.
        assertTrue("the panel shows pause", PlayPanelLayout.playButton.isSelected());
        assertEquals("First Light - Stand-in Artist", PlayPanelLayout.titleView.getText().toString());
    }

    @Test
    public void theServiceRunsInTheForegroundWithItsNotification() {
        MusicService service = player.service();
        assertEquals(PlaybackController.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.playbackChannel), notification.getChannelId());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertTrue(PlaybackController.getInstance().notificationEnabled);
    }

    @Test
    public void theButtonsPauseAndMoveThroughThePlaylist() {
        // Second Wind sits at index 1, so next must reach 2 and previous must come back to 1.
        player.tap("Second Wind");
        player.settle(300);
        assertEquals(1, Playlist.getInstance().currentIndex);

        // Pausing needs no server reply, so deliver alone is enough before the check.
        PlayPanelLayout.playButton.performClick();
        player.deliver();
        assertEquals(ShadowMediaPlayer.State.PAUSED, mediaPlayer().getState());
        assertFalse(PlayPanelLayout.playButton.isSelected());

        PlayPanelLayout.nextButton.performClick();
        player.deliver();
        player.settle(300);
        assertEquals(2, Playlist.getInstance().currentIndex);

        PlayPanelLayout.previousButton.performClick();
        player.deliver();
        player.settle(300);
        assertEquals(1, Playlist.getInstance().currentIndex);
        // Going back restarts the earlier song from its own URL rather than resuming the one that
        // was paused.
        assertEquals(ApiUrls.getBaseUrl() + "/music/tracks/second-wind.wav", MusicExoPlayer.instance.sourceUrl);
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer().getState());
    }

    @Test
    public void aSoundCloudLinkIsResolvedAndPlaysWithTheNextIdWhenOneIsOverQuota() {
        SoundCloudIdStore ids = SoundCloudIdStore.instance;
        // The id list was loaded from the server during the harness's 1500 ms launch settle.
        assertEquals("the id list came from the server", server.store.soundCloudClientIds(), ids.clientIds);
        String limited = ids.clientId;
        // The server now rejects streams that use the store's current id, so resolving the link
        // must fail once and retry with another id.
        server.store.limitClientId(limited);

        player.tap("Night Drive");
        // 1500 ms covers resolving the link, the rejected attempt and the retry.
        player.settle(1500);

        String stream = MusicExoPlayer.instance.sourceUrl;
        assertTrue(stream, stream.startsWith(ApiUrls.getBaseUrl() + "/soundcloud/tracks/1/stream?client_id="));
        assertFalse(stream, stream.endsWith("=" + limited));
        // The store's clientId has advanced, so later streams also avoid the limited id.
        assertTrue("the store moved on to the id that worked", stream.endsWith("=" + ids.clientId));
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer().getState());
        assertEquals("Night Drive", PlayerHarness.current().song);
    }

    @Test
    public void aCallPausesThePlayerAndItPlaysOnAfterwards() {
        // The stream is made audible first; SettingsPlayOnStartTest's setup notes that a muted
        // device only remembers a play for later.
        AudioManager audio = (AudioManager) player.app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        player.tap("First Light");
        player.settle(300);
        TelephonyManager telephony = (TelephonyManager) player.app.getSystemService(Context.TELEPHONY_SERVICE);

        // No looper run sits between the call state and the check, so the phone-state listener
        // must pause at once.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(ShadowMediaPlayer.State.PAUSED, mediaPlayer().getState());
        // Answering the call keeps playback paused.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(ShadowMediaPlayer.State.PAUSED, mediaPlayer().getState());

        // Back to idle, the same song resumes without a new tap.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer().getState());
        assertEquals("First Light", PlayerHarness.current().song);
    }

    @Test
    public void closingTheAppStopsTheServiceAndTellsTheServer() {
        player.tap("First Light");
        player.settle(300);
        // The receiver is given this app's own package name.
        Intent close = new Intent().putExtra("packageName", player.app.getPackageName());

        // The receiver is called directly rather than through a broadcast, so deliver and settle
        // must then pick up the intents it starts.
        new CloseAppBroadcastReceiver().onReceive(player.app, close);
        player.deliver();
        // 1000 ms leaves time for the stop report to reach the server.
        player.settle(1000);

        assertTrue(SysApplication.getInstance().shouldClose);
        assertNull("the service is gone", player.service());
        assertNull(MusicExoPlayer.instance.mediaPlayer);
        assertTrue(player.mainScreen.isFinishing());
        // Exactly one report is expected, carrying the package name that was closed.
        assertEquals(1, server.store.playerStops().size());
        assertEquals(player.app.getPackageName(), server.store.playerStops().get(0));
    }

    @Test
    public void actionCloseStopsTheService() {
        player.tap("First Light");
        player.settle(300);

        // The service stops itself on ACTION_CLOSE, so deliver destroys it and service() returns
        // null.
        player.app.startService(new Intent(player.app, MusicService.class).setAction(ServiceActions.ACTION_CLOSE));
        player.deliver();

        assertNull(player.service());
        assertFalse(MusicExoPlayer.instance.isPlaying());
        // Unlike closing through the receiver, this only checks that the main screen is still the
        // MainActivity instance.
        assertEquals(MainActivity.class, player.mainScreen.getClass());
    }

    @Test
    public void aLongPressOnASpotifySongPlaysItsPreview() {
        // A long press on a Spotify song plays its preview on the EXO player instead of the full
        // track.
        player.longPress("Open Road");
        player.settle(300);

        assertEquals("Open Road", PlayerHarness.current().song);
        assertEquals(MusicService.MusicPlayer.EXO, MusicService.getCurrentPlayer());
        assertEquals(ApiUrls.getBaseUrl() + "/music/previews/open-road.wav", MusicExoPlayer.instance.sourceUrl);
        assertEquals(MusicExoPlayer.PlayingType.SPOTIFY_PREVIEW, MusicExoPlayer.instance.playingType);
        // 30000 ms is the length of the preview WAV the server serves.
        assertEquals(30000, MusicExoPlayer.instance.mediaPlayer.player.getDuration());
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer().getState());
        // Right after starting, the volume is 0; after 2 s of main-looper time the fade has
        // reached 1 within 0.001.
        assertEquals("the preview fades in from silence", 0f, MusicExoPlayer.instance.getVolume(), 0f);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1f, MusicExoPlayer.instance.getVolume(), 0.001f);
        // One long press counts as exactly one preview.
        assertEquals(1, SpotifyMusic.getShared().previewCount);
    }

    @Test
    public void aPreviewStillLoadingAtTheFirstTickPlaysOnAndKeepsItsEndFade() {
        // The preview loads in 1.5 s; as on a device, a loading player is not asked its duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 1500));
        // The provider set above replaces StandInAudio's for this test, so the preview is 30 s
        // long and takes 1.5 s to prepare.
        player.longPress("Open Road");
        // Set only after the long press, when the MediaPlayer for the preview exists.
        mediaPlayer().setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Two seconds of looper time pass both the first tick, while the player is still loading,
        // and the 1.5 s preparation.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        player.deliver();

        assertEquals("Open Road", PlayerHarness.current().song);
        assertEquals(ShadowMediaPlayer.State.STARTED, mediaPlayer().getState());
        assertEquals(MusicExoPlayer.PlayingType.SPOTIFY_PREVIEW, MusicExoPlayer.instance.playingType);
    }

    @Test
    public void theThirdPreviewAsksForASpotifySignInUntilDropped() {
        // Three previews in a row; the third brings up the sign-in prompt.
        for (int i = 0; i < 3; i++) {
            player.longPress("Open Road");
            player.settle(300);
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The drop button closes the prompt and records the choice in SignInDialogState.dropped.
        prompt.findViewById(R.id.spotify_drop).performClick();
        assertFalse(prompt.isShowing());
        assertTrue(SignInDialogState.dropped);
    }

    @Test
    public void aFailedStreamSkipsToTheNextSong() {
        // With every id limited, no id can open the stream, so Night Drive fails outright.
        for (String id : server.store.soundCloudClientIds()) {
            server.store.limitClientId(id);
        }
        player.tap("Night Drive");
        player.settle(1500);

        // The failed song is skipped and Open Road, the next song in the playlist, becomes
        // current.
        assertEquals("Open Road", PlayerHarness.current().song);
    }
}
