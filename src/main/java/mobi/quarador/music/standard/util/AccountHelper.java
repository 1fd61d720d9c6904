package mobi.quarador.music.standard.util;

import android.preference.PreferenceManager;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * The signed-in user's account on the EscapeX server, stored by the sign-in. Empty for a guest.
 */
public final class AccountHelper {
    public static final AccountHelper INSTANCE = new AccountHelper();
    static final String PREF_ACCOUNT = "Pref_Account";

    private AccountHelper() {
    }

    public String getUserAccount() {
        return PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext()).getString(PREF_ACCOUNT, "");
    }

    public void setUserAccount(String account) {
        PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext()).edit().putString(PREF_ACCOUNT, account).apply();
    }
}
