/*
 * Reacts to the main pager's page changes. On each selection it counts swipes, stores the selected
 * fragment's "name" argument in MainActivity.currentTabName, and runs per-tab work such as
 * analytics, fragment hooks, drawer locking and marking activity as read. Scroll-state changes
 * hide the bottom menu and floating buttons while a page moves and bring them back, or keep them
 * hidden, once the pager is idle, depending on the stored tab name. Scroll offsets on the first
 * page slide the side panels along with the pager. State is shared through MainActivity statics
 * (currentTabName, lastPosition, currentPageIndex, returnPosition) rather than through fields
 * here.
 */
package mobi.quarador.music.standard;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.escapexAPI.ActivityReadCallback;
import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;
import mobi.quarador.music.standard.event.ActivityEvent;
import mobi.quarador.music.standard.event.EventFlag;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.FirstPageEvent;
import mobi.quarador.music.standard.eventQueue.EventQueue;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.mainView.SocialMediaFragment;
import mobi.quarador.music.standard.util.CommentNavigator;
import mobi.quarador.music.standard.util.DialogUtil;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.ArticonSender;

import org.greenrobot.eventbus.EventBus;

final class MainPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    /**
     * Previous scroll state, used to tell a settle that starts straight from idle, with no drag,
     * from one that follows a drag.
     */
    private int lastScrollState;
    final MainActivity activity;

    MainPageChangeListener(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public final void onPageSelected(int position) {
        super.onPageSelected(position);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                SysApplication.getInstance());
        SharedPreferences.Editor editor = preferences.edit();
        // The flag is read with a default of false, so this branch runs only if true was stored
        // earlier; it then zeroes the swipe counter once and clears the flag.
        if(preferences.getBoolean("first_time_open", false)) {
            AmplitudeTracker.setValue("NumOfSwipeRightOrLeft", "0");
            editor.putBoolean("first_time_open", false);
            editor.commit();
        } else {
            AmplitudeTracker.increment("NumOfSwipeRightOrLeft");
        }

        Fragment fragment = MainActivity.tabFragments.get(position);
        // Each tab fragment needs an arguments bundle; a missing "name" entry gives null, which
        // the next check turns into an empty string.
        MainActivity.currentTabName = fragment.getArguments().getString("name");
        if(TextUtils.isEmpty(MainActivity.currentTabName)) {
            // Normalized to empty so that the string switch below cannot throw on a null name.
            MainActivity.currentTabName = "";
        }

        // Any page selected while in landscape forces portrait.
        if(this.activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        LinearLayout footer = (LinearLayout)this.activity.findViewById(R.id.footer_layout);
        // This test ignores case, while the switch below matches names exactly.
        boolean isImage = "Image".equalsIgnoreCase(MainActivity.currentTabName);
        // The footer shows only on the Image tab.
        footer.setVisibility(isImage?View.VISIBLE:View.GONE);
        // Every case except Camera wraps its work between prepareTab and finishTab; Camera calls
        // prepareCameraTab instead and no finishTab.
        switch(MainActivity.currentTabName) {
            case "Notzz":
                MainActivity.prepareTab(this.activity);
                // Camera locks the drawer closed and Notzz unlocks it. Other tabs leave the mode as
                // it was.
                this.activity.drawerHolder.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // The feed event is logged only when arriving from another position, because
                // lastPosition is updated only after this switch.
                if(position != MainActivity.lastPosition) {
                    EventQueue.instance.logEvent(EventQueue.EventType.TYPE_TO_FEED);
                }

                if(this.activity.feedShown) {
                    // Feed page views are tracked only once the activity's feedShown flag is set.
                    SysApplication.getInstance().analytics.track("FeedPV", (new Property()).setChannel(SysApplication.getInstance().getChannel()));
                }

                if(fragment instanceof NotzzFragment) {
                    NotzzFragment notzzFragment = (NotzzFragment)fragment;
                    notzzFragment.onPageSelected();
                    // Asks the fragment for an update 1000 ms from now.
                    notzzFragment.scheduleUpdate(1000L);
                }

                MainActivity.finishTab(this.activity);
                break;
            case "Action":
                MainActivity.prepareTab(this.activity);
                EventQueue.instance.logEvent(EventQueue.EventType.TYPE_TO_ACTIVITY);
                AmplitudeTracker.increment("ACTIVITY_Times");
                // A logged-out user gets a login prompt, but the rest of this case still runs.
                if(!SysApplication.isLogin) {
                    CommentNavigator.promptLogin(this.activity, ApiCenter.EntryType.TYPE_ACTIVITY_PAGE, null);
                }

                SysApplication.getInstance().analytics.track("ActivityPV", (new Property()).setSource(this.activity.getTabSource(position)));
                this.activity.updateTabNotify(position, false);
                EventBus.getDefault().post(new ActivityEvent(EventType.scrollToTop));
                long userId = SysApplication.userId;
                // Only a positive userId sends the read request.
                if(userId > 0L) {
                    // Marks the member's activity feed as read.
                    String url = ApiUrls.getBaseUrl() + "/activity_" + ApiUrls.getEnvironment()
                            + "/activity/v1/memberAppProfiles/" + userId + "/activityRead";
                    // The request is queued with a callback, so the page switch does not wait for
                    // its response.
                    EscapeXApi.getClient().activityRead(url).enqueue(new ActivityReadCallback());
                }

                MainActivity.finishTab(this.activity);
                break;
            case "SocialMedia":
                MainActivity.prepareTab(this.activity);
                SysApplication.getInstance().analytics.track("HubPV");
                AmplitudeTracker.increment("Connect");
                if(fragment instanceof SocialMediaFragment) {
                    ((SocialMediaFragment)fragment).onPageSelected();
                }

                MainActivity.finishTab(this.activity);
                break;
            case "Image":
                MainActivity.prepareTab(this.activity);
                EventQueue.instance.logEvent(EventQueue.EventType.TYPE_TO_PLAYER);
                SysApplication.getInstance().analytics.track("PlayerPV");
                MainActivity.finishTab(this.activity);
                break;
            case "Camera":
                MainActivity.prepareCameraTab(this.activity);
                if(fragment instanceof FanFeedCameraFragment) {
                    ((FanFeedCameraFragment)fragment).startCameraFlow();
                }

                this.activity.drawerHolder.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                this.activity.viewPager.setScrollDurationFactor(1.0D);
                // canPost decides between tracking a creation page view and showing the post-limit
                // dialog; the pager stays on Camera until the dialog's callback moves it.
                if(ArticonSender.getInstance().canPost()) {
                    SysApplication.getInstance().analytics.track("FanCreationPV");
                } else {
                    // Post limit reached: tell the user and go back to the previous page.
                    SysApplication.getInstance().analytics.track("FanFeedPostLimitArrive");
                    DialogUtil.showDialog(this.activity, null, this.activity.getString(R.string.cool_down_wording_post), this.activity.getString(R.string.ok), false, () -> this.restoreTab());
                }
                break;
            default:
        }

        // Stored after the switch so the Notzz case above still compares against the previous
        // position.
        MainActivity.lastPosition = position;
        AmplitudeTracker.logPageSelected();
    }

    /**
     * Moves the pager to whatever MainActivity.returnPosition holds when the post-limit dialog's
     * callback runs.
     */
    private void restoreTab() {
        this.activity.viewPager.setCurrentItem(MainActivity.returnPosition);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        // Both flags are read before any hide call, so each case acts on what was shown when this
        // state change began.
        boolean fabShown = this.activity.fab != null && this.activity.fab.isShown();
        boolean bottomMenuShown = this.activity.bottomMenu != null && this.activity.bottomMenu.isShown();
        // Dragging hides whatever chrome is shown. Settling right after idle hides it at once by
        // visibility.
        switch(state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // When idle, Notzz brings back the bottom menu, FAB and menu after 300 ms; other
                // tabs animate the bottom menu out and hide the menu.
                if("Notzz".equalsIgnoreCase(MainActivity.currentTabName)) {
                    (new Handler()).postDelayed(() -> this.showChrome(), 300L);
                } else {
                    MainActivity.animateBottomMenu(this.activity, this.activity.bottomMenu, false);
                    if("SocialMedia".equalsIgnoreCase(MainActivity.currentTabName)) {
                        (new Handler()).postDelayed(() -> postSocialMediaRefresh(), 300L);
                    } else {
                        this.activity.showFab(false);
                    }

                    this.activity.showMenu(false);
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                if(bottomMenuShown) {
                    this.activity.bottomMenu.hide();
                }

                if(fabShown) {
                    this.activity.fab.hide();
                    this.activity.fabSecondary.hide();
                }
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                if(this.lastScrollState == ViewPager.SCROLL_STATE_IDLE) {
                    if(bottomMenuShown) {
                        this.activity.bottomMenu.setVisibility(View.GONE);
                    }

                    if(fabShown) {
                        this.activity.fab.setVisibility(View.GONE);
                        this.activity.fabSecondary.setVisibility(View.GONE);
                    }
                }
        }

        // Saved last, so the next call compares against the state that came before it.
        this.lastScrollState = state;
    }

    private void showChrome() {
        MainActivity.animateBottomMenu(this.activity, this.activity.bottomMenu, true);
        this.activity.showFab(true);
        this.activity.showMenu(true);
    }

    private static void postSocialMediaRefresh() {
        // Checked again when the delayed call runs, since the user may have left SocialMedia
        // during the 300 ms delay.
        if("SocialMedia".equalsIgnoreCase(MainActivity.currentTabName)) {
            EventBus bus = EventBus.getDefault();
            EventFlag flag = new EventFlag();
            flag.enabled = true;
            bus.post(flag);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // Nothing moves and no page event is posted while the application reports a transition in
        // progress.
        if(!SysApplication.getInstance().isTransitioning()) {
            // The first page moves the side panels along with the pager.
            if(position == 0) {
                // An offset of 0 on page 0 means it sits fully in place: content, left panel and
                // status view shift right by slideWidth and the right panel rests at 0.
                if(positionOffset == 0.0F) {
                    this.activity.pageContent.setTranslationX(SysApplication.getInstance().slideWidth);
                    this.activity.leftPanel.setTranslationX(SysApplication.getInstance().slideWidth);
                    this.activity.viewStatus.setTranslationX(SysApplication.getInstance().slideWidth);
                    this.activity.rightPanel.setTranslationX(0.0F);
                    MainActivity.resetPageOffset(this.activity);
                } else {
                    double offset = positionOffset;
                    // Offsets within 0.005 of either end are ignored, and the early return also
                    // skips the page-index update below; e.g. 0.997 returns here, while 0.5 moves
                    // the panels.
                    if(offset > 0.995D || offset < 0.005D) {
                        return;
                    }

                    // Each panel moves left by the pixels scrolled; with slideWidth 300 and 120 px
                    // scrolled, content, left panel and status view sit at 180 and the right panel
                    // at -120.
                    this.activity.viewStatus.setTranslationX(SysApplication.getInstance().slideWidth - positionOffsetPixels);
                    this.activity.pageContent.setTranslationX(SysApplication.getInstance().slideWidth - positionOffsetPixels);
                    this.activity.leftPanel.setTranslationX(SysApplication.getInstance().slideWidth - positionOffsetPixels);
                    this.activity.rightPanel.setTranslationX(-positionOffsetPixels);
                    this.activity.applyPageOffset();
                }
            } else if(positionOffsetPixels == 0) {
                this.activity.pageContent.setTranslationX(0.0F);
                this.activity.leftPanel.setTranslationX(0.0F);
                this.activity.rightPanel.setTranslationX(-SysApplication.getInstance().slideWidth);
                this.activity.applyPageOffset();
            }

            // Because currentPageIndex is compared first, a FirstPageEvent is posted once per page
            // change rather than on every scroll frame.
            if(MainActivity.currentPageIndex == position) {
                return;
            }

            MainActivity.currentPageIndex = position;
            // Page 0 posts true only when logged in; a logged-out user on page 0 posts nothing,
            // yet currentPageIndex is still updated.
            if(position == 0) {
                if(SysApplication.isLogin) {
                    EventBus.getDefault().post(new FirstPageEvent(true));
                    return;
                }
            } else {
                EventBus.getDefault().post(new FirstPageEvent(false));
                return;
            }
        }

    }

}
