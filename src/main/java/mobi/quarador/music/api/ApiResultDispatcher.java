/*
 * Adapts a ticket renewal result for runAsync's 401 handling: a renewed ticket rebuilds the
 * membership clients and reruns the failed call, and a failed renewal reports to the caller.
 * Either way, an AuthStateEvent tells subscribers the outcome.
 */
package mobi.quarador.music.api;

import mobi.quarador.music.standard.event.AuthStateEvent;

final class ApiResultDispatcher implements ResultCallback {
    final MembershipApiManager manager;
    final ApiCallback successCallback;
    final ApiCallback failureCallback;

    ApiResultDispatcher(MembershipApiManager apiManager, ApiCallback retry,
                        ApiCallback failure) {
        manager = apiManager;
        successCallback = retry;
        failureCallback = failure;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Runs before the retry so that the rerun call uses clients built with the new ticket.
        manager.resetApis();
        if (successCallback != null) {
            successCallback.onCallBack(obj);
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new AuthStateEvent(true));
    }

    @Override
    public final void onFailure(Object obj) {
        if (failureCallback != null) {
            failureCallback.onCallBack(obj);
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new AuthStateEvent(false));
    }
}
