/*
 * Shows one of three full-screen prompts, chosen by state (8, 9 or 10), and acts on the command
 * code each frame. runGameLoop calls update, clears the key state and runs a frame until running
 * goes false, then returns nextScreen. drawScreen paints the prompt for the current state and then
 * the two soft-key labels in a bottom bar. In state 9, code -6 moves to state 10. In states 8 and
 * 10, code -6 stops the current item, issues a platform request, waits 2 s and destroys the
 * MIDlet. The static font and fontHeight set the size of the bottom bar.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ExitScreen extends BaseScreen {
    /**
     * Set false only by code -7 in states 8 and 9, which ends runGameLoop.
     */
    private boolean running = true;
    public int state;
    private BaseScreen nextScreen;

    public static Font font;
    public static byte fontHeight;

    public ExitScreen(int state) {
        this.state = state;
    }

    public final BaseScreen runGameLoop() throws Exception {
        // 16777215 is 0xFFFFFF, which is white.
        super.backgroundColor = 16777215;
        while (running) {
            update();
            clearKeyState();
            BaseScreen.runFrame(100);
        }
        return nextScreen;
    }

    public final void update() throws Exception {
        // Any state other than 8, 9 or 10 makes update do nothing, so only these three states
        // react to input.
        switch (state) {
            case 8:
                confirmExitAction();
                break;
            case 9:
                handleConfirmKey();
                break;
            case 10:
                handleMoreKey();
                break;
        }
    }

    public final void drawScreen(Graphics gfx) {
        switch (state) {
            case 8:
                drawExitPrompt(gfx);
                break;
            case 9:
                drawConfirmPrompt(gfx);
                break;
            case 10:
                drawMorePrompt(gfx);
                break;
        }

        // The bar is drawn after the prompt, so it covers any prompt text that reaches the bottom
        // rows.
        drawSoftKeys(gfx);
    }

    public final void confirmExitAction() {
        if (BaseScreen.commandCode == -6) {
            ScreenHelper.stopCurrent();
            try {
                BaseScreen.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                // The 2 s pause comes before notifyDestroyed, so the request is issued while the
                // MIDlet is still running. If either call throws, the exception is printed and the
                // MIDlet is still destroyed.
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseScreen.midlet.notifyDestroyed();
            return;
        }

        if (BaseScreen.commandCode == -7) {
            try {
                running = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void handleConfirmKey() {
        if (BaseScreen.commandCode == -6) {
            state = 10;
        } else if (BaseScreen.commandCode == -7) {
            running = false;
        }
    }

    public final void handleMoreKey() {
        if (BaseScreen.commandCode == -6) {
            ScreenHelper.stopCurrent();
            try {
                BaseScreen.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseScreen.midlet.notifyDestroyed();
        } else if (BaseScreen.commandCode == -7) {
            // In state 10, code -7 does not return to the loop. It leaves through
            // GameRes.setFlags(true, false) and BaseScreen.exitApp.
            GameRes.setFlags(true, false);
            BaseScreen.exitApp();
        }
    }

    public final void drawExitPrompt(Graphics gfx) {
        gfx.setColor(0);
        gfx.fillRect(0, 0, BaseScreen.canvas.getWidth(), BaseScreen.canvas.getHeight());

        gfx.setColor(16777215);
        // x is the centre of the text. Rows sit 30 px apart around mid-height: on a 320 px canvas
        // their tops are at 130 and 160.
        gfx.drawString("您确定访问游戏频道", BaseScreen.getScreenWidth() >> 1,
                (BaseScreen.canvas.getHeight() >> 1) - 30, Graphics.HCENTER | Graphics.TOP);

        gfx.drawString("并退出游戏吗？", BaseScreen.getScreenWidth() >> 1, BaseScreen.canvas.getHeight() >> 1,
                Graphics.HCENTER | Graphics.TOP);
    }

    public final void drawConfirmPrompt(Graphics gfx) {
        gfx.setColor(0);
        gfx.fillRect(0, 0, BaseScreen.canvas.getWidth(), BaseScreen.canvas.getHeight());

        gfx.setColor(16777215);
        gfx.drawString("您确定要退出吗？", BaseScreen.getScreenWidth() >> 1, (BaseScreen.canvas.getHeight() >> 1) - 30,
                Graphics.HCENTER | Graphics.TOP);
    }

    public final void drawMorePrompt(Graphics gfx) {
        gfx.setColor(0);
        gfx.fillRect(0, 0, BaseScreen.canvas.getWidth(), BaseScreen.canvas.getHeight());

        gfx.setColor(16777215);
        gfx.drawString("更多精彩游戏", BaseScreen.getScreenWidth() >> 1, (BaseScreen.canvas.getHeight() >> 1) - 30,
                Graphics.HCENTER | Graphics.TOP);
        gfx.drawString("尽在游戏频道", BaseScreen.getScreenWidth() >> 1, BaseScreen.canvas.getHeight() >> 1,
                Graphics.HCENTER | Graphics.TOP);
        // Third row, 30 px below mid-height: on a 320 px canvas its top is at 190.
        gfx.drawString("wap.channel.example", BaseScreen.getScreenWidth() >> 1, (BaseScreen.canvas.getHeight() >> 1) + 30,
                Graphics.HCENTER | Graphics.TOP);
    }

    public final void drawSoftKeys(Graphics gfx) {
        gfx.setColor(0);
        // The bar is fontHeight + 2 px tall and sits at the bottom edge. With a 12 px font on a
        // 320 px canvas it runs from 306 to 319.
        gfx.fillRect(0, BaseScreen.canvas.getHeight() - fontHeight - 2, BaseScreen.getScreenWidth(),
                fontHeight + 2);
        gfx.setColor(16777215);
        // The text starts 1 px below the top of the bar: 307 in the same example.
        gfx.drawString("是", 2, BaseScreen.canvas.getHeight() - fontHeight - 1, Graphics.TOP | Graphics.LEFT);
        // The left edge of this label is fixed 20 px in from the right edge, so the label fits
        // only if its glyph is narrower than 20 px.
        gfx.drawString("否", BaseScreen.getScreenWidth() - 20, BaseScreen.canvas.getHeight()
                - fontHeight - 1, Graphics.TOP | Graphics.LEFT);
    }

    static {
        // It is built once at class load. The byte cast holds heights only up to 127.
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = (byte) font.getHeight();
    }
}
