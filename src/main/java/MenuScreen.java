import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Text menus. Mode 0 is the main menu, mode 1 the help list opened from it (nested), and mode 6
 * the in-game menu painted over the table. Items are identified by ids: a help item's id is the
 * HelpScreen mode it opens, and 23 leaves the match. chosenId is the id the menu closed on.
 */
public final class MenuScreen extends BaseScreen {
    /** Set on resume; a PauseScreen clears it. */
    public static boolean paused;
    /** The id of the item the menu closed on, -1 while open. */
    public int chosenId = -1;
    private int mode;
    private int cursor;
    private int[] ids;
    private String[] names;
    private BaseScreen nextScreen;

    private static final int[] MAIN_IDS = {10, 11, 12, 13, 14, 15, 16, 17, 18};
    private static final String[] MAIN_NAMES = {"开始游戏", "挑战模式", "普通战绩", "挑战战绩", "游戏帮助",
            "音乐 ", "特效 ", "更多游戏", "退出游戏"};
    private static final int[] HELP_IDS = {1, 8, 6, 7, 2, 0, 24};
    private static final String[] HELP_NAMES = {"游戏说明", "操作说明", "普通模式说明", "挑战模式说明", "游戏简介",
            "关于游戏", "客服信息"};
    private static final int[] GAME_IDS = {20, 8, 23};
    private static final String[] GAME_NAMES = {"继续游戏", "游戏帮助", "返回主菜单"};

    public MenuScreen(int mode) {
        this.mode = mode;
        if (mode == 6) {
            ids = GAME_IDS;
            names = GAME_NAMES;
            // the table stays beneath, unfilled
            previousScreen = BaseScreen.currentScreen;
            backgroundColor = -1;
        } else {
            ids = mode == 1 ? HELP_IDS : MAIN_IDS;
            names = mode == 1 ? HELP_NAMES : MAIN_NAMES;
        }
    }

    /** State 2 (hidden) stops the sound; state 1 (shown again) requests the pause screen. */
    public final void stateChanged() {
        if (BaseScreen.getState() == 2) {
            ScreenHelper.stopCurrent();
        } else if (BaseScreen.getState() == 1) {
            paused = true;
        }
    }

    /**
     * Runs until an item closes the menu. Returns a SelectScreen for the two game modes, otherwise
     * null (the help list and the in-game menu are nested).
     */
    public final BaseScreen runGameLoop() throws Exception {
        setLabels("确定", "返回");
        if (mode == 0) {
            playMusic();
        }
        while (chosenId < 0 && BaseScreen.runFrame(100L)) {
            if (paused) {
                PauseScreen.running = true;
                BaseScreen.showScreen(new PauseScreen(true));
            }
            int code = BaseScreen.commandCode;
            int action = BaseScreen.keyAction;
            clearKeyState();
            if (code == -7) {
                // back: the main menu asks to exit, the help list closes, the in-game menu resumes
                choose(mode == 0 ? 18 : mode == 1 ? 14 : 20);
            } else if (code == -6 || action == Canvas.FIRE) {
                choose(ids[cursor]);
            } else if (action == Canvas.UP) {
                cursor = (cursor + ids.length - 1) % ids.length;
            } else if (action == Canvas.DOWN) {
                cursor = (cursor + 1) % ids.length;
            }
        }
        return nextScreen;
    }

    private void choose(int id) throws Exception {
        switch (id) {
            case 10:
            case 11:
                ScreenHelper.stopCurrent();
                nextScreen = new SelectScreen(id - 10);
                chosenId = id;
                break;
            case 12:
            case 13:
                BaseScreen.showScreen(new RecordScreen(13 - id));
                break;
            case 14:
                if (mode == 1) {
                    chosenId = id;
                } else {
                    BaseScreen.showScreen(new MenuScreen(1));
                }
                break;
            case 15:
                GameRes.musicOn = !GameRes.musicOn;
                GameRes.setFlags(true, false);
                if (GameRes.musicOn) {
                    playMusic();
                } else {
                    ScreenHelper.stopCurrent();
                }
                break;
            case 16:
                GameRes.effectsOn = !GameRes.effectsOn;
                GameRes.setFlags(true, false);
                break;
            case 17:
            case 18:
                // "no" returns null and the menu stays
                BaseScreen.showScreen(new ExitScreen(id - 9));
                break;
            case 20:
                chosenId = id;
                break;
            case 23:
                // The confirm opens the main menu nested inside the prompt, so the prompt returns
                // here only on "back" (menu stays open) or when the application is ending.
                BaseScreen.showScreen(new HelpScreen(25));
                if (BaseScreen.getState() == 0) {
                    chosenId = id;
                }
                break;
            default:
                BaseScreen.showScreen(new HelpScreen(id));
                break;
        }
    }

    private static void playMusic() {
        if (GameRes.musicOn) {
            TileGameScreen.sounds[0].play(0);
        }
    }

    public final void drawScreen(Graphics g) {
        int x = GameRes.originX;
        int y = GameRes.originY + 126 - ids.length * 12;
        if (mode == 6) {
            g.setColor(0x202020);
            g.fillRect(x + 50, y - 8, 140, ids.length * 24 + 14);
        } else {
            GameRes.drawPanel(g);
        }
        for (int i = 0; i < ids.length; i++) {
            String s = names[i];
            if (ids[i] == 15 || ids[i] == 16) {
                s += (ids[i] == 15 ? GameRes.musicOn : GameRes.effectsOn) ? "开" : "关";
            }
            if (i == cursor) {
                g.setColor(0xc04000);
                g.fillRect(x + 60, y + i * 24, 120, 22);
            }
            g.setColor(i == cursor ? 0xffff00 : 0xffffff);
            g.drawString(s, x + 120, y + i * 24 + (22 - GameRes.fontHeight) / 2, Graphics.HCENTER | Graphics.TOP);
        }
        GameRes.drawSoftKeyBar(g);
        BaseScreen.setColor(g, 0xffffff);
        BaseScreen.drawText(g, "确定", x, GameRes.originY + 252 + 2);
        BaseScreen.drawText(g, "返回", x + 240 - GameRes.softKeyWidth, GameRes.originY + 252 + 2);
    }
}
