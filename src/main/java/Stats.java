/**
 * Lifetime statistics of normal mode, saved by RecordScreen.save.
 */
public final class Stats {
    /**
     * Static, so every screen reads and writes one shared set of counters for as long as the class
     * stays loaded; MatchTest expects wins plus losses to rise by exactly one per finished normal
     * match.
     */
    public static int wins;
    public static int losses;
    public static int handsWon;
    public static int selfDrawn;
    public static int dealIns;
    public static int maxFan;
    public static int maxDealerStreak;
    public static int heavenlyHands;
    public static int immediateReadyWins;
    public static int earlyReadyWins;
    public static int bigFourWinds;
    public static int smallFourWinds;
    public static int bigThreeDragons;
    public static int smallThreeDragons;
    public static int fiveConcealedPungs;
    public static int fourConcealedPungs;
    public static int threeConcealedPungs;
    public static int allPungs;
    public static int pureFlush;
    public static int mixedFlush;
    public static int allChows;
    public static int lastTileWins;
    public static int fullyMeldedSelfDrawn;
    public static int fullyMelded;
    public static int concealedHands;
    /**
     * Fixed at eight entries, so an index outside 0..7 throws; RecordTest clears it by replacing
     * the whole array.
     */
    public static int[] defeatedCharacters = new int[8];
}
