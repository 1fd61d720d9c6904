/*
 * Stand-in for Google Play services' ConnectionResult, which is not served: the outcome of
 * connecting a GoogleApiClient. b() = isSuccess; the stand-in's connections always succeed.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public boolean b() {
        return true;
    }
}
