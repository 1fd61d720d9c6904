package io.swagger.client.inbox.api;

import io.swagger.client.inbox.model.InboxGetMessagesResponse;
import io.swagger.client.inbox.model.InboxResponse;
import io.swagger.client.inbox.model.InboxUpdatedLabel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The signed-in member's inbox of one app; the token travels in the HTTP client.
 */
public interface InboxMessageApi {
    /**
     * @param labels comma-separated {@link io.swagger.client.inbox.model.InboxMessage.LabelsEnum}
     *               values; a message matches when it has one of them
     */
    @GET("apps/{packageName}/messages")
    Call<InboxGetMessagesResponse> getMessages(
            @Path("packageName") String packageName, @Query("labels") String labels,
            @Query("page") Integer page, @Query("size") Integer size);

    /**
     * Adds the body's labels to one message.
     */
    @PUT("apps/{packageName}/messages/{messageId}/labels")
    Call<InboxResponse> updateMessageLabels(
            @Path("packageName") String packageName, @Path("messageId") Long messageId,
            @Body InboxUpdatedLabel body);
}
