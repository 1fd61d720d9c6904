/*
 * Gson writes the body of ServiceTicketApi.membershipStV1StPost from this, and its fluent setters
 * build it. A sign-in sets packageName, idProvider and a meta that holds the provider's userId.
 * Leaving idProvider and meta null asks for a guest, as in new
 * ServiceTicketRequest().packageName(p).
 */
package io.swagger.client.membership.model;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a service ticket. Without an identity (idProvider and meta.userId) it asks for a new guest.
 */
public class ServiceTicketRequest {
    @SerializedName("packageName")
    private String packageName = null;

    /** "facebook", "google" or "phone"; null for a guest. */
    @SerializedName("idProvider")
    private String idProvider = null;

    /**
     * The provider's profile, where its userId identifies the member.
     */
    @SerializedName("meta")
    private ServiceTicketRequestMeta meta = null;

    /**
     * Returns this so the request can be built in one chain.
     */
    public ServiceTicketRequest packageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public ServiceTicketRequest idProvider(String idProvider) {
        this.idProvider = idProvider;
        return this;
    }

    public String getIdProvider() {
        return idProvider;
    }

    public void setIdProvider(String idProvider) {
        this.idProvider = idProvider;
    }

    public ServiceTicketRequest meta(ServiceTicketRequestMeta meta) {
        this.meta = meta;
        return this;
    }

    public ServiceTicketRequestMeta getMeta() {
        return meta;
    }

    public void setMeta(ServiceTicketRequestMeta meta) {
        this.meta = meta;
    }
}
