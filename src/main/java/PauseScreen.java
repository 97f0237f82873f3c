/*
 * Shows a pause overlay of two outlined text lines on a solid fill, with the lower line blinking,
 * and waits until FIRE is pressed. runGameLoop counts frames while the shared static running flag
 * is set; postKeyEvent clears that flag along with the pause flags of TeamSelectScreen and
 * MenuScreen. When music is on, resuming plays one of two sounds, chosen by whether the pause came
 * from a menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class PauseScreen
extends BaseScreen {
    public boolean fromMenu = false;
    /**
     * Stores the game action of the most recent key; 1000 is the value held before any key
     * arrives.
     */
    public int action = 1000;
    public static boolean running = true;
    public int frameCounter = 0;

    /**
     * Draws text centred on x with a one-pixel outline in outlineColor behind textColor.
     */
    public final void drawOutlined(Graphics graphics, String text, int x, int y, int outlineColor, int textColor) {
        graphics.setColor(outlineColor);
        // Four copies offset by one pixel in each direction form the outline; x is the text
        // centre.
        graphics.drawString(text, x - 1, y, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(text, x, y - 1, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(text, x + 1, y, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(text, x, y + 1, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
    }

    public final void drawScreen(Graphics graphics) {
        graphics.setColor(16048022);
        graphics.fillRect(0, 0, BaseScreen.getScreenWidth(), BaseScreen.getScreenHeight());
        // Both text lines are centred on a fixed x of 120, whatever the screen width.
        this.drawOutlined(graphics, "\u6682\u505c", 120, 100, 16701465, 9260575);
        // the hint blinks
        if (this.frameCounter % 6 == 0) {
            this.drawOutlined(graphics, "\u6309\u4e2d\u5fc3\u952e\u8fd4\u56de\u6e38\u620f", 120, 180, 16701465, 9260575);
        }
    }

    public final void postKeyEvent(int keyCode, int gameAction) {
        this.action = gameAction;
        switch (this.action) {
            // FIRE ends the pause
            case Canvas.FIRE: {
                running = false;
                TeamSelectScreen.pauseRequested = false;
                MenuScreen.paused = false;
                if (!GameRes.musicOn) break;
                // The resume sound depends on fromMenu: sounds[0] for a menu pause, sounds[9]
                // otherwise.
                if (this.fromMenu) {
                    TileGameScreen.sounds[0].play(0);
                    break;
                }
                TileGameScreen.sounds[9].play(0);
                break;
            }
        }
    }

    public final BaseScreen runGameLoop() {
        while (running) {
            ++this.frameCounter;
            BaseScreen.runFrame(100L);
        }
        return null;
    }

    public PauseScreen(boolean fromMenu) {
        this.fromMenu = fromMenu;
    }
}
