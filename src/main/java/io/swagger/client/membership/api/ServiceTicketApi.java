package io.swagger.client.membership.api;

import io.swagger.client.membership.model.ServiceTicket;
import io.swagger.client.membership.model.ServiceTicketRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Issues service tickets. This is the one membership request that needs no ticket.
 */
public interface ServiceTicketApi {
    /**
     * A ticket for the member behind the request's identity (created on first sight), or for a
     * new guest when the request has none.
     */
    @POST("membership/st/v1/st")
    Call<ServiceTicket> membershipStV1StPost(@Body ServiceTicketRequest body);
}
