/*
 * Adapts the reply to a purchase product-list request for an ApiCallback. Non-empty bodies are
 * decrypted and handed to onSuccess. Empty bodies, undecryptable bodies and transport errors each
 * become a distinct fixed message passed to onFailure.
 */
package mobi.quarador.music.escapexAPI;

import android.text.TextUtils;
import android.util.Log;

import mobi.quarador.music.standard.crypto.ParamCipher;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PurchaseProductListCallback implements Callback<String> {
    /**
     * Can be null, because each branch checks it before calling it.
     */
    final ApiCallback callback;

    public PurchaseProductListCallback(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        String responseBody = response.body();
        // Retrofit gives a null body for non-2xx replies, so error statuses take the empty-result
        // branch.
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                String decryptedData = ParamCipher.decrypt(responseBody);
                if (callback != null)
                    callback.onSuccess(decryptedData);
            } catch (Exception e) {
                // The decrypted text is not inspected here, so only a decryption exception counts
                // as a decode failure.
                if (callback != null)
                    callback.onFailure("Decode Fail");
            }
        } else {
            if (callback != null)
                callback.onFailure("getPurchaseProductList Failed - result is empty");
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // The Throwable is not passed on; the caller sees only the fixed failure string.
        Log.e("EscapexAPI", "getPurchaseProductList - onFailure");
        if (callback != null)
            callback.onFailure("getPurchaseProductList onFailure");
    }
}
