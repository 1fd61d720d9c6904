/*
 * Gson reads one inbox page into this, and only a getter exists, so Gson fills data by reflection.
 */
package io.swagger.client.inbox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of inbox messages.
 */
public class InboxGetMessagesResponse {
    @SerializedName("data")
    private List<InboxMessage> data = null;

    public List<InboxMessage> getData() {
        return data;
    }
}
