/*
 * Gson reads one inbox message into this. Only getters exist, so callers treat it as read-only and
 * Gson fills the fields by reflection. Its labels use LabelsEnum, whose strings are the ones
 * InboxMessageApi.getMessages takes, joined by commas, as its labels query.
 */
package io.swagger.client.inbox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One inbox message with its labels.
 */
public class InboxMessage {
    /**
     * Message labels.
     */
    public enum LabelsEnum {
        /**
         * SerializedName maps the JSON form, and value holds the same string for building the
         * labels query by hand.
         */
        @SerializedName("activity")
        ACTIVITY("activity"),

        @SerializedName("boost")
        BOOST("boost"),

        @SerializedName("read")
        READ("read");

        private final String value;

        LabelsEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @SerializedName("messageId")
    private Long messageId = null;

    /**
     * Gson turns a label string the enum doesn't know into a null entry in this list.
     */
    @SerializedName("labels")
    private List<LabelsEnum> labels = null;

    @SerializedName("content")
    private String content = null;

    /** The fan post the message is about. */
    @SerializedName("postId")
    private Long postId = null;

    @SerializedName("createTime")
    private Long createTime = null;

    public Long getMessageId() {
        return messageId;
    }

    public List<LabelsEnum> getLabels() {
        return labels;
    }

    public String getContent() {
        return content;
    }

    public Long getPostId() {
        return postId;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
