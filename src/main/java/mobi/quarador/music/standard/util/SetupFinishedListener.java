/*
 * Callback receiving the result of the billing helper's asynchronous setup.
 */
package mobi.quarador.music.standard.util;

public interface SetupFinishedListener {

    public abstract void onSetupFinished(IabResult result);
}
