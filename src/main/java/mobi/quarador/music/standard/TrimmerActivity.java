package mobi.quarador.music.standard;

import android.app.Activity;

/**
 * Placeholder so the compose screen compiles in this clone; the lead writes the real trimmer.
 */
public class TrimmerActivity extends Activity {
}
