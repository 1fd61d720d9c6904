/*
 * Network callback for a boost request that brings local state in line with the server's answer.
 * On success, a FanFeedBoostResult updates the heart balance, the target record, its comment, the
 * cached post and that post's top-fan list, then posts a boostSuccess event and tells the
 * listener. Any other success payload is reported as onFail. On failure it shows a toast chosen by
 * the error code and reports onFail, flagging a lack of stars when the result shows one.
 */
package mobi.quarador.music.standard.util;

import android.util.Log;
import android.widget.Toast;

import quarador.android.a810dishapatani.R;

import io.swagger.client.fanfeed.model.FanFeedBoostResult;
import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedCommentMeta;
import io.swagger.client.fanfeed.model.FanFeedUser;

import java.util.HashMap;
import java.util.List;

import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.model.FanFeedPostItem;
import mobi.quarador.music.standard.event.EventRecord;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;

import org.json.JSONObject;

final class BoostResponseHandler implements ResultCallback {
    final BoostRecord boostTarget;
    final BoostListener listener;
    final BoostController owner;

    BoostResponseHandler(BoostController controller, BoostRecord record, BoostListener listener) {
        this.owner = controller;
        this.boostTarget = record;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object o) {
        if (o instanceof FanFeedBoostResult) {
            FanFeedBoostResult boostResult = (FanFeedBoostResult) o;
            // Remaining stars are stored as hearts at ten per star, so 7 stars set 70 hearts.
            SysApplication.getInstance().heartManager.setHearts(boostResult.getRemainingStar() * 10);
            int superStarCount = boostResult.getSuperStarCount();
            // boostCount is a running total. A record at 5 that receives 3 super stars becomes 8,
            // and that total, not the 3, is written to the comment's user.
            boostTarget.boostCount += superStarCount;
            FanFeedComment comment = boostTarget.fanFeedComment;
            if (comment != null) {
                FanFeedUser user = comment.getUser();
                if (user != null) {
                    user.setSuperstarCount(boostTarget.boostCount);
                    // The self count in the comment meta changes only when the comment's author is
                    // the signed-in user.
                    if (user.getMemberAppProfileId() == SysApplication.userId) {
                        FanFeedCommentMeta meta = comment.getMeta();
                        if (meta != null) {
                            meta.setSelfSuperstarCount(boostTarget.boostCount);
                        }
                    }
                }
            }
            BoostRecord responseRecord = this.boostTarget;
            SysApplication app = SysApplication.getInstance();
            // Only a post the application already has is updated. A null lookup skips the post
            // bookkeeping but not the event or the listener.
            FanFeedPostItem post = app.getFanFeedPost(responseRecord.postId);
            if (post != null) {
                post.starCount = post.starCount + superStarCount;
                if (responseRecord.userId == SysApplication.userId) {
                    post.myStarCount += superStarCount;
                }
                List<BoostRecord> boostRecords = post.topFans;
                boolean found = false;
                // Top fans are matched by user id. The first match takes the new total and the
                // search stops.
                for (int i = 0; i < boostRecords.size(); i++) {
                    BoostRecord record = boostRecords.get(i);
                    if (record.userId == responseRecord.userId) {
                        found = true;
                        record.boostCount = responseRecord.boostCount;
                        break;
                    }
                }
                if (!found) {
                    // With no match, the response record itself is appended, so the list and this
                    // handler hold the same object.
                    boostRecords.add(responseRecord);
                }
                AppUtils.persistRecords(boostRecords, false);
            }
            org.greenrobot.eventbus.EventBus eventBus = org.greenrobot.eventbus.EventBus.getDefault();
            EventRecord event = new EventRecord(EventType.boostSuccess);
            event.payload = this.boostTarget;
            eventBus.post(event);
            if (this.listener != null) {
                this.listener.onBoostSuccess(superStarCount);
            }
        } else {
            if (this.listener != null) {
                this.listener.onStatusChanged(BoostStatus.onFail, null);
            }
        }
        // The flag is cleared after the listener callbacks, so it is still set while the listener
        // runs.
        this.owner.requesting = false;
    }

    @Override
    public final void onFailure(Object o) {
        // code stays -1 when the payload is null or fails to parse. optInt gives 0 when the error
        // key is missing.
        int code = -1;
        boolean success = false;
        if (o instanceof FanFeedBoostResult) {
            FanFeedBoostResult result = (FanFeedBoostResult) o;
            // A positive lack-of-stars value refreshes the hearts and sets success, and that flag
            // later adds isNoCredit=true to the listener's map. Otherwise the map stays null.
            if (result.getLackStar() > 0) {
                SysApplication.getInstance().heartManager.setHearts(result.getRemainingStar() * 10);
                success = true;
            }
        }
        if (o != null) {
            try {
                JSONObject json = new JSONObject(String.valueOf(o));
                code = json.optInt("error");
            } catch (Exception e) {
                Log.e(this.owner.logTag, "callBoostAPI json parser: ", e);
            }
        }
        // Only an error value of 140001 picks post_not_exist. Every other value, including -1 and
        // 0, shows the generic failure toast.
        if (code != 140001) {
            ToastUtil.makeText(SysApplication.getInstance(), R.string.BoostFailToast, Toast.LENGTH_SHORT).show();
        } else {
            ToastUtil.makeText(SysApplication.getInstance(), R.string.post_not_exist, Toast.LENGTH_SHORT).show();
        }
        // Here the flag is cleared before the listener is told, unlike in onSuccess.
        this.owner.requesting = false;
        if (this.listener != null) {
            HashMap<String, Object> hashMap = null;
            if (success) {
                hashMap = new HashMap<>();
                hashMap.put("isNoCredit", true);
            }
            this.listener.onStatusChanged(BoostStatus.onFail, hashMap);
        }
    }
}
