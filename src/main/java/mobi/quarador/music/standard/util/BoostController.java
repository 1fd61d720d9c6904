/*
 * Runs the fan-feed boost flow on one shared instance. showBoostMenu binds the popup's options. A
 * tap goes through onOption and boostWithCheck, then ends in one of three places: a confirm dialog
 * and sendBoost, the no-stars dialog, or a heart purchase whose handler continues the flow.
 * Holding the one-star option runs a scheduled count in holdTimer until onLongPressReleased
 * freezes starCount and asks for confirmation. The fields are shared with the dialog, purchase and
 * response handlers, which receive this instance. requesting keeps only one boost request in
 * flight.
 */
package mobi.quarador.music.standard.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.event.ScrollEnableEvent;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.IapListener;

import org.greenrobot.eventbus.EventBus;

/**
 * The boosts of the fan feed: a user gives superstars on a fan post to a comment's author, often
 * themselves, paid with their stars (10 hearts a star) through FanFeedApi.boostSuperstar. It runs
 * the boost button's options popup (to first place, all stars, one star, hold to add), the
 * confirm and no-stars dialogs, buying hearts when stars run short, and the request itself.
 */
public final class BoostController {
    /**
     * Created lazily by getInstance; the dialogs, handlers and static dismiss all reach the same
     * fields through it.
     */
    private static BoostController instance;

    /** While the one-star option is held, BoostCountUpdater raises starCount every 50 ms. */
    private static ScheduledExecutorService holdTimer;

    final String logTag = "BoostController";
    /** The count a hold on the one-star option has reached. */
    int starCount;
    /** The hold's count, one toast for the whole hold. */
    Toast toast;
    /** Set while a boost request is on its way; no second one starts meanwhile. */
    boolean requesting;
    /** The user the last boost went to. */
    long targetUserId;

    private BoostController() {
    }

    /**
     * synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized BoostController getInstance() {
        if (instance == null) {
            instance = new BoostController();
        }
        return instance;
    }

    /** A boost of count superstars straight to the server, without options or dialogs. */
    public void boost(BoostRecord record, int count, BoostListener listener) {
        // Skips onOption, the balance check and the dialogs, but the requesting guard in sendBoost
        // still applies.
        sendBoost(record, count, listener);
    }

    /**
     * Fills the boost popup's options and their listeners. An option whose count is 0 or less is
     * hidden, and one without a listener does nothing. One star needs no confirmation; holding it
     * counts up until released.
     */
    public void showBoostMenu(Context context, BoostRecord record, PopupWindow popup, int toFirstCount,
                              BoostListener toFirstListener, int allCount, BoostListener allListener,
                              BoostListener oneListener) {
        View content = popup.getContentView();
        // A hold left over from an earlier popup is stopped first; while holdTimer stays set,
        // onOption drops every tap on the new options.
        stopHold();

        View firstButton = content.findViewById(R.id.vFirstButton);
        if (toFirstCount <= 0) {
            firstButton.setVisibility(View.GONE);
        } else {
            ((TextView) firstButton.findViewById(R.id.tvFirstButtonSuperstar)).setText(AppUtils.formatCount(toFirstCount, true));
            ((TextView) firstButton.findViewById(R.id.tvFirstButtonCredit)).setText(String.valueOf(toFirstCount * 10));
            // The buy label appears only when the first-place count exceeds allCount; for example,
            // toFirstCount 5 and allCount 3 show it, and 3 and 3 do not.
            firstButton.findViewById(R.id.tvFirstButtonBuyCredit).setVisibility(toFirstCount > allCount ? View.VISIBLE : View.GONE);
            firstButton.setVisibility(View.VISIBLE);
            // A null listener clears the click listener, so the option shows but does nothing. The
            // confirm text gets the cost in hearts, for example 5 superstars as 50.
            firstButton.setOnClickListener(toFirstListener == null ? null : v -> onOption(context, record, toFirstCount,
                    String.format(context.getString(R.string.boost_self_to_first), toFirstCount * 10), "top", toFirstListener));
        }

        View allButton = content.findViewById(R.id.vMaxButton);
        if (allCount <= 0) {
            allButton.setVisibility(View.GONE);
        } else {
            ((TextView) allButton.findViewById(R.id.tvMaxButtonSuperstar)).setText(AppUtils.formatCount(allCount, true));
            ((TextView) allButton.findViewById(R.id.tvMaxButtonCredit)).setText(String.valueOf(allCount * 10));
            allButton.setVisibility(View.VISIBLE);
            allButton.setOnClickListener(allListener == null ? null : v -> onOption(context, record, allCount,
                    context.getString(R.string.boost_self_all_stars), "all", allListener));
        }

        View oneButton = content.findViewById(R.id.vOneButton);
        // The one-star option is always shown, and it carries the buy label only when allCount is
        // 0 or less.
        oneButton.findViewById(R.id.tvOneButtonBuyCredit).setVisibility(allCount <= 0 ? View.VISIBLE : View.GONE);
        // A null confirm message makes boostWithCredit send at once, so a tap with enough stars
        // boosts one star without a dialog.
        oneButton.setOnClickListener(v -> onOption(context, record, 1, null, "one", oneListener));
        // Returning true marks the long click as consumed, so lifting the finger after it does not
        // also fire the tap listener.
        oneButton.setOnLongClickListener(v -> {
            startHold(context, v);
            return true;
        });
        oneButton.setOnTouchListener(new BoostTouchListener(this, context, record, oneListener));
    }

    /** A tap on an option, ignored while the one-star option is held. */
    private void onOption(Context context, BoostRecord record, int count, String confirmMessage, String option,
                          BoostListener listener) {
        // A non-null holdTimer means a hold is counting; a tap arriving then is dropped so that
        // only the release decides the amount.
        if (holdTimer != null) {
            return;
        }
        // hasCredit is sampled here for reporting, and boostWithCheck tests canAfford again before
        // choosing a path; position carries the option tag top, all or one.
        listener.onStatusChanged(BoostStatus.onClick, new HashMap<>(new Property().setContentId(record.postId)
                .setHasCredit(AppUtils.canAfford(count)).setPosition(option).values));
        boostWithCheck(context, record, count, confirmMessage, listener);
    }

    /**
     * Enough stars lead to the confirmation. Too few lead to buying hearts: through the no-stars
     * dialog when the config asks for it, else at once.
     */
    private void boostWithCheck(Context context, BoostRecord record, int count, String confirmMessage,
                                BoostListener listener) {
        if (AppUtils.canAfford(count)) {
            boostWithCredit(context, record, count, confirmMessage, listener);
        } else if (ConfigManager.cachedConfig.feed.showNoCreditDialog) {
            if (listener != null) {
                listener.onStatusChanged(BoostStatus.onShowNoCreditDialog, null);
            }
            DialogUtil.showDialog(context, context.getString(R.string.boost_no_stars),
                    context.getString(R.string.boost_no_stars_button),
                    new BoostAltCallback(this, context, record, count, confirmMessage, listener));
        } else {
            boostWithMessage(context, record, count, confirmMessage, listener);
        }
    }

    /** Buys the hearts count superstars cost; the purchase's end goes to IapBoostHandler. */
    void boostWithMessage(Context context, BoostRecord record, int count, String confirmMessage,
                          BoostListener listener) {
        // The purchase amount is the star count times 10; for example, 4 superstars buy 40 hearts.
        purchase(count * 10, new IapBoostHandler(this, count, context, record, confirmMessage, listener));
    }

    /** Boosts with the stars the user has: after a confirmation, unless there is no message. */
    void boostWithCredit(Context context, BoostRecord record, int count, String confirmMessage,
                         BoostListener listener) {
        // A null or empty message skips the confirm dialog and sends straight away.
        if (TextUtils.isEmpty(confirmMessage)) {
            sendBoost(record, count, listener);
            return;
        }
        if (listener != null) {
            listener.onStatusChanged(BoostStatus.onShowConfirmDialog, null);
        }
        // The retry callback is built without the confirm message, so the dialog is not shown a
        // second time from it.
        DialogUtil.showDialog(context, confirmMessage, context.getString(R.string.BoostDBConfirm),
                new BoostRetryCallback(this, record, count, listener));
    }

    /**
     * Asks to boost the post's top-fan amount when a comment was sent with auto-boost on; the
     * dialog's button goes to NoCreditBoostCallback.
     */
    public void autoBoost(Context context, BoostRecord record, int count, BoostListener listener) {
        // The dialog text gets the count in hearts and the basic currency name; for example, count
        // 4 reads as 40.
        DialogUtil.showDialog(context, context.getString(R.string.CommentAutoBoost),
                String.format(context.getString(R.string.CommentAutoBoostDB), count * 10, context.getString(R.string.CurrencyBasic)),
                context.getString(R.string.BoostDBConfirm), new NoCreditBoostCallback(this, listener, count, record, context));
    }

    /**
     * Buys the hearts count superstars cost for a hold or an auto-boost; IapResultHandler boosts
     * once they are paid. confirmMessage, when not empty, offers to buy again after a cancel.
     */
    void requestPurchase(Context context, BoostRecord record, int count, BoostListener listener, String confirmMessage) {
        // Same cost rule as boostWithMessage, count times 10 hearts, but the result goes to
        // IapResultHandler.
        purchase(count * 10, new IapResultHandler(this, listener, count, record, context, confirmMessage));
    }

    /** A ready billing manager buys at once; otherwise it is set up with the target first. */
    private static void purchase(int hearts, IapListener handler) {
        // The manager may not exist yet or may still be setting up; in that case the amount and
        // handler go to initInstance2 rather than being dropped.
        IapManager manager = IapManager.instance;
        if (manager != null && manager.setupDone) {
            manager.purchaseHearts(hearts, handler);
        } else {
            IapManager.initInstance2(hearts, handler);
        }
    }

    /**
     * The boost request: count superstars on the record's post to the record's user. One at a
     * time; BoostResponseHandler applies the answer and clears requesting.
     */
    void sendBoost(BoostRecord record, int count, BoostListener listener) {
        // A second call during a request returns without telling its listener anything; nothing in
        // this class clears requesting.
        if (requesting) {
            return;
        }
        requesting = true;
        // Set before the request starts, so it names the latest target even while the answer is
        // pending.
        targetUserId = record.userId;
        if (listener != null) {
            listener.onStatusChanged(BoostStatus.onCallApiStart, null);
        }
        ApiCenter.getInstance().boostFanFeedPost(record.postId, record.userId, count,
                new BoostResponseHandler(this, record, listener));
    }

    /** The hold on the one-star option starts counting from one; the list stops scrolling meanwhile. */
    private void startHold(Context context, View view) {
        // Any earlier timer is stopped, so at most one counting executor exists; each hold gets a
        // fresh single-thread executor.
        stopHold();
        starCount = 1;
        // Paired with the ScrollEnableEvent(true) posted in onLongPressReleased.
        EventBus.getDefault().post(new ScrollEnableEvent(false));
        // A null config value counts as a factor of 1.0.
        Integer accelerate = ConfigManager.cachedConfig.feed.boostAccelerate;
        holdTimer = Executors.newSingleThreadScheduledExecutor();
        // An initial delay of 0 runs the first update at once; after that each run starts 50 ms
        // after the previous one ends, not at a fixed rate.
        holdTimer.scheduleWithFixedDelay(new BoostCountUpdater(this, accelerate == null ? 1.0 : accelerate, view, context),
                0, 50, TimeUnit.MILLISECONDS);
    }

    private static void stopHold() {
        if (holdTimer != null) {
            // shutdownNow stops further runs; setting the field to null is what onOption and
            // onLongPressReleased test for "no hold".
            holdTimer.shutdownNow();
            holdTimer = null;
        }
    }

    /** The held one-star option was let go: the count reached is confirmed through BoostButtonCallback. */
    void onLongPressReleased(Context context, BoostRecord record, BoostListener listener) {
        // Without a running hold nothing happens, so releasing the button after an ordinary tap
        // shows no dialog.
        if (holdTimer == null) {
            return;
        }
        // The timer stops before the dialog reads starCount, so the count shown is final; a hold
        // that reached 12 asks to boost 12 superstars.
        stopHold();
        EventBus.getDefault().post(new ScrollEnableEvent(true));
        DialogUtil.showDialog(context, null,
                String.format(context.getString(R.string.BoostConfirmDBText), starCount, context.getString(R.string.CurrencySuperstar)),
                context.getString(R.string.boost), new BoostButtonCallback(this, listener, record, context));
    }

    /** Ends a hold that is under way, with its count toast. */
    public static void dismiss() {
        stopHold();
        // instance is null if the controller was never used; toast exists only after a hold has
        // shown a count.
        if (instance != null && instance.toast != null) {
            instance.toast.cancel();
        }
    }

    /** Shows a comment row without its boost options. */
    public static void showTutorial(View optionLayout, View commentLayout) {
        if (optionLayout != null) {
            optionLayout.setVisibility(View.GONE);
        }
        if (commentLayout != null) {
            // Resource 0 removes the comment row's background.
            commentLayout.setBackgroundResource(0);
        }
    }
}
