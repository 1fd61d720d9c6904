/*
 * Handles the answer to a service ticket request and settles every callback queued by
 * createServiceTicket. A successful answer with a ticket stores it, resets the API clients built
 * from the old ticket and records the login type. Its content then sets the subject id, old
 * account, artist flag and converted package name, and a member AccountEvent is posted. A 417
 * opens LoginProgressActivity with the error body for account migration and leaves the queued
 * callbacks waiting. Other statuses and network failures fail them.
 */
package mobi.quarador.music.api;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.tracking.Property;

import io.swagger.client.ApiException;
import io.swagger.client.membership.model.ServiceTicket;
import io.swagger.client.membership.model.ServiceTicketContent;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.account.AccountEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

final class ServiceTicketCallback implements Callback<ServiceTicket> {
    final MembershipApiManager manager;
    final LoginType loginType;

    ServiceTicketCallback(MembershipApiManager apiManager, LoginType type) {
        manager = apiManager;
        loginType = type;
    }

    @Override
    public final void onResponse(Call<ServiceTicket> call, Response<ServiceTicket> response) {
        // Records true for any HTTP answer, error statuses included; only a network failure
        // records false.
        SysApplication.getInstance().tracker.track("SystemJWTResult", new Property().setResult(true));
        if (response.isSuccessful()) {
            final MembershipApiManager apiManager = manager;
            final LoginType type = loginType;
            final ServiceTicket serviceTicket = response.body();
            // A successful status with no body fails every waiting callback with code 0 and clears
            // the list.
            if (serviceTicket == null) {
                if (apiManager.callbacks != null) {
                    synchronized (apiManager.callbacks) {
                        for (ResultCallback cb : apiManager.callbacks) {
                            cb.onFailure(new ApiException(0, "createServiceTicket"));
                        }
                        apiManager.callbacks.clear();
                    }
                }
            } else {
                final String ticket = serviceTicket.getTicket();
                final ServiceTicketContent content = serviceTicket.getContent();
                // An empty ticket leaves the current ticket and login type unchanged, but the
                // content below is still applied.
                if (!TextUtils.isEmpty(ticket)) {
                    apiManager.ticket = ticket;
                    // A new ticket invalidates every API client built with the old one
                    final ApiCenter center = ApiCenter.getInstance();
                    // Each API is reset only if it has been created. membershipApi may be this
                    // manager, whose resetApis then builds its client with the ticket just set.
                    if (center.feedApi != null) {
                        center.feedApi.reset();
                    }
                    if (center.membershipApi != null) {
                        center.membershipApi.resetApis();
                    }
                    if (center.inboxApi != null) {
                        center.inboxApi.reset();
                    }
                    if (center.fanFeedApi != null) {
                        center.fanFeedApi.resetApi();
                    }
                    final SharedPreferences.Editor ticketEditor =
                            PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext()).edit();
                    ticketEditor.putString("Pref_Ticket", ticket);
                    // apply writes in the background, unlike the commits below; the in-memory
                    // field already holds the ticket.
                    ticketEditor.apply();
                    apiManager.loginType = type;
                    MembershipApiManager.saveLastLoginType(type);
                }
                final Long sub = content.getSub();
                final List<String> permissions = content.getPermissions();
                final String packageName = content.getPackageName();
                final String oldAccount = content.getOldAccount();
                // Precondition: the content and its sub must be present, since both are
                // dereferenced.
                SysApplication.getInstance().setSubjectId(sub.longValue());
                apiManager.oldAccount = oldAccount;
                final SharedPreferences.Editor accountEditor =
                        PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext()).edit();
                accountEditor.putString("Pref_Old_Account", oldAccount);
                // The ticket's permissions name the member's role.
                final boolean isArtist = permissions != null && permissions.contains("artist");
                // For example, permissions ["listener", "artist"] store true, while null or a list
                // without "artist" stores false. UpdateMemberCallback reads this flag back.
                accountEditor.putBoolean("mstcIsArtist", isArtist);
                accountEditor.commit();
                SysApplication.getInstance().updateArtistState(isArtist, manager.activity);
                apiManager.convertedPackageName = packageName;
                final SharedPreferences.Editor packageEditor =
                        PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext()).edit();
                packageEditor.putString("Pref_Converted_Package_Name", packageName);
                packageEditor.commit();
                // Callbacks hear of success before the AccountEvent is posted, so a retried call
                // can start before subscribers see the login.
                if (apiManager.callbacks != null) {
                    synchronized (apiManager.callbacks) {
                        for (ResultCallback cb : apiManager.callbacks) {
                            cb.onSuccess(serviceTicket);
                        }
                        apiManager.callbacks.clear();
                    }
                }
                // A missing isNew counts as an existing member.
                final boolean isNew = serviceTicket.getContent().getIsNew() != null
                        ? serviceTicket.getContent().getIsNew().booleanValue() : false;
                final AccountEvent event = new AccountEvent();
                event.isNewMember = isNew;
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
            // Both branches above clear the list, so this loop reaches only callbacks queued after
            // they ran.
            if (manager.callbacks != null) {
                synchronized (manager.callbacks) {
                    for (ResultCallback cb : manager.callbacks) {
                        cb.onSuccess(response.body());
                    }
                    manager.callbacks.clear();
                }
            }
        } else {
            // A 417 records the login type as a ticket would, so the next login attempt uses the
            // same provider.
            if (response.code() == 417) {
                // 417: start the account migration with the error body
                manager.loginType = this.loginType;
                MembershipApiManager.saveLastLoginType(this.loginType);

                try {
                    // Reading the body or starting the activity can throw. The error is only
                    // logged, and the callbacks remain queued.
                    String errorResponse = response.errorBody().string();
                    final Intent intent = new Intent(manager.activity, LoginProgressActivity.class);
                    intent.putExtra("MigrationInput", errorResponse);
                    manager.activity.startActivity(intent);
                } catch (Exception ex) {
                    Log.e("ApiMembership", "doLoginGetOldAccount -417- ex: " + ex);
                }
            } else {
                // Each waiting callback gets an ApiException carrying the HTTP status, for example
                // 500.
                if (manager.callbacks != null) {
                    synchronized (manager.callbacks) {
                        for (ResultCallback cb : manager.callbacks) {
                            cb.onFailure(new ApiException(response.code(), "createServiceTicket"));
                        }
                        manager.callbacks.clear();
                    }
                }
            }

        }
    }

    @Override
    public final void onFailure(Call<ServiceTicket> call, Throwable th) {
        // Every waiting callback fails with code 0 and the list is cleared, so a later
        // createServiceTicket starts with an empty queue.
        SysApplication.getInstance().tracker.track("SystemJWTResult", new Property().setResult(false));
        if (manager.callbacks != null){
            synchronized (manager.callbacks) {
                for (ResultCallback cb : manager.callbacks) {
                    cb.onFailure(new ApiException(0, "createServiceTicket"));
                }
                manager.callbacks.clear();
            }
        }
    }
}
