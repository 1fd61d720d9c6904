/*
 * Expandable-list adapter over the shared playlist items. group() rebuilds the artist headers and
 * their song lists from items. It runs at construction and again on every notifyDataSetChanged, so
 * callers change items or song flags and then notify. getChildView reads Playlist's current item
 * and each song's selected flag at bind time to choose the styling.
 */
package mobi.quarador.music.aggregate.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import quarador.android.a810dishapatani.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.quarador.music.aggregate.playlist.Playlist;
import mobi.quarador.music.aggregate.playlist.PlaylistItem;

/**
 * The playlist grouped by artist (an item's title), groups in the order their first song comes.
 * The current song stands out; songs out of the rotation are dimmed.
 */
public final class PlaylistAdapter extends BaseExpandableListAdapter {
    private final Activity activity;
    /**
     * Kept as given, not copied; each regroup reads its contents anew.
     */
    private final List<PlaylistItem> items;
    /**
     * Parallel lists: songs.get(i) holds the songs of artists.get(i), in play order.
     */
    private final List<String> artists = new ArrayList<>();
    private final List<List<PlaylistItem>> songs = new ArrayList<>();

    public PlaylistAdapter(Activity activity, List<PlaylistItem> items) {
        this.activity = activity;
        this.items = items;
        group();
    }

    /**
     * LinkedHashMap keeps first-appearance order. For example, items X1, Y1, X2 (titles X, Y, X)
     * give groups X [X1, X2] and Y [Y1].
     */
    private void group() {
        Map<String, List<PlaylistItem>> byArtist = new LinkedHashMap<>();
        for (PlaylistItem item : items) {
            List<PlaylistItem> list = byArtist.get(item.title);
            if (list == null) {
                list = new ArrayList<>();
                byArtist.put(item.title, list);
            }
            list.add(item);
        }
        // Both lists are emptied first because group runs on every notify and would otherwise pile
        // up groups.
        artists.clear();
        songs.clear();
        artists.addAll(byArtist.keySet());
        songs.addAll(byArtist.values());
    }

    @Override
    public void notifyDataSetChanged() {
        // Regrouping comes before super so the list view redraws against the new groups.
        group();
        super.notifyDataSetChanged();
    }

    /** The group holding the song, or -1. */
    public int groupOf(PlaylistItem item) {
        for (int i = 0; i < songs.size(); i++) {
            // Linear search using contains, so it relies on PlaylistItem's equals.
            if (songs.get(i).contains(item)) {
                return i;
            }
        }
        return -1;
    }

    /** A long press on a song the user added takes it out of the rotation, or puts it back. */
    public void handleLongPress(PlaylistItem item) {
        // Toggles the flag on whatever item it is given. The dirty flag records that items now
        // differ from the databases, and the notify redraws the song dimmed or bright.
        item.selected = !item.selected;
        Playlist.getInstance().dirty = true;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return artists.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return songs.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return artists.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return songs.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are bare positions and shift whenever regrouping moves songs, hence hasStableIds
        // returns false. Child ids repeat across groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(activity)
                .inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(artists.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(activity)
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        PlaylistItem item = songs.get(groupPosition).get(childPosition);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(item.song);
        // Identity comparison against Playlist's current item, which is taken from the same items
        // list.
        boolean current = item == Playlist.getInstance().currentItem();
        // Typeface, colour and alpha are set on every bind because a recycled convertView may
        // still carry another song's styling.
        text.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        text.setTextColor(current ? activity.getResources().getColor(R.color.music_current_song, null)
                : activity.getResources().getColor(android.R.color.primary_text_light, null));
        // Songs out of the rotation are drawn at 40% opacity.
        view.setAlpha(item.selected ? 1f : 0.4f);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
