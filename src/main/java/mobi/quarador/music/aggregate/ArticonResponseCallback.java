/*
 * OkHttp callback for the sticker-pack request. The body is decrypted with ParamCipher, parsed as
 * JSON, and, when "response" is true, the "list" strings are copied into a new list. That list is
 * handed to ArticonManager on the main thread. Network failures, parse errors and false answers
 * are only logged, so the manager keeps its previous packs.
 */
package mobi.quarador.music.aggregate;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.quarador.music.standard.crypto.ParamCipher;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reads the /EMS/ialist answer ({"response":true,"list":[packs]}, through ParamCipher) into the
 * manager, on the main thread. A failure leaves the packs as they were.
 */
public final class ArticonResponseCallback implements Callback {
    private final ArticonManager manager;

    public ArticonResponseCallback(ArticonManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Nothing is retried here; the previous allowed packs stay in force.
        Log.e("ArticonResponseCallback", "onFailure: " + e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so it is taken as a whole string before decryption.
        String body = response.body().string();
        try {
            JSONObject answer = new JSONObject(ParamCipher.decrypt(body));
            // optBoolean yields false when the key is missing or not boolean, so such answers
            // change nothing.
            if (answer.optBoolean("response")) {
                // getJSONArray throws when "list" is missing, and that lands in the catch below.
                JSONArray list = answer.getJSONArray("list");
                List<String> packs = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    packs.add(list.getString(i));
                }
                // The list is built on the delivering thread, then posted to the main looper so
                // setAllowedPacks and its listener run on the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> manager.setAllowedPacks(packs));
            }
        } catch (Exception e) {
            Log.e("ArticonResponseCallback", "onResponse: " + e);
        }
    }
}
