package mobi.quarador.music.api;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.tracking.Property;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.swagger.client.ApiException;
import io.swagger.client.fanfeed.api.BlockApi;
import io.swagger.client.fanfeed.api.CommentApi;
import io.swagger.client.fanfeed.api.PostApi;
import io.swagger.client.fanfeed.api.QuotaApi;
import io.swagger.client.fanfeed.api.ReplyApi;
import io.swagger.client.fanfeed.api.ResourceApi;
import io.swagger.client.fanfeed.api.SuperstarApi;
import io.swagger.client.fanfeed.model.FanFeedBlockReason;
import io.swagger.client.fanfeed.model.FanFeedBoostRequest;
import io.swagger.client.fanfeed.model.FanFeedBoostResult;
import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedCommentListResponse;
import io.swagger.client.fanfeed.model.FanFeedContentRequest;
import io.swagger.client.fanfeed.model.FanFeedPost;
import io.swagger.client.fanfeed.model.FanFeedQuota;
import io.swagger.client.fanfeed.model.FanFeedReply;
import io.swagger.client.fanfeed.model.FanFeedReplyListResponse;
import io.swagger.client.fanfeed.model.FanFeedResourceLink;
import io.swagger.client.fanfeed.model.FanFeedSuperstarBarResponse;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.ApiUrls;
import mobi.quarador.music.standard.model.FanFeedPostItem;
import mobi.quarador.music.standard.util.ListJoiner;
import mobi.quarador.music.standard.util.AppUtils;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Client for the fan feed services. Most operations send one request with the Authorization header
 * and the package short name, report through a callback, and on HTTP 401 refresh the token and
 * then repeat themselves.
 */
public final class FanFeedApi {
    private Retrofit retrofit;

    private CommentApi commentApi;
    private PostApi postApi;
    private QuotaApi quotaApi;
    private ReplyApi replyApi;
    private ResourceApi resourceApi;
    private SuperstarApi superstarApi;
    private BlockApi blockApi;

    /**
     * Package-private, so instances are created within this package. The first client is built
     * from the account's token at construction time.
     */
    FanFeedApi() {
        resetApi();
    }

    /**
     * Rebuilds the Retrofit instance from the token the account holds now. Requests made
     * afterwards use a client built from the token read here.
     */
    final void resetApi() {
        String token = ApiCenter.getInstance().getAccessToken();
        buildRetrofit(token);
    }

    private void buildRetrofit(String token) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(String.format("%1$s/fanfeed_%2$s/v1/", ApiUrls.getServerUrl(), ApiUrls.getServiceSuffix()));
        retrofit = builder
                .addConverterFactory(SysApplication.getConverterFactory())
                .client(SysApplication.getInstance().createHttpClient(token))
                .build();

        // The cached service proxies were created from the previous Retrofit instance and its HTTP
        // client built with the old token. Clearing them makes every getter, and the lazy checks
        // in getTrialQuota and getResourceStorage, create proxies from the new instance.
        commentApi = null;
        postApi = null;
        quotaApi = null;
        replyApi = null;
        resourceApi = null;
        superstarApi = null;
        blockApi = null;
    }

    private CommentApi getCommentApi() {
        if (commentApi == null) {
            commentApi = retrofit.create(CommentApi.class);
        }

        return commentApi;
    }

    private PostApi getPostApi() {
        if (postApi == null) {
            postApi = retrofit.create(PostApi.class);
        }

        return postApi;
    }

    private ReplyApi getReplyApi() {
        if (replyApi == null) {
            replyApi = retrofit.create(ReplyApi.class);
        }

        return replyApi;
    }

    private SuperstarApi getSuperstarApi() {
        if (superstarApi == null) {
            superstarApi = retrofit.create(SuperstarApi.class);
        }

        return superstarApi;
    }

    private BlockApi getBlockApi() {
        if (blockApi == null) {
            blockApi = retrofit.create(BlockApi.class);
        }

        return blockApi;
    }

    /**
     * Built per request, so a call repeated after a refresh carries whatever token the account
     * holds at that moment. A null or empty token yields the literal "0" instead of a "Bearer "
     * value with nothing after it. Otherwise the value is "Bearer " followed by the token.
     */
    private static String getAuthorization() {
        return TextUtils.isEmpty(ApiCenter.getInstance().getAccessToken()) ?
                "0" :
                String.format("Bearer %s", ApiCenter.getInstance().getAccessToken());
    }

    /**
     * A null callback is allowed; the result is then discarded.
     */
    private static void notifySuccess(ResultCallback callback, Object result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    /**
     * A null callback is allowed; the failure is then discarded.
     */
    private static void notifyFailure(ResultCallback callback, Object result) {
        if (callback != null) {
            callback.onFailure(result);
        }
    }

    /**
     * @param throwable an exception thrown when make request to api.
     */
    private static int getErrorCode(Throwable throwable) {
        // Maps a failure to a code: the HTTP status for an ApiException, 999 for a socket timeout,
        // and -1 for anything else. Only an ApiException carries a server status, so 401 handling
        // depends on checkUnauthorized throwing one.
        int code;
        if (throwable instanceof ApiException) {
            ApiException exception = (ApiException) throwable;
            code = exception.getCode();
        } else if (throwable instanceof SocketTimeoutException) {
            code = 999;
            Log.e("ApiFanFeed", "Server Timeout");
        } else {
            code = -1;
            Log.e("ApiFanFeed", "getErrorCode: ", throwable);
        }

        return code;
    }

    /**
     * @param throwable an exception thrown when make request to api.
     * @param callback  a {@link ResultCallback}.
     * @return True if the request was unauthorized, otherwise, return False.
     */
    private static boolean handleError(Throwable throwable, ResultCallback callback) {
        int errorCode = getErrorCode(throwable);
        // Returns true on 401 without touching the callback, leaving the caller to refresh the
        // token and retry. For every other code the callback is notified exactly once here and
        // false is returned, so callers must not notify again.
        switch (errorCode) {
            case 401:
                return true;
            case 999:
                // 999 is the local code that getErrorCode assigns to a socket timeout, not an HTTP
                // status. The callback receives a new ApiException rather than a response body.
                FanFeedApi.notifyFailure(callback, new ApiException(999, "Server Timeout"));

                return false;
            default:
                if (throwable instanceof ApiException) {
                    ApiException apiException = (ApiException) throwable;
                    Object responseBody = apiException.getResponseBody();
                    // The failure payload is the server's response body for an ApiException and
                    // null for any other throwable, so onFailure receivers must accept null.
                    notifyFailure(callback, responseBody);
                } else {
                    notifyFailure(callback, null);
                }

                return false;
        }
    }

    /**
     * Refreshes the access token, then runs {@code onComplete} or {@code onError}.
     */
    private void refreshToken(final ApiCallback onComplete, final ApiCallback onError) {
        // onComplete receives the new token and onError the throwable. Either may be null, and
        // then that outcome is dropped silently.
        ApiCenter.getInstance().refreshToken(new TokenRefreshCallback() {
            @Override
            public final void onSuccess(String token) {
                if (onComplete != null) {
                    onComplete.onCallBack(token);
                }
            }

            @Override
            public final void onFailure(Throwable throwable) {
                if (onError != null) {
                    onError.onCallBack(throwable);
                }
            }
        });
    }

    /**
     * Gets a list of {@link FanFeedPostItem}, use {@link DataListener} to notify caller.
     *
     * @param start    the start offset.
     * @param count    the number of posts load from start.
     * @param callback a data listener.
     */
    final void listPosts(final int start, final int count, final DataListener callback) {
        Observable.<List<FanFeedPost>>create(e -> {
            Response<List<FanFeedPost>> response = getPostApi().listPosts(getAuthorization(), SysApplication.shortPackageName, start, count, null).execute();
            checkUnauthorized(response);
            List<FanFeedPost> fanFeedPosts = response.body();

            e.onNext(fanFeedPosts);
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(fanFeedPosts -> {
            // The page's start offset is passed along with the raw posts; an empty or null result
            // here triggers the next-page request below.
            List<FanFeedPostItem> posts = AppUtils.toFeedPosts(start, (List) fanFeedPosts);
            // All posts of this page were filtered out: load the next page instead
            if ((posts == null || posts.size() <= 0) && fanFeedPosts != null && fanFeedPosts.size() > 0) {
                // Example: start 0 and count 20, with all 20 returned posts filtered out, requests
                // offsets 20 to 39 next. Paging stops at the first page that yields a post, or
                // when the server returns an empty or null list.
                listPosts(start + count, count, callback);
            } else {
                // This line does not check callback for null, unlike the error path, so listPosts
                // needs a non-null listener whenever the request succeeds.
                callback.onDataLoaded(posts);
            }
        }, throwable -> {
            int errorCode = getErrorCode(throwable);
            if (errorCode == 401) {
                // The retry asks again for the same page that returned 401, and the listener hears
                // only its outcome. A failed refresh reaches the listener only as onClear, because
                // notifyEmpty drops the throwable.
                refreshToken(data -> retryPosts(start, count, callback, data), data -> notifyEmpty(callback, data));
            } else if (callback != null) {
                callback.onClear();
            }
        });
    }

    /**
     * Ignores data; the repeated request reads the token again through getAuthorization.
     */
    private void retryPosts(final int start, final int count, final DataListener callback, Object data) {
        listPosts(start, count, callback);
    }

    /**
     * Deletes a post, use {@link ResultCallback} to notify caller.
     *
     * @param postId   a {@link FanFeedPostItem} id.
     * @param callback a {@link ResultCallback}
     */
    final void deletePost(final long postId, final ResultCallback callback) {
        runApi(callback, () -> {
            Response<Void> response = getPostApi().deletePost(getAuthorization(), SysApplication.shortPackageName, postId).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryDeletePost(postId, callback, data));
    }

    private void retryDeletePost(final long postId, final ResultCallback callback, Object data) {
        deletePost(postId, callback);
    }

    /**
     * Gets a post, use {@link ResultCallback} to notify caller.
     *
     * @param postId   post Id
     * @param callback a {@link ResultCallback}
     */
    final void getPost(final long postId, final ResultCallback callback) {
        runApi(callback, () -> {
            Response<FanFeedPost> response = getPostApi().getPost(getAuthorization(), SysApplication.shortPackageName, postId).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryGetPost(postId, callback, data));
    }

    private void retryGetPost(final long postId, final ResultCallback callback, Object o) {
        getPost(postId, callback);
    }

    /**
     * Unhide all posts, use {@link ResultCallback} to notify caller.
     *
     * @param callback a {@link ResultCallback}
     */
    public final void unhideAllPosts(final ResultCallback callback) {
        runApi(callback, () -> {
            Response<Void> response = getPostApi().unhideAllPost(getAuthorization(), SysApplication.shortPackageName).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryUnhideAll(callback, data));
    }

    private void retryUnhideAll(final ResultCallback callback, Object data) {
        unhideAllPosts(callback);
    }

    /**
     * Hide a post, use {@link ResultCallback} to notify caller.
     *
     * @param postId   post Id
     * @param callback a {@link ResultCallback}
     */
    final void hidePost(final long postId, final ResultCallback callback) {
        runApi(callback, () -> {
            Response<Void> response = getPostApi().hidePost(getAuthorization(), SysApplication.shortPackageName, postId).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryHidePost(postId, callback, data));
    }

    private void retryHidePost(final long postId, final ResultCallback callback, Object data) {
        hidePost(postId, callback);
    }

    /**
     * Gets hidden posts, use {@link ResultCallback} to notify caller.
     *
     * @param callback a {@link ResultCallback}
     */
    final void getHiddenPosts(final ResultCallback callback) {
        runApi(callback, () -> {
            Response<List<Long>> response = getPostApi().getHideAllPosts(getAuthorization(), SysApplication.shortPackageName).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryGetHiddenPosts(callback, data));
    }

    private void retryGetHiddenPosts(final ResultCallback callback, Object data) {
        getHiddenPosts(callback);
    }

    /**
     * Gives superStarCount super stars to a post.
     *
     * @param postId         post Id
     * @param targetUserId   target user Id
     * @param superStarCount super star count.
     * @param callback       a {@link ResultCallback} to notify caller.
     */
    final void boostSuperstar(final long postId, final long targetUserId, final int superStarCount, final ResultCallback callback) {
        Observable.<FanFeedBoostResult>create(e -> {
            Response<FanFeedBoostResult> response = getSuperstarApi().boost(getAuthorization(), SysApplication.shortPackageName, postId, new FanFeedBoostRequest().targetUserId(targetUserId).superStarCount(superStarCount)).execute();
            checkUnauthorized(response);
            FanFeedBoostResult boostResponse = response.body();
            e.onNext(boostResponse);
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(boostSuperstarResponse -> {
            // Only a resp value of 1 counts as a successful boost. The CreditConsume event is
            // tracked with the deducted stars before the callback runs. Any other resp value, or a
            // null body, goes to onFailure with that result.
            if (boostSuperstarResponse != null && boostSuperstarResponse.getResp() == 1) {
                SysApplication.getInstance().tracker.track("CreditConsume", new Property().postId(postId).credit(boostSuperstarResponse.getDecutStar()).targetUserId(targetUserId));
                notifySuccess(callback, boostSuperstarResponse);
            } else {
                notifyFailure(callback, boostSuperstarResponse);
            }
        }, throwable -> {
            // Non-401 errors were already reported inside handleError, so only an unauthorized
            // error reaches the refresh and retry.
            if (handleError(throwable, callback)) {
                // A failed refresh reaches onFailure with the refresh throwable instead of a
                // response body.
                refreshToken(data -> retryBoost(postId, targetUserId, superStarCount, callback, data), data -> notifyBoostError(callback, data));
            }
        });
    }

    private void retryBoost(final long postId, final long targetUserId, final int superStarCount, final ResultCallback resultCallback, Object data) {
        boostSuperstar(postId, targetUserId, superStarCount, resultCallback);
    }

    private void notifyBoostError(final ResultCallback resultCallback, Object data) {
        notifyFailure(resultCallback, data);
    }

    final void getSuperstars(final List<Long> postIds, final int rankCount, final String searchName, final ResultCallback callback) {
        runApi(callback, () -> {
            // The post ids are joined by ListJoiner and sent as a single argument, together with
            // rankCount and searchName.
            Response<FanFeedSuperstarBarResponse> response = getSuperstarApi().getSuperstarList(getAuthorization(), SysApplication.shortPackageName, ListJoiner.join(postIds), rankCount, searchName).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryGetSuperstars(postIds, rankCount, searchName, callback, data));
    }

    private void retryGetSuperstars(final List<Long> postIds, final int rankCount, final String searchName, final ResultCallback callback, Object data) {
        getSuperstars(postIds, rankCount, searchName, callback);
    }

    public final void getSuperstarsPerUser(final List<String> postIds, final ResultCallback callback) {
        runApi(callback, () -> {
            Response<FanFeedSuperstarBarResponse> response = getSuperstarApi().getSuperstarListPerUser(getAuthorization(), SysApplication.shortPackageName, ListJoiner.join(postIds)).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retrySuperstarsPerUser(postIds, callback, data));
    }

    private void retrySuperstarsPerUser(final List<String> postIds, final ResultCallback callback, Object data) {
        getSuperstarsPerUser(postIds, callback);
    }

    /**
     * @param postId      post Id.
     * @param blockReason a reason for block.
     * @param resultListener   a {@link ResultCallback}.
     */
    final void blockPost(final long postId, final String blockReason, final ResultCallback resultListener) {
        runApi(resultListener, () -> {
            Response<Void> response = getBlockApi().blockUserInPost(getAuthorization(), SysApplication.shortPackageName, postId, new FanFeedBlockReason().reason(blockReason)).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryBlockPost(postId, blockReason, resultListener, data));
    }

    private void retryBlockPost(final long postId, final String blockReason, final ResultCallback resultListener, Object data) {
        blockPost(postId, blockReason, resultListener);
    }

    /**
     * @param postId      post Id.
     * @param commentId      comment Id.
     * @param blockReason a reason for block.
     * @param resultListener   a {@link ResultCallback}.
     */
    public final void blockComment(final long postId, final long commentId, final String blockReason, final ResultCallback resultListener) {
        runApi(resultListener, () -> {
            Response<Void> response = getBlockApi().blockUserInComment(getAuthorization(),
                    SysApplication.shortPackageName, postId, commentId,
                    new FanFeedBlockReason().reason(blockReason)).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryBlockComment(postId, commentId, blockReason, resultListener, data));
    }

    private void retryBlockComment(final long postId, final long commentId, final String blockReason, final ResultCallback resultListener, Object data) {
        blockComment(postId, commentId, blockReason, resultListener);
    }

    /**
     * @param postId      post Id.
     * @param commentId      comment Id.
     * @param replyId      reply Id.
     * @param blockReason a reason for block.
     * @param resultListener   a {@link ResultCallback}.
     */
    public final void blockReply(final long postId, final long commentId, final long replyId, final String blockReason, final ResultCallback resultListener) {
        runApi(resultListener, () -> {
            Response<Void> response = getBlockApi().blockUserInReply(getAuthorization(),
                    SysApplication.shortPackageName, postId, commentId, replyId,
                    new FanFeedBlockReason().reason(blockReason)).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryBlockReply(postId, commentId, replyId, blockReason, resultListener, data));
    }

    private void retryBlockReply(final long postId, final long commentId, final long replyId, final String blockReason, final ResultCallback resultListener, Object data) {
        blockReply(postId, commentId, replyId, blockReason, resultListener);
    }

    /**
     * Gets a list of comments of a post, use {@link ResultCallback} to notify caller.
     *
     * @param postId   post Id.
     * @param start    the start offset.
     * @param count    the number of comments load from start.
     * @param callback a {@link ResultCallback}.
     */
    final void getComments(final long postId, final int start, final int count, final ResultCallback callback) {
        runApi(callback, () -> {
            Response<FanFeedCommentListResponse> response = getCommentApi().listComments(getAuthorization(), SysApplication.shortPackageName, postId, start, count).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryGetComments(postId, start, count, callback, data));
    }


    /**
     * Retry to get a list of comments of a post when failed.
     *
     * @param postId   post Id.
     * @param start    the start offset.
     * @param count    the number of comments load from start.
     * @param callback a {@link ResultCallback}.
     * @param info     the issue info.
     */
    private void retryGetComments(final long postId, final int start, final int count, final ResultCallback callback, final Object info) {
        getComments(postId, start, count, callback);
    }

    /**
     * Creates a comment of a post, use {@link ResultCallback} to notify caller.
     *
     * @param postId          post Id.
     * @param contentRequest {@link FanFeedContentRequest}
     * @param callback        a {@link ResultCallback}.
     */
    public final void createComment(final long postId, final FanFeedContentRequest contentRequest, final ResultCallback callback) {
        runApi(callback, () -> {
            Response<FanFeedComment> response = getCommentApi().createComment(getAuthorization(), SysApplication.shortPackageName, postId, contentRequest).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryCreateComment(postId, contentRequest, callback, data));
    }

    private void retryCreateComment(final long postId, final FanFeedContentRequest contentRequest, final ResultCallback callback, Object data) {
        createComment(postId, contentRequest, callback);
    }

    /**
     * delete a {@link FanFeedComment} comment, use {@link ResultCallback} to notify caller.
     *
     * @param postId   post Id.
     * @param commentId  {@link FanFeedComment} id.
     * @param callback a {@link ResultCallback}.
     */
    public final void deleteComment(final long postId, final long commentId, final ResultCallback callback) {
        runApi(callback, () -> {
            Response<Void> response = getCommentApi().deleteFanFeedComment(getAuthorization(), SysApplication.shortPackageName, postId, commentId).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryDeleteComment(postId, commentId, callback, data));
    }

    private void retryDeleteComment(final long postId, final long commentId, final ResultCallback callback, Object data) {
        deleteComment(postId, commentId, callback);
    }

    /**
     * Gets a post {@link FanFeedComment}, use {@link ResultCallback} to notify caller.
     *
     * @param postId   post Id.
     * @param commentId  {@link FanFeedComment} id.
     * @param callback a {@link ResultCallback}.
     */
    public final void getComment(final long postId, final long commentId, final ResultCallback callback) {
        runApi(callback, () -> {
            Response<FanFeedComment> response = getCommentApi().getComment(getAuthorization(), SysApplication.shortPackageName, postId, commentId).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryGetComment(postId, commentId, callback, data));
    }

    private void retryGetComment(final long postId, final long commentId, final ResultCallback callback, Object data) {
        getComment(postId, commentId, callback);
    }

    /**
     * Gets a list of reply of a post {@link FanFeedComment} use {@link ResultCallback} to notify caller.
     *
     * @param postId   post Id.
     * @param commentId  {@link FanFeedComment} id.
     * @param start    the start offset.
     * @param count    the number of replies load from start.
     * @param callback a {@link ResultCallback}.
     */
    final void getReplies(final long postId, final long commentId, final int start, final int count, final ResultCallback callback) {
        runApi(callback, () -> {
            Response<FanFeedReplyListResponse> response = getReplyApi().listAllReplies(getAuthorization(), SysApplication.shortPackageName, postId, commentId, start, count).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryGetReplies(postId, commentId, start, count, callback, data));
    }

    /**
     * Retry to get a list of reply of a post {@link FanFeedComment} use {@link ResultCallback} to notify caller.
     *
     * @param postId   post Id.
     * @param commentId  {@link FanFeedComment} id.
     * @param start    the start offset.
     * @param count    the number of replies load from start.
     * @param callback a {@link ResultCallback}.
     * @param info     the issue info.
     */
    private void retryGetReplies(final long postId, final long commentId, final int start, final int count, final ResultCallback callback, final Object info) {
        getReplies(postId, commentId, start, count, callback);
    }

    /**
     * Creates a reply of {@link FanFeedComment} comment, use {@link ResultCallback} to notify caller.
     *
     * @param postId          post Id.
     * @param commentId         comment Id.
     * @param contentRequest {@link FanFeedContentRequest}
     * @param callback        a {@link ResultCallback}.
     */
    public final void createReply(final long postId, final long commentId, final FanFeedContentRequest contentRequest, final ResultCallback callback) {
        runApi(callback, () -> {
            Response<FanFeedReply> response = getReplyApi().createCommentReply(getAuthorization(), SysApplication.shortPackageName, postId, commentId, contentRequest).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryCreateReply(postId, commentId, contentRequest, callback, data));
    }

    private void retryCreateReply(final long postId, final long commentId, final FanFeedContentRequest contentRequest, final ResultCallback callback, Object data) {
        createReply(postId, commentId, contentRequest, callback);
    }

    /**
     * delete a reply of {@link FanFeedComment} comment, use {@link ResultCallback} to notify caller.
     *
     * @param postId   post Id.
     * @param commentId  {@link FanFeedComment} id.
     * @param replyId  reply Id.
     * @param callback a {@link ResultCallback}.
     */
    public final void deleteReply(final long postId, final long commentId, final long replyId, final ResultCallback callback) {
        runApi(callback, () -> {
            Response<Void> response = getReplyApi().deleteCommentReply(getAuthorization(), SysApplication.shortPackageName, postId, commentId, replyId).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryDeleteReply(postId, commentId, replyId, callback, data));
    }

    private void retryDeleteReply(final long postId, final long commentId, final long replyId, final ResultCallback callback, Object data) {
        deleteReply(postId, commentId, replyId, callback);
    }

    /**
     * Gets the trial quota.
     *
     * @param callback a {@link ResultCallback}.
     */
    public final void getTrialQuota(final ResultCallback callback) {
        runApi(callback, () -> {
            // QuotaApi is created lazily inside the request task rather than through a getter.
            // resetApi clears it too, so it always follows the current Retrofit instance. The
            // quota request sends only the Authorization header, without the package short name.
            if (quotaApi == null) {
                quotaApi = retrofit.create(QuotaApi.class);
            }

            Response<FanFeedQuota> response = quotaApi.getTrialQuota(getAuthorization()).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryGetTrialQuota(callback, data));
    }

    private void retryGetTrialQuota(final ResultCallback callback, Object data) {
        getTrialQuota(callback);
    }

    /**
     * @param fileType   the resource type.
     * @param fileFormat the resource format.
     * @param callback   a {@link ResultCallback}.
     */
    public final void getResourceStorage(final int fileType, final String fileFormat, final ResultCallback callback) {
        runApi(callback, () -> {
            // Created lazily here for the same reason as QuotaApi in getTrialQuota; resetApi
            // clears it along with the other proxies.
            if (resourceApi == null) {
                resourceApi = retrofit.create(ResourceApi.class);
            }

            Response<FanFeedResourceLink> response = resourceApi.getResourceStorage(getAuthorization(), SysApplication.shortPackageName, fileType, fileFormat).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryGetResourceStorage(fileType, fileFormat, callback, data));
    }

    private void retryGetResourceStorage(final int fileType, final String fileFormat, final ResultCallback callback, Object data) {
        getResourceStorage(fileType, fileFormat, callback);
    }

    public final void createPost(final FanFeedContentRequest contentRequest, final ResultCallback callback) {
        runApi(callback, () -> {
            Response<FanFeedPost> response = getPostApi().createPost(getAuthorization(), SysApplication.shortPackageName, contentRequest).execute();
            checkUnauthorized(response);
            return response.body();
        }, data -> retryCreatePost(contentRequest, callback, data));
    }

    private void retryCreatePost(final FanFeedContentRequest contentRequest, final ResultCallback callback, Object data) {
        createPost(contentRequest, callback);
    }

    /**
     * Runs the api call in the background and reports to the callback on the main thread;
     * on an unauthorized error the token is refreshed and the retry callback is run.
     */
    @SuppressLint("CheckResult")
    private void runApi(ResultCallback resultCallback, ApiCall apiCall, ApiCallback retryCallback) {
        Observable.create(e -> {
            Object result = apiCall.doApi();
            // A null result, which every Response<Void> call yields, reaches onSuccess as an empty
            // string. Success results therefore cannot be assumed to be model objects.
            e.onNext(result != null ? result : "");
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> notifySuccess(resultCallback, result), throwable -> {
            if (handleError(throwable, resultCallback)) {
                // The retry callback receives the refreshed token, but every retry method ignores
                // it and repeats the whole request. That request builds its header again through
                // getAuthorization. If the refresh fails, its throwable goes to onFailure instead
                // of a response body.
                refreshToken(retryCallback, data -> notifyFailure(resultCallback, data));
            }
        });
    }

    /**
     * The refresh result passed as data is dropped; the listener only learns that loading failed.
     */
    private void notifyEmpty(DataListener listener, Object data) {
        if (listener != null) {
            listener.onClear();
        }
    }

    /**
     * Retrofit's execute() returns non-2xx responses instead of throwing, so a 401 has to be
     * raised here as an ApiException for getErrorCode to see code 401 and start the token refresh.
     * Every other error status is raised with the server's error body, so it reaches onFailure.
     */
    private static void checkUnauthorized(Response response) throws ApiException, IOException {
        int code = response.code();
        if (code == 401) {
            throw new ApiException(401, "Unauthorized");
        }
        if (!response.isSuccessful()) {
            throw new ApiException(code, response.message(), null, response.errorBody().string());
        }
    }
}
