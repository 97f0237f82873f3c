/**
 * The running match: seat scores, dealer and winds, and this match's counts.
 */
public final class MatchState {
    public static int score0;
    public static int score1;
    public static int score2;
    public static int score3;
    public static int dealer;
    public static int dealerWind;
    public static int prevailingWind;
    public static int dealerStreak;
    public static int handsPlayed;
    public static int handsWon;
    public static int selfDrawnWins;
    public static int dealIns;
    public static int maxFan;
    public static boolean animationsOn = true;
}
