/*
 * Runs once per process. onCreate records the instance, sets the cipher key and configs, loads
 * hearts, the image tools and the saved switches, restores sign-in state, and then starts the
 * event queue, its upload timer and the purchase manager. Screens reach the application through
 * getInstance and read or write its public fields and statics directly, so it serves as the shared
 * store of login, subscription, feed, boost and player state. Boost records and fan posts live
 * only in memory maps, while many helpers read the default preferences fresh on each call.
 */
package mobi.quarador.music.standard.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.text.TextUtils;
import android.view.View;

import com.duowan.mobile.netroid.RequestQueue;
import com.tracking.analytics.EventTracker;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.swagger.client.JSON;
import io.swagger.client.membership.model.ServiceTicket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.aggregate.playlist.PlayState;
import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.LoginType;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.config.AdConfigManager;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.standard.MainActivity;
import mobi.quarador.music.standard.crypto.ParamCipher;
import mobi.quarador.music.standard.eventQueue.EventQueue;
import mobi.quarador.music.standard.eventQueue.UploadTimer;
import mobi.quarador.music.standard.model.BoostRecord;
import mobi.quarador.music.standard.model.FanFeedPostItem;
import mobi.quarador.music.standard.model.FeedPostItem;
import mobi.quarador.music.standard.model.Product;
import mobi.quarador.music.standard.util.AccountHelper;
import mobi.quarador.music.standard.util.AppUtils;
import mobi.quarador.music.standard.util.ForegroundTracker;
import mobi.quarador.music.standard.util.IapSubsManager;
import mobi.quarador.music.standard.util.audio.MusicServiceToggle;
import mobi.quarador.music.standard.util.ImageHelper;
import mobi.quarador.music.standard.util.TranslationUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application. It creates the app's singletons once, when the app starts, and holds the
 * state the screens share.
 */
public class SysApplication extends Application {
    public static final String TAG = "SysApplication";
    /**
     * Assigned at the start of onCreate; getAppContext dereferences it, so it must not be called
     * before then.
     */
    private static SysApplication instance;

    /**
     * Static, so any class can read it without the instance; onCreate sets it from the stored
     * membership's login type.
     */
    public static boolean isLogin;
    /**
     * setUserId keeps this value and the saved "userId" preference in step.
     */
    public static long userId;
    public static String shortPackageName;
    /** Set while a promotion asks users to sign in before using the app. */
    public static boolean promotionFlag;
    /** The font of names and text fields; null is the system font. */
    public static Typeface typeface;

    /** Header screens, from their onCreate to their onDestroy. */
    public final List<Activity> listeners = new ArrayList<>();
    public final Session session = new Session();
    /**
     * Field initializers run in declaration order, so session exists before heartManager is given
     * it, and both exist before onCreate.
     */
    public final HeartManager heartManager = new HeartManager(session);
    /** The header shows the balance; each start or stop of a header screen refreshes it. */
    public final HeartManager refresher = heartManager;
    public final EventTracker tracker = new EventTracker();
    /**
     * The same tracker as above under a second name.
     */
    public final EventTracker analytics = tracker;
    public Activity currentActivity;
    /**
     * Boxed, so it starts as null rather than false.
     */
    public Boolean showActionDot;
    /** How far the main screen's first page moves its side panels, in pixels; 0 for no panel. */
    public float slideWidth;
    /** The membership server's id of the member the service ticket is for. */
    public long subjectId;
    public boolean premiumUser;
    public int subscriptionStatus;
    public boolean isArtist;
    public final AppSettings settings = new AppSettings();
    public ImageHelper imageHelper;
    /** Told when a read of the member's profile has ended. */
    public ResultCallback profileListener;

    // The music player (MusicService) and its playlist.
    /** Whether music starts by itself when the music service starts. */
    public static boolean switchPlayOnStart;
    /** Set until the music service has set itself up. */
    public boolean initPending = true;
    /** A play asked for before any song was loaded. */
    public boolean pendingPlay;
    /** Set while music may not start by itself. */
    public boolean playbackBlocked;
    public boolean musicServiceRunning;
    /** Set once the playlist has been read in this process. */
    public boolean aggregateReady;
    /** Set when the app has been asked to close. */
    public boolean shouldClose;
    /** Told by the players whether music plays. */
    public final PlayState playStateCallback = new PlayState();
    /**
     * Built with this application during construction, before onCreate has run.
     */
    public final MusicServiceToggle musicServiceToggle = new MusicServiceToggle(this);
    /**
     * Created on first use by getRequestQueue.
     */
    private RequestQueue requestQueue;

    // The artist feed (NotzzFragment, NotzzSinglePageActivity).
    /** The posts the feed tab shows, newest first; the tab replaces them on each load. */
    public final List<FeedPostItem> posts = new ArrayList<>();
    /** The post a post screen has loaded by itself. */
    public FeedPostItem currentPost;
    /** The display's height in pixels. */
    public int screenHeight;
    /** Users whose comments show only their name. */
    private final Set<Long> blockedUserIds = new HashSet<>();
    /** Boost records by kind (0 feed, 1 fan feed), post and user. */
    private final Map<String, BoostRecord> boostRecords = new HashMap<>();
    private boolean boostRefreshing;
    private final TranslationUtil translationUtil = new TranslationUtil();

    /** How often the event queue uploads what it holds. */
    static final long EVENT_UPLOAD_INTERVAL_MILLIS = 60000L;
    /**
     * Connect timeout 15 s, read timeout 30 s; the clients that createHttpClient derives through
     * newBuilder share this client's pool and dispatcher.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    public static SysApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** The JSON converter of every REST client. */
    public static Converter.Factory getConverterFactory() {
        // Each call builds a new factory around the Gson that JSON.createGson returns.
        return GsonConverterFactory.create(JSON.createGson());
    }

    /**
     * The shared client, sending the token as a bearer Authorization header unless a request
     * carries its own. An empty token sends none.
     */
    public OkHttpClient createHttpClient(String token) {
        // A null or empty token returns the shared client itself.
        if (TextUtils.isEmpty(token)) {
            return httpClient;
        }
        // Each call with a token builds a new client whose interceptor captures that token.
        return httpClient.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
            // A request that already carries Authorization keeps it, so a single call can use a
            // different credential.
            if (request.header("Authorization") == null) {
                request = request.newBuilder().header("Authorization", "Bearer " + token).build();
            }
            return chain.proceed(request);
        }).build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ParamCipher.setKey(getString(R.string.param_cipher_key));
        ConfigManager.init(this);
        AdConfigManager.init(this);
        String packageName = getPackageName();
        // Keeps the text after the last dot, so "a.b.c" gives "c"; a name with no dot stays whole,
        // because lastIndexOf returns -1 and the substring starts at 0.
        shortPackageName = packageName.substring(packageName.lastIndexOf('.') + 1);
        ForegroundTracker.instance = new ForegroundTracker();
        // This opens the heart preferences, which every later setHearts writes through.
        heartManager.load(this);
        imageHelper = new ImageHelper(this);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The loader is set up once with the default configuration; the grid's PhotoLoadListener
        // gets its callbacks from it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // settings.prefs must be set here, before readSwitches and the login block, which both
        // read it.
        settings.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        readSwitches(settings.prefs);
        ApiCenter.init();
        // A saved sign-in keeps the user logged in across restarts, with the member's role, and
        // the profile gives the member's id and hearts again.
        isLogin = ApiCenter.getInstance().getMembership().loginType != LoginType.TYPE_NONE;
        if (isLogin) {
            // The role comes from the saved flag and defaults to false when none was saved; no
            // activity is passed.
            updateArtistState(settings.prefs.getBoolean("mstcIsArtist", false), null);
            EscapeXApi.fetchUserProfile(null);
        }
        // The queue is created and given its limits before the timer starts, so the first tick
        // finds it ready.
        EventQueue.instance = new EventQueue();
        EventQueue.instance.init(this);
        EventQueue.instance.updateLimits();
        new UploadTimer(0L, EVENT_UPLOAD_INTERVAL_MILLIS, getMainLooper()).start();
        // context is assigned before init is called.
        IapSubsManager.instance = new IapSubsManager();
        IapSubsManager.instance.context = this;
        IapSubsManager.instance.init();
    }

    // Buying hearts and the superfan subscription.
    /** The server's product list, once loaded; the purchase screens share it. */
    public List<Product> cachedProducts;
    /** The service ticket last requested after a subscription. */
    public ServiceTicket serviceTicket;
    /** Where the current subscription flow was started from, for tracking. */
    public int source;

    public void setSource(int source) {
        this.source = source;
    }

    /** Whether the member's EscapeX account (the ticket's old account) is known. */
    public boolean isOlaFine() {
        // A null or empty account counts as not known.
        return !TextUtils.isEmpty(AccountHelper.INSTANCE.getUserAccount());
    }

    /**
     * A new ticket after the server confirmed a subscription: the member's profile is read
     * again, which takes the subscription state from the server.
     */
    public void handleServiceTicket(ServiceTicket ticket, Activity activity) {
        // The ticket and the activity are not used here; only the profile is read again.
        EscapeXApi.fetchUserProfile(null);
    }

    /** Events earn hearts for an account, so they are uploaded only for a signed-in user. */
    public boolean isEventUploadEnabled() {
        return isLogin;
    }

    /** A call to the named server API failed. */
    public static void onApiFailure(String api) {
        // Only logs the failure; nothing here retries or tells the user.
        Log.e("SysApplication", "API failed: " + api);
    }

    public void notifyProfileListener(ResultCallback listener, Object result) {
        // A null listener is skipped, so callers may pass profileListener as it stands.
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    public void updateArtistState(boolean artist, Activity activity) {
        // The activity argument is ignored; only the flag changes.
        isArtist = artist;
    }

    public void setLoggedIn(boolean loggedIn) {
        isLogin = loggedIn;
    }

    public void setUserId(long id) {
        userId = id;
        // The static changes at once, while apply writes the preference asynchronously.
        settings.prefs.edit().putLong("userId", id).apply();
    }

    public void setSubjectId(long id) {
        subjectId = id;
    }

    public void setPremiumUser(boolean premium) {
        premiumUser = premium;
    }

    public void setSubscriptionStatus(int status) {
        subscriptionStatus = status;
    }

    /** This install's device id. */
    public String getDeviceUdid() {
        // Read from the secure settings on every call; nothing is cached.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getPubNubSubscribeKey() {
        return getString(R.string.pubnub_subscribe_key);
    }

    public String getPubNubPublishKey() {
        return getString(R.string.pubnub_publish_key);
    }

    /** Whether the guest store's channels are synced besides the user's own. */
    public boolean isUnmuteGuestFriendMusic() {
        // Read fresh on every call, so a change made elsewhere shows at once.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("unmuteGuestFriendMusic", false);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return network != null && network.isConnected();
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            // Flags 0 asks only for basic package info; the exception is how a missing package is
            // reported.
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The queue of the app's Netroid requests, made on first use. */
    public RequestQueue getRequestQueue(Context context) {
        // The context argument is not used; a single queue serves every caller.
        if (requestQueue == null) {
            requestQueue = new RequestQueue();
        }
        return requestQueue;
    }

    public void register(Activity activity) {
        listeners.add(activity);
    }

    /** The cover sits over the header until a panel such as the sticker panel needs it. */
    public void setupCoverLayout(View coverLayout) {
        coverLayout.setVisibility(View.GONE);
    }

    /** The post with this id: the current post, else the feed tab's; null when neither has it. */
    public FeedPostItem getPost(long postId) {
        // The current post is checked first, so it wins over a feed entry with the same id; the
        // feed list is then scanned in order.
        if (currentPost != null && currentPost.getPostId() == postId) {
            return currentPost;
        }
        for (FeedPostItem post : posts) {
            if (post.getPostId() == postId) {
                return post;
            }
        }
        return null;
    }

    public FeedPostItem getFeedPost(long postId) {
        return getPost(postId);
    }

    public Set<Long> getBlockedUserIds() {
        return blockedUserIds;
    }

    public int getScreenWidth() {
        // imageHelper is created in onCreate, so this must not be called before then.
        return imageHelper.screenWidth;
    }

    /** The store the app was installed from, for the analytics events (setting "channel"). */
    public String getChannel() {
        return getString(R.string.channel);
    }

    /** Whether another screen is coming up over the main screen, so its pager is left alone. */
    public boolean isTransitioning() {
        // A null current activity counts as not transitioning.
        return currentActivity != null && !(currentActivity instanceof MainActivity);
    }

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel, so 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** A subscriber-only post is locked for a user without the superfan subscription. */
    public boolean needsSubscription() {
        return !premiumUser;
    }

    /** The superfan badge shows beside the user's own picture while they are subscribed. */
    public boolean isMyBadgeVisible() {
        return premiumUser;
    }

    /** The picture of the signed-in member, as the sign-in or the member profile stored it. */
    public String getMyAvatarUrl() {
        // An empty string when no picture has been saved.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("myIcon", "");
    }

    /** The artist's account may delete posts. */
    public boolean isAdmin() {
        return isArtist;
    }

    public BoostRecord getBoostRecord(int kind, long postId, long userId) {
        // The key is built as in putBoostRecord; a missing record returns null.
        return boostRecords.get(kind + "/" + postId + "/" + userId);
    }

    public void putBoostRecord(int kind, long postId, long userId, BoostRecord record) {
        boostRecords.put(kind + "/" + postId + "/" + userId, record);
    }

    /** The superstar explanation is shown once, after the user's first boost. */
    public boolean shouldShowSuperstarExplain() {
        // A missing flag reads as false, so this returns true until setSuperstarExplainShown runs.
        return !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("superstarExplainShown", false);
    }

    public void setSuperstarExplainShown() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("superstarExplainShown", true).apply();
    }

    /** Set while the user's boost count of a post is read again after a login. */
    public void setBoostRefreshing(boolean refreshing) {
        boostRefreshing = refreshing;
    }

    public TranslationUtil getTranslationUtil() {
        return translationUtil;
    }

    /** A link in the app's own scheme, which the main screen opens. */
    public static boolean isAppLink(String url) {
        return AppUtils.isAppDeepLink(url);
    }

    // The fan feed (SocialMediaFragment, FanFeedCommentActivity).
    /** Whether a post's video starts by itself when its screen opens. */
    public static boolean switchVideoPlayOnStart;
    /** The fan posts the screens have loaded, by id. */
    private final Map<Long, FanFeedPostItem> fanFeedPosts = new HashMap<>();
    /** The fan post last opened from the fan feed; null after it was removed. */
    public FanFeedPostItem currentFanFeedPost;
    /** Set by the debug screen: lists show ids and types. */
    private boolean debugMode;

    public FanFeedPostItem getFanFeedPost(long postId) {
        return fanFeedPosts.get(postId);
    }

    public void putFanFeedPost(FanFeedPostItem post) {
        // Keyed by post.id, so a second put with the same id replaces the first entry.
        fanFeedPosts.put(post.id, post);
    }

    public void setCurrentPost(FanFeedPostItem post) {
        currentFanFeedPost = post;
    }

    /** Drops the cached boost records of one post. */
    public void clearBoostRecords(int kind, long postId) {
        // The trailing slash keeps post 4 from clearing post 42: "0/4/" is not a prefix of
        // "0/42/7".
        String prefix = kind + "/" + postId + "/";
        boostRecords.keySet().removeIf(key -> key.startsWith(prefix));
    }

    /** Whether a comment just sent is boosted by itself; the comment screens' switch. */
    public boolean isAutoBoost() {
        // Defaults to false when the setting was never saved.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("autoBoost", false);
    }

    public void setAutoBoost(boolean autoBoost) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("autoBoost", autoBoost).apply();
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    // The debug screen (DebugActivity) and the comment tutorial (TutorialActivity).
    /** The analytics key; this build has none. */
    public static String apiKeyAmplitude;

    public String getPackage_name() {
        return getPackageName();
    }

    /** The user's row the comment tutorial adds to the post's comments and highlights. */
    public io.swagger.client.feed.model.FeedComment pendingComment;

    /** The height of a post's picture in a list: 3/4 of the screen's width. */
    public int getImageHeight() {
        // Integer arithmetic multiplies first, so a width of 1080 gives 3240 / 4 = 810, and a
        // width of 1081 gives 3243 / 4, which is also 810.
        return getScreenWidth() * 3 / 4;
    }

    // The artist feed's comment screen and boosts (CommentActivity, BoostManager).
    /** Set while a comment screen is to be restored, e.g. after a sign-in; the screen clears it. */
    private boolean commentStatePending;

    public boolean isCommentStatePending() {
        return commentStatePending;
    }

    public void setCommentStatePending(boolean pending) {
        commentStatePending = pending;
    }

    /** The first auto-boost dialog explains more; it is shown once. */
    public boolean shouldShowFirstAutoBoost() {
        return !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("firstAutoBoostShown", false);
    }

    public void setFirstAutoBoostShown() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("firstAutoBoostShown", true).apply();
    }

    // Push notifications (MyFirebaseMessagingService).
    /** Whether pushes from the app's sender post notifications. */
    public static boolean switchAllNotification = true;

    // The navigation drawer (NavigationDrawerHelper) and the settings (SettingsActivity).
    /** Preference keys of the settings' switches. */
    public static final String KEY_PLAY_ON_START = "switchPlayOnStart";
    public static final String KEY_VIDEO_PLAY_ON_START = "switchVideoPlayOnStart";
    public static final String KEY_ALL_NOTIFICATION = "switchAllNotification";

    /** Sets the switches from the settings saved in prefs; an unsaved one keeps its value. */
    public static void readSwitches(android.content.SharedPreferences prefs) {
        // Each default is the current static, so a missing key leaves, for example,
        // switchAllNotification at its initial true.
        switchPlayOnStart = prefs.getBoolean(KEY_PLAY_ON_START, switchPlayOnStart);
        switchVideoPlayOnStart = prefs.getBoolean(KEY_VIDEO_PLAY_ON_START, switchVideoPlayOnStart);
        switchAllNotification = prefs.getBoolean(KEY_ALL_NOTIFICATION, switchAllNotification);
    }

    /** Whether the music player is playing. */
    public static boolean isMusicPlaying() {
        return mobi.quarador.music.aggregate.playlist.Playlist.getInstance().state == mobi.quarador.music.aggregate.playlist.Playlist.STATE_PLAYING;
    }

    /** Whether the user has the superfan subscription. */
    public boolean isSubscribed() {
        return premiumUser;
    }

    /** The user's nickname, as the last read of their profile stored it. */
    public String getDisplayName() {
        // An empty string when no nickname has been saved; reads settings.prefs, which is set in
        // onCreate.
        return settings.prefs.getString("myNickName", "");
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string if the app's own package info cannot be read.
            return "";
        }
    }

    /** Whether the config names a store, so the drawer shows its entry. */
    public static boolean hasStoreUrl() {
        // True only when the cached config has a store whose url is non-empty.
        return ConfigManager.cachedConfig.store != null && !TextUtils.isEmpty(ConfigManager.cachedConfig.store.url);
    }
}
