/*
 * Stand-in for the ad SDK's PlacementIndex, which is not served.
 */
package com.elderix.sdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The placements by name.
 */
public final class PlacementIndex {
    private final Map<String, Placement> placements = new HashMap<>();

    public synchronized void put(String name, Placement placement) {
        placements.put(name, placement);
    }

    /** The placement with that name, or null. */
    public synchronized Placement b(String name) {
        return placements.get(name);
    }
}
