package mobi.quarador.music.api;

import java.util.List;

import mobi.quarador.music.standard.model.FanFeedPostItem;

/**
 * Receives a loaded list of FanFeedPostItem items, and onClear with no arguments.
 */
public interface DataListener {
    void onDataLoaded(List<FanFeedPostItem> responseList);

    void onClear();
}
