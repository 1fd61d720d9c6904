/*
 * Declares Retrofit calls for the posts of one forum: paging through them, fetching, creating and
 * deleting one, and a per-caller hide list. Every call takes the Authorization header value first
 * and the forum's package name as a path segment. hidePost adds one post to the hidden set that
 * getHideAllPosts returns as ids. unhideAllPost clears that whole set in one call, and nothing
 * here unhides a single post.
 */
package io.swagger.client.fanfeed.api;

import io.swagger.client.fanfeed.model.FanFeedContentRequest;
import io.swagger.client.fanfeed.model.FanFeedPost;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Fan feed posts of one forum (the app's short package name).
 */
public interface PostApi {
    /**
     * Lists posts, newest first, from offset start.
     *
     * @param userId only posts of this member profile; null for all
     */
    @GET("forums/{packageName}/posts")
    Call<List<FanFeedPost>> listPosts(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Query("start") Integer start, @Query("count") Integer count, @Query("userId") Long userId);

    /**
     * Returns one post, including its per-viewer meta, parsed as FanFeedPost.
     */
    @GET("forums/{packageName}/posts/{postId}")
    Call<FanFeedPost> getPost(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId);

    /**
     * Uses the same path as listPosts; the POST verb and the FanFeedContentRequest body make it a
     * create, and the response is the new post.
     */
    @POST("forums/{packageName}/posts")
    Call<FanFeedPost> createPost(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Body FanFeedContentRequest body);

    /**
     * Success returns no body (Call<Void>), so check the HTTP status for the result.
     */
    @DELETE("forums/{packageName}/posts/{postId}")
    Call<Void> deletePost(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId);

    /**
     * Hides one post from the caller's list.
     */
    @POST("forums/{packageName}/posts/{postId}/hide")
    Call<Void> hidePost(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId);

    /**
     * Ids of the posts the caller has hidden.
     */
    @GET("forums/{packageName}/posts/hide")
    Call<List<Long>> getHideAllPosts(
            @Header("Authorization") String authorization, @Path("packageName") String packageName);

    /**
     * Shows again every post the caller has hidden.
     */
    @DELETE("forums/{packageName}/posts/hide")
    Call<Void> unhideAllPost(
            @Header("Authorization") String authorization, @Path("packageName") String packageName);
}
