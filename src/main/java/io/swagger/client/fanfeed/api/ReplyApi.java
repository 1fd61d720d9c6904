/*
 * Declares Retrofit calls for the replies under one comment: list a page, create and delete. The
 * paths nest the forum package name, post id and comment id, so every call needs all three plus
 * the Authorization header value. Results are parsed into FanFeedReply and
 * FanFeedReplyListResponse.
 */
package io.swagger.client.fanfeed.api;

import io.swagger.client.fanfeed.model.FanFeedContentRequest;
import io.swagger.client.fanfeed.model.FanFeedReply;
import io.swagger.client.fanfeed.model.FanFeedReplyListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Replies to a fan feed comment.
 */
public interface ReplyApi {
    /**
     * start and count page the replies the same way listComments pages comments. Retrofit leaves
     * out a query parameter whose value is null.
     */
    @GET("forums/{packageName}/posts/{postId}/comments/{commentId}/replies")
    Call<FanFeedReplyListResponse> listAllReplies(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId, @Path("commentId") Long commentId,
            @Query("start") Integer start, @Query("count") Integer count);

    @POST("forums/{packageName}/posts/{postId}/comments/{commentId}/replies")
    Call<FanFeedReply> createCommentReply(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId, @Path("commentId") Long commentId, @Body FanFeedContentRequest body);

    /**
     * Deleting needs the full chain of post, comment and reply ids, and success returns no body.
     */
    @DELETE("forums/{packageName}/posts/{postId}/comments/{commentId}/replies/{replyId}")
    Call<Void> deleteCommentReply(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId, @Path("commentId") Long commentId, @Path("replyId") Long replyId);
}
