/*
 * A single callback taking the tapped link; implementations must handle a null url.
 */
package mobi.quarador.music.standard.util.listener;

/**
 * Opens a link the user tapped; url is null when it could not be resolved.
 */
public interface OnUrlClickListener {
    void onUrlClick(String url);
}
