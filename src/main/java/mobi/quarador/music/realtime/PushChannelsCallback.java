/*
 * A PubNub callback that only logs a failed push registration under the RealTimeMessageUtil tag.
 * Success is ignored, the result object is never read, and nothing is retried.
 */
package mobi.quarador.music.realtime;

import android.util.Log;

import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;

/**
 * Logs the outcome of registering this device for push on the user's channels.
 */
final class PushChannelsCallback extends PNCallback<PNPushAddChannelResult> {
    @Override
    public void onResponse(PNPushAddChannelResult result, PNStatus status) {
        if (status.isError()) {
            Log.e("RealTimeMessageUtil", "push channels not registered");
        }
    }
}
