/*
 * Reacts to audio focus changes for Spotify playback by recording the focus state on SpotifyMusic.
 * It pauses on any loss and resumes on regain only if a loss had caused the pause. Every pause or
 * resume also updates the play button, the music info notification and the app's play state
 * callback.
 */
package mobi.quarador.music.standard.stream;

import android.media.AudioManager;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.PlaybackController;

/**
 * AudioFocusChangeListener which handles Focus duck & loss (Spotify related only).
 */
final class SpotifyAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final SpotifyMusic music;

    SpotifyAudioFocusListener(SpotifyMusic music) {
        this.music = music;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                music.focus = SpotifyMusic.Focus.FOCUSED;
                // The flag is cleared even when playback was already running, so one loss allows
                // at most one automatic resume.
                if (this.music.resumeOnFocusGain) {
                    if (!this.music.playing) {
                        SpotifyMusic.getShared().togglePlayback();
                        PlaybackController.updatePlayButton("pause");
                        PlaybackController.getInstance().notifyMusicInfo();
                        SysApplication.getInstance().playStateCallback.setPlaying(true);
                    }
                    this.music.resumeOnFocusGain = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                music.focus = SpotifyMusic.Focus.NO_FOCUS_CAN_DUCK;
                // A duckable loss pauses playback just like a full loss; the volume is not
                // lowered.
                pauseForFocusLoss();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS:
                music.focus = SpotifyMusic.Focus.NO_FOCUS_NO_DUCK;
                pauseForFocusLoss();
                break;
            default:
        }
    }

    private void pauseForFocusLoss() {
        if (music.playing) {
            // togglePlayback pauses here because playing is true.
            SpotifyMusic.getShared().togglePlayback();
            PlaybackController.updatePlayButton("play");
            PlaybackController.getInstance().notifyMusicInfo();
            SysApplication.getInstance().playStateCallback.setPlaying(false);
            // Set only when this pause happened, so a pause the user made is not undone on regain.
            music.resumeOnFocusGain = true;
        }
    }

}
