/*
 * Declares Retrofit calls for reading artist posts: a newest-first page, one post by id, and that
 * post's translation. None of them takes an Authorization argument. Paging uses startIndex and
 * limit rather than the start and count of the fan feed calls.
 */
package io.swagger.client.feed.api;

import io.swagger.client.feed.model.FeedGetPostResponse;
import io.swagger.client.feed.model.FeedGetPostsResponse;
import io.swagger.client.feed.model.FeedGetTranslationResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Artist posts of one app (its short package name). The caller's ticket travels in the client.
 */
public interface FeedPostApi {
    /**
     * Posts, newest first.
     *
     * @param startIndex how many of the newest posts to skip
     * @param limit      at most this many posts
     */
    @GET("apps/{packageName}/posts")
    Call<FeedGetPostsResponse> getPosts(
            @Path("packageName") String packageName, @Query("startIndex") Integer startIndex,
            @Query("limit") Integer limit);

    /**
     * postId fills a path segment, so a null value makes Retrofit throw IllegalArgumentException
     * while building the request.
     */
    @GET("apps/{packageName}/posts/{postId}")
    Call<FeedGetPostResponse> getPost(
            @Path("packageName") String packageName, @Path("postId") Long postId);

    /**
     * The post's text translated into the language of the request (Accept-Language).
     */
    @GET("apps/{packageName}/posts/{postId}/translation")
    Call<FeedGetTranslationResponse> translatePost(
            @Path("packageName") String packageName, @Path("postId") Long postId);
}
