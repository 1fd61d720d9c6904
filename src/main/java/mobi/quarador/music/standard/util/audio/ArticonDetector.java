/*
 * Static helpers that read the device audio state through AudioManager and start MusicService with
 * its audio action when the app's music toggle is enabled. The singleton instance holds no state;
 * every method is static and takes the Context it needs.
 */
package mobi.quarador.music.standard.util.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.util.ServiceActions;

public final class ArticonDetector {
    private static ArticonDetector instance = new ArticonDetector();


    public static ArticonDetector getInstance() {
        return instance;
    }

    private ArticonDetector() {

    }

    /**
     * Whether the ringer is set to silent or vibrate.
     */
    public static boolean isSilentOrVibrate(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int am_rm = am.getRingerMode();

        // Silent and vibrate both return true; normal ringer mode and any other value fall through
        // to false.
        switch (am_rm) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                return true;
        }

        return false;
    }

    public static boolean isMuted(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Compares the raw music-stream volume index, not a percentage, so only a volume of
        // exactly zero counts as muted.
        return manager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    public static int getMusicVolume(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void startMusicServiceIfEnabled(Context context) {
        // When the toggle is off nothing is sent, so the service is neither started nor given the
        // action.
        if(SysApplication.getInstance().musicServiceToggle.isEnabled()) {
            Intent intent = new Intent(context, MusicService.class);
            intent.setAction(ServiceActions.MUSIC_SERVICE_AUDIO_ACTION);
            context.startService(intent);
        }
    }
}
