package mobi.quarador.music.standard.model;

/**
 * One user's boost of a post or comment.
 */
public class BoostRecord {
}
