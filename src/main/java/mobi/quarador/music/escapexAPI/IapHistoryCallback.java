/*
 * Turns the purchase-history reply into an ApiCallback result. A non-empty body is decrypted with
 * ParamCipher and passed to onSuccess, while an empty body, a decryption error or a transport
 * failure each reach onFailure with a fixed message.
 */
package mobi.quarador.music.escapexAPI;

import android.text.TextUtils;
import android.util.Log;

import mobi.quarador.music.standard.crypto.ParamCipher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class IapHistoryCallback implements Callback<String> {
    /**
     * May be null. Every use is guarded, so a null callback leaves only the failure log as a
     * visible effect.
     */
    final ApiCallback callback;

    public IapHistoryCallback(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        String resp_result = response.body();
        if (!TextUtils.isEmpty(resp_result)) {
            try {
                String decryptedData = ParamCipher.decrypt(resp_result);
                if (callback != null)
                    callback.onSuccess(decryptedData);
            } catch (Exception e) {
                // Decryption errors are reported as "Decode Fail" without the exception details.
                if (callback != null)
                    callback.onFailure("Decode Fail");
            }
        } else {
            if (callback != null)
                callback.onFailure("getPurchaseHistory Failed - result is empty");
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // The transport error is logged without its Throwable, and the caller gets only a fixed
        // message.
        Log.e("EscapexAPI", "getPurchaseHistory - onFailure");
        if (callback != null)
            callback.onFailure("getPurchaseHistory onFailure");
    }
}
