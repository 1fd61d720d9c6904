/*
 * Declares Retrofit calls for the comments of one post in one forum: a paged list, create, fetch
 * one and delete. Each call takes the Authorization header value first and addresses the post by
 * package name and post id in the path. Creating uses FanFeedContentRequest, the same body type
 * used to create posts and replies.
 */
package io.swagger.client.fanfeed.api;

import io.swagger.client.fanfeed.model.FanFeedComment;
import io.swagger.client.fanfeed.model.FanFeedCommentListResponse;
import io.swagger.client.fanfeed.model.FanFeedContentRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Comments of a fan feed post.
 */
public interface CommentApi {
    /**
     * A page of comments from offset start, with the post's top fan comments.
     */
    @GET("forums/{packageName}/posts/{postId}/comments")
    Call<FanFeedCommentListResponse> listComments(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId, @Query("start") Integer start, @Query("count") Integer count);

    /**
     * Uses the same path as listComments; only the POST verb and the body make this a create.
     */
    @POST("forums/{packageName}/posts/{postId}/comments")
    Call<FanFeedComment> createComment(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId, @Body FanFeedContentRequest body);

    @GET("forums/{packageName}/posts/{postId}/comments/{commentId}")
    Call<FanFeedComment> getComment(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId, @Path("commentId") Long commentId);

    /**
     * Success returns no body (Call<Void>), so the HTTP status alone tells whether the delete
     * worked.
     */
    @DELETE("forums/{packageName}/posts/{postId}/comments/{commentId}")
    Call<Void> deleteFanFeedComment(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId, @Path("commentId") Long commentId);
}
