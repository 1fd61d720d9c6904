/*
 * Receives one untyped result through a single callback method.
 */
package mobi.quarador.music.api;

public interface ApiCallback {

    void onCallBack(Object result);
}
