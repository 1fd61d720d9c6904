package mobi.quarador.music.standard.util.listener;

import java.util.HashMap;

/**
 * Hears how a boost goes: its steps, then the superstars it added.
 */
public interface BoostListener {
    /** params may be null. */
    void onStatusChanged(BoostStatus status, HashMap<String, Object> params);

    /** The boost went through and added this many superstars. */
    void onBoostSuccess(int added);
}
