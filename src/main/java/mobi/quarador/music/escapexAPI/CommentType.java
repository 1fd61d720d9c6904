/*
 * The chosen constant decides which form fields CommentPostTask sends.
 */
package mobi.quarador.music.escapexAPI;

/**
 * What a comment carries: a sticker (articon) or a text message.
 */
public enum CommentType {
    Articon,
    Message
}
