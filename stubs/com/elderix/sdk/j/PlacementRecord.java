/*
 * Stand-in for the ad SDK's PlacementRecord, which is not served.
 */
package com.elderix.sdk.j;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.intowow.sdk.InternalRequestInfo;

import org.json.JSONArray;

/**
 * The latest ad request of one placement.
 */
public final class PlacementRecord {
    /** Ad tokens per place. */
    public final SparseArray<JSONArray> a = new SparseArray<>();
    /** Count per request result. */
    public final SparseIntArray b = new SparseIntArray();
    public long c;
    public int d;
    public String e;
    public long f;
    public int g;
    public int h;
    public long i;
    public long j;
    public InternalRequestInfo k;

    public PlacementRecord(EventTracker tracker) {
    }
}
