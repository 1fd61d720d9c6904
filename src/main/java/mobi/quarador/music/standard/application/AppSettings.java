/*
 * Holds one SharedPreferences reference, which is null until SysApplication.onCreate assigns the
 * default preferences.
 */
package mobi.quarador.music.standard.application;

import android.content.SharedPreferences;

/**
 * The app's preferences, set up by SysApplication.
 */
public final class AppSettings {
    public SharedPreferences prefs;
}
