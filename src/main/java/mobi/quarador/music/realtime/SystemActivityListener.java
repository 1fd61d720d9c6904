/*
 * A PubNub subscribe callback. Any message on a channel whose name starts with "SYSTEM_ACTIVITY-"
 * becomes an ActivityEvent with EventType.refresh, posted on the default EventBus. Messages on
 * other channels are ignored, and the payload itself is never read, so the message content does
 * not matter.
 */
package mobi.quarador.music.realtime;

import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import mobi.quarador.music.standard.event.ActivityEvent;
import mobi.quarador.music.standard.event.EventType;

import org.greenrobot.eventbus.EventBus;

/**
 * Hears the user's SYSTEM_ACTIVITY channel: a message there means new activity, so the Action tab
 * is told to refresh.
 */
final class SystemActivityListener extends SubscribeCallback {
    @Override
    public void message(PubNub pubNub, PNMessageResult message) {
        if (message.getChannel().startsWith("SYSTEM_ACTIVITY-")) {
            EventBus.getDefault().post(new ActivityEvent(EventType.refresh));
        }
    }
}
