/*
 * Provides a shared screen framework for a MIDlet. Static fields hold the display, one canvas, the
 * current screen and the input codes, and subclasses override runGameLoop, drawScreen, cleanup and
 * stateChanged. initialize must run first. showScreen either starts the run thread from the idle
 * screen or runs a nested chain of screens and then restores the caller. Each screen's loop calls
 * runFrame once per frame, which waits out the paused state, turns pointer presses into key codes,
 * applies a pending resize, repaints and throttles the frame rate.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

/**
 * Each instance is one screen. The plain instance made by initialize is the idle screen, whose run
 * method drives the screen chain on its own thread.
 */
public class BaseScreen implements Runnable, CommandListener, ItemStateListener
{

    /**
     * With no hit regions, runFrame skips pointer hit testing until a subclass fills hitRegions.
     */
    public BaseScreen()
    {
        hitRegions = null;
        pointerDown = false;
    }

    public void stateChanged()
    {
    }

    /**
     * Stores a key as if it had been pressed: commandCode takes the key code (for example -6 from
     * the OK command) and keyAction takes the game action. The current screen's loop reads both on
     * its next input check.
     */
    public void postKeyEvent(int keyCode, int gameAction)
    {
        keyEventPending = false;
        commandCode = keyCode;
        keyAction = gameAction;
    }

    public final void dispatchPendingKey(int keyCode, int gameAction)
    {
        if(keyEventPending)
            clearKeyState();
    }

    /**
     * Resetting both codes to 0 marks input as consumed. Screens call this after acting so that
     * one press is not handled over several frames.
     */
    public final void clearKeyState()
    {
        commandCode = 0;
        keyAction = 0;
    }

    /**
     * The press stays pending until runFrame hit-tests it or getTouchZone consumes it.
     */
    public final void setPointer(int x, int y)
    {
        pointerX = x;
        pointerY = y;
        pointerDown = true;
    }

    public final void itemStateChanged(Item item)
    {
        DialogUtil.choiceGroup.getSelectedIndex();
    }

    /**
     * Integer.MIN_VALUE coordinates put a released pointer far outside any on-screen region.
     */
    public final void releasePointer()
    {
        pointerDown = false;
        pointerX = 0x80000000;
        pointerY = 0x80000000;
    }

    /**
     * The test is half-open: left and top edges count as inside, right and bottom edges do not.
     * For rx=10 and rw=20, x=29 hits and x=30 misses.
     */
    public final boolean isInside(int x, int y, int rx, int ry, int rw, int rh)
    {
        return x >= rx && x < rx + rw && y >= ry && y < ry + rh;
    }

    /**
     * Each region row is {x, y, width, height, action, code}. The first row that contains the
     * point wins and its last two entries are returned, so row order settles overlaps. Returns
     * null when nothing matches.
     */
    public final int[] hitTestRegions(int x, int y, int regions[][])
    {
        for(int i = 0; i < regions.length; i++)
            if(isInside(x, y, regions[i][0], regions[i][1], regions[i][2], regions[i][3]))
                return (new int[] {
                    regions[i][4], regions[i][5]
                });

        return null;
    }

    /**
     * The soft-key zone of a pending pointer press: 2 for the left soft key, 0 for none. The press
     * is consumed.
     */
    public static final int getTouchZone()
    {
        // Reads currentScreen, which is only set once initialize has run.
        BaseScreen screen = currentScreen;
        if(!screen.pointerDown)
            return 0;
        // The left soft key covers the area from 252 pixels below originY downward and left of
        // originX + softKeyWidth. With origin (0,0) and softKeyWidth 40, a press at (10,260) gives
        // 2 and one at (50,260) gives 0.
        int zone = screen.pointerY >= GameRes.originY + 252 && screen.pointerX < GameRes.originX + GameRes.softKeyWidth ? 2 : 0;
        screen.releasePointer();
        return zone;
    }

    /**
     * Only records the size. runFrame copies it into screenWidth and screenHeight on the next
     * frame and then calls the current screen's cleanup.
     */
    public final void setPendingSize(int w, int h)
    {
        pendingWidth = w;
        pendingHeight = h;
        sizeChanged = true;
    }

    public void cleanup()
    {
    }

    public void drawScreen(Graphics g)
    {
    }

    /**
     * Subclasses run their frame loop here and return the next screen. A null return ends the
     * chain in run or showScreen, and the base version returns null at once.
     */
    public BaseScreen runGameLoop()
        throws Exception
    {
        return null;
    }

    public static final int getScreenWidth()
    {
        return screenWidth;
    }

    public static final int getScreenHeight()
    {
        return screenHeight;
    }

    public static final void showDisplayable(Displayable target)
    {
        // Polls every 100 ms until the display reports the target as current, because setCurrent
        // may take effect later.
        for(display.setCurrent(target); display.getCurrent() != target; sleep(100L));
    }

    public static final void showMessage(String message)
    {
        DialogUtil.showDialog("\u8A0A\u606F", message, "\u78BA\u5B9A", null, display, idleScreen);
    }

    /**
     * Sets the display and builds the single MainCanvas, then copies its size. The new idle screen
     * serves as both currentScreen and idleScreen until showScreen installs a real one.
     */
    public static final void initialize(MIDlet app)
    {
        display = Display.getDisplay(app);
        midlet = app;
        canvas = new MainCanvas();
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        currentScreen = idleScreen = new BaseScreen();
    }

    /**
     * As used here, state 0 ends every loop and means exit, 1 is set when the run thread starts,
     * and 2 holds runFrame in a wait.
     */
    public static final int getState()
    {
        return state;
    }

    /**
     * The current screen's stateChanged runs after the new state is stored, so it can read the
     * new value.
     */
    public static final void setState(int newState)
    {
        state = newState;
        currentScreen.stateChanged();
    }

    public static final void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch(InterruptedException e) { }
    }

    /**
     * Returns false only when state is 0, so callers can end their loops. Otherwise it processes
     * one frame and returns true.
     */
    public static final boolean runFrame(long minFrameTime)
    {
        if(state == 0)
            return false;
        // In state 2, input is dropped and the current sound is stopped. The thread then sleeps in
        // 150 ms steps until another thread changes the state. A helper whose loops count was 0 is
        // played again afterwards.
        if(state == 2)
        {
            currentScreen.dispatchPendingKey(commandCode, keyAction);
            currentScreen.clearKeyState();
            ScreenHelper helper = ScreenHelper.current;
            int loop = helper != null ? helper.loops : 1;
            ScreenHelper.stopCurrent();
            while(state == 2)
                sleep(150L);
            if(helper != null && loop == 0)
                try
                {
                    helper.play(0);
                }
                catch(Exception ignored) { }
        }
        // A press becomes key codes only on screens with hitRegions. The press is released whether
        // or not it hit anything, so each press is used at most once.
        if(currentScreen.hitRegions != null && currentScreen.pointerDown)
        {
            int key[] = currentScreen.hitTestRegions(currentScreen.pointerX, currentScreen.pointerY, currentScreen.hitRegions);
            if(key != null)
            {
                keyAction = key[0];
                commandCode = key[1];
            }
            currentScreen.releasePointer();
        }
        // The flag is cleared before cleanup runs, so a resize reported during cleanup is handled
        // on the next frame.
        if(sizeChanged)
        {
            sizeChanged = false;
            screenWidth = pendingWidth;
            screenHeight = pendingHeight;
            currentScreen.cleanup();
        }
        repaintScreen();
        Thread.yield();
        // With minFrameTime 100 and 30 ms since lastFrameTime, the thread sleeps 70 ms; a frame
        // longer than 100 ms sleeps nothing. lastFrameTime is taken after the sleep, so the next
        // frame measures from that point.
        long elapsed = System.currentTimeMillis() - lastFrameTime;
        long remaining = minFrameTime - elapsed;
        if(remaining > 0L)
            sleep(remaining);
        lastFrameTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Widens the clip to the whole canvas, whatever the current translation, with a 2-pixel
     * margin. The width uses the stored screenWidth while the height reads the canvas directly.
     */
    public static final void setClipToScreen(Graphics g)
    {
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();
        g.setClip(-translateX, -translateY, screenWidth + 2, canvas.getHeight() + 2);
    }

    /**
     * serviceRepaints blocks until the queued paint has finished, so each frame is drawn before
     * runFrame throttles.
     */
    public static final void repaintScreen()
    {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    public final Displayable getCanvas()
    {
        return canvas;
    }

    /**
     * A null argument leaves that label unchanged, an empty string clears it to null, and any
     * other text replaces it. refresh runs only when this screen is the one showing.
     */
    public final void setLabels(String leftCmd, String rightCmd)
    {
        if(leftCmd != null)
            leftLabel = leftCmd.length() != 0 ? leftCmd : null;
        if(rightCmd != null)
            rightLabel = rightCmd.length() != 0 ? rightCmd : null;
        if(currentScreen == this)
            refresh();
    }

    /**
     * Works like setLabels, but when leftIsPrimary is false the two arguments go to swapped sides.
     * Returns the key code of the side holding the first argument: -6 when left is primary, -7
     * otherwise.
     */
    public final int setLabelsReturningCode(String leftCmd, String rightCmd)
    {
        if(leftCmd != null)
            if(leftIsPrimary)
                leftLabel = leftCmd.length() != 0 ? leftCmd : null;
            else
                rightLabel = leftCmd.length() != 0 ? leftCmd : null;
        if(rightCmd != null)
            if(leftIsPrimary)
                rightLabel = rightCmd.length() != 0 ? rightCmd : null;
            else
                leftLabel = rightCmd.length() != 0 ? rightCmd : null;
        if(currentScreen == this)
            refresh();
        return leftIsPrimary ? -6 : -7;
    }

    /**
     * Clears input first so keys meant for the previous screen do not leak in. It then brings the
     * canvas back if a dialog or other displayable is showing.
     */
    public final void refresh()
    {
        clearKeyState();
        // the results of these label comparisons are unused
        if(okCommand == null ? leftLabel == null : okCommand.getLabel().equals(leftLabel))
        {
            if(cancelCommand != null)
                cancelCommand.getLabel().equals(rightLabel);
        }
        if(display.getCurrent() != canvas)
            showDisplayable(canvas);
    }

    /**
     * From the idle screen, this only installs startScreen and starts the run thread, returning at
     * once. Otherwise it runs startScreen's chain on the calling thread and then restores the
     * caller's screen. That lets a screen, such as a pause screen, run nested inside another
     * screen's loop.
     */
    public static final void showScreen(BaseScreen startScreen)
        throws Exception
    {
        BaseScreen nextScreen;
        BaseScreen prevScreen;
        if(currentScreen == idleScreen)
        {
            currentScreen = startScreen;
            new Thread(idleScreen).start();
            return;
        }
        prevScreen = currentScreen;
        nextScreen = startScreen;
        do
        {
            nextScreen.refresh();
            currentScreen = nextScreen;
            nextScreen = nextScreen.runGameLoop();
        } while(state != 0 && nextScreen != null);
        prevScreen.refresh();
        currentScreen = prevScreen;
    }

    /**
     * Runs the screen chain: each returned screen is refreshed and made current before its loop
     * starts. The chain continues until a loop returns null or state becomes 0. Any Throwable,
     * errors included, shows two messages and sets fatalError. exitApp runs on both paths.
     */
    public final void run()
    {
        BaseScreen nextScreen;
        state = 1;
        try
        {
            nextScreen = currentScreen;
            do
            {
                nextScreen.refresh();
                currentScreen = nextScreen;
                nextScreen = nextScreen.runGameLoop();
            } while(state != 0 && nextScreen != null);
            currentScreen = idleScreen;
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            showMessage("\u8bb0\u5fc6\u4f53\u4e0d\u8db3\u65e0\u6cd5\u7ee7\u7eed\u6267\u884c\u7a0b\u5f0f");
            fatalError = true;
            // Builds the second message from fixed parts joined by newlines.
            String companyInfo = "\u793a\u4f8b\u5de5\u4f5c\u5ba4";
            companyInfo += "\n";
            companyInfo += "\u5BA2\u670D\u7535\u8BDD\uFF1A";
            companyInfo += "\n";
            companyInfo += "000-00000000";
            companyInfo += "\n";
            companyInfo += "\u670D\u52A1\u65F6\u95F4\uFF1A";
            companyInfo += "\n";
            companyInfo += "AM9:30~PM6:30";
            showMessage(companyInfo);
        }
        exitApp();
    }

    public static final boolean isSupported()
        throws Exception
    {
        return true;
    }

    /**
     * Turns the OK and Cancel commands into the soft-key codes -6 and -7. dialogDone is set for
     * every command, including ones that match neither.
     */
    public final void commandAction(Command command, Displayable dialog)
    {
        if(command == okCommand)
            postKeyEvent(-6, 0);
        else
        if(command == cancelCommand)
            postKeyEvent(-7, 0);
        DialogUtil.dialogDone = true;
    }

    public static final void setColor(Graphics g, int color)
    {
        g.setColor(color);
    }

    public static final Font getDefaultFont()
    {
        return defaultFont;
    }

    /**
     * Setting state to 0 first makes the runFrame calls in every loop return false.
     */
    public static final void exitApp()
    {
        state = 0;
        ScreenHelper.stopCurrent();
        midlet.notifyDestroyed();
    }

    public static final void drawImage(Graphics g, Image image, int x, int y)
    {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawText(Graphics g, String text, int x, int y)
    {
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Fills a rectangle with a nine-part frame, where frameIndex is the top-left part. Columns add
     * 0, 1 or 2 (first, middle, last) and rows add 0, 3 or 6. A 3-by-3 area draws frameIndex+0 to
     * +8 in reading order, and sizes are rounded down to whole tiles.
     */
    public static final void drawTiled(Graphics g, SpriteSet spriteSet, int frameIndex, int destX, int destY, int totalWidth, int totalHeight)
    {
        int srcW = spriteSet.regionWidth[frameIndex];
        int srcH = spriteSet.regionHeight[frameIndex];
        int cols = totalWidth / srcW;
        int rows = totalHeight / srcH;
        for(int row = 0; row < rows; row++)
        {
            int rowInc;
            if(row == 0)
                rowInc = 0;
            else
            if(row == rows - 1)
                rowInc = 6;
            else
                rowInc = 3;
            for(int col = 0; col < cols; col++)
            {
                int colInc;
                if(col == 0)
                    colInc = 0;
                else
                if(col == cols - 1)
                    colInc = 2;
                else
                    colInc = 1;
                spriteSet.paintFrame(g, frameIndex + colInc + rowInc, destX + col * srcW, destY + row * srcH);
            }

        }

    }

    /**
     * Folds the random int to non-negative and takes it modulo the range, giving min up to but not
     * including max. For min=1, max=8 and r=-20: r becomes 20 and the result is 1 + 20 % 7 = 7.
     */
    public static final int randomRange(int min, int max)
    {
        int r = random.nextInt();
        if(r < 0)
            r = -r;
        return min + r % (max - min);
    }

    /**
     * Swaps element 0 with a random later element, fewer than seven times the length in total (up
     * to 55 swaps for 8 items). Each swap carries the previous first element to a random position.
     */
    public static final void shuffle(int items[])
    {
        for(int loops = randomRange(0, items.length * 7); loops-- > 0;)
        {
            int swapIdx = randomRange(1, items.length);
            int tmp = items[swapIdx];
            items[swapIdx] = items[0];
            items[0] = tmp;
        }

    }

    public static final int measureFontMetric(boolean bold)
    {
        return DialogUtil.getFontHeight(bold, defaultFont);
    }

    public static final int measureTextWidth(Font font, String text)
    {
        return DialogUtil.getStringWidth(font, text);
    }


    /**
     * Set only when run catches a Throwable.
     */
    public static boolean fatalError = false;
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static boolean leftIsPrimary = true;
    /**
     * Time at the end of the last runFrame, which the next call measures its elapsed time from.
     */
    private static volatile long lastFrameTime;
    public static Display display;
    public static MIDlet midlet;
    public static Canvas canvas;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * A size recorded by setPendingSize, applied in runFrame while sizeChanged is true.
     */
    public static int pendingWidth;
    public static int pendingHeight;
    public static boolean sizeChanged;
    public static BaseScreen currentScreen;
    public static BaseScreen idleScreen;
    public static volatile int state = 0;
    /**
     * Soft-key codes -6 and -7 in this code; 0 means no input.
     */
    public static volatile int commandCode = 0;
    public static volatile int keyAction = 0;
    private static volatile boolean keyEventPending;
    public static Command okCommand;
    public static Command cancelCommand;
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * Rows of {x, y, width, height, action, code} for hitTestRegions; null disables pointer
     * mapping.
     */
    public int hitRegions[][];
    private boolean pointerDown;
    private int pointerX;
    private int pointerY;
    public String leftLabel;
    public String rightLabel;
    public BaseScreen previousScreen;
    public int backgroundColor;

}
