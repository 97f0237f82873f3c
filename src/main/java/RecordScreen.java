import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Records screen: mode 1 shows the lifetime statistics of normal mode, mode 0 the challenge
 * records. It is shown nested and returns null on any key but up and down, which page the list.
 * The statics keep the records in the data block of the "jms" store, from byte 16: the 25 Stats
 * counts in field order, defeatedCharacters[8], then per stage tries, clears and best fan total.
 */
public final class RecordScreen extends BaseScreen {
    public static final int STAGES = GameRes.stageTable.length;
    public static int[] tries = new int[STAGES];
    public static int[] cleared = new int[STAGES];
    public static int[] bestFan = new int[STAGES];

    /** Set by prepare when a new stage starts, cleared when setChallenge counts the try. */
    private static boolean freshStage;

    private static final String[] LABELS = { "胜场", "负场", "和牌", "自摸", "放炮", "最高番数", "最多连庄",
            "天胡", "天听", "地听", "大四喜", "小四喜", "大三元", "小三元", "五暗刻", "四暗刻", "三暗刻", "碰碰胡",
            "清一色", "混一色", "平胡", "海底捞月", "半求人", "全求人", "门清" };

    private final int mode;
    private String[] left;
    private String[] right;
    private int page;
    private int rows;

    public RecordScreen(int mode) {
        this.mode = mode;
        int count;
        if (mode == 1) {
            int[] v = values();
            count = v.length + 8;
            left = new String[count];
            right = new String[count];
            for (int i = 0; i < count; i++) {
                left[i] = i < v.length ? LABELS[i] : "击败对手" + (i - v.length + 1);
                right[i] = String.valueOf(i < v.length ? v[i] : Stats.defeatedCharacters[i - v.length]);
            }
        } else {
            count = STAGES + 1;
            left = new String[count];
            right = new String[count];
            left[0] = "最近挑战";
            right[0] = ChallengeStats.totalFan + "番 " + ChallengeStats.roundsPlayed + "圈";
            for (int s = 0; s < STAGES; s++) {
                left[s + 1] = "第" + (s + 1) + "关";
                right[s + 1] = "挑战" + tries[s] + " 过关" + cleared[s] + " 最高" + bestFan[s] + "番";
            }
        }
        // One row goes to the title; the rest of the 252 px play area holds the list.
        rows = Math.max(1, 240 / (BaseScreen.defaultFont.getHeight() + 2) - 1);
    }

    public final BaseScreen runGameLoop() throws Exception {
        super.backgroundColor = 0;
        // state 0 (the application ending) stops the frames and closes the screen
        while (BaseScreen.runFrame(100L)) {
            if (BaseScreen.keyAction == Canvas.UP) {
                page = Math.max(0, page - 1);
            } else if (BaseScreen.keyAction == Canvas.DOWN) {
                page = Math.min((left.length - 1) / rows, page + 1);
            } else if (BaseScreen.keyAction != 0 || BaseScreen.commandCode != 0) {
                clearKeyState();
                return null;
            }
            clearKeyState();
        }
        return null;
    }

    public final void drawScreen(Graphics g) {
        int x = GameRes.originX;
        int y = GameRes.originY;
        int lh = g.getFont().getHeight() + 2;
        g.setColor(0x202838);
        g.fillRect(x, y, 240, 252);
        g.setColor(0xFFFFFF);
        g.drawString((mode == 1 ? "普通模式记录 " : "挑战模式记录 ") + (page + 1) + "/" + ((left.length - 1) / rows + 1),
                x + 120, y + 4, Graphics.HCENTER | Graphics.TOP);
        for (int i = 0; i < rows && page * rows + i < left.length; i++) {
            int n = page * rows + i;
            g.drawString(left[n], x + 12, y + 6 + lh * (i + 1), Graphics.TOP | Graphics.LEFT);
            g.drawString(right[n], x + 228, y + 6 + lh * (i + 1), Graphics.TOP | Graphics.RIGHT);
        }
        GameRes.drawSoftKeyBar(g);
        BaseScreen.setColor(g, 0xFFFFFF);
        BaseScreen.drawText(g, "返回", x + 240 - GameRes.softKeyWidth, y + 252 + 2);
    }

    /** The Stats counts in stored order, matching LABELS. */
    private static int[] values() {
        return new int[] { Stats.wins, Stats.losses, Stats.handsWon, Stats.selfDrawn, Stats.dealIns, Stats.maxFan,
                Stats.maxDealerStreak, Stats.heavenlyHands, Stats.immediateReadyWins, Stats.earlyReadyWins,
                Stats.bigFourWinds, Stats.smallFourWinds, Stats.bigThreeDragons, Stats.smallThreeDragons,
                Stats.fiveConcealedPungs, Stats.fourConcealedPungs, Stats.threeConcealedPungs, Stats.allPungs,
                Stats.pureFlush, Stats.mixedFlush, Stats.allChows, Stats.lastTileWins, Stats.fullyMeldedSelfDrawn,
                Stats.fullyMelded, Stats.concealedHands };
    }

    private static void apply(int[] v) {
        Stats.wins = v[0]; Stats.losses = v[1]; Stats.handsWon = v[2]; Stats.selfDrawn = v[3];
        Stats.dealIns = v[4]; Stats.maxFan = v[5]; Stats.maxDealerStreak = v[6]; Stats.heavenlyHands = v[7];
        Stats.immediateReadyWins = v[8]; Stats.earlyReadyWins = v[9]; Stats.bigFourWinds = v[10];
        Stats.smallFourWinds = v[11]; Stats.bigThreeDragons = v[12]; Stats.smallThreeDragons = v[13];
        Stats.fiveConcealedPungs = v[14]; Stats.fourConcealedPungs = v[15]; Stats.threeConcealedPungs = v[16];
        Stats.allPungs = v[17]; Stats.pureFlush = v[18]; Stats.mixedFlush = v[19]; Stats.allChows = v[20];
        Stats.lastTileWins = v[21]; Stats.fullyMeldedSelfDrawn = v[22]; Stats.fullyMelded = v[23];
        Stats.concealedHands = v[24];
    }

    /**
     * Stores the records as they stand: ended is false as a match or challenge starts and true as
     * one ends.
     */
    public static final void save(boolean ended) {
        try {
            DataOutputStream out = RecordStorage.openOutput(16);
            int[] v = values();
            for (int i = 0; i < v.length; i++) {
                out.writeInt(v[i]);
            }
            for (int i = 0; i < 8; i++) {
                out.writeInt(Stats.defeatedCharacters[i]);
            }
            for (int s = 0; s < STAGES; s++) {
                out.writeInt(tries[s]);
                out.writeInt(cleared[s]);
                out.writeInt(bestFan[s]);
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads the records written by save. A short or missing block leaves them as they are. */
    public static final void load() {
        try {
            DataInputStream in = RecordStorage.openInput(16);
            int[] v = new int[25];
            for (int i = 0; i < v.length; i++) {
                v[i] = in.readInt();
            }
            int[] d = new int[8];
            for (int i = 0; i < 8; i++) {
                d[i] = in.readInt();
            }
            int[][] c = new int[3][STAGES];
            for (int s = 0; s < STAGES; s++) {
                c[0][s] = in.readInt();
                c[1][s] = in.readInt();
                c[2][s] = in.readInt();
            }
            in.close();
            apply(v);
            Stats.defeatedCharacters = d;
            tries = c[0];
            cleared = c[1];
            bestFan = c[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Start of a challenge hand: a newly chosen stage starts fresh totals. */
    public static final void prepare() {
        if (GameRes.rowSelected) {
            GameRes.rowSelected = false;
            ChallengeStats.totalFan = 0;
            ChallengeStats.roundsPlayed = 0;
            freshStage = true;
        }
    }

    /** Marks a challenge under way; its first hand counts (and stores) a try of the stage. */
    public static final void setChallenge(boolean on) {
        ChallengeStats.active = on;
        if (on && freshStage) {
            freshStage = false;
            tries[GameRes.stageIndex]++;
            save(false);
        }
    }

    /** End of a challenge: counts a clear when won, keeps the best fan total, and stores them. */
    public static final void recordChallenge(boolean won) {
        ChallengeStats.active = false;
        int s = GameRes.stageIndex;
        if (won) {
            cleared[s]++;
        }
        if (ChallengeStats.totalFan > bestFan[s]) {
            bestFan[s] = ChallengeStats.totalFan;
        }
        save(true);
    }
}
