/*
 * Immutable message naming a post and a user by id, with a total that replaces any earlier count
 * rather than adding to it.
 */
package mobi.quarador.music.standard.event;

/**
 * A user's superstars on a post have changed: boostCount is their new total.
 */
public final class BoostCountEvent {
    public final long postId;
    public final long userId;
    public final int boostCount;

    public BoostCountEvent(long postId, long userId, int boostCount) {
        this.postId = postId;
        this.userId = userId;
        this.boostCount = boostCount;
    }
}
