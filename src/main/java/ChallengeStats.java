/**
 * The challenge under way: fan total and rounds played since RecordScreen.prepare.
 */
public final class ChallengeStats {
    public static int totalFan;
    public static int roundsPlayed;
    public static boolean active;
}
