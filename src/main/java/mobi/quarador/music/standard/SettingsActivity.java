/*
 * Shows four switches. Each switch is set from its current value before its listener is attached,
 * and every later flip is saved to the default preferences. The first three also write
 * SysApplication's static flags, which readSwitches fills from the same keys when the app starts.
 * The music service switch only saves its key, and its initial state comes from
 * MusicServiceToggle.isEnabled.
 */
package mobi.quarador.music.standard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * The user's settings: music and video playing on start, notifications, and the music service.
 * Each switch is saved in the default preferences and takes effect at once.
 */
public class SettingsActivity extends BaseActivity {
    /** The music service's setting, read by MusicServiceToggle. */
    static final String KEY_MUSIC_SERVICE = "musicServiceEnabled";

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // This is the same store that SysApplication keeps in settings.prefs, so readSwitches sees
        // these writes on the next start.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        bind(R.id.switchPlayOnStart, SysApplication.switchPlayOnStart, (button, on) -> {
            SysApplication.switchPlayOnStart = on;
            this.prefs.edit().putBoolean(SysApplication.KEY_PLAY_ON_START, on).apply();
        });
        bind(R.id.switchVideoPlayOnStart, SysApplication.switchVideoPlayOnStart, (button, on) -> {
            SysApplication.switchVideoPlayOnStart = on;
            this.prefs.edit().putBoolean(SysApplication.KEY_VIDEO_PLAY_ON_START, on).apply();
        });
        bind(R.id.switchAllNotification, SysApplication.switchAllNotification, (button, on) -> {
            SysApplication.switchAllNotification = on;
            this.prefs.edit().putBoolean(SysApplication.KEY_ALL_NOTIFICATION, on).apply();
        });
        // This switch writes no static flag; whatever reads KEY_MUSIC_SERVICE decides what the
        // change does.
        bind(R.id.switchMusicService, SysApplication.getInstance().musicServiceToggle.isEnabled(),
                (button, on) -> this.prefs.edit().putBoolean(KEY_MUSIC_SERVICE, on).apply());
    }

    private void bind(int id, boolean on, CompoundButton.OnCheckedChangeListener listener) {
        // The cast throws if the view at the id is not a CompoundButton.
        CompoundButton button = (CompoundButton) findViewById(id);
        // setChecked runs before the listener is attached, so showing the stored value does not
        // trigger a save.
        button.setChecked(on);
        button.setOnCheckedChangeListener(listener);
    }
}
