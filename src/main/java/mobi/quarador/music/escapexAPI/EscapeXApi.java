/*
 * Sends the app's requests to its server through one shared Retrofit client. Most requests encrypt
 * both the keys and the values of a form map with ParamCipher, send them through EscapeXClient and
 * decrypt the reply before handing it to a callback. Nine calls are enqueued and answer
 * asynchronously; the feed, comment-add, reply-add and fanboard calls block the calling thread
 * instead. The static retrofit and client fields are built lazily from the current access token,
 * and initRetrofit rebuilds them after a token refresh. Profile and subscribe requests chain into
 * each other, and balance or profile replies update the application's hearts, user id and premium
 * state.
 */
package mobi.quarador.music.escapexAPI;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.tracking.Property;
import com.tracking.TrackingSession;

import quarador.android.a810dishapatani.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ObjectCallback;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.escapexAPI.callback.CompletionCallback;
import mobi.quarador.music.escapexAPI.callback.ProfileCallback;
import mobi.quarador.music.escapexAPI.callback.QueryCallback;
import mobi.quarador.music.escapexAPI.model.BoostResult;
import mobi.quarador.music.realtime.RealTimeMessageUtil;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.crypto.ParamCipher;
import mobi.quarador.music.standard.event.AuthStateEvent;
import mobi.quarador.music.standard.ApiUrls;
import mobi.quarador.music.standard.util.AccountHelper;
import mobi.quarador.music.standard.util.CameraPrefUtil;
import mobi.quarador.music.standard.util.PaymentResult;
import mobi.quarador.music.standard.util.amplitude.utilities.AmplitudeTracker;
import mobi.quarador.music.standard.util.extendobject.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class EscapeXApi {

    /**
     * The lazily created service proxy. It is set back to null whenever retrofit is rebuilt, so
     * the next getClient call creates a proxy bound to the new HTTP client.
     */
    private static EscapeXClient client;
    /**
     * Holds the Retrofit instance whose HTTP client carries the access token that was current when
     * initRetrofit last ran.
     */
    private static Retrofit retrofit;

    /**
     * Reads the access token at call time, so calling this after a token refresh is what makes
     * later requests carry the new token.
     */
    static void initRetrofit() {
        String token = ApiCenter.getInstance().getAccessToken();
        // Retrofit requires a base URL that ends in "/", so the host from ApiUrls is given a
        // trailing slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(String.format("%s/", ApiUrls.getApiHost()))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(SysApplication.getInstance().createHttpClient(token))
                .build();
        // Clearing client means a proxy built for the old Retrofit instance is never reused.
        client = null;
    }

    /**
     * Builds retrofit on first use, then creates the proxy once and returns the same proxy until
     * initRetrofit clears it.
     */
    public static EscapeXClient getClient() {
        if (client == null) {
            if (retrofit == null) {
                initRetrofit();
            }
            client = retrofit.create(EscapeXClient.class);
        }
        return client;
    }

    /**
     * 查询用户是否存在
     *
     * @param callback qry的回调
     */
    public static void queryAccount(final QueryCallback callback) {
        // Without a stored account or while SysApplication.isLogin is false, the method returns
        // without sending a request and without calling the callback.
        String user_id = AccountHelper.INSTANCE.getUserAccount();
        if (TextUtils.isEmpty(user_id) || !SysApplication.isLogin)
            return;

        Map<String, String> params = new HashMap<>();
        // If encryption throws, the error is only logged and the request still goes out with
        // whatever entries were added before the exception.
        try {
            params.put(ParamCipher.encrypt("account"), ParamCipher.encrypt(user_id));
            params.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()));
        } catch (Exception e) {
            Log.e("EscapexAPI", "qry - ex: " + e);
        }
        // Every request here passes the Android package name as the first client argument,
        // separately from the "packagename" form field.
        EscapeXApi.getClient().qry(SysApplication.getInstance().getPackageName(), params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String result = response.body();
                // An empty body, or a body that fails to decrypt, ends here without any callback
                // method running.
                if (!TextUtils.isEmpty(result)) {
                    String decrypted = null;
                    try {
                        decrypted = ParamCipher.decrypt(result);
                    } catch (Exception e) {
                        Log.e("EscapexAPI", "qry response - ex: " + e);
                    }
                    if (decrypted != null) {
                        // the decrypted result ends with the heart balance in brackets
                        Pattern p = Pattern.compile(".\\[(-?[0-9]+.*[0-9]*)\\]$");
                        Matcher m = p.matcher(decrypted.trim());
                        boolean status;
                        // Example: the decrypted text "ok[12.5]" matches with group 1 = "12.5", so
                        // hearts become 12.5 and onSuccess runs. Text that does not end in a
                        // bracketed number matches nothing, and no callback method runs.
                        if (m.find() && m.groupCount() == 1) {
                            status = Double.parseDouble(m.group(1)) >= 0;
                            // The parsed balance is stored even when it is negative. A reply
                            // ending in "[-3]" sets hearts to -3 and then calls onFailure.
                            SysApplication.getInstance().heartManager.setHearts(Double.parseDouble(m.group(1)));
                            if (callback != null) {
                                if (status) {
                                    callback.onSuccess();
                                } else {
                                    callback.onFailure();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Transport errors map to onFailure, the same result as a negative balance.
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * 查询用户资料
     *
     * @param callback 注册用户时需要返回一些信息，需要callback
     */
    public static void fetchUserProfile(final ProfileCallback callback) {
        requestUserProfile(AccountHelper.INSTANCE.getUserAccount(), callback);
    }

    /**
     * Also reached from subscribeAccount after a subscription. The account is passed in rather
     * than read here, so the chained call uses the same account.
     */
    static void requestUserProfile(final String userAccount, final ProfileCallback callback) {
        // With no access token, the method reloads user channels with 0 and returns, and the
        // callback is never invoked.
        if (TextUtils.isEmpty(ApiCenter.getInstance().getAccessToken())) {
            RealTimeMessageUtil.loadUserChannels(0L);
            return;
        }
        if (TextUtils.isEmpty(userAccount)) {
            Log.e("EscapexAPI", "userAccount is empty!");
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            params.put(ParamCipher.encrypt("account"), ParamCipher.encrypt(userAccount));
            params.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()));
            // The "response" field lists the profile fields requested from the server; the reply
            // handling below reads these fields.
            params.put(ParamCipher.encrypt("response"),
                    ParamCipher.encrypt("id,current_heart,account_type,device_id"));
        } catch (Exception e) {
            Log.e("EscapexAPI", "doUserProfile - ex: " + e);
        }
        EscapeXApi.getClient()
                .userProfile(SysApplication.getInstance().getPackageName(), params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String responseContent = response.body();
                        if (!TextUtils.isEmpty(responseContent)) {
                            try {
                                String json_str = ParamCipher.decrypt(responseContent);
                                final JSONObject json = new JSONObject(json_str);
                                // A missing or false "response" flag, or a missing "id", routes
                                // the reply to the error branch.
                                boolean isRightResponse =
                                        !json.isNull("response") && json.getBoolean("response");
                                if (isRightResponse && !json.isNull("id")) {
                                    long userId = json.getLong("id");
                                    // The user id is stored on the application before any optional
                                    // field is read, so it is set even if a later field is absent.
                                    SysApplication.getInstance().setUserId(userId);
                                    if (!json.isNull("current_heart")) {
                                        SysApplication.getInstance()
                                                .heartManager.setHearts(Double.parseDouble(json.getString("current_heart")));
                                    }
                                    if (!json.isNull("account_type")) {
                                        // An account_type of 1 marks the user premium and any
                                        // other value clears it. Only the value 1 also updates the
                                        // tracking session, the camera preference and the
                                        // tracker's user properties.
                                        SysApplication.getInstance().setPremiumUser(1 == json.optInt("account_type") ? true : false);
                                        if (1 == json.optInt("account_type")) {
                                            TrackingSession.getInstance().premiumUser = true;
                                            CameraPrefUtil.setPremium(
                                                    FacebookSdk.getApplicationContext(), true);
                                            SysApplication.getInstance().tracker.refreshUserProperties();
                                        }
                                    }
                                    if (!json.isNull("subscription")) {
                                        // A malformed subscription object is caught here, so it
                                        // cannot abort the id, hearts and callback handling around
                                        // it.
                                        try {
                                            JSONObject subscription = json.getJSONObject("subscription");
                                            if (subscription.has("status"))
                                                SysApplication.getInstance().setSubscriptionStatus(subscription.optInt("status"));
                                        } catch (Exception e) {
                                            Log.e("EscapexAPI", "doUserProfile subscription Exception ==" + e);
                                        }
                                    }
                                    // When the server asks for a device id, the subscription is
                                    // sent again without refetching the profile, which avoids a
                                    // loop back into this method.
                                    if (!json.isNull("require_device_id"))
                                        subscribeAccount(false, userAccount, null);
                                    if (!json.isNull("device_id")) {
                                        String server_device_id = json.getString("device_id");
                                        // A device id that differs from this device's UDID also
                                        // triggers a resubscribe, so one reply can send two
                                        // subscribe requests.
                                        if (!SysApplication.getInstance().getDeviceUdid().equals(server_device_id)) {
                                            subscribeAccount(false, userAccount, null);
                                        }
                                    }
                                    if (callback != null) {
                                        // Exceptions thrown by the caller's callback are caught
                                        // and logged here rather than by the outer catch.
                                        try {
                                            callback.onSuccess(userId);
                                        } catch (Exception e) {
                                            Log.e("EscapexAPI", "doUserProfile serverCallback.onSuccess Exception ==" + e);
                                        }
                                    }
                                } else {
                                    // A missing error_code counts as 1, which calls onNotFound.
                                    // Any other code calls onFailure, so a reply of
                                    // {"response":false,"error_code":5} reports a failure.
                                    int errorCode = 1;
                                    if (!json.isNull("error_code")) {
                                        errorCode = json.getInt("error_code");
                                    }
                                    if (callback != null) {
                                        try {
                                            if (errorCode == 1) {
                                                callback.onNotFound();
                                            } else {
                                                callback.onFailure();
                                            }
                                        } catch (Exception e) {
                                            Log.e("EscapexAPI", "doUserProfile serverCallback Exception ==" + e);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                Log.e("EscapexAPI", "doUserProfileSuccess - ex: " + ex);
                            }
                        } else if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }

    public static void subscribe(final boolean fetchProfile, final CompletionCallback callback) {
        subscribeAccount(fetchProfile, AccountHelper.INSTANCE.getUserAccount(), callback);
    }

    /**
     * The callback means the request finished, not that it succeeded: it fires on transport
     * failure too.
     */
    static void subscribeAccount(final boolean fetchProfile, final String userAccount, final CompletionCallback callback) {
        if (TextUtils.isEmpty(userAccount)) {
            Log.e("EscapexAPI", "userAccount is empty!");
            return;
        }
        // While offline, the method returns without calling the callback, so callers waiting on
        // onCallback get no signal.
        if (!SysApplication.getInstance().isNetworkAvailable()) {
            return;
        }
        Map<String, String> subs_params = new HashMap<>();
        try {
            subs_params.put(ParamCipher.encrypt("account"), ParamCipher.encrypt(userAccount));
            subs_params.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()));
            // The device UDID is sent so the server's stored device_id can match the value checked
            // in requestUserProfile.
            subs_params.put(ParamCipher.encrypt("device_id"),
                    ParamCipher.encrypt(SysApplication.getInstance().getDeviceUdid()));
        } catch (Exception e) {
            Log.e("EscapexAPI", "doSubs - ex: " + e);
        }
        EscapeXApi.getClient()
                .subs(SysApplication.getInstance().getPackageName(), subs_params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // With fetchProfile, completion is reported only after a profile fetch
                        // that succeeds.
                        if (fetchProfile) {
                            try {
                                requestUserProfile(userAccount, new ProfileCallback() {
                                    @Override
                                    public void onSuccess(long usrId) {
                                        if (callback != null) {
                                            callback.onCallback();
                                        }
                                    }

                                    // If the profile is not found or fails, the callback is never
                                    // called.
                                    @Override
                                    public void onNotFound() {
                                    }

                                    @Override
                                    public void onFailure() {
                                    }
                                });
                            } catch (Exception e) {
                                Log.e("EscapexAPI", "doSubs - onResponse - Exception: " + e);
                            }
                        } else {
                            // Without fetchProfile, any HTTP response counts as done, whatever its
                            // body or status.
                            if (callback != null) {
                                callback.onCallback();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A transport failure still completes the callback, the same way as a
                        // response.
                        if (callback != null) {
                            callback.onCallback();
                        }
                    }
                });
    }

    /**
     * 投入xStar(投入星星)
     *
     * @param notzzId     贴文的notzz id
     * @param boostStar   投入星星的数量
     * @param beBoostUser 被投入星星的人的usrId
     */
    public static void boostStar(final long notzzId, int boostStar, final long beBoostUser,
                                 final ApiCallback callback) {
        // An empty account ends the call before any request is sent, without notifying the
        // callback.
        final String userAccount = AccountHelper.INSTANCE.getUserAccount();
        if (TextUtils.isEmpty(userAccount)) {
            Log.e("EscapexAPI", "userAccount is empty!");
            return;
        }
        // A post id of 0 or below returns silently. A star count of 0 or below is raised to 1, so
        // boostStar(5, -2, 0, cb) sends like_count "1".
        if (notzzId <= 0) {
            return;
        }
        if (boostStar <= 0) {
            boostStar = 1;
        }

        Map<String, String> subs_params = new HashMap<>();
        try {
            subs_params.put(ParamCipher.encrypt("account"), ParamCipher.encrypt(userAccount));
            subs_params.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()));
            subs_params.put(ParamCipher.encrypt("notzz_id"), ParamCipher.encrypt(String.valueOf(notzzId)));
            subs_params.put(ParamCipher.encrypt("like_count"),
                    ParamCipher.encrypt(String.valueOf(boostStar)));
            // The target user is sent only when its id is positive, so 0 leaves "boost_to_id" out
            // of the request.
            if (beBoostUser > 0) {
                subs_params.put(ParamCipher.encrypt("boost_to_id"),
                        ParamCipher.encrypt(String.valueOf(beBoostUser)));
            }
        } catch (Exception e) {
            Log.e("EscapexAPI", "doSubs - ex: " + e);
        }
        getClient().superStarAdd(SysApplication.getInstance().getPackageName(), subs_params)
                .enqueue(new Callback<String>() {
                    // Failures reach the caller with a null argument; the cause is shown only
                    // through the toasts below or the log.
                    private void notifyFailure() {
                        if (callback != null)
                            callback.onFailure(null);
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String resp_result = response.body();
                        // A body of "fail", ignoring case and surrounding whitespace, counts as
                        // failure before any decryption is attempted.
                        if (TextUtils.isEmpty(resp_result)
                                || "fail".equalsIgnoreCase(resp_result.trim())) {
                            notifyFailure();
                        } else {
                            try {
                                String decrypted = ParamCipher.decrypt(resp_result);
                                JSONObject result = new JSONObject(decrypted);
                                // optBoolean and optInt give false and 0 for absent keys, so a
                                // reply without remainingStar leaves that field at 0.
                                boolean requestSuccess = result.optBoolean("response");
                                int error_code = result.optInt("error_code");
                                BoostResult boostData = new BoostResult();
                                boostData.success = requestSuccess;
                                boostData.errorMessage = result.optString("error_msg");
                                boostData.remainingStar = result.optInt("remainingStar");
                                boostData.lackStar = result.optInt("lackStar");
                                boostData.requiredStar = result.optInt("requiredStar");
                                boostData.errorCode = error_code;
                                // The server key read for the deducted amount is "decutStar", and
                                // its value feeds the CreditConsume event below.
                                boostData.deductedStar = result.optInt("decutStar");
                                // Only a successful boost is tracked. The event records the post,
                                // the credits deducted and the target user.
                                if (requestSuccess) {
                                    SysApplication.getInstance()
                                            .tracker
                                            .track("CreditConsume", new Property().setPostId(notzzId)
                                            .setCredit(boostData.deductedStar)
                                            .setTargetUserId(beBoostUser));
                                    if (callback != null)
                                        callback.onSuccess(boostData);
                                } else {
                                    // Example: error_code 14 shows the "post not exist" toast, 30
                                    // shows the "blocked" toast, and any other value, including a
                                    // missing code read as 0, shows the generic boost-failed
                                    // toast. The callback's failure follows in each case.
                                    switch (error_code) {
                                        case 14:
                                            //this post does not exist.
                                            ToastUtil.makeText(SysApplication.getInstance(),
                                                    R.string.post_not_exist,
                                                    Toast.LENGTH_SHORT).show();
                                            break;
                                        case 30:
                                            ToastUtil.makeText(SysApplication.getInstance(),
                                                    R.string.boost_blocked, Toast.LENGTH_SHORT)
                                                    .show();
                                            break;
                                        default:
                                            ToastUtil.makeText(SysApplication.getInstance(),
                                                    R.string.BoostFailToast, Toast.LENGTH_SHORT)
                                                    .show();
                                            break;
                                    }
                                    notifyFailure();
                                }
                            } catch (Exception e) {
                                // A decryption or JSON error reports failure without showing a
                                // toast.
                                Log.e("EscapexAPI", "superStarAdd onResponse - ex: " + e);
                                notifyFailure();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        notifyFailure();
                    }
                });
    }

    public static void purchaseCredit(final PaymentResult paymentResult, final ApiCallback callback) {
        // Without a store order id, a synthetic id is built from the order suffix: a suffix "42"
        // gives "testCreditCard.42".
        String real_order_id = paymentResult.orderId;
        if (TextUtils.isEmpty(real_order_id)) {
            real_order_id = "testCreditCard." + paymentResult.orderSuffix;
        }
        AmplitudeTracker.getInstance();
        // The order id is recorded as an Amplitude user property before the request is sent, so it
        // is stored even if the purchase call fails.
        AmplitudeTracker.setUserProperty("IAP_ORDER_ID", real_order_id);
        Map<String, String> subs_params = new HashMap<>();
        try {
            subs_params.put(ParamCipher.encrypt("account"),
                    ParamCipher.encrypt(AccountHelper.INSTANCE.getUserAccount()));
            subs_params.put(ParamCipher.encrypt("orderid"),
                    ParamCipher.encrypt(real_order_id));
            subs_params.put(ParamCipher.encrypt("productid"),
                    ParamCipher.encrypt(paymentResult.productId));
            subs_params.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()));
            // The purchase token travels as the JSON text {"purchase_token": token}, which is then
            // encrypted like every other field.
            subs_params.put(ParamCipher.encrypt("security"), ParamCipher.encrypt(
                    newJsonPair("purchase_token", paymentResult.purchaseToken).toString()));
        } catch (Exception e) {
            Log.e("EscapexAPI", "purchaseCredit - ex: " + e);
        }
        EscapeXApi.getClient()
                .inAppPurchase(SysApplication.getInstance().getPackageName(), subs_params)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String resp_result = response.body();
                        // Any body that contains "fail" anywhere counts as failure. Newlines are
                        // stripped, so "fail\n" reports "SERVER Fail [fail]", and a null body
                        // reports "SERVER Fail [null]".
                        if (TextUtils.isEmpty(resp_result) || resp_result.contains("fail")) {
                            if (!TextUtils.isEmpty(resp_result))
                                resp_result = resp_result.replace("\n", "");
                            if (callback != null)
                                callback.onFailure("SERVER Fail [" + resp_result + "]");
                        } else {
                            try {
                                // The decrypted text is passed to the caller without being parsed;
                                // interpreting the purchase result is left to the caller.
                                String decrypted = ParamCipher.decrypt(resp_result);
                                new StringBuilder("purchaseCredit - decrypt content: [").append(decrypted).append("]");
                                if (callback != null)
                                    callback.onSuccess(decrypted);
                            } catch (Exception e) {
                                if (callback != null)
                                    callback.onFailure("Decode Fail");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Every transport failure is reported as "Timeout", whatever the cause
                        // was.
                        if (callback != null)
                            callback.onFailure("Timeout");
                    }
                });
    }

    /**
     * Builds a one-entry object. If put throws, the error is logged and an empty object is
     * returned instead.
     */
    private static JSONObject newJsonPair(String key, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
        } catch (JSONException ex) {
            Log.e("EscapexAPI", "JSONException ==" + ex);
        }
        return jsonObject;
    }

    /**
     * delete comments of posts APIs
     * 刪除留言功能API
     */

    public static void deleteComment(Map<String, String> params, final ApiCallback callback) {
        // Account and package name are added first, then each caller entry is encrypted as a key
        // and value pair.
        Map<String, String> postParams = new HashMap<>();
        try {
            postParams.put(ParamCipher.encrypt("account"),
                    ParamCipher.encrypt(AccountHelper.INSTANCE.getUserAccount()));
            postParams.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()));
            for (String key : params.keySet()) {
                postParams.put(ParamCipher.encrypt(key), ParamCipher.encrypt(params.get(key)));
            }
        } catch (Exception e) {
            Log.e("EscapexAPI", "deleteCommentMessage - ex: " + e);
        }

        EscapeXApi.getClient()
                .commentMsgDelete(SysApplication.getInstance().getPackageName(), postParams)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String body = response.body();
                        if (!TextUtils.isEmpty(body)) {
                            try {
                                // Any non-empty body is treated as success and passed on
                                // decrypted; the server's own result flags are left to the caller.
                                String decryptedData = ParamCipher.decrypt(body);
                                if (callback != null)
                                    callback.onSuccess(decryptedData);
                            } catch (Exception e) {
                                if (callback != null)
                                    callback.onFailure("Decode Fail");
                            }
                        } else {
                            // An empty body, which is also what a non-2xx reply gives, becomes a
                            // failure with a fixed message.
                            if (callback != null)
                                callback.onFailure("deleteCommentMessage Failed - result is empty");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.e("EscapexAPI", "deleteCommentMessage - onFailure");
                        if (callback != null)
                            callback.onFailure("deleteCommentMessage onFailure");
                    }
                });
    }

    /**
     * delete reply of comments APIs
     * 刪除回復功能API
     */

    public static void deleteReply(Map<String, String> params, final ApiCallback callback) {
        // Builds the same request shape as deleteComment but sends it to the reply-delete
        // endpoint, and reports outcomes with reply-specific messages.
        Map<String, String> postParams = new HashMap<>();
        try {
            postParams.put(ParamCipher.encrypt("account"),
                    ParamCipher.encrypt(AccountHelper.INSTANCE.getUserAccount()));
            postParams.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()));
            for (String key : params.keySet()) {
                postParams.put(ParamCipher.encrypt(key), ParamCipher.encrypt(params.get(key)));
            }
        } catch (Exception e) {
            Log.e("EscapexAPI", "deleteReplyMessage - ex: " + e);
        }

        EscapeXApi.getClient()
                .replyMsgDelete(SysApplication.getInstance().getPackageName(), postParams)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String body = response.body();
                        if (!TextUtils.isEmpty(body)) {
                            try {
                                String decryptedData = ParamCipher.decrypt(body);
                                if (callback != null)
                                    callback.onSuccess(decryptedData);
                            } catch (Exception e) {
                                if (callback != null)
                                    callback.onFailure("Decode Fail");
                            }
                        } else {
                            if (callback != null)
                                callback.onFailure("deleteReplyMessage Failed - result is empty");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.e("EscapexAPI", "deleteReplyMessage - onFailure");
                        if (callback != null)
                            callback.onFailure("deleteReplyMessage onFailure");
                    }
                });
    }

    /**
     * forum feed APIs
     * 論壇功能API
     */

    public static void uploadFeed(Map<String, String> params, final SyncCallback callback) {
        // Runs synchronously and blocks the calling thread. Android rejects network calls on the
        // main thread, so that error would land in the outer catch and report null.
        Map<String, String> postParams = new HashMap<>();
        try {
            postParams.put(ParamCipher.encrypt("account"),
                    ParamCipher.encrypt(AccountHelper.INSTANCE.getUserAccount()));
            postParams.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()));
            for (String key : params.keySet()) {
                postParams.put(ParamCipher.encrypt(key), ParamCipher.encrypt(params.get(key)));
            }
        } catch (Exception e) {
            Log.e("EscapexAPI", "feedUpload - ex: " + e);
        }

        try {
            Call<String> call = EscapeXApi.getClient()
                    .feedUpload(SysApplication.getInstance().getPackageName(), postParams);
            Response<String> response = call.execute();
            // A missing body (for example after a non-2xx status) and a decryption error both
            // report null, so null stands for every failure.
            if (response != null && response.body() != null) {
                try {
                    String decryptedData = ParamCipher.decrypt(response.body());
                    // The callback is used here without a null check, so callers must pass one.
                    callback.onSyncHeartsfinished(decryptedData);
                } catch (Exception e) {
                    callback.onSyncHeartsfinished(null);
                }
            } else {
                callback.onSyncHeartsfinished(null);
            }
        } catch (Exception e) {
            Log.e("EscapexAPI", "feedUpload - ex: " + e);
            callback.onSyncHeartsfinished(null);
        }
    }

    /**
     * delete forum feed APIs
     * 刪除論壇功能API
     */

    public static void deleteFeed(Map<String, String> params, final SyncCallback callback) {
        // Same blocking flow as uploadFeed against the feed-delete endpoint, except that each use
        // of the callback is guarded, so it may be null.
        Map<String, String> postParams = new HashMap<>();
        try {
            postParams.put(ParamCipher.encrypt("account"),
                    ParamCipher.encrypt(AccountHelper.INSTANCE.getUserAccount()));
            postParams.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()));
            for (String key : params.keySet()) {
                postParams.put(ParamCipher.encrypt(key), ParamCipher.encrypt(params.get(key)));
            }
        } catch (Exception e) {
            Log.e("EscapexAPI", "feedDelete - ex: " + e);
        }

        try {
            Call<String> call = EscapeXApi.getClient()
                    .feedDelete(SysApplication.getInstance().getPackageName(), postParams);
            Response<String> response = call.execute();
            if (response != null && response.body() != null) {
                try {
                    String decryptedData = ParamCipher.decrypt(response.body());
                    if (callback != null)
                        callback.onSyncHeartsfinished(decryptedData);
                } catch (Exception e) {
                    if (callback != null)
                        callback.onSyncHeartsfinished(null);
                }
            } else {
                if (callback != null)
                    callback.onSyncHeartsfinished(null);
            }
        } catch (Exception e) {
            Log.e("EscapexAPI", "feedDelete - ex: " + e);
            if (callback != null)
                callback.onSyncHeartsfinished(null);
        }
    }

    /**
     * add comments of posts APIs
     * 新增留言功能API
     */

    public static void addComment(Map<String, String> params, final SyncCallback callback) {
        // Synchronous like uploadFeed, and it likewise calls the callback without a null check.
        Map<String, String> postParams = new HashMap<>();
        try {
            postParams.put(ParamCipher.encrypt("account"),
                    ParamCipher.encrypt(AccountHelper.INSTANCE.getUserAccount()));
            postParams.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()));
            for (String key : params.keySet()) {
                postParams.put(ParamCipher.encrypt(key), ParamCipher.encrypt(params.get(key)));
            }
        } catch (Exception e) {
            Log.e("EscapexAPI", "addCommentMessage - ex: " + e);
        }

        try {
            Call<String> call = EscapeXApi.getClient()
                    .commentMsgAdd(SysApplication.getInstance().getPackageName(), postParams);
            Response<String> response = call.execute();
            if (response != null && response.body() != null) {
                try {
                    String decryptedData = ParamCipher.decrypt(response.body());
                    callback.onSyncHeartsfinished(decryptedData);
                } catch (Exception e) {
                    callback.onSyncHeartsfinished(null);
                }
            } else {
                callback.onSyncHeartsfinished(null);
            }
        } catch (Exception e) {
            Log.e("EscapexAPI", "addCommentMessage - ex: " + e);
            callback.onSyncHeartsfinished(null);
        }
    }

    /**
     * add reply of comments APIs
     * 新增回復功能API
     */

    public static void addReply(Map<String, String> params, final SyncCallback callback) {
        // Synchronous, and its callback is null-checked as in deleteFeed.
        Map<String, String> postParams = new HashMap<>();
        try {
            postParams.put(ParamCipher.encrypt("account"),
                    ParamCipher.encrypt(AccountHelper.INSTANCE.getUserAccount()));
            postParams.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()));
            for (String key : params.keySet()) {
                postParams.put(ParamCipher.encrypt(key), ParamCipher.encrypt(params.get(key)));
            }
        } catch (Exception e) {
            Log.e("EscapexAPI", "addCommentReply - ex: " + e);
        }

        try {
            Call<String> call = EscapeXApi.getClient()
                    .commentReplyAdd(SysApplication.getInstance().getPackageName(), postParams);
            Response<String> response = call.execute();
            if (response != null && response.body() != null) {
                try {
                    String decryptedData = ParamCipher.decrypt(response.body());
                    if (callback != null)
                        callback.onSyncHeartsfinished(decryptedData);
                } catch (Exception e) {
                    if (callback != null)
                        callback.onSyncHeartsfinished(null);
                }
            } else {
                if (callback != null)
                    callback.onSyncHeartsfinished(null);
            }
        } catch (Exception e) {
            Log.e("EscapexAPI", "addCommentReply - ex: " + e);
            if (callback != null)
                callback.onSyncHeartsfinished(null);
        }
    }

    /**
     * The music player's stop ping: tells the server this app's player has stopped. The reply
     * (the decrypted body, or the failure) goes to the callback, if there is one.
     */
    public static void sendPlayerStop(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put(ParamCipher.encrypt("account"), ParamCipher.encrypt(AccountHelper.INSTANCE.getUserAccount()));
            params.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()));
        } catch (Exception e) {
            Log.e("EscapexAPI", "playerStop - ex: " + e);
        }
        getClient().playerStop(SysApplication.getInstance().getPackageName(), params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (callback == null) {
                    return;
                }
                try {
                    // Decryption errors hand the raw body to onFailure as a string, while
                    // transport errors below hand over the Throwable itself.
                    callback.onSuccess(ParamCipher.decrypt(response.body()));
                } catch (Exception e) {
                    callback.onFailure(response.body());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }

    /**
     * get Fanboard info APIs
     * 取得後台公告資訊功能API
     */

    public static String getFanboardInfo() {
        // Returns the decrypted reply or null. Unlike the other builders, an encryption error
        // returns null at once instead of sending a partial request.
        Map<String, String> postParams = new HashMap<>();
        try {
            postParams.put(ParamCipher.encrypt("account"),
                    ParamCipher.encrypt(AccountHelper.INSTANCE.getUserAccount()));
            postParams.put(ParamCipher.encrypt("packagename"), ParamCipher.encrypt(ApiCenter.getInstance().getAppPackageName()));
        } catch (Exception e) {
            Log.e("EscapexAPI", "fanboardQuery - ex: " + e);
            return null;
        }

        try {
            Call<String> response = getClient()
                    .fanboardQuery(SysApplication.getInstance().getPackageName(), postParams);
            // The request is executed synchronously, so the result is only available once the
            // server replies.
            Response<String> resp = response.execute();
            if (resp != null && resp.body() != null) {
                String decryptedData = null;
                try {
                    decryptedData = ParamCipher.decrypt(resp.body());
                } catch (Exception e) {
                    decryptedData = null;
                }
                // A decryption error becomes null, so the caller cannot tell it apart from an
                // empty reply.
                return decryptedData;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("EscapexAPI", "fanboardQuery - ex: " + e);
            return null;
        }
    }

    /**
     * get Fanboard list APIs
     * 取得後台公告列表功能API
     */

    public static String getFanboardList(String env, String appName) {
        Response resp = null;
        // The URL template comes from a string resource and is passed to the client whole instead
        // of using the base URL path.
        String fanboard_request_url = FacebookSdk.getApplicationContext()
                .getString(R.string.fanboard_download_url);
        try {
            // String.replace substitutes every occurrence: env "prod" and appName "demo" turn each
            // "%%env%%" into "prod" and each "%%appName%%" into "demo".
            String getFanboard = fanboard_request_url.replace("%%env%%", env)
                    .replace("%%appName%%", appName);
            Call<String> response = getClient()
                    .fanboardListQuery(SysApplication.getInstance().getPackageName(), getFanboard);
            resp = response.execute();
            if (resp != null && resp.body() != null) {
                // The body is returned as received, without decryption.
                return (String) resp.body();
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any error, including a blocked main-thread call, results in null.
            return null;
        }
    }

    public static void translatePost(long postId, final ApiCallback callback) {
        // Example: post 123 gives "<fanfeed
        // host>/fanfeed/v1/forums/<shortPackageName>/posts/123/translation". The first attempt
        // starts with retried set to false.
        translateText(
                ApiUrls.getFanfeedHost() + "/fanfeed/v1/forums/"
                        + SysApplication.shortPackageName
                        + "/posts/" + postId
                        + "/translation",
                callback, false);
    }

    /**
     * The URL is absolute, so the Retrofit base URL is not used. The body is plain JSON, not
     * decrypted. retried is true for the one request sent again after a token refresh.
     */
    public static void translateText(final String url, final ApiCallback callback, final boolean retried) {
        getClient().translate(url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // on 401 refresh the token and retry the request once it succeeded; a retried
                // request's 401 has no body and fails below
                if (response.code() == 401 && !retried) {
                    ApiCenter.getInstance().refreshToken(new ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            // Rebuilding Retrofit after the refresh gives the retried request an
                            // HTTP client created with the new token.
                            initRetrofit();
                            if (onRetrySuccess != null) {
                                onRetrySuccess.onCallBack(o);
                            }
                            // Listeners receive an AuthStateEvent with true after a refresh
                            // succeeds and with false after it fails, whether or not the request
                            // is retried.
                            EventBus.getDefault().post(new AuthStateEvent(true));
                        }

                        @Override
                        public void onFailure(Object o) {
                            if (onRetryFailure != null) {
                                onRetryFailure.onCallBack(o);
                            }
                            EventBus.getDefault().post(new AuthStateEvent(false));
                        }
                    });
                    // A first 401 never reaches the callback directly; the outcome comes from the
                    // retry or from the fallback.
                    return;
                }

                // Retrofit leaves the body null for non-2xx replies, so any error status other
                // than a first 401 ends in notifyFailure here.
                String response_body = response.body();
                if (TextUtils.isEmpty(response_body)) {
                    notifyFailure();
                    return;
                }
                try {
                    if (callback != null) {
                        JSONObject jsonObject = new JSONObject(response_body);
                        // Only the "data" object reaches the caller, and optJSONObject gives null
                        // when it is absent or not an object.
                        callback.onSuccess(jsonObject.optJSONObject("data"));
                    }
                } catch (JSONException e) {
                    notifyFailure();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                notifyFailure();
            }


            // When the token refresh fails, its result is ignored and the original request is
            // reported as a plain failure.
            private void fallback(Object data) {
                notifyFailure();
            }

            private void notifyFailure() {
                if (callback != null)
                    callback.onFailure(null);
            }

            // Fields of the anonymous callback are set when it is constructed, before enqueue can
            // deliver a response, so they are ready by the time a 401 arrives.
            private final ObjectCallback onRetryFailure = this::fallback;
            // A successful refresh resends the same URL with retried set to true, so each original
            // request gets at most one retry.
            private final ObjectCallback onRetrySuccess = o -> retryTranslate(url, callback, o);
        });
    }

    /**
     * The refresh result passed in is not used; only the URL and the callback carry over.
     */
    private static void retryTranslate(String url, ApiCallback callback, Object data) {
        translateText(url, callback, true);
    }
}
