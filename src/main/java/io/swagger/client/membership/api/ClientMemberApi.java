/*
 * A Retrofit interface for the calling member's profile, upload links and preferences. Each method
 * returns a Call that runs only when executed or enqueued. Each one takes the Authorization value
 * "Bearer " plus ServiceTicket.getTicket(), so a ticket from ServiceTicketApi must come first. The
 * model class Body is imported, so the Retrofit annotation of that name is written out in full.
 */
package io.swagger.client.membership.api;

import io.swagger.client.membership.model.Body;
import io.swagger.client.membership.model.Body1;
import io.swagger.client.membership.model.MemberAppProfilePreference;
import io.swagger.client.membership.model.MemberMe;
import io.swagger.client.membership.model.MemberMeUploadLink;
import io.swagger.client.membership.model.UpdateMemberMe;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The calling member's own data. Each request names its ticket as "Bearer <ticket>".
 */
public interface ClientMemberApi {
    /**
     * The reply is the MemberMe of the member the ticket belongs to.
     */
    @GET("membership/st/v1/me")
    Call<MemberMe> membershipStV1MeGet(@Header("Authorization") String authorization);

    /**
     * The reply is parsed as a MemberMe.
     */
    @PUT("membership/st/v1/me")
    Call<MemberMe> membershipStV1MePut(
            @Header("Authorization") String authorization,
            @retrofit2.http.Body UpdateMemberMe body);

    /**
     * A URL to PUT a file of the given content type to, such as a new picture.
     */
    @POST("membership/st/v1/me/uploadlinks")
    Call<MemberMeUploadLink> membershipStV1MeUploadlinksPost(
            @Header("Authorization") String authorization,
            @Header("Content-Type") String contentType, @retrofit2.http.Body Body1 body);

    /**
     * Retrofit URL-encodes preferenceKey because it is a path segment. The reply holds one key and
     * its Integer value.
     */
    @GET("membership/st/v1/me/preferences/{preferenceKey}")
    Call<MemberAppProfilePreference> membershipStV1MePreferencesPreferenceKeyGet(
            @Header("Authorization") String authorization,
            @Path("preferenceKey") String preferenceKey);

    /**
     * With Call<Void> there is no reply body, so only the HTTP status shows whether the update
     * worked.
     */
    @PUT("membership/st/v1/me/preferences")
    Call<Void> membershipStV1MePreferencesPut(
            @Header("Authorization") String authorization, @retrofit2.http.Body Body body);
}
