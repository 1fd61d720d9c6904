package mobi.quarador.music.api;

/**
 * The one hub that holds the app's API clients.
 */
public final class ApiCenter {
    private ApiCenter() {
    }

    /** Where a screen was entered from. */
    public enum EntryType {
        TYPE_CENTER_STAR,
        TYPE_FEED_CONTENT,
        TYPE_ACTIVITY_PAGE,
        TYPE_MENU_STAR,
        TYPE_MENU_LOGIN,
        TYPE_MENU_SUBSCRIPTION,
        TYPE_MENU_FANBOARD,
    }
}
