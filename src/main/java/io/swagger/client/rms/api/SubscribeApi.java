package io.swagger.client.rms.api;

import io.swagger.client.rms.model.ChannelInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Real-time message channels to subscribe to.
 */
public interface SubscribeApi {
    /**
     * Channels of a signed-in user in one app.
     */
    @GET("users/{userId}/channels")
    Call<List<ChannelInfo>> usersUserIdChannelsGet(
            @Path("userId") Long userId, @Query("packageName") String packageName);

    /**
     * Channels for a guest of one app.
     */
    @GET("guest/store/{packageName}/channels")
    Call<List<ChannelInfo>> guestStorePackageNameChannelsGet(@Path("packageName") String packageName);
}
