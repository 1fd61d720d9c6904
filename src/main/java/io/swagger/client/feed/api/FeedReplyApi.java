/*
 * Declares Retrofit calls for replies on artist post comments: a newest-first page and the
 * translation of one reply. The reply path nests package name, post id and comment id, so every
 * call needs that whole chain.
 */
package io.swagger.client.feed.api;

import io.swagger.client.feed.model.FeedGetRepliesResponse;
import io.swagger.client.feed.model.FeedGetTranslationResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Replies to comments on artist posts.
 */
public interface FeedReplyApi {
    /**
     * Replies to a comment, newest first.
     *
     * @param startIndex how many of the newest replies to skip
     */
    @GET("apps/{packageName}/posts/{postId}/comments/{commentId}/replies")
    Call<FeedGetRepliesResponse> getReplies(
            @Path("packageName") String packageName, @Path("postId") Long postId,
            @Path("commentId") Long commentId, @Query("startIndex") Integer startIndex,
            @Query("limit") Integer limit);

    /**
     * Returns the same FeedGetTranslationResponse type as the post and comment translations.
     */
    @GET("apps/{packageName}/posts/{postId}/comments/{commentId}/replies/{replyId}/translation")
    Call<FeedGetTranslationResponse> translateReply(
            @Path("packageName") String packageName, @Path("postId") Long postId,
            @Path("commentId") Long commentId, @Path("replyId") Long replyId);
}
