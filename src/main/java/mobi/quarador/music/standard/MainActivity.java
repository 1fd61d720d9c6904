/*
 * Hosts the app's main tabs. onCreate starts the music stack, builds one fragment per known page
 * into a static list, and binds that list to a pager and a tab bar. Much of the state is static
 * (the page list, tab indexes and the live instance), so pager listeners and other classes reach
 * it through getInstance and the static helpers. An incoming intent either goes through
 * DeepLinkRouter or picks a tab by page name. While the screen is started it listens on EventBus
 * for sign-in prompt states. The floating buttons open posting, the Camera page and the drawer.
 */
package mobi.quarador.music.standard;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.tracking.Property;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.aggregate.AggregateManager;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.mainView.ActionFragment;
import mobi.quarador.music.standard.mainView.NotzzFragment;
import mobi.quarador.music.standard.mainView.SocialMediaFragment;
import mobi.quarador.music.standard.mainView.PlayerFragment;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.stream.SoundCloudIdStore;
import mobi.quarador.music.standard.stream.SpotifyMusic;
import mobi.quarador.music.standard.util.MainPageContentUtil;
import mobi.quarador.music.standard.util.ServiceActions;
import mobi.quarador.music.standard.util.deeplink.DeepLinkRouter;
import mobi.quarador.music.standard.util.extendobject.ScrollDurationViewPager;
import mobi.quarador.music.standard.util.navigation.NavigationDrawerHelper;
import mobi.quarador.music.standard.util.signin.DialogCancelListener;
import mobi.quarador.music.standard.util.signin.DropClickListener;
import mobi.quarador.music.standard.util.signin.LaterClickListener;
import mobi.quarador.music.standard.util.signin.SignInClickListener;
import mobi.quarador.music.standard.util.signin.SignInDialogState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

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
    /**
     * Position of the Action page in tabFragments, or -1 when no Action page was built;
     * updateTabNotify persists the dot only for this index.
     */
    public static int activityTabIndex = -1;
    /** The tab a ProfileRefreshEvent names, after a post that reposts a fan feed link. */
    public static int profileTab;
    public static int currentPageIndex;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer MainActivity created before the old one is destroyed keeps its place.
     */
    private static MainActivity instance;

    TabLayout tabLayout;
    /** The navigation drawer over this screen. */
    public NavigationDrawerHelper drawerHolder;
    ScrollDurationViewPager viewPager;
    /** Over the feed: compose an artist post, post to the fan feed, and open the drawer. */
    FloatingActionButton fab;
    FloatingActionButton fabSecondary;
    FloatingActionButton bottomMenu;
    /** The feed tab is the first page, shown at start. */
    boolean feedShown;
    /** The pages, and the side panels and status bar the first page slides along with them. */
    View pageContent;
    View leftPanel;
    View rightPanel;
    View viewStatus;
    /** The tab a link or notification opened, for the page-view events. */
    private int linkedTab = -1;

    /**
     * Null before the first onCreate and after onDestroy, so callers must check the result.
     */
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
        // Set first so that code reached from the rest of onCreate can already use getInstance.
        instance = this;
        setContentView(R.layout.activity_main);
        setupHeader(R.string.app_name);
        // The play panel goes in first: the music service takes its views when it starts.
        getLayoutInflater().inflate(R.layout.play_panel, (ViewGroup) findViewById(R.id.footer_layout), true);
        SpotifyMusic.getShared().setActivity(this);
        // A fresh store replaces any earlier one on every onCreate. It gets the application
        // context, so it does not hold this activity, and then it refreshes.
        SoundCloudIdStore.instance = new SoundCloudIdStore();
        SoundCloudIdStore.instance.context = getApplicationContext();
        SoundCloudIdStore.instance.refresh();
        // AggregateManager is set up and loads its data before it launches the music service; the
        // service is then also started directly with ACTION_START.
        AggregateManager.getInstance().init(this);
        AggregateManager.getInstance().initData(false);
        AggregateManager.getInstance().launchMusicService();
        startService(new Intent(this, MusicService.class).setAction(ServiceActions.ACTION_START));
        // Rebuilt before the pager is set up and before handleIntent runs, so tabIndex searches
        // this activity's pages.
        buildTabFragments();
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ScrollDurationViewPager) findViewById(R.id.viewPager);
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Called after setupWithViewPager, which clears the tabs and re-creates them from the
        // adapter, discarding anything set on them earlier.
        pagerAdapter.refreshTabs();
        // Must exist before handleIntent, which may open the drawer, and before bottomMenu can be
        // tapped.
        drawerHolder = new NavigationDrawerHelper(this);
        pageContent = findViewById(R.id.page_content);
        leftPanel = findViewById(R.id.left_panel);
        rightPanel = findViewById(R.id.right_panel);
        viewStatus = findViewById(R.id.view_status);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(v -> startActivity(new Intent(this, NotzzUploadActivity.class)));
        fabSecondary = (FloatingActionButton) findViewById(R.id.fab_secondary);
        // If no Camera page was built, tabIndex gives -1 and ViewPager clamps that to the first
        // page.
        fabSecondary.setOnClickListener(v -> viewPager.setCurrentItem(tabIndex(MainPageContentUtil.MainPageEnum.Camera)));
        bottomMenu = (FloatingActionButton) findViewById(R.id.bottom_menu);
        bottomMenu.setOnClickListener(v -> drawerHolder.drawerLayout.openDrawer(GravityCompat.START));
        feedShown = true;
        viewPager.addOnPageChangeListener(new MainPageChangeListener(this));
        // The launching intent is routed last, once the pager and the drawer exist.
        handleIntent(getIntent());
    }

    /**
     * An app link (ACTION_VIEW) opens the page it names. A notification opens the Image tab
     * (gcmFunction "playlist"), the feed tab ("notzz") or the drawer (mainToMenu).
     */
    private void handleIntent(Intent intent) {
        Uri data = intent.getData();
        // A VIEW intent without data falls through to the notification check and matches nothing.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && data != null) {
            // The whole link string is parsed, and its target opens with deeplink as the page-view
            // source.
            DeepLinkRouter.open(this, DeepLinkRouter.parse(data.toString()), Property.PVSource.deeplink);
        } else if (ServiceActions.NOTIFICATION_ACTION.equals(intent.getAction())) {
            if (intent.getBooleanExtra("mainToMenu", false)) {
                drawerHolder.drawerLayout.openDrawer(GravityCompat.START);
            } else {
                // Any gcmFunction other than playlist, including none, opens the Notzz page;
                // linkedTab keeps that index for getTabSource.
                linkedTab = tabIndex("playlist".equals(intent.getStringExtra("gcmFunction"))
                        ? MainPageContentUtil.MainPageEnum.Image : MainPageContentUtil.MainPageEnum.Notzz);
                viewPager.setCurrentItem(linkedTab);
            }
        }
    }

    /**
     * A linear search that compares each fragment's name argument with the page's pageName and
     * gives -1 when none matches. Every fragment in the list needs arguments, or getArguments()
     * returns null and this throws.
     */
    private static int tabIndex(MainPageContentUtil.MainPageEnum page) {
        for (int i = 0; i < tabFragments.size(); i++) {
            if (page.pageName.equals(tabFragments.get(i).getArguments().getString("name"))) {
                return i;
            }
        }
        return -1;
    }

    /** How the tab at position was reached, for its page-view event. */
    String getTabSource(int position) {
        // Example: a notification opened tab 2, so getTabSource(2) gives deeplink and every other
        // index gives organic; while linkedTab is -1, every tab is organic.
        return (position == linkedTab ? Property.PVSource.deeplink : Property.PVSource.organic).name();
    }

    /** Before a tab other than Camera: the header shows. */
    static void prepareTab(MainActivity activity) {
        activity.findViewById(R.id.header_layout).setVisibility(View.VISIBLE);
    }

    /** After a tab other than Camera: it is the one the Camera tab goes back to. */
    static void finishTab(MainActivity activity) {
        returnPosition = activity.viewPager.getCurrentItem();
    }

    /** The Camera tab fills the screen, without the header. */
    static void prepareCameraTab(MainActivity activity) {
        activity.findViewById(R.id.header_layout).setVisibility(View.GONE);
    }

    /**
     * show and hide animate the button in and out instead of switching its visibility at once.
     */
    static void animateBottomMenu(MainActivity activity, FloatingActionButton menu, boolean show) {
        if (show) {
            menu.show();
        } else {
            menu.hide();
        }
    }

    void showFab(boolean show) {
        animateBottomMenu(this, fab, show);
    }

    /**
     * Toggles fabSecondary, the Camera page shortcut, not bottomMenu.
     */
    void showMenu(boolean show) {
        animateBottomMenu(this, fabSecondary, show);
    }

    /** The status bar keeps up with the pages. */
    void applyPageOffset() {
        // Copies pageContent's horizontal shift onto the status view; it has to run again whenever
        // that translation changes.
        viewStatus.setTranslationX(pageContent.getTranslationX());
    }

    static void resetPageOffset(MainActivity activity) {
        // Static form for callers that hold only the activity.
        activity.applyPageOffset();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so sign-in states posted while the screen is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop, mirroring the order in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The Spotify sign-in prompt: asked after some previews (count 1 to 3), and closed when a
     * song is picked from the playlist (count 0).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignInDialogState(SignInDialogState state) {
        // Any open prompt is closed first, so a new state replaces it rather than stacking; a
        // count of 0 or less leaves none open.
        SignInDialogState.dismiss();
        if (state.count > 0) {
            View view = getLayoutInflater().inflate(R.layout.spotify_signin_dialog, null);
            view.findViewById(R.id.spotify_signin).setOnClickListener(new SignInClickListener());
            view.findViewById(R.id.spotify_later).setOnClickListener(new LaterClickListener());
            view.findViewById(R.id.spotify_drop).setOnClickListener(new DropClickListener());
            // Kept in SignInDialogState.dialog so the next state can close it through dismiss.
            SignInDialogState.dialog = new AlertDialog.Builder(this).setView(view)
                    .setOnCancelListener(new DialogCancelListener()).show();
        }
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
        // Cleared first because the list is static and outlives an activity; without this, a
        // second onCreate would append a second set of pages.
        tabFragments.clear();
        activityTabIndex = -1;
        // Pages follow MainPageEnum's declaration order; a page with no case gets no fragment, and
        // the pages after it move up one index.
        for (MainPageContentUtil.MainPageEnum page : MainPageContentUtil.MainPageEnum.values()) {
            Fragment fragment = null;
            // Each issue that brings a tab's fragment in adds its case here.
            switch (page) {
                case Notzz:
                    fragment = NotzzFragment.newInstance();
                    break;
                case Action:
                    fragment = ActionFragment.newInstance();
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
                    // Taken before add, so it is the index the Action fragment lands at; for
                    // example, with one page already added it is 1.
                    activityTabIndex = tabFragments.size();
                }
                tabFragments.add(fragment);
            }
        }
    }

    static void showActionDot(MainActivity activity, View notifyIcon) {
        // Only shows the dot; clearing it goes through updateTabNotify.
        notifyIcon.setVisibility(View.VISIBLE);
    }

    /** Shows or clears the notify dot of the tab at index, and remembers it for the Action tab. */
    public void updateTabNotify(int index, boolean show) {
        // Only the Action tab's dot is remembered, in SysApplication.showActionDot and under
        // isShowActionDot in the default preferences, which apply writes in the background.
        if (index == activityTabIndex) {
            SysApplication application = SysApplication.getInstance();
            application.showActionDot = show;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
            preferences.edit().putBoolean("isShowActionDot", show).apply();
        }
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        // getTabAt gives null for an index out of range, and tabs without a custom view are
        // skipped; a custom view must contain notify_icon or this throws.
        if (tab != null && tab.getCustomView() != null) {
            tab.getCustomView().findViewById(R.id.notify_icon).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
