/*
 * A single Retrofit GET for the caller's trial quota; only the Authorization header value
 * identifies whose quota is read.
 */
package io.swagger.client.fanfeed.api;

import io.swagger.client.fanfeed.model.FanFeedQuota;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * The caller's trial quota; not scoped to a forum.
 */
public interface QuotaApi {
    @GET("quota/trial")
    Call<FanFeedQuota> getTrialQuota(@Header("Authorization") String authorization);
}
