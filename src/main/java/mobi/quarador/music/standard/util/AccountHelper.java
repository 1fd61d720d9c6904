/*
 * Reads one string from the application's default SharedPreferences. The label and the member code
 * return that same value, so all three getters always agree.
 */
package mobi.quarador.music.standard.util;

import android.preference.PreferenceManager;

import mobi.quarador.music.standard.application.SysApplication;

/**
 * The member's account on the EscapeX server: the old account that the service ticket names,
 * stored by ServiceTicketCallback.
 */
public final class AccountHelper {
    public static final AccountHelper INSTANCE = new AccountHelper();
    static final String PREF_ACCOUNT = "Pref_Old_Account";

    private AccountHelper() {
    }

    public String getUserAccount() {
        // Read fresh on each call; an empty string comes back when nothing has been stored.
        return PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext()).getString(PREF_ACCOUNT, "");
    }

    /** How the member is labelled on the fan board: their account. */
    public String getLabel() {
        return getUserAccount();
    }

    /** The member's code as the drawer's feedback form sends it: their account. */
    public String getMemberCode() {
        return getUserAccount();
    }
}
