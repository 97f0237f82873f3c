/*
 * Runs a team-selection screen: eight characters sit on a carousel and the player may pick up to
 * three. Starting a battle fills a four-member team at random and switches to TileGameScreen.
 * runGameLoop animates any pending slide over five frames, advances one frame, and then
 * handleInput sets the flags that the next pass acts on. drawCarousel paints from the same fields.
 * teamSlots and teamData are static, so the chosen team outlives this screen and getTeamData
 * returns it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TeamSelectScreen extends BaseScreen
{

    /**
     * slideStep becomes 84 / 5 = 16 and slideOffset becomes -(84 + 12) = -96. centerSlot is (0 - 2
     * + 8) % 8 = 6 for focus 0. cursorSlot 0 to 7 points at characters; 8 starts the battle and 9
     * exits, as handleInput treats them.
     */
    public TeamSelectScreen()
        throws Exception
    {
        cardIds = new int[3];
        slideDirection = 0;
        selectedCount = 0;
        focusIndex = 0;
        sliding = false;
        selected = new boolean[] {
            false, false, false, false, false, false, false, false
        };
        battleStarted = false;
        exitRequested = false;
        cursorSlot = 0;
        slotCount = 8;
        slideFrame = 0;
        slideStep = 0;
        slotSpacing = 84;
        slideOffset = 0;
        hintText = " ";
        messageY = 222;
        pauseScreen = new PauseScreen(false);
        loadCardIds();
        slideStep = slotSpacing / 5;
        slideOffset = -(slotSpacing + 12);
        centerSlot = ((focusIndex - 2) + 8) % 8;
    }

    /**
     * Exceptions from the carousel are swallowed so the soft-key bar and its two labels still
     * appear. When drawing succeeds, the bar is drawn twice. The labels sit at both ends of a
     * 240-pixel area, 252 pixels below originY.
     */
    public final void drawScreen(Graphics g)
    {
        try
        {
            drawCarousel(g, focusIndex, slideDirection, sliding, frameCounter);
            GameRes.drawSoftKeyBar(g);
        }
        catch(Exception ignored) { }
        g.setColor(0xff00);
        GameRes.drawSoftKeyBar(g);
        BaseScreen.setColor(g, 0xffffff);
        BaseScreen.drawText(g, "\u5f00\u6218", GameRes.originX, GameRes.originY + 252 + 2);
        BaseScreen.drawText(g, "\u8FD4\u56DE", (GameRes.originX + 240) - GameRes.softKeyWidth, GameRes.originY + 252 + 2);
    }

    /**
     * Soft keys come first: -6 starts the battle with the current picks and -7 requests exit. Game
     * actions follow: LEFT and RIGHT start a slide, UP and DOWN move between carousel and buttons,
     * and FIRE toggles a pick or presses a button. Input is cleared at the end so each key acts
     * once.
     */
    private void handleInput()
        throws Exception
    {
        if(BaseScreen.commandCode == -6 || BaseScreen.commandCode == -7)
        {
            if(BaseScreen.commandCode == -6)
            {
                assignTeams(selectedCount);
                frameCounter = 0;
                ScreenHelper.stopCurrent();
                battleStarted = true;
            } else
            if(BaseScreen.commandCode == -7)
                exitRequested = true;
            clearKeyState();
        }
        switch(BaseScreen.keyAction)
        {
        default:
            break;

        // Sets up a slide toward the right: sprites move +16 pixels a frame and the incoming
        // character enters at offset -84 - 36 = -120. centerSlot is the character two places
        // before focus, and the cursor wraps, for example from 0 to 7.
        case Canvas.LEFT:
            if(!sliding)
            {
                slideStep = slotSpacing / 5;
                slideOffset = -slotSpacing - 36;
                centerSlot = ((focusIndex - 2) + 8) % 8;
                cursorSlot--;
                cursorSlot = (cursorSlot + slotCount) % slotCount;
                frameCounter = 0;
                sliding = true;
                slideDirection = 1;
            }
            break;

        // Mirrors LEFT: the step is -16, the incoming character starts at offset 240 two places
        // after focus, and the cursor wraps from 7 to 0.
        case Canvas.RIGHT:
            if(!sliding)
            {
                slideStep = -(slotSpacing / 5);
                slideOffset = 240;
                centerSlot = (focusIndex + 2) % 8;
                cursorSlot++;
                cursorSlot %= slotCount;
                frameCounter = 0;
                sliding = true;
                slideDirection = -1;
            }
            break;

        // From any character the cursor jumps to 9. From 9 it moves to 8, and from 8 it returns to
        // the focused character, because 8 - 1 = 7 selects that case.
        case Canvas.DOWN:
            if(cursorSlot < 8)
            {
                cursorSlot = 9;
                break;
            }
            if(cursorSlot - 1 == 7)
                cursorSlot = focusIndex;
            else
                cursorSlot = (cursorSlot - 1) % 10;
            break;

        // From any character the cursor jumps to 8. From 8 it moves to 9 ((8 + 1) % 10), and from
        // 9 it returns to the focused character, because 9 + 1 = 10 selects that case.
        case Canvas.UP:
            if(cursorSlot < 8)
            {
                cursorSlot = 8;
                break;
            }
            if(cursorSlot + 1 == 10)
                cursorSlot = focusIndex;
            else
                cursorSlot = (cursorSlot + 1) % 10;
            break;

        // Ignored while sliding. Picks are kept in teamSlots[1..selectedCount], with selectedCount
        // rising before each new entry is stored.
        case Canvas.FIRE:
            clearKeyState();
            if(sliding)
                break;
            if(cursorSlot >= 0 && cursorSlot <= 7)
            {
                // Below three picks a character toggles either way. At three, only removal is
                // allowed and a fourth pick shows hint string 22 instead.
                if(selectedCount < 3)
                {
                    if(selected[cursorSlot])
                    {
                        selected[cursorSlot] = false;
                        // keep the remaining picks packed at the front
                        for(int slot = 1; slot < selectedCount; slot++)
                            if(teamSlots[slot] == cursorSlot)
                                teamSlots[slot] = teamSlots[selectedCount];
                        // For picks [0,2,5,7], removing 5 copies 7 into index 2. Clearing the last
                        // index then gives [0,2,7,-1] with count 2.
                        teamSlots[selectedCount] = -1;
                        selectedCount--;
                    } else
                    {
                        selected[cursorSlot] = true;
                        selectedCount++;
                        teamSlots[selectedCount] = cursorSlot;
                    }
                } else
                if(selected[cursorSlot])
                {
                    selected[cursorSlot] = false;
                    // keep the remaining picks packed at the front
                    for(int slot = 1; slot < selectedCount; slot++)
                        if(teamSlots[slot] == cursorSlot)
                            teamSlots[slot] = teamSlots[selectedCount];
                    teamSlots[selectedCount] = -1;
                    selectedCount--;
                } else
                {
                    hintText = TileGameScreen.strings[22];
                    TextScroller.setText(hintText, 252, -12, messageY);
                }
            } else
            if(cursorSlot == 8)
            {
                assignTeams(selectedCount);
                frameCounter = 0;
                ScreenHelper.stopCurrent();
                battleStarted = true;
            } else
            if(cursorSlot == 9)
                exitRequested = true;
            break;
        }
        clearKeyState();
    }

    /**
     * Plays sound 9, sets the labels and shows the intro text, then loops until a branch returns
     * the next screen. Whenever pauseRequested is set, pauseScreen runs nested through showScreen
     * at the top of a pass.
     */
    public final BaseScreen runGameLoop()
        throws Exception
    {
        TileGameScreen.sounds[9].play(0);
        setLabels("\u5f00\u6218", "\u8FD4\u56DE");
        messageBox = new TextScroller(4);
        String message = TileGameScreen.strings[14];
        TextScroller.setText(message, 252, -12, messageY);
        do
        {
            if(pauseRequested)
            {
                PauseScreen.running = true;
                BaseScreen.showScreen(pauseScreen);
            }
            if(battleStarted)
            {
                // A record is saved only in mode 0. The old sprites and sounds are released before
                // the team's character sprites and resource set 3 load, then a fresh
                // TileGameScreen starts with gameState 0.
                if(SelectScreen.mode == 0)
                    RecordScreen.save(false);
                ScreenHelper.stopCurrent();
                GameRes.timeLeft = 0;
                GameRes.releaseSprites(-1);
                GameRes.releaseSounds(-1);
                TileGameScreen.releaseCharacterSprites(-1);
                TileGameScreen.loadCharacterSprites(teamData, 2, null);
                GameRes.load(3, null);
                TileGameScreen.gameState = 0;
                return new TileGameScreen();
            }
            if(exitRequested)
            {
                ScreenHelper.stopCurrent();
                // Returns to SelectScreen in the same mode. For a mode other than 0 or 1 the loop
                // simply continues.
                GameRes.load(1, null);
                if(SelectScreen.mode == 0)
                    return new SelectScreen(0);
                if(SelectScreen.mode == 1)
                    return new SelectScreen(1);
            }
            if(sliding)
            {
                frameCounter = 0;
                // Five 100 ms frames with slideFrame 0 to 4 shift every portrait by slideStep per
                // frame, up to 4 * 16 = 64 pixels. Afterwards focus moves by one, the new
                // character's text (strings 14 + focus, or a fixed text for character 6) is shown,
                // and the cursor follows focus.
                for(int i = 0; i <= 4; i++)
                {
                    BaseScreen.runFrame(100L);
                    frameCounter++;
                    slideFrame++;
                }

                slideFrame = 0;
                if(slideDirection == 1)
                {
                    focusIndex--;
                    // Adding 8 before the modulo keeps the result non-negative, since % of a
                    // negative int is negative; focus 0 becomes 7.
                    focusIndex += 8;
                    focusIndex %= 8;
                    centerSlot = ((focusIndex - 2) + 8) % 8;
                    message = TileGameScreen.strings[14 + focusIndex];
                    if(focusIndex == 6)
                        message = "\u95ea\u4eae\u5927\u59d0\u5927: \u95ea\u5149\u578b, \u89c6\u8d22\u5982\u547d, \u5f62\u8c61\u4e0d\u91cd\u8981, \u653e\u67aa\u8001\u5a18\u5c31\u8ddf\u4f60\u62fc\u5566!";
                    TextScroller.setText(message, 252, -12, messageY);
                    cursorSlot = focusIndex;
                } else
                if(slideDirection == -1)
                {
                    focusIndex++;
                    focusIndex %= 8;
                    centerSlot = (focusIndex + 2) % 8;
                    message = TileGameScreen.strings[14 + focusIndex];
                    if(focusIndex == 6)
                        message = "\u95ea\u4eae\u5927\u59d0\u5927: \u95ea\u5149\u578b, \u89c6\u8d22\u5982\u547d, \u5f62\u8c61\u4e0d\u91cd\u8981, \u653e\u67aa\u8001\u5a18\u5c31\u8ddf\u4f60\u62fc\u5566!";
                    TextScroller.setText(message, 252, -12, messageY);
                    cursorSlot = focusIndex;
                }
                sliding = false;
            }
            // An ordinary pass draws one 100 ms frame and then reads input.
            BaseScreen.runFrame(100L);
            frameCounter++;
            handleInput();
        } while(true);
    }

    /**
     * Paints back to front: background and frames, then decorations that switch frames every two
     * ticks (frame % 4 < 2). Next come the incoming, left, focused and right portraits with
     * markers on picked ones, then the bottom panel, button row, cursor and scrolling text. Every
     * portrait adds slideStep * slideFrame so the row moves together.
     */
    public final void drawCarousel(Graphics g, int idx, int dir, boolean animate, int frame)
        throws Exception
    {
        GameRes.drawBackground(g, frame);
        GameRes.drawUpperFrame(g);
        GameRes.drawLowerFrame(g);
        TileGameScreen.uiSprites[12].paintFrame(g, (frame % 4 < 2 ? 0 : 1), GameRes.originX + -12, GameRes.originY + 114);
        TileGameScreen.uiSprites[12].paintFrame(g, (frame % 4 > 1 ? 0 : 1), GameRes.originX + 120, GameRes.originY + 114);
        for(int col = 0; col < 11; col++)
            TileGameScreen.uiSprites[13].paintFrame(g, 0, GameRes.originX + -12 + 24 * col, GameRes.originY + 162);

        TileGameScreen.uiSprites[19].paintFrame(g, 0, GameRes.originX + 12, GameRes.originY + 162);
        TileGameScreen.uiSprites[21].paintFrame(g, (frame % 4 < 2 ? 0 : 1), GameRes.originX + -12, GameRes.originY + -12);
        TileGameScreen.uiSprites[21].paintFrame(g, (frame % 4 > 1 ? 0 : 1), GameRes.originX + 192, GameRes.originY + -12);
        TileGameScreen.uiSprites[32].paintFrame(g, (frame % 4 < 2 ? 1 : 2), GameRes.originX + -12, GameRes.originY + 168);
        TileGameScreen.uiSprites[32].paintFrame(g, (frame % 4 > 1 ? 1 : 2), GameRes.originX + 180, GameRes.originY + 168);
        if(!animate)
            TileGameScreen.uiSprites[32].paintFrame(g, 0, GameRes.originX + 60, GameRes.originY + -12);
        TileGameScreen.uiSprites[23].paintFrame(g, 0, GameRes.originX + 48, GameRes.originY + -6);
        TileGameScreen.uiSprites[24].paintFrame(g, 5, GameRes.originX + 60, GameRes.originY);
        TileGameScreen.characterSprites[centerSlot].paintFrame(g, 0, GameRes.originX + slideOffset + slideStep * slideFrame, GameRes.originY + 42);
        TileGameScreen.characterSprites[(idx - 1 + 8) % 8].paintFrame(g, 0, (GameRes.originX + -12) + slideStep * slideFrame, GameRes.originY + 42);
        TileGameScreen.characterSprites[(idx + 1) % 8].paintFrame(g, 0, (GameRes.originX + 156) + slideStep * slideFrame, GameRes.originY + 42);
        TileGameScreen.characterSprites[idx].paintFrame(g, 0, (GameRes.originX + 72) + slideStep * slideFrame, GameRes.originY + 42);
        if(selected[centerSlot])
            TileGameScreen.characterSprites[8].paintFrame(g, 10, (GameRes.originX + slideOffset - 30) + slideStep * slideFrame, GameRes.originY + 90);
        if(selected[(idx - 1 + 8) % 8])
            TileGameScreen.characterSprites[8].paintFrame(g, 10, (GameRes.originX + -66) + slideStep * slideFrame, GameRes.originY + 90);
        if(selected[idx])
            TileGameScreen.characterSprites[8].paintFrame(g, 10, (GameRes.originX + 18) + slideStep * slideFrame, GameRes.originY + 90);
        if(selected[(idx + 1) % 8])
            TileGameScreen.characterSprites[8].paintFrame(g, 10, (GameRes.originX + 102) + slideStep * slideFrame, GameRes.originY + 90);
        BaseScreen.setClipToScreen(g);
        g.setColor(0x1c58);
        g.fillRect(GameRes.originX + -12, GameRes.originY + 216, 264, 36);
        g.setColor(0);
        for(int col = 0; col < 11; col++)
            TileGameScreen.uiSprites[11].paintFrame(g, 9, GameRes.originX + -12 + 24 * col, GameRes.originY + 198);

        TileGameScreen.uiSprites[23].paintFrame(g, 1, GameRes.originX + 24, GameRes.originY + 186);
        for(int col = 1; col <= 4; col++)
            TileGameScreen.uiSprites[23].paintFrame(g, 2, GameRes.originX + 24 + 30 * col, GameRes.originY + 186);

        TileGameScreen.uiSprites[23].paintFrame(g, 3, GameRes.originX + 24 + 150, GameRes.originY + 186);
        BaseScreen.setClipToScreen(g);
        // The cursor sprite frame is cursorSlot itself, and the cursor is hidden during a slide.
        if(!animate)
            TileGameScreen.characterSprites[8].paintFrame(g, cursorSlot, GameRes.originX + 24 + 30, GameRes.originY + 192);
        g.setColor(0xffffff);
        TextScroller.draw(g);
    }

    /**
     * Completes teamSlots[1..3]. With no picks, the first three entries of a shuffled pool fill
     * them. With one or two picks, those characters are struck from the shuffled pool as -1 and
     * the first remaining entries fill the gaps. With one pick of 5 and pool [3,5,6,...], the
     * slots become [0,5,3,6]. Three picks stay unchanged.
     */
    private void assignTeams(int selectedCount)
    {
        int pool[] = {
            0, 1, 2, 3, 4, 5, 6, 7
        };
        BaseScreen.shuffle(pool);
        if(selectedCount == 0)
        {
            for(int i = 1; i < 4; i++)
                teamSlots[i] = pool[i - 1];

        } else
        if(selectedCount == 1)
        {
            for(int i = 0; i < pool.length; i++)
                if(teamSlots[1] == pool[i])
                    pool[i] = -1;
            int i = 0;
            do
            {
                if(i >= pool.length)
                    break;
                if(pool[i] != -1)
                {
                    teamSlots[2] = pool[i];
                    pool[i] = -1;
                    break;
                }
                i++;
            } while(true);
            i = 0;
            do
            {
                if(i >= pool.length)
                    break;
                if(pool[i] != -1)
                {
                    teamSlots[3] = pool[i];
                    pool[i] = -1;
                    break;
                }
                i++;
            } while(true);
        } else
        if(selectedCount == 2)
        {
            for(int j = 1; j < 3; j++)
            {
                int i = 0;
                do
                {
                    if(i >= pool.length)
                        break;
                    if(teamSlots[j] == pool[i])
                    {
                        pool[i] = -1;
                        break;
                    }
                    i++;
                } while(true);
            }

            int k = 0;
            do
            {
                if(k >= pool.length)
                    break;
                if(pool[k] != -1)
                {
                    teamSlots[3] = pool[k];
                    pool[k] = -1;
                    break;
                }
                k++;
            } while(true);
        }
        // Copies six values per member from GameRes.characterData into teamData, in teamSlots
        // order.
        for(int j = 0; j <= 3; j++)
        {
            for(int i = 0; i <= 5; i++)
                teamData[j][i] = GameRes.characterData[teamSlots[j]][i];

        }

    }

    /**
     * Keeps the first three entries of SelectScreen.getSlots.
     */
    public final void loadCardIds()
    {
        int slots[] = SelectScreen.getSlots();
        for(int i = 0; i < 3; i++)
            cardIds[i] = slots[i];

    }

    public static final int[][] getTeamData()
    {
        return teamData;
    }

    /**
     * Called by runFrame after a resize, so layout is recomputed before the next repaint.
     */
    public final void cleanup()
    {
        GameRes.updateLayout();
    }

    /**
     * Called through setState after the new state is stored. State 2 stops the current sound, and
     * state 1 sets pauseRequested, which runGameLoop acts on in its next pass.
     */
    public final void stateChanged()
    {
        if(BaseScreen.getState() == 2)
        {
            stopAudio();
            return;
        }
        if(BaseScreen.getState() == 1)
            requestPause();
    }

    public final void stopAudio()
    {
        ScreenHelper.stopCurrent();
    }

    public final void requestPause()
    {
        pauseRequested = true;
    }

    private int cardIds[];
    private int slideDirection;
    /**
     * Number of picks, 0 to 3, equal to the used entries of teamSlots from index 1.
     */
    private int selectedCount;
    private int focusIndex;
    private boolean sliding;
    /**
     * Per-character pick flags, indexed by carousel position 0 to 7.
     */
    private boolean selected[];
    /**
     * Index 0 is not written by this class. Indices 1 to 3 hold picks and then assignTeams' random
     * fills, and -1 marks an empty entry.
     */
    private static int teamSlots[] = {
        0, -1, -1, -1
    };
    private int frameCounter;
    /**
     * Four members of six values each, filled from characterData by assignTeams.
     */
    public static int teamData[][] = {
        {
            0, 0, 0, 0, 0, 0
        }, {
            1, 0, 0, 0, 0, 0
        }, {
            2, 0, 0, 0, 0, 0
        }, {
            3, 0, 0, 0, 0, 0
        }
    };
    private boolean battleStarted;
    private boolean exitRequested;
    /**
     * 0 to 7 is a character, 8 the start button and 9 the back button.
     */
    private int cursorSlot;
    private int slotCount;
    /**
     * Counts the frames of a slide and is reset to 0 when it ends.
     */
    private int slideFrame;
    private int slideStep;
    private int slotSpacing;
    /**
     * Starting x offset of the incoming portrait.
     */
    private int slideOffset;
    /**
     * Carousel position of the character sliding in from offscreen.
     */
    private int centerSlot;
    private TextScroller messageBox;
    private String hintText;
    private int messageY;
    public PauseScreen pauseScreen;
    public static boolean pauseRequested = false;

}
