/*
 * Manages the membership service: it holds the service ticket, builds Retrofit clients that send
 * it, runs profile and preference calls, and drives login to obtain a new ticket. Callers of
 * createServiceTicket are queued in callbacks and settled together by ServiceTicketCallback once
 * the ticket request answers. Calls that hit a 401 renew the ticket through createServiceTicket
 * and are then rerun. resetApis drops the cached API clients so they are rebuilt with the current
 * ticket. The two API client fields are static and shared by all instances, while retrofit belongs
 * to each instance.
 */
package mobi.quarador.music.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.swagger.client.ApiException;
import io.swagger.client.membership.api.ClientMemberApi;
import io.swagger.client.membership.api.ServiceTicketApi;
import io.swagger.client.membership.model.Body;
import io.swagger.client.membership.model.Body1;
import io.swagger.client.membership.model.MemberAppProfilePreference;
import io.swagger.client.membership.model.ServiceTicketRequest;
import io.swagger.client.membership.model.UpdateMemberMe;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;
import mobi.quarador.music.standard.util.account.AccountEvent;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class MembershipApiManager {
    /**
     * Cached lazily by the getters and cleared by resetApis. Because the field is static, a reset
     * on one manager affects every instance.
     */
    private static ServiceTicketApi serviceTicketApi;
    private static ClientMemberApi clientMemberApi;
    public Activity activity;
    /**
     * Turns an error body into ApiErrorInfo for the response callbacks, and is replaced each time
     * the Retrofit client is rebuilt.
     */
    Converter<ResponseBody, ApiErrorInfo> responseConverter;
    /**
     * Stops a second Facebook login from starting while the flag is set.
     */
    boolean fbLoginStarted;
    private Retrofit retrofit;
    /**
     * Callers waiting for a ticket; ServiceTicketCallback tells each one the result once and then
     * clears the list. Iteration happens under the list's own lock, because a synchronized list
     * does not lock its iterators.
     */
    final List<ResultCallback> callbacks =
            Collections.synchronizedList(new ArrayList<ResultCallback>());
    /**
     * Restored from preferences so a ticket from an earlier session is reused;
     * ServiceTicketCallback stores each new ticket under the same key.
     */
    String ticket = PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext()).getString(
            "Pref_Ticket", "GUEST_SERVICE_TICKET_PLACEHOLDER");
    String oldAccount;
    String convertedPackageName;
    public LoginType loginType;
    ApiCenter.EntryType entryType;

    /**
     * The new client uses getServiceTicket, so an empty ticket is replaced by the guest value.
     * Nulling the API clients makes the getters create them from this client on next use.
     */
    final void resetApis() {
        createRetrofit(getServiceTicket());
        serviceTicketApi = null;
        clientMemberApi = null;
    }

    private void createRetrofit(String jwt) {
        retrofit =
                new Retrofit.Builder().baseUrl(
                        String.format("%s/", ApiUrls.getMembershipBaseUrl())).addConverterFactory(
                        SysApplication.getConverterFactory()).client(
                        SysApplication.getInstance().createHttpClient(jwt)).build();
        // The converter comes from the same Retrofit instance, so error bodies are parsed with the
        // configured converter factory.
        responseConverter = retrofit.responseBodyConverter(ApiErrorInfo.class, new Annotation[0]);
    }

    /**
     * Builds the client with the stored ticket only if none exists yet; a client built before a
     * ticket change keeps the old ticket until resetApis runs.
     */
    final ServiceTicketApi getServiceTicketApi() {
        if (serviceTicketApi == null) {
            if (retrofit == null) {
                createRetrofit(ticket);
            }
            serviceTicketApi = retrofit.create(ServiceTicketApi.class);
        }
        return serviceTicketApi;
    }

    private ClientMemberApi getClientMemberApi() {
        if (clientMemberApi == null) {
            if (retrofit == null) {
                createRetrofit(ticket);
            }
            clientMemberApi = retrofit.create(ClientMemberApi.class);
        }
        return clientMemberApi;
    }

    /**
     * Restores the old account, converted package name and last login type saved by earlier ticket
     * responses. With nothing saved, the login type falls back to TYPE_NONE.
     */
    public MembershipApiManager() {
        oldAccount = PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext()).getString(
                "Pref_Old_Account", "");

        convertedPackageName =
                PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext()).getString(
                        "Pref_Converted_Package_Name", "");

        loginType = LoginType.fromString(
                PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext()).getString(
                        "Pref_Last_Login_Type", LoginType.TYPE_NONE.toString()));
    }

    private void doLastLogin() {
        doLogin(loginType);
    }

    /**
     * Needs an activity because the login screen and the Facebook login are started from it. The
     * callback stays queued until a ServiceTicketCallback settles the whole list.
     */
    public final void createServiceTicket(ResultCallback callback) {
        if (activity == null) {
            callback.onFailure("apiCreateServiceTicket error - activity is null");
        } else {
            if (callback != null && callbacks != null) {
                synchronized (callbacks) {
                    callbacks.add(callback);
                }
            }
            doLastLogin();
        }
    }

    /**
     * commit writes synchronously, so the type is on disk before the caller continues.
     */
    static void saveLastLoginType(LoginType type) {
        final SharedPreferences.Editor prefsPrivateEditor =
                PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext()).edit();
        prefsPrivateEditor.putString("Pref_Last_Login_Type", type.toString());
        prefsPrivateEditor.commit();
    }

    /**
     * Only non-empty nickname or picture values are written, and nothing is committed when both
     * are empty, so cached values survive a login that lacks them.
     */
    private static void saveProfileToPref(ServiceTicketRequest request) {
        final SharedPreferences.Editor prefsPrivateEditor =
                PreferenceManager.getDefaultSharedPreferences(SysApplication.getAppContext()).edit();

        boolean needSave = false;

        if (!TextUtils.isEmpty(request.getMeta().getNickName())) {
            prefsPrivateEditor.putString("myNickName", request.getMeta().getNickName());
            needSave = true;
        }

        if (!TextUtils.isEmpty(request.getMeta().getPicture())) {
            prefsPrivateEditor.putString("myIcon", request.getMeta().getPicture());
            needSave = true;
        }

        if (needSave) {
            prefsPrivateEditor.commit();
        }
    }

    /**
     * Caches the profile before the request is sent. ServiceTicketCallback handles the response
     * and records the given login type only if a ticket comes back.
     */
    final void requestServiceTicket(ServiceTicketRequest request, LoginType type) {
        saveProfileToPref(request);
        getServiceTicketApi().membershipStV1StPost(request).enqueue(new ServiceTicketCallback(this,
                type));
    }

    /**
     * The loop serves only the phone case: with no Account Kit token it saves TYPE_NONE, switches
     * to it and goes round again, so the login screen opens. Every other case returns.
     */
    private void doLogin(LoginType type) {
        while (true) {
            switch (type) {
                default: {
                    return;
                }
                case TYPE_NONE: {
                    // Login type and entry type are passed as enum ordinals, so the receiving
                    // activity must decode them against the same enum order.
                    final Intent intent = new Intent(activity, CentralizeLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("EXTRA_LOGIN_TYPE", type.ordinal());
                    if (entryType != null) {
                        intent.putExtra("EXTRA_ENTRY_TYPE", entryType.ordinal());
                    }
                    if (SysApplication.promotionFlag) {
                        intent.putExtra("LOGIN_BEFORE_USE", true);
                    }
                    activity.startActivity(intent);
                    return;
                }
                case TYPE_FB: {
                    // While a Facebook login is under way the call does nothing. An unexpired
                    // current token logs in directly; otherwise the read-permission dialog is
                    // shown and its result goes to FacebookLoginCallback.
                    if (!fbLoginStarted) {
                        fbLoginStarted = true;
                        final Activity loginActivity = activity;
                        FacebookSignIn.callbackManager = CallbackManager.Factory.create();
                        new FacebookTokenTracker();
                        final AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
                        if (currentAccessToken != null) {
                            if (!currentAccessToken.isExpired()) {
                                FacebookSignIn.loginWithAccessToken(loginActivity);
                                return;
                            }
                        }
                        LoginManager.getInstance().logInWithReadPermissions(loginActivity,
                                Arrays.asList("public_profile", "email"));
                        LoginManager.getInstance().registerCallback(FacebookSignIn.callbackManager,
                                new FacebookLoginCallback(loginActivity));
                        return;
                    }
                    return;
                }
                case TYPE_GOOGLE: {
                    final Context context = SysApplication.getAppContext();
                    final GoogleSignInOptions options =
                            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(
                                    "GOOGLE_CLIENT_ID_PLACEHOLDER").requestEmail().build();
                    // The client is kept in a static field, and the sign-in itself runs on a
                    // background thread.
                    FacebookSignIn.googleApiClient =
                            new GoogleApiClient.Builder(context).addApi(Auth.GOOGLE_SIGN_IN_API, options).build();
                    bolts.Task.callInBackground(new GoogleSignInCallback());
                    return;
                }
                case TYPE_PHONE: {
                    if (AccountKit.getCurrentAccessToken() != null) {
                        ApiCenter.getInstance().loginWithAccountKit(AccountKit.getCurrentAccessToken());
                        return;
                    }
                    // No Account Kit token left: retry with the login screen
                    saveLastLoginType(type = LoginType.TYPE_NONE);
                }
            }
        }
    }

    /**
     * An empty ticket gives "0"; otherwise the ticket is sent as a bearer token, so ticket abc
     * gives "Bearer abc".
     */
    static String getAuthorizationHeader() {
        return String.valueOf(
                TextUtils.isEmpty(ApiCenter.getInstance().getMembership().getServiceTicket()) ? "0"
                        : String.format("Bearer %s",
                        ApiCenter.getInstance().getMembership().getServiceTicket()));
    }

    public final void readMemberMe() {
        getClientMemberApi().membershipStV1MeGet(getAuthorizationHeader()).enqueue(
                new MemberReadCallback(this));
    }

    public final void updateMemberMe(UpdateMemberMe updateRequest, Activity activity) {
        // The event starts as a failure; UpdateMemberCallback marks it successful and posts it
        // after the response or network failure.
        final AccountEvent accountEvent = new AccountEvent();
        accountEvent.success = false;
        getClientMemberApi().membershipStV1MePut(getAuthorizationHeader(), updateRequest).enqueue(
                new UpdateMemberCallback(this, activity, accountEvent, updateRequest));
    }

    /**
     * This method never returns an empty value: a null or empty ticket falls back to the guest
     * ticket.
     */
    public final String getServiceTicket() {
        if (TextUtils.isEmpty(ticket)) {
            return "GUEST_SERVICE_TICKET_PLACEHOLDER";
        }
        return ticket;
    }

    public final void getMemberMeUploadLink(String authorization, String contentType,
                                            Body1 uploadBody, ResultCallback callback) {
        getClientMemberApi().membershipStV1MeUploadlinksPost(authorization, contentType,
                uploadBody).enqueue(
                new UploadLinkCallback(this, callback, contentType, uploadBody));
    }

    final void getPreference(String key, ResultCallback callback) {
        // Reruns the whole request, building a new retry as well, once the ticket is renewed.
        ApiCallback retry = s -> getPreference(key, callback);
        // The blocking execute runs on an IO thread, and a 401 raised by checkUnauthorized leads
        // handleApiError to renew the ticket and retry.
        runAsync(callback, () -> {
            final Response<MemberAppProfilePreference> response =
                    getClientMemberApi().membershipStV1MePreferencesPreferenceKeyGet(
                            getAuthorizationHeader(), key).execute();
            // execute returns normally on HTTP error codes, so they are raised here for
            // handleApiError to see.
            checkUnauthorized(response);
            return response.body();
        }, retry);
    }

    /**
     * Sends all preferences in one PUT. A successful call delivers "" to the callback because the
     * Void body is null.
     */
    final void savePreferences(List<MemberAppProfilePreference> prefs, ResultCallback callback) {
        Body body = new Body();
        body.setPreferences(prefs);
        ApiCallback retry = new ApiCallback() {
            @Override
            public void onCallBack(Object result) {
                savePreferences(prefs, callback);
            }
        };

        runAsync(callback, () -> {
            final Response<Void> response =
                    MembershipApiManager.this.getClientMemberApi().membershipStV1MePreferencesPut(
                            getAuthorizationHeader(), body).execute();
            checkUnauthorized(response);
            return response.body();
        }, retry);
    }

    @SuppressLint("CheckResult")
    private void runAsync(ResultCallback callback, ApiCall apiCall, ApiCallback retry) {
        // Work runs on an IO thread, while both the result handler and the error handler run on
        // the Android main thread, so callbacks may touch the UI.
        Observable.create(emitter -> runApi(apiCall, emitter)).subscribeOn(
                Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(s -> deliverSuccess(callback, s),
                e -> handleApiError(callback, retry, e));
    }

    private static void runApi(ApiCall apiCall, ObservableEmitter<Object> emitter) throws Exception {
        final Object returnVal = apiCall.doApi();
        // RxJava 2 does not accept null items, so a null result, such as a Void body, is sent as
        // "".
        emitter.onNext(returnVal == null ? "" : returnVal);
        emitter.onComplete();
    }

    /**
     * Runs on the main thread. Only an ApiException carries a status; anything else gets code -1
     * and, like every non-401 status, fails the callback, with null unless it was an ApiException.
     * A 401 renews the ticket instead: on success the dispatcher resets the clients and calls
     * retry, and on failure it fails the callback with the renewal error.
     */
    private void handleApiError(ResultCallback callback, ApiCallback retry, Throwable e)
            throws Exception {
        boolean needRetry = false;
        final boolean isApiException = e instanceof ApiException;
        int errorCode = -1;
        if (isApiException) {
            ApiException apiException = (ApiException) e;
            errorCode = apiException.getCode();
        } else {
            Log.e("ApiMembership", "getErrorCode: ", e);
        }
        switch (errorCode) {
            default: {
                notifyFailure(callback, isApiException ? (ApiException) e : null);
                break;
            }
            case 401: {
                needRetry = true;
                break;
            }
        }
        if (needRetry) {
            // Renew the ticket, then retry the call or report the failure
            ApiCallback failure = o -> notifyFailure(callback, o);
            ResultCallback resultCallback =
                    new ApiResultDispatcher(this, retry, failure);
            // Without an activity the renewal fails at once, and the caller receives that as a
            // failure carrying a message string.
            createServiceTicket(resultCallback);
        }
    }

    private static void notifyFailure(ResultCallback callback, Object o) {
        if (callback != null) {
            callback.onFailure(o);
        }
    }

    /**
     * A 401 becomes the exception that leads to ticket renewal, and any other error status one
     * with the server's error body. A successful status returns normally.
     */
    private static void checkUnauthorized(Response response) throws ApiException, IOException {
        if (response.code() == 401) {
            throw new ApiException(401, "Unauthorized");
        }
        if (!response.isSuccessful()) {
            // The error body's text is placed in the exception, so the caller receives it through
            // the ApiException.
            throw new ApiException(response.code(), response.message(), null, response.errorBody().string());
        }
    }

    private void deliverSuccess(ResultCallback callback, Object o) throws Exception {
        if (callback != null) {
            callback.onSuccess(o);
        }
    }
}
