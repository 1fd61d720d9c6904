/*
 * A plain holder with public fields; unset ints stay 0 and errorMessage stays null until filled.
 */
package mobi.quarador.music.escapexAPI.model;

/**
 * The reply to a boost: whether it went through and how the stars moved.
 */
public class BoostResult {
    public boolean success;
    public String errorMessage;
    public int remainingStar;
    public int lackStar;
    public int requiredStar;
    public int errorCode;
    public int deductedStar;
}
