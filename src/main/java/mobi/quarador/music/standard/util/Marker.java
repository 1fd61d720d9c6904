/*
 * Empty interface that declares no methods or constants.
 */
package mobi.quarador.music.standard.util;

public interface Marker {
}
