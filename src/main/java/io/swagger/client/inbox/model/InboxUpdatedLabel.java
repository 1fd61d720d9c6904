/*
 * Gson writes the body of InboxMessageApi.updateMessageLabels from this. new
 * InboxUpdatedLabel().addLabelsItem(LabelsEnum.READ) carries one label, read. It has its own
 * LabelsEnum with the same strings as InboxMessage's, so getValue maps one onto the other.
 */
package io.swagger.client.inbox.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a label update: the labels to add to a message.
 */
public class InboxUpdatedLabel {
    /**
     * Message labels, the same values as {@link InboxMessage.LabelsEnum}.
     */
    public enum LabelsEnum {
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

    @SerializedName("labels")
    private List<LabelsEnum> labels = null;

    public InboxUpdatedLabel addLabelsItem(LabelsEnum labelsItem) {
        // The list is created on the first add, so a body with no labels keeps it null.
        if (labels == null) {
            labels = new ArrayList<>();
        }
        // Duplicates are kept, so adding READ twice sends it twice.
        labels.add(labelsItem);
        return this;
    }
}
