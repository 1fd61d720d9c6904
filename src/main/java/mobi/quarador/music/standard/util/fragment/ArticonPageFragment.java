/*
 * Shows one sticker tab as a grid built from its pager position and title. Position 0 lists the
 * recent stickers; any other position lists the files in the folder whose path is the title. A tap
 * hands the chosen file to the hosting activity, and a selection heard back here rebuilds the grid
 * so the recent list stays current.
 */
package mobi.quarador.music.standard.util.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import quarador.android.a810dishapatani.R;

import java.io.File;

import mobi.quarador.music.standard.sticker.StickerFragment;
import mobi.quarador.music.standard.sticker.StickerGridAdapter;
import mobi.quarador.music.standard.sticker.StickerSelectionListener;
import mobi.quarador.music.standard.util.StickerUtils;

/**
 * One tab of the sticker screen as a grid: position 0 the recent stickers, any other the
 * stickers of the pack folder its title names. A tap tells the screen.
 */
public class ArticonPageFragment extends StickerFragment {
    private GridView grid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = (GridView) inflater.inflate(R.layout.sticker_grid, container, false);
        // The host activity must implement StickerSelectionListener, or a tap throws
        // ClassCastException.
        grid.setOnItemClickListener((parent, view, position, id) -> ((StickerSelectionListener) getActivity())
                .onStickerFileSelected(getActivity(), (File) parent.getItemAtPosition(position)));
        showStickers();
        return grid;
    }

    private void showStickers() {
        grid.setAdapter(new StickerGridAdapter(getContext(), getPosition() == 0
                ? StickerUtils.getRecentStickers() : StickerUtils.getStickers(new File(getTitle()))));
    }

    /** The recent page, which takes the picks, lists the new one first. */
    @Override
    public void onStickerFileSelected(Context ctx, File data) {
        super.onStickerFileSelected(ctx, data);
        // Skipped when the view was never built or the fragment is detached, since the adapter
        // needs both.
        if (grid != null && getContext() != null) {
            showStickers();
        }
    }
}
