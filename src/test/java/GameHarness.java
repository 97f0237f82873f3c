import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs TGMJ in MicroEmulator's headless mode inside the test's own JVM, so the game's statics are
 * read directly, and posts keys to MainCanvas as the phone does. Surefire gives each test class a
 * fresh JVM; tests in one class share the running game.
 */
public final class GameHarness {
    /**
     * Raw codes for the soft keys, which have no Canvas game action to look up.
     */
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;
    /**
     * Makes start launch the MIDlet at most once per JVM. Only a new JVM resets it.
     */
    private static boolean started;

    private GameHarness() {
    }

    /**
     * Starts the MIDlet once per JVM on a 240 x 320 device. Headless adds "--rms memory", so the
     * record store starts empty and lives as long as the JVM.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // The system class loader makes the MIDlet's classes the ones this test sees.
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--resizableDevice", "240", "320", "TGMJ"});
    }

    /**
     * Exits the MIDlet as the game's own exit does, then launches it again in the same emulator,
     * keeping the in-memory record store. Static fields keep their values (a phone would start a
     * fresh VM), so the intro's finished stages are not shown again.
     */
    public static void restart() {
        // Kept to tell when the emulator has replaced the current MIDlet.
        final MIDlet old = BaseScreen.midlet;
        // State 0 ends every screen loop; the loop thread then calls exitApp (notifyDestroyed).
        BaseScreen.state = 0;
        waitUntil("the MIDlet to be destroyed", () -> MIDletBridge.getCurrentMIDlet() != old, 10000L);
        // Destroying hides the canvas, and its hideNotify leaves state 2 behind.
        BaseScreen.state = 0;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    /**
     * Starts the game if needed, answers the intro's sound prompt with the given soft key when the
     * prompt is still to come, and waits for the main menu (MenuScreen mode 0).
     */
    public static MenuScreen mainMenu(int promptKey) {
        start();
        // A later call in the same JVM finds the prompt done and sends no key.
        if (IntroScreen.showingPrompt) {
            // Waits out the splash so the key reaches the prompt.
            waitUntil("the sound prompt", () -> BaseScreen.currentScreen instanceof IntroScreen && !IntroScreen.showingSplash, 10000L);
            press(promptKey);
        }
        // The help list is a MenuScreen too, in mode 1, so the mode check is needed.
        waitUntil("the main menu", () -> BaseScreen.currentScreen instanceof MenuScreen
                && ((Integer) field(BaseScreen.currentScreen, "mode")).intValue() == 0, 30000L);
        return (MenuScreen) BaseScreen.currentScreen;
    }

    /** Moves the current MenuScreen's cursor down to the item index and fires it. */
    public static void choose(int index) {
        final BaseScreen menu = BaseScreen.currentScreen;
        int length = ((int[]) field(menu, "ids")).length;
        // Steps down with wraparound. From cursor 5 to item 2 of 9 items: (2 - 5 + 9) % 9 = 6
        // presses. Adding length keeps the left side of % non-negative.
        for (int n = (index - ((Integer) field(menu, "cursor")).intValue() + length) % length; n > 0; n--) {
            down();
        }
        // Each press already waits for its key to be taken. This waits for the cursor itself.
        waitUntil("the cursor on item " + index, () -> ((Integer) field(menu, "cursor")).intValue() == index, 2000L);
        fire();
    }

    /** Reads a field, private or not, of the object. */
    public static Object field(Object object, String name) {
        try {
            // getDeclaredField sees only the object's own class, not fields declared in a
            // superclass.
            java.lang.reflect.Field f = object.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Polls every 20 ms until the condition holds; fails after timeoutMs. */
    public static void waitUntil(String what, BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                BaseScreen screen = BaseScreen.currentScreen;
                throw new AssertionError("timed out waiting for " + what + "; current screen "
                        + (screen == null ? "none" : screen.getClass().getName()));
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than ending the wait as if the condition
                // held.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the current screen is an instance of the class, and returns it. */
    public static <T extends BaseScreen> T waitFor(final Class<T> screenClass, long timeoutMs) {
        waitUntil(screenClass.getName(), () -> screenClass.isInstance(BaseScreen.currentScreen), timeoutMs);
        return screenClass.cast(BaseScreen.currentScreen);
    }

    /**
     * Presses and releases the key as MicroEmulator would, then waits up to 2 s for the screen
     * loop to consume it (clearKeyState), so the next key is not lost.
     */
    public static void press(int keyCode) {
        MainCanvas canvas = (MainCanvas) BaseScreen.canvas;
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        // commandCode and keyAction back at 0 mean the screen loop has taken the key.
        waitUntil("key " + keyCode + " to be handled", () -> BaseScreen.commandCode == 0 && BaseScreen.keyAction == 0, 2000L);
    }

    /** Presses the device's key for a game action (Canvas.FIRE, Canvas.UP, ...). */
    public static void pressAction(int gameAction) {
        // getKeyCode maps the action to this device's key, so no key number is hard-coded.
        press(BaseScreen.canvas.getKeyCode(gameAction));
    }

    public static void fire() {
        pressAction(Canvas.FIRE);
    }

    public static void up() {
        pressAction(Canvas.UP);
    }

    public static void down() {
        pressAction(Canvas.DOWN);
    }

    public static void left() {
        pressAction(Canvas.LEFT);
    }

    public static void right() {
        pressAction(Canvas.RIGHT);
    }

    public static void softLeft() {
        press(SOFT_LEFT);
    }

    public static void softRight() {
        press(SOFT_RIGHT);
    }
}
