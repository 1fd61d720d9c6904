/*
 * Once the ticket is renewed, resends the stored update request through updateMemberMe, which
 * makes a new event and callback. A failed renewal posts only a failed AccountEvent.
 */
package mobi.quarador.music.api;

import mobi.quarador.music.standard.util.account.AccountEvent;

final class UpdateMemberRetryCallback implements ResultCallback {
    final UpdateMemberCallback parent;

    UpdateMemberRetryCallback(UpdateMemberCallback updateMemberCallback) {
        parent = updateMemberCallback;
    }

    @Override
    public final void onSuccess(Object obj) {
        parent.manager.updateMemberMe(parent.updateRequest, parent.activity);
    }

    @Override
    public final void onFailure(Object obj) {
        AccountEvent event = new AccountEvent();
        event.failed = true;
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
