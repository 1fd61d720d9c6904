/*
 * Handles the response to the member profile read. A returned profile is cached in the app
 * settings as nickname and icon. A 401 renews the service ticket and reads again through
 * MemberReadRetryCallback. Any other error shows the server's message in a toast and posts a
 * failed AccountEvent. The profile listener is notified after every response and network failure,
 * including the 401 path before the retry has finished.
 */
package mobi.quarador.music.api;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import quarador.android.a810dishapatani.R;

import io.swagger.client.membership.model.MemberMe;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.account.AccountEvent;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class MemberReadCallback implements Callback<MemberMe> {
    final MembershipApiManager manager;

    MemberReadCallback(MembershipApiManager apiManager) {
        manager = apiManager;
    }

    @Override
    public final void onResponse(Call<MemberMe> call, Response<MemberMe> response) {
        final MemberMe me = response.body();
        if (me != null) {
            // Null or empty fields are stored as "", so both keys are always overwritten and never
            // left over from an earlier read.
            final String nickName = TextUtils.isEmpty(me.getNickName()) ? "" : me.getNickName();
            final String icon = TextUtils.isEmpty(me.getPicture()) ? "" : me.getPicture();
            final SharedPreferences.Editor editor =
                    SysApplication.getInstance().settings.prefs.edit();
            editor.putString("myNickName", nickName);
            editor.putString("myIcon", icon);
            editor.commit();
        } else if (response.code() == 401) {
            ApiCenter.getInstance().refreshServiceTicket(new MemberReadRetryCallback(this));
        } else {
            try {
                ApiErrorInfo info = null;
                try {
                    // The converter is set whenever the Retrofit client is built, which the read's
                    // API getter ensures. A body it cannot parse falls back to the generic
                    // server-failure string.
                    info = manager.responseConverter.convert(response.errorBody());
                } catch (Exception e) {
                    info = new ApiErrorInfo(
                            SysApplication.getInstance().getString(R.string.err_login_server_fail));
                }
                final String value = info.message;
                ToastUtil.makeText(SysApplication.getInstance().getApplicationContext(),
                        value, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("ApiMembership", "doReadMemberMe - ex: " + e);
            }

            AccountEvent event = new AccountEvent();
            event.failed = true;
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
        SysApplication.getInstance().notifyProfileListener(SysApplication.getInstance().profileListener, null);
    }

    @Override
    public final void onFailure(Call<MemberMe> call, Throwable th) {
        AccountEvent event = new AccountEvent();
        event.failed = true;
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
        SysApplication.getInstance().notifyProfileListener(SysApplication.getInstance().profileListener, null);
    }
}
