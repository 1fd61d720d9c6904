/*
 * The content type and body are kept so UploadLinkRetryCallback can resend the request with a new
 * authorization header. The callback may be null, in which case errors are only toasted.
 */
package mobi.quarador.music.api;

import android.widget.Toast;

import quarador.android.a810dishapatani.R;

import io.swagger.client.membership.model.Body1;
import io.swagger.client.membership.model.MemberMeUploadLink;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks for an upload link. A 401 renews the ticket and requests again, and other errors, a
 * network failure too, show a toast and fail the callback with ApiErrorInfo.
 */
final class UploadLinkCallback implements Callback<MemberMeUploadLink> {
    final MembershipApiManager manager;
    final ResultCallback callback;
    final String contentType;
    final Body1 uploadBody;

    UploadLinkCallback(MembershipApiManager apiManager, ResultCallback resultCallback,
                       String type, Body1 body) {
        manager = apiManager;
        callback = resultCallback;
        contentType = type;
        uploadBody = body;
    }

    /**
     * Also used by UploadLinkRetryCallback when renewal fails, with the saved 401 response. A body
     * the converter cannot read falls back to the generic server-failure message, and the caller
     * gets the same ApiErrorInfo that was toasted.
     */
    final void handleUploadError(Response<MemberMeUploadLink> response) {
        ApiErrorInfo info = null;
        try {
            // responseConverter is set when the client is built, which the API getter in
            // getMemberMeUploadLink ensures.
            info = manager.responseConverter.convert(response.errorBody());
        } catch (Exception e) {
            info = new ApiErrorInfo(SysApplication.getInstance().getString(R.string.err_login_server_fail));
        }
        final String value = info.message;
        ToastUtil.makeText(SysApplication.getInstance().getApplicationContext(), value, Toast.LENGTH_LONG).show();

        if (callback != null)
            callback.onFailure(info);
    }

    @Override
    public final void onResponse(Call<MemberMeUploadLink> call,
                                 Response<MemberMeUploadLink> response) {
        // The body alone decides success, so a successful status with no body falls into the error
        // branch.
        final MemberMeUploadLink link = response.body();
        if (link != null) {
            if (callback != null)
                callback.onSuccess(link);
        } else {
            // The 401 response is handed to the retry so that a failed renewal can still report
            // it.
            if (response.code() == 401) {
                ApiCenter.getInstance().refreshServiceTicket(new UploadLinkRetryCallback(this, response));
            } else {
                handleUploadError(response);
            }
        }
    }

    @Override
    public final void onFailure(Call<MemberMeUploadLink> call, Throwable th) {
        // A network failure shows a toast and fails the callback with the same message.
        ToastUtil.makeText(SysApplication.getInstance().getApplicationContext(),
                SysApplication.getInstance().getString(R.string.Live_Streaming_No_Internet), Toast.LENGTH_LONG).show();

        if (callback != null)
            callback.onFailure(new ApiErrorInfo(SysApplication.getInstance().getString(R.string.Live_Streaming_No_Internet)));
    }
}
