/*
 * Group-expand handler that collapses every other group of the manager's list view, so at most one
 * artist is open.
 */
package mobi.quarador.music.aggregate;

import android.widget.ExpandableListView;

/**
 * Keeps one artist open at a time: opening a group closes the others.
 */
final class PlaylistGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
    final AggregateManager manager;

    PlaylistGroupExpandListener(AggregateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // The count comes from the adapter, so it matches the groups the list view currently
        // shows.
        for (int i = 0; i < manager.playlistAdapter.getGroupCount(); i++) {
            if (i != groupPosition) {
                manager.listView.collapseGroup(i);
            }
        }
    }
}
