/*
 * Runs feed/v1 requests on an io thread and delivers each result to a ResultCallback on the main
 * thread. A Retrofit client built with ApiCenter's access token lazily yields the post, comment,
 * reply and boost services, and reset replaces the client and drops them together. Most request
 * methods pair a fetch lambda, which executes the call and turns a 401 into an ApiException, with
 * a retry lambda that calls the same method again. On a 401 a callback is registered with
 * ApiCenter; its success rebuilds the client and runs the retry, and its failure reaches the
 * original onFailure.
 */
package mobi.quarador.music.api;

import android.annotation.SuppressLint;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.swagger.client.ApiException;
import io.swagger.client.feed.api.FeedBoostApi;
import io.swagger.client.feed.api.FeedCommentApi;
import io.swagger.client.feed.api.FeedPostApi;
import io.swagger.client.feed.api.FeedReplyApi;
import io.swagger.client.feed.model.FeedGetBoostsResponse;
import io.swagger.client.feed.model.FeedGetCommentResponse;
import io.swagger.client.feed.model.FeedGetCommentsResponse;
import io.swagger.client.feed.model.FeedGetPostResponse;
import io.swagger.client.feed.model.FeedGetPostsResponse;
import io.swagger.client.feed.model.FeedGetRepliesResponse;
import io.swagger.client.feed.model.FeedGetStarUsersByPostIdResponse;
import io.swagger.client.feed.model.FeedGetTranslationResponse;
import io.swagger.client.feed.model.FeedResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;
import mobi.quarador.music.standard.event.AuthStateEvent;
import mobi.quarador.music.standard.util.ListJoiner;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;
import retrofit2.Retrofit;

public final class FeedApi {

    /**
     * Rebuilt by each reset with the token ApiCenter holds at that moment; the four service fields
     * are created from it on demand and nulled with it, so a cached service always belongs to the
     * current client.
     */
    private Retrofit retrofit;
    private FeedPostApi postApi;
    private FeedCommentApi commentApi;
    private FeedReplyApi replyApi;
    private FeedBoostApi boostApi;

    /**
     * Package-private, so instances are made within this package; the first client is built here
     * through reset.
     */
    FeedApi() {
        reset();
    }

    /**
     * Synchronized like the four service getters, so a getter runs either wholly before the client
     * is replaced or after the services are cleared, and never caches a service from the old
     * client once reset has run.
     */
    final synchronized void reset() {
        buildRetrofit(ApiCenter.getInstance().getAccessToken());
        postApi = null;
        commentApi = null;
        replyApi = null;
        boostApi = null;
    }

    /**
     * For a base url B the client targets B/feed/v1/; Retrofit requires the trailing slash and
     * resolves each service's relative paths against it. The HTTP client is created for one token,
     * so a new token needs a new Retrofit.
     */
    private void buildRetrofit(String token) {
        retrofit = new Retrofit.Builder()
                .baseUrl(String.format("%s/feed/v1/", ApiUrls.getBaseUrl()))
                .addConverterFactory(SysApplication.getConverterFactory())
                .client(SysApplication.getInstance().createHttpClient(token)).build();
    }

    /**
     * Creates the post service on first use after each reset; the comment, reply and boost getters
     * below follow the same pattern.
     */
    private synchronized FeedPostApi getPostApi() {
        if (postApi == null) {
            postApi = retrofit.create(FeedPostApi.class);
        }
        return postApi;
    }

    private synchronized FeedCommentApi getCommentApi() {
        if (commentApi == null) {
            commentApi = retrofit.create(FeedCommentApi.class);
        }
        return commentApi;
    }

    private synchronized FeedReplyApi getReplyApi() {
        if (replyApi == null) {
            replyApi = retrofit.create(FeedReplyApi.class);
        }
        return replyApi;
    }

    private synchronized FeedBoostApi getBoostApi() {
        if (boostApi == null) {
            boostApi = retrofit.create(FeedBoostApi.class);
        }
        return boostApi;
    }

    /**
     * Both notify helpers skip a null callback, so a request started without a callback still runs
     * and its result is dropped.
     */
    private static void notifySuccess(ResultCallback callback, Object result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private static void notifyFailure(ResultCallback callback, Object result) {
        if (callback != null) {
            callback.onFailure(result);
        }
    }

    /*
     * Reports every error except 401 to the callback's failure function.
     * Returns true only for 401, which the caller handles by re-authorizing and retrying.
     */
    private static boolean handleError(Throwable throwable, ResultCallback callback) {
        int errorCode = 0;
        boolean isApiException = throwable instanceof ApiException;

        if (isApiException) {
            ApiException apiError = (ApiException) throwable;
            errorCode = apiError.getCode();
        } else if (throwable instanceof SocketTimeoutException) {
            Log.e("ApiFeed", "Server Timeout");
            // 999 is a local marker for a timeout, not an HTTP status; the switch reports it as a
            // new ApiException(999, "Server Timeout") so the caller still gets a code to check.
            errorCode = 999;
        } else {
            Log.e("ApiFeed", "getErrorCode: ", throwable);
            // Any other throwable, such as an IOException from execute or a NullPointerException,
            // maps to -1 and falls to the default branch.
            errorCode = -1;
        }

        switch (errorCode) {
            case 401:
                // No failure is reported for 401; the caller decides what follows, and in this
                // class it starts the re-authorization path.
                return true;
            case 999:
                notifyFailure(callback, new ApiException(errorCode, "Server Timeout"));
                break;
            default:
                // For errors that are neither ApiException nor timeout, onFailure receives null,
                // so callback implementations must accept a null result.
                notifyFailure(callback, isApiException ? (ApiException) throwable : null);
                break;
        }
        return false;
    }

    /**
     * Registers a ResultCallback with ApiCenter for the outcome of re-authorization. On success
     * the client is rebuilt, successCallback runs and AuthStateEvent(true) is posted on EventBus;
     * on failure failureCallback runs and AuthStateEvent(false) is posted.
     */
    private void requestWithCallbacks(final ApiCallback successCallback,
                                      final ApiCallback failureCallback) {
        ApiCenter.getInstance().addCallback(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // reset must come before the retry: it rebuilds the client with the token
                // ApiCenter now holds, and a retry on the old client would send the old token and
                // could get 401 again.
                reset();
                if (successCallback != null) {
                    successCallback.onCallBack(result);
                }
                EventBus.getDefault().post(new AuthStateEvent(true));
            }

            @Override
            public void onFailure(Object result) {
                if (failureCallback != null) {
                    failureCallback.onCallBack(result);
                }
                EventBus.getDefault().post(new AuthStateEvent(false));
            }
        });
    }

    /*
     * Runs the api call on an io thread and delivers the result on the main thread.
     * On 401 the user is re-authorized and the given callback retries the call.
     */
    @SuppressLint("CheckResult")
    private void runAsync(final ResultCallback callback, final ApiCall apiCall,
                                 final ApiCallback failureCallback) {

        // The returned Disposable is dropped, which the CheckResult suppression allows, so nothing
        // can cancel the request once subscribed. subscribeOn puts runApi on an io thread and
        // observeOn moves both success and error handling to the main thread.
        Observable.create((ObservableOnSubscribe<Object>) e -> runApi(apiCall, e)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> deliverSuccess(callback, o),
                        throwable -> handleFailure(callback, failureCallback, throwable));
    }

    private static void runApi(ApiCall call, ObservableEmitter<Object> emitter) throws Exception {
        // obtain api response
        Object response = call.doApi();
        // RxJava 2 rejects null in onNext, so a null body becomes an empty string and onSuccess
        // receives "" instead of null.
        if (response == null) {
            response = "";
        }
        // pass success result to next thread level
        emitter.onNext(response);
        emitter.onComplete();
    }

    private void deliverSuccess(ResultCallback callback, Object response) throws Exception {
        // return result to original caller
        notifySuccess(callback, response);
    }

    private void handleFailure(ResultCallback callback, ApiCallback failureCallback,
                               Throwable throwable) throws Exception {
        // handle error and act depending on error type
        boolean executeRetry = handleError(throwable, callback);
        // True only for 401; every other error has already been reported to callback by
        // handleError.
        if (executeRetry) {

            // no authorization, but callback handles retry... retry api call
            requestWithCallbacks(failureCallback, o -> deliverFailure(callback, o));
        }
    }

    private void deliverFailure(ResultCallback callback, Object o) {
        // return result to original caller
        notifyFailure(callback, o);
    }

    /**
     * execute() does not throw on HTTP error statuses, so a 401 is turned into an ApiException
     * here to reach the retry path. Other error statuses become an ApiException with the server's
     * error body, which reaches onFailure.
     */
    private static void checkUnauthorized(Response response) throws ApiException, IOException {
        // hijacking the exception mechanism
        if (response.code() == 401) {
            throw new ApiException(401, "Unauthorized");
        }
        if (!response.isSuccessful()) {
            // errorBody().string() consumes the OkHttp body, so it can be read once; keeping it in
            // the exception lets it travel to onFailure or, in getStarUserComments, into the error
            // response's message.
            throw new ApiException(response.code(), response.message(), null, response.errorBody().string());
        }
    }

    final void getPosts(final int page, final int number, final ResultCallback callback) {
        // Pattern shared by the request methods: the first lambda runs on the io thread and its
        // return value reaches callback.onSuccess; the second is invoked only after a 401 and
        // successful re-authorization, and calls getPosts(page, number, callback) again with the
        // same arguments.
        runAsync(callback, () -> fetchPosts(page, number), o -> deliverPosts(page, number, callback, o));
    }

    private Object fetchPosts(int page, int number) throws Exception {
        Response<FeedGetPostsResponse> response = getPostApi().getPosts(SysApplication.shortPackageName, page, number).execute();
        checkUnauthorized(response);
        // Once checkUnauthorized has passed, the status is 2xx, so this is the parsed
        // FeedGetPostsResponse, or null, which runApi maps to "".
        return response.body();
    }

    private void deliverPosts(int page, int number, ResultCallback callback, Object o) {
        // retry callback
        getPosts(page, number, callback);
    }

    final void getPost(final long postId, final ResultCallback callback) {
        runAsync(callback, () -> fetchPost(postId), o -> deliverPost(postId, callback, o));
    }

    private Object fetchPost(long postId) throws Exception {
        Response<FeedGetPostResponse> response = getPostApi().getPost(SysApplication.shortPackageName, postId).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverPost(long postId, ResultCallback callback, Object o) {
        // retry callback
        getPost(postId, callback);
    }

    final void getComments(final long postId, final int page, final int number,
                            final boolean includeStarUserComments, final ResultCallback callback) {
        runAsync(callback, () -> fetchComments(postId, includeStarUserComments, page, number),
                o -> deliverComments(postId, page, number, includeStarUserComments, callback, o));
    }

    private Object fetchComments(long postId, boolean includeStarUserComments, int page, int number) throws Exception {
        Response<FeedGetCommentsResponse> response = getCommentApi().getComments(SysApplication.shortPackageName,
                postId, includeStarUserComments, page, number).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverComments(long postId, int page, int number, boolean includeStarUserComments,
                                 ResultCallback callback, Object o) {
        // retry callback
        getComments(postId, page, number, includeStarUserComments, callback);
    }

    /**
     * Fetches a page of ordinary comments and a page of star-user comments at once and delivers
     * one Map with keys "comments" and "starUsers" to onSuccess. Each source recovers from its own
     * error through onErrorReturn, so one failed request does not fail the zip: its slot holds a
     * FeedGetCommentsResponse carrying the error code, and callers must check getCode on both
     * values. Only a 401 in either slot becomes an error, raised by mergeComments.
     */
    final void getStarUserComments(final long postId, final int page, final int size,
                                    final int commentWithReplySize, final ResultCallback callback) {
        // merge responses in separate api calls into a single response
        Observable<FeedGetCommentsResponse> commentsSource = Observable.create((ObservableOnSubscribe<FeedGetCommentsResponse>) e -> streamComments(postId, page, size, e))
                .subscribeOn(Schedulers.io()) // subscribe on background thread
                .onErrorReturn(FeedApi::commentsErrorResponse); // emit error response object on error
        // The star-user request uses commentWithReplySize as its page size, while the comments
        // request uses size with includeStarUserComments set to false.
        Observable<FeedGetCommentsResponse> starUsersSource = Observable.create((ObservableOnSubscribe<FeedGetCommentsResponse>) e -> streamStarUserComments(postId, page, commentWithReplySize, e))
                .subscribeOn(Schedulers.io()) // subscribe on background thread
                .onErrorReturn(FeedApi::starUserErrorResponse); // emit error response object on error
        // zip pairs the single item of each source; because each source subscribes on its own io
        // thread the two requests run concurrently, and the merged map is delivered once both
        // finish.
        Observable.zip(commentsSource, starUsersSource, FeedApi::mergeComments) // combine result of multiple api calls into a single response
                .observeOn(AndroidSchedulers.mainThread()) // observe on main thread
                .subscribe(o -> deliverMerged(callback, o),
                        throwable -> handleCommentsFailure(callback, postId, page, size, commentWithReplySize, throwable));
    }

    private void streamComments(long postId, int page, int size,
                                ObservableEmitter<FeedGetCommentsResponse> emitter) throws Exception {
        // timer
        long startTime = System.currentTimeMillis();

        // includeStarUserComments is fixed to false here; star-user comments come from the second
        // request.
        Response<FeedGetCommentsResponse> response = getCommentApi().getComments(SysApplication.shortPackageName,
                postId, false, page, size).execute();
        checkUnauthorized(response);
        FeedGetCommentsResponse response1 = response.body();

        // timer
        long endTime = System.currentTimeMillis();
        // Elapsed wall time in seconds replaces the server's message, e.g. 1500 ms gives "1.5 s";
        // callers reading getMessage on success see this timing, not server text.
        double elapsed = (endTime - startTime) / 1000.0;
        response1.setMessage(elapsed + " s");

        emitter.onNext(response1);
        emitter.onComplete();
    }

    /**
     * Turns a failure of the comments request into a response object so the zip still proceeds;
     * the code is the ApiException's status or -1, and the message is its response body or empty.
     */
    private static FeedGetCommentsResponse commentsErrorResponse(Throwable e) throws Exception{
        int errorCode;
        String responseBody = "";
        if (e instanceof ApiException) {
            ApiException apiError = (ApiException) e;
            errorCode = apiError.getCode();
            responseBody = apiError.getResponseBody();
        } else {
            Log.e("ApiFeed", "getStarUserComments A3: ", e);
            // A timeout lands here as -1, not the 999 that handleError uses, and reaches onSuccess
            // inside the map rather than onFailure.
            errorCode = -1;
        }

        // dummy response
        return new FeedGetCommentsResponse().code(errorCode).message(responseBody);
    }

    private void streamStarUserComments(long postId, int page, int size,
                                        ObservableEmitter<FeedGetCommentsResponse> emitter) throws Exception {
        // timer
        long startTime = System.currentTimeMillis();

        Response<FeedGetCommentsResponse> response = getCommentApi().getStarUserComments(SysApplication.shortPackageName,
                postId, page, size).execute();
        checkUnauthorized(response);
        FeedGetCommentsResponse response2 = response.body();

        // timer
        long endTime = System.currentTimeMillis();
        // Same timing as the comments request, measured separately, so each slot of the map
        // reports its own duration.
        double elapsed = (endTime - startTime) / 1000.0;
        response2.setMessage(elapsed + " s");

        emitter.onNext(response2);
        emitter.onComplete();
    }

    /**
     * Same mapping as commentsErrorResponse, for the star-user request; only the log tag differs.
     */
    private static FeedGetCommentsResponse starUserErrorResponse(Throwable e) throws Exception{
        int errorCode;
        String responseBody = "";
        if (e instanceof ApiException) {
            ApiException apiError = (ApiException) e;
            errorCode = apiError.getCode();
            responseBody = apiError.getResponseBody();
        } else {
            Log.e("ApiFeed", "getStarUserComments B3: ", e);
            errorCode = -1;
        }

        // dummy response
        return new FeedGetCommentsResponse().code(errorCode).message(responseBody);
    }

    /**
     * Throwing inside the zip function sends the 401 to the subscriber's error handler, which
     * re-authorizes and repeats both requests, and the other request's result is dropped. For
     * example, comments with code 200 and starUsers with 401 gives no onSuccess, only the retry.
     */
    private static Map mergeComments(FeedGetCommentsResponse comments, FeedGetCommentsResponse starUsers) throws Exception{
        // hijacking the exception mechanism
        if (comments.getCode() == 401 || starUsers.getCode() == 401) {
            // The exception's response body is the comments slot's message: its elapsed time when
            // that request succeeded, or its error body when it failed.
            throw new ApiException(401, null, null, comments.getMessage());
        }

        // handle merge
        Map map = new HashMap();
        map.put("comments", comments);
        map.put("starUsers", starUsers);
        return map;
    }

    private void deliverMerged(ResultCallback callback, Map response) throws Exception {
        // return result to original caller
        notifySuccess(callback, response);
    }

    private void handleCommentsFailure(ResultCallback callback, long postId, int page,
                                       int size, int commentWithReplySize, Throwable throwable) throws Exception {
        // handle error and act depending on error type
        boolean executeRetry = handleError(throwable, callback);
        // On retry both requests run again, including one that had already succeeded.
        if (executeRetry) {
            // no authorization, but callback handles retry... retry api call
            requestWithCallbacks(
                    o -> deliverStarUserCommentsRetry(postId, page, size, commentWithReplySize, callback, o),
                    o -> deliverFailure(callback, o));
        }
    }

    private void deliverStarUserCommentsRetry(long postId, int page, int size, int commentWithReplySize,
                                              ResultCallback callback, Object o) {
        // retry callback
        getStarUserComments(postId, page, size, commentWithReplySize, callback);
    }

    /**
     * Fetches only the star-user comments page, without the parallel comments request or the
     * merged map; the body reaches onSuccess as returned.
     */
    final void getStarUserCommentsPage(final long postId, final int page, final int size,
                                       final ResultCallback callback) {
        runAsync(callback, () -> fetchStarUserComments(postId, page, size),
                o -> deliverStarUserComments(postId, page, size, callback, o));
    }

    private Object fetchStarUserComments(long postId, int page, int size) throws Exception {
        Response<FeedGetCommentsResponse> response = getCommentApi().getStarUserComments(SysApplication.shortPackageName,
                postId, page, size).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverStarUserComments(long postId, int page, int size,
                                         ResultCallback callback, Object o) {
        // retry callback
        getStarUserCommentsPage(postId, page, size, callback);
    }

    public final void getComment(final long postId, final long commentId, final ResultCallback callback) {
        runAsync(callback, () -> fetchComment(postId, commentId),
                o -> deliverComment(postId, commentId, callback, o));
    }

    private Object fetchComment(long postId, long commentId) throws Exception {
        Response<FeedGetCommentResponse> response = getCommentApi()
                .getComment(SysApplication.shortPackageName, postId, commentId).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverComment(long postId, long commentId, ResultCallback callback, Object o) {
        // retry callback
        getComment(postId, commentId, callback);
    }

    final void translatePost(final long postId, final ResultCallback callback) {
        // The translation arrives as a FeedGetTranslationResponse; after re-authorization the same
        // postId is sent again.
        runAsync(callback, () -> fetchTranslatedPost(postId), o -> deliverTranslatedPost(postId, callback, o));
    }

    private Object fetchTranslatedPost(long postId) throws Exception {
        Response<FeedGetTranslationResponse> response = getPostApi()
                .translatePost(SysApplication.shortPackageName, postId).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverTranslatedPost(long postId, ResultCallback callback, Object o) {
        // retry callback
        translatePost(postId, callback);
    }

    public final void translateComment(final long postId, final long commentId,
                                        final ResultCallback callback) {
        runAsync(callback, () -> fetchTranslatedComment(postId, commentId),
                o -> deliverTranslatedComment(postId, commentId, callback, o));
    }

    private Object fetchTranslatedComment(long postId, long commentId) throws Exception {
        Response<FeedGetTranslationResponse> response = getCommentApi()
                .translateComment(SysApplication.shortPackageName, postId, commentId).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverTranslatedComment(long postId, long commentId,
                                          ResultCallback callback, Object o) {
        // retry callback
        translateComment(postId, commentId, callback);
    }

    /**
     * Replies are addressed by both postId and commentId, and are paged by page and size like the
     * other list calls.
     */
    final void getReplies(final long postId, final long commentId, final int page, final int size,
                          final ResultCallback callback) {
        runAsync(callback, () -> fetchReplies(postId, commentId, page, size),
                o -> deliverReplies(postId, commentId, page, size, callback, o));
    }

    private Object fetchReplies(long postId, long commentId, int page, int size) throws Exception {
        Response<FeedGetRepliesResponse> response = getReplyApi().getReplies(SysApplication.shortPackageName,
                postId, commentId, page, size).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverReplies(long postId, long commentId, int page, int size,
                                ResultCallback callback, Object o) {
        // retry callback
        getReplies(postId, commentId, page, size, callback);
    }

    public final void translateReply(final long postId, final long commentId, final long replyId,
                                      final ResultCallback callback) {
        runAsync(callback, () -> fetchTranslatedReply(postId, commentId, replyId),
                o -> deliverTranslatedReply(postId, commentId, replyId, callback, o));
    }

    private Object fetchTranslatedReply(long postId, long commentId, long replyId) throws Exception {
        Response<FeedGetTranslationResponse> response = getReplyApi().translateReply(
                SysApplication.shortPackageName, postId, commentId, replyId).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverTranslatedReply(long postId, long commentId, long replyId,
                                        ResultCallback callback, Object o) {
        // retry callback
        translateReply(postId, commentId, replyId, callback);
    }

    final void getStarUsers(final long postId, final int page, final int size,
                            final ResultCallback callback) {
        runAsync(callback, () -> fetchStarUsers(postId, page, size),
                o -> deliverStarUsers(postId, page, size, callback, o));
    }

    private Object fetchStarUsers(long postId, int page, int size) throws Exception {
        Response<FeedGetStarUsersByPostIdResponse> response = getBoostApi().getStarUsersByPostId(SysApplication.shortPackageName,
                postId, null, page, size).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverStarUsers(long postId, int page, int size, ResultCallback callback, Object o) {
        // retry callback
        getStarUsers(postId, page, size, callback);
    }

    final void getStarUsersByName(final long postId, final String namePrefix, final int page,
                                  final int size, final ResultCallback callback) {
        runAsync(callback, () -> fetchStarUsersByName(postId, namePrefix, page, size),
                o -> deliverStarUsersByName(postId, namePrefix, page, size, callback, o));
    }

    private Object fetchStarUsersByName(long postId, String namePrefix, int page, int size) throws Exception {
        Response<FeedGetStarUsersByPostIdResponse> response = getBoostApi().getStarUsersByPostId(SysApplication.shortPackageName,
                postId, namePrefix, page, size).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverStarUsersByName(long postId, String namePrefix, int page, int size,
                                        ResultCallback callback, Object o) {
        // retry callback
        getStarUsersByName(postId, namePrefix, page, size, callback);
    }

    final void getBoosts(final List<Long> postIds, final ResultCallback callback) {
        runAsync(callback, () -> fetchBoosts(postIds), o -> deliverBoosts(postIds, callback, o));
    }

    private Object fetchBoosts(List postIds) throws Exception {
        // The ids go to the server as one joined parameter built by ListJoiner, so one request
        // covers all the listed posts.
        Response<FeedGetBoostsResponse> response = getBoostApi().getMeBoosts(SysApplication.shortPackageName, ListJoiner.join(postIds)).execute();
        checkUnauthorized(response);
        return response.body();
    }

    private void deliverBoosts(List postIds, ResultCallback callback, Object o) {
        // retry callback
        getBoosts(postIds, callback);
    }

    public final void getBoostTutorial(final long postId, final ResultCallback callback) {
        runAsync(callback, () -> fetchBoostTutorial(postId), o -> deliverBoostTutorial(postId, callback, o));
    }

    private Object fetchBoostTutorial(long postId) throws Exception {
        // The body is a plain FeedResponse; a null body still reaches onSuccess as "".
        Response<FeedResponse> response = getBoostApi().boostTutorial(SysApplication.shortPackageName, postId).execute();
        checkUnauthorized(response);
        return response.body();
    }

    /**
     * Retries with the same postId after re-authorization; a further 401 registers yet another
     * re-authorization callback.
     */
    private void deliverBoostTutorial(long postId, ResultCallback callback, Object o) {
        // retry callback
        getBoostTutorial(postId, callback);
    }
}
