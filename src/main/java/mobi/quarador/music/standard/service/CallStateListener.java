/*
 * Pauses the service's player when a call rings or goes off-hook and resumes it at idle, recording
 * the cause in service.callPauseState (1 ringing, 2 off-hook, 0 after resuming) and the music
 * volume in service.savedVolume.
 */
package mobi.quarador.music.standard.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import mobi.quarador.music.standard.util.audio.ArticonDetector;

final class CallStateListener extends PhoneStateListener {


    final MusicService service;

    CallStateListener(final MusicService service) {

        this.service = service;
    }

    @Override
    public final void onCallStateChanged(final int state, final String phoneNumber) {

        super.onCallStateChanged(state, phoneNumber);
        switch (state) {

            // idle: resume playback if a call paused it
            case TelephonyManager.CALL_STATE_IDLE:
                // Only a pause made here is undone; if playback was already stopped when the call
                // began, the state is neither 1 nor 2.
                if ((service.callPauseState != 1) && (service.callPauseState != 2)) {
                    break;
                }
                // A saved volume of 0 leaves playback paused, yet the state is still cleared.
                if (service.savedVolume > 0) {
                    service.togglePlayPause();
                }
                service.callPauseState = 0;
                return;
            // ringing
            case TelephonyManager.CALL_STATE_RINGING:
                ArticonDetector.getInstance();
                service.savedVolume = ArticonDetector.getMusicVolume(service.getApplicationContext());
                if (service.exoPlayer.isPlaying()) {
                    service.togglePlayPause();
                    service.callPauseState = 1;
                    return;
                }
                break;
            // off-hook
            case TelephonyManager.CALL_STATE_OFFHOOK:
                ArticonDetector.getInstance();
                service.savedVolume = ArticonDetector.getMusicVolume(service.getApplicationContext());
                // The != 1 check stops an answered incoming call, already paused while ringing,
                // from toggling playback back on.
                if ((service.exoPlayer != null) && (service.exoPlayer.isPlaying()) && (service.callPauseState != 1)) {
                    service.togglePlayPause();
                    service.callPauseState = 2;
                }
                break;
            default:
                break;
        }
    }
}
