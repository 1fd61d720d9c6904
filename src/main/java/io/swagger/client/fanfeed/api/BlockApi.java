/*
 * Declares Retrofit endpoints that block the author of a piece of content, one endpoint per
 * nesting level. Each POST carries the Authorization header value and a FanFeedBlockReason body,
 * and returns no response body (Call<Void>), so only the HTTP status reports the outcome. The path
 * grows with each level, so blocking a reply's author needs its post, comment and reply ids
 * together.
 */
package io.swagger.client.fanfeed.api;

import io.swagger.client.fanfeed.model.FanFeedBlockReason;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Blocks the author of a post, comment or reply.
 */
public interface BlockApi {
    @POST("forums/{packageName}/posts/{postId}/block")
    Call<Void> blockUserInPost(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId, @Body FanFeedBlockReason body);

    @POST("forums/{packageName}/posts/{postId}/comments/{commentId}/block")
    Call<Void> blockUserInComment(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId, @Path("commentId") Long commentId, @Body FanFeedBlockReason body);

    @POST("forums/{packageName}/posts/{postId}/comments/{commentId}/replies/{replyId}/block")
    Call<Void> blockUserInReply(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId, @Path("commentId") Long commentId, @Path("replyId") Long replyId,
            @Body FanFeedBlockReason body);
}
