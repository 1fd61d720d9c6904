/*
 * A plain data holder for one fan board row, with no logic of its own.
 */
package mobi.quarador.music.standard.util.board;

/**
 * One fan on the fan board: their place, name, picture and score (the superstars they have
 * given), and the social account they signed in with.
 */
public class FanBoardEntry {
    public String nickName;
    public int rank;
    public String userIcon;
    public int boardScore;
    public String socialId;
    public String socialType;
}
