/*
 * Accepts a call's outcome and discards it: both the response and the failure handler do nothing.
 */
package mobi.quarador.music.escapexAPI;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ActivityReadCallback implements Callback<String> {
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
    }
}
