package mobi.quarador.music.config;

import java.util.ArrayList;
import java.util.List;

public class AdPlacementConfig {

    /**
     * Starts as an empty list, so a new instance never returns null.
     */
    @com.google.gson.a.a_2
    @com.google.gson.a.c(a = "placements")
    public List<AdPlacement> placements = new ArrayList<AdPlacement>();

    public final List<AdPlacement> getPlacements() {
        return placements;
    }
}
