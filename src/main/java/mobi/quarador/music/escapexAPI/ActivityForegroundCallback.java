/*
 * Reports the round-trip time of the foreground request as a "SystemRtt" tracking event with
 * endpoint "/foreground", from both the success path and the failure path.
 */
package mobi.quarador.music.escapexAPI;

import com.tracking.Property;

import mobi.quarador.music.standard.application.SysApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ActivityForegroundCallback implements Callback<String> {
    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (response.raw() != null) {
            // The timestamps come from OkHttp's raw response, so a request sent at 1000 ms and
            // answered at 1250 ms gives 250. Results that are zero or negative are not tracked.
            long rtt = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
            if (rtt > 0L) {
                SysApplication.getInstance().tracker.track("SystemRtt",
                        new Property().put("endpoint", "/foreground").put("rtt", Long.valueOf(rtt)));
            }
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // On failure, -1 means the network was up and -2 means it was down. The exception message
        // is attached.
        int rtt = SysApplication.getInstance().isNetworkAvailable() ? -1 : -2;

        SysApplication.getInstance().tracker.track("SystemRtt",
                new Property().put("endpoint", "/foreground").put("rtt", Integer.valueOf(rtt))
                        .put("errMsg", t.getMessage()));
    }
}
