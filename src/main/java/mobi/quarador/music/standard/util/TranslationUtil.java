/*
 * Decides whether a feed message may be offered for translation and fetches translations through
 * ApiCenter. translate hands the API a TranslationResponseHandler bound to the message's context
 * object, so the reply is written onto that same object before the caller's callback hears of it.
 * Any reply without translated text counts as a failure.
 */
package mobi.quarador.music.standard.util;

import android.text.TextUtils;

import io.swagger.client.feed.model.FeedComment;
import io.swagger.client.feed.model.FeedGetTranslationResponse;
import io.swagger.client.feed.model.FeedMessageContext;

import java.util.Locale;

import mobi.quarador.music.api.ApiCenter;
import mobi.quarador.music.api.ResultCallback;
import mobi.quarador.music.standard.application.SysApplication;
import mobi.quarador.music.standard.model.FeedPostItem;

/**
 * Translates feed messages into the device's language through the feed API. A translation is
 * stored on the message's context (translatedMessage); the screens toggle between it and the
 * original.
 */
public final class TranslationUtil {
    /** What is translated. */
    public enum TranslationType {
        FEED_POST
    }

    /**
     * Whether a message can be offered for translation: translatable, not the user's own
     * (authorId, -1 for the artist), and in a known language other than the device's.
     */
    public boolean canTranslate(long authorId, boolean translatable, String locale, TranslationType type) {
        // A message that is not translatable, or that has no locale, is never offered.
        if (!translatable || TextUtils.isEmpty(locale)) {
            return false;
        }
        // The authorId > 0 test keeps -1 (the artist) and 0 from ever matching the signed-in
        // user's id.
        if (authorId > 0 && authorId == SysApplication.userId) {
            return false;
        }
        // An underscore tag such as pt_BR becomes pt-BR, giving language "pt". Only languages are
        // compared, so an en_US post on an en_GB device is not offered. A tag that Locale cannot
        // read yields an empty language and false.
        String language = Locale.forLanguageTag(locale.replace('_', '-')).getLanguage();
        return !language.isEmpty() && !language.equals(Locale.getDefault().getLanguage());
    }

    /** Asks for the post's translation; the callback hears when it is stored or failed. */
    public void translate(FeedPostItem post, TranslationCallback callback) {
        // The handler holds the post's context object itself, so the translation lands on the
        // object the screen shows.
        ApiCenter.getInstance().translatePost(post.getPostId(), new TranslationResponseHandler(post.getContext(), callback));
    }

    /**
     * Stores a translation reply on its message. An empty translation counts as a failure, so a
     * screen never toggles to an empty text.
     */
    public class TranslationResponseHandler implements ResultCallback {
        private final FeedMessageContext context;
        private final TranslationCallback callback;

        TranslationResponseHandler(FeedMessageContext context, TranslationCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * A comment's translation is stored on the comment's own context.
         */
        public TranslationResponseHandler(FeedComment comment, TranslationCallback callback, long commentId) {
            this(comment.getContext(), callback);
        }

        @Override
        public void onSuccess(Object response) {
            String translated = null;
            // Any other response type, or a response with null data, leaves translated null and
            // counts as a failure.
            if (response instanceof FeedGetTranslationResponse
                    && ((FeedGetTranslationResponse) response).getData() != null) {
                translated = ((FeedGetTranslationResponse) response).getData().getTranslatedMessage();
            }
            if (TextUtils.isEmpty(translated)) {
                callback.onFailure();
                return;
            }
            // The translation is stored before onSuccess, so the callback can already read it from
            // the context.
            context.setTranslatedMessage(translated);
            callback.onSuccess();
        }

        @Override
        public void onFailure(Object error) {
            // The error object is not passed on; the callback only learns that the translation
            // failed.
            callback.onFailure();
        }
    }
}
