/*
 * After renewal, success repeats the upload-link request with a fresh authorization header and the
 * saved arguments. Failure reports the saved 401 response through handleUploadError.
 */
package mobi.quarador.music.api;

import retrofit2.Response;

final class UploadLinkRetryCallback implements ResultCallback {
    final UploadLinkCallback parent;
    final Response response;

    UploadLinkRetryCallback(UploadLinkCallback uploadLinkCallback, Response response) {
        parent = uploadLinkCallback;
        this.response = response;
    }

    @Override
    public final void onSuccess(Object obj) {
        parent.manager.getMemberMeUploadLink(MembershipApiManager.getAuthorizationHeader(),
                parent.contentType, parent.uploadBody, parent.callback);
    }

    @Override
    public final void onFailure(Object obj) {
        parent.handleUploadError(response);
    }
}
