/*
 * Reports an EscapeX call's outcome with an untyped payload on either path.
 */
package mobi.quarador.music.escapexAPI;

/**
 * Result of an EscapeX call. The result types differ per call, so receivers cast them.
 */
public interface ApiCallback {
    void onSuccess(Object result);

    void onFailure(Object result);
}
