/*
 * Handles the answer to a member profile update and always ends by posting the AccountEvent
 * created by updateMemberMe. Success caches nickname and icon, refreshes the tracking user
 * properties and reapplies the artist flag stored at login. A 401 renews the ticket and resends
 * the same request. Other statuses toast the server message and also post a separate failed event.
 */
package mobi.quarador.music.api;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.tracking.TrackingSession;

import quarador.android.a810dishapatani.R;

import io.swagger.client.membership.model.MemberMe;
import io.swagger.client.membership.model.UpdateMemberMe;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.AccountHelper;
import mobi.quarador.music.standard.util.account.AccountEvent;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class UpdateMemberCallback implements Callback<MemberMe> {
    final MembershipApiManager manager;
    final Activity activity;
    final AccountEvent accountEvent;
    final UpdateMemberMe updateRequest;

    UpdateMemberCallback(MembershipApiManager apiManager, Activity loggedIn,
                         AccountEvent event, UpdateMemberMe request) {
        manager = apiManager;
        activity = loggedIn;
        accountEvent = event;
        updateRequest = request;
    }

    @Override
    public final void onResponse(Call<MemberMe> call, Response<MemberMe> response) {
        if (response.isSuccessful()) {
            final MemberMe me = response.body();

            // Null or empty fields are stored as "", so both keys always reflect this answer.
            final String nickName = TextUtils.isEmpty(me.getNickName()) ? "" : me.getNickName();
            final String icon = TextUtils.isEmpty(me.getPicture()) ? "" : me.getPicture();
            final SharedPreferences.Editor editor =
                    SysApplication.getInstance().settings.prefs.edit();
            editor.putString("myNickName", nickName);
            editor.putString("myIcon", icon);
            editor.commit();
            TrackingSession.getInstance().accountId = AccountHelper.INSTANCE.getUserAccount();
            TrackingSession.getInstance().nickName = nickName;
            TrackingSession.getInstance().userId = String.valueOf(SysApplication.userId);
            SysApplication.getInstance().tracker.updateUserProperties();

            // The flag comes from the last ticket response, not from this answer.
            final boolean isArtist = SysApplication.getInstance().settings.prefs.getBoolean("mstcIsArtist", false);
            SysApplication.getInstance().updateArtistState(isArtist, activity);

            // iconUpdated is set on every success, whether or not the request changed the icon.
            accountEvent.success = true;
            accountEvent.iconUpdated = true;
        } else {
            if (response.code() == 401) {
                // The original event is still posted below with success false; the retry creates
                // and posts its own event.
                ApiCenter.getInstance().refreshServiceTicket(new UpdateMemberRetryCallback(this));
            } else {
                ApiErrorInfo info = null;
                try {
                    info = manager.responseConverter.convert(response.errorBody());
                } catch (Exception e) {
                    info = new ApiErrorInfo(
                            SysApplication.getInstance().getString(R.string.err_login_server_fail));
                }
                final String value = info.message;
                ToastUtil.makeText(SysApplication.getInstance().getApplicationContext(),
                        value, Toast.LENGTH_LONG).show();

                // For any request that carries an icon value, the event reports the icon as not
                // updated.
                if (updateRequest.getUserIcon() != null
                        || !TextUtils.isEmpty(updateRequest.getUserIcon())) {
                    accountEvent.iconUpdated = false;
                }

                // On this path two events are posted: this failed one first, then accountEvent
                // with success false.
                AccountEvent event2 = new AccountEvent();
                event2.failed = true;
                org.greenrobot.eventbus.EventBus.getDefault().post(event2);
            }
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(accountEvent);
    }

    @Override
    public final void onFailure(Call<MemberMe> call, Throwable th) {
        // A network failure posts only the original event, still marked unsuccessful, and shows no
        // toast.
        org.greenrobot.eventbus.EventBus.getDefault().post(accountEvent);
    }
}
