/*
 * Reduces the outcome of a bodiless call for the caller's ResultCallback: onSuccess(null) for a
 * success status, onFailure(null) for an error status or a network failure. The caller cannot tell
 * these causes apart, and no 401 renewal happens here.
 */
package mobi.quarador.music.api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class VoidCallback implements Callback<Void> {
    final MembershipApiManager manager;
    final ResultCallback callback;

    VoidCallback(MembershipApiManager apiManager, ResultCallback resultCallback) {
        manager = apiManager;
        callback = resultCallback;
    }

    @Override
    public final void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()) {
            if (callback != null)
                callback.onSuccess(null);
        } else {
            if (callback != null)
                callback.onFailure(null);
        }
    }

    @Override
    public final void onFailure(Call<Void> call, Throwable throwable) {
        if (callback != null)
            callback.onFailure(null);
    }
}
