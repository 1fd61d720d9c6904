/*
 * Gson reads the data of FeedGetTranslationResponse into this: a translated text and its language.
 * Its fields share their names with FeedMessageContext's locale and translatedMessage.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

/**
 * A translated text.
 */
public class FeedTranslation {
    /** Language of translatedMessage. */
    @SerializedName("locale")
    private String locale = null;

    /**
     * Null when the JSON has no translatedMessage key.
     */
    @SerializedName("translatedMessage")
    private String translatedMessage = null;

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTranslatedMessage() {
        return translatedMessage;
    }

    public void setTranslatedMessage(String translatedMessage) {
        this.translatedMessage = translatedMessage;
    }
}
