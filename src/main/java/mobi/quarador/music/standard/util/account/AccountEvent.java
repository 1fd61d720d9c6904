/*
 * A plain event carrying what changed with the member's account. Every flag starts false, and the
 * sender sets only those that apply.
 */
package mobi.quarador.music.standard.util.account;

/**
 * Posted when the member's account changed: a sign-in, or a profile update.
 */
public final class AccountEvent {
    public boolean success;
    public boolean failed;
    public boolean iconUpdated;
    public boolean isNewMember;
}
