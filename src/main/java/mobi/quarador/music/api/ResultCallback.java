/*
 * Receives a request's result through onSuccess, or its failure value through onFailure.
 */
package mobi.quarador.music.api;

public interface ResultCallback {

    void onSuccess(Object result);
    void onFailure(Object result);
}
