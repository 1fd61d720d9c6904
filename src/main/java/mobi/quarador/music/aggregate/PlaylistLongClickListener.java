/*
 * Handles long presses on child rows of the playlist list held by AggregateManager. It turns the
 * flat position into a group and child, fetches the item from the manager's adapter, lets the
 * adapter handle unlocked items whose title starts with Type_, and for Spotify content selects the
 * item, asks MusicService to play and posts a SignInDialogState event.
 */
package mobi.quarador.music.aggregate;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;
import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.util.ServiceActions;
import mobi.quarador.music.standard.util.signin.SignInDialogState;

import org.greenrobot.eventbus.EventBus;

final class PlaylistLongClickListener implements android.widget.AdapterView.OnItemLongClickListener
{
    final AggregateManager manager;

    PlaylistLongClickListener(final AggregateManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final boolean onItemLongClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        // Group headers skip all handling.
        if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            final ExpandableListView lv = (ExpandableListView)parent;
            final long flatPos = lv.getExpandableListPosition(position);
            final int grpPos = ExpandableListView.getPackedPositionGroup(flatPos);
            final int childPos = ExpandableListView.getPackedPositionChild(flatPos);
            final PlaylistItem item = (PlaylistItem)manager.playlistAdapter.getChild(grpPos, childPos);
            if (item == null) return true;
            if (!item.locked && item.title.startsWith("Type_")) manager.playlistAdapter.handleLongPress(item);
            if (PlaylistItem.CONTENT_SPOTIFY.equals(item.contentType)) {
                final Playlist playlist = Playlist.getInstance();
                playlist.currentIndex = playlist.items.indexOf(item);

                // An item not found in Playlist's items resets currentIndex to 0 and stops before
                // playing.
                if (playlist.currentIndex < 0) { playlist.currentIndex = 0; return true; }

                playlist.select(item);

                Intent intent = new Intent(playlist.context, MusicService.class);
                intent.setAction(ServiceActions.ACTION_PLAY);
                playlist.context.startService(intent);
                final SignInDialogState event = new SignInDialogState();
                event.state = 0;
                EventBus.getDefault().post(event);
            }
        }
        // Returning true consumes every long press, child or group.
        return true;
    }
}
