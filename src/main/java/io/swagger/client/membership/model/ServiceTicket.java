/*
 * Gson reads ServiceTicketApi's reply into this. It holds the ticket string for the Authorization
 * header, plus the ticket's claims in ServiceTicketContent. With the claims as fields, callers can
 * read expiry and member id without parsing the ticket.
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

/**
 * A service ticket and what it grants.
 */
public class ServiceTicket {
    /** Sent as "Bearer <ticket>" on every other request. */
    @SerializedName("ticket")
    private String ticket = null;

    /**
     * Null when the JSON has no content key.
     */
    @SerializedName("content")
    private ServiceTicketContent content = null;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public ServiceTicketContent getContent() {
        return content;
    }

    public void setContent(ServiceTicketContent content) {
        this.content = content;
    }
}
