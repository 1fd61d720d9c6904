/*
 * Immutable message with one flag fixed at construction; receivers see true only for a logged-in
 * user.
 */
package mobi.quarador.music.standard.event;

/**
 * The main pager reached its first page (true, sent only when logged in) or left it (false).
 */
public final class FirstPageEvent {
    public final boolean isFirstPage;

    public FirstPageEvent(boolean isFirstPage) {
        this.isFirstPage = isFirstPage;
    }
}
