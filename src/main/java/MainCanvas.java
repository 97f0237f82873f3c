/*
 * Passes every canvas callback to BaseScreen.currentScreen: painting, key presses and releases,
 * pointer presses, visibility changes and size changes. paint fills the background when the screen
 * asks for one, then draws the previous screen underneath the current one so the current screen
 * can act as an overlay. Key callbacks map each key to a game action and also record it in bit
 * masks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas
extends GameCanvas {
    public final void paint(Graphics graphics) {
        try {
            // A backgroundColor of -1 skips the fill. Otherwise the fill extends two pixels beyond
            // each edge of the canvas.
            if (BaseScreen.currentScreen.backgroundColor != -1) {
                graphics.setClip(-2, -2, BaseScreen.canvas.getWidth() + 4, BaseScreen.canvas.getHeight() + 4);
                graphics.setColor(BaseScreen.currentScreen.backgroundColor);
                graphics.fillRect(-2, -2, BaseScreen.canvas.getWidth() + 4, BaseScreen.canvas.getHeight() + 4);
            }
            graphics.setFont(BaseScreen.defaultFont);
            // The previous screen is drawn first so the current screen paints on top of it.
            if (BaseScreen.currentScreen.previousScreen != null) {
                BaseScreen.currentScreen.previousScreen.drawScreen(graphics);
            }
            BaseScreen.currentScreen.drawScreen(graphics);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * One bit per game action, set as 1 << action; for example FIRE (8) sets 256. These masks are
     * only ever added to here.
     */
    public int pressedKeys;
    public int releasedKeys;

    public final void keyPressed(int keyCode) {
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(keyCode);
        }
        catch (Exception e) {
            // When the code has no game action, bit 0 is set and 0 is passed on as the action.
            gameAction = 0;
        }
        this.pressedKeys |= 1 << gameAction;
        BaseScreen.currentScreen.postKeyEvent(keyCode, gameAction);
    }

    public final void keyReleased(int keyCode) {
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(keyCode);
        }
        catch (Exception e) {
            gameAction = 0;
        }
        this.releasedKeys |= 1 << gameAction;
        BaseScreen.currentScreen.dispatchPendingKey(keyCode, gameAction);
    }

    public final void pointerPressed(int x, int y) {
        BaseScreen.currentScreen.setPointer(x, y);
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void showNotify() {
        BaseScreen.setState(1);
    }

    public final void hideNotify() {
        // The game is paused only if the current screen still uses this canvas, so hiding a canvas
        // that has been replaced does not pause the game.
        if (BaseScreen.currentScreen.getCanvas() == this) {
            BaseScreen.setState(2);
        }
    }

    public final void sizeChanged(int width, int height) {
        BaseScreen.currentScreen.setPendingSize(width, height);
    }

    public MainCanvas() {
        // Passing false keeps the normal keyPressed and keyReleased callbacks, which this class
        // depends on.
        super(false);
        this.setFullScreenMode(true);
    }
}
