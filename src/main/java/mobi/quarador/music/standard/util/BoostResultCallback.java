/*
 * Applies the server's answer to a boost. A success lowers the heart balance by the deducted
 * amount and adds starCount to the record. When the post is cached, it also updates the post's
 * superstar count, the current user's boosted count and the post's boost list, which is saved. It
 * then posts a BoostCountEvent and reports success. Any other reply runs onFailure, which only
 * clears boostRunning and reports onFail.
 */
package mobi.quarador.music.standard.util;

import io.swagger.client.feed.model.FeedPostMe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import mobi.quarador.music.escapexAPI.ApiCallback;
import mobi.quarador.music.escapexAPI.model.BoostResult;
import mobi.quarador.music.standard.application.HeartManager;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.model.FeedPostItem;
import mobi.quarador.music.standard.event.BoostCountEvent;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;

 /**
  * Result of the boost API call. Both outcomes clear boostRunning, so a later boost can start.
  */
 final class BoostResultCallback implements  ApiCallback {
    final BoostManager owner;
    final int starCount;
    final BoostRecord boostRecord;
    final BoostListener listener;

    BoostResultCallback( BoostManager  manager,  int  starCount,  BoostRecord  boostRecord,  BoostListener  listener) {
        this.owner = manager;
        this.starCount = starCount;
        this.boostRecord = boostRecord;
        this.listener = listener;
    }

    @Override
    public final void onFailure( Object  object) {
        // The flag is cleared before the listener hears of the failure, so the listener can start
        // a new boost right away.
        this.owner.boostRunning = false;
        if ( this.listener != null) {
            this.listener.onStatusChanged(BoostStatus.onFail,  null);
        }
    }

    @Override
    public final void onSuccess( Object  object) {
        BoostResult  boostResult;
        // Any response that is not a BoostResult, including null, is treated as an error.
        if (!(object instanceof BoostResult)) {
            this.onFailure(null);
            return;
        }
        boostResult = (BoostResult)object;
        // The hearts the server took come off the balance.
        HeartManager hearts = SysApplication.getInstance().heartManager;
        // The deduction comes from the server's deductedStar, not from starCount; for example,
        // deductedStar 3 takes a balance of 500 down to 470.
        hearts.setHearts(hearts.getHearts() - boostResult.deductedStar * 10);
        // starCount is the amount added. For example, count 3 boosted by 5 becomes 8. The post's
        // superstar count gets the same +5.
        this.boostRecord.boostCount = this.boostRecord.boostCount + this.starCount;
         BoostRecord  record = this.boostRecord;
        int  amount = this.starCount;
         // If the post isn't cached, only the store, the record and the event are updated.
         FeedPostItem  feedPost = SysApplication.getInstance().getFeedPost( record.postId);
        if (feedPost != null) {
            // The post's total grows by the same amount as the record; for example, 20 plus 5
            // gives 25.
            feedPost.setSuperstarCount( feedPost.getSuperstarCount().intValue() + amount);
            // Only the current user's own boost changes feedPost.me.
            if ( record.userId == SysApplication.userId) {
                if (feedPost.getMe() == null) {
                     FeedPostMe  feedPostMe = new  FeedPostMe();
                    // A new FeedPostMe starts at the amount just boosted.
                    feedPostMe.setBoosted( this.starCount);
                    feedPost.setMe( feedPostMe);
                } else {
                    // The user's own total grows by the amount; for example, boosted 2 plus 5
                    // gives 7.
                    feedPost.getMe().setBoosted( feedPost.getMe().getBoosted().intValue() + amount);
                }
            }
             List<BoostRecord>  list = feedPost.getBoostRecords();
            // Used as a yes/no flag: 0 means no entry for this user was found, and 1 means one was
            // updated.
            int  found = 0;
            if (list != null) {
                // Update the existing record of this user, if any
                Iterator<BoostRecord> iterator = list.iterator();
                while (iterator.hasNext()) {
                     BoostRecord  existing = iterator.next();
                    if (existing.userId == record.userId) {
                        // An existing entry for the same user takes the new total rather than
                        // adding again, so each user stays listed once.
                        existing.boostCount = record.boostCount;
                        found = 1;
                        break;
                    }
                }
            } else {
                list = new  ArrayList<>();
                // The new list is stored on the post itself, so the record appended below stays
                // attached to it.
                feedPost.boostRecords = list;
            }
            // A user not yet listed, or a null list, gets this record appended.
            if (found == 0) {
                // The same record object is added, not a copy, so later changes to its boostCount
                // also show in the list.
                list.add(record);
            }
            AppUtils.persistRecords( list, true);
            // Raised only when a cached post changed; a post that is not cached leaves it as it
            // was.
            NotzzFragment.needsRefresh = true;
        }
        // The event carries the new total, not the amount just added.
        EventBus.getDefault().post(new  BoostCountEvent( this.boostRecord.postId,  this.boostRecord.userId,  this.boostRecord.boostCount));
        // The flag is cleared before onBoostSuccess, so the listener may start another boost.
        this.owner.boostRunning = false;
        if ( this.listener != null) {
            this.listener.onBoostSuccess( this.starCount);
        }
    }
}
