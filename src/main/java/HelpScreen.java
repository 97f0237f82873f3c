/*
 * Shows a paged text panel whose text, alignment and optional header icon are picked by a mode
 * number in the constructor. The constructor passes the chosen string to wrapText, which splits it
 * into pixel-limited lines. runGameLoop marks the screen shown, resets paging and polls one frame
 * at a time, handing real input to handleKey. handleKey moves firstLine by whole pages or sets
 * finished to end the loop, and drawScreen with drawLines paint only the page that starts at
 * firstLine. Mode 25 is a two-choice prompt that clears and restores the static backToMenu flag.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends BaseScreen {
    /**
     * The loop in runGameLoop exits once this becomes 1; it is volatile so a write from another
     * thread is seen by the loop.
     */
    private volatile int finished;
    public int firstLine;
    public final int lineHeight = GameRes.fontHeight;
    /**
     * The text area is 132 pixels tall, so with integer division a 16-pixel font gives 8 lines per
     * page.
     */
    public final int visibleLines = 132 / lineHeight;
    private String[] lines;
    private boolean shown = false;
    private int mode;
    private int textAlign;
    private int iconIndex;
    /**
     * Shared across instances: building a mode 25 screen clears it, and either soft key in that
     * mode sets it again.
     */
    public static boolean backToMenu = true;
    public String rulesText = "\u89c4\u5219\u4ecb\u7ecd\uff1a*1.\u9009\u724c: [\u2190\u2192]\u6216[46]*2.\u786e\u8ba4: [\u786e\u5b9a\u952e]\u6216[5]*3.\u72b6\u6001\u8d44\u8baf: [\u53f3\u8f6f\u952e]*4.\u7cfb\u7edf\u9009\u5355: [\u5de6\u8f6f\u952e]*5.\u9009\u5355\u79fb\u52a8: [\u2191\u2193\u2190\u2192]\u6216[2846]*6.\u786e\u5b9a: [\u786e\u5b9a\u952e]\u6216[5]";

    public HelpScreen(int mode) {
        this.mode = mode;
        String str = "";
        this.iconIndex = -1;
        // An unlisted mode keeps the empty string, a textAlign of 0 (drawn centred, like 2) and an
        // iconIndex of -1 (no icon).
        switch (this.mode) {
            case 0:
                str = GameRes.gameInfo.getText();
                this.textAlign = 1;
                this.iconIndex = 7;
                break;
            case 1:
                str = TileGameScreen.strings[1];
                this.textAlign = 2;
                break;
            case 2:
                str = GameRes.menuTexts[0];
                this.textAlign = 2;
                break;
            case 6:
                str = TileGameScreen.strings[60];
                this.textAlign = 1;
                this.iconIndex = 0;
                break;
            case 7:
                str = TileGameScreen.strings[59];
                this.textAlign = 1;
                this.iconIndex = 1;
                break;
            case 8:
                str = this.rulesText;
                this.textAlign = 1;
                this.iconIndex = 7;
                break;
            case 24:
                str = "开发商名称:*示例工作室是台妹三缺一游戏的软件著作权人。*客服电话:000-00000000 *客服信箱:support *@mail.example ";
                this.textAlign = 2;
                this.iconIndex = 24;
                break;
            case 25:
                backToMenu = false;
                str = "确认返回主菜单吗？";
                this.textAlign = 2;
                this.iconIndex = 23;
                break;
        }
        // An empty string still yields one empty line, because wrapText always adds the final
        // buffer.
        this.lines = wrapText(str);
    }

    public final void drawScreen(Graphics graphics) {
        // Nothing is drawn until runGameLoop has started.
        if (!this.shown) {
            return;
        }
        GameRes.drawPanel(graphics, 0, 20, false, 4, 1);
        if (this.iconIndex != -1) {
            TileGameScreen.uiSprites[27].paintFrame(graphics, this.iconIndex, GameRes.originX + 60, GameRes.originY);
        }
        drawLines(graphics, this.lines);
        GameRes.drawSoftKeyBar(graphics);
        // Only mode 25 labels both soft keys; every other mode labels just the right one.
        if (this.mode == 25) {
            BaseScreen.setColor(graphics, 16777215);
            BaseScreen.drawText(graphics, "\u786e\u5b9a", GameRes.originX, GameRes.originY + 252 + 2);
            BaseScreen.drawText(graphics, "\u8fd4\u56de", (GameRes.originX + 240) - GameRes.softKeyWidth, GameRes.originY + 252 + 2);
            return;
        }
        BaseScreen.setColor(graphics, 16777215);
        BaseScreen.drawText(graphics, "\u8fd4\u56de", (GameRes.originX + 240) - GameRes.softKeyWidth, GameRes.originY + 252 + 2);
    }

    public static final String[] wrapText(String str) {
        String[] result = null;
        if (str != null) {
            StringBuffer s = new StringBuffer();
            Vector lineVector = new Vector();
            int length = str.length() - 1;
            int lineWidth = 0;
            int segStart = 0;

            for (int i = 0; i <= length; i++) {
                char ch = str.charAt(i);
                // A segment may end after any character at or above 256, so text without spaces
                // can wrap after each such character, as well as at the listed separators or the
                // last character.
                if (i == length || ch >= 256 || ch == '*' || ch == ' ' || ch == '-' || ch == ','
                        || ch == '.' || ch == '?' || ch == '!' || ch == ':' || ch == ';') {
                    // The separators '*' and ' ' are left out of the segment; a space is appended
                    // again below, while '*' is dropped.
                    int segEnd = (ch == '*' || ch == ' ') ? i : i + 1;
                    String seg = str.substring(segStart, segEnd);
                    int segWidth = BaseScreen.measureTextWidth(BaseScreen.getDefaultFont(), seg);
                    lineWidth += segWidth;

                    // If the segment would push the line past 138 pixels, the line so far is
                    // stored and the segment starts a new one; e.g. 120 + 30 = 150 starts a new
                    // line with a width of 30.
                    if (lineWidth > 138) {
                        lineWidth = segWidth;
                        lineVector.addElement(s.toString());
                        s.setLength(0);
                    }
                    s.append(seg);
                    if (ch == ' ') {
                        lineWidth += BaseScreen.defaultFont.charWidth(' ');
                        s.append(' ');
                    }
                    // '*' forces a line break, so "A*B" becomes the two lines "A" and "B".
                    if (ch == '*') {
                        lineWidth = 0;
                        lineVector.addElement(s.toString());
                        s.setLength(0);
                    }
                    segStart = i + 1;
                }
            }
            // The last partial line is always stored, so the result has at least one entry.
            lineVector.addElement(s.toString());
            s.setLength(0);

            int totalLines = lineVector.size();
            result = new String[totalLines];
            for (int j = 0; j < totalLines; j++) {
                result[j] = (String) lineVector.elementAt(j);
            }
        }
        return result;
    }

    public final void drawLines(Graphics g, String[] lines) {
        g.setFont(BaseScreen.defaultFont);
        BaseScreen.setColor(g, 16777215);
        if (this.mode == 2) {
            for (int i = 0; i < visibleLines; i++) {
                if (firstLine + i < lines.length) {
                    int x = (textAlign == 1) ? GameRes.originX + 48 : (BaseScreen.getScreenWidth() - BaseScreen.measureTextWidth(BaseScreen.getDefaultFont(), lines[firstLine + i])) / 2;
                    int y = GameRes.originY + 66 + i * lineHeight;
                    BaseScreen.drawText(g, lines[firstLine + i], x, y);
                }
            }
        } else {
            for (int i = 0; i < visibleLines; i++) {
                if (firstLine + i < lines.length) {
                    // The rewrite is stored back into the array, so later pages and redraws see
                    // the new text.
                    if (lines[firstLine + i].equals("[2468]")) {
                        lines[firstLine + i] = "[2846]";
                    }
                    int x = (textAlign == 1) ? GameRes.originX + 48 : (BaseScreen.getScreenWidth() - BaseScreen.measureTextWidth(BaseScreen.getDefaultFont(), lines[firstLine + i])) / 2;
                    int y = GameRes.originY + 66 + i * lineHeight;
                    BaseScreen.drawText(g, lines[firstLine + i], x + 6, y);
                }
            }
        }

        // Subtracting visibleLines from both sides, the up arrow appears only when firstLine is
        // above 1.
        if (firstLine + visibleLines > visibleLines + 1) {
            TileGameScreen.uiSprites[2].paintFrame(g, 19, GameRes.originX + 108, GameRes.originY + 42);
        }
        // The down arrow appears while lines remain below the current page.
        if (firstLine + visibleLines < this.lines.length) {
            TileGameScreen.uiSprites[2].paintFrame(g, 20, GameRes.originX + 108, GameRes.originY + 198);
        }
    }

    private void handleKey() {
        if (this.mode == 25) {
            if (BaseScreen.commandCode == -7) { // Right soft key (Back)
                backToMenu = true;
                this.finished = 1;
            } else if (BaseScreen.commandCode == -6) { // Left soft key (Confirm)
                backToMenu = true;
                try {
                    BaseScreen.showScreen(new MenuScreen(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (BaseScreen.commandCode == -7) { // Right soft key (Back)
            this.finished = 1;
        } else {
            switch (BaseScreen.keyAction) {
                case Canvas.UP:
                case Canvas.LEFT:
                    // With 8 lines per page, firstLine steps from 16 to 8, and then to 0; any
                    // value up to 8 goes straight to 0.
                    firstLine = firstLine > visibleLines ? firstLine - visibleLines : 0;
                    break;
                case Canvas.RIGHT:
                case Canvas.DOWN:
                    // It moves forward only if the next page starts inside the text: with 20 lines
                    // it goes 0, 8, 16 and then stays at 16.
                    firstLine = firstLine + visibleLines < lines.length ? firstLine + visibleLines : firstLine;
                    break;
                case Canvas.FIRE:
                    // FIRE waits through two more frames before closing.
                    BaseScreen.runFrame(500L);
                    BaseScreen.runFrame(300L);
                    this.finished = 1;
                    break;
            }
        }
        // Every handled key causes a redraw, even when nothing changed.
        refresh();
    }

    public final BaseScreen runGameLoop() throws Exception {
        if (this.mode == 25) {
            setLabels("确定", "返回");
        } else {
            setLabels(" ", "返回");
        }
        // Setting shown here lets drawScreen start painting; firstLine and finished are reset so
        // each run starts at the first page.
        this.shown = true;
        this.firstLine = 0;
        this.finished = 0;
        while (this.finished != 1) {
            BaseScreen.runFrame(100L);
            // An idle poll skips handleKey.
            if (BaseScreen.keyAction == 0 && BaseScreen.commandCode == 0) {
                continue;
            }
            handleKey();
        }
        return null;
    }
}
