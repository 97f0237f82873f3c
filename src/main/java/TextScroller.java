import javax.microedition.lcdui.Graphics;

public final class TextScroller
extends BaseScreen {
    public static int scrollStep;
    public static int lineStart;
    public static int lineEnd;
    public static int leftEdge;
    public static int textX;
    public static int baseY;
    public static int areaWidth;
    public static int remainder;
    public static String text;

    /**
     * step is the number of pixels the text moves left per draw call.
     */
    public TextScroller(int step) {
        scrollStep = step;
    }

    /**
     * startX is the right edge and leftX the left edge of the scroll area, with text entering from
     * the right. lineEnd stops at the first character that would not fit in available.
     */
    public static final void setText(String newText, int startX, int leftX, int y) {
        int available = 0;
        text = newText;
        textX = startX + scrollStep;
        baseY = y;
        leftEdge = leftX;
        areaWidth = startX - leftX;
        // This works out to -scrollStep, so at first no characters fit and they appear one by one
        // as remainder grows by step each frame.
        available = areaWidth - (startX + scrollStep - leftX);
        lineEnd = 0;
        lineStart = 0;
        int i = 0;
        while (i <= text.length()) {
            if (i == text.length() || BaseScreen.defaultFont.stringWidth(text.substring(lineStart, i + 1)) > available) {
                lineEnd = i;
                break;
            }
            ++i;
        }
        remainder = available - BaseScreen.defaultFont.stringWidth(text.substring(lineStart, lineEnd));
    }

    public static final void draw(Graphics graphics) {
        textX -= scrollStep;
        remainder += scrollStep;
        // reveal characters on the right as space frees up
        while (lineEnd != text.length() && remainder >= BaseScreen.defaultFont.stringWidth(text.substring(lineEnd, lineEnd + 1))) {
            remainder -= BaseScreen.defaultFont.stringWidth(text.substring(lineEnd, lineEnd + 1));
            ++lineEnd;
        }
        // drop characters that have left the area on the left; an empty text has none to drop
        while (textX < leftEdge && text.length() > 0) {
            // A single character left on screen is allowed to scroll out before the cycle
            // restarts.
            if (lineStart + 1 != text.length()) {
                textX += BaseScreen.defaultFont.stringWidth(text.substring(lineStart, lineStart + 1));
                ++lineStart;
                continue;
            }
            // the whole text has scrolled out: start again from the right
            lineStart = 0;
            lineEnd = 1;
            remainder = 0;
            textX = leftEdge + areaWidth - BaseScreen.defaultFont.stringWidth(text.substring(lineStart, lineEnd));
            break;
        }
        if (text != null) {
            BaseScreen.drawText(graphics, text.substring(lineStart, lineEnd), GameRes.originX + textX, GameRes.originY + baseY);
        }
    }
}
