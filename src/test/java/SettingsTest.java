import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {
    /**
     * The menu's effects and music items store the settings and the next start reads them back.
     * The statics are flipped before each read, so only the stored values can restore them.
     */
    @Test(timeout = 90000L)
    public void settingsSurviveRestart() {
        // If this JVM's start is still to come, the left soft key at the prompt turns sound on, so
        // both flags start true.
        GameHarness.mainMenu(GameHarness.SOFT_LEFT);
        assertTrue(GameRes.musicOn && GameRes.effectsOn);
        GameHarness.choose(6);
        GameHarness.waitUntil("effects off", () -> !GameRes.effectsOn, 2000L);
        GameRes.effectsOn = true;
        // With these arguments setFlags takes effectsOn from the store, which must already hold
        // off.
        GameRes.setFlags(false, true);
        assertFalse("effects stored at once", GameRes.effectsOn);
        GameHarness.choose(5);
        GameHarness.waitUntil("music off", () -> !GameRes.musicOn, 2000L);
        GameRes.musicOn = true;
        GameRes.effectsOn = true;
        GameHarness.restart();
        GameHarness.mainMenu(GameHarness.SOFT_LEFT);
        assertFalse("music", GameRes.musicOn);
        assertFalse("effects", GameRes.effectsOn);
    }
}
