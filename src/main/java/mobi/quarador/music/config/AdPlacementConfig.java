/*
 * Gson model of the ad config: the placements listed under the JSON key "placements", starting as
 * an empty list.
 */
package mobi.quarador.music.config;

import java.util.ArrayList;
import java.util.List;

public class AdPlacementConfig {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName("placements")
    public List<AdPlacement> placements = new ArrayList<AdPlacement>();

    public final List<AdPlacement> getPlacements() {
        return placements;
    }
}
