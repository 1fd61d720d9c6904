/*
 * Wires the footer play panel. Once the panel's children are inflated, it stores the previous,
 * play and next buttons and the title view in static fields. It gives each button a listener that
 * starts MusicService with that button's action, so the service receives every command as a start
 * intent.
 */
package mobi.quarador.music.standard.mainView;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarador.android.a810dishapatani.R;

import mobi.quarador.music.standard.service.MusicService;
import mobi.quarador.music.standard.util.ServiceActions;

/**
 * The play panel in the main screen's footer: previous, play/pause and next, and the song shown.
 * Each button sends its command to MusicService. The inflated panel's views are kept in static
 * fields, where the service and PlaybackController find them.
 */
public final class PlayPanelLayout extends LinearLayout {
    /**
     * Static, so they hold the most recently inflated panel's views; a new panel replaces them.
     */
    public static ImageButton previousButton;
    public static ImageButton playButton;
    public static ImageButton nextButton;
    public static TextView titleView;

    /**
     * The two-argument constructor is the one that layout inflation calls.
     */
    public PlayPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        previousButton = (ImageButton) findViewById(R.id.music_previous);
        playButton = (ImageButton) findViewById(R.id.music_play);
        nextButton = (ImageButton) findViewById(R.id.music_next);
        titleView = (TextView) findViewById(R.id.music_title);
        previousButton.setOnClickListener(view -> send(view, ServiceActions.ACTION_PLAY_UP));
        playButton.setOnClickListener(view -> send(view, ServiceActions.ACTION_PLAY_PAUSE));
        nextButton.setOnClickListener(view -> send(view, ServiceActions.ACTION_PLAY_DOWN));
    }

    private static void send(View view, String action) {
        Context context = view.getContext();
        // An explicit intent to MusicService; startService starts the service first if it is not
        // running.
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(action);
        context.startService(intent);
    }
}
