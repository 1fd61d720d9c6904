/*
 * Stand-in for Google Play services' GoogleApiClient.Builder (obfuscated v), which is not served:
 * a(api, options) = addApi, a() = build.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class v {

    private final Context context;
    private final Map<Api<?>, Object> apis = new HashMap<>();

    public v(Context context) {
        this.context = context;
    }

    public <O> v a(Api<O> api, O options) {
        apis.put(api, options);
        return this;
    }

    public u a() {
        return new u(context, apis);
    }
}
