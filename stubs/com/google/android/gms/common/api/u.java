/*
 * Stand-in for Google Play services' GoogleApiClient (obfuscated u), which is not served and
 * needs Play services: f() = blockingConnect, g() = disconnect. There is no service to reach, so
 * connecting always succeeds and nothing is held open.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;

public final class u {

    private final Context context;
    private final Map<Api<?>, Object> apis;

    u(Context context, Map<Api<?>, Object> apis) {
        this.context = context;
        this.apis = apis;
    }

    public Context getContext() {
        return context;
    }

    /** The options the client was built with for api. */
    @SuppressWarnings("unchecked")
    public <O> O getOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    public ConnectionResult f() {
        return new ConnectionResult();
    }

    public void g() {
    }
}
