import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class MenuTest {
    /**
     * Answers the sound prompt only if this JVM's intro has not reached the menu yet.
     */
    private static final int R = GameHarness.SOFT_RIGHT;

    private static int mode(BaseScreen screen, String field) {
        return ((Integer) GameHarness.field(screen, field)).intValue();
    }

    /**
     * Every main-menu item reaches its screen and the screen's back (or "no") returns to the main
     * menu; the help list reaches each help page.
     */
    @Test(timeout = 120000L)
    public void menuItemsReachTheirScreensAndComeBack() {
        MenuScreen menu = GameHarness.mainMenu(R);
        // Both game modes: the back row of mode 0, the right soft key of mode 1; a new menu opens.
        for (int m = 0; m < 2; m++) {
            GameHarness.choose(m);
            GameHarness.waitFor(SelectScreen.class, 5000L);
            assertEquals(m, SelectScreen.getMode());
            if (m == 0) {
                GameHarness.up();
                GameHarness.fire();
            } else {
                GameHarness.softRight();
            }
            // The old menu is evaluated before the assignment, so this compares the old menu with
            // the new one, then keeps the new one for the assertSame checks below.
            assertNotSame(menu, menu = GameHarness.mainMenu(R));
        }
        // Nested screens: item index, class, field and value of its mode; each closes on "back".
        Object[][] nested = {{2, RecordScreen.class, "mode", 1}, {3, RecordScreen.class, "mode", 0},
                {7, ExitScreen.class, "state", 8}, {8, ExitScreen.class, "state", 9}, {-1, ExitScreen.class, "state", 9}};
        for (Object[] row : nested) {
            if ((Integer) row[0] < 0) {
                GameHarness.softRight();
            } else {
                GameHarness.choose((Integer) row[0]);
            }
            BaseScreen screen = GameHarness.waitFor((Class<? extends BaseScreen>) row[1], 5000L);
            assertEquals("item " + row[0], row[3], mode(screen, (String) row[2]));
            GameHarness.softRight();
            // These screens return to the same menu object, unlike the game modes above.
            assertSame(menu, GameHarness.mainMenu(R));
        }
        GameHarness.choose(4);
        GameHarness.waitUntil("the help list", () -> BaseScreen.currentScreen instanceof MenuScreen
                && mode(BaseScreen.currentScreen, "mode") == 1, 5000L);
        BaseScreen list = BaseScreen.currentScreen;
        // pages[i] is the HelpScreen mode that help item i must open.
        int[] pages = {1, 8, 6, 7, 2, 0, 24};
        for (int i = 0; i < pages.length; i++) {
            GameHarness.choose(i);
            assertEquals(pages[i], mode(GameHarness.waitFor(HelpScreen.class, 5000L), "mode"));
            GameHarness.softRight();
            GameHarness.waitUntil("the help list again", () -> BaseScreen.currentScreen == list, 5000L);
        }
        GameHarness.softRight();
        assertSame(menu, GameHarness.mainMenu(R));
    }

    /** The phone pauses the MIDlet (an incoming call) and starts it again: the pause screen waits for fire. */
    @Test(timeout = 60000L)
    public void resumeShowsPauseScreenUntilFire() throws Exception {
        MenuScreen menu = GameHarness.mainMenu(R);
        MIDletAccess access = MIDletBridge.getMIDletAccess(BaseScreen.midlet);
        // Called as the platform would around an interruption.
        access.pauseApp();
        access.startApp();
        GameHarness.waitFor(PauseScreen.class, 5000L);
        GameHarness.fire();
        // Fire must lead back to the very menu open before the pause.
        assertSame(menu, GameHarness.mainMenu(R));
    }

    /** The team screen's scroller is given an empty hint and scrolls on past its left edge. */
    @Test(timeout = 60000L)
    public void scrollerTakesAnEmptyText() {
        GameHarness.mainMenu(R);
        // Sets the step of 4 pixels that the static draw uses.
        new TextScroller(4);
        TextScroller.setText("", 252, -12, 0);
        Graphics g = Image.createImage(240, 320).getGraphics();
        // 4 pixels a draw take the text from 256 past -12 in 67 draws.
        for (int i = 0; i < 100; i++) {
            TextScroller.draw(g);
        }
    }
}
