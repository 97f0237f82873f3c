import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas
extends GameCanvas {
    public final void paint(Graphics graphics) {
        try {
            if (Screen.current.backgroundColor != -1) {
                // Filling two pixels past every edge covers any rounding left by full-screen mode.
                graphics.setClip(-2, -2, Screen.canvas.getWidth() + 4, Screen.canvas.getHeight() + 4);
                graphics.setColor(Screen.current.backgroundColor);
                graphics.fillRect(-2, -2, Screen.canvas.getWidth() + 4, Screen.canvas.getHeight() + 4);
            }
            graphics.setFont(Screen.font);
            if (Screen.current.underlay != null) {
                Screen.current.underlay.paint(graphics);
            }
            Screen.current.paint(graphics);
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    public int pressedKeys;
    public int releasedKeys;

    public final void keyPressed(int keyCode) {
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(keyCode);
        }
        catch (Exception e) {
            gameAction = 0;
        }
        // Each key sets bit (1 << gameAction); keys with no game action set bit 0.
        this.pressedKeys |= 1 << gameAction;
        Screen.current.onKeyPressed(keyCode, gameAction);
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
        Screen.current.onKeyReleased(keyCode, gameAction);
    }

    public final void pointerPressed(int x, int y) {
        Screen.current.onPointerPressed(x, y);
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void showNotify() {
        Screen.setState(1);
    }

    public final void hideNotify() {
        // A hide caused by another displayable of the current screen does not pause the game.
        if (Screen.current.getDisplayable() == this) {
            Screen.setState(2);
        }
    }

    public final void sizeChanged(int width, int height) {
        Screen.current.onSizeChanged(width, height);
    }

    public MainCanvas() {
        // false keeps the normal keyPressed and keyReleased events coming instead of suppressing
        // them.
        super(false);
        this.setFullScreenMode(true);
    }
}
