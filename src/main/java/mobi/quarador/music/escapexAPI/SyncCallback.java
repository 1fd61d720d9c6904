/*
 * Implementers get a single call carrying the reply or null.
 */
package mobi.quarador.music.escapexAPI;

/**
 * Result of a blocking EscapeX call: the decrypted reply, or null when it failed.
 */
public interface SyncCallback {
    void onSyncHeartsfinished(String result);
}
