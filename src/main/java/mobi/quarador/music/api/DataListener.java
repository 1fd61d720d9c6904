package mobi.quarador.music.api;

import java.util.List;

import mobi.quarador.music.standard.model.FeedPost2;

/**
 * Receives a loaded list of FeedPost2 items, and onClear with no arguments.
 */
public interface DataListener {
    void onDataLoaded(List<FeedPost2> responseList);

    void onClear();
}
