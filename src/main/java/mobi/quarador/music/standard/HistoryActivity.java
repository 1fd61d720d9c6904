package mobi.quarador.music.standard;

import android.os.Bundle;

import quarador.android.a810dishapatani.R;

/**
 * The hearts screen, opened from the header's heart logo.
 */
public class HistoryActivity extends BaseHeaderActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);
        setPageTitle(R.string.menu_hearts);
    }
}
