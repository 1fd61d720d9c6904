/*
 * Defines one call that returns an untyped result or throws exception type E.
 */
package mobi.quarador.music.api;

public interface ApiCall<E extends Exception> {

  Object doApi() throws E;
}
