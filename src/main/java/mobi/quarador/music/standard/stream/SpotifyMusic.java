/*
 * Singleton that logs in to Spotify, tracks play/pause state and audio focus, and schedules
 * play-time recording. setActivity must run first, because it supplies the activity, handler,
 * audio manager and client ID that the other methods use. Login goes through autoLogin or
 * startLogin, which open Spotify's login activity; onLoggedIn then saves the token and its mode
 * for the next autoLogin. Player callbacks update playing and request audio focus, and
 * SpotifyAudioFocusListener pauses and resumes through this same state. Results reach the UI as
 * SpotifyEvent posts on the default EventBus, and release undoes the setup and clears the
 * singleton.
 */
package mobi.quarador.music.standard.stream;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Error;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.SpotifyEvent;

import org.greenrobot.eventbus.EventBus;

public final class SpotifyMusic implements ConnectionStateCallback, Player.NotificationCallback, Player.OperationCallback {

    //region - Instance Variables

    // singleton with caching
    private static SpotifyMusic instance = null;
    /**
     * Created in setActivity, so scheduleUsageTimer and release need that call to have run first.
     */
    private Handler handler;
    public Activity activity;
    public String accessToken;
    /**
     * Updated by the player's play and pause events, and also directly by togglePlayback and
     * pausePlayback.
     */
    public boolean playing;
    private AudioManager audioManager;
    private SpotifyAudioFocusListener focusListener = new SpotifyAudioFocusListener(this);
    /**
     * Written by the focus listener; onPlaybackEvent requests focus only when this is not FOCUSED.
     */
    Focus focus = Focus.NONE;
    boolean resumeOnFocusGain = false;
    private AuthMode authMode;
    /**
     * foregroundCount and backgroundCount are raised by SpotifyPlayTimeTask and reset to zero by
     * setActivity.
     */
    int foregroundCount;
    int backgroundCount;
    public int previewCount;
    /**
     * A single shared instance, so removeCallbacks can cancel the pending run.
     */
    private Runnable timerTask = new SpotifyPlayTimeTask(this);

    //endregion

    //region - Definitions

    private static String redirectUri = "spotifyiossdkexample://";
    /**
     * Read from the cached config in setActivity; startLogin sends it with the authentication
     * request.
     */
    public String clientId;
    public SpotifyPlayer player;

    //endregion

    //region - Constructors & init

    private SpotifyMusic() {}

    /**
     * 当私有构造方法只被调用一次时
     *
     * @return singleton
     */
    public static SpotifyMusic getInstance() {
        // Creates the instance lazily, without locking. After release clears it, the next call
        // builds a new instance, and that instance needs setActivity again.
        if (instance == null) {
            instance = new SpotifyMusic();
        }
        return instance;
    }

    public static SpotifyMusic getShared() {
        return SpotifyMusic.getInstance();
    }

    /**
     * Resets playing and all three counters, so a call during playback drops the current state.
     */
    public final void setActivity(Activity activity) {
        this.activity = activity;
        this.clientId = ConfigManager.cachedConfig.spotify.clientId;
        handler = new Handler();
        playing = false;
        backgroundCount = 0;
        foregroundCount = 0;
        previewCount = 0;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    //endregion

    //region - Status

    // check if Spotify app is installed
    public static boolean isSpotifyInstalled() {
        return SysApplication.getInstance().isPackageInstalled("com.spotify.music");
    }

    // check if already logged in
    public final boolean isLoggedIn() {
        return player != null && player.isLoggedIn();
    }

    private void postAuthEvent() {
        // Reports AUTH_OK whenever a player exists, whether or not it is logged in.
        EventBus.getDefault().post(new SpotifyEvent(player == null ? SpotifyEvent.EventType.AUTH_NG : SpotifyEvent.EventType.AUTH_OK));
    }

    //endregion

    //region - authentication

    // attempt autologin with access token
    public final boolean autoLogin() {
        // Returns true only when a login was started. With the Spotify app installed, it always
        // uses app mode; otherwise it needs a stored token whose saved mode is From_Web. For
        // example, with the app missing and a token stored in mode From_App, it returns false and
        // starts no login.
        accessToken = loadAccessToken();
        // check if native Spotify Player can be accessed
        if (isSpotifyInstalled()) {
            startLogin(AuthMode.MODE_FROM_APP);
            return true;
        } else { // check if access token exists and use web service
            if (hasAccessToken()) {
                if ("From_Web".equals(loadAccessTokenMode())) {
                    startLogin(AuthMode.MODE_FROM_WEB);
                    return true;
                }
            }
        }
        return false;
    }

    // Authentication starts here
    public final void startLogin(AuthMode authMode) {
        this.authMode = authMode;
        AuthenticationRequest.Builder builder = new AuthenticationRequest.Builder(this.clientId, AuthenticationResponse.Type.TOKEN, redirectUri);
        builder.setScopes(new String[]{"user-read-private", "playlist-read", "playlist-read-private", "streaming"});
        AuthenticationRequest request = builder.build();
        // The login result comes back to the activity under request code 103 as a TOKEN response.
        AuthenticationClient.openLoginActivity(activity, 103, request);
    }

    //endregion

    //region - initialisation & release

    public final void release() {
        // shutdown Spotify Player
        try {
            // Any exception is logged and skips the remaining steps, so instance may stay set.
            if (player != null && (!player.isShutdown())) {
                player.pause(this);
                player.removeConnectionStateCallback(this);
                player.removeNotificationCallback(this);
                player = null;
            }
            handler.removeCallbacks(timerTask);
            audioManager.abandonAudioFocus(focusListener);
            Spotify.destroyPlayer(this);
            instance = null;
        } catch (Exception ex) {
            Log.e("SpotifyMusic", "release - ex: " + ex);
        }
    }

    //endregion

    //region - playback control

    public final void togglePlayback() {
        // without a player only the auth state is reported
        if (player == null) {
            postAuthEvent();
            return;
        }
        // else proceed
        if (playing) {
            player.pause(this);
            playing = false;
            return;
        }
        player.resume(this);
        playing = true;
    }

    public final void pausePlayback() {
        if (player != null) {
            player.pause(this);
        }
        // The flag is cleared even when there is no player.
        playing = false;
    }

    public static String formatTime(long t) {
        // Minutes are not wrapped into hours: 125000 ms gives 2:05 and 3700000 ms gives 61:40.
        return String.format(Locale.US, "%d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(t),
                TimeUnit.MILLISECONDS.toSeconds(t) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(t))
        );
    }

    //endregion

    //region - connection state callback

    @Override
    public final void onLoggedIn() {
        String accessToken = this.accessToken;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        // Saves the accessToken field as it stands. The mode string is what autoLogin checks for
        // From_Web, and commit writes synchronously.
        editor.putString("spotifyAccessToken", accessToken);
        editor.putString("spotifyAccessTokenMode", authMode == AuthMode.MODE_FROM_APP ? "From_App" : "From_Web");
        editor.commit();
        EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.EventType.LOGIN_OK));
    }

    @Override
    public final void onLoggedOut() {
    }

    @Override
    public final void onLoginFailed(Error error) {
        EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.EventType.LOGIN_NG));
    }

    @Override
    public final void onTemporaryError() {
    }

    @Override
    public final void onConnectionMessage(String message) {
    }

    //endregion

    //region - player notification callback

    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onError(Error error) {
        Log.e("SpotifyMusic", "ERROR:" + error);
        // kSpErrorNotActiveDevice is ignored
        if (error == Error.kSpErrorNotActiveDevice) {
            return;
        }
        EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.EventType.AUTH_NG));
    }

    //endregion

    //region - Playback Event & Error

    @Override
    public final void onPlaybackEvent(PlayerEvent eventType) {
        switch (eventType) {
            case kSpPlaybackNotifyPlay:
                playing = true;
                // Repeated play events do not request focus again while it is held.
                if (focus != Focus.FOCUSED) {
                    audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
                break;
            case kSpPlaybackNotifyPause:
                playing = false;
                break;
            case kSpPlaybackNotifyTrackDelivered:
                // A delivered track is reported as the end of the playing context.
                EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.EventType.END_OF_CONTEXT));
                break;
            default:
        }
    }


    @Override
    public final void onPlaybackError(Error error) {
        EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.EventType.ERROR_PLAYBACK));
    }

    //endregion

    //region - spotify play time recording

    public final void scheduleUsageTimer() {
        // Drops any pending run first, so one tick is recorded 5 s after the latest call; the task
        // does not post itself again.
        handler.removeCallbacks(timerTask);
        handler.postDelayed(timerTask, 5000L);
    }

    //endregion

    //region - AuthenticationResponseHandling - access token

    private boolean hasAccessToken() {
        // False for both null and empty.
        return !TextUtils.isEmpty(accessToken);
    }

    private String loadAccessToken() {
        // The empty default makes hasAccessToken false when nothing is stored.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("spotifyAccessToken", "");
    }

    private String loadAccessTokenMode() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("spotifyAccessTokenMode", "");
    }

    //endregion

    //region - Auth mode & audio focus state

    public enum AuthMode {
        /**
         * onLoggedIn saves these in preferences as From_App or From_Web.
         */
        MODE_FROM_APP,
        MODE_FROM_WEB
    }

    enum Focus {
        /**
         * The starting value, before the focus listener reports any change.
         */
        NONE,
        NO_FOCUS_CAN_DUCK,
        NO_FOCUS_NO_DUCK,
        FOCUSED
    }

    //endregion

}
