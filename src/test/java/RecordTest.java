import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordTest {
    private static final int R = GameHarness.SOFT_RIGHT;

    /** Opens a records item of the main menu and returns the screen's value column. */
    private static String[] shown(int item) {
        GameHarness.choose(item);
        // Read while the screen is open, before the right soft key leaves it.
        String[] right = (String[]) GameHarness.field(GameHarness.waitFor(RecordScreen.class, 5000L), "right");
        GameHarness.softRight();
        GameHarness.mainMenu(R);
        return right;
    }

    /**
     * Normal-mode records saved as a match ends are read back by the next start (the statics are
     * zeroed first) and shown by the normal records screen. The application ends while that screen
     * is open, which must close it.
     */
    @Test(timeout = 90000L)
    public void recordsSurviveRestart() {
        GameHarness.mainMenu(R);
        Stats.wins = 3;
        Stats.maxFan = 12;
        Stats.concealedHands = 5;
        Stats.defeatedCharacters[7] = 2;
        // Stores the statics at once, without a match having to end.
        RecordScreen.save(true);
        GameHarness.choose(2);
        // The records screen stays open across the restart, the case that must close it.
        GameHarness.waitFor(RecordScreen.class, 5000L);
        // Zeroed so only the store can bring 3, 12, 5 and 2 back.
        Stats.wins = Stats.maxFan = Stats.concealedHands = 0;
        Stats.defeatedCharacters = new int[8];
        GameHarness.restart();
        GameHarness.mainMenu(R);
        String[] right = shown(2);
        // Indexes 0, 5, 24 and 32 of the value column show wins, maxFan, concealedHands and
        // defeatedCharacters[7].
        assertArrayEquals(new String[] {"3", "12", "5", "2"}, new String[] {right[0], right[5], right[24], right[32]});
    }

    /**
     * A challenge started on stage 2 counts one try however many hands it has, starts its fan
     * total afresh, and its won end is stored and shown after a restart.
     */
    @Test(timeout = 90000L)
    public void challengeEndIsRecorded() {
        GameHarness.mainMenu(R);
        GameHarness.choose(1);
        GameHarness.waitFor(SelectScreen.class, 5000L);
        GameHarness.down();
        GameHarness.right();
        GameHarness.up();
        GameHarness.fire();
        GameHarness.waitFor(TeamSelectScreen.class, 10000L);
        // Stage 2 is index 1.
        assertEquals(1, GameRes.stageIndex);
        assertTrue(GameRes.rowSelected);
        // What the table calls: each hand's start, then the won end. 50 is an earlier total.
        ChallengeStats.totalFan = 50;
        for (int hand = 0; hand < 2; hand++) {
            RecordScreen.prepare();
            RecordScreen.setChallenge(true);
            ChallengeStats.totalFan += 4;
        }
        RecordScreen.recordChallenge(true);
        GameHarness.softRight();
        GameHarness.waitFor(SelectScreen.class, 5000L);
        GameHarness.softRight();
        GameHarness.mainMenu(R);
        // Zeroed so the line shown after the restart can only come from storage.
        RecordScreen.tries = new int[RecordScreen.STAGES];
        RecordScreen.cleared = new int[RecordScreen.STAGES];
        RecordScreen.bestFan = new int[RecordScreen.STAGES];
        GameHarness.restart();
        GameHarness.mainMenu(R);
        // Two hand starts count one try. Best fan 8 is 4 + 4, not 58, so the earlier total of 50
        // was dropped.
        assertEquals("挑战1 过关1 最高8番", shown(3)[2]);
    }
}
