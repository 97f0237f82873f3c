import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    /**
     * The start waits at the sound prompt after the splash, and the choice made there is applied
     * by the time the main menu shows. Sound on is chosen since off is the default.
     */
    @Test(timeout = 60000L)
    public void startReachesMainMenuWithSoundChoiceApplied() throws Exception {
        // Surefire gives this class a fresh JVM, so the splash and prompt are still to come.
        GameHarness.start();
        GameHarness.waitFor(IntroScreen.class, 10000L);
        GameHarness.waitUntil("the sound prompt", () -> !IntroScreen.showingSplash, 10000L);
        // Half a second at the prompt shows it does not move on by itself.
        Thread.sleep(500L);
        assertTrue("the prompt waits for a soft key", IntroScreen.showingPrompt);
        GameHarness.softLeft();
        GameHarness.waitFor(MenuScreen.class, 30000L);
        assertTrue(GameRes.musicOn);
        assertFalse(ScreenHelper.paused);
    }
}
