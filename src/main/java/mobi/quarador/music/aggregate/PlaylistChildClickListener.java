/*
 * Child-click handler of the playlist list view. It looks up the tapped song in the manager's
 * adapter, points the shared Playlist's current index at it and puts it back in the rotation. It
 * then starts MusicService with the play action, so the service reads the newly current song from
 * Playlist.
 */
package mobi.quarador.music.aggregate;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.util.ServiceActions;

/**
 * A tap on a song makes it current, puts it in the rotation and plays it.
 */
final class PlaylistChildClickListener implements ExpandableListView.OnChildClickListener {
    final AggregateManager manager;

    PlaylistChildClickListener(AggregateManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The adapter's groups and children are the ones the list shows, so these positions
        // resolve to the tapped PlaylistItem.
        PlaylistItem item = (PlaylistItem) manager.playlistAdapter.getChild(groupPosition, childPosition);
        Playlist playlist = Playlist.getInstance();
        // indexOf compares with equals against the full play-order list, not the grouped one.
        playlist.currentIndex = playlist.items.indexOf(item);
        // A song out of the rotation is put back in, so moveToCurrent in the player does not skip
        // it.
        playlist.select(item);
        Intent intent = new Intent(playlist.context, MusicService.class);
        intent.setAction(ServiceActions.ACTION_PLAY);
        playlist.context.startService(intent);
        // Returning true marks the click as handled.
        return true;
    }
}
