/*
 * Immutable message whose only content is a tab index, fixed at construction.
 */
package mobi.quarador.music.standard.event;

/**
 * Asks the main screen's tab at this index to load its profile content again.
 */
public final class ProfileRefreshEvent {
    public final int tab;

    public ProfileRefreshEvent(int tab) {
        this.tab = tab;
    }
}
