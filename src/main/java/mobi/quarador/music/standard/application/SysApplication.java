package mobi.quarador.music.standard.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.tracking.analytics.EventTracker;

import io.swagger.client.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.LoginType;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.config.AdConfigManager;
import mobi.quarador.music.config.ConfigManager;
import mobi.quarador.music.standard.crypto.ParamCipher;
import mobi.quarador.music.standard.util.ForegroundTracker;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Converter;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application. It creates the app's singletons once, when the app starts, and holds the
 * state the screens share.
 */
public class SysApplication extends Application {
    private static SysApplication instance;

    public static boolean isLogin;
    public static long userId;
    public static String shortPackageName;
    /** Set while a promotion asks users to sign in before using the app. */
    public static boolean promotionFlag;

    /** Header screens, from their onCreate to their onDestroy. */
    public final List<Activity> listeners = new ArrayList<>();
    public final Session session = new Session();
    public final HeartManager heartManager = new HeartManager(session);
    /** The header shows the balance; each start or stop of a header screen refreshes it. */
    public final HeartManager refresher = heartManager;
    public final EventTracker tracker = new EventTracker();
    public final EventTracker analytics = tracker;
    public Activity currentActivity;
    public Boolean showActionDot;
    /** The membership server's id of the member the service ticket is for. */
    public long subjectId;
    public boolean premiumUser;
    public int subscriptionStatus;
    public boolean isArtist;
    public final AppSettings settings = new AppSettings();
    /** Told when a read of the member's profile has ended. */
    public ResultCallback profileListener;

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
        return GsonConverterFactory.create(JSON.createGson());
    }

    /**
     * The shared client, sending the token as a bearer Authorization header unless a request
     * carries its own. An empty token sends none.
     */
    public OkHttpClient createHttpClient(String token) {
        if (TextUtils.isEmpty(token)) {
            return httpClient;
        }
        return httpClient.newBuilder().addInterceptor(chain -> {
            Request request = chain.request();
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
        shortPackageName = packageName.substring(packageName.lastIndexOf('.') + 1);
        ForegroundTracker.instance = new ForegroundTracker();
        heartManager.load(this);
        settings.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A saved sign-in keeps the user logged in across restarts.
        isLogin = ApiCenter.getInstance().getMembership().loginType != LoginType.TYPE_NONE;
    }

    public void notifyProfileListener(ResultCallback listener, Object result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    public void updateArtistState(boolean artist, Activity activity) {
        isArtist = artist;
    }

    public void setLoggedIn(boolean loggedIn) {
        isLogin = loggedIn;
    }

    public void setUserId(long id) {
        userId = id;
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
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("unmuteGuestFriendMusic", false);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public void register(Activity activity) {
        listeners.add(activity);
    }

    /** The cover sits over the header until a panel such as the sticker panel needs it. */
    public void setupCoverLayout(View coverLayout) {
        coverLayout.setVisibility(View.GONE);
    }
}
