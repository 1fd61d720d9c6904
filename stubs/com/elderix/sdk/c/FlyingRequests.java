/*
 * Stand-in for the ad SDK's in-flight request list, which is not served.
 */
package com.elderix.sdk.c;

import com.intowow.sdk.InternalRequestInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ad requests that are on their way.
 */
public final class FlyingRequests {
    public final List<InternalRequestInfo> requests = new ArrayList<>();

    public synchronized void a(InternalRequestInfo[] requestInfos) {
        requests.addAll(Arrays.asList(requestInfos));
    }
}
