/*
 * A single method, loginSuccess, for code that runs after a sign-in succeeds.
 */
package mobi.quarador.music.standard.application;

/**
 * An action that waits for the user to be logged in.
 */
public interface LoginCallback {
    void loginSuccess();
}
