/*
 * Fetches inbox messages filtered by label and marks messages read, using inbox/v1 requests run on
 * an io thread with results delivered on the main thread. It follows the same re-authorization
 * scheme as FeedApi, with a single lazily created message service and the error handling written
 * inline in handleFailure. Only a 401 status is turned into an exception here, so other error
 * statuses complete as successes.
 */
package mobi.quarador.music.api;

import android.annotation.SuppressLint;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.swagger.client.ApiException;
import io.swagger.client.inbox.api.InboxMessageApi;
import io.swagger.client.inbox.model.InboxGetMessagesResponse;
import io.swagger.client.inbox.model.InboxMessage;
import io.swagger.client.inbox.model.InboxResponse;
import io.swagger.client.inbox.model.InboxUpdatedLabel;

import java.net.SocketTimeoutException;
import java.util.Collections;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;
import mobi.quarador.music.standard.event.AuthStateEvent;
import mobi.quarador.music.standard.util.ListJoiner;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;
import retrofit2.Retrofit;

final class InboxApi {

    private Retrofit retrofit;
    private InboxMessageApi messageApi;

    InboxApi() {
        reset();
    }

    /**
     * Rebuilds the client for base url B/inbox/v1/ with the token ApiCenter holds now and drops
     * the cached service, so the next getMessageApi builds it from the new client. Called by the
     * constructor and before each retry after re-authorization.
     */
    final void reset() {
        String token = ApiCenter.getInstance().getAccessToken();
        retrofit = new Retrofit.Builder()
                .baseUrl(String.format("%s/inbox/v1/", ApiUrls.getBaseUrl()))
                .addConverterFactory(SysApplication.getConverterFactory())
                .client(SysApplication.getInstance().createHttpClient(token)).build();
        messageApi = null;
    }

    /**
     * Created from the current client on first use after each reset.
     */
    private InboxMessageApi getMessageApi() {
        if (messageApi == null) {
            messageApi = retrofit.create(InboxMessageApi.class);
        }
        return messageApi;
    }

    private static void notifyFailure(ResultCallback callback, Object result) {
        if (callback != null) {
            callback.onFailure(result);
        }
    }

    /*
     * Runs the api call on an io thread and delivers the result on the main thread.
     * On 401 the user is re-authorized and the given callback retries the call.
     */
    @SuppressLint("CheckResult")
    private void runAsync(final ResultCallback callback, final ApiCall apiCall,
                                 final ApiCallback failureCallback) {

        // The Disposable is dropped, so a started request cannot be cancelled; success and error
        // handling both run on the main thread.
        Observable.create((ObservableOnSubscribe<Object>) e -> runApi(apiCall, e)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> deliverSuccess(callback, o),
                        throwable -> handleFailure(callback, failureCallback, throwable));
    }

    private static void runApi(ApiCall call, ObservableEmitter<Object> emitter) throws Exception {
        // obtain api response
        Object response = call.doApi();
        // A null body becomes "" because RxJava 2 rejects null items; since checkUnauthorized
        // ignores non-401 errors and Retrofit gives a null body for any non-2xx response, such a
        // response reaches onSuccess as an empty string.
        if (response == null) {
            response = "";
        }
        // pass success result to next thread level
        emitter.onNext(response);
        emitter.onComplete();
    }

    private void deliverSuccess(ResultCallback callback, Object response) throws Exception {
        // return result to original caller
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    private void handleFailure(ResultCallback callback, ApiCallback successCallback,
                               Throwable throwable) throws Exception  {
        int errorCode;
        boolean isApiException = throwable instanceof ApiException;

        if (isApiException) {
            ApiException apiError = (ApiException) throwable;
            errorCode = apiError.getCode();
        } else if (throwable instanceof SocketTimeoutException) {
            Log.e("ApiInbox", "Server Timeout");
            // 999 is a local timeout marker, reported below as a new ApiException(999, "Server
            // Timeout").
            errorCode = 999;
        } else {
            Log.e("ApiInbox", "getErrorCode: ", throwable);
            errorCode = -1;
        }

        boolean executeRetry = false;

        switch (errorCode) {
            case 401:
                executeRetry = true;
                break;
            case 999:
                notifyFailure(callback, new ApiException(errorCode, "Server Timeout"));
                break;
            default:
                // Failures that are neither ApiException nor timeout reach onFailure with null.
                notifyFailure(callback, isApiException ? (ApiException) throwable : null);
                break;
        }

        if (executeRetry) {
            // Failure of re-authorization goes to the original callback's onFailure; the retry
            // action arrives as successCallback from runAsync.
            ApiCallback failureCallback = o -> deliverFailure(callback, o);
            // no authorization, but callback handles retry... retry api call
            ApiCenter.getInstance().addCallback(new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The client must be rebuilt with the fresh token before the retry, or the
                    // retry would reuse the old one.
                    reset();
                    if (successCallback != null) {
                        successCallback.onCallBack(result);
                    }
                    EventBus.getDefault().post(new AuthStateEvent(true));
                }

                @Override
                public void onFailure(Object result) {
                    if (failureCallback != null) {
                        failureCallback.onCallBack(result);
                    }
                    EventBus.getDefault().post(new AuthStateEvent(false));
                }
            });
        }
    }

    private void deliverFailure(ResultCallback callback, Object o) {
        // return result to original caller
        notifyFailure(callback, o);
    }

    /**
     * Unlike FeedApi's checkUnauthorized, only 401 becomes an exception; any other status returns
     * normally.
     */
    private static void checkUnauthorized(Response response) throws ApiException {
        // hijacking the exception mechanism
        if (response.code() == 401) {
            throw new ApiException(401, "Unauthorized");
        }
    }

    final void getActivityMessages(final int page, final int size, final ResultCallback callback) {
        // After re-authorization the retry lambda calls getActivityMessages again with the same
        // page and size.
        runAsync(callback, () -> fetchActivityMessages(page, size),
                o -> deliverActivityMessages(page, size, callback, o));
    }

    private Object fetchActivityMessages(int page, int size) throws Exception {
        Response<InboxGetMessagesResponse> response = getMessageApi().getMessages(SysApplication.shortPackageName,
                ListJoiner.join(Collections.singletonList(InboxMessage.LabelsEnum.ACTIVITY.getValue())), page, size).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverActivityMessages(int page, int size, ResultCallback callback, Object o) {
        // retry callback
        getActivityMessages(page, size, callback);
    }

    final void getBoostMessages(final int page, final int size, final ResultCallback callback) {
        runAsync(callback, () -> fetchBoostMessages(page, size),
                o -> deliverBoostMessages(page, size, callback, o));
    }

    private Object fetchBoostMessages(int page, int size) throws Exception {
        Response<InboxGetMessagesResponse> response = getMessageApi().getMessages(SysApplication.shortPackageName,
                ListJoiner.join(Collections.singletonList(InboxMessage.LabelsEnum.BOOST.getValue())), page, size).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverBoostMessages(int page, int size, ResultCallback callback, Object o) {
        // retry callback
        getBoostMessages(page, size, callback);
    }

    final void markRead(long messageId, ResultCallback callback) {
        // Follows the same retry scheme, resending the same messageId after re-authorization.
        runAsync(callback, () -> fetchMarkRead(messageId), o -> deliverMarkRead(messageId, callback, o));
    }

    private Object fetchMarkRead(long messageId) throws Exception {
        Response<InboxResponse> response = getMessageApi().updateMessageLabels(SysApplication.shortPackageName,
                messageId, new InboxUpdatedLabel().addLabelsItem(InboxUpdatedLabel.LabelsEnum.READ)).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverMarkRead(long messageId, ResultCallback callback, Object o) {
        // retry callback
        markRead(messageId, callback);
    }
}
