/*
 * Lists the four sign-in kinds, TYPE_NONE meaning a guest; fromString turns a saved name back into
 * its type.
 */
package mobi.quarador.music.api;

/**
 * How the user signed in. The login screen receives it as an ordinal, so the order stays.
 */
public enum LoginType {
    TYPE_NONE,
    TYPE_FB,
    TYPE_GOOGLE,
    TYPE_PHONE;

    /** The type saved with toString; anything else is TYPE_NONE. */
    public static LoginType fromString(String name) {
        for (LoginType type : values()) {
            // equals is called on the constant's name, so a null name simply fails to match, e.g.
            // "TYPE_GOOGLE" gives TYPE_GOOGLE and null gives TYPE_NONE.
            if (type.toString().equals(name)) {
                return type;
            }
        }
        return TYPE_NONE;
    }
}
