package mobi.quarador.music.api;

/**
 * ApiCallback under the name EscapeXApi's retries use.
 */
public interface ObjectCallback extends ApiCallback {
}
