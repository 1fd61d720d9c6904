package io.swagger.client.fanfeed.api;

import io.swagger.client.fanfeed.model.FanFeedBoostRequest;
import io.swagger.client.fanfeed.model.FanFeedBoostResult;
import io.swagger.client.fanfeed.model.FanFeedSuperstarBarResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Superstars (boosts paid with stars) on fan feed posts.
 */
public interface SuperstarApi {
    /**
     * Gives superstars on a post to the target user, paid from the caller's stars.
     */
    @POST("forums/{packageName}/posts/{postId}/superstars")
    Call<FanFeedBoostResult> boost(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Path("postId") Long postId, @Body FanFeedBoostRequest body);

    /**
     * @param postIds    comma-separated post ids
     * @param rankCount  number of top ranks per post
     * @param searchName display name filter, may be null
     */
    @GET("forums/{packageName}/superstars")
    Call<FanFeedSuperstarBarResponse> getSuperstarList(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Query("postIds") String postIds, @Query("rankCount") Integer rankCount,
            @Query("searchName") String searchName);

    /**
     * @param data comma-separated ids
     */
    @GET("forums/{packageName}/superstars/users")
    Call<FanFeedSuperstarBarResponse> getSuperstarListPerUser(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Query("data") String data);
}
