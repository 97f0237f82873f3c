import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

/**
 * The start screen and the shared state of every screen: layout, the common drawing, the sheets
 * and sounds, the settings and the tables of both modes.
 */
public final class GameRes extends BaseScreen {
    public static int originX;
    public static int originY;
    public static int softKeyWidth;
    public static int fontHeight;

    /**
     * 0 digits (0-9, red 0-9, plus, minus), 1 speech words (0-31) and anger marks (32-36, levels
     * 0-4), 2 portrait parts.
     */
    public static SpriteSet[] effectSprites = new SpriteSet[3];
    public static final String[] effectNames = {"num", "word", "face"};
    public static final short[][][] effectRects = new short[3][][];

    public static boolean musicOn = false;
    public static boolean effectsOn = true;

    /**
     * Normal mode: room 1-4 and rounds 1-4. Each room row is {base, point value, start score per
     * round}; row 0 is unused. All are multiples of 100, the settlement's smallest count step.
     */
    public static int roomIndex = 1;
    public static int rounds = 1;
    public static final int[][] roomTable = {{0, 0, 0}, {100, 100, 1000}, {200, 100, 2000}, {300, 100, 3000}, {500, 200, 5000}};

    /**
     * Challenge mode: each stage row is {player points, opponent points, target}.
     */
    public static int stageIndex = 0;
    public static final int[][] stageTable = {{30, 30, 100}, {30, 50, 150}, {30, 80, 200}};
    public static int[] challengePoints = new int[4];
    public static int[] opponentOrder = new int[4];
    public static int opponentIndex = 3;
    public static boolean rowSelected = false;
    /**
     * The player's thinking time in 100 ms ticks, shown in seconds.
     */
    public static int timeLeft = 0;
    public static final int[][] levelScores = {{0, 100, 20}, {0, 200, 50}, {0, 300, 100}};

    /**
     * Per character: id, ready flag, one-short flag, unused, a flag read by the claim checks, and
     * a flag that makes a ready seat wary of winning on a discard.
     */
    public static final int[][] characterData = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 1, 0}, {2, 0, 0, 0, 0, 1}, {3, 0, 0, 0, 1, 1},
            {4, 0, 0, 0, 0, 0}, {5, 0, 0, 0, 1, 0}, {6, 0, 0, 0, 0, 1}, {7, 0, 0, 0, 1, 1}};
    /**
     * Two word frames per tile 0-36, then 37 a flower and 38-45 the calls.
     */
    public static final int[][] speechFrames = new int[46][2];
    public static final int[][] bubblePositions = {{90, 168}, {174, 108}, {90, 84}, {6, 108}};
    public static final int[][][] portraitFrames = new int[8][12][11];
    public static final int[][] portraitPositions = new int[11][2];
    public static int discardX = 108;
    public static int discardY = 120;

    public static String[] menuTexts;
    public static StringItem gameInfo;

    private ProgressBar progress;
    private SpriteSet loadingBar;

    /**
     * The start: opens the store and reads the settings and records, lays out, shows the intro and
     * then loads the strings, sounds and sheets through the loading bar.
     */
    public final BaseScreen runGameLoop() throws Exception {
        RecordStorage.openStore(512, "jms", null);
        setFlags(false, true);
        RecordScreen.load();
        updateLayout();
        // starts the frame clock, so the intro's first frame waits its full time
        BaseScreen.runFrame(100L);
        gameInfo = new StringItem(null, midlet.getAppProperty("MIDlet-Name") + " " + midlet.getAppProperty("MIDlet-Version") + "*"
                + midlet.getAppProperty("MIDlet-Vendor"));
        BaseScreen.showScreen(new IntroScreen());
        // 61 strings, 11 sound names and 11 sounds, then 33 interface and 3 effect sheets.
        progress = new ProgressBar(this, 119);
        loadingBar = SpriteSet.load("loading", ProgressBar.palette, null);
        TileGameScreen table = new TileGameScreen();
        table.initSprites(progress);
        table.loadStrings(progress);
        menuTexts = TileGameScreen.strings;
        table.loadSounds(progress);
        load(1, progress);
        progress.complete(null, null);
        return new MenuScreen(0);
    }

    public final void drawScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        if (progress == null) {
            return;
        }
        int x = originX + 36;
        int y = originY + 120;
        loadingBar.paintFrame(g, 0, x, y);
        g.setColor(16777215);
        g.drawRect(x + 2, y + 10, 163, 15);
        // the bar is 81 units of 2 px
        g.fillRect(x + 3, y + 11, progress.shown * 2, 14);
    }

    /**
     * Centres the 240-wide play area with the soft-key bar below it.
     */
    public static final void updateLayout() {
        fontHeight = defaultFont.getHeight();
        softKeyWidth = defaultFont.stringWidth("\u8fd4\u56de") + 4;
        originX = (getScreenWidth() - 240) / 2;
        originY = (getScreenHeight() - 252 - fontHeight - 4) / 2;
    }

    /**
     * Applies musicOn, silencing every sound when it is off. restore first reads both settings
     * back from the store, and store writes them.
     */
    public static final void setFlags(boolean store, boolean restore) {
        try {
            if (restore) {
                DataInputStream in = RecordStorage.openInput(0);
                // The first byte tells a saved block from the zeroed one of a new store.
                if (in.readBoolean()) {
                    musicOn = in.readBoolean();
                    effectsOn = in.readBoolean();
                }
                in.close();
            }
            ScreenHelper.setPaused(!musicOn);
            if (store) {
                DataOutputStream out = RecordStorage.openOutput(0);
                out.writeBoolean(true);
                out.writeBoolean(musicOn);
                out.writeBoolean(effectsOn);
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void loadSprite(SpriteSet[] sheets, int index, String name, short[][] rects, ProgressBar progress) throws Exception {
        sheets[index] = SpriteSet.load(name, rects, progress);
    }

    /**
     * Every stage (1 menus, 2 seats, 3 table, 4 claims, 5 results, 6 info pages, 7 fans) draws
     * from the shared sheets, so whatever of them and of the sounds has been released is loaded
     * again.
     */
    public static final void load(int stage, ProgressBar progress) throws Exception {
        for (int i = 0; i < SpriteData.spriteNames.length; i++) {
            if (TileGameScreen.uiSprites[i] == null) {
                loadSprite(TileGameScreen.uiSprites, i, SpriteData.spriteNames[i], SpriteData.spriteRects[i], progress);
            }
        }
        for (int i = 0; i < effectNames.length; i++) {
            if (effectSprites[i] == null) {
                loadSprite(effectSprites, i, effectNames[i], effectRects[i], progress);
            }
        }
        for (int i = 0; i < TileGameScreen.sounds.length; i++) {
            if (TileGameScreen.sounds[i] == null) {
                TileGameScreen.sounds = RecordStorage.loadSounds("mid", progress);
                break;
            }
        }
    }

    /**
     * An index of -1 releases every sheet; releaseEffectSprites does the same for the effect
     * sheets and releaseSounds for the sounds.
     */
    public static final void releaseSprites(int index) {
        release(TileGameScreen.uiSprites, index);
    }

    public static final void releaseEffectSprites(int index) {
        release(effectSprites, index);
    }

    public static final void releaseSounds(int index) {
        release(TileGameScreen.sounds, index);
    }

    private static void release(Object[] items, int index) {
        for (int i = 0; i < items.length; i++) {
            if (index == -1 || index == i) {
                items[i] = null;
            }
        }
    }

    public static final void release() {
        releaseSprites(-1);
        releaseEffectSprites(-1);
        releaseSounds(-1);
    }

    public static final void drawSoftKeyBar(Graphics g) {
        setClipToScreen(g);
        g.setColor(0);
        g.fillRect(originX, originY + 252, 240, fontHeight + 4);
    }

    /**
     * The backdrop of the full-screen pages.
     */
    public static final void drawPanel(Graphics g) {
        setClipToScreen(g);
        g.setColor(7224);
        g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
        TileGameScreen.uiSprites[0].paintFrame(g, 0, originX, originY);
    }

    /**
     * The backdrop with a framed box of 36 px rows (at most four), moved right by x and down
     * by y; shaded darkens the box and border draws an outline that many pixels wide.
     */
    public static final void drawPanel(Graphics g, int x, int rows, boolean shaded, int y, int border) {
        drawPanel(g);
        int height = 48 + 36 * Math.min(rows, 4);
        drawTiled(g, TileGameScreen.uiSprites[1], 0, originX + 24 + x, originY + 30 + y, 192, height);
        if (shaded) {
            g.setColor(0);
            g.fillRect(originX + 24 + x, originY + 30 + y, 192, height);
        }
        g.setColor(16777215);
        for (int i = 0; i < border; i++) {
            g.drawRect(originX + 24 + x + i, originY + 30 + y + i, 191 - 2 * i, height - 1 - 2 * i);
        }
    }

    /**
     * The team-select backdrop; the tiles shift every other frame.
     */
    public static final void drawBackground(Graphics g, int frame) {
        drawPanel(g);
        for (int i = 0; i < 6; i++) {
            TileGameScreen.uiSprites[1].paintFrame(g, 14 + (frame / 2 + i) % 2, originX - 12 + 48 * i, originY + 114);
        }
    }

    public static final void drawUpperFrame(Graphics g) {
        for (int i = 0; i < 11; i++) {
            TileGameScreen.uiSprites[15].paintFrame(g, 1, originX - 12 + 24 * i, originY - 12);
        }
    }

    public static final void drawLowerFrame(Graphics g) {
        for (int i = 0; i < 11; i++) {
            TileGameScreen.uiSprites[15].paintFrame(g, 7, originX - 12 + 24 * i, originY + 228);
        }
    }

    /**
     * The phone's time as hh:mm in the status bar.
     */
    public static final void drawClock(Graphics g) {
        long minutes = System.currentTimeMillis() / 60000L;
        int hour = (int) (minutes / 60L % 24L);
        int minute = (int) (minutes % 60L);
        g.setColor(16777215);
        drawText(g, "" + hour / 10 + hour % 10 + ":" + minute / 10 + minute % 10, originX + 108, originY - 10);
    }

    public static final void drawTableCloth(Graphics g) {
        g.setColor(1467700);
        g.fillRect(originX - 12, originY + 30, 264, 60);
    }

    public static final void drawWinScreen(Graphics g) {
        drawPanel(g);
        TileGameScreen.uiSprites[18].paintFrame(g, 0, originX + 48, originY + 6);
    }

    /**
     * The final scores, or the challenge points in challenge mode.
     */
    public static final void drawWinText(Graphics g) {
        int[] scores = {MatchState.score0, MatchState.score1, MatchState.score2, MatchState.score3};
        g.setColor(16777215);
        for (int i = 0; i < 4; i++) {
            drawText(g, String.valueOf(i + 1), originX + 48, originY + 72 + i * 24);
            TileGameScreen.drawNumber(g, SelectScreen.getMode() == 1 ? challengePoints[i] : scores[i], 72, 66 + i * 24, 4);
        }
    }

    /**
     * kind 1 drops the won sign from the top; 0 the lost one.
     */
    public static final void drawResultBanner(Graphics g, int kind, int frame) {
        TileGameScreen.uiSprites[18].paintFrame(g, kind == 1 ? 0 : 1, originX + 48, originY + 6 * Math.min(frame, 16));
        g.setColor(16776960);
        drawText(g, kind == 1 ? "\u6311\u6218\u6210\u529f" : "\u6311\u6218\u5931\u8d25", originX + 96, originY + 6 * Math.min(frame, 16) + 54);
    }

    /**
     * The ending backdrop, dark for a lost match (kind 0), gold for a won one (kind 1), with the
     * sign rising as the frame grows.
     */
    public static final void drawResultScene(Graphics g, int frame, int kind) {
        setClipToScreen(g);
        g.setColor(kind == 1 ? 12887376 : 2105376);
        g.fillRect(originX - 12, originY - 12, 264, 264);
        TileGameScreen.uiSprites[18].paintFrame(g, 2, originX + 96, originY + 252 - 3 * Math.min(frame, 46));
    }

    static {
        short[][] digits = new short[22][];
        for (int i = 0; i < 22; i++) {
            digits[i] = new short[]{12, 12, (short) (12 * i), 0};
        }
        effectRects[0] = digits;
        short[][] words = new short[37][];
        for (int i = 0; i < 32; i++) {
            words[i] = new short[]{30, 12, (short) (30 * (i % 8)), (short) (12 * (i / 8))};
        }
        for (int i = 32; i < 37; i++) {
            words[i] = new short[]{18, 18, (short) (18 * (i - 32)), 48};
        }
        effectRects[1] = words;
        short[][] parts = new short[32][];
        for (int i = 0; i < 32; i++) {
            parts[i] = new short[]{24, 24, (short) (24 * (i % 8)), (short) (24 * (i / 8))};
        }
        effectRects[2] = parts;
        // Words 0-8 are the ranks, 9-11 the suits, 12-18 the honours, 19-31 the calls.
        for (int tile = 0; tile < 37; tile++) {
            if (tile < 30) {
                speechFrames[tile][0] = tile % 10 % 9;
                speechFrames[tile][1] = 9 + tile / 10;
            } else {
                speechFrames[tile][0] = 12 + tile - 30;
                speechFrames[tile][1] = 31;
            }
        }
        for (int i = 37; i < 46; i++) {
            speechFrames[i][0] = 19 + (i - 37) % 12;
            speechFrames[i][1] = 20 + (i - 37) % 11;
        }
        // Parts 1-10 make a 72 px face of 3 x 3 pieces with the mouth over the middle; part 0 is
        // not drawn. Each character has its own base pieces and each expression its mouth.
        for (int i = 1; i < 11; i++) {
            portraitPositions[i][0] = 54 + (i < 10 ? (i - 1) % 3 * 24 : 24);
            portraitPositions[i][1] = 84 + (i < 10 ? (i - 1) / 3 * 24 : 36);
        }
        for (int c = 0; c < 8; c++) {
            for (int e = 0; e < 12; e++) {
                for (int i = 1; i < 11; i++) {
                    portraitFrames[c][e][i] = i < 10 ? (c * 9 + i - 1) % 20 : 20 + e;
                }
            }
        }
    }
}
