/*
 * Plays whole matches through the running game by reading the current screen's private fields
 * reflectively and pressing keys, the tests sharing one game so each continues where the previous
 * left off. step looks at the table's state and makes one move: fire to confirm a screen, left
 * then fire on a claim menu, or steering the cursor to the slot AiPlayer picks and discarding it.
 * playUntil repeats step until a condition holds or a deadline passes. The static results carries
 * the match count from startMatch to the end-of-match check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Matches played through the running game, in name order on one game: a one-round normal match
 * (info pages, a hand to settlement, the end), then a challenge. The player discards what
 * AiPlayer would and takes the highest option every claim menu offers.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MatchTest {
    private static Object field(String name) {
        return GameHarness.field(BaseScreen.currentScreen, name);
    }

    /**
     * Boolean fields read as 1 or 0 so flags such as canChow can be summed; any other field must
     * be an Integer or the cast throws.
     */
    private static int get(String name) {
        Object v = field(name);
        return v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Integer) v).intValue();
    }

    /**
     * gameState is static, so the instanceof check ties it to the screen now shown; 5 is a hand in
     * play, 6 the fan screen after a win, 7 settlement, 8 the info pages.
     */
    private static boolean atTable(int gameState) {
        return BaseScreen.currentScreen instanceof TileGameScreen && TileGameScreen.gameState == gameState;
    }

    /**
     * Holds only when seat 0 has drawn and must discard, with no claim offered, no chow choice
     * open and nothing animating; only then do cursor keys pick the discard.
     */
    private static boolean playerHolds() {
        return atTable(5) && get("phase") == 5 && get("currentSeat") == 0 && get("drawState") == 1 && offered() == 0
                && get("chowChoice") == -1 && get("animating") == 0 && get("showingDiscard") == 0;
    }

    /**
     * Smallest of the four seats' values; zero means some seat has run out of points.
     */
    private static int min(int[] v) {
        return Math.min(Math.min(v[0], v[1]), Math.min(v[2], v[3]));
    }

    /**
     * Zero means no claim menu is open.
     */
    private static int offered() {
        return get("canChow") + get("canPong") + get("canKong") + get("canReady") + get("canWin");
    }

    /** Presses the game action's key as the phone does and waits up to 6 s for a loop to take it. */
    private static void action(int gameAction) throws Exception {
        // Like GameHarness.press, but gives up quietly after 300 polls of 20 ms (6 s) instead of
        // failing, so a key the loop ignores does not end the test.
        int code = BaseScreen.canvas.getKeyCode(gameAction);
        ((MainCanvas) BaseScreen.canvas).keyPressed(code);
        ((MainCanvas) BaseScreen.canvas).keyReleased(code);
        for (int i = 0; i < 300 && (BaseScreen.commandCode != 0 || BaseScreen.keyAction != 0); i++) {
            Thread.sleep(20L);
        }
    }

    /** One move of the player, if the game waits for one. */
    private static void step() throws Exception {
        // Screens that only need confirming: records, fan, settlement, an exhausted hand (phase
        // 11), or an open chow choice.
        if (BaseScreen.currentScreen instanceof RecordScreen || atTable(6) || atTable(7)
                || atTable(5) && (get("phase") == 11 || get("chowChoice") != -1)) {
            action(Canvas.FIRE);
        } else if (atTable(5) && offered() > 0 && get("animating") == 0) {
            action(Canvas.LEFT);
            action(Canvas.FIRE);
        } else if (playerHolds()) {
            // chooseDiscard leaves the hands unchanged, so a fresh AiPlayer can be asked without
            // touching the table; at most 16 steps, stopping early if the table leaves the holding
            // state.
            int slot = new AiPlayer().chooseDiscard(0, (int[][]) field("hands"), (int[]) field("meldCount"));
            for (int i = 0; i < 16 && get("cursor") != slot && playerHolds(); i++) {
                action(get("cursor") > slot ? Canvas.LEFT : Canvas.RIGHT);
            }
            action(Canvas.FIRE);
        }
    }

    /** Plays on until the condition holds, checked 30 ms after each move. */
    private static void playUntil(String what, BooleanSupplier done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Also sleeps before the first check, giving the last key time to take effect; the
        // deadline is tested only while the condition is still false.
        for (Thread.sleep(30L); !done.getAsBoolean(); Thread.sleep(30L)) {
            assertTrue("timed out playing until " + what, System.currentTimeMillis() < end);
            step();
        }
    }

    /**
     * Static because JUnit builds a new instance per test method and d_ needs the count saved in
     * a_.
     */
    private static int results;

    /** From the main menu to the table of menu item 0 (normal) or 1 (challenge). */
    private static void startMatch(int item) throws Exception {
        GameHarness.mainMenu(GameHarness.SOFT_RIGHT);
        GameHarness.choose(item);
        // Read before play so a finished match shows as a rise of exactly one.
        results = Stats.wins + Stats.losses;
        GameHarness.waitFor(SelectScreen.class, 5000L);
        GameHarness.fire();
        GameHarness.waitFor(TeamSelectScreen.class, 20000L);
        GameHarness.softLeft();
        GameHarness.waitUntil("the table", () -> atTable(5), 30000L);
    }

    @Test(timeout = 120000L)
    public void a_infoPagesPageThroughAndReturn() throws Exception {
        // Room 1 and a single round keep the normal match short; set before startMatch so the
        // match starts with them.
        GameRes.roomIndex = 1;
        GameRes.rounds = 1;
        startMatch(0);
        playUntil("the player holds a tile", MatchTest::playerHolds, 60000L);
        // An off-screen image of the device's size lets each page be drawn directly, checking
        // drawScreen runs on it.
        Image image = Image.createImage(240, 320);
        for (int page = 0; page < 3; page++) {
            GameHarness.softRight();
            final int p = page;
            GameHarness.waitUntil("info page " + p, () -> atTable(8) && get("infoPage") == p, 2000L);
            BaseScreen.currentScreen.drawScreen(image.getGraphics());
        }
        // One more right soft key after page 2 leaves the info pages.
        GameHarness.softRight();
        GameHarness.waitUntil("the table again", () -> atTable(5), 2000L);
        assertTrue("the player still holds the tile", playerHolds());
    }

    @Test(timeout = 60000L)
    public void b_inGameMenuOpensOverTheTableAndResumes() throws Exception {
        playUntil("the player holds a tile", MatchTest::playerHolds, 50000L);
        BaseScreen table = BaseScreen.currentScreen;
        GameHarness.softLeft();
        assertTrue(GameHarness.waitFor(MenuScreen.class, 3000L).previousScreen == table);
        GameHarness.softRight();
        GameHarness.waitUntil("the table again", () -> BaseScreen.currentScreen == table, 3000L);
        assertTrue("the player still holds the tile", playerHolds());
    }

    @Test(timeout = 480000L)
    public void c_handReachesFanScreenOrExhaustedWallThenSettlement() throws Exception {
        // Exhausted hands are played through until a hand ends in a win, each one required to keep
        // the dealer.
        while (!atTable(6)) {
            int dealer = MatchState.dealer;
            playUntil("a win or an exhausted wall", () -> atTable(6) || atTable(5) && get("phase") == 11, 300000L);
            if (!atTable(6)) {
                BaseScreen hand = BaseScreen.currentScreen;
                playUntil("the next hand", () -> BaseScreen.currentScreen != hand && atTable(5), 10000L);
                assertEquals("an exhausted hand keeps the dealer", dealer, MatchState.dealer);
            }
        }
        // Read before settlement, since the next hand may move the dealer.
        int winner = get("winnerSeat");
        int dealer = MatchState.dealer;
        playUntil("settlement", () -> atTable(7), 10000L);
        final int[] shown = (int[]) field("displayedScores");
        // Settlement counts the shown scores up to the new totals, so the sum is checked only once
        // the display matches MatchState.
        GameHarness.waitUntil("the count-up", () -> shown[0] == MatchState.score0 && shown[1] == MatchState.score1
                && shown[2] == MatchState.score2 && shown[3] == MatchState.score3, 30000L);
        // Scores only pass between seats, so their total stays four times column 2 of the room's
        // row; if that held 100, the four must add to 400.
        assertEquals("settlement moves scores between seats", 4 * GameRes.roomTable[GameRes.roomIndex][2],
                MatchState.score0 + MatchState.score1 + MatchState.score2 + MatchState.score3);
        BaseScreen hand = BaseScreen.currentScreen;
        playUntil("the next hand or the end", () -> BaseScreen.currentScreen != hand, 20000L);
        if (atTable(5)) {
            assertEquals("the next hand keeps the chosen options", SelectScreen.getSlots()[0], TileGameScreen.options[0]);
            // Dealer 1 with winner 3 gives dealer 2; winner 1 keeps dealer 1.
            assertEquals("the dealer moves on when another seat wins", winner == dealer ? dealer : dealer + 1, MatchState.dealer);
        }
    }

    @Test(timeout = 900000L)
    public void d_normalMatchOfOneRoundEndsOnItsRule() throws Exception {
        playUntil("the records", () -> BaseScreen.currentScreen instanceof RecordScreen, 840000L);
        // With one round, seat 3's deal is the last, so the match ends there or earlier with a
        // seat at zero.
        assertTrue("ends when a seat is at zero or seat 3 has dealt the last hand", MatchState.dealer == 3
                || min(new int[] {MatchState.score0, MatchState.score1, MatchState.score2, MatchState.score3}) == 0);
        assertEquals(results + 1, Stats.wins + Stats.losses);
        playUntil("the main menu", () -> BaseScreen.currentScreen instanceof MenuScreen, 5000L);
    }

    @Test(timeout = 480000L)
    public void e_challengeEndsWithASeatAtZero() throws Exception {
        startMatch(1);
        int stage = GameRes.stageIndex;
        // Taken before play to see whether the challenge adds a clear.
        int cleared = RecordScreen.cleared[stage];
        // One point each, with the last opponent at the table: the first paid hand empties a seat.
        for (int i = 0; i < 4; i++) {
            GameRes.challengePoints[i] = 1;
        }
        GameRes.opponentIndex = 8;
        playUntil("the records", () -> BaseScreen.currentScreen instanceof RecordScreen, 420000L);
        assertEquals(0, min(GameRes.challengePoints));
        // A clear counts only if seat 0 still has points: cleared 2 becomes 3 on a win and stays 2
        // if the player reached zero.
        assertEquals("won unless the player is at zero", cleared + (GameRes.challengePoints[0] > 0 ? 1 : 0), RecordScreen.cleared[stage]);
        playUntil("the main menu", () -> BaseScreen.currentScreen instanceof MenuScreen, 5000L);
    }
}
