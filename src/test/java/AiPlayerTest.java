import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class AiPlayerTest {
    private final AiPlayer ai = new AiPlayer();

    /** Puts tiles into slots 0..16 of seat; the other seats hold junk that must be ignored. */
    private static int[][] hand(int seat, int[] tiles) {
        // Indexed slot first, then seat: hands[i][s]. Tile 36 fills the other seats, and the
        // discard choice must not read it.
        int[][] hands = new int[17][4];
        for (int i = 0; i < 17; i++) {
            Arrays.fill(hands[i], 36);
            hands[i][seat] = tiles[i];
        }
        return hands;
    }

    @Test
    public void discardKeepsSetsAndMeldsAndThrowsIsolatedTile() {
        // Kong meld in slots 0..2; the lone 34 sits in slot 15, not in the drawn slot.
        int[][] hands = hand(2, new int[] {-1, 7, -11, 0, 1, 2, 5, 5, 10, 11, 12, 15, 16, 21, 22, 34, 23});
        // A deep copy, so the check below proves chooseDiscard leaves every slot of every seat
        // unchanged.
        int[][] before = new int[17][];
        for (int i = 0; i < 17; i++) {
            before[i] = hands[i].clone();
        }
        // The result is a slot index, not a tile: 15 is where tile 34 sits.
        assertEquals(15, ai.chooseDiscard(2, hands, new int[] {0, 0, 3, 0}));
        assertTrue(Arrays.deepEquals(before, hands));
    }

    @Test
    public void flagsMarkReadyThenOneShort() {
        int[] melds = new int[4];
        // Four sets, pair and 13-14 left after throwing 33: ready.
        ai.chooseDiscard(0, hand(0, new int[] {0, 1, 2, 5, 5, 10, 11, 12, 13, 14, 20, 21, 22, 30, 30, 33, 30}), melds);
        // flags[seat][1] marks ready and flags[seat][2] one short. The second call clears the
        // first mark, so each call sets both afresh.
        assertEquals(1, ai.flags[0][1]);
        assertEquals(0, ai.flags[0][2]);
        // No pair: four sets and 5-7 at best, one tile short.
        ai.chooseDiscard(0, hand(0, new int[] {0, 1, 2, 5, 7, 10, 11, 12, 15, 20, 21, 22, 30, 30, 30, 33, 36}), melds);
        assertEquals(0, ai.flags[0][1]);
        assertEquals(1, ai.flags[0][2]);
    }

    @Test
    public void noteDiscardMakesSeenTilesGoFirstUntilInit() {
        int[][] hands = hand(1, new int[] {0, 1, 2, 8, 8, 10, 11, 12, 20, 21, 22, 24, 25, 26, 31, 32, 33});
        int[] melds = new int[4];
        // With tile 32 seen twice, slot 15 (the 32) goes first.
        ai.noteDiscard(0, 32);
        ai.noteDiscard(3, 32);
        assertEquals(15, ai.chooseDiscard(1, hands, melds));
        // init forgets the 32s, so the two 31s seen next make slot 14 go first.
        ai.init(new int[4][6]);
        ai.noteDiscard(2, 31);
        ai.noteDiscard(2, 31);
        assertEquals(14, ai.chooseDiscard(1, hands, melds));
    }

    @Test
    public void countIncludesBothBounds() {
        int[] tiles = {5, 5, 7, 5, 5};
        // Both bounds count: indexes 1 and 3 hold a 5, index 2 does not.
        assertEquals(2, ai.count(tiles, 5, 1, 3));
        assertEquals(1, ai.count(tiles, 5, 0, 0));
    }
}
