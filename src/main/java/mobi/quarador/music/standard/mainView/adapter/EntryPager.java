package mobi.quarador.music.standard.mainView.adapter;

/**
 * A list of a post's top fans that shows three and can show more, a few at a time.
 */
public interface EntryPager {
    /** Shows a few more fans; whether still more remain. */
    boolean loadMoreEntries();

    /** Back to the top three. */
    void trimEntries();
}
