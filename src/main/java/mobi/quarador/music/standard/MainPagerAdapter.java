/*
 * Supplies the main pager's fragments straight from the static MainActivity.tabFragments list and
 * builds a custom view for each tab. refreshTabs reads each tab's settings from its fragment's
 * arguments: the "name" key that identifies it, the "tabName" label and the "tabFocus" and
 * "tabNormal" icon names, which getTabIconId turns into drawable ids. A tap on a tab then goes to
 * onNavOptionClick, which tracks it and posts a scroll-to-top event for that tab. Only tabs
 * already in the tab layout when refreshTabs runs get decorated, and nothing happens while the
 * layout is not visible.
 */
package mobi.quarador.music.standard;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.event.ActivityEvent;
import mobi.quarador.music.standard.event.EventRecord;
import mobi.quarador.music.standard.event.EventType;
import mobi.quarador.music.standard.event.FeedEvent;

import org.greenrobot.eventbus.EventBus;

final class MainPagerAdapter extends FragmentPagerAdapter {
    final MainActivity activity;

    MainPagerAdapter(MainActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(int position) {
        // getItem and getCount both read the same static list, so its order decides which fragment
        // sits at each position.
        return MainActivity.tabFragments.get(position);
    }

    @Override
    public final int getCount() {
        return MainActivity.tabFragments.size();
    }

    // Gives each tab a custom view with a pressed/focused/selected icon state.
    final void refreshTabs() {
        if(this.activity.tabLayout.getVisibility() == View.VISIBLE) {
            int tabCount = this.activity.tabLayout.getTabCount();

            for(int index = 0; index < tabCount; ++index) {
                TabLayout.Tab tab = this.activity.tabLayout.getTabAt(index);
                if(tab != null) {
                    // Inflated without a parent; it gets one when setCustomView attaches it to the
                    // tab.
                    View tabView = LayoutInflater.from(this.activity).inflate(R.layout.custom_tab, null);
                    ImageView iconView = (ImageView)tabView.findViewById(R.id.tab_icon);
                    // StateListDrawable picks the first state that matches, so the pressed,
                    // focused and selected entries must come before the empty-set entry, which
                    // matches any state.
                    StateListDrawable iconStates = new StateListDrawable();
                    Resources resources = this.activity.getResources();
                    int iconId = this.getTabIconId(index, true);
                    Bitmap focusedBitmap = BitmapFactory.decodeResource(resources, iconId);
                    BitmapDrawable focusedDrawable = new BitmapDrawable(resources, focusedBitmap);
                    iconStates.addState(new int[]{android.R.attr.state_pressed}, focusedDrawable);
                    iconStates.addState(new int[]{android.R.attr.state_focused}, focusedDrawable);
                    iconStates.addState(new int[]{android.R.attr.state_selected}, focusedDrawable);
                    iconId = this.getTabIconId(index, false);
                    Bitmap normalBitmap = BitmapFactory.decodeResource(resources, iconId);
                    BitmapDrawable normalDrawable = new BitmapDrawable(resources, normalBitmap);
                    iconStates.addState(new int[0], normalDrawable);
                    iconView.setImageDrawable(iconStates);
                    TextView nameView = (TextView)tabView.findViewById(R.id.tvTabName);
                    // The label comes from "tabName", separate from the "name" key used to
                    // identify the tab.
                    nameView.setText(MainActivity.tabFragments.get(index)
                            .getArguments().getString("tabName"));
                    tab.setCustomView(tabView);
                    if(tabView != null) {
                        String name = MainActivity.tabFragments.get(index)
                                .getArguments().getString("name");
                        View notifyIcon = tabView.findViewById(R.id.notify_icon);
                        if("Action".equals(name)) {
                            SysApplication application = SysApplication.getInstance();
                            // showActionDot is a nullable Boolean cached on the application: it is
                            // read from preferences once, with a default of false, and reused
                            // afterwards.
                            if(application.showActionDot == null) {
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
                                application.showActionDot = preferences.getBoolean("isShowActionDot", false);
                            }

                            if(application.showActionDot) {
                                MainActivity.showActionDot(this.activity, notifyIcon);
                            }
                        }

                        // The click handler goes on the custom view's parent, the tab's own view
                        // after setCustomView, and that parent is tagged with the tab name.
                        View parent = (View)tabView.getParent();
                        parent.setTag(name);
                        // Each lambda captures its own tab's name, so a click knows which tab was
                        // tapped.
                        parent.setOnClickListener(view -> this.onNavOptionClick(name, view));
                    }
                }
            }

        }
    }

    private void onNavOptionClick(String name, View view) {
        // Each known tab tracks a NavOptionTap with its own option label; Notzz, Action and
        // SocialMedia also post their own scroll-to-top event, and Action clears its tab's
        // notification first.
        if(!TextUtils.isEmpty(name)) {
            switch(name) {
                case "Notzz":
                    SysApplication.getInstance().analytics.track("NavOptionTap", (new Property()).setNavOption("feed"));
                    EventBus.getDefault().post(new FeedEvent(EventType.scrollToTop));
                    return;
                case "Action":
                    SysApplication.getInstance().analytics.track("NavOptionTap", (new Property()).setNavOption("activity"));
                    this.activity.updateTabNotify(MainActivity.activityTabIndex, false);
                    EventBus.getDefault().post(new ActivityEvent(EventType.scrollToTop));
                    return;
                case "SocialMedia":
                    SysApplication.getInstance().analytics.track("NavOptionTap", (new Property()).setNavOption("hub"));
                    EventBus.getDefault().post(new EventRecord(EventType.scrollToTop));
                    return;
                case "Image":
                    SysApplication.getInstance().analytics.track("NavOptionTap", (new Property()).setNavOption("player"));
                    return;
                case "Camera":
                    SysApplication.getInstance().analytics.track("NavOptionTap", (new Property()).setNavOption("camera"));
                    break;
                default:
            }
        }

    }

    /**
     * Resolves the chosen icon name as a drawable in this app's package; getIdentifier returns 0
     * when no drawable by that name exists.
     */
    private int getTabIconId(int position, boolean focused) {
        String iconName = MainActivity.tabFragments.get(position)
                .getArguments().getString(focused?"tabFocus":"tabNormal");
        Resources resources = this.activity.getResources();
        String packageName = this.activity.getPackageName();
        return resources.getIdentifier(iconName, "drawable", packageName);
    }
}
