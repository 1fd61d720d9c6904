package io.swagger.client.feed.api;

import io.swagger.client.feed.model.FeedGetBoostsResponse;
import io.swagger.client.feed.model.FeedGetStarUsersByPostIdResponse;
import io.swagger.client.feed.model.FeedResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Superstar boosts on artist posts.
 */
public interface FeedBoostApi {
    /**
     * The members who boosted a post, most superstars first.
     *
     * @param displayName only members whose display name starts with this; null for all
     * @param startIndex  how many of them to skip
     */
    @GET("apps/{packageName}/posts/{postId}/starUsers")
    Call<FeedGetStarUsersByPostIdResponse> getStarUsersByPostId(
            @Path("packageName") String packageName, @Path("postId") Long postId,
            @Query("displayName") String displayName, @Query("startIndex") Integer startIndex,
            @Query("limit") Integer limit);

    /**
     * The caller's superstars on each of the posts.
     *
     * @param postIds post ids joined with commas
     */
    @GET("apps/{packageName}/me/boosts")
    Call<FeedGetBoostsResponse> getMeBoosts(
            @Path("packageName") String packageName, @Query("postIds") String postIds);

    /**
     * The tutorial's free boost: one superstar from the caller on the post.
     */
    @POST("apps/{packageName}/posts/{postId}/boosts/tutorial")
    Call<FeedResponse> boostTutorial(
            @Path("packageName") String packageName, @Path("postId") Long postId);
}
