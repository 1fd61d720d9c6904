/*
 * Stand-in for the AWS Mobile SDK's Region (aws-android-sdk-core).
 */
package com.amazonaws.regions;

public final class Region {
    public final Regions regions;

    private Region(Regions regions) {
        this.regions = regions;
    }

    public static Region getRegion(Regions regions) {
        return new Region(regions);
    }
}
