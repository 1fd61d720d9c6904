/*
 * Shows the boost buttons for a feed post in an inline panel, a popup or a tutorial panel, and
 * carries a tap through to the boost request. A tap goes to boostWithCheck. If the user can afford
 * the stars it goes to confirmBoost and then callBoostApi; if not, it goes to a no-credit dialog
 * or straight to a purchase first. Every star costs 10 credits. Holding the one-star button starts
 * a shared static scheduler that counts up boostStars. While that scheduler exists, each click
 * handler returns at once, and confirmHoldBoost ends it with a confirmation dialog.
 * updateLocalBoost mirrors a boost in the cached post and announces it with a BoostCountEvent.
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

import io.swagger.client.feed.model.FeedPostMe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.event.BoostCountEvent;
import mobi.quarador.music.standard.event.ScrollEnableEvent;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.util.listener.BoostStatus;
import mobi.quarador.music.standard.util.listener.BoostListener;
import mobi.quarador.music.standard.model.FeedPostItem;

/**
 * Obtained through getInstance. The hold timer in scheduler is static and so shared by all
 * instances, while boostStars, boostRunning and userId belong to each instance.
 */
public final class BoostManager
{


    /**
     * Per instance, so the guard in callBoostApi covers only calls made on the same BoostManager
     * object.
     */
    boolean boostRunning;
    private static BoostManager instance;
    private String tag = "FeedBoostManager";


    Toast toast;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static  BoostManager getInstance()
    {
        if (instance == null)
        {
            instance = new BoostManager();
        }
        return instance;
    }

    /**
     * Fills the inline option panel for boostRecord and makes it visible; it returns without
     * change if the record or either view is null. Price labels show 10 credits per star, so 3
     * stars to reach first place reads 30.
     */
    public final void showBoostOptions(Context context, BoostRecord boostRecord, View optionContainer, View layerForOptions, int numberOfStarsToBoostFirst, BoostListener boostFirstListener, int maxNumberOfStars, BoostListener boostAllListener, BoostListener boostOneListener)
    {
        if ((boostRecord == null) || (optionContainer == null) || (layerForOptions == null))
            return;

        // Stopping any running hold timer first keeps a stale count from carrying into the freshly
        // wired buttons.
        stopBoostTimer();
        View firstButton, maxButton, oneButton;
        long userID = boostRecord.userId;
        String superStarPostUserFullName = boostRecord.getDisplayName();
        int numberOfStarsToBoostFirst_ = numberOfStarsToBoostFirst;
        int  maxNumberOfStars_ = maxNumberOfStars;

        firstButton = optionContainer.findViewById(R.id.vFirstButton);

        // Zero or a negative count means there is no first-place option, so that button is hidden.
        if (numberOfStarsToBoostFirst_ <= 0)
        {
            firstButton.setVisibility(View.GONE);
        } else
        {
            ((TextView) firstButton.findViewById(R.id.tvFirstButtonSuperstar)).setText(AppUtils.formatCount(numberOfStarsToBoostFirst_, true));
            ((TextView) firstButton.findViewById(R.id.tvFirstButtonCredit)).setText(String.valueOf(numberOfStarsToBoostFirst_ * 10));
            // The buy-credit hint appears when first place needs more stars than maxNumberOfStars,
            // e.g. 8 needed against a maximum of 5.
            firstButton.findViewById(R.id.tvFirstButtonBuyCredit).setVisibility((numberOfStarsToBoostFirst_ > maxNumberOfStars_) ? View.VISIBLE : View.GONE);
            firstButton.setVisibility(View.VISIBLE);
            // When no BoostListener is given, a null click listener is set, which removes any
            // handler left on this view by an earlier call.
            View.OnClickListener listener = null;
            if (boostFirstListener != null)
            {
                listener = v ->
                {

                    // A non-null scheduler means a hold on the one-star button is still counting,
                    // so taps are ignored until it ends.
                    if (scheduler != null) return;
                    // Reports the tap with the post id, whether the stars are already affordable,
                    // and the position tag "top"; the other buttons send the same shape with "all"
                    // and "one".
                    boostFirstListener.onStatusChanged(BoostStatus.onClick, new HashMap<>(new Property().setContentId(boostRecord.postId).setHasCredit(AppUtils.canAfford(numberOfStarsToBoostFirst_)).setPosition("top").values));
                    String confirmMessage;
                    // On the current user's own post the text carries only the credit count; on a
                    // friend's post it also carries the display name.
                    if (boostRecord.userId == SysApplication.userId)
                    {
                        confirmMessage = String.format(context.getString(R.string.boost_self_to_first), numberOfStarsToBoostFirst_ * 10);
                    } else
                    {
                        confirmMessage = String.format(context.getString(R.string.boost_friend_to_first), numberOfStarsToBoostFirst_ * 10, superStarPostUserFullName);
                    }
                    boostWithCheck(context, boostRecord, numberOfStarsToBoostFirst_, confirmMessage, boostFirstListener);
                };
            }

            firstButton.setOnClickListener(listener);
        }

        maxButton = optionContainer.findViewById(R.id.vMaxButton);
        if (maxNumberOfStars_ <= 0)
        {
            maxButton.setVisibility(View.GONE);
        } else
        {
            ((TextView) maxButton.findViewById(R.id.tvMaxButtonSuperstar)).setText(AppUtils.formatCount(maxNumberOfStars_, true));
            ((TextView) maxButton.findViewById(R.id.tvMaxButtonCredit)).setText(String.valueOf(maxNumberOfStars_ * 10));
            maxButton.setVisibility(View.VISIBLE);

            View.OnClickListener listener = null;
            if (boostAllListener != null)
            {
                listener = (v) ->
                {

                    if (scheduler != null) return;
                    boostAllListener.onStatusChanged(BoostStatus.onClick, new HashMap<>(new Property().setContentId(boostRecord.postId).setHasCredit(AppUtils.canAfford(maxNumberOfStars_)).setPosition("all").values));
                    String confirmMessage;
                    if (boostRecord.userId == SysApplication.userId)
                    {
                        confirmMessage = context.getString(R.string.boost_self_all_stars);
                    } else
                    {
                        confirmMessage = String.format(context.getString(R.string.boost_friend_all_stars), superStarPostUserFullName);
                    }
                    boostWithCheck(context, boostRecord, maxNumberOfStars_, confirmMessage, boostAllListener);
                };
            }
            maxButton.setOnClickListener(listener);
        }


        String sISwithLabel;
        // A null label lets an affordable one-star tap skip the dialog and call the API directly.
        // This applies to the current user's own post and to posts by the userId field.
        if ((userID == SysApplication.userId) || (userID == this.userId))
        {
            sISwithLabel = null;
        } else
        {
            sISwithLabel = String.format(SysApplication.getInstance().getString(R.string.boost_friend), superStarPostUserFullName);

        }
        oneButton = optionContainer.findViewById(R.id.vOneButton);
        // The one-star buy-credit hint shows only when no stars are available at all, that is, a
        // maximum of 0 or less.
        oneButton.findViewById(R.id.tvOneButtonBuyCredit).setVisibility((maxNumberOfStars_ <= 0) ? View.VISIBLE : View.GONE);
        oneButton.setOnClickListener((v) ->
        {
            if (scheduler != null) return;
            boostOneListener.onStatusChanged(BoostStatus.onClick, new HashMap<>(new Property().setContentId(boostRecord.postId).setHasCredit(AppUtils.canAfford(1)).setPosition("one").values));
            boostWithCheck(context, boostRecord, 1, sISwithLabel, boostOneListener);
        });

        // A long press stops list scrolling and starts the counting timer.
        oneButton.setOnLongClickListener((v)
                ->
        {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ScrollEnableEvent(false));
            startBoostTimer(context, v);
            return true;
        });
        // HoldReleaseTouchListener receives this manager, the context, the record and the one-star
        // listener.
        oneButton.setOnTouchListener(new HoldReleaseTouchListener(this, context, boostRecord, boostOneListener));
        layerForOptions.setBackgroundResource(R.color.color_super_star_bar_background);


        optionContainer.setVisibility(View.VISIBLE);

    }


    /**
     * Stars counted during the current hold. startBoostTimer resets it to 1, and confirmHoldBoost
     * reads it for the dialog text.
     */
    int boostStars;

    /**
     * Tutorial version of the panel. The max button always offers +1 star for 10 credits, and the
     * first-place and one-star buttons show at 30% opacity and are disabled. When bounce is true,
     * the max button starts a repeating grow animation.
     */
    public final  void showTutorialBoost(Context context, BoostRecord boostRecord, View optionContainer, View layerForOptions, int numberOfStarsToBoostFirst, int maxNumberOfStars, BoostListener boostAllListener, boolean bounce){

        if ((boostRecord == null) || (optionContainer == null) || (layerForOptions == null))
            return;
        stopBoostTimer();
        View firstButton, maxButton, oneButton;
        int numberOfStarsToBoostFirst_ = numberOfStarsToBoostFirst;
        int  maxNumberOfStars_ = maxNumberOfStars;

        View buttonsLayout = optionContainer.findViewById(R.id.buttonsLayout);
        // The minimum heights are converted from dp, so the taller tutorial layout scales with
        // screen density.
        buttonsLayout.setMinimumHeight(SysApplication.getInstance().dpToPx(150));
        View boostOptionLayout = optionContainer.findViewById(R.id.vBoostOptionLayout);
        boostOptionLayout.setMinimumHeight(SysApplication.getInstance().dpToPx(265));
        ((TextView) optionContainer.findViewById(R.id.tvBoostOptionMessage)).setText(R.string.TutorialBoostText);
        firstButton = optionContainer.findViewById(R.id.vFirstButton);
        optionContainer.findViewById(R.id.tvBoostTitle).setVisibility(View.VISIBLE);
        optionContainer.findViewById(R.id.tvBoostSubTitle).setVisibility(View.VISIBLE);
        if (numberOfStarsToBoostFirst_ <= 0)
        {
            firstButton.setVisibility(View.GONE);
        } else
        {
            ((TextView) firstButton.findViewById(R.id.tvFirstButtonSuperstar)).setText(AppUtils.formatCount(numberOfStarsToBoostFirst_, true));
            ((TextView) firstButton.findViewById(R.id.tvFirstButtonCredit)).setText(String.valueOf(numberOfStarsToBoostFirst_ * 10));
            firstButton.findViewById(R.id.tvFirstButtonBuyCredit).setVisibility((numberOfStarsToBoostFirst_ > maxNumberOfStars_) ? View.VISIBLE : View.GONE);
            firstButton.setVisibility(View.VISIBLE);
            firstButton.setEnabled(false);
            firstButton.findViewById(R.id.ivFirstButtonSuperstar).setAlpha(0.3f);
            firstButton.findViewById(R.id.tvFirstButtonSuperstar).setAlpha(0.3f);
            firstButton.findViewById(R.id.tvFirstButtonMessage).setAlpha(0.3f);
            firstButton.findViewById(R.id.ivFirstButtonCredit).setAlpha(0.3f);
            firstButton.findViewById(R.id.tvFirstButtonCredit).setAlpha(0.3f);
            firstButton.findViewById(R.id.tvFirstButtonBuyCredit).setAlpha(0.3f);
        }

        maxButton = optionContainer.findViewById(R.id.vMaxButton);
        ((TextView) maxButton.findViewById(R.id.tvMaxButtonSuperstar)).setText("+1");
        ((TextView) maxButton.findViewById(R.id.tvMaxButtonCredit)).setText("10");
        maxButton.setVisibility(View.VISIBLE);
        // Taps go to showTutorialConfirm instead of boostWithCheck, so no credit check happens at
        // this point.
        maxButton.setOnClickListener((v)-> showTutorialConfirm(maxButton, context, boostAllListener, boostRecord, v));

        oneButton = optionContainer.findViewById(R.id.vOneButton);
        oneButton.findViewById(R.id.tvOneButtonBuyCredit).setVisibility((maxNumberOfStars_ <= 0) ? View.VISIBLE : View.GONE);
        oneButton.findViewById(R.id.ivOneButtonSuperstar).setAlpha(0.3f);
        oneButton.findViewById(R.id.ivOneButtonFlexible).setAlpha(0.3f);
        oneButton.findViewById(R.id.tvOneButtonMessage).setAlpha(0.3f);
        oneButton.findViewById(R.id.ivOneButtonCredit).setAlpha(0.3f);
        oneButton.findViewById(R.id.tvOneButtonCredit).setAlpha(0.3f);
        oneButton.findViewById(R.id.tvOneButtonBuyCredit).setAlpha(0.3f);
        oneButton.setEnabled(false);
        layerForOptions.setBackgroundResource(R.color.color_super_star_bar_background);

        optionContainer.setVisibility(View.VISIBLE);
        if(bounce)animateScale(maxButton);
    }


    private void showTutorialConfirm(View maxButton, Context context, BoostListener boostAllListener, BoostRecord boostRecord, View v) {
        // This runs before the scheduler check, so the bounce stops even when the tap is otherwise
        // ignored.
        maxButton.animate().setListener(null).scaleX(1.0f).scaleY(1.0f);
        if(scheduler != null) return;

        String message = SysApplication.getInstance().getString(R.string.TutorialBoostConfirmText);
        // Uses the tutorial colour and an upper-cased confirm label. The callback holds the
        // all-stars listener and the record for the answer.
        DialogUtil.showColoredDialog(context, message, SysApplication.getInstance().getString(R.string.TutorialBoostConfirmActionText), SysApplication.getInstance().getString(R.string.BoostDBConfirm).toUpperCase(), SysApplication.getInstance().getResources().getColor(R.color.tutorial_main_color), new TutorialBoostConfirmCallback(this, boostAllListener, boostRecord));
    }
    final void animateScale(View maxButton) {
        // Grows to 120% over 300 ms; the end listener receives this manager and the view.
        maxButton.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).setListener(new BounceGrowEndListener(this, maxButton));
    }

    /** The tutorial's max button bounces until it is tapped (showTutorialConfirm clears the listener). */
    final void onScaleAnimationEnd(View maxButton) {
        animateScale(maxButton);
    }

    /**
     * Picks the route for a boost of superstarValue stars. With enough credit it goes to
     * confirmBoost. Otherwise the cached feed config chooses between a no-credit dialog and an
     * immediate purchase. The dialog's callback carries every argument forward.
     */
    private void boostWithCheck(Context context, BoostRecord boostRecord, int superstarValue, String confirmMessage, BoostListener onCompleteBoostListener)
    {
        if(AppUtils.canAfford(superstarValue)) {
            confirmBoost(context, boostRecord, superstarValue, confirmMessage, onCompleteBoostListener);
        }else{
            if(ConfigManager.cachedConfig.feed.showNoCreditDialog){
                // The listener hears onShowNoCreditDialog before the dialog appears.
                if( onCompleteBoostListener != null)
                    onCompleteBoostListener.onStatusChanged(BoostStatus.onShowNoCreditDialog, null);
                DialogUtil.showDialog(context, SysApplication.getInstance().getString(R.string.boost_no_stars), SysApplication.getInstance().getString(R.string.boost_no_stars_button),
                        new NoCreditPurchaseCallback(this, context, boostRecord, superstarValue, confirmMessage, onCompleteBoostListener));
            }else {
                purchaseForBoost(context,boostRecord,superstarValue,confirmMessage, onCompleteBoostListener);
            }
        }
    }


    /**
     * An empty or null message skips the dialog and boosts at once. Otherwise the listener hears
     * onShowConfirmDialog, and BoostConfirmCallback receives the record, the star count and the
     * listener.
     */
    final void confirmBoost(Context context, BoostRecord boostRecord, int superstarValue, String confirmMessage, BoostListener onCompleteBoostListener)
    {
        if (TextUtils.isEmpty(confirmMessage))
        {
            callBoostApi(boostRecord, superstarValue, onCompleteBoostListener);
        } else
        {
            if (onCompleteBoostListener != null)
                onCompleteBoostListener.onStatusChanged(BoostStatus.onShowConfirmDialog, null);
            DialogUtil.showDialog(context, confirmMessage, SysApplication.getInstance().getString(R.string.BoostDBConfirm),
                    new BoostConfirmCallback(this, boostRecord, superstarValue, onCompleteBoostListener));
        }

    }


    final void purchaseForBoost(Context context,BoostRecord boostRecord ,int superstarValue,String confirmMessage, BoostListener onCompleteBoostListener){
        // Credits to buy are 10 per star, so 5 stars buys 50.
        int amount = superstarValue * 10;

        BoostPurchaseHandler iapCallback = new BoostPurchaseHandler(this, onCompleteBoostListener, superstarValue, context, boostRecord, confirmMessage);
        IapManager iapManager = IapManager.instance;
        // Buys through the existing billing manager once its setup is done; otherwise
        // initInstance2 receives the same amount and callback.
        if(iapManager!= null && iapManager.setupDone)
            iapManager.purchaseHearts(amount,iapCallback);
        else
            IapManager.initInstance2(amount,iapCallback);

    }
    public final void callBoostApi(BoostRecord boostRecord, int superstarValue, BoostListener onCompleteBoostListener)
    {
        // While boostRunning is true, further calls return without contacting the API. The answer
        // (BoostResultCallback) clears the flag.
        if (boostRunning)
            return;

        boostRunning = true;
        // The listener is notified before the account check, so onCallApiStart is sent even for a
        // boost that then fails at once.
        if (onCompleteBoostListener != null)
            onCompleteBoostListener.onStatusChanged(BoostStatus.onCallApiStart, null);
        BoostResultCallback callback = new BoostResultCallback(this, superstarValue, boostRecord, onCompleteBoostListener);
        // boostStar returns without an answer when there is no account; the boost ends as failed.
        if (TextUtils.isEmpty(AccountHelper.INSTANCE.getUserAccount()))
        {
            callback.onFailure(null);
            return;
        }
        EscapeXApi.boostStar(boostRecord.postId, superstarValue, boostRecord.userId, callback);
    }

    /**
     * Besides SysApplication.userId, the user id for which showBoostOptions gives the one-star
     * button no confirmation text.
     */
    long userId;

    /**
     * Applies a boost to the locally cached post without waiting for a reload. The BoostCountEvent
     * at the end is posted even when the post is not in the cache.
     */
    static void updateLocalBoost(BoostRecord boostRecord){

        FeedPostItem feedPost = SysApplication.getInstance().getFeedPost(boostRecord.postId);
        if (feedPost != null)
        {
            // Adds exactly one to the count, whatever number of stars was boosted.
            feedPost.setSuperstarCount(feedPost.getSuperstarCount() + 1);
            // When the record belongs to the current user, the post's own boosted state is set to
            // 2, and a FeedPostMe is created first if the post has none.
            if (boostRecord.userId == SysApplication.userId)
            {

                if (feedPost.getMe() == null)
                {
                    FeedPostMe me = new FeedPostMe();
                    me.setBoosted(2);
                    feedPost.setMe(me);
                } else
                {
                    feedPost.getMe().setBoosted(2);
                }

            }
            List<BoostRecord> boostList = feedPost.getBoostRecords();
            boolean isBoosted = false;
            if (boostList != null)
            {
                // Only the first record with the same user id is updated to boostCount 2; if none
                // matches, boostRecord itself is appended.
                for (BoostRecord record : boostList)
                {
                    if (record.userId == boostRecord.userId)
                    {
                        record.boostCount = 2;
                        isBoosted= true;
                        break;
                    }
                }
            } else
            {
                boostList = new ArrayList<>();
            }
            if (!isBoosted)
            {
                boostList.add(boostRecord);
            }
            // The list is persisted with the flag true, and NotzzFragment.needsRefresh is raised
            // so that fragment can reload.
            AppUtils.persistRecords(boostList, true);
            NotzzFragment.needsRefresh = true;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new BoostCountEvent(boostRecord.postId, boostRecord.userId, boostRecord.boostCount));

    }


    /**
     * Static, so the hold state is shared by all instances. It is non-null from startBoostTimer
     * until stopBoostTimer or confirmHoldBoost clears it.
     */
    static ScheduledExecutorService scheduler;

    /**
     * Popup version of showBoostOptions. It always uses the self texts for first place and all
     * stars, passes no label for the one-star button, and changes neither the popup's visibility
     * nor a background. It returns early when the popup or its content view is null.
     */
    public final void showBoostPopup(Context context, BoostRecord bestRecord, PopupWindow popup, int numberOfStarsToBoostFirst, BoostListener boostFirstListener,int maxNumberOfStars ,BoostListener  boostAllListener, BoostListener  boostOneListener){

        if(popup == null)
            return;
        View optionContainer = popup.getContentView();
        if(optionContainer == null)
        return;
        stopBoostTimer();
        View firstButton, maxButton, oneButton;
        if (numberOfStarsToBoostFirst <= 0)
        {
            firstButton = optionContainer.findViewById(R.id.vFirstButton);
            firstButton.setVisibility(View.GONE);
        } else
        {
            firstButton = optionContainer.findViewById(R.id.vFirstButton);

            ((TextView) firstButton.findViewById(R.id.tvFirstButtonSuperstar)).setText(AppUtils.formatCount(numberOfStarsToBoostFirst, true));
            ((TextView) firstButton.findViewById(R.id.tvFirstButtonCredit)).setText(String.valueOf(numberOfStarsToBoostFirst * 10));
            firstButton.findViewById(R.id.tvFirstButtonBuyCredit).setVisibility((numberOfStarsToBoostFirst > maxNumberOfStars) ? View.VISIBLE : View.GONE);
            firstButton.setVisibility(View.VISIBLE);
            View.OnClickListener listener = null;
            if (boostFirstListener != null)
            {
                listener = (v) ->
                {
                    if (scheduler != null) return;
                    boostFirstListener.onStatusChanged(BoostStatus.onClick, new HashMap<>(new Property().setContentId(bestRecord.postId).setHasCredit(AppUtils.canAfford(numberOfStarsToBoostFirst)).setPosition("top").values));
                    // The self text is used even when bestRecord belongs to another user, since no
                    // user check is made here.
                    boostWithCheck(context, bestRecord, numberOfStarsToBoostFirst, String.format(context.getString(R.string.boost_self_to_first), numberOfStarsToBoostFirst * 10), boostFirstListener);
                };
            }

            firstButton.setOnClickListener(listener);
        }

        maxButton = optionContainer.findViewById(R.id.vMaxButton);
        if (maxNumberOfStars <= 0)
        {
            maxButton.setVisibility(View.GONE);
        } else
        {
            ((TextView) maxButton.findViewById(R.id.tvMaxButtonSuperstar)).setText(AppUtils.formatCount(maxNumberOfStars, true));
            ((TextView) maxButton.findViewById(R.id.tvMaxButtonCredit)).setText(String.valueOf(maxNumberOfStars * 10));
            maxButton.setVisibility(View.VISIBLE);
            View.OnClickListener listener = null;
            if (boostAllListener != null)
            {
                listener = (v) ->
                {
                    if (scheduler != null) return;
                    boostAllListener.onStatusChanged(BoostStatus.onClick, new HashMap<>(new Property().setContentId(bestRecord.postId).setHasCredit(AppUtils.canAfford(maxNumberOfStars)).setPosition("all").values));
                    boostWithCheck(context, bestRecord, maxNumberOfStars, context.getString(R.string.boost_self_all_stars), boostAllListener);
                };
            }
            maxButton.setOnClickListener(listener);
        }


        oneButton = optionContainer.findViewById(R.id.vOneButton);
        oneButton.findViewById(R.id.tvOneButtonBuyCredit).setVisibility((maxNumberOfStars <= 0) ? View.VISIBLE : View.GONE);
        oneButton.setOnClickListener((v) ->
        {
            if (scheduler != null) return;
            boostOneListener.onStatusChanged(BoostStatus.onClick, new HashMap<>(new Property().setContentId(bestRecord.postId).setHasCredit(AppUtils.canAfford(1)).setPosition("one").values));
            // The null message makes an affordable one-star tap boost without a confirmation
            // dialog.
            boostWithCheck(context, bestRecord, 1, null, boostOneListener);
        });

        // Unlike showBoostOptions, this long press starts the timer without posting a
        // ScrollEnableEvent.
        oneButton.setOnLongClickListener((v) ->
        {
            startBoostTimer(context,v);
            return true;
        });
        oneButton.setOnTouchListener(new HoldReleaseTouchListener(this, context, bestRecord, boostOneListener));
    }

    private void startBoostTimer(Context context, View v)
    {
        // Each call starts with a fresh single-thread executor and a count of 1, so at most one
        // ticker runs at a time.
        stopBoostTimer();
        boostStars =1;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The count grows with the config's acceleration (1 without one): 4 after a second's
        // hold, 14 after three. The task runs every 50 ms with no initial delay.
        Integer accelerate = ConfigManager.cachedConfig.feed.boostAccelerate;
        // The ticker receives the acceleration as a double, together with the pressed view and the
        // context.
        scheduler.scheduleWithFixedDelay(new BoostStarTicker(this, accelerate == null ? 1.0 : accelerate, v, context), 0, 50, TimeUnit.MILLISECONDS);
    }
    /**
     * shutdownNow interrupts a tick in progress; clearing the field is what lets the click
     * handlers respond again.
     */
    private static void stopBoostTimer(){
        if(scheduler != null){
            scheduler.shutdownNow();
            scheduler= null;
        }
    }

    /**
     * Offers an auto-boost of bestRecord by the stars still needed.
     * AppUtils.getResidualGiantCredit computes that count from the cached post's boost info, the
     * record's user and its boostCount.
     */
    public final void onBoostRequested(Context context, BoostRecord bestRecord, BoostListener  onCompleteBoostListener)
    {
        int numberOfStarsToBoost = AppUtils.getResidualGiantCredit(AppUtils.getPostBoostInfo(SysApplication.getInstance().getFeedPost(bestRecord.postId)), bestRecord.userId, bestRecord.boostCount);

        // A count of zero means there is nothing to boost, and the listener gets onCancel. Any
        // other count is priced at 10 credits per star, so 4 stars reads 40.
        if (numberOfStarsToBoost != 0)
        {
            String dialogTitle = context.getString(R.string.CommentAutoBoost);
            String message;
            // The long first-time text appears once; setFirstAutoBoostShown makes later requests
            // use the short text. One specific artist name selects its own variant, which has no
            // artist argument.
            if (SysApplication.getInstance().shouldShowFirstAutoBoost())
            {
                String artistName = context.getString(R.string.artistName);
                if ("Bob Marley".equals(artistName))
                    message = String.format(context.getString(R.string.CommentAutoBoost1stDBBobMarley), numberOfStarsToBoost * 10, context.getString(R.string.CurrencyBasic), context.getString(R.string.boost_exchange_rate));
                else
                    message = String.format(context.getString(R.string.CommentAutoBoost1stDB), numberOfStarsToBoost * 10, context.getString(R.string.CurrencyBasic), artistName, context.getString(R.string.boost_exchange_rate));
                SysApplication.getInstance().setFirstAutoBoostShown();
            } else
            {
                message = String.format(context.getString(R.string.CommentAutoBoostDB), numberOfStarsToBoost * 10, context.getString(R.string.CurrencyBasic));
            }
            // AutoBoostConfirmCallback receives the star count, the record and the context for
            // handling the answer.
            DialogUtil.showDialog(context, dialogTitle, message, context.getString(R.string.BoostDBConfirm), new AutoBoostConfirmCallback(this, onCompleteBoostListener, numberOfStarsToBoost, bestRecord, context));
        } else
        {
            onCompleteBoostListener.onStatusChanged(BoostStatus.onCancel, null);
        }

    }

    // Stops a running hold timer and asks to confirm boosting with the stars collected while holding.
    static void confirmHoldBoost(BoostManager manager, Context context, BoostRecord boostRecord, BoostListener listener)
    {
        // Does nothing when no timer is running, so a release after the timer has already stopped
        // shows no dialog.
        if (scheduler != null)
        {
            scheduler.shutdownNow();
            scheduler = null;
            // The list scrolls again once the hold is over.
            org.greenrobot.eventbus.EventBus.getDefault().post(new ScrollEnableEvent(true));
            String message;
            if (boostRecord.userId == SysApplication.userId)
            {
                // manager.boostStars is the count reached when the timer stopped, e.g. 12 stars
                // after a three-second hold with acceleration 4. A friend's post also adds the
                // display name.
                message = String.format(context.getString(R.string.BoostConfirmDBText), manager.boostStars, context.getString(R.string.CurrencySuperstar));
            } else
            {
                message = String.format(context.getString(R.string.BoostFriendConfirmDBText), manager.boostStars, context.getString(R.string.CurrencySuperstar), boostRecord.getDisplayName());
            }
            // The dialog has no title. HoldBoostConfirmCallback receives the manager, the
            // listener, the record and the context.
            DialogUtil.showDialog(context, null, message, context.getString(R.string.boost), new HoldBoostConfirmCallback(manager, listener, boostRecord, context));
        }
    }

    /**
     * Buys the credits a hold-boost needs, 10 per star, using the same choice between a ready
     * billing manager and initInstance2 as purchaseForBoost.
     */
    static void purchaseForHoldBoost(BoostManager manager, Context context, BoostRecord boostRecord, int superstarValue, BoostListener listener, String confirmMessage)
    {
        HoldBoostPurchaseHandler iapCallback = new HoldBoostPurchaseHandler(manager, listener, superstarValue, boostRecord, context, confirmMessage);
        IapManager iapManager = IapManager.instance;
        if (iapManager != null && iapManager.setupDone)
        {
            // A hold that reached 12 stars buys 120 credits here.
            iapManager.purchaseHearts(superstarValue * 10, iapCallback);
            return;
        }
        IapManager.initInstance2(superstarValue * 10, iapCallback);
    }

}
