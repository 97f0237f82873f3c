/*
 * Runs a four-seat mahjong table. Seat 0 is the player and seats 1 to 3 are played through
 * AiPlayer, while tiles move between the wall, the hands columns, melds, the discard pool and the
 * static flower racks. runGameLoop is the driver. It steps gameState and the per-hand phase in
 * frames of about 100 ms, lets AI seats play through aiTurn, applies queued claims, and calls
 * checkTouchMenu and handleInput once per tick. drawScreen paints from the same fields and also
 * moves animFrame on. After every discard, checkWinOnDiscard, checkKong, checkPong and checkChow
 * look for claims. A win goes through declareWin into computeFans, which scores it into MatchState
 * (gameMode 0) or GameRes.challengePoints (gameMode 1). Each new hand runs on a fresh
 * TileGameScreen that runGameLoop returns, so match-long data lives in static fields.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 麻将对局界面 - 游戏状态机、手牌/牌池渲染、
 * 碰/吃/杠/听/胡操作、AI 托管、结算与比赛流程.
 */
public final class TileGameScreen extends BaseScreen {
    /**
     * Sound clips filled by loadSounds. playMusic plays index 0, and the other indices are effects
     * that claims, ready declarations, wins and bankruptcies play with play(1).
     */
    public static ScreenHelper[] sounds;
    public static String[] strings;
    /**
     * Sprite groups indexed by fixed slot numbers in the draw code. For example, 4 holds full-size
     * tiles and hand markers, 5 small tiles, 2 digits and wind glyphs, 1 the claim menu and 7
     * speech bubbles. initSprites only allocates the 33 slots.
     */
    public static SpriteSet[] uiSprites;
    /**
     * Seventeen slots. A character's normal sprite sits at its id and its alternate sprite, used
     * when angry or reacting, at id + 9. Slot 8 holds the name plates, drawn with the character id
     * as the frame.
     */
    public static SpriteSet[] characterSprites;
    /**
     * gameState is static, so its value carries into the fresh TileGameScreen that runGameLoop
     * returns for each new hand; the constructor never resets it. drawScreen and runGameLoop both
     * switch on it: 0 loads options and scores, 1 loads seats, 2 reloads sprites, 3 opens the
     * records screen, 5 is the table, 6 the fan breakdown, 7 the settlement, 8 the info pages, and
     * 10 returns to the menu.
     */
    public static short gameState = 0;
    /**
     * Built by drawActionMenu the first time a claim menu is painted. Row 0 holds option ids in
     * fixed order (chow 0, pong 1, kong 2, ready 3, win 4), and row 1 holds the frame shown while
     * that option is selected (id + 6). handleActionMenu sets it back to null on FIRE, so the next
     * menu is rebuilt from the current can* flags.
     */
    private int[][] actionOptions;
    /**
     * Number of filled columns in actionOptions. drawActionMenu has layouts for 1 to 4 of them.
     */
    private int actionCount = 0;
    /**
     * Sub-state inside gameState 5. The values set here are: 2 dealing, 5 normal turns, 6 player
     * may pong, 7 player may kong, self-draw or declare ready, 8 player may chow, 9 player may win
     * on a discard, 11 exhausted or four-kong draw, 12 a win being shown, 13 start the next hand.
     * runGameLoop treats 6 to 9 and 12 in its default branch, which only animates and leaves the
     * choice to handleInput.
     */
    private int phase = 2;
    /**
     * Per-seat score change of the hand in mode 0, written by computeFans. The paying seats are
     * computed with -=, which relies on the array starting at zero; that holds because each hand
     * runs on a new instance.
     */
    private int[] scoreDelta = new int[4];
    /**
     * wall[0] is the number of tiles left and wall[1..wall[0]] the tiles in build order.
     * drawFromWall takes a random position and closes the gap, so the wall never needs shuffling.
     */
    private int[] wall = new int[145];
    /**
     * Set to 128 by dealHands (144 tiles minus 16) and lowered on every draw, so it reads 64 after
     * the 64-tile deal. drawFromWall ends the hand as exhausted once it is 1 or less. Concealed
     * and added kongs lower it once more.
     */
    private int wallCount;
    // hands[位置][座位]，第 16 格为刚摸到的牌；-1/-10/-11 为杠的标记
    private int[][] hands = new int[17][4];
    // flowers[0][座位] 为花牌数量，flowers[1..8][座位] 为花牌
    public static int[][] flowers = new int[9][4];
    /**
     * How many of the winner's own seat flowers countSeatFlowers found. computeFans reads it right
     * after that call to score the flower fan and to adjust it when a full flower set is held.
     */
    private int seatFlowerCount = 0;
    /**
     * Winning hand rebuilt for the fan tests. Slots 0 to 14 hold five groups of three (melds
     * first, then the concealed groups isWinning finds), and 15 and 16 hold the pair. Fan checks
     * read it through indexOf and countOf with seat 5.
     */
    private int[] winningHand = new int[17];
    // discards[0] 为弃牌数量
    private int[] discards = new int[90];
    /**
     * Number of leading slots in a seat's hands column taken by declared melds. It is always a
     * multiple of 3, so 15 means five melds, and concealed tiles start at this index.
     */
    private int[] meldCount = new int[4];
    /**
     * Options currently offered to the player. While any is true, handleInput sends keys to
     * handleActionMenu and drawScreen shows the claim menu. handleActionMenu clears all five on
     * FIRE.
     */
    private boolean canChow;
    private boolean canReady;
    private boolean canKong;
    private boolean canPong;
    private boolean canWin;
    /**
     * Set when an AI seat draws a flower. On the next tick aiTurn only clears it and resets
     * drawState to 0, so the replacement tile is drawn one tick later.
     */
    private boolean flowerDrawn;
    /**
     * Claim queued for runGameLoop: 1 pong, 2 exposed kong, 3 concealed or added kong, 4 chow, 5
     * an AI seat has won, 0 none.
     */
    private int aiAction;
    /**
     * Seat that threw the winning tile, or -1 for a self-drawn win. It is set provisionally to
     * each discarder before the win checks, and computeFans uses it to decide who pays.
     */
    private int loserSeat;
    private int winnerSeat;
    /**
     * Ticks of the deal animation. runGameLoop counts it to 24 (about 2.4 s) and swaps flowers out
     * at tick 11, and drawScreen shows the player's hand only once it reaches 24.
     */
    private int dealTimer;
    /**
     * Seat on turn. With no claim it moves to the next seat mod 4; a claim or a win moves it
     * straight to the claimer.
     */
    private int currentSeat;
    /**
     * Slot under the selection marker in the player's column, from meldCount[0] to 16, where 16 is
     * the drawn tile. LEFT and RIGHT wrap between these two ends.
     */
    private int cursor;
    /**
     * 0 while currentSeat still has to draw and holds 16 tiles; 1 once it holds a 17th tile, drawn
     * or claimed, and must discard. Exposed, concealed and added kongs reset it to 0 so that a
     * replacement tile is drawn.
     */
    private int drawState;
    /**
     * Selected claim option: 0 chow, 1 pong, 2 kong, 3 ready, 4 win, 5 pass. It returns to 5 after
     * every choice, so pass is the default.
     */
    private int menuSelection;
    /**
     * AI seat whose pong, kong or chow is queued in aiAction. runGameLoop makes it currentSeat
     * when the claim is applied and then sets it to -1.
     */
    private int claimSeat;
    /**
     * -1 while no chow choice is open. Otherwise it is the index in chowCandidates of the lower
     * tile of the pair being chosen, from 1 to chowCandidates[0] - 1.
     */
    private int chowChoice = -1;
    private int lastTile;
    /**
     * [0] is the number of candidate tiles and [1..] the tiles in ascending order; a chow takes
     * two neighbouring entries. For a discarded 15 with 13, 14 and 16 in hand it holds 3, 13, 14,
     * 16, giving the pairs 13-14 and 14-16.
     */
    private int[] chowCandidates = new int[5];
    /**
     * [0] counts the tiles found by findConcealedKongs and [1..] lists them: concealed quads
     * first, then exposed pungs that a held fourth tile can extend.
     */
    private int[] kongCandidates = new int[6];
    private int diceSum = 0;
    /**
     * Seat (diceSum - 1) % 4 picked by the three dice. Seat winds derive from it as (diceSeat + 4
     * + seat - dealer) % 4, and the info page marks this seat.
     */
    private int diceSeat = 0;
    private int winScore;
    /**
     * Entries in fanTypes and fanPoints, counting the closing total entry.
     */
    private int fanCount;
    /**
     * Parallel lists: fanTypes holds each fan's name frame in uiSprites[6], and fanPoints its
     * points. computeFans appends the total as the last entry, so real fans sit at 0 to fanCount -
     * 2.
     */
    private int[] fanTypes = new int[20];
    private int[] fanPoints = new int[20];
    /**
     * Fan screen page, showing three fans per page.
     */
    private int fanPage = 0;
    /**
     * Per seat: [0] is set when the dealer is ready after the first discard, and [1] when a seat
     * with no melds is ready within the first eight discards. computeFans scores [0] as 16 points
     * and [1] as 8.
     */
    private int[][] earlyReady = new int[4][2];
    /**
     * Per seat, copied from TeamSelectScreen. [0] is the character id used for sprites and
     * portraits. [1] is the ready flag, set from ai.flags[seat][1] and cleared when no waits
     * remain. [2] is set from ai.flags[seat][2], and with [4] it stops a seat without melds from
     * claiming. With [5] and [1] both set, a seat's discard wins depend on countWaits.
     * resetSeatFlags clears only [1] and [2].
     */
    public static int[][] seatInfo = {{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
    private boolean settleStarting = false;
    /**
     * Ticks since the current phase began. It drives marker blinking (frameCounter % 4),
     * drawDealing and drawExhaustedBanner.
     */
    private int frameCounter = 0;
    /**
     * Steps left in the claim menu's slide-in. drawActionMenu lowers it once per paint from 5 to
     * 0, and handleActionMenu resets it to 5 after each choice.
     */
    private int menuSlide = 5;
    /**
     * 1 for each seat that has declared ready. A declared seat can no longer pong, kong or chow,
     * and its marker is drawn on the table and info pages.
     */
    private int[] readyDeclared = {0, 0, 0, 0};
    private int infoPage = 0;
    /**
     * Mode 0 settlement display. displayedScores is what the screen shows and pendingScores what
     * is still to be moved onto it. runGameLoop moves a chunk from one to the other each tick.
     */
    private int[] displayedScores = new int[5];
    private int[] pendingScores = new int[5];
    /**
     * Set once the settlement decides that the match is over. drawSettlement then blinks opponents
     * that reached zero.
     */
    private boolean gameOver = false;
    private int blinkCounter = 0;
    private int dice1;
    private int dice2;
    private int dice3;
    /**
     * Stake defaults. computeFans replaces them from GameRes.levelScores (mode 1) or
     * GameRes.roomTable (mode 0) before any score uses them.
     */
    private int baseScore;
    private int pointValue;
    /**
     * Starting MatchState score for every seat; resetScores overrides it in mode 0.
     */
    private int initialScore;
    /**
     * Three values from SelectScreen. In mode 1, options[0] picks the levelScores row. It also
     * sets how AI seats take most wins: at 0 or 1 each chance depends on randomRange(0, 1) == 0,
     * and any other value always takes it.
     */
    public static int[] options = new int[3];
    /**
     * Blocking claim animation run by playActionAnimation. animAction is the bubble kind (0 chow,
     * 1 pong, 2 kong, 3 ready, 4 discard win, 6 flower, 7 concealed kong, 8 self-drawn win, 9
     * counter-attack). animActor is the acting seat, animTarget the seat acted on, and animFrame
     * the current frame.
     */
    private boolean animating;
    private int animActor;
    private int animTarget;
    private int animAction;
    private int animFrame;
    /**
     * Frames in one action animation, at 100 ms each (2.3 s). Setting animFrame to animLength or
     * above ends the animation early, which drawScreen does through drawActionBubble and
     * updateHighlight.
     */
    public static int animLength = 23;
    private int idleTicks;
    /**
     * True from the ready choice until the ready discard. While it is set, the cursor only stops
     * on tiles whose discard leaves a waiting hand.
     */
    private boolean choosingReadyDiscard;
    /**
     * Indexed by tile value 0 to 36. [t][0] is how many waits remain after discarding t, and
     * [t][1..] lists the winning tiles, so ten columns allow nine waits. Filled by
     * computeReadyWaits through countWaits.
     */
    private int[][] readyWaits;
    /**
     * Tile whose discard countWaits is testing; it selects the readyWaits row to fill.
     */
    private int readyTestTile;
    /**
     * Set by the ready discard. From then on the drawn tile is discarded automatically unless a
     * self-drawn win is possible, and chow offers on seat 3's discards are skipped.
     */
    private boolean autoPlay;
    private boolean settlePending;
    private boolean inputLocked;
    /**
     * Rounds in a match. roundCount rises by one each time the dealer seat wraps from 3 back to 0.
     */
    public static int totalRounds = 8;
    public static int roundCount = 0;
    private static AiPlayer ai;
    private int gameMode;
    private boolean matchFinished;
    private int savedTime;
    private boolean lost;
    private boolean won;
    private boolean showEnding;
    private int endingFrame;
    /**
     * Mode 1 settlement. challengePoints is the displayed copy of GameRes.challengePoints,
     * pendingChallenge what is still to move onto it one point per tick, and challengeDelta the
     * change computeFans worked out.
     */
    private int[] challengePoints;
    private int[] pendingChallenge;
    private int[] challengeDelta;
    private int[] replacedOpponents;
    /**
     * Per-seat anger from 0 to 20. It is static, so it lasts across hands. addAnger raises it, and
     * reaching 20 starts the fury sequence.
     */
    private static int[] angerPoints = {0, 0, 0, 0};
    /**
     * angerPoints / 5, so 0 to 4. It picks the frame of the anger meter.
     */
    private static int[] angerLevel = new int[4];
    /**
     * Cycles 0, 1, 2 while any seat's level is 3, making that meter flicker.
     */
    private int blinkPhase;
    /**
     * Seats that have had their fury and now show their alternate sprite at rest and take part in
     * reactions.
     */
    private static boolean[] angry = new boolean[4];
    /**
     * Length of the fury sequence in frames, 3 s at 100 ms per frame.
     */
    private int furyDuration;
    private boolean furyActive;
    /**
     * One bit per seat that just turned angry: seat 1 is 1, seat 2 is 2, seat 3 is 4. At 7 (all
     * three) particles fall, and at 3, 5, 6 or 7 (two or more seats) the top border flashes.
     */
    private byte furyMask;
    /**
     * Bouncing sprite of a counter-attack, in pixels. updateBounce adds the velocities each frame
     * and adds gravity to the vertical velocity, and bounceFloor is where the sprite lands before
     * it rebounds.
     */
    private int bounceVelocityY;
    private int bounceGravity;
    private int bounceX;
    private int bounceVelocityX;
    private int bounceY;
    private int bounceFloor;
    /**
     * Four particle slots reused round-robin by playFury. Each has a tick counter, a sprite frame,
     * a row and column on a 6 px grid, and a vertical offset.
     */
    private int[] particleTimer;
    private int[] particleFrame;
    private int[] particleRow;
    private int[] particleCol;
    private int[] particleOffset;
    private boolean[] particleActive;
    private int particleIndex;
    /**
     * True during showDiscardPause; drawScreen then shows shownDiscard in the bubble of the seat
     * that threw or drew it.
     */
    private boolean showingDiscard;
    private int shownDiscard;
    /**
     * True while a counter-attack plays. counterSeat is the opponent reacting, and -1 means none.
     */
    private boolean counterAttacking;
    private int counterSeat;
    /**
     * Portrait to emphasise during an animation. highlightAction is 1 for the acting seat, 0 for
     * the seat acted on and 10 during fury. highlightTarget -1 with highlightOn false means none.
     */
    private boolean highlightOn;
    private int highlightTarget;
    private int highlightAction;
    /**
     * Counts paints since the player declared ready. drawStatusBar slides the ready banner in over
     * the first 8 paints and then alternates its frames.
     */
    private int bannerFrame;
    /**
     * Set when the record must be saved once the mode 0 settlement has finished counting.
     */
    private boolean statsPending;
    /**
     * settleTicks counts settlement ticks after all transfers are done. No key is taken until it
     * passes settleDelay: 10, 30 in mode 0, 40 once the match is decided.
     */
    private int settleTicks;
    private int settleDelay;
    public MenuScreen menuScreen;

    /**
     * Sets up one hand's per-hand state. Static fields such as seatInfo, flowers, the anger arrays
     * and gameState keep their values, and default options are written only for a screen built
     * while gameState is 0.
     */
    public TileGameScreen() throws Exception {
        dice1 = 0;
        dice2 = 0;
        dice3 = 0;
        baseScore = 1000;
        pointValue = 200;
        initialScore = 10000;
        animating = false;
        animActor = 0;
        animTarget = 0;
        animAction = 0;
        animFrame = 0;
        idleTicks = 1;
        choosingReadyDiscard = false;
        readyWaits = new int[37][10];
        readyTestTile = 0;
        autoPlay = false;
        settlePending = true;
        inputLocked = false;
        matchFinished = false;
        savedTime = 0;
        lost = false;
        won = false;
        showEnding = false;
        endingFrame = 0;
        challengePoints = new int[5];
        pendingChallenge = new int[5];
        challengeDelta = new int[4];
        replacedOpponents = new int[4];
        blinkPhase = 0;
        furyDuration = 30;
        furyActive = false;
        furyMask = 0;
        bounceVelocityY = 6;
        bounceGravity = 6;
        bounceX = 0;
        bounceVelocityX = 0;
        bounceY = 0;
        bounceFloor = 42;
        particleTimer = new int[]{0, 0, 0, 0};
        particleFrame = new int[]{0, 0, 0, 0};
        particleRow = new int[]{0, 0, 0, 0};
        particleCol = new int[]{0, 0, 0, 0};
        particleOffset = new int[]{0, 0, 0, 0};
        particleActive = new boolean[]{false, false, false, false};
        particleIndex = 0;
        showingDiscard = false;
        shownDiscard = 0;
        counterAttacking = false;
        counterSeat = -1;
        highlightOn = false;
        highlightTarget = -1;
        highlightAction = -1;
        bannerFrame = 0;
        statsPending = false;
        settleTicks = 0;
        settleDelay = 10;
        // Each new screen replaces the static AiPlayer. ai.init is called only in gameState 1,
        // which later hands skip because they are returned already in gameState 5.
        ai = new AiPlayer();
        // The defaults hold only until gameState 0 loads the chosen options; later hands keep them.
        if (gameState == 0) {
            options[0] = 1;
            options[1] = 0;
            options[2] = 1;
        }
        // SelectScreen's mode: 0 scores with room stakes, 1 with challenge points. Mode 1 fixes
        // totalRounds at 8, while mode 0 takes GameRes.rounds in resetScores.
        gameMode = SelectScreen.getMode();
        if (gameMode == 1) {
            totalRounds = 8;
        }
    }

    /**
     * Draws from the fields that runGameLoop and handleInput maintain. Some draw helpers also change
     * animFrame and animTarget, so painting steers the animations as well.
     */
    public final void drawScreen(Graphics graphics) {
        switch (gameState) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                GameRes.drawSoftKeyBar(graphics);
                System.out.println("");
                return;
            case 3:
                try {
                    GameRes.drawWinScreen(graphics);
                    GameRes.drawWinText(graphics);
                } catch (Exception e) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_WIN Exception ==>> " + e);
                }
                GameRes.drawSoftKeyBar(graphics);
                BaseScreen.setColor(graphics, 16777215);
                BaseScreen.drawText(graphics, "\u786e\u5b9a", GameRes.originX, GameRes.originY + 252 + 2);
                return;
            case 5:
                try {
                    drawStatusBar(graphics, MatchState.prevailingWind, MatchState.dealerWind, bannerFrame);
                    // Border flash along the top while fury involves two or more seats, painted
                    // only on even animFrame values so that it blinks.
                    if (furyActive && (furyMask == 3 || furyMask > 4) && GameRes.effectsOn && animFrame % 2 == 0) {
                        for (int i = 0; i < 22; i++) {
                            uiSprites[31].paintFrame(graphics, 0, GameRes.originX - 12 + 12 * i, GameRes.originY - 12);
                        }
                    }
                    // Layering: far opponent bodies, the table frame, then discards and the
                    // player's hand, then the near opponents' heads, with bubbles last on top.
                    drawOpponentsBack(graphics, 0, highlightOn, highlightAction, highlightTarget, animFrame);
                    drawTableFrame(graphics);
                    if (phase == 2) {
                        // During the deal, drawDealing replaces the discard pool, and the sorted
                        // hand appears only after the 24 deal ticks.
                        drawDealing(graphics, frameCounter);
                        drawOpponentsFront(graphics, 0, highlightOn, highlightAction, highlightTarget, animFrame);
                        if (dealTimer >= 24) {
                            drawPlayerHand(graphics);
                        }
                    } else {
                        drawDiscards(graphics);
                        drawPlayerHand(graphics);
                        drawOpponentsFront(graphics, 0, highlightOn, highlightAction, highlightTarget, animFrame);
                        if (phase == 12) {
                            if (animating) {
                                // A discard win animates as action 4 against the loser; a
                                // self-drawn win (loserSeat -1) animates as action 8 with no
                                // target.
                                if (loserSeat != -1) {
                                    updateHighlight(4, winnerSeat, loserSeat, animFrame);
                                    drawActionBubble(graphics, 4, winnerSeat, loserSeat, animFrame);
                                    drawCounterEffect(graphics, 4, winnerSeat, loserSeat, animFrame);
                                } else {
                                    updateHighlight(8, winnerSeat, 0, animFrame);
                                    drawActionBubble(graphics, 8, winnerSeat, 0, animFrame);
                                    drawCounterEffect(graphics, 4, winnerSeat, loserSeat, animFrame);
                                }
                            }
                            if (counterAttacking) {
                                drawActionBubble(graphics, 9, winnerSeat, counterSeat, animFrame);
                                drawCounterEffect(graphics, 9, winnerSeat, counterSeat, animFrame);
                            }
                        } else if (!inputLocked) {
                            if (showingDiscard) {
                                drawDiscardBubble(graphics, currentSeat, shownDiscard);
                            } else if (animating) {
                                drawActionBubble(graphics, animAction, animActor, animTarget, animFrame);
                                drawCounterEffect(graphics, animAction, animActor, animTarget, animFrame);
                            } else if (choosingReadyDiscard) {
                                drawReadyWaits(graphics, cursor);
                            } else if (phase == 11) {
                                drawExhaustedBanner(graphics, frameCounter);
                            } else if (canKong || canWin || canPong || canChow || canReady) {
                                drawActionMenu(graphics);
                            }
                        }
                        // A claim is queued while currentSeat still names the discarder, so this
                        // points the animation at the seat whose tile is taken. runGameLoop
                        // moves currentSeat to the claimer afterwards. A queued AI win (5) keeps
                        // the target that declareWin set.
                        if (aiAction != 0 && aiAction != 5) {
                            animTarget = currentSeat;
                        }
                        BaseScreen.setClipToScreen(graphics);
                        BaseScreen.setColor(graphics, 16711680);
                    }
                    if (GameRes.effectsOn) {
                        // Anger meters for seats 1 to 3 use frame 32 + level. At level 3,
                        // blinkPhase % 3 shows frame 32 on one paint in three and frame 35 on the
                        // others.
                        if (angerLevel[1] == 3 || angerLevel[2] == 3 || angerLevel[3] == 3) {
                            blinkPhase++;
                            if (blinkPhase == 3) {
                                blinkPhase = 0;
                            }
                        }
                        if (angerLevel[1] != 3) {
                            GameRes.effectSprites[1].paintFrame(graphics, 32 + angerLevel[1], GameRes.originX + 180, GameRes.originY + 24);
                        } else {
                            GameRes.effectSprites[1].paintFrame(graphics, 32 + (blinkPhase % angerLevel[1] == 0 ? 0 : 3), GameRes.originX + 180, GameRes.originY + 24);
                        }
                        if (angerLevel[2] != 3) {
                            GameRes.effectSprites[1].paintFrame(graphics, 32 + angerLevel[2], GameRes.originX + 132, GameRes.originY + 0);
                        } else {
                            GameRes.effectSprites[1].paintFrame(graphics, 32 + (blinkPhase % angerLevel[2] == 0 ? 0 : 3), GameRes.originX + 132, GameRes.originY + 0);
                        }
                        if (angerLevel[3] != 3) {
                            GameRes.effectSprites[1].paintFrame(graphics, 32 + angerLevel[3], GameRes.originX + 36, GameRes.originY + 24);
                        } else {
                            GameRes.effectSprites[1].paintFrame(graphics, 32 + (blinkPhase % angerLevel[3] == 0 ? 0 : 3), GameRes.originX + 36, GameRes.originY + 24);
                        }
                    }
                    // Particle shower, drawn only while all three opponents are in the fury
                    // (furyMask 7).
                    if (furyActive && furyMask == 7 && GameRes.effectsOn) {
                        for (int i = 0; i < 4; i++) {
                            if (particleActive[i]) {
                                uiSprites[30].paintFrame(graphics, particleFrame[i], GameRes.originX + 6 * particleCol[i], GameRes.originY + 6 * particleRow[i] + particleOffset[i]);
                            }
                        }
                    }
                    // bannerFrame advances once per paint after the player's ready declaration,
                    // feeding the banner slide in drawStatusBar.
                    if (readyDeclared[0] == 1) {
                        bannerFrame++;
                    }
                    GameRes.drawSoftKeyBar(graphics);
                    BaseScreen.setColor(graphics, 16777215);
                    BaseScreen.drawText(graphics, "\u9009\u5355", GameRes.originX, GameRes.originY + 252 + 2);
                    BaseScreen.drawText(graphics, "\u8d44\u8baf", GameRes.originX + 240 - GameRes.softKeyWidth, GameRes.originY + 252 + 2);
                    return;
                } catch (Exception e) {
                    // Any paint failure is swallowed after printing the character ids, so a bad
                    // frame does not stop the loop.
                    for (int i = 0; i < 4; i++) {
                        System.out.println(" " + seatInfo[i][0]);
                    }
                    return;
                }
            case 6:
                try {
                    // Fan screen: tiled strips above and below, the winner's portrait and hand,
                    // and the current page of the fan list.
                    for (int i = 0; i < 10; i++) {
                        uiSprites[13].paintFrame(graphics, 0, GameRes.originX + 24 * i, GameRes.originY - 12);
                    }
                    for (int i = 0; i < 10; i++) {
                        uiSprites[13].paintFrame(graphics, 0, GameRes.originX + 24 * i, GameRes.originY + 162);
                    }
                    uiSprites[19].paintFrame(graphics, 0, GameRes.originX + 12, GameRes.originY - 12);
                    // The player has no portrait; their hand is drawn 24 px further left instead.
                    if (winnerSeat != 0) {
                        characterSprites[seatInfo[winnerSeat][0]].paintFrame(graphics, 0, GameRes.originX - 24, GameRes.originY - 24);
                    }
                    if (winnerSeat != 0) {
                        drawSeatHand(graphics, winnerSeat, 0, 0);
                    } else {
                        drawSeatHand(graphics, winnerSeat, 0, -24);
                    }
                    if (winnerSeat != 0) {
                        characterSprites[8].paintFrame(graphics, seatInfo[winnerSeat][0], GameRes.originX + 54, GameRes.originY + 24);
                    } else {
                        uiSprites[17].paintFrame(graphics, 0, GameRes.originX + 30, GameRes.originY + 24);
                    }
                    drawFanList(graphics, winnerSeat, 0, fanPage);
                    // Up arrow from page 1 on. The down arrow needs a fan beyond this page: with
                    // fanCount 5 the last fan is at index 3, so page 0 shows it (3 >= 3) and page
                    // 1 does not (3 < 6).
                    if (fanPage >= 1) {
                        uiSprites[2].paintFrame(graphics, 19, GameRes.originX + 204, GameRes.originY + 90);
                    }
                    if (fanCount - 2 >= 3 * (fanPage + 1)) {
                        uiSprites[2].paintFrame(graphics, 20, GameRes.originX + 204, GameRes.originY + 180);
                    }
                    GameRes.drawSoftKeyBar(graphics);
                    BaseScreen.setColor(graphics, 16777215);
                    BaseScreen.drawText(graphics, "\u786e\u5b9a", GameRes.originX, GameRes.originY + 252 + 2);
                    return;
                } catch (Exception e) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_WIN Exception");
                    return;
                }
            case 7:
                try {
                    drawSettlement(graphics, 0, 0, 0, 0);
                    // While the ending plays, a lost match shows drawEndingScene and a won one the
                    // result banner, over the settlement panel.
                    if (showEnding) {
                        if (lost) {
                            drawEndingScene(graphics, endingFrame);
                        } else if (won) {
                            GameRes.drawResultBanner(graphics, 1, endingFrame);
                        }
                    }
                    GameRes.drawSoftKeyBar(graphics);
                    BaseScreen.setColor(graphics, 16777215);
                    BaseScreen.drawText(graphics, "\u786e\u5b9a", GameRes.originX, GameRes.originY + 252 + 2);
                    return;
                } catch (Exception e) {
                    System.out.println("paint  CONST_CUSTOMIZE.GAME_STATUS_SHOW_RESULT ==> Exception");
                    System.out.println("Exception e == > " + e);
                    return;
                }
            case 8:
                drawInfoPage(graphics);
                GameRes.drawSoftKeyBar(graphics);
                BaseScreen.setColor(graphics, 16777215);
                BaseScreen.drawText(graphics, "\u4e0b\u9875", GameRes.originX + 240 - GameRes.softKeyWidth, GameRes.originY + 252 + 2);
                break;
            default:
                break;
        }
    }

    /**
     * Blocks, running the table until another screen is due. Each case either moves to a new
     * gameState and continues, or returns the next screen: a new TileGameScreen for the next hand,
     * or MenuScreen once gameState reaches 10. All waiting is done through BaseScreen.runFrame.
     */
    public final BaseScreen runGameLoop() throws Exception {
        System.gc();
        while (true) {
            switch (gameState) {
                case 0:
                    // Start of a match: options and scores are set once, then seats are loaded in
                    // state 1.
                    loadOptions();
                    resetScores();
                    gameState = 1;
                    continue;
                case 1:
                    frameCounter = 0;
                    phase = 2;
                    // Both mode branches load the seats and go straight to the table. ai.init runs
                    // only here, once per match.
                    if (gameMode == 1) {
                        ScreenHelper.stopCurrent();
                        gameState = 5;
                        loadSeatInfo();
                    } else if (gameMode == 0) {
                        ScreenHelper.stopCurrent();
                        gameState = 5;
                        loadSeatInfo();
                    }
                    ai.init(seatInfo);
                    continue;
                case 2:
                    // Drops and reloads every sprite group, then returns to the table.
                    GameRes.releaseSprites(-1);
                    GameRes.releaseEffectSprites(-1);
                    releaseCharacterSprites(-1);
                    loadCharacterSprites(seatInfo, 2, null);
                    GameRes.load(2, null);
                    clearKeyState();
                    frameCounter = 0;
                    gameState = 5;
                    GameRes.load(3, null);
                    continue;
                case 3:
                    // Opens the records screen for the mode, then leaves through state 10 back to
                    // the menu.
                    if (gameMode == 0) {
                        BaseScreen.showScreen(new RecordScreen(1));
                    } else if (gameMode == 1) {
                        BaseScreen.showScreen(new RecordScreen(0));
                    }
                    gameState = 10;
                    continue;
                case 5:
                    {
                        // In mode 1 every hand reopens the challenge records before play.
                        if (gameMode == 1) {
                            RecordScreen.prepare();
                            ChallengeStats.active = true;
                            RecordScreen.setChallenge(true);
                        }
                        ScreenHelper.stopCurrent();
                        setLabels("\u9009\u5355", "\u8d44\u8baf");
                        // The three dice only choose diceSeat, which fixes the seat winds and seat
                        // flowers for the hand.
                        dice1 = BaseScreen.randomRange(0, 6);
                        dice2 = BaseScreen.randomRange(0, 6);
                        dice3 = BaseScreen.randomRange(0, 6);
                        diceSum = dice1 + dice2 + dice3;
                        diceSeat = (diceSum - 1) % 4;
                        // Builds the 144-tile wall. i / 4 gives 34 kinds, four copies each, and
                        // kind k becomes (k / 9) * 10 + k % 9, so suits are 0-8, 10-18 and 20-28
                        // and honors 30-36. For example i = 40 gives kind 10, tile 11.
                        wall[0] = 144;
                        for (int i = 0; i < 136; i++) {
                            wall[i + 1] = i / 4 / 9 * 10 + (i / 4 - i / 4 / 9 * 9);
                        }
                        // Eight flowers, tiles 40 to 47, fill wall slots 137 to 144.
                        for (int i = 137; i < 145; i++) {
                            wall[i] = i - 97;
                        }
                        // flowers is static, so its counts from the last hand remain visible on
                        // the fan screen until they are cleared here.
                        for (int i = 0; i < 4; i++) {
                            meldCount[i] = 0;
                            flowers[0][i] = 0;
                        }
                        canReady = false;
                        flowerDrawn = false;
                        canPong = false;
                        canKong = false;
                        canWin = false;
                        canChow = false;
                        claimSeat = 0;
                        drawState = 0;
                        discards[0] = 0;
                        menuSelection = 5;
                        cursor = 16;
                        // The dealer opens the hand and draws first, because drawState is 0.
                        currentSeat = MatchState.dealer;
                        chowCandidates[0] = 0;
                        winnerSeat = 0;
                        loserSeat = 0;
                        claimSeat = 0;
                        // The hands are dealt before the loop, and flowers are replaced later at
                        // deal tick 11.
                        dealHands();
                        // One pass per tick. Each branch ends in runFrame, so the loop runs at
                        // about ten ticks per second except where a branch waits longer.
                        do {
                            switch (phase) {
                                case 1:
                                    {
                                        BaseScreen.runFrame(400L);
                                        break;
                                    }
                                case 2:
                                    {
                                        if (dealTimer < 24) {
                                            dealTimer++;
                                            if (dealTimer == 11) {
                                                // Flowers are swapped out once, midway through the
                                                // deal animation, so drawDealing can show the flower
                                                // bubbles from step 11 on.
                                                replaceFlowers();
                                            }
                                        } else {
                                            phase = 5;
                                            frameCounter = 0;
                                        }
                                        frameCounter++;
                                        BaseScreen.runFrame(100L);
                                        break;
                                    }
                                case 3:
                                    {
                                        BaseScreen.runFrame(100L);
                                        break;
                                    }
                                case 5:
                                    {
                                        // Priority each tick: finish a running animation, then
                                        // apply a queued AI claim, then let an AI seat act, and
                                        // only then handle the player's draw.
                                        if (animating) {
                                            playActionAnimation();
                                        } else if (aiAction != 0) {
                                            // 400 ms pause before the queued claim takes effect.
                                            BaseScreen.runFrame(400L);
                                            switch (aiAction) {
                                                case 1:
                                                    // The claimer takes the turn and claimSeat is
                                                    // cleared. animTarget still names the discarder, set
                                                    // by drawScreen while the claim was queued, and
                                                    // addAnger uses it.
                                                    currentSeat = claimSeat;
                                                    claimSeat = -1;
                                                    pong(currentSeat);
                                                    animAction = 1;
                                                    animActor = currentSeat;
                                                    animating = true;
                                                    addAnger(animActor, animTarget, animAction);
                                                    break;
                                                case 2:
                                                    currentSeat = claimSeat;
                                                    claimSeat = -1;
                                                    kong(currentSeat);
                                                    animAction = 2;
                                                    animActor = currentSeat;
                                                    animating = true;
                                                    addAnger(animActor, animTarget, animAction);
                                                    break;
                                                case 3:
                                                    // A concealed or added kong by the seat already on
                                                    // turn, so currentSeat does not change and no anger
                                                    // is added.
                                                    concealedKong(currentSeat);
                                                    animAction = 7;
                                                    animActor = currentSeat;
                                                    animating = true;
                                                    break;
                                                case 4:
                                                    currentSeat = claimSeat;
                                                    claimSeat = -1;
                                                    chow(currentSeat);
                                                    animAction = 0;
                                                    animActor = currentSeat;
                                                    animating = true;
                                                    addAnger(animActor, animTarget, animAction);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            aiAction = 0;
                                        } else if (currentSeat != 0) {
                                            aiTurn();
                                        } else if (drawState == 0) {
                                            drawState = 1;
                                            hands[16][0] = drawFromWall();
                                            // A flower (above 39) goes to the player's rack. With
                                            // drawState reset to 0, the next tick draws the
                                            // replacement.
                                            if (hands[16][0] > 39) {
                                                shownDiscard = hands[16][currentSeat];
                                                showingDiscard = true;
                                                showDiscardPause();
                                                flowers[0][0]++;
                                                flowers[flowers[0][0]][0] = hands[16][0];
                                                // declareWin reads drawState 1 as a self-drawn
                                                // win, so it is cleared only when none follows.
                                                if (flowers[0][0] == 8) {
                                                    declareWin(0);
                                                    loserSeat = -1;
                                                } else if (checkFlowerWin()) {
                                                    declareWin(winnerSeat);
                                                } else {
                                                    drawState = 0;
                                                }
                                                // When the flower's replacement count leaves nothing
                                                // in the countable wall, the hand ends as exhausted.
                                                if (wallCount == 0) {
                                                    phase = 11;
                                                    frameCounter = 0;
                                                }
                                            }
                                            lastTile = hands[16][currentSeat];
                                            // Under auto play only a self-drawn win is offered.
                                            // Otherwise FIRE discards the tile under the
                                            // cursor, which is slot 16, the tile just drawn.
                                            if (autoPlay) {
                                                canWin = canSelfWin();
                                                if (!canWin) {
                                                    BaseScreen.keyAction = Canvas.FIRE;
                                                }
                                            } else {
                                                // Options after a draw: kong, self-drawn win and,
                                                // once AiPlayer flags the hand as ready, the ready
                                                // option. chooseDiscard's return value is not used
                                                // here; only ai.flags is read.
                                                canKong = findConcealedKongs();
                                                canWin = canSelfWin();
                                                if (seatInfo[currentSeat][1] != 1) {
                                                    ai.reset(currentSeat);
                                                    ai.chooseDiscard(currentSeat, hands, meldCount);
                                                    if (ai.flags[currentSeat][1] == 1) {
                                                        seatInfo[currentSeat][1] = 1;
                                                    } else if (ai.flags[currentSeat][2] == 1) {
                                                        seatInfo[currentSeat][2] = 1;
                                                    }
                                                }
                                                if (seatInfo[currentSeat][1] == 1) {
                                                    canReady = true;
                                                }
                                            }
                                            // Flowers never open the menu. Otherwise phase 7
                                            // passes control to the default branch until the
                                            // player chooses.
                                            if (lastTile < 40 && (canKong || canWin || canReady)) {
                                                phase = 7;
                                            }
                                        }
                                        if (currentSeat == 0 && drawState == 1) {
                                            idleTicks++;
                                        }
                                        frameCounter++;
                                        // Early-ready fans. When exactly one tile is in the pool
                                        // and the dealer is ready, the dealer gets [0]; otherwise
                                        // any ready seat without melds gets [1] while the pool
                                        // holds eight tiles or fewer.
                                        if (this.discards[0] <= 8) {
                                            if (this.discards[0] == 1 && seatInfo[MatchState.dealer][1] == 1) {
                                                earlyReady[MatchState.dealer][0] = 1;
                                            } else {
                                                for (int i = 0; i <= 3; i++) {
                                                    if (meldCount[i] == 0 && seatInfo[i][1] == 1 && earlyReady[i][0] != 1) {
                                                        earlyReady[i][1] = 1;
                                                    }
                                                }
                                            }
                                        }
                                        // State 10, set from the in-game menu, breaks out here and
                                        // then ends the do-while below.
                                        if (gameState == 10) {
                                            break;
                                        }
                                        // In mode 1 ai.think runs on every tick of the player's
                                        // discard turn.
                                        if (gameMode == 1 && currentSeat == 0 && drawState == 1 && gameState != 8) {
                                            ai.think();
                                        }
                                        BaseScreen.runFrame(100L);
                                        break;
                                    }
                                case 11:
                                    // Exhausted hand: waits for any key or command. A running
                                    // animation is cut off after ten ticks.
                                    ScreenHelper.stopCurrent();
                                    frameCounter = 0;
                                    clearKeyState();
                                    do {
                                        BaseScreen.runFrame(100L);
                                        frameCounter++;
                                        if (animating && frameCounter > 10) {
                                            animating = false;
                                        }
                                    } while (BaseScreen.keyAction == 0 && BaseScreen.commandCode == 0);
                                    phase = 13;
                                    break;
                                case 13:
                                    // Next hand without moving the dealer. drawFromWall, kong or
                                    // concealedKong has already counted the hand and raised
                                    // MatchState.dealerStreak.
                                    resetSeatFlags();
                                    return new TileGameScreen();
                                case 15:
                                    break;
                                default:
                                    {
                                        frameCounter++;
                                        if (animating) {
                                            playActionAnimation();
                                        }
                                        if (gameMode == 1 && (canKong || canWin || canPong || canChow || canReady) && gameState != 8) {
                                            ai.think();
                                        }
                                        BaseScreen.runFrame(100L);
                                        break;
                                    }
                            }
                            // Leaving the inner loop lets the outer switch run the fan screen or
                            // the settlement.
                            if (gameState == 7) {
                                setLabels("\u786e\u5b9a", "");
                                break;
                            }
                            if (gameState == 6) {
                                setLabels("\u786e\u5b9a", "");
                                break;
                            }
                            // Touch is checked before handleInput, so a touch on the menu zone is
                            // seen as the left soft key on the same tick.
                            checkTouchMenu();
                            handleInput();
                        } while (gameState != 10);
                        continue;
                    }
                case 6:
                    {
                        BaseScreen.runFrame(100L);
                        handleInput();
                        continue;
                    }
                case 7:
                    {
                        // Set when the fan screen is confirmed. It adds a one-second pause,
                        // restarts the counters and, in mode 0, waits 30 ticks before any key is
                        // taken.
                        if (settleStarting) {
                            BaseScreen.runFrame(1000L);
                            blinkCounter = 0;
                            settleStarting = false;
                            settleTicks = 0;
                            if (gameMode == 0) {
                                settleDelay = 30;
                            }
                        }
                        if (gameMode == 1) {
                            // Challenge points move one point per tick per seat: a pending -3
                            // takes three ticks, lowering the shown value by one each time.
                            for (int i = 0; i <= 4; i++) {
                                if (pendingChallenge[i] < 0) {
                                    if (pendingChallenge[i] <= -1) {
                                        pendingChallenge[i]++;
                                        challengePoints[i]--;
                                    }
                                } else if (pendingChallenge[i] >= 1) {
                                    pendingChallenge[i]--;
                                    challengePoints[i]++;
                                }
                                // The shown value never drops below zero, and a seat at zero loses
                                // its anger and angry state, which are static and would otherwise
                                // carry into the next hand.
                                if (challengePoints[i] < 0) {
                                    challengePoints[i] = 0;
                                }
                                if (i < 4 && challengePoints[i] == 0) {
                                    angerPoints[i] = 0;
                                    angerLevel[i] = 0;
                                    angry[i] = false;
                                }
                            }
                            // Checked only once all transfers have finished. The match is
                            // decided when any seat has no points left or the player reaches the
                            // stage target in stageTable[stageIndex][2].
                            if (pendingChallenge[0] == 0 && pendingChallenge[1] == 0 && pendingChallenge[2] == 0 && pendingChallenge[3] == 0) {
                                if (GameRes.challengePoints[0] <= 0 || GameRes.challengePoints[1] <= 0 || GameRes.challengePoints[2] <= 0 || GameRes.challengePoints[3] <= 0
                                        || GameRes.challengePoints[0] >= GameRes.stageTable[GameRes.stageIndex][2]) {
                                    gameOver = true;
                                }
                                if (gameOver) {
                                    settleDelay = 40;
                                    // settlePending makes the outcome be decided once per
                                    // settlement: the player at zero loses, the target wins, and
                                    // an opponent at zero is replaced.
                                    if (settlePending) {
                                        // The player above zero with an opponent at zero or the
                                        // target reached: reaching the target wins the match, and
                                        // otherwise bankrupt opponents are replaced. The remaining
                                        // case, the player at zero, is a loss.
                                        if (GameRes.challengePoints[0] > 0 && (GameRes.challengePoints[1] <= 0 || GameRes.challengePoints[2] <= 0 || GameRes.challengePoints[3] <= 0
                                                || GameRes.challengePoints[0] >= GameRes.stageTable[GameRes.stageIndex][2])) {
                                            if (GameRes.challengePoints[0] > 0) {
                                                if (GameRes.challengePoints[0] >= GameRes.stageTable[GameRes.stageIndex][2]) {
                                                    matchFinished = true;
                                                    won = true;
                                                } else {
                                                    replaceBankrupt(true, GameRes.challengePoints);
                                                }
                                            }
                                        } else {
                                            lost = true;
                                        }
                                        MatchState.dealerStreak = 0;
                                        settlePending = false;
                                    }
                                    blinkCounter++;
                                }
                                // After the delay any key moves on. A won or lost match first
                                // plays a 46-frame ending (4.6 s), which drawScreen draws.
                                if (settleTicks > settleDelay && (BaseScreen.keyAction != 0 || BaseScreen.commandCode != 0)) {
                                    if (lost || won) {
                                        if (won) {
                                            RecordScreen.recordChallenge(true);
                                        } else if (lost) {
                                            RecordScreen.recordChallenge(false);
                                        }
                                        showEnding = true;
                                        for (int i = 0; i < 46; i++) {
                                            BaseScreen.runFrame(100L);
                                            endingFrame++;
                                        }
                                    }
                                    if (lost || won) {
                                        matchFinished = true;
                                    }
                                    endingFrame = 0;
                                    showEnding = false;
                                    lost = false;
                                    won = false;
                                    ScreenHelper.stopCurrent();
                                    resetSeatFlags();
                                    // The dealer keeps the seat only when it won the hand.
                                    if (winnerSeat != MatchState.dealer) {
                                        advanceDealer();
                                    }
                                    if (!matchFinished) {
                                        gameState = 5;
                                        GameRes.load(3, null);
                                        return new TileGameScreen();
                                    }
                                    // Only the last value, 3, is seen by runGameLoop. It opens
                                    // the records screen, which then leads to 10.
                                    gameState = 0;
                                    resetSeatFlags();
                                    gameState = 10;
                                    GameRes.load(1, null);
                                    gameState = 3;
                                    GameRes.load(5, null);
                                }
                                settleTicks++;
                            }
                        } else if (gameMode == 0) {
                            // Moves each pending amount in the largest chunk that fits: +2300
                            // moves 1000, 1000, then 100 three times, taking five ticks.
                            for (int i = 0; i <= 4; i++) {
                                if (pendingScores[i] < 0) {
                                    if (pendingScores[i] <= -10000) {
                                        pendingScores[i] += 10000;
                                        displayedScores[i] -= 10000;
                                    } else if (pendingScores[i] <= -1000) {
                                        pendingScores[i] += 1000;
                                        displayedScores[i] -= 1000;
                                    } else if (pendingScores[i] <= -100) {
                                        pendingScores[i] += 100;
                                        displayedScores[i] -= 100;
                                    }
                                } else if (pendingScores[i] >= 10000) {
                                    pendingScores[i] -= 10000;
                                    displayedScores[i] += 10000;
                                } else if (pendingScores[i] >= 1000) {
                                    pendingScores[i] -= 1000;
                                    displayedScores[i] += 1000;
                                } else if (pendingScores[i] >= 100) {
                                    pendingScores[i] -= 100;
                                    displayedScores[i] += 100;
                                }
                                // The shown score never drops below zero.
                                if (displayedScores[i] < 0) {
                                    displayedScores[i] = 0;
                                }
                            }
                            // Only once all transfers are done: the match ends when a non-dealer
                            // wins while seat 3 deals in the last round, or when any score reaches
                            // zero.
                            if (pendingScores[0] == 0 && pendingScores[1] == 0 && pendingScores[2] == 0 && pendingScores[3] == 0) {
                                if (winnerSeat != MatchState.dealer && MatchState.dealer == 3 && roundCount == totalRounds - 1) {
                                    gameOver = true;
                                } else if (MatchState.score0 <= 0 || MatchState.score1 <= 0 || MatchState.score2 <= 0 || MatchState.score3 <= 0) {
                                    gameOver = true;
                                }
                                if (gameOver) {
                                    if (settlePending) {
                                        settleDelay = 40;
                                        // The match is won only with a score strictly above every
                                        // opponent's; a shared top score counts as a loss.
                                        if (MatchState.score0 > MatchState.score1 && MatchState.score0 > MatchState.score2 && MatchState.score0 > MatchState.score3) {
                                            matchFinished = true;
                                            won = true;
                                            Stats.wins++;
                                        } else {
                                            lost = true;
                                            Stats.losses++;
                                        }
                                        MatchState.dealerStreak = 0;
                                        settlePending = false;
                                        statsPending = true;
                                    }
                                    blinkCounter++;
                                }
                                // Counts opponents knocked to zero, only when the player won this
                                // hand, and saves the record.
                                if (statsPending) {
                                    if (gameMode == 0 && winnerSeat == 0) {
                                        for (int i = 1; i < 4; i++) {
                                            if (displayedScores[i] == 0) {
                                                Stats.defeatedCharacters[seatInfo[i][0]]++;
                                            }
                                        }
                                    }
                                    RecordScreen.save(true);
                                    statsPending = false;
                                }
                                // After the delay any key moves on, and a decided match first
                                // plays the 46-frame ending.
                                if (settleTicks > settleDelay && (BaseScreen.keyAction != 0 || BaseScreen.commandCode != 0)) {
                                    if (lost || won) {
                                        showEnding = true;
                                        for (int i = 0; i < 46; i++) {
                                            BaseScreen.runFrame(100L);
                                            endingFrame++;
                                        }
                                    }
                                    if (lost || won) {
                                        matchFinished = true;
                                    }
                                    endingFrame = 0;
                                    showEnding = false;
                                    lost = false;
                                    won = false;
                                    ScreenHelper.stopCurrent();
                                    resetSeatFlags();
                                    gameState = 5;
                                    // Another hand follows while every score is above zero and
                                    // this was not the final deal; the dealer rotates unless it
                                    // won.
                                    if (MatchState.score0 > 0 && MatchState.score1 > 0 && MatchState.score2 > 0 && MatchState.score3 > 0
                                            && (winnerSeat == MatchState.dealer || MatchState.dealer != 3 || roundCount != totalRounds - 1)) {
                                        if (winnerSeat != MatchState.dealer) {
                                            advanceDealer();
                                        }
                                        GameRes.load(3, null);
                                        return new TileGameScreen();
                                    }
                                    // Otherwise the match ends: roundCount is set to totalRounds
                                    // and state 3 opens the records screen.
                                    roundCount = totalRounds;
                                    resetSeatFlags();
                                    gameState = 3;
                                    GameRes.load(5, null);
                                }
                                settleTicks++;
                            }
                        }
                        BaseScreen.runFrame(100L);
                        continue;
                    }
                case 8:
                    {
                        BaseScreen.runFrame(100L);
                        handleInput();
                        continue;
                    }
                // Back to the main menu. The static match data that would carry into the next
                // match is cleared: rounds, seat flags, anger and flower counts.
                case 10:
                    releaseCharacterSprites(-1);
                    roundCount = 0;
                    gameState = 0;
                    resetSeatFlags();
                    for (int i = 0; i < 4; i++) {
                        angerPoints[i] = 0;
                        angerLevel[i] = 0;
                        angry[i] = false;
                    }
                    for (int i = 0; i < 4; i++) {
                        flowers[0][i] = 0;
                    }
                    return new MenuScreen(0);
                default:
                    continue;
            }
        }
    }

    /**
     * Called once per tick from runGameLoop. commandCode -6 is the left soft key and -7 the right
     * one. LEFT and RIGHT move, UP and DOWN page the fan list, and FIRE confirms. Keys are cleared
     * after use, so one press acts once.
     */
    public final void handleInput() throws Exception {
        // The right soft key pages the info screens. After page 2 it returns to the table, reloads
        // its sprites and lets auto play carry on.
        if (gameState == 8) {
            if (BaseScreen.commandCode == -7) {
                infoPage++;
                if (infoPage > 2) {
                    gameState = 5;
                    GameRes.load(3, null);
                    loadCharacterSprites(seatInfo, 2, null);
                    setLabels("\u9009\u5355", "\u8d44\u8baf");
                    resumeAfterInfo();
                }
            }
            clearKeyState();
        }
        // Soft keys: commandCode -6 is the left key and -7 the right key.
        if (BaseScreen.commandCode == -6 || BaseScreen.commandCode == -7) {
            switch (gameState) {
                case 5:
                    // The left soft key opens the in-game menu only during normal turns. chosenId
                    // is read when showScreen returns, and 23 leaves the match.
                    if (BaseScreen.commandCode == -6 && phase == 5) {
                        GameRes.load(1, null);
                        ScreenHelper.stopCurrent();
                        menuScreen = new MenuScreen(6);
                        BaseScreen.showScreen(menuScreen);
                        if (menuScreen.chosenId == 23) {
                            gameState = 10;
                            return;
                        }
                        ScreenHelper.stopCurrent();
                        // When a self-drawn win is waiting, the player must choose it from the
                        // menu. Otherwise an auto-playing player's pending discard is triggered by
                        // setting FIRE and calling handleInput again.
                        if (canWin) {
                            return;
                        }
                        if (autoPlay) {
                            BaseScreen.keyAction = Canvas.FIRE;
                            handleInput();
                        }
                        return;
                    }
                    // The info pages open only when the player is about to discard and no chow or
                    // pong is on offer.
                    if (BaseScreen.commandCode == -7 && phase == 5 && currentSeat == 0 && !canChow && !canPong && drawState == 1) {
                        GameRes.load(6, null);
                        gameState = 8;
                        setLabels("", "\u4e0b\u9875");
                    }
                    clearKeyState();
                    break;
                case 6:
                    // On the fan and settlement screens the left soft key acts as FIRE.
                    if (BaseScreen.commandCode == -6) {
                        BaseScreen.keyAction = Canvas.FIRE;
                    }
                    break;
                case 7:
                    if (BaseScreen.commandCode == -6) {
                        BaseScreen.keyAction = Canvas.FIRE;
                    }
                    break;
                default:
                    break;
            }
        }
        switch (gameState) {
            case 0:
                return;
            case 1:
                return;
            case 5:
                // Once the deal has finished, FIRE skips straight to play.
                if (phase == 2) {
                    if (dealTimer >= 24) {
                        switch (BaseScreen.keyAction) {
                            case Canvas.FIRE:
                                phase = 5;
                                frameCounter = 0;
                                break;
                            default:
                                break;
                        }
                        clearKeyState();
                    }
                } else if (phase != 11) {
                    // Moves to the fan screen on the first tick after the win animation ends, with
                    // no key needed.
                    if (phase == 12) {
                        if (!animating) {
                            BaseScreen.runFrame(1000L);
                            GameRes.load(7, null);
                            gameState = 6;
                        }
                    } else if (phase == 1) {
                        dealTimer = 0;
                    } else if (!canChow && !canWin && !canPong && !canKong && !canReady) {
                        if (!inputLocked) {
                            if (phase == 5) {
                                if (currentSeat == 0 && drawState == 1) {
                                    switch (BaseScreen.keyAction) {
                                        case Canvas.LEFT:
                                            if (choosingReadyDiscard) {
                                                // While choosing the ready discard, the cursor skips
                                                // tiles that leave no wait. The 17-step limit stops
                                                // the search when no tile qualifies.
                                                int tries = 0;
                                                while (true) {
                                                    if (tries > 16) {
                                                        break;
                                                    }
                                                    // Wraps between the first concealed slot and the
                                                    // drawn tile: with meldCount[0] 3, LEFT from slot 3
                                                    // goes to 16.
                                                    cursor = cursor > meldCount[0] ? cursor - 1 : 16;
                                                    if (readyWaits[hands[cursor][0]][0] > 0) {
                                                        break;
                                                    }
                                                    tries++;
                                                }
                                                break;
                                            }
                                            cursor = cursor > meldCount[0] ? cursor - 1 : 16;
                                            break;
                                        case Canvas.RIGHT:
                                            if (choosingReadyDiscard) {
                                                int tries = 0;
                                                while (true) {
                                                    if (tries > 16) {
                                                        break;
                                                    }
                                                    cursor = cursor < 16 ? cursor + 1 : meldCount[0];
                                                    if (readyWaits[hands[cursor][0]][0] > 0) {
                                                        break;
                                                    }
                                                    tries++;
                                                }
                                                break;
                                            }
                                            cursor = cursor < 16 ? cursor + 1 : meldCount[0];
                                            break;
                                        case Canvas.FIRE:
                                            {
                                                // The player is the provisional loser if an AI seat
                                                // wins on this tile.
                                                loserSeat = 0;
                                                discards[0]++;
                                                discards[discards[0]] = hands[cursor][0];
                                                idleTicks = 1;
                                                // The ready discard switches auto play on and shows
                                                // the player's ready marker.
                                                if (choosingReadyDiscard) {
                                                    choosingReadyDiscard = false;
                                                    autoPlay = true;
                                                    readyDeclared[0] = 1;
                                                }
                                                ai.noteDiscard(currentSeat, hands[cursor][currentSeat]);
                                                // The drawn tile fills the gap. When the cursor is
                                                // on slot 16 this copies the slot onto itself, and
                                                // the drawn tile is the one thrown.
                                                hands[cursor][0] = hands[16][0];
                                                drawState = 0;
                                                // Sorting slots meldCount[0] to 15 leaves slot 16
                                                // out, so the hand is back to 16 sorted tiles.
                                                sortRange(0, meldCount[0], 15);
                                                shownDiscard = discards[discards[0]];
                                                showingDiscard = true;
                                                showDiscardPause();
                                                // A ready flag that no longer has live waits is
                                                // dropped, unless auto play has locked the hand.
                                                if (seatInfo[currentSeat][1] == 1 && !autoPlay && countWaits(currentSeat) < 1) {
                                                    seatInfo[currentSeat][1] = 0;
                                                }
                                                cursor = 16;
                                                int winSeat;
                                                if ((winSeat = checkWinOnDiscard()) != -1) {
                                                    // A seat with seatInfo[5] and a ready flag takes the
                                                    // win only while countWaits reports fewer than 6
                                                    // live winning tiles. At exactly 5 it needs an even
                                                    // randomRange(0, 10); below that it follows
                                                    // options[0] as elsewhere.
                                                    if (seatInfo[winSeat][5] == 1 && seatInfo[winSeat][1] == 1) {
                                                        if (countWaits(winSeat) < 6) {
                                                            if (countWaits(winSeat) == 5) {
                                                                if (BaseScreen.randomRange(0, 10) % 2 == 0) {
                                                                    declareWin(winSeat);
                                                                }
                                                            } else if (options[0] == 0) {
                                                                if (BaseScreen.randomRange(0, 1) == 0) {
                                                                    declareWin(winSeat);
                                                                }
                                                            } else if (options[0] == 1) {
                                                                if (BaseScreen.randomRange(0, 1) == 0) {
                                                                    declareWin(winSeat);
                                                                }
                                                            } else {
                                                                declareWin(winSeat);
                                                            }
                                                        }
                                                    } else if (options[0] == 0) {
                                                        if (BaseScreen.randomRange(0, 1) == 0) {
                                                            declareWin(winSeat);
                                                        }
                                                    } else if (options[0] == 1) {
                                                        if (BaseScreen.randomRange(0, 1) == 0) {
                                                            declareWin(winSeat);
                                                        }
                                                    } else {
                                                        declareWin(winSeat);
                                                    }
                                                }
                                                // checkKong runs first, and || stops at the first
                                                // claim found. Only when no win or claim is pending
                                                // does the turn pass to seat 1; the player is seat
                                                // 0, so no wrap is needed.
                                                if (phase != 12 && !checkKong(-1) && !checkPong(-1) && !checkChow()) {
                                                    currentSeat++;
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                }
                            } else if (chowChoice != -1) {
                                if (BaseScreen.keyAction == Canvas.LEFT) {
                                    // LEFT stops at 1 and RIGHT at chowCandidates[0] - 1, the last
                                    // start of a pair.
                                    chowChoice = chowChoice == 1 ? 1 : chowChoice - 1;
                                } else if (BaseScreen.keyAction == Canvas.RIGHT) {
                                    chowChoice = chowChoice == chowCandidates[0] - 1 ? chowChoice : chowChoice + 1;
                                } else if (BaseScreen.keyAction == Canvas.FIRE) {
                                    // Completes the chosen chow. The two chosen tiles are swapped
                                    // into the first two meld slots, then the meld is written as
                                    // lower candidate, discard, upper candidate; both branches
                                    // write the same order.
                                    int tile = discards[discards[0]];
                                    for (int i = meldCount[0]; i < 16; i++) {
                                        if (hands[i][0] == chowCandidates[chowChoice]) {
                                            hands[i][0] = hands[meldCount[0]][0];
                                            break;
                                        }
                                    }
                                    for (int i = meldCount[0] + 1; i < 16; i++) {
                                        if (hands[i][0] == chowCandidates[chowChoice + 1]) {
                                            hands[i][0] = hands[meldCount[0] + 1][0];
                                            break;
                                        }
                                    }
                                    // The tile pushed out of the third meld slot moves to slot 16,
                                    // so none is lost. The player now holds 17 tiles and must
                                    // discard.
                                    hands[16][0] = hands[meldCount[0] + 2][0];
                                    if (tile < chowCandidates[chowChoice]) {
                                        hands[meldCount[0]][0] = chowCandidates[chowChoice];
                                        hands[meldCount[0] + 1][0] = tile;
                                        hands[meldCount[0] + 2][0] = chowCandidates[chowChoice + 1];
                                    } else {
                                        hands[meldCount[0]][0] = chowCandidates[chowChoice];
                                        hands[meldCount[0] + 1][0] = tile;
                                        hands[meldCount[0] + 2][0] = chowCandidates[chowChoice + 1];
                                    }
                                    meldCount[0] += 3;
                                    // The claimed tile leaves the discard pool.
                                    discards[0]--;
                                    drawState = 1;
                                    currentSeat = 0;
                                    chowChoice = -1;
                                    chowCandidates[0] = 0;
                                    phase = 5;
                                    sortRange(0, meldCount[0], 16);
                                    // Re-checks through AiPlayer whether the new hand is ready, so
                                    // the ready option can follow the chow.
                                    ai.reset(currentSeat);
                                    ai.chooseDiscard(currentSeat, hands, meldCount);
                                    if (seatInfo[currentSeat][1] != 1) {
                                        if (ai.flags[currentSeat][1] == 1) {
                                            seatInfo[currentSeat][1] = 1;
                                        } else if (ai.flags[currentSeat][2] == 1) {
                                            seatInfo[currentSeat][2] = 1;
                                        }
                                    }
                                    if (seatInfo[currentSeat][1] == 1) {
                                        canReady = true;
                                        BaseScreen.runFrame(100L);
                                    }
                                }
                            }
                        }
                    } else {
                        handleActionMenu();
                    }
                }
                clearKeyState();
                return;
            case 6:
                switch (BaseScreen.keyAction) {
                    case Canvas.UP:
                        if (fanPage >= 1) {
                            fanPage--;
                        }
                        break;
                    case Canvas.DOWN:
                        // DOWN only when another page has fans, using the same test as the arrow
                        // in drawScreen.
                        if (fanCount - 2 >= 3 * (fanPage + 1)) {
                            fanPage++;
                        }
                        break;
                    // Confirming moves to the settlement. statsPending makes a mode 0 win by the
                    // player save its record once the scores have settled.
                    case Canvas.FIRE:
                        if (gameMode == 0 && winnerSeat == 0) {
                            statsPending = true;
                        }
                        GameRes.load(4, null);
                        fanPage = 0;
                        blinkCounter = 0;
                        gameState = 7;
                        settlePending = true;
                        settleStarting = true;
                        break;
                    default:
                        break;
                }
                clearKeyState();
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the info pages close: resets the page and, unless a self-drawn win is waiting,
     * lets auto play discard at once.
     */
    private void resumeAfterInfo() throws Exception {
        infoPage = 0;
        if (canWin) {
            return;
        }
        if (autoPlay) {
            BaseScreen.keyAction = Canvas.FIRE;
            handleInput();
        }
    }

    /**
     * Only allocates the sprite arrays; no frames are loaded here.
     */
    public final void initSprites(ProgressBar progress) throws Exception {
        uiSprites = new SpriteSet[33];
        characterSprites = new SpriteSet[17];
    }

    /**
     * Mode 1 loads the player's sprite; mode 2 loads each opponent's normal and alternate sprites
     * (slot id and id + 9) and the name plates (slot 8) that the fan screen and info pages show;
     * mode 3 loads the first 16 slots. Every slot is released first.
     */
    public static final void loadCharacterSprites(int[][] seats, int mode, ProgressBar progress) throws Exception {
        releaseCharacterSprites(-1);
        switch (mode) {
            case 1:
                GameRes.loadSprite(characterSprites, seats[0][0], SpriteData.npcNames[seats[0][0]], SpriteData.npcRects[seats[0][0]], progress);
                return;
            case 2:
                for (int i = 1; i < 4; i++) {
                    GameRes.loadSprite(characterSprites, seats[i][0], SpriteData.npcNames[seats[i][0]], SpriteData.npcRects[seats[i][0]], progress);
                }
                for (int i = 1; i < 4; i++) {
                    GameRes.loadSprite(characterSprites, seats[i][0] + 9, SpriteData.npcNames[seats[i][0] + 9], SpriteData.npcRects[seats[i][0] + 9], progress);
                }
                GameRes.loadSprite(characterSprites, 8, SpriteData.npcNames[8], SpriteData.npcRects[8], progress);
                return;
            case 3:
                for (int i = 0; i < 16; i++) {
                    GameRes.loadSprite(characterSprites, i, SpriteData.npcNames[i], SpriteData.npcRects[i], progress);
                }
                break;
            default:
                break;
        }
    }

    /**
     * -1 drops every character slot; any other index drops only that slot.
     */
    public static final void releaseCharacterSprites(int index) {
        if (index == -1) {
            for (int i = 0; i < 17; i++) {
                characterSprites[i] = null;
            }
            return;
        }
        characterSprites[index] = null;
    }

    public final String getTitle() {
        return strings[0];
    }

    public final void loadSounds(ProgressBar progress) throws Exception {
        sounds = RecordStorage.loadSounds("mid", progress);
    }

    public final void loadStrings(ProgressBar progress) throws Exception {
        strings = RecordStorage.readLines("strc", progress);
    }

    public final void playMusic() {
        if (GameRes.musicOn) {
            sounds[0].play(0);
        }
    }

    /**
     * Draws seat 3's body, seat 2's portrait and seat 1's body. Seat 2 reacts when it is the
     * highlighted seat or, with action 10, when its fury bit (2) is set.
     */
    public final void drawOpponentsBack(Graphics graphics, int seat, boolean highlight, int action, int target, int frame) throws Exception {
        characterSprites[seatInfo[3][0]].paintFrame(graphics, 2, GameRes.originX - 30, GameRes.originY + 12 + 102);
        if (highlight && target == 2 || highlight && action == 9 && winnerSeat != 2 || (furyMask & 2) == 2 && action == 10) {
            if (action != 0 && action != 9) {
                if (action == 1) {
                    characterSprites[seatInfo[2][0] + 9].paintFrame(graphics, 3, GameRes.originX + 72, GameRes.originY + 0);
                } else if (action == 10) {
                    // Fury: normal and alternate sprites swap every two frames for the first 16
                    // frames, then every frame.
                    if (frame < 16) {
                        characterSprites[seatInfo[2][0] + (frame % 4 < 2 ? 0 : 9)].paintFrame(graphics, frame % 4 < 2 ? 1 : 0, GameRes.originX + 72, GameRes.originY + 0);
                    } else if (frame > 15) {
                        characterSprites[seatInfo[2][0] + (frame % 2 < 1 ? 0 : 9)].paintFrame(graphics, frame % 2 < 1 ? 1 : 0, GameRes.originX + 72, GameRes.originY + 0);
                    }
                }
            } else {
                // Reaction: the alternate sprite shows frame 1 for 4 ticks out of every 10 and
                // frame 2 for the rest.
                characterSprites[seatInfo[2][0] + 9].paintFrame(graphics, frame % 10 < 4 ? 1 : 2, GameRes.originX + 72, GameRes.originY + 0);
            }
        } else if (!angry[2]) {
            characterSprites[seatInfo[2][0]].paintFrame(graphics, 1, GameRes.originX + 72, GameRes.originY + 0);
        } else {
            characterSprites[seatInfo[2][0] + 9].paintFrame(graphics, 0, GameRes.originX + 72, GameRes.originY + 0);
        }
        characterSprites[seatInfo[1][0]].paintFrame(graphics, 2, GameRes.originX + 174, GameRes.originY + 12 + 102);
    }

    /**
     * Draws the heads of seats 3 and 1 with the same rules as seat 2 in drawOpponentsBack, using
     * fury bits 4 and 1.
     */
    public final void drawOpponentsFront(Graphics graphics, int seat, boolean highlight, int action, int target, int frame) throws Exception {
        if (highlight && target == 3 || highlight && action == 9 && target == 3 || (furyMask & 4) == 4 && action == 10) {
            if (action != 0 && action != 9) {
                if (action == 1) {
                    characterSprites[seatInfo[3][0] + 9].paintFrame(graphics, 3, GameRes.originX - 30, GameRes.originY + 12);
                } else if (action == 10) {
                    if (frame < 16) {
                        characterSprites[seatInfo[3][0] + (frame % 4 < 2 ? 0 : 9)].paintFrame(graphics, frame % 4 < 2 ? 1 : 0, GameRes.originX - 30, GameRes.originY + 12);
                    } else if (frame > 15) {
                        characterSprites[seatInfo[3][0] + (frame % 2 < 1 ? 0 : 9)].paintFrame(graphics, frame % 2 < 1 ? 1 : 0, GameRes.originX - 30, GameRes.originY + 12);
                    }
                }
            } else {
                characterSprites[seatInfo[3][0] + 9].paintFrame(graphics, frame % 10 < 4 ? 1 : 2, GameRes.originX - 30, GameRes.originY + 12);
            }
        } else if (!angry[3]) {
            characterSprites[seatInfo[3][0]].paintFrame(graphics, 1, GameRes.originX - 30, GameRes.originY + 12);
        } else {
            characterSprites[seatInfo[3][0] + 9].paintFrame(graphics, 0, GameRes.originX - 30, GameRes.originY + 12);
        }
        if (highlight && target == 1 || highlight && action == 9 && target == 1 || (furyMask & 1) == 1 && action == 10) {
            if (action == 0 || action == 9) {
                characterSprites[seatInfo[1][0] + 9].paintFrame(graphics, frame % 10 < 4 ? 1 : 2, GameRes.originX + 174, GameRes.originY + 12);
                return;
            }
            if (action == 1) {
                characterSprites[seatInfo[1][0] + 9].paintFrame(graphics, 3, GameRes.originX + 174, GameRes.originY + 12);
                return;
            }
            if (action == 10) {
                if (frame < 16) {
                    characterSprites[seatInfo[1][0] + (frame % 4 < 2 ? 0 : 9)].paintFrame(graphics, frame % 4 < 2 ? 1 : 0, GameRes.originX + 174, GameRes.originY + 12);
                    return;
                }
                if (frame > 15) {
                    characterSprites[seatInfo[1][0] + (frame % 2 < 1 ? 0 : 9)].paintFrame(graphics, frame % 2 < 1 ? 1 : 0, GameRes.originX + 174, GameRes.originY + 12);
                    return;
                }
            }
        } else {
            if (!angry[1]) {
                characterSprites[seatInfo[1][0]].paintFrame(graphics, 1, GameRes.originX + 174, GameRes.originY + 12);
                return;
            }
            characterSprites[seatInfo[1][0] + 9].paintFrame(graphics, 0, GameRes.originX + 174, GameRes.originY + 12);
        }
    }

    /**
     * Panel of the tiles the hand would wait on after discarding the tile under the cursor. offset
     * is 98 - 14 × count, so that the 28 px-spaced row stays centred: 3 waits give 56.
     */
    public final void drawReadyWaits(Graphics graphics, int index) throws Exception {
        BaseScreen.drawTiled(graphics, uiSprites[3], 0, GameRes.originX, GameRes.originY + 108, 240, 72);
        uiSprites[3].paintFrame(graphics, 9, GameRes.originX + 18, GameRes.originY + 108);
        uiSprites[3].paintFrame(graphics, 10, GameRes.originX + 96, GameRes.originY + 108);
        int offset = 0;
        if (readyWaits[hands[index][0]][0] == 1) {
            offset = 84;
        } else if (readyWaits[hands[index][0]][0] == 2) {
            offset = 70;
        } else if (readyWaits[hands[index][0]][0] == 3) {
            offset = 56;
        } else if (readyWaits[hands[index][0]][0] == 4) {
            offset = 42;
        } else if (readyWaits[hands[index][0]][0] == 5) {
            offset = 28;
        } else if (readyWaits[hands[index][0]][0] == 6) {
            offset = 14;
        } else if (readyWaits[hands[index][0]][0] == 7) {
            offset = 0;
        } else if (readyWaits[hands[index][0]][0] == 8) {
            offset = -14;
        } else if (readyWaits[hands[index][0]][0] == 9) {
            offset = -28;
        }
        for (int i = 1; i <= readyWaits[hands[index][0]][0]; i++) {
            drawTile(graphics, readyWaits[hands[index][0]][i], GameRes.originX + offset + i * 14 * 2 + 0, GameRes.originY + 144, 10);
        }
    }

    /**
     * Top bar: clock, ready banner, table cloth, the mode 1 timer and the prevailing and dealer
     * winds as frames 10 + wind.
     */
    public final void drawStatusBar(Graphics graphics, int wind, int round, int frame) throws Exception {
        BaseScreen.setClipToScreen(graphics);
        graphics.setColor(5669019);
        graphics.fillRect(GameRes.originX - 12, GameRes.originY - 12, 264, 42);
        graphics.setColor(0);
        uiSprites[9].paintFrame(graphics, 0, GameRes.originX + 24, GameRes.originY + 18);
        GameRes.drawClock(graphics);
        if (readyDeclared[0] == 1) {
            // For the first 8 paints the two banner halves rise 6 px per paint from y 90; after
            // that they stay at y 42 and swap frames every two paints.
            if (frame < 8) {
                uiSprites[12].paintFrame(graphics, 0, GameRes.originX - 12, GameRes.originY + 90 - 6 * bannerFrame);
                uiSprites[12].paintFrame(graphics, 1, GameRes.originX + 120, GameRes.originY + 90 - 6 * bannerFrame);
            } else {
                uiSprites[12].paintFrame(graphics, frame % 4 < 2 ? 0 : 1, GameRes.originX - 12, GameRes.originY + 42);
                uiSprites[12].paintFrame(graphics, frame % 4 > 1 ? 0 : 1, GameRes.originX + 120, GameRes.originY + 42);
            }
        }
        for (int i = 0; i <= 10; i++) {
            uiSprites[13].paintFrame(graphics, 0, GameRes.originX - 12 + 24 * i, GameRes.originY + 90);
        }
        GameRes.drawTableCloth(graphics);
        if (gameMode == 1) {
            uiSprites[14].paintFrame(graphics, 0, GameRes.originX + 156, GameRes.originY - 6);
            // While a win is shown in mode 1, the timer shows savedTime instead of the running
            // clock.
            if (phase == 12) {
                drawNumber(graphics, savedTime / 10, 174, -6, 6);
            } else {
                drawNumber(graphics, GameRes.timeLeft / 10, 174, -6, 6);
            }
        }
        uiSprites[2].paintFrame(graphics, 10 + wind, GameRes.originX + 6, GameRes.originY);
        uiSprites[2].paintFrame(graphics, 14, GameRes.originX + 6 + 24, GameRes.originY);
        uiSprites[2].paintFrame(graphics, 10 + round, GameRes.originX + 6 + 48, GameRes.originY);
        uiSprites[2].paintFrame(graphics, 15, GameRes.originX + 6 + 72, GameRes.originY);
    }

    public static final void drawTableFrame(Graphics graphics) throws Exception {
        uiSprites[8].paintFrame(graphics, 0, GameRes.originX - 12, GameRes.originY + 96);
        for (int i = 1; i <= 3; i++) {
            uiSprites[8].paintFrame(graphics, 1, GameRes.originX + 48 * i, GameRes.originY + 96);
        }
        uiSprites[8].paintFrame(graphics, 2, GameRes.originX + 192, GameRes.originY + 96);
        for (int i = 0; i <= 10; i++) {
            uiSprites[8].paintFrame(graphics, 3, GameRes.originX - 12 + 24 * i, GameRes.originY + 192);
        }
    }

    /**
     * Player's area: melds in small tiles, concealed tiles in full size, the drawn tile at the far
     * right, then the opponents' walls and melds, the wall counter and the ready markers.
     */
    private void drawPlayerHand(Graphics graphics) {
        int gap = 6;
        for (int i = 0; i < meldCount[0]; i++) {
            // 6 px more gap before each new meld of three.
            if (i != 0 && i % 3 == 0) {
                gap += 6;
            }
            // Slot after a -1 marker holds a concealed kong's tile: a face-down tile with the real
            // tile stacked 5 px higher, next to the face-down -1 and -11 slots.
            if (i != 0 && hands[i - 1][0] == -1) {
                drawSmallTile(graphics, -1, GameRes.originX + gap + i * 11, GameRes.originY + 240 - 19 - 2, 0);
                drawSmallTile(graphics, hands[i][0], GameRes.originX + gap + i * 11, GameRes.originY - 5 + 240 - 19 - 2, 0);
            } else if (hands[i][0] == -10) {
                drawSmallTile(graphics, hands[i - 1][0], GameRes.originX + gap + i * 11, GameRes.originY + 240 - 19 - 2, 0);
                drawSmallTile(graphics, hands[i - 1][0], GameRes.originX + gap + i * 11, GameRes.originY - 5 + 240 - 19 - 2, 0);
            } else {
                drawSmallTile(graphics, hands[i][0], GameRes.originX + gap + i * 11, GameRes.originY + 240 - 19 - 2, 0);
            }
        }
        int firstMark = 1;
        int secondMark = 1;
        for (int i = meldCount[0]; i < 16; i++) {
            drawTile(graphics, hands[i][0], GameRes.originX + i * 14, GameRes.originY + 218, 0);
            if (cursor == i && currentSeat == 0 && drawState == 1) {
                uiSprites[4].paintFrame(graphics, frameCounter % 4 != 0 && frameCounter % 4 != 1 ? 45 : 44, GameRes.originX + i * 14, GameRes.originY + 213);
            }
            // During a chow choice, the first concealed matches of the two chosen candidates get
            // the blinking marker.
            if (chowChoice > 0 && firstMark != 0 && chowCandidates[chowChoice] == hands[i][0]) {
                uiSprites[4].paintFrame(graphics, frameCounter % 4 != 0 && frameCounter % 4 != 1 ? 45 : 44, GameRes.originX + i * 14, GameRes.originY + 213);
                firstMark = 0;
            } else if (chowChoice > 0 && secondMark != 0 && chowCandidates[chowChoice + 1] == hands[i][0]) {
                uiSprites[4].paintFrame(graphics, frameCounter % 4 != 0 && frameCounter % 4 != 1 ? 45 : 44, GameRes.originX + i * 14, GameRes.originY + 213);
                secondMark = 0;
            }
        }
        if (currentSeat == 0 && drawState == 1 && !inputLocked) {
            drawTile(graphics, hands[16][0], GameRes.originX + 226, GameRes.originY + 218, 0);
            if (cursor == 16 && !inputLocked) {
                uiSprites[4].paintFrame(graphics, frameCounter % 4 != 0 && frameCounter % 4 != 1 ? 45 : 44, GameRes.originX + 226, GameRes.originY + 213);
            }
        }
        drawEastWall(graphics, 0);
        drawSeatMelds(graphics, 1);
        drawNorthWall(graphics, 0);
        drawSeatMelds(graphics, 2);
        drawSeatMelds(graphics, 3);
        drawWestWall(graphics, 0);
        uiSprites[4].paintFrame(graphics, 48, GameRes.originX + 6 - 1, GameRes.originY + 198);
        if (MatchState.dealer == 0) {
            uiSprites[2].paintFrame(graphics, 16, GameRes.originX + 36, GameRes.originY + 192);
        }
        // Two-digit wall counter; a negative count is shown and kept as zero.
        if (wallCount < 0) {
            wallCount = 0;
        }
        int tens = wallCount / 10;
        int ones = wallCount % 10;
        uiSprites[2].paintFrame(graphics, tens, GameRes.originX + 12, GameRes.originY + 198);
        uiSprites[2].paintFrame(graphics, ones, GameRes.originX + 24, GameRes.originY + 198);
        if (readyDeclared[0] == 1) {
            uiSprites[2].paintFrame(graphics, 18, GameRes.originX + 60, GameRes.originY + 204);
        }
        if (readyDeclared[1] == 1) {
            uiSprites[4].paintFrame(graphics, 62, GameRes.originX + 179, GameRes.originY + 101);
        }
        if (readyDeclared[2] == 1) {
            uiSprites[4].paintFrame(graphics, 60, GameRes.originX + 60, GameRes.originY + 99);
        }
        if (readyDeclared[3] == 1) {
            uiSprites[4].paintFrame(graphics, 61, GameRes.originX + 5, GameRes.originY + 180);
        }
    }

    /**
     * One icon per meld for an opponent, by kind: -1 marks a concealed kong, -10 an exposed or
     * added kong, anything else a plain meld. groups is meldCount / 3, since meldCount is a
     * multiple of 3.
     */
    private void drawSeatMelds(Graphics graphics, int seat) {
        int groups = (meldCount[seat] + 1) / 3;
        int[] kinds = {0, 0, 0, 0, 0};
        int start = 0;
        for (int i = 0; i < groups; i++) {
            if (indexOf(seat, -1, start, start + 2) != -1) {
                kinds[i] = -1;
            } else if (indexOf(seat, -10, start, start + 2) != -1) {
                kinds[i] = -10;
            } else {
                kinds[i] = 1;
            }
            start += 3;
        }
        if (seat == 1) {
            for (int i = groups - 1; i >= 0; i--) {
                if (kinds[i] == -1) {
                    uiSprites[4].paintFrame(graphics, 59, GameRes.originX + 225 - 8 * i, GameRes.originY + 171 - 13 * i);
                } else if (kinds[i] == -10) {
                    uiSprites[4].paintFrame(graphics, 58, GameRes.originX + 225 - 8 * i, GameRes.originY + 171 - 13 * i);
                } else if (kinds[i] == 1) {
                    uiSprites[4].paintFrame(graphics, 57, GameRes.originX + 225 - 8 * i, GameRes.originY + 171 - 13 * i);
                }
            }
        }
        if (seat == 2) {
            for (int i = 0; i < groups; i++) {
                if (kinds[i] == -1) {
                    uiSprites[4].paintFrame(graphics, 51, GameRes.originX + 159 - 21 * i, GameRes.originY + 93 - 6);
                } else if (kinds[i] == -10) {
                    uiSprites[4].paintFrame(graphics, 50, GameRes.originX + 159 - 21 * i, GameRes.originY + 93 - 6);
                } else if (kinds[i] == 1) {
                    uiSprites[4].paintFrame(graphics, 49, GameRes.originX + 159 - 21 * i, GameRes.originY + 93);
                }
            }
        }
        if (seat == 3) {
            for (int i = 0; i < groups; i++) {
                if (kinds[i] == -1) {
                    uiSprites[4].paintFrame(graphics, 55, GameRes.originX + 36 - 8 * i, GameRes.originY + 101 + 13 * i);
                } else if (kinds[i] == -10) {
                    uiSprites[4].paintFrame(graphics, 54, GameRes.originX + 36 - 8 * i, GameRes.originY + 101 + 13 * i);
                } else if (kinds[i] == 1) {
                    uiSprites[4].paintFrame(graphics, 53, GameRes.originX + 36 - 8 * i, GameRes.originY + 101 + 13 * i);
                }
            }
        }
    }

    /**
     * Deal animation. The player sees 4 more tiles every 3 steps (step 5 shows 8, step 10 or later
     * all 16), while each opponent's wall grows the same way.
     */
    private void drawDealing(Graphics graphics, int step) {
        int shown = 0;
        if (step >= 1 && step <= 3) {
            shown = 4;
        } else if (step >= 4 && step <= 6) {
            shown = 8;
        } else if (step >= 7 && step <= 9) {
            shown = 12;
        } else if (step >= 10) {
            shown = 16;
        }
        if (step >= 1 && step <= 80) {
            for (int i = 0; i < shown; i++) {
                drawTile(graphics, hands[i][0], GameRes.originX + i * 14, GameRes.originY + 218, 0);
            }
            for (int i = shown - 1; i >= 0; i--) {
                uiSprites[4].paintFrame(graphics, 56, GameRes.originX + 232 + -3 * i, GameRes.originY + 173 + -5 * i);
            }
            for (int i = 0; i < shown; i++) {
                uiSprites[4].paintFrame(graphics, 48, GameRes.originX + 173 + -7 * i, GameRes.originY + 87 + 0 * i);
            }
            for (int i = 0; i < shown; i++) {
                uiSprites[4].paintFrame(graphics, 52, GameRes.originX + 48 + -3 * i, GameRes.originY + 93 + 5 * i);
            }
        }
        // After the flower swap, each seat gets three steps for its flower bubble in seat order
        // from step 11, shown only if it drew flowers.
        if (step >= 11 && step <= 13) {
            if (flowers[0][0] > 0) {
                drawActionBubble(graphics, 6, 0, 0, animFrame);
                return;
            }
        } else if (step >= 14 && step <= 16) {
            if (flowers[0][1] > 0) {
                drawActionBubble(graphics, 6, 1, 0, animFrame);
                return;
            }
        } else if (step >= 17 && step <= 19) {
            if (flowers[0][2] > 0) {
                drawActionBubble(graphics, 6, 2, 0, animFrame);
                return;
            }
        } else if (step >= 20 && step <= 22 && flowers[0][3] > 0) {
            drawActionBubble(graphics, 6, 3, 0, animFrame);
        }
    }

    /**
     * Discard pool rows of 9, 11, 13 and 15 tiles, then the rest. Each row starts 11 px further
     * left and 19 px lower, and rowStart makes the position within the row restart at 0: the 10th
     * discard sits at x 60.
     */
    private void drawDiscards(Graphics graphics) {
        int rowStart = 0;
        for (int i = 1; i <= discards[0]; i++) {
            int x;
            int y;
            if (i <= 9) {
                x = 71;
                y = 102;
            } else if (i <= 20) {
                x = 60;
                y = 121;
                rowStart = 9;
            } else if (i <= 33) {
                x = 49;
                y = 140;
                rowStart = 20;
            } else if (i <= 48) {
                x = 38;
                y = 159;
                rowStart = 33;
            } else {
                x = 27;
                y = 178;
                rowStart = 48;
            }
            // SpriteSet frames skip unused ranks: suits use 9 frames each, honors use 27..33, and
            // flowers start at 34. Tile 36 maps to frame 33 and tile 40 to frame 34.
            if (discards[i] < 10) {
                uiSprites[5].paintFrame(graphics, 0 + discards[i], GameRes.originX + x + (i - 1 - rowStart) * 11, GameRes.originY + y);
            } else if (discards[i] < 20) {
                uiSprites[5].paintFrame(graphics, 9 + (discards[i] - 10), GameRes.originX + x + (i - 1 - rowStart) * 11, GameRes.originY + y);
            } else if (discards[i] < 30) {
                uiSprites[5].paintFrame(graphics, 18 + (discards[i] - 20), GameRes.originX + x + (i - 1 - rowStart) * 11, GameRes.originY + y);
            } else if (discards[i] < 40) {
                uiSprites[5].paintFrame(graphics, 27 + (discards[i] - 30), GameRes.originX + x + (i - 1 - rowStart) * 11, GameRes.originY + y);
            } else if (discards[i] < 50) {
                uiSprites[5].paintFrame(graphics, 34 + (discards[i] - 40), GameRes.originX + x + (i - 1 - rowStart) * 11, GameRes.originY + y);
            }
        }
    }

    /**
     * Full-size tile. Style 10 puts the shadow 20 px below the tile for floating tiles; any other
     * style draws it on the hand row. -1 draws face-down.
     */
    private void drawTile(Graphics graphics, int tile, int x, int y, int style) {
        if (style != 10) {
            uiSprites[4].paintFrame(graphics, 47, x, GameRes.originY + 213);
        } else {
            uiSprites[4].paintFrame(graphics, 46, x, y + 20);
        }
        if (tile == -1) {
            uiSprites[4].paintFrame(graphics, 42, x, y + 0);
            return;
        }
        if (tile < 10) {
            uiSprites[4].paintFrame(graphics, 0 + tile, x, y + 0);
            return;
        }
        if (tile < 20) {
            uiSprites[4].paintFrame(graphics, 9 + (tile - 10), x, y + 0);
            return;
        }
        if (tile < 30) {
            uiSprites[4].paintFrame(graphics, 18 + (tile - 20), x, y + 0);
            return;
        }
        if (tile < 40) {
            uiSprites[4].paintFrame(graphics, 27 + (tile - 30), x, y + 0);
            return;
        }
        if (tile < 50) {
            uiSprites[4].paintFrame(graphics, 34 + (tile - 40), x, y + 0);
        }
    }

    /**
     * Small tile. Any kong marker (-1, -10, -11) draws face-down.
     */
    private void drawSmallTile(Graphics graphics, int tile, int x, int y, int style) {
        if (tile != -1 && tile != -11 && tile != -10) {
            if (tile < 10) {
                uiSprites[5].paintFrame(graphics, 0 + tile, x, y + 0);
                return;
            }
            if (tile < 20) {
                uiSprites[5].paintFrame(graphics, 9 + (tile - 10), x, y + 0);
                return;
            }
            if (tile < 30) {
                uiSprites[5].paintFrame(graphics, 18 + (tile - 20), x, y + 0);
                return;
            }
            if (tile < 40) {
                uiSprites[5].paintFrame(graphics, 27 + (tile - 30), x, y + 0);
                return;
            }
            if (tile < 50) {
                uiSprites[5].paintFrame(graphics, 34 + (tile - 40), x, y + 0);
            }
            return;
        }
        uiSprites[5].paintFrame(graphics, 42, x, y + 0);
    }

    /**
     * Seat 3's concealed backs. One extra is drawn while it holds a drawn tile and no chow or pong
     * offer is up.
     */
    private void drawWestWall(Graphics graphics, int style) {
        int end = currentSeat == 3 && drawState == 1 && !canChow && !canPong ? 17 : 16;
        for (int i = meldCount[3]; i < end; i++) {
            uiSprites[4].paintFrame(graphics, 52, GameRes.originX + 48 + -3 * i, GameRes.originY + 93 + 5 * i);
        }
    }

    /**
     * Seat 1's backs, drawn from slot 15 or 16 down to its melds, with one extra while it holds a
     * drawn tile.
     */
    private void drawEastWall(Graphics graphics, int style) {
        for (int i = currentSeat == 1 && drawState == 1 && !canChow && !canPong ? 16 : 15; i >= meldCount[1]; i--) {
            uiSprites[4].paintFrame(graphics, 56, GameRes.originX + 232 + -3 * i, GameRes.originY + 173 + -5 * i);
        }
    }

    /**
     * Seat 2's backs, with one extra while it holds a drawn tile.
     */
    private void drawNorthWall(Graphics graphics, int style) {
        int end = currentSeat == 2 && drawState == 1 && !canChow && !canPong ? 17 : 16;
        for (int i = meldCount[2]; i < end; i++) {
            uiSprites[4].paintFrame(graphics, 48, GameRes.originX + 173 + -7 * i, GameRes.originY + 87 + 0 * i);
        }
    }

    /**
     * Two glyphs drop in one after the other. The first sits 12, 0 and -6 px off at frames 0 to 2;
     * the second appears at frame 3 and bounces the same way at frames 4 to 6.
     */
    private void drawExhaustedBanner(Graphics graphics, int frame) {
        int firstShift = 0;
        int secondShift = 0;
        if (frame == 0) {
            firstShift = 2;
        } else if (frame == 1) {
            firstShift = 0;
        } else if (frame == 2) {
            firstShift = -1;
        } else if (frame == 3) {
            firstShift = 0;
            secondShift = 0;
        } else if (frame == 4) {
            secondShift = 2;
        } else if (frame == 5) {
            secondShift = 0;
        } else if (frame == 6) {
            secondShift = -1;
        } else if (frame == 7) {
            secondShift = 0;
        }
        uiSprites[1].paintFrame(graphics, 14, GameRes.originX + 72, GameRes.originY + 96 + 6 * firstShift);
        if (frame >= 3) {
            uiSprites[1].paintFrame(graphics, 15, GameRes.originX + 120, GameRes.originY + 96 + 6 * secondShift);
        }
    }

    private void drawActionMenu(Graphics graphics) {
        // The tile being claimed is shown above the menu for discard claims, and for a self-drawn
        // hand only while win is selected.
        if (lastTile <= 39 && (drawState == 0 || menuSelection == 4)) {
            uiSprites[3].paintFrame(graphics, 11, GameRes.originX + 84, GameRes.originY + 84);
            drawTile(graphics, lastTile, GameRes.discardX, GameRes.discardY, 10);
        }
        if (actionOptions == null) {
            actionCount = 0;
            actionOptions = new int[2][5];
            for (int i = 0; i < actionOptions.length; i++) {
                for (int j = 0; j < actionOptions[i].length; j++) {
                    actionOptions[i][j] = -1;
                }
            }
            if (canChow) {
                actionOptions[0][actionCount] = 0;
                actionOptions[1][actionCount] = 6;
                actionCount++;
            }
            if (canPong) {
                actionOptions[0][actionCount] = 1;
                actionOptions[1][actionCount] = 7;
                actionCount++;
            }
            if (canKong) {
                actionOptions[0][actionCount] = 2;
                actionOptions[1][actionCount] = 8;
                actionCount++;
            }
            // Ready is offered only on the player's own turn after a draw, not under auto play.
            if (seatInfo[0][1] == 1 && currentSeat == 0 && drawState == 1 && !autoPlay) {
                actionOptions[0][actionCount] = 3;
                actionOptions[1][actionCount] = 9;
                actionCount++;
            }
            if (canWin) {
                actionOptions[0][actionCount] = 4;
                actionOptions[1][actionCount] = 10;
                actionCount++;
            }
        }
        int y = GameRes.originY + 156;
        if (menuSlide > 0) {
            menuSlide--;
        }
        // The panel grows 24 px per option and slides in from the right. With two options the
        // first paint is 4 × 24 = 96 px off, then 72, 48, 24, 0.
        if (actionCount == 1) {
            int slide = 18 * menuSlide;
            uiSprites[1].paintFrame(graphics, 12, GameRes.originX + 78 + 90 + slide, y);
            uiSprites[1].paintFrame(graphics, menuSelection == 5 ? 11 : 5, GameRes.originX + 78 + 36 + 90 + slide, y + 6);
            uiSprites[1].paintFrame(graphics, menuSelection == actionOptions[0][actionCount - 1] ? actionOptions[1][actionCount - 1] : actionOptions[0][actionCount - 1], GameRes.originX + 78 + 12 + 90 + slide, y + 6);
            return;
        }
        if (actionCount == 2) {
            int slide = 24 * menuSlide;
            uiSprites[1].paintFrame(graphics, 12, GameRes.originX + 78 + 66 + slide, y);
            uiSprites[1].paintFrame(graphics, 13, GameRes.originX + 78 + 78 + 66 + slide, y);
            uiSprites[1].paintFrame(graphics, menuSelection == 5 ? 11 : 5, GameRes.originX + 78 + 24 + 36 + 66 + slide, y + 6);
            for (int i = 0; i < actionCount; i++) {
                uiSprites[1].paintFrame(graphics, menuSelection == actionOptions[0][i] ? actionOptions[1][i] : actionOptions[0][i], GameRes.originX + 78 + 12 + 24 * i + 66 + slide, y + 6);
            }
            return;
        }
        if (actionCount == 3) {
            int slide = 30 * menuSlide;
            uiSprites[1].paintFrame(graphics, 12, GameRes.originX + 78 + 42 + slide, y);
            for (int i = 0; i <= 1; i++) {
                uiSprites[1].paintFrame(graphics, 13, GameRes.originX + 78 + 78 + 24 * i + 42 + slide, y);
            }
            uiSprites[1].paintFrame(graphics, menuSelection == 5 ? 11 : 5, GameRes.originX + 78 + 48 + 36 + 42 + slide, y + 6);
            for (int i = 0; i < actionCount; i++) {
                uiSprites[1].paintFrame(graphics, menuSelection == actionOptions[0][i] ? actionOptions[1][i] : actionOptions[0][i], GameRes.originX + 78 + 12 + 24 * i + 42 + slide, y + 6);
            }
            return;
        }
        if (actionCount == 4) {
            int slide = 36 * menuSlide;
            uiSprites[1].paintFrame(graphics, 12, GameRes.originX + 78 + 18 + slide, y);
            for (int i = 0; i <= 2; i++) {
                uiSprites[1].paintFrame(graphics, 13, GameRes.originX + 78 + 78 + 24 * i + 18 + slide, y);
            }
            uiSprites[1].paintFrame(graphics, menuSelection == 5 ? 11 : 5, GameRes.originX + 78 + 72 + 36 + 18 + slide, y + 6);
            for (int i = 0; i < actionCount; i++) {
                uiSprites[1].paintFrame(graphics, menuSelection == actionOptions[0][i] ? actionOptions[1][i] : actionOptions[0][i], GameRes.originX + 78 + 12 + 24 * i + 18 + slide, y + 6);
            }
        }
    }

    /**
     * AI seats are dealt before the player, 16 tiles each. wallCount is set first, so the 64 draws
     * take it from 128 to 64.
     */
    private void dealHands() {
        wallCount = wall[0] - 16;
        for (int seat = 1; seat < 4; seat++) {
            for (int i = 0; i < 16; i++) {
                hands[i][seat] = drawFromWall();
            }
        }
        for (int i = 0; i < 16; i++) {
            hands[i][0] = drawFromWall();
        }
    }

    /**
     * Claims the latest discard as a pung. The two matching tiles are swapped into the meld slots
     * and the tile pushed out of the third slot moves to slot 16. From 3,5,5,7 with a discarded 5,
     * the 3 ends in slot 16 and the meld is 5,5,5; the seat then holds 17 tiles and must discard.
     */
    private void pong(int seat) {
        lastTile = discards[discards[0]];
        for (int i = meldCount[seat]; i < 16; i++) {
            if (hands[i][seat] == lastTile) {
                hands[i][seat] = hands[meldCount[seat]][seat];
                break;
            }
        }
        for (int i = meldCount[seat] + 1; i < 16; i++) {
            if (hands[i][seat] == lastTile) {
                hands[i][seat] = hands[meldCount[seat] + 1][seat];
                break;
            }
        }
        hands[16][seat] = hands[meldCount[seat] + 2][seat];
        hands[meldCount[seat]][seat] = hands[meldCount[seat] + 1][seat] = hands[meldCount[seat] + 2][seat] = lastTile;
        meldCount[seat] += 3;
        sortRange(seat, meldCount[seat], 16);
        drawState = 1;
        discards[0]--;
        this.currentSeat = seat;
    }

    /**
     * Exposed kong from the discard, stored as tile, -10, tile. drawState 0 makes the claimer draw
     * a replacement. Four kongs in one seat set loserSeat; four kongs in total end the hand as a
     * draw.
     */
    private void kong(int seat) {
        lastTile = discards[discards[0]];
        for (int i = meldCount[seat]; i <= 15; i++) {
            if (hands[i][seat] == lastTile) {
                hands[i][seat] = hands[meldCount[seat]][seat];
                break;
            }
        }
        for (int i = meldCount[seat] + 1; i <= 15; i++) {
            if (hands[i][seat] == lastTile) {
                hands[i][seat] = hands[meldCount[seat] + 1][seat];
                break;
            }
        }
        for (int i = meldCount[seat] + 2; i <= 15; i++) {
            if (hands[i][seat] == lastTile) {
                hands[i][seat] = hands[meldCount[seat] + 2][seat];
                break;
            }
        }
        // The -10 in the middle stands for the fourth tile, which drawPlayerHand stacks on the
        // middle one.
        hands[meldCount[seat]][seat] = hands[meldCount[seat] + 2][seat] = lastTile;
        hands[meldCount[seat] + 1][seat] = -10;
        meldCount[seat] += 3;
        sortRange(seat, meldCount[seat], 15);
        drawState = 0;
        if (countOf(seat, -10, 0, meldCount[seat]) + countOf(seat, -11, 0, meldCount[seat]) == 4) {
            loserSeat = this.currentSeat;
        } else if (isFourKongDraw()) {
            MatchState.handsPlayed++;
            MatchState.dealerStreak++;
            phase = 11;
            frameCounter = 0;
        }
        discards[0]--;
        this.currentSeat = seat;
    }

    /**
     * Kong on the seat's own turn. It first looks for four concealed copies, counting the drawn
     * tile; otherwise it extends an exposed pung with the single matching concealed tile.
     */
    private void concealedKong(int seat) {
        int tile = -1;
        int found = 0;
        for (int i = meldCount[seat]; i < 14; i++) {
            if (countOf(seat, hands[i][seat], meldCount[seat], 16) == 4) {
                tile = hands[i][seat];
                found = 1;
                break;
            }
        }
        if (found != 0) {
            for (int i = meldCount[seat]; i < 16; i++) {
                if (hands[i][seat] == tile) {
                    hands[i][seat] = hands[meldCount[seat]][seat];
                    break;
                }
            }
            for (int i = meldCount[seat] + 1; i < 16; i++) {
                if (hands[i][seat] == tile) {
                    hands[i][seat] = hands[meldCount[seat] + 1][seat];
                    break;
                }
            }
            for (int i = meldCount[seat] + 2; i < 16; i++) {
                if (hands[i][seat] == tile) {
                    hands[i][seat] = hands[meldCount[seat] + 2][seat];
                    break;
                }
            }
            // The fourth copy's slot takes the drawn tile, so after the meld moves out the
            // concealed part is back to 16 slots.
            for (int i = meldCount[seat] + 3; i < 16; i++) {
                if (hands[i][seat] == tile) {
                    hands[i][seat] = hands[16][seat];
                    break;
                }
            }
            // Concealed kong layout -1, tile, -11: drawn as three face-down tiles with the real
            // tile stacked on the middle.
            hands[meldCount[seat]][seat] = -1;
            hands[meldCount[seat] + 1][seat] = tile;
            hands[meldCount[seat] + 2][seat] = -11;
            meldCount[seat] += 3;
        } else {
            // Added kong: a pung meld whose tile appears exactly once among the concealed slots.
            for (int i = 0; i <= meldCount[seat]; i += 3) {
                if (hands[i][seat] == hands[i + 1][seat] && hands[i][seat] == hands[i + 2][seat] && countOf(seat, hands[i][seat], meldCount[seat], 16) == 1) {
                    tile = hands[i][seat];
                    found = 1;
                    break;
                }
            }
            if (found != 0) {
                // The pung's middle slot becomes -10, and the concealed copy is replaced by the
                // drawn tile.
                hands[indexOf(seat, tile, 0, meldCount[seat] - 2) + 1][seat] = -10;
                for (int i = meldCount[seat]; i <= 15; i++) {
                    if (hands[i][seat] == tile) {
                        hands[i][seat] = hands[16][seat];
                        break;
                    }
                }
            }
        }
        sortRange(seat, meldCount[seat], 15);
        drawState = 0;
        // The kong lowers wallCount once more, on top of the replacement draw's own decrement.
        wallCount--;
        // Four kongs in this seat make isWinning succeed, scored as self-drawn.
        if (countOf(seat, -10, 0, meldCount[seat]) + countOf(seat, -11, 0, meldCount[seat]) == 4) {
            loserSeat = -1;
            return;
        }
        if (isFourKongDraw()) {
            MatchState.handsPlayed++;
            MatchState.dealerStreak++;
            phase = 11;
            frameCounter = 0;
        }
    }

    /**
     * Takes a random tile from the wall. When wallCount is 1 or less it still returns a tile, but
     * it marks the hand exhausted first and counts it as played with the dealer staying on.
     */
    public final int drawFromWall() {
        if (wallCount <= 1) {
            MatchState.handsPlayed++;
            MatchState.dealerStreak++;
            phase = 11;
            frameCounter = 0;
            drawState = 0;
        }
        // The position is drawn from the tiles still present; the later tiles are then shifted
        // down one to close the gap.
        int index = BaseScreen.randomRange(0, wall[0]) + 1;
        int tile = wall[index];
        wall[0]--;
        wallCount--;
        for (int i = index; i <= wall[0]; i++) {
            wall[i] = wall[i + 1];
        }
        return tile;
    }

    private void drawInfoPage(Graphics graphics) {
        GameRes.drawPanel(graphics);
        if (infoPage == 0) {
            characterSprites[8].paintFrame(graphics, seatInfo[1][0], GameRes.originX + 78, GameRes.originY + 6 + 3);
            characterSprites[8].paintFrame(graphics, seatInfo[2][0], GameRes.originX + 78, GameRes.originY + 66 + 3);
            characterSprites[8].paintFrame(graphics, seatInfo[3][0], GameRes.originX + 78, GameRes.originY + 126 + 3);
            // Seat wind frames use (diceSeat + 4 + seat - dealer) % 4: with diceSeat 2 and dealer
            // 1, seat 0 shows wind 1. Rows run seats 1, 2, 3, then the player at the bottom.
            uiSprites[2].paintFrame(graphics, 10 + (diceSeat + 5 - MatchState.dealer) % 4, GameRes.originX + 78, GameRes.originY + 30 + 3);
            uiSprites[2].paintFrame(graphics, 10 + (diceSeat + 6 - MatchState.dealer) % 4, GameRes.originX + 78, GameRes.originY + 90 + 3);
            uiSprites[2].paintFrame(graphics, 10 + (diceSeat + 7 - MatchState.dealer) % 4, GameRes.originX + 78, GameRes.originY + 150 + 3);
            uiSprites[2].paintFrame(graphics, 10 + (diceSeat + 4 - MatchState.dealer) % 4, GameRes.originX + 78, GameRes.originY + 210 + 3);
            switch (MatchState.dealer) {
                case 0:
                    uiSprites[2].paintFrame(graphics, 16, GameRes.originX + 102, GameRes.originY + 210 + 3);
                    break;
                case 1:
                    uiSprites[2].paintFrame(graphics, 16, GameRes.originX + 102, GameRes.originY + 30 + 3);
                    break;
                case 2:
                    uiSprites[2].paintFrame(graphics, 16, GameRes.originX + 102, GameRes.originY + 90 + 3);
                    break;
                case 3:
                    uiSprites[2].paintFrame(graphics, 16, GameRes.originX + 102, GameRes.originY + 150 + 3);
                    break;
                default:
                    break;
            }
            switch (diceSeat) {
                case 0:
                    uiSprites[2].paintFrame(graphics, 17, GameRes.originX + 126, GameRes.originY + 210 + 3);
                    break;
                case 1:
                    uiSprites[2].paintFrame(graphics, 17, GameRes.originX + 126, GameRes.originY + 30 + 3);
                    break;
                case 2:
                    uiSprites[2].paintFrame(graphics, 17, GameRes.originX + 126, GameRes.originY + 90 + 3);
                    break;
                case 3:
                    uiSprites[2].paintFrame(graphics, 17, GameRes.originX + 126, GameRes.originY + 150 + 3);
                    break;
                default:
                    break;
            }
            return;
        }
        if (infoPage == 1) {
            if (readyDeclared[1] == 1) {
                uiSprites[2].paintFrame(graphics, 18, GameRes.originX + 192, GameRes.originY + 30);
            }
            if (readyDeclared[2] == 1) {
                uiSprites[2].paintFrame(graphics, 18, GameRes.originX + 192, GameRes.originY + 90);
            }
            if (readyDeclared[3] == 1) {
                uiSprites[2].paintFrame(graphics, 18, GameRes.originX + 192, GameRes.originY + 150);
            }
            if (readyDeclared[0] == 1) {
                uiSprites[2].paintFrame(graphics, 18, GameRes.originX + 192, GameRes.originY + 210);
            }
            // Opponents' flowers and melds are shown face-up and their concealed slots face-down.
            for (int seat = 1; seat < 4; seat++) {
                for (int i = 1; i <= flowers[0][seat]; i++) {
                    drawSmallTile(graphics, flowers[i][seat], GameRes.originX + 150 + (i - 1) * 11, GameRes.originY + 12 + (seat - 1) * 6 * 10, 0);
                }
                for (int i = 0; i < meldCount[seat]; i++) {
                    if (i != 0 && hands[i - 1][seat] == -1) {
                        drawSmallTile(graphics, -1, GameRes.originX + 60 + 0 + (i - 1) * 11, GameRes.originY + 60 - 19 + (seat - 1) * 6 * 10, 0);
                        drawSmallTile(graphics, -1, GameRes.originX + 60 + 0 + (i - 1) * 11, GameRes.originY - 5 + 60 - 19 + (seat - 1) * 6 * 10, 0);
                    } else if (hands[i][seat] == -10) {
                        drawSmallTile(graphics, hands[i - 1][seat], GameRes.originX + 60 + 0 + (i - 1) * 11, GameRes.originY + 60 - 19 + (seat - 1) * 6 * 10,
                                0);
                        drawSmallTile(graphics, hands[i - 1][seat], GameRes.originX + 60 + 0 + (i - 1) * 11,
                                GameRes.originY - 5 + 60 - 19 + (seat - 1) * 6 * 10, 0);
                    } else {
                        drawSmallTile(graphics, hands[i][seat], GameRes.originX + 60 + 0 + (i - 1) * 11, GameRes.originY + 60 - 19 + (seat - 1) * 6 * 10, 0);
                    }
                }
                for (int i = meldCount[seat]; i < 16; i++) {
                    drawSmallTile(graphics, -1, GameRes.originX + 60 + 0 + (i - 1) * 11, GameRes.originY + 60 - 19 + (seat - 1) * 6 * 10, 0);
                }
            }
            drawSeatHand(graphics, 0, 162, 0);
            return;
        }
        // Page 2 lists scores in mode 0, or challenge points with the remaining time in mode 1.
        if (infoPage == 2) {
            if (gameMode == 0) {
                drawNumber(graphics, MatchState.score1, 60, 24, 1);
                drawNumber(graphics, MatchState.score2, 60, 84, 1);
                drawNumber(graphics, MatchState.score3, 60, 144, 1);
                drawNumber(graphics, MatchState.score0, 60, 204, 1);
                return;
            }
            if (gameMode == 1) {
                for (int i = 0; i < 4; i++) {
                    uiSprites[17].paintFrame(graphics, 1, GameRes.originX + 72, GameRes.originY + 24 + 60 * i);
                }
                drawNumber(graphics, GameRes.challengePoints[1], 126, 24, 6);
                drawNumber(graphics, GameRes.challengePoints[2], 126, 84, 6);
                drawNumber(graphics, GameRes.challengePoints[3], 126, 144, 6);
                drawNumber(graphics, GameRes.challengePoints[0], 126, 204, 6);
                uiSprites[14].paintFrame(graphics, 0, GameRes.originX + 162, GameRes.originY + 180);
                drawNumber(graphics, GameRes.timeLeft / 10, 180, 180, 6);
            }
        }
    }

    /**
     * One seat's full hand in small tiles at an offset: flowers, melds with the kong stacking of
     * drawPlayerHand, then the concealed slots through 16, which hold the winning tile on the fan
     * screen.
     */
    private void drawSeatHand(Graphics graphics, int seat, int dy, int dx) {
        for (int i = 1; i <= flowers[0][seat]; i++) {
            drawSmallTile(graphics, flowers[i][seat], GameRes.originX + dx + 174 + (i - 1) * 11, GameRes.originY + dy + 30 - 1, 0);
        }
        for (int i = 0; i < meldCount[seat]; i++) {
            if (i != 0 && hands[i - 1][seat] == -1) {
                drawSmallTile(graphics, -1, GameRes.originX + dx + 54 + 0 + (i - 1) * 11, GameRes.originY + dy + 78 - 19, 0);
                drawSmallTile(graphics, hands[i][seat], GameRes.originX + dx + 54 + (i - 1) * 11, GameRes.originY - 5 + dy + 78 - 19, 0);
            } else if (hands[i][seat] == -10) {
                drawSmallTile(graphics, hands[i - 1][seat], GameRes.originX + dx + 54 + 0 + (i - 1) * 11, GameRes.originY + dy + 78 - 19, 0);
                drawSmallTile(graphics, hands[i - 1][seat], GameRes.originX + dx + 54 + 0 + (i - 1) * 11, GameRes.originY - 5 + dy + 78 - 19, 0);
            } else {
                drawSmallTile(graphics, hands[i][seat], GameRes.originX + dx + 54 + 0 + (i - 1) * 11, GameRes.originY + dy + 78 - 19, 0);
            }
        }
        for (int i = meldCount[seat]; i < 17; i++) {
            drawSmallTile(graphics, hands[i][seat], GameRes.originX + dx + 60 + 0 + (i - 1) * 11, GameRes.originY + dy + 78 - 19, 0);
        }
        if (readyDeclared[seat] == 1) {
            uiSprites[2].paintFrame(graphics, 18, GameRes.originX + dx + 192, GameRes.originY + dy + 48);
        }
        // On the fan screen the dealer marker and the seat's wind are added; seat 0 falls through
        // to the end, while the others return early.
        if (phase == 14 || gameState == 6) {
            if (seat == MatchState.dealer) {
                uiSprites[2].paintFrame(graphics, 16, GameRes.originX + dx + 84, GameRes.originY);
            }
            if (readyDeclared[seat] == 1) {
                uiSprites[2].paintFrame(graphics, 18, GameRes.originX + dx + 192, GameRes.originY + dy + 48);
            }
            switch (seat) {
                case 0:
                    uiSprites[2].paintFrame(graphics, 10 + (diceSeat + 4 - MatchState.dealer) % 4, GameRes.originX + dx + 60, GameRes.originY);
                    break;
                case 1:
                    uiSprites[2].paintFrame(graphics, 10 + (diceSeat + 5 - MatchState.dealer) % 4, GameRes.originX + dx + 60, GameRes.originY);
                    return;
                case 2:
                    uiSprites[2].paintFrame(graphics, 10 + (diceSeat + 6 - MatchState.dealer) % 4, GameRes.originX + dx + 60, GameRes.originY);
                    return;
                case 3:
                    uiSprites[2].paintFrame(graphics, 10 + (diceSeat + 7 - MatchState.dealer) % 4, GameRes.originX + dx + 60, GameRes.originY);
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * The page shows fans page × 3 to page × 3 + 2, each name with its points. The total row
     * always reads the last entry, fanPoints[fanCount - 1].
     */
    private void drawFanList(Graphics graphics, int seat, int dy, int page) {
        graphics.setColor(7256);
        graphics.fillRect(GameRes.originX + 0, GameRes.originY + 78, 240, 168);
        graphics.setColor(0);
        BaseScreen.drawTiled(graphics, uiSprites[15], 0, GameRes.originX + 0, GameRes.originY + 78, 240, 168);
        uiSprites[19].paintFrame(graphics, 1, GameRes.originX, GameRes.originY + 186);
        for (int i = 1; i < 4; i++) {
            uiSprites[19].paintFrame(graphics, 2, GameRes.originX + 48 * i, GameRes.originY + 186);
        }
        uiSprites[19].paintFrame(graphics, 3, GameRes.originX + 192, GameRes.originY + 186);
        if (page * 3 <= fanCount - 2) {
            uiSprites[6].paintFrame(graphics, fanTypes[page * 3], GameRes.originX + 6, GameRes.originY + 96);
            uiSprites[6].paintFrame(graphics, 35, GameRes.originX + 138, GameRes.originY + 96);
            drawTwoDigits(graphics, fanPoints[page * 3], 102, 102);
        }
        if (page * 3 + 1 <= fanCount - 2) {
            uiSprites[6].paintFrame(graphics, fanTypes[page * 3 + 1], GameRes.originX + 6, GameRes.originY + 126);
            uiSprites[6].paintFrame(graphics, 35, GameRes.originX + 138, GameRes.originY + 126);
            drawTwoDigits(graphics, fanPoints[page * 3 + 1], 102, 132);
        }
        if (page * 3 + 2 <= fanCount - 2) {
            uiSprites[6].paintFrame(graphics, fanTypes[page * 3 + 2], GameRes.originX + 6, GameRes.originY + 156);
            uiSprites[6].paintFrame(graphics, 35, GameRes.originX + 138, GameRes.originY + 156);
            drawTwoDigits(graphics, fanPoints[page * 3 + 2], 102, 162);
        }
        uiSprites[6].paintFrame(graphics, 0, GameRes.originX + 6, GameRes.originY + 210);
        drawTwoDigits(graphics, fanPoints[fanCount - 1], 102, 216);
    }

    /**
     * Two-digit number; values under 10 show only the ones digit, 24 px to the right.
     */
    private void drawTwoDigits(Graphics graphics, int value, int x, int y) {
        if (value >= 10) {
            uiSprites[2].paintFrame(graphics, value / 10, GameRes.originX + x, GameRes.originY + y);
        }
        uiSprites[2].paintFrame(graphics, value % 10, GameRes.originX + x + 24, GameRes.originY + y);
    }

    /**
     * Settlement panel: current values with pending changes beside them, using style 2/7 when the
     * seat gains and 3/8 when it loses. The four parameters are not read.
     */
    private void drawSettlement(Graphics graphics, int unused1, int unused2, int unused3, int unused4) {
        GameRes.drawPanel(graphics);
        if (gameMode == 0) {
            drawNumber(graphics, displayedScores[1], 66, 24, 0);
            drawNumber(graphics, displayedScores[2], 66, 84, 0);
            drawNumber(graphics, displayedScores[3], 66, 144, 0);
            drawNumber(graphics, displayedScores[0], 66, 204, 0);
            if (pendingScores[1] != 0) {
                drawNumber(graphics, pendingScores[1], 144, 24, scoreDelta[1] > 0 ? 2 : 3);
            }
            if (pendingScores[2] != 0) {
                drawNumber(graphics, pendingScores[2], 144, 84, scoreDelta[2] > 0 ? 2 : 3);
            }
            if (pendingScores[3] != 0) {
                drawNumber(graphics, pendingScores[3], 144, 144, scoreDelta[3] > 0 ? 2 : 3);
            }
            if (pendingScores[0] != 0) {
                drawNumber(graphics, pendingScores[0], 144, 204, scoreDelta[0] > 0 ? 2 : 3);
            }
        } else if (gameMode == 1) {
            for (int i = 0; i < 4; i++) {
                uiSprites[17].paintFrame(graphics, 1, GameRes.originX + 72, GameRes.originY + 24 + 60 * i);
            }
            drawNumber(graphics, challengePoints[1], 126, 24, 6);
            drawNumber(graphics, challengePoints[2], 126, 84, 6);
            drawNumber(graphics, challengePoints[3], 126, 144, 6);
            drawNumber(graphics, challengePoints[0], 126, 204, 6);
            if (pendingChallenge[1] != 0) {
                drawNumber(graphics, pendingChallenge[1], 168, 24, challengeDelta[1] > 0 ? 7 : 8);
            }
            if (pendingChallenge[2] != 0) {
                drawNumber(graphics, pendingChallenge[2], 168, 84, challengeDelta[2] > 0 ? 7 : 8);
            }
            if (pendingChallenge[3] != 0) {
                drawNumber(graphics, pendingChallenge[3], 168, 144, challengeDelta[3] > 0 ? 7 : 8);
            }
            if (pendingChallenge[0] != 0) {
                drawNumber(graphics, pendingChallenge[0], 168, 204, challengeDelta[0] > 0 ? 7 : 8);
            }
            uiSprites[14].paintFrame(graphics, 0, GameRes.originX + 162, GameRes.originY + 180);
            if (winnerSeat == 0) {
                drawNumber(graphics, savedTime / 10, 180, 180, 6);
            } else {
                drawNumber(graphics, GameRes.timeLeft / 10, 180, 180, 6);
            }
        }
        int playSound = 0;
        if (gameOver && gameMode == 1) {
            if (challengePoints[1] == 0) {
                if (blinkCounter == 1) {
                    playSound = 1;
                }
                // Opponents at zero blink their bankrupt mark on counter values 0-2 and 6-8 and
                // stay shown from 12 on; the sound plays at value 1.
                if (blinkCounter >= 0 && blinkCounter <= 2 || blinkCounter >= 6 && blinkCounter <= 8 || blinkCounter > 11) {
                    uiSprites[18].paintFrame(graphics, 3, GameRes.originX + 12, GameRes.originY + 36);
                }
            }
            if (challengePoints[2] == 0) {
                if (blinkCounter == 1) {
                    playSound = 1;
                }
                if (blinkCounter >= 0 && blinkCounter <= 2 || blinkCounter >= 6 && blinkCounter <= 8 || blinkCounter > 11) {
                    uiSprites[18].paintFrame(graphics, 3, GameRes.originX + 12, GameRes.originY + 96);
                }
            }
            if (challengePoints[3] == 0) {
                if (blinkCounter == 1) {
                    playSound = 1;
                }
                if (blinkCounter >= 0 && blinkCounter <= 2 || blinkCounter >= 6 && blinkCounter <= 8 || blinkCounter > 11) {
                    uiSprites[18].paintFrame(graphics, 3, GameRes.originX + 12, GameRes.originY + 156);
                }
            }
            if (playSound != 0) {
                ScreenHelper.stopCurrent();
                sounds[6].play(1);
            }
        }
    }

    /**
     * Claim speech. With animations on and an angry actor, a portrait dialog shows for frames up
     * to 8; otherwise a plain bubble shows until frame 5 and then jumps three frames. From frame
     * 11 to 16 an angry target answers with its own portrait, while a calm target, or a concealed
     * kong, ends the animation by pushing animFrame past animLength.
     */
    private void drawActionBubble(Graphics graphics, int action, int actor, int target, int frame) {
        if (MatchState.animationsOn && (angry[actor] || frame > 5)) {
            if (MatchState.animationsOn && angry[actor] && frame <= 8) {
                if (action < 5) {
                    if (frame <= 8) {
                        drawPortraitDialog(graphics, action, actor);
                    }
                    if (action == 3 && frame > 10) {
                        animFrame = animLength;
                    }
                }
                if (action == 7) {
                    if (frame <= 8) {
                        drawPortraitDialog(graphics, 2, actor);
                    }
                    if (frame > 10) {
                        animFrame = animLength;
                    }
                }
                if (action == 8) {
                    if (frame <= 8) {
                        drawPortraitDialog(graphics, 11, actor);
                    }
                    if (frame > 10) {
                        animFrame = animLength;
                    }
                }
            }
        } else {
            // Plain bubble. Flower and self-drawn-win bubbles use two speech frames, and the claim
            // kinds use one frame 15 px in.
            if (action != 9) {
                uiSprites[7].paintFrame(graphics, 9, GameRes.originX + GameRes.bubblePositions[actor][0], GameRes.originY + GameRes.bubblePositions[actor][1]);
            }
            if (action == 6 || action == 8) {
                if (action == 6) {
                    GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[37][0], GameRes.originX + GameRes.bubblePositions[actor][0] + 6, GameRes.originY + GameRes.bubblePositions[actor][1] + 6);
                    GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[37][1], GameRes.originX + GameRes.bubblePositions[actor][0] + 6 + 30, GameRes.originY + GameRes.bubblePositions[actor][1] + 6);
                } else if (animFrame <= 3) {
                    GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[45][0], GameRes.originX + GameRes.bubblePositions[actor][0] + 6, GameRes.originY + GameRes.bubblePositions[actor][1] + 6);
                    GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[45][1], GameRes.originX + GameRes.bubblePositions[actor][0] + 6 + 30, GameRes.originY + GameRes.bubblePositions[actor][1] + 6);
                }
            }
            if (action == 0) {
                GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[40][0], GameRes.originX + 15 + GameRes.bubblePositions[actor][0] + 6, GameRes.originY + GameRes.bubblePositions[actor][1] + 6);
            } else if (action == 1) {
                GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[41][0], GameRes.originX + 15 + GameRes.bubblePositions[actor][0] + 6, GameRes.originY + GameRes.bubblePositions[actor][1] + 6);
            } else if (action == 2) {
                GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[42][0], GameRes.originX + 15 + GameRes.bubblePositions[actor][0] + 6, GameRes.originY + GameRes.bubblePositions[actor][1] + 6);
            } else if (action != 3) {
                if (action == 4) {
                    GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[44][0], GameRes.originX + 15 + GameRes.bubblePositions[actor][0] + 6, GameRes.originY + GameRes.bubblePositions[actor][1] + 6);
                } else if (action == 7) {
                    GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[42][0], GameRes.originX + 15 + GameRes.bubblePositions[actor][0] + 6, GameRes.originY + GameRes.bubblePositions[actor][1] + 6);
                } else if (action == 8) {
                    GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[45][0], GameRes.originX + GameRes.bubblePositions[actor][0] + 6, GameRes.originY + GameRes.bubblePositions[actor][1] + 6);
                    GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[45][1], GameRes.originX + GameRes.bubblePositions[actor][0] + 6 + 30, GameRes.originY + GameRes.bubblePositions[actor][1] + 6);
                }
            }
            // Skip ahead: a paint at frame 5 adds 3. A plain claim then ends at frame 11, about
            // 1.1 s in, when the calm-target check fires.
            if (frame == 5) {
                animFrame += 3;
            }
        }
        if (frame > 10 && frame < 17) {
            if (angry[target] && action != 7 && MatchState.animationsOn) {
                if (action != 3 && action < 5) {
                    drawPortraitDialog(graphics, action + 5, target);
                    return;
                }
                if (action == 9) {
                    drawPortraitDialog(graphics, 9, target);
                    return;
                }
            } else if (!angry[target] || action == 7) {
                animFrame = animLength + 1;
            }
        }
    }

    /**
     * An angry target's bouncing sprite, from frame 14 to the end of the animation, for claims
     * other than ready and for counter-attacks.
     */
    private void drawCounterEffect(Graphics graphics, int action, int actor, int target, int frame) {
        if (!GameRes.effectsOn) {
            return;
        }
        if (frame > 13 && frame <= animLength && angry[target] && (action != 3 && action < 5 || action == 9)) {
            if (target == 2) {
                uiSprites[29].paintFrame(graphics, seatInfo[2][0], GameRes.originX + 102 + bounceX, GameRes.originY + 60 + bounceY);
                return;
            }
            if (target == 1) {
                uiSprites[29].paintFrame(graphics, seatInfo[1][0], GameRes.originX + 204 + bounceX, GameRes.originY + 84 + bounceY);
                return;
            }
            if (target == 3) {
                uiSprites[29].paintFrame(graphics, seatInfo[3][0], GameRes.originX + 6 + bounceX, GameRes.originY + 84 + bounceY);
            }
        }
    }

    /**
     * Dialog box with a pointer toward the seat, then ten portrait parts taken from
     * GameRes.portraitFrames for the seat's character and expression.
     */
    private void drawPortraitDialog(Graphics graphics, int expression, int seat) {
        BaseScreen.drawTiled(graphics, uiSprites[7], 0, GameRes.originX + 48, GameRes.originY + 84, 144, 72);
        if (seat == 1) {
            uiSprites[7].paintFrame(graphics, 11, GameRes.originX + 186, GameRes.originY + 108);
        } else if (seat == 2) {
            uiSprites[7].paintFrame(graphics, 12, GameRes.originX + 72, GameRes.originY + 78);
        } else if (seat == 3) {
            uiSprites[7].paintFrame(graphics, 13, GameRes.originX + 42, GameRes.originY + 108);
        }
        for (int i = 1; i <= 10; i++) {
            GameRes.effectSprites[2].paintFrame(graphics, GameRes.portraitFrames[seatInfo[seat][0]][expression][i], GameRes.originX + GameRes.portraitPositions[i][0], GameRes.originY + GameRes.portraitPositions[i][1]);
        }
    }

    /**
     * Bubble naming a discarded or drawn tile. Tiles up to 36 use their own speech frames, and all
     * flowers share entry 37.
     */
    private void drawDiscardBubble(Graphics graphics, int seat, int tile) {
        if (seat == 1) {
            uiSprites[7].paintFrame(graphics, 9, GameRes.originX + 168, GameRes.originY + 102);
        } else if (seat == 2) {
            uiSprites[7].paintFrame(graphics, 9, GameRes.originX + 84, GameRes.originY + 78);
        } else if (seat == 3) {
            uiSprites[7].paintFrame(graphics, 9, GameRes.originX + 0, GameRes.originY + 102);
        } else if (seat == 0) {
            uiSprites[7].paintFrame(graphics, 9, GameRes.originX + 84, GameRes.originY + 162);
        }
        if (tile < 37) {
            GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[tile][0], GameRes.originX + GameRes.bubblePositions[seat][0] + 6, GameRes.originY + GameRes.bubblePositions[seat][1] + 6);
            GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[tile][1], GameRes.originX + GameRes.bubblePositions[seat][0] + 6 + 30, GameRes.originY + GameRes.bubblePositions[seat][1] + 6);
            return;
        }
        if (tile > 36) {
            GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[37][0], GameRes.originX + GameRes.bubblePositions[seat][0] + 6, GameRes.originY + GameRes.bubblePositions[seat][1] + 6);
            GameRes.effectSprites[1].paintFrame(graphics, GameRes.speechFrames[37][1], GameRes.originX + GameRes.bubblePositions[seat][0] + 6 + 30, GameRes.originY + GameRes.bubblePositions[seat][1] + 6);
        }
    }

    /**
     * Keeps the tile bubble up for six frames, about 0.6 s, by blocking in runFrame.
     */
    private void showDiscardPause() {
        for (int i = 0; i < 6; i++) {
            BaseScreen.runFrame(100L);
        }
        showingDiscard = false;
    }

    /**
     * Replaces each opponent at zero points with the next one from GameRes.opponentIndex and
     * refills its points from stageTable[stageIndex][1]. Once eight opponents have been used, a
     * further bankruptcy wins the match.
     */
    private void replaceBankrupt(boolean replace, int[] points) {
        if (replace) {
            for (int i = 0; i < 4; i++) {
                replacedOpponents[i] = GameRes.opponentOrder[i];
            }
            for (int i = 1; i < 4; i++) {
                if (points[i] == 0) {
                    if (GameRes.opponentIndex < 8) {
                        replacedOpponents[i] = GameRes.opponentIndex;
                        GameRes.opponentIndex++;
                        GameRes.challengePoints[i] = GameRes.stageTable[GameRes.stageIndex][1];
                    } else {
                        matchFinished = true;
                        won = true;
                    }
                }
            }
        }
    }

    /**
     * Sorts a seat's slots from start through 16, the drawn slot included.
     */
    private void sortFrom(int seat, int start) {
        sortRange(seat, start, 16);
    }

    /**
     * Exchange sort of slots start to end inclusive. Callers pass 15 to leave the drawn slot out
     * and 16 to take it in.
     */
    private void sortRange(int seat, int start, int end) {
        for (int i = start; i < end; i++) {
            for (int j = i + 1; j < end + 1; j++) {
                if (hands[i][seat] > hands[j][seat]) {
                    int swap = hands[i][seat];
                    hands[i][seat] = hands[j][seat];
                    hands[j][seat] = swap;
                }
            }
        }
    }

    // seat 为 5 时在 winningHand 中查找
    private int indexOf(int seat, int tile, int from, int to) {
        // Seat 5 searches winningHand instead of a hands column. Both bounds are inclusive, and -1
        // means not found.
        if (seat == 5) {
            for (int i = from; i <= to; i++) {
                if (winningHand[i] == tile) {
                    return i;
                }
            }
        } else {
            for (int i = from; i <= to; i++) {
                if (hands[i][seat] == tile) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Inclusive count in a hands column, or in winningHand for seat 5; any other seat counts 0.
     */
    private int countOf(int seat, int tile, int from, int to) {
        int count = 0;
        if (seat == 5) {
            for (int i = from; i <= to; i++) {
                if (winningHand[i] == tile) {
                    count++;
                }
            }
        } else if (seat < 5 && seat >= 0) {
            for (int i = from; i <= to; i++) {
                if (hands[i][seat] == tile) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * One step of an AI seat's turn per tick: draw first, then on a later tick win, kong or
     * discard, after which the other seats' claims are checked.
     */
    private void aiTurn() {
        // The tick after a flower only resets drawState, so the replacement is drawn on the
        // following tick.
        if (flowerDrawn) {
            flowerDrawn = false;
            drawState = 0;
            return;
        }
        if (drawState == 0) {
            drawState = 1;
            hands[16][currentSeat] = drawFromWall();
            lastTile = hands[16][currentSeat];
            // Flowers go to the seat's rack. Eight flowers, or seven while another seat holds
            // exactly one, win at once.
            if (hands[16][currentSeat] > 39) {
                shownDiscard = hands[16][currentSeat];
                showingDiscard = true;
                showDiscardPause();
                flowers[0][currentSeat]++;
                flowers[flowers[0][currentSeat]][currentSeat] = hands[16][currentSeat];
                flowerDrawn = true;
                if (flowers[0][currentSeat] == 8) {
                    declareWin(currentSeat);
                    loserSeat = -1;
                } else if (checkFlowerWin()) {
                    declareWin(winnerSeat);
                }
                if (wallCount == 0) {
                    phase = 11;
                    frameCounter = 0;
                    return;
                }
            }
        } else {
            // A self-drawn win follows options[0]. If randomRange declines, the method returns
            // without discarding and the check repeats next tick.
            if (canSelfWin()) {
                if (options[0] == 0) {
                    if (BaseScreen.randomRange(0, 1) == 0) {
                        declareWin(currentSeat);
                        loserSeat = -1;
                    }
                } else if (options[0] == 1) {
                    if (BaseScreen.randomRange(0, 1) == 0) {
                        declareWin(currentSeat);
                        loserSeat = -1;
                    }
                } else {
                    declareWin(currentSeat);
                    loserSeat = -1;
                }
                counterAttacking = true;
                return;
            }
            // A possible kong is queued as aiAction 3, and runGameLoop applies it with the kong
            // animation.
            if (hasConcealedKong()) {
                aiAction = 3;
                return;
            }
            // The discard sound is muted while the player is on auto play.
            if (!autoPlay) {
                ScreenHelper.stopCurrent();
                sounds[8].play(1);
            }
            aiDiscard();
            // The discarder becomes the animation target and the provisional loser for the checks
            // below.
            animTarget = currentSeat;
            loserSeat = currentSeat;
            int winSeat = checkWinOnDiscard();
            boolean chowed = false;
            // The player's own win is offered through the menu, so only AI seats are decided here.
            if (winSeat != -1 && winSeat != 0) {
                if (seatInfo[winSeat][5] == 1 && seatInfo[winSeat][1] == 1) {
                    if (countWaits(winSeat) < 6) {
                        if (countWaits(winSeat) == 5) {
                            if (BaseScreen.randomRange(0, 10) % 2 == 0) {
                                declareWin(winSeat);
                            }
                        } else if (options[0] == 0) {
                            if (BaseScreen.randomRange(0, 1) == 0) {
                                declareWin(winSeat);
                            }
                        } else if (options[0] == 1) {
                            if (BaseScreen.randomRange(0, 1) == 0) {
                                declareWin(winSeat);
                            }
                        } else {
                            declareWin(winSeat);
                        }
                    }
                } else if (BaseScreen.randomRange(0, 1) == 0) {
                    declareWin(winSeat);
                }
            }
            if (phase != 12) {
                boolean ponged = checkPong(winSeat);
                boolean konged = checkKong(winSeat);
                // Chow is checked when nobody ponged, or when seat 3 threw and the player was
                // offered a pong, so the player can get both options at once.
                if (currentSeat == 3 && canPong || !ponged) {
                    chowed = checkChow();
                }
                // With an option up for the player the turn stays here, and a stale canReady also
                // holds it. Otherwise, with no claim queued, the turn passes to the next seat:
                // seat 3 becomes 0.
                if (!canChow && !canKong && !canPong && !canWin) {
                    if (canReady) {
                        return;
                    }
                    if (!ponged && !konged && !chowed) {
                        currentSeat = ++currentSeat % 4;
                        this.claimSeat = -1;
                        drawState = 0;
                    }
                }
            }
        }
    }

    /**
     * Marks seat as the winner and scores the hand. drawState 0 means a discard win, so the
     * discard is copied into slot 16; otherwise it is self-drawn and loserSeat becomes -1.
     */
    private void declareWin(int seat) {
        int[] saved = new int[17];
        // An AI win sets aiAction 5, so drawScreen keeps the loser as animation target.
        if (seat != 0) {
            aiAction = 5;
        }
        phase = 12;
        animating = true;
        if (drawState == 0) {
            hands[16][seat] = discards[discards[0]];
            lastTile = hands[16][seat];
        } else {
            loserSeat = -1;
        }
        // The hand is saved because computeFans runs isWinning, which sorts and rearranges the
        // column, and it is restored afterwards for the fan screen.
        for (int i = 0; i < 17; i++) {
            saved[i] = hands[i][seat];
        }
        winnerSeat = seat;
        animActor = seat;
        if (loserSeat > -1) {
            animTarget = loserSeat;
        }
        currentSeat = seat;
        drawState = 1;
        if (gameMode == 1 && winnerSeat != 0) {
            savedTime = GameRes.timeLeft;
        }
        // computeFans runs before MatchState.handsPlayed is raised and the player's statistics are
        // counted below.
        computeFans();
        MatchState.handsPlayed++;
        if (winnerSeat == 0) {
            if (gameMode == 0 && winnerSeat == 0) {
                Stats.handsWon++;
            }
            MatchState.handsWon++;
            if (loserSeat == -1) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.selfDrawn++;
                }
                MatchState.selfDrawnWins++;
            }
        } else if (loserSeat == 0) {
            if (gameMode == 0) {
                Stats.dealIns++;
            }
            MatchState.dealIns++;
        }
        for (int i = 0; i < 17; i++) {
            hands[i][seat] = saved[i];
        }
    }

    /**
     * Passes the deal to the next seat. When the dealer wraps from 3 to 0, the prevailing wind
     * advances (3 back to 0) and roundCount rises.
     */
    private void advanceDealer() {
        MatchState.dealer++;
        MatchState.dealerStreak = 0;
        MatchState.dealerWind = (MatchState.dealerWind + 1) % 4;
        if (MatchState.dealer >= 4) {
            MatchState.dealer = 0;
            MatchState.prevailingWind = MatchState.prevailingWind >= 3 ? 0 : MatchState.prevailingWind + 1;
            roundCount++;
        }
        if (gameMode == 1 && !matchFinished) {
            ChallengeStats.roundsPlayed++;
        }
    }

    /**
     * AI discard. A seat not yet ready lets chooseDiscard pick a slot and may become ready from
     * ai.flags; a ready seat, or a negative choice, throws the drawn tile in slot 16.
     */
    private void aiDiscard() {
        lastTile = hands[16][currentSeat];
        int discardIndex = -1;
        if (seatInfo[currentSeat][1] != 1) {
            sortRange(currentSeat, meldCount[currentSeat], 16);
            discardIndex = ai.chooseDiscard(currentSeat, hands, meldCount);
            if (ai.flags[currentSeat][1] == 1) {
                seatInfo[currentSeat][1] = 1;
            } else if (ai.flags[currentSeat][2] == 1) {
                seatInfo[currentSeat][2] = 1;
            }
        }
        if (discardIndex < 0) {
            discardIndex = 16;
        }
        ai.noteDiscard(currentSeat, hands[discardIndex][currentSeat]);
        discards[0]++;
        discards[discards[0]] = hands[discardIndex][currentSeat];
        hands[discardIndex][currentSeat] = hands[16][currentSeat];
        drawState = 0;
        sortRange(currentSeat, meldCount[currentSeat], 15);
        shownDiscard = discards[discards[0]];
        showingDiscard = true;
        showDiscardPause();
        // After the discard a ready seat with live waits declares ready; with none it drops the
        // ready flag. The ready sound returns early and is muted under auto play.
        if (seatInfo[currentSeat][1] == 1 && readyDeclared[currentSeat] == 0) {
            if (countWaits(currentSeat) >= 1) {
                readyDeclared[currentSeat] = 1;
                if (!autoPlay) {
                    sounds[1].play(1);
                    return;
                }
            } else {
                seatInfo[currentSeat][1] = 0;
            }
        }
    }

    /**
     * AI chow on the latest discard. It takes tile-2 and tile-1 when both are held, else tile-1
     * and tile+1, else tile+1 and tile+2, always storing the claimed tile in the middle meld slot.
     */
    private void chow(int seat) {
        int tile = discards[discards[0]];
        int hasMinusTwo = 0;
        int hasMinusOne = 0;
        for (int i = meldCount[seat]; i < 16; i++) {
            int other = hands[i][seat];
            // The tile % 10 guards stop runs crossing suits: a discarded 20 may not use 18 as its
            // lower pair.
            if (tile % 10 > 1 && tile - other == 2) {
                hasMinusTwo = 1;
            }
            if (tile % 10 > 0 && tile - other == 1) {
                hasMinusOne = 1;
            }
        }
        if (hasMinusOne != 0) {
            if (hasMinusTwo != 0) {
                for (int i = meldCount[seat]; i < 16; i++) {
                    if (hands[i][seat] == tile - 2) {
                        hands[i][seat] = hands[meldCount[seat]][seat];
                        break;
                    }
                }
                for (int i = meldCount[seat] + 1; i < 16; i++) {
                    if (hands[i][seat] == tile - 1) {
                        hands[i][seat] = hands[meldCount[seat] + 1][seat];
                        break;
                    }
                }
                hands[16][seat] = hands[meldCount[seat] + 2][seat];
                hands[meldCount[seat]][seat] = tile - 2;
                hands[meldCount[seat] + 1][seat] = tile;
                hands[meldCount[seat] + 2][seat] = tile - 1;
                meldCount[seat] += 3;
            } else {
                for (int i = meldCount[seat]; i < 16; i++) {
                    if (hands[i][seat] == tile - 1) {
                        hands[i][seat] = hands[meldCount[seat]][seat];
                        break;
                    }
                }
                for (int i = meldCount[seat] + 1; i < 16; i++) {
                    if (hands[i][seat] == tile + 1) {
                        hands[i][seat] = hands[meldCount[seat] + 1][seat];
                        break;
                    }
                }
                hands[16][seat] = hands[meldCount[seat] + 2][seat];
                hands[meldCount[seat]][seat] = tile - 1;
                hands[meldCount[seat] + 1][seat] = tile;
                hands[meldCount[seat] + 2][seat] = tile + 1;
                meldCount[seat] += 3;
            }
        } else {
            for (int i = meldCount[seat]; i < 16; i++) {
                if (hands[i][seat] == tile + 1) {
                    hands[i][seat] = hands[meldCount[seat]][seat];
                    break;
                }
            }
            for (int i = meldCount[seat] + 1; i < 16; i++) {
                if (hands[i][seat] == tile + 2) {
                    hands[i][seat] = hands[meldCount[seat] + 1][seat];
                    break;
                }
            }
            hands[16][seat] = hands[meldCount[seat] + 2][seat];
            hands[meldCount[seat]][seat] = tile + 1;
            hands[meldCount[seat] + 1][seat] = tile;
            hands[meldCount[seat] + 2][seat] = tile + 2;
            meldCount[seat] += 3;
        }
        sortRange(seat, meldCount[seat], 16);
        drawState = 1;
        discards[0]--;
        this.currentSeat = seat;
    }

    /**
     * The player's chow. With only one possible pair the meld is made at once; with several,
     * chowCandidates is filled and done stays 0, so handleInput asks which pair.
     */
    private void playerChow(int seat) {
        int done = 1;
        int tile;
        if ((tile = discards[discards[0]]) < 30) {
            int hasMinusTwo = 0;
            int hasMinusOne = 0;
            int hasPlusOne = 0;
            int hasPlusTwo = 0;
            for (int i = meldCount[seat]; i < 16; i++) {
                int other = hands[i][seat];
                if (tile % 10 > 1 && tile - other == 2) {
                    hasMinusTwo = 1;
                }
                if (tile % 10 > 0 && tile - other == 1) {
                    hasMinusOne = 1;
                }
                // Upper guards match checkChow: a discarded 8 may not count 10 as its tile + 2.
                if (tile % 10 < 8 && other - tile == 1) {
                    hasPlusOne = 1;
                }
                if (tile % 10 < 7 && other - tile == 2) {
                    hasPlusTwo = 1;
                }
            }
            // When both lower tiles and the next tile are held there are several runs: for a 15
            // with 13, 14, 16 and 17, the candidates are 13, 14, 16, 17.
            if ((hasMinusTwo & hasMinusOne) != 0) {
                if (hasPlusOne == 0) {
                    arrangeChow(seat, tile - 2, tile - 1);
                    hands[meldCount[seat]][seat] = tile - 2;
                    hands[meldCount[seat] + 1][seat] = tile - 1;
                    hands[meldCount[seat] + 2][seat] = tile;
                } else {
                    chowCandidates[0] = 3;
                    chowCandidates[1] = tile - 2;
                    chowCandidates[2] = tile - 1;
                    chowCandidates[3] = tile + 1;
                    if (hasPlusTwo != 0) {
                        chowCandidates[0]++;
                        chowCandidates[4] = tile + 2;
                    }
                    done = 0;
                }
            } else if ((hasMinusOne & hasPlusOne) != 0) {
                if (hasPlusTwo == 0) {
                    arrangeChow(seat, tile - 1, tile + 1);
                    hands[meldCount[seat]][seat] = tile - 1;
                    hands[meldCount[seat] + 1][seat] = tile;
                    hands[meldCount[seat] + 2][seat] = tile + 1;
                } else {
                    chowCandidates[0] = 3;
                    chowCandidates[1] = tile - 1;
                    chowCandidates[2] = tile + 1;
                    chowCandidates[3] = tile + 2;
                    done = 0;
                }
            } else if ((hasPlusOne & hasPlusTwo) != 0) {
                arrangeChow(seat, tile + 1, tile + 2);
                hands[meldCount[seat]][seat] = tile;
                hands[meldCount[seat] + 1][seat] = tile + 1;
                hands[meldCount[seat] + 2][seat] = tile + 2;
            }
        }
        // A finished chow leaves 17 tiles and the player must discard from phase 5.
        if (done != 0) {
            meldCount[seat] += 3;
            sortFrom(seat, meldCount[seat]);
            drawState = 1;
            discards[0]--;
            this.currentSeat = seat;
            phase = 5;
        }
    }

    /**
     * Opens room for a chow. It shifts slots meldCount to 15 up by one (the empty drawn slot takes
     * the last), then swaps first and second into the second and third meld slots. The caller
     * writes all three meld slots afterwards. Setting i to 100 ends each search.
     */
    public final void arrangeChow(int seat, int first, int second) {
        for (int i = 16; i > meldCount[seat]; i--) {
            hands[i][seat] = hands[i - 1][seat];
        }
        for (int i = meldCount[seat] + 1; i < 17; i++) {
            if (hands[i][seat] == first) {
                hands[i][seat] = hands[meldCount[seat] + 1][seat];
                i = 100;
            }
        }
        for (int i = meldCount[seat] + 2; i < 17; i++) {
            if (hands[i][seat] == second) {
                hands[i][seat] = hands[meldCount[seat] + 2][seat];
                i = 100;
            }
        }
    }

    /**
     * Replaces every flower in the starting hands and repeats while replacements bring new
     * flowers. When a pass finds none, each seat's 16 tiles are sorted.
     */
    private void replaceFlowers() {
        int noFlowers = 1;
        for (int seat = 0; seat < 4; seat++) {
            for (int i = 0; i < 16; i++) {
                if (hands[i][seat] > 39) {
                    flowers[0][seat]++;
                    flowers[flowers[0][seat]][seat] = hands[i][seat];
                    hands[i][seat] = drawFromWall();
                    noFlowers = 0;
                }
            }
        }
        if (noFlowers != 0) {
            sortRange(0, 0, 15);
            sortRange(1, 0, 15);
            sortRange(2, 0, 15);
            sortRange(3, 0, 15);
            return;
        }
        replaceFlowers();
    }

    /**
     * Claim menu keys. LEFT and RIGHT step through ids 0 to 5 and skip options that are not
     * offered: from pass (5), RIGHT with no chow lands on pong (1). FIRE carries out the
     * selection.
     */
    private void handleActionMenu() {
        switch (BaseScreen.keyAction) {
            case Canvas.LEFT:
                menuSelection--;
                if (menuSelection < 0) {
                    menuSelection = 5;
                }
                if (menuSelection == 4 && !canWin) {
                    menuSelection--;
                }
                if (menuSelection == 3 && !this.canReady) {
                    menuSelection--;
                }
                if (menuSelection == 2 && !canKong) {
                    menuSelection--;
                }
                if (menuSelection == 1 && !canPong) {
                    menuSelection--;
                }
                if (menuSelection == 0 && !canChow) {
                    menuSelection = 5;
                }
                break;
            case Canvas.RIGHT:
                menuSelection++;
                if (menuSelection > 5) {
                    menuSelection = 0;
                }
                if (menuSelection == 0 && !canChow) {
                    menuSelection++;
                }
                if (menuSelection == 1 && !canPong) {
                    menuSelection++;
                }
                if (menuSelection == 2 && !canKong) {
                    menuSelection++;
                }
                if (menuSelection == 3 && !this.canReady) {
                    menuSelection++;
                }
                if (menuSelection == 4 && !canWin) {
                    menuSelection = 5;
                    return;
                }
                break;
            // Every option flag is cleared first, and the menu is rebuilt next time. Pass does not
            // animate.
            case Canvas.FIRE:
                {
                    if (actionOptions != null) {
                        actionOptions = null;
                    }
                    animActor = 0;
                    if (menuSelection != 5) {
                        animating = true;
                    }
                    boolean wasReady = this.canReady;
                    this.canReady = false;
                    canKong = false;
                    canChow = false;
                    canPong = false;
                    canWin = false;
                    if (menuSelection == 0) {
                        sounds[1].play(1);
                        playerChow(0);
                        if (chowCandidates[0] != 0) {
                            chowChoice = 1;
                        } else {
                            chowChoice = -1;
                        }
                        animAction = 0;
                        addAnger(animActor, animTarget, animAction);
                        if (chowChoice == -1) {
                            ai.reset(currentSeat);
                            ai.chooseDiscard(currentSeat, hands, meldCount);
                            if (seatInfo[currentSeat][1] != 1) {
                                if (ai.flags[currentSeat][1] == 1) {
                                    seatInfo[currentSeat][1] = 1;
                                } else if (ai.flags[currentSeat][2] == 1) {
                                    seatInfo[currentSeat][2] = 1;
                                }
                            }
                            if (seatInfo[currentSeat][1] == 1) {
                                this.canReady = true;
                                BaseScreen.runFrame(100L);
                            }
                        }
                    } else {
                        // Passing on a discard moves the turn to the next seat.
                        if (menuSelection == 5 && drawState == 0) {
                            currentSeat = currentSeat >= 3 ? 0 : currentSeat + 1;
                        } else {
                            if (menuSelection != 3 && menuSelection != 5 && menuSelection != 4) {
                                sounds[1].play(1);
                            }
                            if (menuSelection == 1) {
                                pong(0);
                                animAction = 1;
                                addAnger(animActor, animTarget, animAction);
                                ai.reset(currentSeat);
                                ai.chooseDiscard(currentSeat, hands, meldCount);
                                if (seatInfo[currentSeat][1] != 1) {
                                    if (ai.flags[currentSeat][1] == 1) {
                                        seatInfo[currentSeat][1] = 1;
                                    } else if (ai.flags[currentSeat][2] == 1) {
                                        seatInfo[currentSeat][2] = 1;
                                    }
                                }
                                if (seatInfo[currentSeat][1] == 1) {
                                    this.canReady = true;
                                    BaseScreen.runFrame(100L);
                                }
                            } else if (menuSelection == 2 && drawState == 0) {
                                kong(0);
                                animAction = 2;
                                addAnger(animActor, animTarget, animAction);
                            } else if (menuSelection == 2 && drawState == 1) {
                                concealedKong(0);
                                animAction = 7;
                                for (int i = 1; i <= 3; i++) {
                                    addAnger(animActor, i, animAction);
                                }
                            } else if (menuSelection == 3 && drawState == 1) {
                                choosingReadyDiscard = true;
                                computeReadyWaits();
                                animAction = 3;
                                for (int i = 1; i <= 3; i++) {
                                    addAnger(animActor, i, animAction);
                                }
                                if (readyWaits[hands[cursor][0]][0] == 0) {
                                    for (int i = 0; i <= 16; i++) {
                                        cursor = cursor > meldCount[0] ? cursor - 1 : 16;
                                        if (readyWaits[hands[cursor][0]][0] > 0) {
                                            break;
                                        }
                                    }
                                }
                            } else if (menuSelection == 5 && drawState == 1 && wasReady) {
                                seatInfo[0][1] = 0;
                                ai.reset(0);
                            }
                        }
                        // An exhausted hand caused by a kong keeps phase 11.
                        if (phase != 11) {
                            phase = 5;
                        }
                        // Win: action 8 for a self-drawn tile, 4 for a discard, each with its own
                        // sound.
                        if (menuSelection == 4) {
                            ScreenHelper.stopCurrent();
                            if (drawState == 1) {
                                sounds[10].play(1);
                            } else {
                                sounds[2].play(1);
                            }
                            if (drawState == 1) {
                                animAction = 8;
                            } else {
                                animAction = 4;
                            }
                            declareWin(0);
                        }
                    }
                    menuSelection = 5;
                    menuSlide = 5;
                    return;
                }
            default:
                break;
        }
    }

    /**
     * Finds the first seat after the discarder, in seat order, that holds exactly two copies of
     * the discard; a seat with three is left to checkKong. The player gets the pong option; an AI
     * seat queues aiAction 1, but only while neither the player nor an AI seat can win.
     */
    private boolean checkPong(int winSeat) {
        int seat = -1;
        lastTile = discards[discards[0]];
        for (int i = 0; i <= 3; i++) {
            if (i != currentSeat && countOf(i, lastTile, meldCount[i], 15) == 2) {
                seat = i;
                break;
            }
        }
        if (seat != -1 && readyDeclared[seat] == 1) {
            return false;
        }
        if (seat == 0) {
            phase = 6;
            canPong = true;
            return true;
        }
        if (!canWin && seat != -1 && winSeat == -1) {
            // A seat without melds whose seatInfo[2] and [4] are both set does not claim.
            if (meldCount[seat] == 0 && seatInfo[seat][2] == 1 && seatInfo[seat][4] == 1) {
                return false;
            }
            aiAction = 1;
            claimSeat = seat;
            return true;
        }
        return false;
    }

    /**
     * Like checkPong but for three copies. No kong is offered once wallCount is zero. The loop
     * keeps the last match, though with four copies of each tile at most one seat can hold three
     * of a discarded one. The player is offered kong and pong together.
     */
    private boolean checkKong(int winSeat) {
        if (wallCount == 0) {
            return false;
        }
        int seat = -1;
        lastTile = discards[discards[0]];
        for (int i = 0; i <= 3; i++) {
            if (i != currentSeat && countOf(i, lastTile, meldCount[i], 15) == 3) {
                seat = i;
            }
        }
        if (seat != -1 && readyDeclared[seat] == 1) {
            return false;
        }
        if (seat == 0) {
            phase = 7;
            canKong = true;
            canPong = true;
            return true;
        }
        if (!canWin && seat != -1 && winSeat == -1) {
            if (meldCount[seat] == 0 && seatInfo[seat][2] == 1 && seatInfo[seat][4] == 1) {
                return false;
            }
            aiAction = 2;
            claimSeat = seat;
            return true;
        }
        return false;
    }

    /**
     * Checks seats 0 to 3 in order, skipping the discarder. The player's win is only offered
     * (phase 9); an AI seat's index is returned for the caller to decide.
     */
    private int checkWinOnDiscard() {
        canWin = false;
        lastTile = discards[discards[0]];
        if (currentSeat != 0 && canWinWith(0, lastTile)) {
            phase = 9;
            canWin = true;
            return 0;
        }
        if (currentSeat != 1 && canWinWith(1, lastTile)) {
            return 1;
        }
        if (currentSeat != 2 && canWinWith(2, lastTile)) {
            return 2;
        }
        if (currentSeat != 3 && canWinWith(3, lastTile)) {
            return 3;
        }
        return -1;
    }

    /**
     * Tests tile in slot 16 and restores the column, since isWinning sorts and swaps it.
     */
    private boolean canWinWith(int seat, int tile) {
        hands[16][seat] = tile;
        int[] saved = new int[17];
        for (int i = 0; i <= 16; i++) {
            saved[i] = hands[i][seat];
        }
        boolean result = isWinning(seat, meldCount[seat], false);
        for (int i = 0; i <= 16; i++) {
            hands[i][seat] = saved[i];
        }
        return result;
    }

    /**
     * Lists the current seat's possible kongs. Counting from i through 16 reaches 4 only at the
     * first copy of a sorted quad, so each quad is listed once even when the drawn tile is the
     * fourth.
     */
    private boolean findConcealedKongs() {
        if (wallCount == 0) {
            return false;
        }
        kongCandidates[0] = 0;
        boolean found = false;
        for (int i = meldCount[currentSeat]; i <= 14; i++) {
            if (countOf(currentSeat, hands[i][currentSeat], i, 16) == 4) {
                found = true;
                kongCandidates[0]++;
                kongCandidates[kongCandidates[0]] = hands[i][currentSeat];
            }
        }
        for (int i = 0; i < meldCount[currentSeat]; i += 3) {
            if (hands[i][currentSeat] == hands[i + 1][currentSeat] && hands[i][currentSeat] == hands[i + 2][currentSeat] && countOf(currentSeat, hands[i][currentSeat], meldCount[currentSeat], 16) == 1) {
                found = true;
                kongCandidates[0]++;
                kongCandidates[kongCandidates[0]] = hands[i][currentSeat];
            }
        }
        return found;
    }

    /**
     * Same tests as findConcealedKongs, but stops at the first hit and lists nothing.
     */
    private boolean hasConcealedKong() {
        if (wallCount == 0) {
            return false;
        }
        for (int i = meldCount[currentSeat]; i <= 14; i++) {
            if (countOf(currentSeat, hands[i][currentSeat], meldCount[currentSeat], 16) == 4) {
                return true;
            }
        }
        for (int i = 0; i < meldCount[currentSeat]; i += 3) {
            if (hands[i][currentSeat] == hands[i + 1][currentSeat] && hands[i][currentSeat] == hands[i + 2][currentSeat] && countOf(currentSeat, hands[i][currentSeat], meldCount[currentSeat], 16) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests the current seat's 17 tiles and restores them afterwards.
     */
    private boolean canSelfWin() {
        int[] saved = new int[17];
        for (int i = 0; i <= 16; i++) {
            saved[i] = hands[i][currentSeat];
        }
        boolean result = isWinning(currentSeat, meldCount[currentSeat], false);
        for (int i = 0; i <= 16; i++) {
            hands[i][currentSeat] = saved[i];
        }
        return result;
    }

    /**
     * Only the seat after the discarder may chow, and only suit tiles. When seat 3 throws, the
     * player gets the option unless on auto play.
     */
    private boolean checkChow() {
        int tile;
        if ((tile = discards[discards[0]]) >= 30) {
            return false;
        }
        int next = currentSeat >= 3 ? 0 : currentSeat + 1;
        int hasMinusTwo = 0;
        int hasMinusOne = 0;
        int hasPlusOne = 0;
        int hasPlusTwo = 0;
        int hasSame = 0;
        for (int i = meldCount[next]; i < 16; i++) {
            int other = hands[i][next];
            if (tile % 10 > 1 && tile - other == 2) {
                hasMinusTwo = 1;
            }
            if (tile % 10 > 0 && tile - other == 1) {
                hasMinusOne = 1;
            }
            if (tile % 10 < 8 && other - tile == 1) {
                hasPlusOne = 1;
            }
            if (tile % 10 < 7 && other - tile == 2) {
                hasPlusTwo = 1;
            }
            if (tile == other) {
                hasSame = 1;
            }
        }
        if ((hasMinusTwo & hasMinusOne) != 0 || (hasMinusOne & hasPlusOne) != 0 || (hasPlusOne & hasPlusTwo) != 0) {
            if (currentSeat == 3) {
                if (autoPlay) {
                    return false;
                }
                phase = 8;
                canChow = true;
                return true;
            }
            // An AI seat chows only if it holds no copy of the tile itself. The discarder here is
            // seat 0 to 2, so claimSeat needs no wrap.
            if (hasSame == 0) {
                if (currentSeat != 3 && seatInfo[(currentSeat + 1) % 4][2] == 1 && seatInfo[(currentSeat + 1) % 4][4] == 1) {
                    return false;
                }
                if (readyDeclared[(currentSeat + 1) % 4] == 1) {
                    return false;
                }
                aiAction = 4;
                claimSeat = currentSeat + 1;
                return true;
            }
        }
        return false;
    }

    // 有人集齐七张花牌而另一家持有一张花牌时胡牌
    private boolean checkFlowerWin() {
        for (int i = 0; i < 4; i++) {
            if (flowers[0][i] == 7) {
                for (int j = 0; j < 4; j++) {
                    if (flowers[0][j] == 1) {
                        winnerSeat = i;
                        loserSeat = 0;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts every seat's kong markers; each kong carries exactly one -10 or -11.
     */
    private boolean isFourKongDraw() {
        int kongs = 0;
        for (int seat = 0; seat < 4; seat++) {
            kongs += countOf(seat, -10, 0, meldCount[seat]) + countOf(seat, -11, 0, meldCount[seat]);
        }
        if (kongs >= 4) {
            return true;
        }
        return false;
    }

    // 递归判断从 start 起的牌能否组成胡牌，结果写入 winningHand
    private boolean isWinning(int seat, int start, boolean pairFound) {
        // Special wins need no groups: eight flowers, seven while any seat holds exactly one, or
        // four kongs.
        if (flowers[0][seat] == 8) {
            return true;
        }
        if (flowers[0][seat] == 7 && (flowers[0][0] == 1 || flowers[0][1] == 1 || flowers[0][2] == 1 || flowers[0][3] == 1)) {
            return true;
        }
        if (countOf(seat, -10, 0, meldCount[seat]) + countOf(seat, -11, 0, meldCount[seat]) == 4) {
            return true;
        }
        sortFrom(seat, start);
        // A pair ending at slot 16 closes the hand, and the pair is always recorded in winningHand
        // slots 15 and 16.
        if (!pairFound && hands[start][seat] == hands[start + 1][seat] && (start + 2 == 17 || isWinning(seat, start + 2, true))) {
            this.winningHand[15] = hands[start][seat];
            this.winningHand[16] = hands[start][seat];
            return true;
        }
        if (start < 15 && hands[start][seat] == hands[start + 1][seat] && hands[start][seat] == hands[start + 2][seat]) {
            if (start == 14) {
                this.winningHand[12] = this.winningHand[13] = this.winningHand[14] = hands[start][seat];
                return true;
            }
            if (isWinning(seat, start + 3, pairFound)) {
                if (pairFound) {
                    // With the pair already taken, each group is written two slots lower, so the
                    // groups pack into 0 to 14: pair at slots 3-4 and pung at 5 go to winningHand
                    // 3 to 5.
                    this.winningHand[start - 2] = this.winningHand[start - 1] = this.winningHand[start] = hands[start][seat];
                } else {
                    this.winningHand[start] = this.winningHand[start + 1] = this.winningHand[start + 2] = hands[start][seat];
                }
                return true;
            }
        }
        if (hands[start][seat] < 30) {
            int nextIndex = indexOf(seat, hands[start][seat] + 1, start + 1, 16);
            int afterIndex = indexOf(seat, hands[start][seat] + 2, start + 1, 16);
            if (nextIndex != -1 && afterIndex != -1) {
                if (start == 14) {
                    this.winningHand[12] = hands[start][seat];
                    this.winningHand[13] = hands[start][seat] + 1;
                    this.winningHand[14] = hands[start][seat] + 2;
                    return true;
                }
                hands[nextIndex][seat] = hands[start + 1][seat];
                hands[start + 1][seat] = hands[start][seat] + 1;
                hands[afterIndex][seat] = hands[start + 2][seat];
                hands[start + 2][seat] = hands[start][seat] + 2;
                if (isWinning(seat, start + 3, pairFound)) {
                    if (pairFound) {
                        this.winningHand[start - 2] = hands[start][seat];
                        this.winningHand[start - 1] = hands[start][seat] + 1;
                        this.winningHand[start] = hands[start][seat] + 2;
                    } else {
                        this.winningHand[start] = hands[start][seat];
                        this.winningHand[start + 1] = hands[start][seat] + 1;
                        this.winningHand[start + 2] = hands[start][seat] + 2;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts live winning tiles. Each tile within one of a concealed tile is put in slot 16 and
     * tested with isWinning. For each wait found, copies visible in the pool and in the hand are
     * subtracted from 4. Waits 14 and 17, with one 14 discarded and one 17 held, give 3 + 3 = 6.
     */
    private int countWaits(int seat) {
        int[] waits = new int[15];
        int waitCount = 0;
        int remaining = 0;
        int[] candidates = new int[43];
        int candidateCount = 0;
        for (int tile = 0; tile < 37; tile++) {
            if (tile % 10 < 9) {
                for (int i = meldCount[seat]; i < 16; i++) {
                    if (hands[i][seat] + 1 == tile || hands[i][seat] == tile || hands[i][seat] - 1 == tile) {
                        candidates[candidateCount] = tile;
                        candidateCount++;
                        break;
                    }
                }
            }
        }
        int[] saved = new int[17];
        for (int i = 0; i < 17; i++) {
            saved[i] = hands[i][seat];
        }
        for (int i = 0; i < candidateCount; i++) {
            for (int j = 0; j < 17; j++) {
                hands[j][seat] = saved[j];
            }
            hands[16][seat] = candidates[i];
            if (isWinning(seat, meldCount[seat], false)) {
                waits[waitCount] = candidates[i];
                waitCount++;
            }
        }
        for (int i = 0; i < 17; i++) {
            hands[i][seat] = saved[i];
        }
        // While the ready discard is being chosen, the waits are stored under readyTestTile, once
        // per tile value.
        if (choosingReadyDiscard && readyWaits[readyTestTile][0] == 0) {
            for (int i = 0; i < waitCount; i++) {
                readyWaits[readyTestTile][i + 1] = waits[i];
                readyWaits[readyTestTile][0]++;
            }
        }
        for (int i = 0; i < waitCount; i++) {
            remaining = remaining + 4 - ai.count(discards, waits[i], 1, discards[0]) - ai.count(saved, waits[i], 0, 16);
        }
        return remaining;
    }

    /**
     * For each tile the player could discard, it removes that tile (the drawn tile takes its
     * slot), sorts, and lets countWaits record the waits under that tile value.
     */
    private void computeReadyWaits() {
        int[] saved = new int[17];
        for (int i = 0; i < 17; i++) {
            saved[i] = hands[i][0];
        }
        for (int i = meldCount[0]; i < 17; i++) {
            for (int j = 0; j < 17; j++) {
                hands[j][0] = saved[j];
            }
            readyTestTile = hands[i][0];
            hands[i][0] = hands[16][0];
            sortRange(0, meldCount[0], 15);
            countWaits(0);
        }
        for (int i = 0; i < 17; i++) {
            hands[i][0] = saved[i];
        }
    }

    /**
     * Scores the winner's hand. It rebuilds winningHand, collects fans into fanTypes and
     * fanPoints, appends the total, and turns the total into score or challenge-point changes that
     * are written straight into MatchState or GameRes. Several Stats counters are raised for a
     * player win in mode 0.
     */
    private void computeFans() {
        // Melds are copied with kong markers replaced by the real tile: -1 and -10 take the next
        // slot's tile, -11 the previous one's.
        for (int i = 0; i < meldCount[winnerSeat]; i++) {
            if (hands[i][winnerSeat] != -1 && hands[i][winnerSeat] != -10) {
                if (hands[i][winnerSeat] == -11) {
                    winningHand[i] = hands[i - 1][winnerSeat];
                } else {
                    winningHand[i] = hands[i][winnerSeat];
                }
            } else {
                winningHand[i] = hands[i + 1][winnerSeat];
            }
        }
        // Fills the concealed groups and the pair; the early special-win returns leave those slots
        // as they were.
        isWinning(winnerSeat, meldCount[winnerSeat], false);
        fanCount = 0;
        // Eight flowers, seven plus one held elsewhere, or four kongs each score 8 points alone,
        // and no other fans are added.
        if (flowers[0][winnerSeat] == 8) {
            fanTypes[fanCount] = 5;
            fanPoints[fanCount] = 8;
            fanCount++;
        } else if (flowers[0][winnerSeat] == 7 && (flowers[0][0] == 1 || flowers[0][1] == 1 || flowers[0][2] == 1 || flowers[0][3] == 1)) {
            fanTypes[fanCount] = 4;
            fanPoints[fanCount] = 8;
            fanCount++;
        } else if (countOf(winnerSeat, -10, 0, meldCount[winnerSeat]) + countOf(winnerSeat, -11, 0, meldCount[winnerSeat]) == 4) {
            fanTypes[fanCount] = 10;
            fanPoints[fanCount] = 8;
            fanCount++;
        } else {
            if (isHeavenlyHand()) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.heavenlyHands++;
                }
                fanTypes[fanCount] = 1;
                fanPoints[fanCount] = 24;
                fanCount++;
            }
            if (this.earlyReady[winnerSeat][0] == 1) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.immediateReadyWins++;
                }
                fanTypes[fanCount] = 3;
                fanPoints[fanCount] = 16;
                fanCount++;
            } else if (this.earlyReady[winnerSeat][1] == 1) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.earlyReadyWins++;
                }
                fanTypes[fanCount] = 6;
                fanPoints[fanCount] = 8;
                fanCount++;
            } else if (winnerSeat != 0) {
                if (seatInfo[winnerSeat][1] == 1) {
                    fanTypes[fanCount] = 27;
                    fanPoints[fanCount] = 1;
                    fanCount++;
                }
            } else if (autoPlay) {
                fanTypes[fanCount] = 27;
                fanPoints[fanCount] = 1;
                fanCount++;
            }
            if (isBigFourWinds()) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.bigFourWinds++;
                }
                fanTypes[fanCount] = 2;
                fanPoints[fanCount] = 16;
                fanCount++;
            } else if (isSmallFourWinds()) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.smallFourWinds++;
                }
                fanTypes[fanCount] = 7;
                fanPoints[fanCount] = 8;
                fanCount++;
            }
            if (isBigThreeDragons()) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.bigThreeDragons++;
                }
                fanTypes[fanCount] = 8;
                fanPoints[fanCount] = 8;
                fanCount++;
            } else if (isSmallThreeDragons()) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.smallThreeDragons++;
                }
                fanTypes[fanCount] = 14;
                fanPoints[fanCount] = 4;
                fanCount++;
            } else {
                // Without a dragon fan, each dragon pung scores one point.
                int dragonPungs;
                if ((dragonPungs = countDragonPungs()) > 0) {
                    fanTypes[fanCount] = 28;
                    fanPoints[fanCount] = dragonPungs;
                    fanCount++;
                }
            }
            int concealedPungs;
            // Five concealed pungs exclude the all-pungs fan. Four and three concealed pungs
            // combine with it.
            if ((concealedPungs = countConcealedPungs()) == 5) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.fiveConcealedPungs++;
                }
                fanTypes[fanCount] = 9;
                fanPoints[fanCount] = 8;
                fanCount++;
            } else {
                if (concealedPungs == 4) {
                    if (gameMode == 0 && winnerSeat == 0) {
                        Stats.fourConcealedPungs++;
                    }
                    fanTypes[fanCount] = 12;
                    fanPoints[fanCount] = 5;
                    fanCount++;
                } else if (concealedPungs == 3) {
                    if (gameMode == 0 && winnerSeat == 0) {
                        Stats.threeConcealedPungs++;
                    }
                    fanTypes[fanCount] = 20;
                    fanPoints[fanCount] = 2;
                    fanCount++;
                }
                if (isAllPungs()) {
                    if (gameMode == 0 && winnerSeat == 0) {
                        Stats.allPungs++;
                    }
                    fanTypes[fanCount] = 15;
                    fanPoints[fanCount] = 4;
                    fanCount++;
                }
            }
            if (isPureFlush()) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.pureFlush++;
                }
                fanTypes[fanCount] = 11;
                fanPoints[fanCount] = 8;
                fanCount++;
            } else if (isMixedFlush()) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.mixedFlush++;
                }
                fanTypes[fanCount] = 13;
                fanPoints[fanCount] = 4;
                fanCount++;
            }
            if (isAllChows()) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.allChows++;
                }
                fanTypes[fanCount] = 21;
                fanPoints[fanCount] = 2;
                fanCount++;
            }
            if (isLastTile()) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.lastTileWins++;
                }
                fanTypes[fanCount] = 24;
                fanPoints[fanCount] = 1;
                fanCount++;
            }
            if (isFullyMelded()) {
                if (loserSeat == -1) {
                    if (gameMode == 0 && winnerSeat == 0) {
                        Stats.fullyMeldedSelfDrawn++;
                    }
                    fanTypes[fanCount] = 18;
                    fanPoints[fanCount] = 1;
                    fanCount++;
                } else {
                    if (gameMode == 0 && winnerSeat == 0) {
                        Stats.fullyMelded++;
                    }
                    fanTypes[fanCount] = 17;
                    fanPoints[fanCount] = 2;
                    fanCount++;
                }
            }
            // Concealed self-draw scores 2; concealed on a discard 1; self-drawn with melds 1.
            if (isConcealed() && loserSeat == -1) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.concealedHands++;
                }
                fanTypes[fanCount] = 16;
                fanPoints[fanCount] = 2;
                fanCount++;
            } else if (isConcealed()) {
                if (gameMode == 0 && winnerSeat == 0) {
                    Stats.concealedHands++;
                }
                fanTypes[fanCount] = 31;
                fanPoints[fanCount] = 1;
                fanCount++;
            } else if (loserSeat == -1) {
                fanTypes[fanCount] = 32;
                fanPoints[fanCount] = 1;
                fanCount++;
            }
            if (countSeatFlowers() > 0) {
                fanTypes[fanCount] = 29;
                fanPoints[fanCount] = seatFlowerCount;
                fanCount++;
            }
            // A complete flower set turns one seat-flower point into the set fan: the seat fan
            // drops by one, or is removed when it was a single point.
            if (seatFlowerCount > 0 && hasFlowerSet()) {
                if (seatFlowerCount > 1) {
                    fanPoints[fanCount - 1]--;
                } else {
                    fanCount--;
                }
                fanTypes[fanCount] = 19;
                fanPoints[fanCount] = 1;
                fanCount++;
            }
            // Dealer fan when the dealer wins or deals in: 1 point plus 2 per streak, so a streak
            // of 2 gives 5. The streak then rises.
            if (winnerSeat == MatchState.dealer || loserSeat == MatchState.dealer) {
                if (MatchState.dealerStreak == 0) {
                    fanTypes[fanCount] = 33;
                    fanPoints[fanCount] = 1;
                } else {
                    fanTypes[fanCount] = 33;
                    fanPoints[fanCount] = MatchState.dealerStreak * 2 + 1;
                }
                if (gameMode == 0 && MatchState.dealer == 0 && winnerSeat == MatchState.dealer && MatchState.dealerStreak > Stats.maxDealerStreak) {
                    Stats.maxDealerStreak = MatchState.dealerStreak;
                }
                fanCount++;
                MatchState.dealerStreak++;
            }
            if (hasRoundWind()) {
                fanTypes[fanCount] = 30;
                fanPoints[fanCount] = 1;
                fanCount++;
            }
            if (hasSeatWind()) {
                fanTypes[fanCount] = 30;
                fanPoints[fanCount] = 1;
                fanCount++;
            }
        }
        // With no fans at all, one entry of type 34 and 0 points is shown and total stays 0.
        // Otherwise the total entry is appended.
        int total = 0;
        if (fanCount == 0) {
            fanTypes[fanCount] = 34;
            fanPoints[fanCount] = 0;
            fanCount++;
        } else {
            for (int i = 0; i <= fanCount; i++) {
                total += fanPoints[i];
            }
            fanPoints[fanCount] = total;
            fanCount++;
        }
        if (gameMode == 1) {
            baseScore = GameRes.levelScores[options[0]][1];
            pointValue = GameRes.levelScores[options[0]][2];
        } else if (gameMode == 0) {
            baseScore = GameRes.roomTable[GameRes.roomIndex][0];
            pointValue = GameRes.roomTable[GameRes.roomIndex][1];
        }
        // Hand value is base stake plus fan total × pointValue: base 1000, point 200 and 5 fans
        // give 2000.
        winScore = baseScore;
        winScore += total * pointValue;
        if (gameMode == 1 && winnerSeat == 0) {
            savedTime = GameRes.timeLeft;
            ChallengeStats.totalFan += total;
        }
        // Mode 0 payments. On a discard win only the loser pays winScore. On a self-draw everyone
        // pays it, the winner is due three times, and a non-dealer's self-draw adds (2 × streak +
        // 1) × pointValue paid by the dealer. With winScore 2000 and streak 0 the dealer pays 2200
        // and the others 2000 each.
        if (gameMode == 0) {
            for (int i = 0; i < 4; i++) {
                if (i == winnerSeat) {
                    if (loserSeat == -1) {
                        scoreDelta[i] = winScore * 3;
                    } else {
                        scoreDelta[i] = winScore;
                    }
                    if (loserSeat == -1 && winnerSeat != MatchState.dealer) {
                        scoreDelta[i] += (MatchState.dealerStreak * 2 + 1) * pointValue;
                    }
                } else if (loserSeat != -1 && loserSeat != i) {
                    scoreDelta[i] = 0;
                } else {
                    scoreDelta[i] -= winScore;
                    if (loserSeat == -1 && i == MatchState.dealer) {
                        scoreDelta[i] -= (MatchState.dealerStreak * 2 + 1) * pointValue;
                    }
                }
            }
            displayedScores[0] = MatchState.score0;
            displayedScores[1] = MatchState.score1;
            displayedScores[2] = MatchState.score2;
            displayedScores[3] = MatchState.score3;
            // No seat pays more than it holds: a seat with 1500 facing -2000 pays 1500.
            if (scoreDelta[0] < 0 && MatchState.score0 + scoreDelta[0] < 0) {
                scoreDelta[0] = -MatchState.score0;
            }
            if (scoreDelta[1] < 0 && MatchState.score1 + scoreDelta[1] < 0) {
                scoreDelta[1] = -MatchState.score1;
            }
            if (scoreDelta[2] < 0 && MatchState.score2 + scoreDelta[2] < 0) {
                scoreDelta[2] = -MatchState.score2;
            }
            if (scoreDelta[3] < 0 && MatchState.score3 + scoreDelta[3] < 0) {
                scoreDelta[3] = -MatchState.score3;
            }
            // The winner's gain is reset to the sum of what the others actually pay (the
            // expression equals -scoreDelta[j]); in the example above, 6200.
            int gained = 0;
            for (int i = 0; i < 4; i++) {
                if (scoreDelta[i] > 0) {
                    for (int j = 0; j < 4; j++) {
                        if (j != i && scoreDelta[j] < 0) {
                            gained += scoreDelta[j] - scoreDelta[j] * 2;
                        }
                    }
                    scoreDelta[i] = gained;
                }
            }
            pendingScores[0] = scoreDelta[0];
            pendingScores[1] = scoreDelta[1];
            pendingScores[2] = scoreDelta[2];
            pendingScores[3] = scoreDelta[3];
            MatchState.score0 += scoreDelta[0];
            MatchState.score1 += scoreDelta[1];
            MatchState.score2 += scoreDelta[2];
            MatchState.score3 += scoreDelta[3];
            if (MatchState.score0 < 0) {
                MatchState.score0 = 0;
            }
            if (MatchState.score1 < 0) {
                MatchState.score1 = 0;
            }
            if (MatchState.score2 < 0) {
                MatchState.score2 = 0;
            }
            if (MatchState.score3 < 0) {
                MatchState.score3 = 0;
            }
        } else if (gameMode == 1) {
            // Mode 1 uses the same rules with the fan total itself as the stake and no base,
            // copying the current points for display first.
            for (int i = 0; i < 4; i++) {
                challengePoints[i] = GameRes.challengePoints[i];
            }
            for (int i = 0; i < 4; i++) {
                if (i == winnerSeat) {
                    if (loserSeat == -1) {
                        challengeDelta[i] = total * 3;
                    } else {
                        challengeDelta[i] = total;
                    }
                    if (loserSeat == -1 && winnerSeat != MatchState.dealer) {
                        challengeDelta[i] += MatchState.dealerStreak * 2 + 1;
                    }
                } else if (loserSeat != -1 && loserSeat != i) {
                    challengeDelta[i] = 0;
                } else {
                    challengeDelta[i] -= total;
                    if (loserSeat == -1 && i == MatchState.dealer) {
                        challengeDelta[i] -= MatchState.dealerStreak * 2 + 1;
                    }
                }
            }
            for (int i = 0; i < 4; i++) {
                if (challengeDelta[i] < 0 && GameRes.challengePoints[i] + challengeDelta[i] < 0) {
                    challengeDelta[i] = -GameRes.challengePoints[i];
                }
            }
            int gained = 0;
            for (int i = 0; i < 4; i++) {
                if (challengeDelta[i] > 0) {
                    for (int j = 0; j < 4; j++) {
                        if (j != i && challengeDelta[j] < 0) {
                            gained += challengeDelta[j] - challengeDelta[j] * 2;
                        }
                    }
                    challengeDelta[i] = gained;
                }
            }
            for (int i = 0; i < 4; i++) {
                pendingChallenge[i] = challengeDelta[i];
            }
            for (int i = 0; i < 4; i++) {
                GameRes.challengePoints[i] += challengeDelta[i];
            }
            for (int i = 0; i < 4; i++) {
                if (GameRes.challengePoints[i] < 0) {
                    GameRes.challengePoints[i] = 0;
                }
            }
        }
        if (winnerSeat == 0 && total > MatchState.maxFan) {
            MatchState.maxFan = total;
        }
        if (gameMode == 0 && winnerSeat == 0 && total > Stats.maxFan) {
            Stats.maxFan = total;
        }
    }

    /**
     * Heavenly hand: the dealer wins before any discard and before anyone melds.
     */
    private boolean isHeavenlyHand() {
        if (winnerSeat == MatchState.dealer && discards[0] <= 0 && meldCount[0] <= 0 && meldCount[1] <= 0 && meldCount[2] <= 0 && meldCount[3] <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Big four winds: exactly three of each wind tile, 30 to 33, in the winning hand.
     */
    private boolean isBigFourWinds() {
        if (countOf(5, 30, 0, 16) != 3) {
            return false;
        }
        if (countOf(5, 31, 0, 16) != 3) {
            return false;
        }
        if (countOf(5, 32, 0, 16) != 3) {
            return false;
        }
        if (countOf(5, 33, 0, 16) != 3) {
            return false;
        }
        return true;
    }

    /**
     * Small four winds: every wind tile appears at least once.
     */
    private boolean isSmallFourWinds() {
        if (indexOf(5, 30, 0, 16) == -1) {
            return false;
        }
        if (indexOf(5, 31, 0, 16) == -1) {
            return false;
        }
        if (indexOf(5, 32, 0, 16) == -1) {
            return false;
        }
        if (indexOf(5, 33, 0, 16) == -1) {
            return false;
        }
        return true;
    }

    private boolean isBigThreeDragons() {
        if (countOf(5, 34, 0, 16) == 3 && countOf(5, 35, 0, 16) == 3 && countOf(5, 36, 0, 16) == 3) {
            return true;
        }
        return false;
    }

    /**
     * Small three dragons: every dragon tile, 34 to 36, appears at least once.
     */
    private boolean isSmallThreeDragons() {
        if (countOf(5, 34, 0, 16) != 0 && countOf(5, 35, 0, 16) != 0 && countOf(5, 36, 0, 16) != 0) {
            return true;
        }
        return false;
    }

    private int countDragonPungs() {
        int count = 0;
        if (countOf(5, 34, 0, 16) == 3) {
            count++;
        }
        if (countOf(5, 35, 0, 16) == 3) {
            count++;
        }
        if (countOf(5, 36, 0, 16) == 3) {
            count++;
        }
        return count;
    }

    /**
     * Counts pungs among the concealed groups, leaving out one completed by the claimed discard
     * (lastTile), and adds one per concealed kong.
     */
    private int countConcealedPungs() {
        int count = 0;
        for (int i = meldCount[winnerSeat]; i < 15; i += 3) {
            if (winningHand[i] == winningHand[i + 1] && winningHand[i] == winningHand[i + 2] && (loserSeat == -1 || lastTile != winningHand[i])) {
                count++;
            }
        }
        for (int i = 0; i < meldCount[winnerSeat]; i++) {
            if (hands[i][winnerSeat] == -11) {
                count++;
            }
        }
        return count;
    }

    /**
     * All five groups in winningHand are identical triples.
     */
    private boolean isAllPungs() {
        for (int i = 0; i < 15; i += 3) {
            if (winningHand[i] != winningHand[i + 1] || winningHand[i] != winningHand[i + 2]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every group and the pair contain one of the odd slots 1 to 15, and a valid group is
     * single-suited, so testing those slots against slot 0's suit covers the hand. Honors in slot
     * 0 fail.
     */
    private boolean isPureFlush() {
        int suit;
        if ((suit = winningHand[0] / 10) == 3) {
            return false;
        }
        for (int i = 1; i < 17; i += 2) {
            if (winningHand[i] / 10 != suit) {
                return false;
            }
        }
        return true;
    }

    /**
     * One suit mixed with honors: the suit comes from the last suited tile, and every tile must be
     * in that suit or be an honor (tile / 10 == 3).
     */
    private boolean isMixedFlush() {
        int suit = -1;
        for (int i = 0; i < 17; i++) {
            if (winningHand[i] < 30 && winningHand[i] >= 0) {
                suit = winningHand[i] / 10;
            }
        }
        if (suit == -1) {
            return false;
        }
        for (int i = 0; i < 17; i++) {
            if (winningHand[i] / 10 != suit && winningHand[i] / 10 != 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every group is three different suit tiles, which rules out pungs and honors.
     */
    private boolean isAllChows() {
        for (int i = 0; i < 15; i += 3) {
            if (winningHand[i] > 29 || winningHand[i + 1] > 29 || winningHand[i + 2] > 29 || winningHand[i] == winningHand[i + 1] || winningHand[i] == winningHand[i + 2]
                    || winningHand[i + 1] == winningHand[i + 2]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Five declared melds, so only the pair was concealed.
     */
    private boolean isFullyMelded() {
        if (meldCount[winnerSeat] == 15) {
            return true;
        }
        return false;
    }

    /**
     * No melds, or melds that are all concealed kongs (one -11 per kong).
     */
    private boolean isConcealed() {
        if (meldCount[winnerSeat] == 0) {
            return true;
        }
        int concealedKongs = 0;
        for (int i = 0; i <= meldCount[winnerSeat]; i++) {
            if (hands[i][winnerSeat] == -11) {
                concealedKongs++;
            }
        }
        if (concealedKongs * 3 == meldCount[winnerSeat]) {
            return true;
        }
        return false;
    }

    /**
     * The winner's seat flowers are 40 + seat wind and 44 + seat wind: with diceSeat 2, dealer 0
     * and winner 1 the wind is 3, so 43 and 47 count.
     */
    private int countSeatFlowers() {
        int count = 0;
        int seatFlower = (diceSeat + 4 + winnerSeat - MatchState.dealer) % 4 + 40;
        for (int i = 0; i < flowers[0][winnerSeat]; i++) {
            if (seatFlower == flowers[i + 1][winnerSeat]) {
                count++;
            } else if (seatFlower + 4 == flowers[i + 1][winnerSeat]) {
                count++;
            }
        }
        seatFlowerCount = count;
        return count;
    }

    /**
     * True when the winner holds all of 40 to 43 or all of 44 to 47.
     */
    private boolean hasFlowerSet() {
        int has40 = 0;
        int has41 = 0;
        int has42 = 0;
        int has43 = 0;
        int has44 = 0;
        int has45 = 0;
        int has46 = 0;
        int has47 = 0;
        for (int i = 1; i <= flowers[0][winnerSeat]; i++) {
            if (40 == flowers[i][winnerSeat]) {
                has40 = 1;
            } else if (41 == flowers[i][winnerSeat]) {
                has41 = 1;
            } else if (42 == flowers[i][winnerSeat]) {
                has42 = 1;
            } else if (43 == flowers[i][winnerSeat]) {
                has43 = 1;
            } else if (44 == flowers[i][winnerSeat]) {
                has44 = 1;
            } else if (45 == flowers[i][winnerSeat]) {
                has45 = 1;
            } else if (46 == flowers[i][winnerSeat]) {
                has46 = 1;
            } else if (47 == flowers[i][winnerSeat]) {
                has47 = 1;
            }
        }
        if (has40 != 0 && has41 != 0 && has42 != 0 && has43 != 0) {
            return true;
        }
        if (has44 != 0 && has45 != 0 && has46 != 0 && has47 != 0) {
            return true;
        }
        return false;
    }

    private boolean isLastTile() {
        if (wallCount == 0) {
            return true;
        }
        return false;
    }

    /**
     * Pung of the prevailing wind's tile, 30 + wind.
     */
    private boolean hasRoundWind() {
        if (countOf(5, 30 + MatchState.prevailingWind, 0, 16) == 3) {
            return true;
        }
        return false;
    }

    /**
     * Pung of the winner's seat wind tile, from the same formula countSeatFlowers uses.
     */
    private boolean hasSeatWind() {
        if (countOf(5, 30 + (diceSeat + 4 + winnerSeat - MatchState.dealer) % 4, 0, 16) == 3) {
            return true;
        }
        return false;
    }

    /**
     * Normal mode starts every seat at roomTable[roomIndex][2] * rounds and plays GameRes.rounds
     * rounds. Challenge mode keeps initialScore. The round count starts again here too, since a
     * match left through the in-game menu never passes gameState 10.
     */
    public final void resetScores() {
        int start = initialScore;
        roundCount = 0;
        MatchState.score3 = start;
        MatchState.score2 = start;
        MatchState.score1 = start;
        MatchState.score0 = start;
        MatchState.dealerWind = 0;
        MatchState.prevailingWind = 0;
        MatchState.dealer = 0;
        if (gameMode == 0) {
            // For example, a table value of 500 with GameRes.rounds 8 starts every seat at 4000.
            int roomStart = GameRes.roomTable[GameRes.roomIndex][2] * GameRes.rounds;
            MatchState.score3 = roomStart;
            MatchState.score2 = roomStart;
            MatchState.score1 = roomStart;
            MatchState.score0 = roomStart;
            totalRounds = GameRes.rounds;
        }
    }

    /**
     * Draws value as zero-padded digits in a style: 0 six digits, 1 icon plus five, 2 and 3 plus
     * or minus sign plus five, 4 five, 6 three, 7 and 8 signed three, 9 three in the effect font,
     * 10 four, 11 two. Styles 3 and 8 negate the value first, so -2300 in style 3 shows the minus
     * sign and 02300 using digit frames + 10.
     */
    public static final void drawNumber(Graphics graphics, int value, int x, int y, int style) {
        int[] digits = new int[6];
        int column = 0;
        if (style == 3 || style == 8) {
            value -= value * 2;
        }
        // Only styles 0 and 1 keep the hundred-thousands digit.
        if (style <= 1) {
            digits[5] = value / 100000;
        }
        int rest = value % 100000;
        digits[4] = rest / 10000;
        int rest2 = rest % 10000;
        digits[3] = rest2 / 1000;
        int rest3 = rest2 % 1000;
        digits[2] = rest3 / 100;
        int rest4 = rest3 % 100;
        digits[1] = rest4 / 10;
        digits[0] = rest4 % 10;
        if (style == 0) {
            for (int i = 5; i >= 0; i--) {
                uiSprites[2].paintFrame(graphics, digits[i], GameRes.originX + x + 12 * column, GameRes.originY + y + 6);
                column++;
            }
            return;
        }
        if (style == 1) {
            uiSprites[2].paintFrame(graphics, 28, GameRes.originX + x, GameRes.originY + y);
            for (int i = 4; i >= 0; i--) {
                uiSprites[2].paintFrame(graphics, digits[i], GameRes.originX + x + 18 + 12 * column, GameRes.originY + y + 6);
                column++;
            }
            return;
        }
        if (style == 2) {
            GameRes.effectSprites[0].paintFrame(graphics, 20, GameRes.originX + x, GameRes.originY + y + 6);
            for (int i = 4; i >= 0; i--) {
                GameRes.effectSprites[0].paintFrame(graphics, digits[i], GameRes.originX + x + 18 + 12 * column, GameRes.originY + y + 6);
                column++;
            }
            return;
        }
        if (style == 3) {
            GameRes.effectSprites[0].paintFrame(graphics, 21, GameRes.originX + x, GameRes.originY + y + 6);
            for (int i = 4; i >= 0; i--) {
                GameRes.effectSprites[0].paintFrame(graphics, digits[i] + 10, GameRes.originX + x + 18 + 12 * column, GameRes.originY + y + 6);
                column++;
            }
            return;
        }
        if (style == 4) {
            for (int i = 4; i >= 0; i--) {
                uiSprites[2].paintFrame(graphics, digits[i], GameRes.originX + x + 12 * column, GameRes.originY + y + 6);
                column++;
            }
            return;
        }
        if (style == 6) {
            for (int i = 2; i >= 0; i--) {
                uiSprites[2].paintFrame(graphics, digits[i], GameRes.originX + x + 12 * column, GameRes.originY + y + 6);
                column++;
            }
            return;
        }
        if (style == 7) {
            GameRes.effectSprites[0].paintFrame(graphics, 20, GameRes.originX + x, GameRes.originY + y + 6);
            for (int i = 2; i >= 0; i--) {
                GameRes.effectSprites[0].paintFrame(graphics, digits[i], GameRes.originX + x + 18 + 12 * column, GameRes.originY + y + 6);
                column++;
            }
            return;
        }
        if (style == 8) {
            GameRes.effectSprites[0].paintFrame(graphics, 21, GameRes.originX + x, GameRes.originY + y + 6);
            for (int i = 2; i >= 0; i--) {
                GameRes.effectSprites[0].paintFrame(graphics, digits[i] + 10, GameRes.originX + x + 18 + 12 * column, GameRes.originY + y + 6);
                column++;
            }
            return;
        }
        if (style == 9) {
            for (int i = 2; i >= 0; i--) {
                GameRes.effectSprites[0].paintFrame(graphics, digits[i], GameRes.originX + x + 12 * column, GameRes.originY + y + 6);
                column++;
            }
            return;
        }
        if (style == 10) {
            for (int i = 3; i >= 0; i--) {
                uiSprites[2].paintFrame(graphics, digits[i], GameRes.originX + x + 12 * column, GameRes.originY + y + 6);
                column++;
            }
            return;
        }
        if (style == 11) {
            for (int i = 1; i >= 0; i--) {
                GameRes.effectSprites[0].paintFrame(graphics, digits[i], GameRes.originX + x + 12 * column, GameRes.originY + y + 6);
                column++;
            }
        }
    }

    /**
     * Clears every seat's ready flag, seatInfo[1] and [2], and the ready markers before a new
     * hand.
     */
    public final void resetSeatFlags() {
        for (int seat = 0; seat <= 3; seat++) {
            for (int i = 1; i <= 2; i++) {
                seatInfo[seat][i] = 0;
            }
        }
        for (int seat = 0; seat <= 3; seat++) {
            readyDeclared[seat] = 0;
        }
        infoPage = 0;
        blinkCounter = 0;
    }

    /**
     * A touch in zone 2 on the table acts as the left soft key.
     */
    public final void checkTouchMenu() {
        if (BaseScreen.getTouchZone() == 2 && gameState == 5) {
            ScreenHelper.stopCurrent();
            BaseScreen.commandCode = -6;
        }
    }

    /**
     * Starts a bounce with gravity 18 and no vertical speed. Seat 1's sprite drifts left and seat
     * 3's right by 18 px per frame, and seat 2 falls straight and lands lower.
     */
    public final void startBounce(int seat) {
        bounceX = 0;
        bounceY = 0;
        bounceFloor = 42;
        bounceVelocityY = 0;
        bounceGravity = 18;
        if (seat == 1) {
            bounceVelocityX = -18;
            return;
        }
        if (seat == 3) {
            bounceVelocityX = 18;
            return;
        }
        if (seat == 2) {
            bounceVelocityX = 0;
            bounceFloor = 60;
        }
    }

    /**
     * Moves the sprite one frame. From rest with gravity 18, y goes 0, 18, then lands at 42 with
     * speed -18, and the landing line doubles to 84, so each rebound ends lower.
     */
    public final void updateBounce() {
        bounceX += bounceVelocityX;
        if (bounceY <= bounceFloor) {
            bounceY += bounceVelocityY;
            bounceVelocityY += bounceGravity;
            if (bounceY > bounceFloor) {
                bounceY = bounceFloor;
                bounceVelocityY = -bounceVelocityY / 2;
                bounceFloor *= 2;
            }
        }
    }

    /**
     * A particle falls by bounceVelocityY (36 in playFury) on each of its first four ticks,
     * changes frame at ticks 5 and 7, and is freed at tick 9.
     */
    private void updateParticle(int index) {
        particleTimer[index]++;
        if (particleTimer[index] < 5) {
            particleOffset[index] += bounceVelocityY;
            return;
        }
        if (particleTimer[index] != 5 && particleTimer[index] != 7) {
            if (particleTimer[index] == 9) {
                particleTimer[index] = 0;
                particleOffset[index] = 0;
                particleActive[index] = false;
            }
            return;
        }
        particleFrame[index]++;
    }

    private void spawnParticle(int index) {
        particleFrame[index] = 0;
        particleRow[index] = BaseScreen.randomRange(0, 12) - 6;
        particleCol[index] = BaseScreen.randomRange(0, 36);
        particleActive[index] = true;
    }

    /**
     * Blocking fury sequence of furyDuration frames. When all three seats are furious, a new
     * particle starts every third frame in round-robin slots.
     */
    public final void playFury() {
        bounceVelocityY = 36;
        particleIndex = 0;
        spawnParticle(0);
        while (furyActive) {
            if (animFrame < furyDuration) {
                animFrame++;
                if (furyMask == 7) {
                    if (animFrame % 3 == 0) {
                        spawnParticle(++particleIndex % 4);
                    }
                    for (int i = 0; i < 4; i++) {
                        if (particleActive[i]) {
                            updateParticle(i);
                        }
                    }
                }
            } else {
                animFrame = 0;
                furyActive = false;
            }
            BaseScreen.runFrame(100L);
        }
        clearKeyState();
        clearHighlight();
    }

    /**
     * A player claim on a seat adds 4 points for a chow, pong or kong, 8 for ready and 6 for a
     * concealed kong. An AI chow, pong or kong against the player adds 2 to that AI seat. Points
     * stop at 20, which starts fury, and level = points / 5: four pongs give 16, level 3; a fifth
     * gives 20, level 4.
     */
    public final void addAnger(int actor, int target, int action) {
        if (actor == 0) {
            if (angerPoints[target] < 20) {
                if (action < 3) {
                    angerPoints[target] += 4;
                }
                if (action == 3) {
                    angerPoints[target] += 8;
                }
                if (action == 7) {
                    angerPoints[target] += 6;
                }
                if (angerPoints[target] >= 20) {
                    angerPoints[target] = 20;
                    furyActive = true;
                }
                if (angerPoints[target] > 0) {
                    angerLevel[target] = angerPoints[target] / 5;
                    return;
                }
            }
        } else if (target == 0 && angerPoints[actor] < 20) {
            if (action < 3) {
                angerPoints[actor] += 2;
            }
            if (angerPoints[actor] >= 20) {
                angerPoints[actor] = 20;
                furyActive = true;
            }
            if (angerPoints[actor] > 0) {
                angerLevel[actor] = angerPoints[actor] / 5;
            }
        }
    }

    /**
     * Portrait highlights for an animation frame when effects are on: the angry actor until frame
     * 8, cleared at 9; the angry target from 11 to 16, cleared at 17. When the player is the angry
     * target the animation ends early.
     */
    private void updateHighlight(int action, int actor, int target, int frame) {
        if (frame <= 17 && GameRes.effectsOn) {
            if (frame <= 8 && action != 3 && action != 6 && angry[actor]) {
                setHighlight(true, actor, 1);
            }
            if (frame == 9) {
                clearHighlight();
            }
            if (frame > 10 && frame <= 16 && action != 3 && action != 6 && action != 7 && angry[target]) {
                if (target == 0) {
                    animFrame = animLength + 1;
                }
                setHighlight(true, target, 0);
            }
            if (frame == 17) {
                clearHighlight();
            }
            return;
        }
    }

    private void setHighlight(boolean highlightOn, int highlightTarget, int highlightAction) {
        this.highlightOn = highlightOn;
        this.highlightTarget = highlightTarget;
        this.highlightAction = highlightAction;
    }

    private void clearHighlight() {
        setHighlight(false, -1, -1);
    }

    /**
     * Blocking claim animation of up to animLength frames at 100 ms; ready (3) is skipped. An
     * angry target bounces from frame 14, and drawScreen may cut the run short. A self-drawn win
     * is followed by the counter-attacks.
     */
    public final void playActionAnimation() throws Exception {
        animFrame = 0;
        startBounce(animTarget);
        if (animAction == 3) {
            animating = false;
        }
        while (animating) {
            if (animFrame < animLength) {
                animFrame++;
                updateHighlight(animAction, animActor, animTarget, animFrame);
                if (angry[animTarget] && animFrame > 13 && animFrame < animLength) {
                    updateBounce();
                }
            } else {
                animFrame = 0;
                animating = false;
                if (phase == 12 && loserSeat == -1) {
                    BaseScreen.runFrame(200L);
                    playCounterAttack();
                }
            }
            BaseScreen.runFrame(100L);
        }
        clearHighlight();
        clearKeyState();
        // After the animation, every opponent that has just reached 20 points gets its fury bit
        // and becomes angry, and the fury sequence plays.
        if (furyActive && GameRes.effectsOn) {
            furyMask = 0;
            for (int i = 1; i < 4; i++) {
                if (angerPoints[i] == 20 && !angry[i]) {
                    furyMask += 1 << i - 1;
                    angry[i] = true;
                    setHighlight(angry[i], i, 10);
                }
            }
            playFury();
        }
    }

    /**
     * Counter-attack reactions. After a player win, each angry opponent bounces through frames 11
     * to 23 plus two more. After an AI win, every other AI seat gets two frames, with the bounce
     * only if it is angry.
     */
    public final void playCounterAttack() {
        counterAttacking = true;
        if (winnerSeat == 0) {
            for (int i = 1; i < 4; i++) {
                counterAttacking = true;
                counterSeat = i;
                if (angry[counterSeat]) {
                    startBounce(counterSeat);
                    for (int frame = 11; frame < 24; frame++) {
                        animFrame = frame;
                        updateHighlight(9, 0, counterSeat, animFrame);
                        if (frame > 13) {
                            updateBounce();
                        }
                        BaseScreen.runFrame(100L);
                    }
                    counterAttacking = false;
                    animFrame++;
                    BaseScreen.runFrame(100L);
                    animFrame++;
                    BaseScreen.runFrame(100L);
                }
            }
        } else {
            for (int i = 1; i < 4; i++) {
                counterAttacking = true;
                if (winnerSeat != i) {
                    counterSeat = i;
                    startBounce(counterSeat);
                    if (angry[counterSeat]) {
                        for (int frame = 11; frame < 24; frame++) {
                            animFrame = frame;
                            updateHighlight(9, 0, counterSeat, animFrame);
                            if (frame > 13) {
                                updateBounce();
                            }
                            BaseScreen.runFrame(100L);
                        }
                    }
                    counterAttacking = false;
                    animFrame++;
                    BaseScreen.runFrame(100L);
                    animFrame++;
                    BaseScreen.runFrame(100L);
                }
            }
        }
        clearKeyState();
        animFrame = 0;
        clearHighlight();
        counterAttacking = false;
    }

    /**
     * Copies the three option slots chosen on SelectScreen.
     */
    public final void loadOptions() {
        int[] loaded = SelectScreen.getSlots();
        for (int i = 0; i < 3; i++) {
            options[i] = loaded[i];
        }
    }

    /**
     * Copies all six seatInfo values for every seat from TeamSelectScreen.
     */
    public final void loadSeatInfo() {
        int[][] loaded = TeamSelectScreen.getTeamData();
        for (int seat = 0; seat < 4; seat++) {
            for (int i = 0; i < 6; i++) {
                seatInfo[seat][i] = loaded[seat][i];
            }
        }
    }

    /**
     * Returns a new array of the four seats' character ids.
     */
    public static final int[] getCharacterIds() {
        int[] ids = {0, 0, 0, 0};
        for (int i = 0; i < 4; i++) {
            ids[i] = seatInfo[i][0];
        }
        return ids;
    }

    /**
     * Ending of a lost match: from frame 6 the overlay follows the heights table at 6 px per unit,
     * capped at index 8, so frame 10 sits at 60 px and frame 14 and later at 96.
     */
    public final void drawEndingScene(Graphics graphics, int frame) {
        int[] heights = {-8, -2, 2, 6, 10, 14, 18, 15, 16, 16, 16};
        if (lost) {
            GameRes.drawResultScene(graphics, frame, 0);
            if (frame >= 6) {
                uiSprites[18].paintFrame(graphics, 1, GameRes.originX + 48, GameRes.originY + 6 * heights[frame - 6 <= 8 ? frame - 6 : 8]);
                return;
            }
        } else if (won) {
            GameRes.drawResultScene(graphics, frame, 1);
        }
    }

    public final void release() {
        GameRes.release();
    }
}
