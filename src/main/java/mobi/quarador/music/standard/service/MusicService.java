/*
 * Runs music playback as a started Android service. Intents arrive in onStartCommand and choose an
 * action, and playSong moves through the shared Playlist, picks a source and hands it to the
 * shared MusicExoPlayer or to Spotify. The source can be a decrypted bundled resource, a local
 * file, a web stream, a radio stream, a SoundCloud link or a Spotify track. The static
 * currentPlayer records which engine is active, and play-pause, resume and seek each branch on it.
 * ACTION_INIT has to come before playback, because initPlayback sets up the preferences editor,
 * the seek bar widgets, the call listener and the executor. Spotify login results return through
 * EventBus to onMessageEvent, which falls back to a preview or skips.
 */
package mobi.quarador.music.standard.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import quarador.android.a810dishapatani.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import mobi.quarador.music.aggregate.AggregateManager;
import mobi.quarador.music.aggregate.Constants;
import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.Playlist.SONG_TYPE;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.SpotifyEvent;
import mobi.quarador.music.standard.mainView.PlayPanelLayout;
import mobi.quarador.music.standard.mainView.SeekBarLayout;
import mobi.quarador.music.standard.stream.SoundCloudLinkResolver;
import mobi.quarador.music.standard.stream.SpotifyMusic;
import mobi.quarador.music.standard.util.AESDecrypt;
import mobi.quarador.music.standard.util.MusicExoPlayer;
import mobi.quarador.music.standard.util.PlaybackController;
import mobi.quarador.music.standard.util.PlaylistLoader;
import mobi.quarador.music.standard.util.ServiceActions;
import mobi.quarador.music.standard.util.amplitude.analytics.AnalyticsTracker;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.audio.ArticonDetector;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.signin.SignInDialogState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicService extends Service implements SeekBar.OnSeekBarChangeListener {

    MusicExoPlayer exoPlayer;
    /**
     * Static so the static helpers and other classes can read it through getCurrentPlayer. It
     * starts as NONE in onCreate, and a first play-pause then goes through playSong instead of
     * toggling.
     */
    private static MusicPlayer currentPlayer;
    MusicType musicType;
    int pendingFlag = 0;
    SeekBar seekBar;
    TextView currentTimeView, totalTimeView;
    SoundCloudLinkResolver soundCloudResolver;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private boolean shuffleEnabled = false;
    private int repeatMode = 0;
    /**
     * The decrypted mp3 of the last bundled song, or a local path for it. It is deleted before
     * each new song and on destroy, so decrypted copies do not pile up in the files directory.
     */
    private File cachedSongFile;
    /**
     * Created while the service is constructed, so progressUpdater and its reposts run on that
     * thread's looper.
     */
    Handler handler = new Handler();
    /**
     * Every start of this updater first removes any pending post, so at most one update chain runs
     * at a time.
     */
    private Runnable progressUpdater = new ProgressUpdater(this);
    int sessionCounter;
    private CallStateListener callStateListener;
    private TelephonyManager telephonyManager;
    /**
     * Single-threaded, so database updates queued by ACTION_UPDATE_DB run one after another. It
     * stays null until ACTION_INIT, and until then update requests are dropped.
     */
    private ExecutorService executor;
    /**
     * Makes the shuffle and repeat save, the player-stop call and the call-listener removal in
     * onDestroy happen at most once.
     */
    private boolean preferencesSaved = false;
    /**
     * Reused by showToast so repeated messages change one toast's text instead of stacking new
     * toasts.
     */
    private Toast toast;
    /** The music volume when a call came; CallStateListener resumes only if it was above 0. */
    int savedVolume;
    /** Why a call paused playback: 1 ringing, 2 off-hook, 0 not paused by a call. */
    int callPauseState;

    /**
     * Sends a HEAD request with 500 ms connect and read timeouts after downgrading a leading https
     * to http. Any 2xx or 3xx counts as reachable: 301 returns true, 404 returns false, and a
     * timeout or other IOException returns false.
     */
    public static boolean isUrlReachable(String url) {
        url = url.replaceFirst("^https", "http");
        int responseCode;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(500);
            connection.setReadTimeout(500);
            connection.setRequestMethod("HEAD");
            responseCode = connection.getResponseCode();
            Log.d("MusicService", "ping - responseCode: " + responseCode + ", url: " + url);
            connection.disconnect();
        } catch (IOException exception) {
            Log.e("MusicService", "IOException: " + exception);
            return false;
        }
        return 200 <= responseCode && responseCode <= 399;
    }

    /**
     * Gives whole minutes, then the leftover seconds padded to two digits. For example, 125000 ms
     * gives 2 minutes and 125 - 120 = 5 seconds, so "2:05". Minutes do not wrap into hours, so
     * 3725000 ms gives "62:05".
     */
    static String formatTime(long ms) {
        return String.format(Locale.US, "%d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(ms),
                TimeUnit.MILLISECONDS.toSeconds(ms) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms))
        );
    }

    private static void setCurrentPlayer(MusicPlayer player) {
        Log.d("MusicService", "setCurrentPlayer - player: " + player);
        currentPlayer = player;
    }

    public static MusicPlayer getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * Skips by the same path as a tap on the next button. With stopBeforeSkipping set, the
     * playlist is first marked as having a play error. Nothing happens if the next button has not
     * been created yet.
     */
    static void skipToNext(boolean stopBeforeSkipping) {
        if (stopBeforeSkipping) {
            Playlist.getInstance().setPlayError(true);
        }
        if (PlayPanelLayout.nextButton != null) {
            PlayPanelLayout.nextButton.performClick();
        }
    }

    /** A song whose stream cannot be had is skipped like a song that failed to play. */
    static void setStreamError(boolean error) {
        if (error) {
            skipToNext(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only through intents, never bound, so binders get no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        exoPlayer = MusicExoPlayer.instance;
        setCurrentPlayer(MusicPlayer.NONE);
        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initPlayback() {
        // Created here and not in onCreate, so ACTION_UPDATE_DB only runs work after
        // initialisation.
        executor = Executors.newSingleThreadExecutor();

        preferences = SysApplication.getInstance().settings.prefs;
        preferencesEditor = preferences.edit();
        shuffleEnabled = preferences.getBoolean("isShuffle", false);
        // The saved repeat mode is read with the current default of 0 as fallback. Both values are
        // written back in onDestroy.
        repeatMode = preferences.getInt("repeatFunction", repeatMode);
        // The widgets come from static fields of SeekBarLayout, so that layout has to exist before
        // ACTION_INIT or these stay null.
        seekBar = SeekBarLayout.seekBar;
        currentTimeView = SeekBarLayout.currentTimeView;
        totalTimeView = SeekBarLayout.totalTimeView;

        // The listener pauses playback on ringing or off-hook and restores it afterwards, using
        // savedVolume and callPauseState. It is unregistered in onDestroy.
        callStateListener = new CallStateListener(this);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(callStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);

        ArrayList<HashMap<String, Object>> playlist;
        if (shuffleEnabled) {
            playlist = PlaylistLoader.loadPlaylist();
            Collections.shuffle(playlist);
        } else playlist = PlaylistLoader.loadPlaylist();

        // Only the list's size is used below, and shuffling does not change it.
        int count = playlist.size();
        String selected = preferences.getString("selected_list", null);
        // On first run, every playlist entry is marked selected with "1". For example, 3 items
        // store ["1","1","1"]. An existing value is kept even if the playlist size has since
        // changed.
        if (selected == null) {
            String[] tabDisplay = new String[count];
            for (int i = 0; i < count; i++) {
                tabDisplay[i] = "1";
            }
            preferencesEditor.putString("selected_list", new Gson().toJson(tabDisplay));
            preferencesEditor.apply();
        }

        startService(new Intent(this, PreLaunchService.class));
        SysApplication.getInstance().initPending = false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * With no player yet, this starts the current song. Otherwise it toggles the active engine and
     * then reads its new state. The button shows "pause" while music plays and "play" while
     * paused.
     */
    final void togglePlayPause() {
        MusicPlayer player = getCurrentPlayer();
        if (player == MusicPlayer.NONE) {
            PlaybackController.updatePlayButton("pause");
            playSong(PLAY_DIR.NONE);
        } else if (player == MusicPlayer.EXO) {
            exoPlayer.toggleRelease(false);
            PlaybackController.updatePlayButton(exoPlayer.isPlaying() ? "pause" : "play");
            SysApplication.getInstance().playStateCallback.setPlaying(exoPlayer.isPlaying());
        } else if (player == MusicPlayer.SPOTIFY) {
            SpotifyMusic.getShared().togglePlayback();
            PlaybackController.updatePlayButton(SpotifyMusic.getShared().playing ? "pause" : "play");
            SysApplication.getInstance().playStateCallback.setPlaying(SpotifyMusic.getShared().playing);
        }
        PlaybackController.getInstance().notifyMusicInfo();
    }

    private void showSyncMessage() {
        // Shows a sync prompt when online or a no-internet message when offline. In both cases it
        // marks the sync as requested.
        if (Playlist.getInstance().needsSync()) {
            Toast toast = SysApplication.getInstance().isNetworkAvailable()
                    ? ToastUtil.makeText(this, R.string.sync_now_msg, Toast.LENGTH_LONG)
                    : ToastUtil.makeText(this, R.string.err_no_internet, Toast.LENGTH_LONG);
            toast.show();
            Playlist.getInstance().syncRequested = true;
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d("MusicService", "Intent==" + intent);
        // A sticky service restarted by the system can receive a null intent. Then there is
        // nothing to do, so the service stops.
        if (intent == null) {
            stopSelf();
        } else {
            try {
                String action = intent.getAction();
                // Each action is handled on the calling thread, and any exception from a handler
                // is logged so a bad intent does not end the service.
                if (action.equals(ServiceActions.ACTION_INIT)) {
                    initPlayback();
                } else if (action.equals(ServiceActions.ACTION_PLAY_PAUSE)) {
                    showSyncMessage();
                    togglePlayPause();
                } else if (action.equals(ServiceActions.ACTION_PLAY_UP)) {
                    playSong(PLAY_DIR.UP);
                    PlaybackController.getInstance().notifyMusicInfo();
                } else if (action.equals(ServiceActions.ACTION_PLAY_DOWN)) {
                    playSong(PLAY_DIR.DOWN);
                    PlaybackController.getInstance().notifyMusicInfo();
                } else if (action.equals(ServiceActions.ACTION_PLAY_ASSIGNED)) {
                    playSong(PLAY_DIR.ASSIGNED);
                    PlaybackController.getInstance().notifyMusicInfo();
                } else if (action.equals(ServiceActions.ACTION_PLAY)) {
                    playSong(PLAY_DIR.NONE);
                    PlaybackController.getInstance().notifyMusicInfo();
                } else if (action.equals(ServiceActions.ACTION_UPDATE_DB)) {
                    if (executor != null) {
                        // Runs on the single executor thread, off the thread that delivers
                        // intents.
                        executor.execute(MusicService::runAggregateUpdate);
                    }
                } else if (action.equals(ServiceActions.ACTION_STOP) || action.equals(ServiceActions.ACTION_CLOSE)) {
                    stopSelf();
                } else if (action.equals(ServiceActions.ACTION_RESUME)) {
                    resumePlayback();
                } else {
                    // ACTION_START and any action not matched above end here. They move the
                    // service to the foreground with the playback notification before autoplay is
                    // considered.
                    Notification notification = PlaybackController.getInstance().buildNotification(this);
                    startForeground(PlaybackController.NOTIFICATION_ID, notification);
                    PlaybackController.getInstance().notificationEnabled = true;

                    // MUSIC_SERVICE_AUDIO_ACTION is a start sent while the music service setting
                    // is on.
                    if (intent.getAction().equals(ServiceActions.ACTION_START)
                            || intent.getAction().equals(ServiceActions.MUSIC_SERVICE_AUDIO_ACTION)) {
                        // Autoplay needs three things: playback not blocked, no "articonStopMusic"
                        // extra set to true, and play-on-start switched on.
                        if (!SysApplication.getInstance().playbackBlocked &&
                                !intent.getBooleanExtra("articonStopMusic", false) &&
                                SysApplication.switchPlayOnStart) {
                            if (ArticonDetector.getInstance().isMuted(this)) {
                                resumePlayback();
                            } else {
                                // Toggles only when not already playing, so a repeated start does
                                // not pause the music.
                                boolean isPlaying = Playlist.getInstance().state == Playlist.STATE_PLAYING;
                                if (!isPlaying) {
                                    togglePlayPause();
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("MusicService", "onStartCommand - Exception: " + ex);
            }
        }
        // Asks the system to recreate the service after killing it. Such a restart can deliver the
        // null intent handled above.
        return START_STICKY;
    }

    private static void runAggregateUpdate() {
        AggregateManager.saveNewDbData();
    }

    /**
     * With no player yet, this only records pendingPlay and reports not playing. Otherwise it
     * toggles the active engine just as togglePlayPause does. Unlike togglePlayPause, the button
     * is always set to "play".
     */
    private void resumePlayback() {
        MusicPlayer player = getCurrentPlayer();
        if (player == MusicPlayer.NONE) {
            SysApplication.getInstance().playStateCallback.setPlaying(false);
            SysApplication.getInstance().pendingPlay = true;
        } else if (player == MusicPlayer.EXO) {
            exoPlayer.toggleRelease(false);
            SysApplication.getInstance().playStateCallback.setPlaying(exoPlayer.isPlaying());
        } else if (player == MusicPlayer.SPOTIFY) {
            SpotifyMusic.getShared().togglePlayback();
            SysApplication.getInstance().playStateCallback.setPlaying(SpotifyMusic.getShared().playing);
        }
        PlaybackController.updatePlayButton("play");
        PlaybackController.getInstance().notifyMusicInfo();
    }

    private void cancelNotifications() {
        Object object = getSystemService(NOTIFICATION_SERVICE);
        if (object instanceof NotificationManager) {
            PlaybackController.getInstance().cancelNotification();
            ((NotificationManager) object).cancelAll();
        }
    }

    private void deleteCachedFile() {
        if (cachedSongFile != null && cachedSongFile.exists()) {
            cachedSongFile.delete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelNotifications();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            SysApplication application = SysApplication.getInstance();
            try {
                // Finishes each activity the application registered, so stopping the service also
                // closes the app's screens. A failure while doing so is logged and the rest of the
                // cleanup still runs.
                for (Activity activity : application.listeners) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            } catch (Exception ex) {
                Log.e(SysApplication.TAG, "ParseException: " + ex);
            }

            deleteCachedFile();
            SysApplication.getInstance().musicServiceRunning = false;
            PlaybackController.getInstance().notificationEnabled = false;

            exoPlayer.release();

            handler.removeCallbacks(progressUpdater);
            executor.shutdown();
            stopForeground(true);
            // Commit is synchronous, so the settings are written before the process may go away.
            if (!preferencesSaved) {
                preferencesSaved = true;
                preferencesEditor.putBoolean("isShuffle", shuffleEnabled);
                preferencesEditor.putInt("repeatFunction", repeatMode);
                preferencesEditor.commit();
                if (SysApplication.getInstance().isNetworkAvailable()) {
                    EscapeXApi.sendPlayerStop(null);
                }
                // Stops call-state callbacks so the listener no longer reaches into this destroyed
                // service.
                telephonyManager.listen(callStateListener,
                        PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception ex) {
            Log.e("MusicService", "onDestroy - Exception: " + ex);
        }
    }

    /**
     * The app's own player is released first so two engines never play at once. It returns false
     * without other changes when Spotify has no player object. On success, the service switches to
     * Spotify, takes over the seek bar, announces the song change and restarts progress updates
     * after one second.
     */
    private boolean playSpotifyTrack(String uri) {
        exoPlayer.release();
        SpotifyMusic music = SpotifyMusic.getShared();
        boolean ok;
        if (music.player == null) {
            ok = false;
        } else {
            music.player.playUri(music, uri, 0, 0);
            ok = true;
        }
        if (ok) {
            setCurrentPlayer(MusicPlayer.SPOTIFY);
            seekBar.setOnSeekBarChangeListener(this);
            sendBroadcast(new Intent(getPackageName() + ServiceActions.ACTION_SONG_CHANGED));
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(progressUpdater, 1000);
            PlaybackController.updatePlayButton("pause");
            SysApplication.getInstance().playStateCallback.setPlaying(true);
            SpotifyMusic.getShared().scheduleUsageTimer();
            AmplitudeTracker.setUserProperty("PTS_Type", "full");
            AmplitudeTracker.setUserProperty("Spotify_Premium", Playlist.getInstance().getSongTitle());
            AnalyticsTracker.getInstance().flush();
        }
        return ok;
    }

    /**
     * Delivered on the main thread. This is where the autoLogin branch of playSong continues after
     * the login attempt ends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SpotifyEvent spotifyEvent) {
        SpotifyEvent.EventType type = spotifyEvent.type;
        Log.d("MusicService", "onSpotifyLoginEvent - type: " + type);
        switch (type) {
            case LOGIN_OK:
            case AUTH_OK:
                // After a successful login or auth, full playback of the current track is tried
                // again, and the song is skipped as failed if that still does not start.
                if (!playSpotifyTrack(Playlist.getInstance().getUri())) {
                    skipToNext(true);
                }
                break;
            case LOGIN_NG:
            case AUTH_NG:
                // After a failed login or auth, the track's preview is played instead, and the
                // song is skipped as failed if there is no preview URL.
                if (!startSpotifyPreview(Playlist.getInstance().getPreviewUrl())) {
                    skipToNext(true);
                }
                break;
            case END_OF_CONTEXT:
                // The track ended normally, so the skip does not mark a play error.
                skipToNext(false);
                break;
            case ERROR_PLAYBACK:
                skipToNext(true);
                break;
            default:
                break;
        }
    }

    /**
     * Plays the preview URL through the app's own player. It returns false only for an empty or
     * null URL.
     */
    private boolean startSpotifyPreview(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        setCurrentPlayer(MusicPlayer.EXO);
        exoPlayer.sourceUrl = url;
        prepareCurrentSong();
        // Set after prepareCurrentSong because that method resets playingType to NONE. Setting it
        // earlier would be overwritten.
        exoPlayer.playingType = MusicExoPlayer.PlayingType.SPOTIFY_PREVIEW;
        if (exoPlayer.mediaPlayer != null) {
            float volume = exoPlayer.getVolume();
            // Fades in to the current volume after 100 ms. When the volume is 0 there is nothing
            // to fade.
            if (volume != 0.0F) {
                exoPlayer.handler.postDelayed(new MusicExoPlayer.FadeIn(exoPlayer, volume), 100L);
            }
        }
        SysApplication.getInstance().playStateCallback.setPlaying(true);
        SpotifyMusic.getShared().scheduleUsageTimer();

        SpotifyMusic.getShared().previewCount++;
        Log.d("MusicService", "previewCount = " + SpotifyMusic.getShared().previewCount);
        // Sign-in prompts go out on the 3rd, 7th and 23rd preview, as counts 1, 2 and 3. For
        // example, the 7th preview posts a state with count 2. No prompt is posted once
        // SignInDialogState.dropped is set.
        if (SpotifyMusic.getShared().previewCount == 3 ||
                SpotifyMusic.getShared().previewCount == 7 ||
                SpotifyMusic.getShared().previewCount == 23) {
            SignInDialogState state = new SignInDialogState();
            switch (SpotifyMusic.getShared().previewCount) {
                case 3:
                    state.count = 1;
                    break;
                case 7:
                    state.count = 2;
                    break;
                case 23:
                    state.count = 3;
                    break;
                default:
                    break;
            }
            if (!SignInDialogState.dropped) {
                EventBus.getDefault().post(state);
            }
        }

        AmplitudeTracker.setUserProperty("PTS_Type", "preview");
        AmplitudeTracker.setUserProperty("Spotify_Preview", Playlist.getInstance().getSongTitle());
        AnalyticsTracker.getInstance().flush();

        return true;
    }

    /**
     * Stops whatever plays, moves in the playlist as direction says, and then picks a source by
     * song type. Spotify, SoundCloud, pending-action and offline cases return early and either
     * play or skip by their own paths. All other cases fall through to prepareCurrentSong.
     */
    private void playSong(PLAY_DIR direction) {
        disableNotifyWait();
        deleteCachedFile();

        // Wait for pause
        if (exoPlayer.isPlaying()) {
            exoPlayer.toggleRelease(true);
            PlaybackController.updatePlayButton("play");
        }
        if (SpotifyMusic.getShared().playing) {
            SpotifyMusic.getShared().pausePlayback();
            PlaybackController.updatePlayButton("play");
        }
        try {
            // Blocks the calling thread for 200 ms, which gives the pause above time to take
            // effect before the next source is set.
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            Log.e("MusicService", "InterruptedException - ex: " + ex);
        }

        Log.d("MusicService", "playSong - dir: " + direction);

        // Only moveToCurrent (NONE) and moveDown (DOWN) report whether the new item is a video
        // URL. After UP and ASSIGNED this stays false.
        boolean isVideoUrl = false;
        switch (direction) {
            case NONE:
                isVideoUrl = Playlist.getInstance().moveToCurrent();
                break;
            case UP:
                Playlist.getInstance().moveUp();
                break;
            case DOWN:
                isVideoUrl = Playlist.getInstance().moveDown();
                break;
            case ASSIGNED:
                Playlist.getInstance().moveToAssigned();
                break;
            default:
                break;
        }

        SONG_TYPE songType = Playlist.getInstance().getSongType();
        // A pending action on the new item replaces playback. The action runs, and no source is
        // prepared.
        if (Playlist.getInstance().hasPendingAction()) {
            SysApplication.getInstance().playStateCallback.setPlaying(true);
            PlaybackController.updatePlayButton("play");
            Playlist.getInstance().runPendingAction();
            return;
        }

        // The app's own player and a seekable song are the defaults, and the branches below change
        // them when needed.
        setCurrentPlayer(MusicPlayer.EXO);
        musicType = MusicType.BASIC;
        if (songType == SONG_TYPE.SONG_TYPE_ID) {
            int songId = Playlist.getInstance().getSongResId();
            if (songId != -1) {
                // Bundled songs are decrypted once into the files directory under their resource
                // entry name plus ".mp3". Later plays reuse the file unless deleteCachedFile
                // removed it. With songId -1, sourceUrl keeps its previous value.
                String filename = getResources().getResourceEntryName(songId) + ".mp3";
                String filePath = getFilesDir() + "/" + filename;
                cachedSongFile = new File(filePath);
                if (!cachedSongFile.exists()) {
                    AESDecrypt.getInstance().decrypt(songId);
                }
                String url = Uri.fromFile(new File(filePath)).toString();
                exoPlayer.sourceUrl = url;
            }
        } else if (songType == SONG_TYPE.SONG_TYPE_URI) {
            String contentType = Playlist.getInstance().getUriType();
            String contentUrl = Playlist.getInstance().getUri();
            if (PlaylistItem.CONTENT_SPOTIFY.equals(contentType)) {
                // Tries full playback, then an automatic login whose result arrives in
                // onMessageEvent, then the preview, and only then skips as failed. It returns in
                // every case because each path starts its own playback.
                if (playSpotifyTrack(contentUrl)) {
                    // login and play
                } else if (SpotifyMusic.getShared().autoLogin()) {
                    // wait login complete by onSpotifyLoginEvent
                } else if (startSpotifyPreview(Playlist.getInstance().getPreviewUrl())) {
                    // preview
                } else {
                    skipToNext(true);
                }
                return;
            } else if (PlaylistItem.CONTENT_RADIO.equals(contentType)) {
                if (!SysApplication.getInstance().isNetworkAvailable()) {
                    showToast(getString(R.string.err_no_internet));
                    skipToNext(true);
                    return;
                }
                // RADIO makes onStopTrackingTouch ignore seeks, and the time labels show "0"
                // because a stream has no length.
                musicType = MusicType.RADIO;

                currentTimeView.setText("0");
                totalTimeView.setText("0");
                seekBar.setProgress(0);
                exoPlayer.sourceUrl = contentUrl;
                PlaybackController.updatePlayButton("pause");
            } else if (Constants.isSoundCloudUrl(contentUrl)) {
                // A SoundCloud video item is left unplayed here.
                if (isVideoUrl) {
                    return;
                }

                if (exoPlayer.isPlaying()) {
                    exoPlayer.toggleRelease(false);
                    PlaybackController.updatePlayButton("play");
                }

                if (SysApplication.getInstance().isNetworkAvailable()) {
                    // The stream URL is resolved in the background by StreamUrlTask, which is
                    // given this service. Without a network the song is skipped as failed.
                    new StreamUrlTask(this).execute(contentUrl);
                } else {
                    showToast(getString(R.string.err_no_internet));
                    skipToNext(true);
                }
                return;
            } else {
                String url;
                if (contentUrl.startsWith("http://") ||
                        contentUrl.startsWith("https://")) {
                    // Web items play their stored stream URL. If that URL is empty, sourceUrl
                    // keeps its previous value.
                    url = Playlist.getInstance().getStreamUrl();
                    if (!TextUtils.isEmpty(url)) {
                        url = Uri.parse(url).toString();
                        exoPlayer.sourceUrl = url;
                    }
                } else {
                    url = Uri.fromFile(new File(contentUrl)).toString();
                    exoPlayer.sourceUrl = url;
                }
            }
        }

        // Video items stop at this point. The player is paused, the button shows "play" and
        // progress updates stop, so nothing is prepared.
        if (isVideoUrl) {
            if (exoPlayer.isPlaying()) {
                exoPlayer.toggleRelease(false);
            }
            PlaybackController.updatePlayButton("play");
            handler.removeCallbacks(progressUpdater);
            return;
        }

        prepareCurrentSong();
    }

    private void showToast(String msg) {
        try {
            // On the first call toast is still null, so this throws and the catch builds the
            // toast. Later calls reuse it and only change its text.
            toast.getView().isShown();
            toast.setText(msg);
        } catch (Exception e) {
            Log.e("MusicService", "Exception: " + e);
            toast = ToastUtil.makeText(getApplicationContext(), msg,
                    Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * Starts the song whose sourceUrl was already set. It installs the end-of-song listener,
     * resets playingType to NONE so callers needing another type must set it afterwards, and
     * restarts progress updates after one second.
     */
    final void prepareCurrentSong() {
        exoPlayer.playingListener = new SongEndListener(this);
        exoPlayer.toggleRelease(true);

        // initiate variables & widgets for song
        exoPlayer.playingType = MusicExoPlayer.PlayingType.NONE;
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setOnSeekBarChangeListener(this);
        }

        currentTimeView.setText(formatTime(0));

        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 1000);
        SysApplication.getInstance().playStateCallback.setPlaying(true);

        // Stores the current song's lyrics id so that other screens reading preferences can show
        // its lyrics.
        preferencesEditor.putInt("lyrics", Playlist.getInstance().getLyricsId());
        preferencesEditor.apply();

        // The action is the package name with the suffix appended, so receivers must listen for
        // that full string.
        sendBroadcast(new Intent(getPackageName() + ServiceActions.ACTION_SONG_CHANGED));
        PlaybackController.updatePlayButton("pause");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Progress updates pause while the user drags, so the updater does not move the thumb
        // under the finger.
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressUpdater);
        if (currentPlayer == MusicPlayer.EXO) {
            if (musicType != MusicType.RADIO) {
                int progress = seekBar.getProgress();
                if (exoPlayer.mediaPlayer != null) {
                    // The bar's progress goes straight to seekTo, so the bar's scale must match
                    // the player's position units.
                    exoPlayer.mediaPlayer.seekTo(progress);
                }
            }
        } else if (currentPlayer == MusicPlayer.SPOTIFY) {
            int position = seekBar.getProgress();
            // A position of 0 is sent to Spotify as 1.
            if (position == 0) position = 1;
            SpotifyMusic music = SpotifyMusic.getShared();
            if (music.player != null) {
                music.player.seekToPosition(music, position);
            }
        }
        // Updates resume one second after the seek, including when no seek was made, for example
        // on radio.
        handler.postDelayed(progressUpdater, 1000);
    }

    private void disableNotifyWait() {
        // A local broadcast, so only receivers registered in this process get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("notify_enable_wait")
                        .putExtra("enabled", false));
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only at running-critical are the notifications dropped, and playback itself keeps going.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            cancelNotifications();
        }
    }

    /**
     * Which player MusicService is using: none yet, the app's own (MusicExoPlayer) or Spotify's.
     */
    public enum MusicPlayer {
        NONE,
        EXO,
        SPOTIFY
    }

    /**
     * A song, which has a length and can be sought in, or a radio stream, which has neither.
     */
    enum MusicType {
        BASIC,
        RADIO
    }

    /**
     * Where MusicService moves in the playlist before playing: nowhere (the current song), to the
     * previous or the next song, or to the song another app asked for.
     */
    enum PLAY_DIR {
        NONE,
        UP,
        DOWN,
        ASSIGNED
    }
}
