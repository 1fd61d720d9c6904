/*
 * Two callbacks, one for each end a scrolled list can reach.
 */
package mobi.quarador.music.standard.util.listener;

/**
 * Told when a list has been scrolled to one of its ends.
 */
public interface OnRcvScrollListener {
    void onTopReached();

    void onBottomReached();
}
