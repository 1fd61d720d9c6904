/*
 * Shows a sticker panel as a PopupWindow the height of the soft keyboard, at the bottom of the
 * screen. init sets the default size, and show builds the tabs and grid and registers a global
 * layout watcher. That watcher measures the keyboard, shows the panel when it rises if
 * switchToKeyboard asked for that, and dismisses it when it falls. Picking a sticker records it as
 * recent and hands the file to stickerCallback. dismiss notifies the listener only when the panel
 * was actually showing.
 */
package mobi.quarador.music.standard.popup;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;

import quarador.android.a810dishapatani.R;

import java.io.File;
import java.util.List;

import mobi.quarador.music.standard.sticker.StickerGridAdapter;
import mobi.quarador.music.standard.util.FileUtils;
import mobi.quarador.music.standard.util.StickerUtils;

/**
 * The sticker panel of a comment or compose screen, a popup over the soft keyboard: the packs as
 * tabs after the recent tab, over the chosen tab's stickers. A tap hands the sticker file to
 * stickerCallback and makes it the first recent one. The panel sits on the keyboard, so it is
 * shown only while the keyboard is up, and closes when the keyboard goes.
 */
public class CoverPopup extends PopupWindow {
    /** Handed the sticker file the user picked. */
    public interface StickerCallback {
        void onSticker(File file);
    }

    /**
     * Told when the panel is shown and when a showing panel is dismissed.
     */
    public StickerPanelListener listener;
    public StickerCallback stickerCallback;
    /** Whether the soft keyboard is up under the input. */
    public boolean keyboardShown;

    private final View coverLayout;
    private final Activity activity;
    /**
     * A single stored instance, so show() can remove it before adding it and repeated calls never
     * register it twice.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = this::onLayout;
    /** The panel shows as soon as the keyboard is up. */
    private boolean waitingForKeyboard;
    /**
     * Panel height in pixels: the default from init or setSize until a keyboard is measured, then
     * the last measured keyboard height.
     */
    private int keyboardHeight;
    private LinearLayout tabRow;
    private GridView grid;

    public CoverPopup(View coverLayout, Activity activity) {
        super(activity);
        this.coverLayout = coverLayout;
        this.activity = activity;
    }

    /** Starts closed, with no keyboard seen yet. */
    public void init() {
        keyboardShown = false;
        waitingForKeyboard = false;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 260dp in pixels, for example 520 at density 2; call init before show, or the height
        // stays 0 until a keyboard is measured.
        keyboardHeight = (int) (260 * activity.getResources().getDisplayMetrics().density);
    }

    /** The panel's size where no keyboard gives its height. */
    public void setSize(int width, int height) {
        setWidth(width);
        keyboardHeight = height;
    }

    /** Loads the packs and the recent stickers (unpacking the shipped packs on first use) and watches the keyboard. */
    public void show() {
        View content = LayoutInflater.from(activity).inflate(R.layout.sticker_panel, null);
        tabRow = (LinearLayout) content.findViewById(R.id.sticker_panel_tabs);
        grid = (GridView) content.findViewById(R.id.sticker_grid);
        grid.setOnItemClickListener((parent, view, position, id) -> pick((File) parent.getItemAtPosition(position)));
        List<File> recent = StickerUtils.getRecentStickers();
        // The recent tab is always first, with a null tag.
        addTab(null, "drawable://" + R.drawable.sticker_history);
        for (File pack : StickerUtils.getStickerPacks(activity)) {
            // Each pack directory's tab_1.png is its tab icon.
            addTab(pack, "file://" + new File(pack, "tab_1.png").getAbsolutePath());
        }
        // Without recent stickers the first pack is shown.
        selectTab(recent.isEmpty() && tabRow.getChildCount() > 1 ? 1 : 0);
        setContentView(content);
        View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    private void addTab(File pack, String iconUri) {
        ImageView tab = new ImageView(activity);
        // 48dp tabs with a sixth of that as padding on each side, for example 144px and 24px at
        // density 3.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        tab.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        tab.setPadding(size / 6, size / 6, size / 6, size / 6);
        tab.setBackgroundResource(R.drawable.articon_layout_background);
        tab.setTag(pack);
        ImageLoader.getInstance().displayImage(iconUri, tab);
        // Taken before addView, so it equals the tab's position in the row.
        int index = tabRow.getChildCount();
        tab.setOnClickListener(v -> selectTab(index));
        tabRow.addView(tab);
    }

    private void selectTab(int index) {
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            tabRow.getChildAt(i).setSelected(i == index);
        }
        // The null tag of the recent tab selects the recent list, read again each time so new
        // picks appear.
        File pack = (File) tabRow.getChildAt(index).getTag();
        grid.setAdapter(new StickerGridAdapter(activity, pack == null ? StickerUtils.getRecentStickers() : StickerUtils.getStickers(pack)));
    }

    private void pick(File sticker) {
        // Recorded before the callback, so the sticker is already first among the recent ones when
        // the callback runs.
        FileUtils.addRecentSticker(sticker);
        if (stickerCallback != null) {
            stickerCallback.onSticker(sticker);
        }
    }

    /** A screen taller than what the window shows by more than a fifth has the keyboard up. */
    private void onLayout() {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // The part of the root hidden below the visible frame; for example root 1920 and visible
        // bottom 1100 give 820, over 384, so the keyboard counts as up and the panel will be 820
        // high.
        int covered = root.getHeight() - visible.bottom;
        boolean up = covered > root.getHeight() / 5;
        if (up) {
            keyboardHeight = covered;
        }
        // Only the changes of state act; further layout passes with the keyboard still up only
        // update keyboardHeight.
        if (up && !keyboardShown) {
            keyboardShown = true;
            if (waitingForKeyboard) {
                switchToStickers();
            }
        } else if (!up && keyboardShown) {
            keyboardShown = false;
            // The panel rests on the keyboard, so it closes as soon as the keyboard goes.
            dismiss();
        }
    }

    /** Shows the panel now, over the keyboard. */
    public void switchToStickers() {
        waitingForKeyboard = false;
        // Uses the latest measured keyboard height, or the default if none has been measured.
        setHeight(keyboardHeight);
        showAtLocation(coverLayout, Gravity.BOTTOM, 0, 0);
        if (listener != null) {
            listener.onPanelShown();
        }
    }

    /** Waits for the keyboard the screen opens, and then shows the panel over it. */
    public void switchToKeyboard() {
        // Only sets the flag; the panel opens on the next layout pass where the keyboard goes from
        // down to up, not while it is already up.
        waitingForKeyboard = true;
    }

    @Override
    public void dismiss() {
        // Read before super.dismiss, which makes isShowing false, so onPanelHidden fires only once
        // for a panel that was open.
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && listener != null) {
            listener.onPanelHidden();
        }
    }
}
