/*
 * After a ticket renewal, success repeats the member read with a fresh callback. Failure only
 * posts a failed AccountEvent and does not notify the profile listener again.
 */
package mobi.quarador.music.api;

import mobi.quarador.music.standard.util.account.AccountEvent;

final class MemberReadRetryCallback implements ResultCallback {
    final MemberReadCallback parent;

    MemberReadRetryCallback(MemberReadCallback memberReadCallback) {
        parent = memberReadCallback;
    }

    @Override
    public final void onSuccess(Object obj) {
        parent.manager.readMemberMe();
    }

    @Override
    public final void onFailure(Object obj) {
        AccountEvent event = new AccountEvent();
        event.failed = true;
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
