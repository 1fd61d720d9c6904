package io.swagger.client.fanfeed.api;

import io.swagger.client.fanfeed.model.FanFeedResourceLink;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Storage for files attached to posts.
 */
public interface ResourceApi {
    /**
     * A place to upload one file of the given type and format.
     */
    @GET("forums/{packageName}/resources")
    Call<FanFeedResourceLink> getResourceStorage(
            @Header("Authorization") String authorization, @Path("packageName") String packageName,
            @Query("fileType") Integer fileType, @Query("fileFormat") String fileFormat);
}
