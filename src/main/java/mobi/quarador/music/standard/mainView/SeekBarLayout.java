/*
 * Publishes the seek bar and its two time views through static fields as soon as the layout's
 * children are inflated, so code outside the view hierarchy can reach them.
 */
package mobi.quarador.music.standard.mainView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import quarador.android.a810dishapatani.R;

/**
 * The seek bar with the elapsed and total times, above the play panel. MusicService takes the
 * inflated views from these static fields when it starts, then drives them.
 */
public final class SeekBarLayout extends LinearLayout {
    /**
     * A later inflation overwrites these with the newer views.
     */
    public static SeekBar seekBar;
    public static TextView currentTimeView;
    public static TextView totalTimeView;

    public SeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The children exist only after inflation finishes, so the lookups wait for it.
        super.onFinishInflate();
        seekBar = (SeekBar) findViewById(R.id.music_seek_bar);
        currentTimeView = (TextView) findViewById(R.id.music_current_time);
        totalTimeView = (TextView) findViewById(R.id.music_total_time);
    }
}
