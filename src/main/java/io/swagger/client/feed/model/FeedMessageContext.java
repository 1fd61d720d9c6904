/*
 * Holds one feed text as Gson reads it: the raw message with its locale and macro values, a
 * translated copy, and a flag that picks which of the two is shown. FeedPost and FeedReply both
 * use it as their context field. Every field but the toggle starts out null. Gson builds the
 * object through its implicit no-argument constructor, so the field initializers run first.
 */
package io.swagger.client.feed.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The text of a post, comment or reply, with its translation state.
 */
public class FeedMessageContext {
    /**
     * Null when the JSON has no message key.
     */
    @SerializedName("message")
    private String message = null;

    /** Language of message, e.g. "en". */
    @SerializedName("locale")
    private String locale = null;

    /** Values for the macros written in message (mentions and the like). */
    @SerializedName("macroArguments")
    private Map<String, Object> macroArguments = null;

    /** True while the translated text is shown. Kept on the device only. */
    @SerializedName("translationToggle")
    private Boolean translationToggle = false;

    /**
     * Stays null until it is set, and message keeps the original text alongside it.
     */
    @SerializedName("translatedMessage")
    private String translatedMessage = null;

    /**
     * message is the only field here with a fluent setter, so the other fields go through their
     * set methods.
     */
    public FeedMessageContext message(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Map<String, Object> getMacroArguments() {
        return macroArguments;
    }

    public void setMacroArguments(Map<String, Object> macroArguments) {
        this.macroArguments = macroArguments;
    }

    /**
     * The false default holds only when the JSON omits the key. An explicit JSON null leaves this
     * null, so guard against null before unboxing it.
     */
    public Boolean getTranslationToggle() {
        return translationToggle;
    }

    public void setTranslationToggle(Boolean translationToggle) {
        this.translationToggle = translationToggle;
    }

    public String getTranslatedMessage() {
        return translatedMessage;
    }

    public void setTranslatedMessage(String translatedMessage) {
        this.translatedMessage = translatedMessage;
    }
}
