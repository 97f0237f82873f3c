import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Rules of a hand, on a TileGameScreen of the running game (at its main menu) whose fields are
 * set as a deal would leave them.
 */
public class TableRulesTest {
    private TileGameScreen table;

    private void set(String name, int value) throws Exception {
        Field f = TileGameScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(table, value);
    }

    private Object call(String name) throws Exception {
        Method m = TileGameScreen.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(table);
    }

    /**
     * flowers[0][seat] holds the count and rows 1..count hold the tiles, so eight flowers need
     * nine rows.
     */
    private static void giveFlowers(int seat, int first, int count) {
        TileGameScreen.flowers[0][seat] = count;
        for (int i = 1; i <= count; i++) {
            TileGameScreen.flowers[i][seat] = first + i - 1;
        }
    }

    @Before
    public void newTable() throws Exception {
        GameHarness.mainMenu(GameHarness.SOFT_RIGHT);
        // Never shown; its methods are called directly through reflection.
        table = new TileGameScreen();
    }

    @After
    public void clearFlowers() {
        // flowers is static, so it is reset for the next test.
        TileGameScreen.flowers = new int[9][4];
    }

    /** Seat 1 draws its first flower while seat 2 holds the other seven: seat 2 wins. */
    @Test(timeout = 30000L)
    public void sevenFlowersWinWhenAnotherSeatDrawsTheEighth() throws Exception {
        giveFlowers(2, 40, 7);
        int[] wall = (int[]) GameHarness.field(table, "wall");
        wall[0] = 1;
        // 47 follows seat 2's 40..46 and is the one flower still out.
        wall[1] = 47;
        set("wallCount", 50);
        set("currentSeat", 1);
        set("drawState", 0);
        call("aiTurn");
        assertEquals(12, ((Integer) GameHarness.field(table, "phase")).intValue());
        assertEquals(2, ((Integer) GameHarness.field(table, "winnerSeat")).intValue());
    }

    /** The flower-set fan counts all four flowers, and the seat wind follows the dealer as the labels do. */
    @Test(timeout = 30000L)
    public void flowerSetAndSeatWindAreFound() throws Exception {
        set("winnerSeat", 2);
        giveFlowers(2, 40, 4);
        assertTrue("40..43 is a set", ((Boolean) call("hasFlowerSet")).booleanValue());
        // Dice seat 3 and dealer 1 make seat 2's wind (3 + 4 + 2 - 1) % 4 = 0, tile 30.
        set("diceSeat", 3);
        MatchState.dealer = 1;
        int[] winning = (int[]) GameHarness.field(table, "winningHand");
        winning[0] = 30;
        winning[1] = 30;
        winning[2] = 30;
        assertTrue("a pung of the seat's wind", ((Boolean) call("hasSeatWind")).booleanValue());
        // dealer is static; put back to 0 for later tests in this JVM.
        MatchState.dealer = 0;
    }
}
