package mobi.quarador.music.standard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.aggregate.AggregateManager;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.mainView.SocialMediaFragment;
import mobi.quarador.music.standard.mainView.PlayerFragment;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.stream.SoundCloudIdStore;
import mobi.quarador.music.standard.stream.SpotifyMusic;
import mobi.quarador.music.standard.util.MainPageContentUtil;
import mobi.quarador.music.standard.util.ServiceActions;
import mobi.quarador.music.standard.util.navigation.NavigationDrawerHelper;

/**
 * The main screen: the header, a pager with one page per tab fragment, and the tabs below it.
 */
public class MainActivity extends BaseHeaderActivity {
    public static final String TAG = "MainActivity";
    /** The pages, in MainPageEnum order, made anew for each MainActivity. */
    public static final List<Fragment> tabFragments = new ArrayList<>();
    public static String currentTabName = "";
    public static int lastPosition;
    public static int returnPosition;
    public static int activityTabIndex = -1;
    /** The tab a ProfileRefreshEvent names, after a post that reposts a fan feed link. */
    public static int profileTab;
    private static MainActivity instance;

    TabLayout tabLayout;
    /** The navigation drawer over this screen. */
    public NavigationDrawerHelper drawerHelper;
    ViewPager viewPager;

    public static MainActivity getInstance() {
        return instance;
    }

    /** The service ticket the app's requests carry. */
    public static String getUserToken() {
        return ApiCenter.getInstance().getAccessToken();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        setupHeader(R.string.app_name);
        // The play panel goes in first: the music service takes its views when it starts.
        getLayoutInflater().inflate(R.layout.play_panel, (ViewGroup) findViewById(R.id.footer_layout), true);
        SpotifyMusic.getShared().setActivity(this);
        SoundCloudIdStore.instance = new SoundCloudIdStore();
        SoundCloudIdStore.instance.context = getApplicationContext();
        SoundCloudIdStore.instance.refresh();
        AggregateManager.getInstance().init(this);
        AggregateManager.getInstance().initData(false);
        AggregateManager.getInstance().launchMusicService();
        startService(new Intent(this, MusicService.class).setAction(ServiceActions.ACTION_START));
        buildTabFragments();
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter.refreshTabs();
        PlayerFragment.footerFollowsTab(viewPager, findViewById(R.id.footer_layout));
        drawerHelper = new NavigationDrawerHelper(this);
    }

    /** Stops the music service; CloseAppBroadcastReceiver finishes this screen next. */
    public void shutdown() {
        stopService(new Intent(this, MusicService.class));
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private static void buildTabFragments() {
        tabFragments.clear();
        activityTabIndex = -1;
        for (MainPageContentUtil.MainPageEnum page : MainPageContentUtil.MainPageEnum.values()) {
            Fragment fragment = null;
            // Each issue that brings a tab's fragment in adds its case here.
            switch (page) {
                case Notzz:
                    fragment = NotzzFragment.newInstance();
                    break;
                case SocialMedia:
                    fragment = SocialMediaFragment.newInstance();
                    break;
                case Image:
                    fragment = PlayerFragment.newInstance();
                    break;
                case Camera:
                    fragment = FanFeedCameraFragment.newInstance();
                    break;
                default:
            }
            if (fragment != null) {
                if (page == MainPageContentUtil.MainPageEnum.Action) {
                    activityTabIndex = tabFragments.size();
                }
                tabFragments.add(fragment);
            }
        }
    }

    static void showActionDot(MainActivity activity, View notifyIcon) {
        notifyIcon.setVisibility(View.VISIBLE);
    }

    /** Shows or clears the notify dot of the tab at index, and remembers it for the Action tab. */
    void updateTabNotify(int index, boolean show) {
        if (index == activityTabIndex) {
            SysApplication application = SysApplication.getInstance();
            application.showActionDot = show;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
            preferences.edit().putBoolean("isShowActionDot", show).apply();
        }
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null && tab.getCustomView() != null) {
            tab.getCustomView().findViewById(R.id.notify_icon).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
