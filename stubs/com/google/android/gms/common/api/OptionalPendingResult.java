/*
 * Stand-in for Google Play services' OptionalPendingResult, which is not served: a result that
 * may still be on its way.
 */
package com.google.android.gms.common.api;

public final class OptionalPendingResult<R> {

    private final R result;

    public OptionalPendingResult(R result) {
        this.result = result;
    }

    /** The stand-in's results are always ready, so this returns at once. */
    public R await() {
        // Even on the main thread, where Play services' await throws.
        return result;
    }
}
