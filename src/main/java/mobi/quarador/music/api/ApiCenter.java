/*
 * Routes every API call through one lazily built hub: getters and thin forwarding methods pass
 * requests to the membership, feed, inbox and fan feed clients, and many public methods are
 * aliases of a single implementation. Ticket renewal always goes through refreshServiceTicket,
 * which either queues the callback on MembershipApiManager.callbacks and requests a guest ticket,
 * or hands it to createServiceTicket with the current activity. The Facebook, Google and phone
 * sign-ins all end in requestMemberTicket, which puts a login-state callback at the head of that
 * same queue before asking for the member ticket. logout clears the saved login type, the ticket,
 * stored preferences and each client's state.
 */
package mobi.quarador.music.api;

import java.util.Collections;
import java.util.List;

import android.preference.PreferenceManager;

import com.facebook.accountkit.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import io.swagger.client.ApiException;
import io.swagger.client.membership.model.MemberAppProfilePreference;
import io.swagger.client.membership.model.ServiceTicketRequest;
import io.swagger.client.membership.model.ServiceTicketRequestMeta;

import mobi.quarador.music.escapexAPI.EscapeXApi;
import mobi.quarador.music.standard.application.SysApplication;

/**
 * The one hub that holds the app's API clients and the service ticket they send. A 401 from any
 * client comes back here to renew the ticket: a signed-in user signs in again with the saved
 * login type, a guest gets a new guest ticket.
 */
public final class ApiCenter {
    /** Comments and replies are read this many at a time. */
    static final int PAGE_SIZE = 20;
    /**
     * Set by init(); getInstance builds it on first use if init has not run yet.
     */
    private static ApiCenter instance;

    MembershipApiManager membershipApi;
    FeedApi feedApi;
    InboxApi inboxApi;
    FanFeedApi fanFeedApi;
    /** The profile of the last Facebook sign-in, or null. */
    UserInfo currentUser;

    private ApiCenter() {
    }

    /** Builds the hub and its clients; SysApplication does this once when the app starts. */
    public static synchronized void init() {
        // Calling init again replaces the hub and all four clients, so the ticket and the queued
        // callbacks held by the old MembershipApiManager go with it.
        instance = new ApiCenter();
        instance.membershipApi = new MembershipApiManager();
        instance.feedApi = new FeedApi();
        instance.inboxApi = new InboxApi();
        instance.fanFeedApi = new FanFeedApi();
    }

    public static synchronized ApiCenter getInstance() {
        // Synchronized like init, so two threads asking at the same time still build only one hub.
        if (instance == null) {
            init();
        }
        return instance;
    }

    public MembershipApiManager getMembership() {
        return membershipApi;
    }

    public FeedApi getFeedApi() {
        return feedApi;
    }

    // The member's inbox (InboxApi): activity and boost messages, and marking one read.
    public void getActivityMessages(int page, int size, ResultCallback callback) {
        inboxApi.getActivityMessages(page, size, callback);
    }

    public void getBoostMessages(int page, int size, ResultCallback callback) {
        inboxApi.getBoostMessages(page, size, callback);
    }

    public void markRead(long messageId, ResultCallback callback) {
        inboxApi.markRead(messageId, callback);
    }

    public FanFeedApi fanFeed() {
        return fanFeedApi;
    }

    /** The service ticket every client sends. */
    public String getAccessToken() {
        // Read from MembershipApiManager on every call, so a renewed ticket is seen at once;
        // getSessionToken returns this same value.
        return membershipApi.getServiceTicket();
    }

    public String getSessionToken() {
        return getAccessToken();
    }

    /**
     * getPackageName and getAppKey both return this same application package name.
     */
    public String getAppPackageName() {
        return SysApplication.getInstance().getPackageName();
    }

    public String getPackageName() {
        return getAppPackageName();
    }

    public String getAppKey() {
        return getAppPackageName();
    }

    /**
     * Renews the service ticket; the callback hears the outcome. A guest asks for a new guest
     * ticket, a signed-in user signs in again from the current screen.
     */
    public void refreshServiceTicket(ResultCallback callback) {
        // For a guest the callback is queued on membershipApi.callbacks under that list's lock
        // instead of being passed along, since requestServiceTicket takes only the request and the
        // login type.
        if (membershipApi.loginType == LoginType.TYPE_NONE) {
            synchronized (membershipApi.callbacks) {
                membershipApi.callbacks.add(callback);
            }
            membershipApi.requestServiceTicket(guestTicketRequest(), LoginType.TYPE_NONE);
        } else {
            // The current activity is stored on membershipApi before createServiceTicket is
            // called, so the renewal has a screen to run the sign-in from.
            membershipApi.activity = SysApplication.getInstance().currentActivity;
            membershipApi.createServiceTicket(callback);
        }
    }

    /**
     * addCallback, requestServiceTicket and the ResultCallback form of refreshToken are aliases:
     * each starts a renewal, not only a registration.
     */
    public void addCallback(ResultCallback callback) {
        refreshServiceTicket(callback);
    }

    public void requestServiceTicket(ResultCallback callback) {
        refreshServiceTicket(callback);
    }

    public void refreshToken(ResultCallback callback) {
        refreshServiceTicket(callback);
    }

    public void refreshToken(TokenRefreshCallback callback) {
        // Adapts to a ResultCallback: success reports the ticket read back through getAccessToken
        // after the renewal, and a failure value that is not a Throwable is wrapped in an
        // Exception with its string form, e.g. a null result becomes an Exception with message
        // "null".
        refreshServiceTicket(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(getAccessToken());
            }

            @Override
            public void onFailure(Object result) {
                callback.onFailure(result instanceof Throwable ? (Throwable) result : new Exception(String.valueOf(result)));
            }
        });
    }

    public void setCurrentUser(UserInfo user) {
        currentUser = user;
    }

    /**
     * Logs out: the saved sign-in and ticket are dropped, so the next call gets a guest ticket.
     */
    public void logout() {
        // The saved login type is reset first, so the next app start also begins as a guest; the
        // in-memory type and ticket follow.
        MembershipApiManager.saveLastLoginType(LoginType.TYPE_NONE);
        membershipApi.loginType = LoginType.TYPE_NONE;
        membershipApi.ticket = null;
        // The ticket, old account and artist flag entries are removed with apply(), which writes
        // to disk asynchronously.
        PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext()).edit().remove("Pref_Ticket").remove("Pref_Old_Account").remove("mstcIsArtist").apply();
        setCurrentUser(null);
        SysApplication.getInstance().setLoggedIn(false);
        SysApplication.getInstance().updateArtistState(false, null);
        // Every client is reset last, after the login state and current user have been cleared.
        membershipApi.resetApis();
        feedApi.reset();
        inboxApi.reset();
        fanFeedApi.resetApi();
    }

    /** A Facebook sign-in has brought its profile: the login it started is over. */
    public void onSignedIn() {
        membershipApi.fbLoginStarted = false;
    }

    public void onFacebookSignIn(UserInfo user) {
        setCurrentUser(user);
        // The profile is stored before the ticket request, so currentUser is set even if that
        // request fails.
        requestMemberTicket(LoginType.TYPE_FB, "facebook", user.id, user.name, user.pictureUrl);
    }

    public void onGoogleSignIn(GoogleSignInResult result) {
        // A failed Google sign-in requests no ticket; every queued callback is failed instead and
        // the queue emptied.
        if (!result.isSuccess()) {
            failQueuedCallbacks();
            return;
        }
        GoogleSignInAccount account = result.getSignInAccount();
        requestMemberTicket(LoginType.TYPE_GOOGLE, "google", account.getId(), account.getDisplayName(), null);
    }

    public void loginWithAccountKit(AccessToken token) {
        // Only the account id comes from the phone token, so nickname and picture are sent as
        // null.
        requestMemberTicket(LoginType.TYPE_PHONE, "phone", token.getAccountId(), null, null);
    }

    /**
     * Asks for the ticket of the member the sign-in identified; once it comes, the user is
     * logged in, and the device is subscribed to the account, whose profile then gives the
     * member's id and hearts.
     */
    private void requestMemberTicket(LoginType type, String idProvider, String userId, String nickName, String picture) {
        synchronized (membershipApi.callbacks) {
            // Inserted at index 0, so this login-state callback sits at the head of the queue,
            // ahead of callbacks already waiting there, e.g. one queued by refreshServiceTicket.
            membershipApi.callbacks.add(0, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    SysApplication.getInstance().setLoggedIn(true);
                    // Only a successful ticket subscribes the device; a failure just marks the
                    // user logged out.
                    EscapeXApi.subscribe(true, null);
                }

                @Override
                public void onFailure(Object result) {
                    SysApplication.getInstance().setLoggedIn(false);
                }
            });
        }
        membershipApi.requestServiceTicket(new ServiceTicketRequest().packageName(getAppPackageName()).idProvider(idProvider)
                .meta(new ServiceTicketRequestMeta().userId(userId).nickName(nickName).picture(picture)), type);
    }

    /** A guest is known by this install's device id. */
    private ServiceTicketRequest guestTicketRequest() {
        // Unlike a member request, no nickname or picture is sent; the device id is the only
        // identity.
        return new ServiceTicketRequest().packageName(getAppPackageName()).idProvider("guest")
                .meta(new ServiceTicketRequestMeta().userId(SysApplication.getInstance().getDeviceUdid()));
    }

    private void failQueuedCallbacks() {
        synchronized (membershipApi.callbacks) {
            for (ResultCallback callback : membershipApi.callbacks) {
                // Each waiting callback gets an ApiException with code 0 and message signIn rather
                // than an HTTP error.
                callback.onFailure(new ApiException(0, "signIn"));
            }
            // Cleared inside the same lock, so no callback is failed twice and none can be added
            // while the loop runs.
            membershipApi.callbacks.clear();
        }
    }

    public void getPosts(int page, int size, ResultCallback callback) {
        feedApi.getPosts(page, size, callback);
    }

    public void getPost(long postId, ResultCallback callback) {
        feedApi.getPost(postId, callback);
    }

    public void getFeedPost(long postId, ResultCallback callback) {
        // getFeedPost is an alias of getPost.
        getPost(postId, callback);
    }

    public void translatePost(long postId, ResultCallback callback) {
        feedApi.translatePost(postId, callback);
    }

    /** The user's own boosts of the post. */
    public void getFeedBoosts(long postId, ResultCallback callback) {
        // The boosts call takes a list of post ids; a one-element list asks for this post only.
        feedApi.getBoosts(Collections.singletonList(postId), callback);
    }

    public void getComments(long postId, int page, ResultCallback callback) {
        // Always pages of PAGE_SIZE, 20, with false passed as the fourth argument; getMoreComments
        // is an alias.
        feedApi.getComments(postId, page, PAGE_SIZE, false, callback);
    }

    public void getMoreComments(long postId, int page, ResultCallback callback) {
        getComments(postId, page, callback);
    }

    /** The first page of comments together with the star users' comments. */
    public void getCombinedComments(long postId, ResultCallback callback) {
        // Page 0 with PAGE_SIZE given for both counts; getInitialComments is an alias.
        feedApi.getStarUserComments(postId, 0, PAGE_SIZE, PAGE_SIZE, callback);
    }

    public void getInitialComments(long postId, ResultCallback callback) {
        getCombinedComments(postId, callback);
    }

    public void getReplies(long postId, long commentId, int page, ResultCallback callback) {
        feedApi.getReplies(postId, commentId, page, PAGE_SIZE, callback);
    }

    public void getPreferences(String key, ResultCallback callback) {
        membershipApi.getPreference(key, callback);
    }

    public void setPreferences(List<MemberAppProfilePreference> preferences, ResultCallback callback) {
        membershipApi.savePreferences(preferences, callback);
    }

    /** Where a screen was entered from. */
    public enum EntryType {
        /**
         * CentralizeLoginActivity turns the EXTRA_ENTRY_TYPE ordinal back with values()[i], so
         * reordering these constants changes which entry an ordinal means.
         */
        TYPE_CENTER_STAR,
        TYPE_FEED_CONTENT,
        TYPE_ACTIVITY_PAGE,
        TYPE_MENU_STAR,
        TYPE_MENU_LOGIN,
        TYPE_MENU_SUBSCRIPTION,
        TYPE_MENU_FANBOARD,
    }

    // The fan feed (FanFeedApi).

    /** A page of fan posts from offset start; pages whose posts the app cannot show are skipped. */
    public void getFanFeedPosts(int start, int count, DataListener listener) {
        fanFeedApi.listPosts(start, count, listener);
    }

    public void getFanFeedPost(long postId, ResultCallback callback) {
        fanFeedApi.getPost(postId, callback);
    }

    /**
     * A page of a fan post's comments from position start (1 is the newest), with its top fans.
     * One more than a page is asked for, so the caller sees whether more follow.
     */
    public void getFanFeedComments(long postId, int start, ResultCallback callback) {
        // With PAGE_SIZE at 20 the request is for 21 items, so getting all 21 back tells the
        // caller that a next page exists.
        fanFeedApi.getComments(postId, start, PAGE_SIZE + 1, callback);
    }

    public void boostFanFeedPost(long postId, long targetUserId, int count, ResultCallback callback) {
        fanFeedApi.boostSuperstar(postId, targetUserId, count, callback);
    }

    public void deleteFanFeedPost(long postId, ResultCallback callback) {
        fanFeedApi.deletePost(postId, callback);
    }

    public void hideFanFeedPost(long postId, ResultCallback callback) {
        fanFeedApi.hidePost(postId, callback);
    }

    public void blockFanFeedPost(long postId, String reason, ResultCallback callback) {
        fanFeedApi.blockPost(postId, reason, callback);
    }
}
