/*
 * Stand-in for the Facebook login SDK's CallbackManager, which is not served. The real one routes
 * the login screen's activity result to the registered callback; the stand-in has no screen, so
 * it is only the handle that LoginManager.registerCallback takes.
 */
package com.facebook;

/**
 * Lacks the SDK's onActivityResult method.
 */
public interface CallbackManager {

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
