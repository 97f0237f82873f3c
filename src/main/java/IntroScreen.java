/*
 * Runs the game's opening sequence: a logo splash, a sound on/off prompt, then a timed logo
 * animation, before the loop returns and hands control back. runGameLoop moves through the phases
 * by clearing the static flags showingSplash, showingPrompt and animating in turn, and drawScreen
 * picks what to paint by checking those same flags in the same order. postKeyEvent ends the prompt
 * phase from the key thread. The constructor loads every image and prepares the music player;
 * applyMusicChoice then starts or closes that player when the animation begins.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class IntroScreen
extends BaseScreen {
    public int screenWidth;
    public int screenHeight;
    public MIDlet midlet;
    public Player player;
    /**
     * These phase flags are static, so all instances share them; the shown code only ever clears
     * showingSplash and showingPrompt, while animating is set again by either soft key.
     */
    public static boolean musicEnabled = false;
    public static boolean animating = true;
    public static boolean showingSplash = true;
    public static boolean showingPrompt = true;
    public Image logoImage;
    public Image soundAskImage;
    /**
     * Holds the raw code of the most recent key press, including keys that match neither soft key.
     */
    public int keyCode = 0;
    /**
     * Zero means no frame has been timed yet, so the first animation frame records a timestamp
     * instead of sleeping.
     */
    public long lastFrameTime = 0L;
    /**
     * Minimum gap in milliseconds between animation frames; animationFrames copies this value into
     * its rows when an instance is built, so changing it later only affects the sleep in
     * runGameLoop.
     */
    public static int frameDelay = 40;
    /**
     * Static index of the animation frame to paint next; it is shared by drawScreen,
     * paintAnimation and runGameLoop.
     */
    public static int frameIndex = 0;
    public Image backgroundImage = null;
    public Image[] logoImages;
    /**
     * Centre x of each of the three logo columns, in the 176x208 layout that paintAnimation
     * centres on the screen.
     */
    public int[] logoX = new int[]{35, 88, 140};
    /**
     * Vertical offsets from the baseline of 100 for ordinary logo images, so entry 0 (16) draws an
     * image centred at y=116.
     */
    public int[] offsets = new int[]{16, 14, 5, 1, -3, -2, 2};
    /**
     * For image code 5 these values also act as markers: 18 selects logo51Image, 15 selects
     * logoImages[5], -2 selects logo52Image, and 0 draws nothing.
     */
    public int[] yOffsets = new int[]{18, 15, -2, 0};
    // each frame: three (image, y offset) pairs for the logo columns, then the delay in ms
    public int[][] animationFrames = new int[][]{{2, this.offsets[6], 0, this.offsets[6], 1, this.offsets[6], 500}, {2, this.offsets[2], 0, this.offsets[2], 1, this.offsets[2], frameDelay}, {2, this.offsets[1], 0, this.offsets[1], 1, this.offsets[1], frameDelay}, {2, this.offsets[0], 0, this.offsets[0], 1, this.offsets[0], frameDelay, 2}, {-1, this.yOffsets[0], -1, this.yOffsets[0], -1, this.yOffsets[0], frameDelay}, {-1, this.yOffsets[0], 5, this.yOffsets[0], -1, this.yOffsets[0], frameDelay}, {-1, this.yOffsets[0], 5, this.yOffsets[1], -1, this.yOffsets[0], frameDelay}, {-1, this.yOffsets[0], 5, this.yOffsets[2], -1, this.yOffsets[0], frameDelay}, {-1, this.yOffsets[0], 5, this.yOffsets[3], -1, this.yOffsets[0], frameDelay}, {-1, this.yOffsets[0], 5, this.yOffsets[0], -1, this.yOffsets[0], frameDelay}, {-1, this.yOffsets[0], 5, this.yOffsets[1], 5, this.yOffsets[0], frameDelay, 1}, {-1, this.yOffsets[0], 5, this.yOffsets[2], 5, this.yOffsets[1], frameDelay}, {5, this.yOffsets[0], 5, this.yOffsets[3], 5, this.yOffsets[2], frameDelay}, {5, this.yOffsets[1], 5, this.yOffsets[0], 5, this.yOffsets[3], frameDelay}, {5, this.yOffsets[2], 5, this.yOffsets[1], 5, this.yOffsets[0], frameDelay}, {5, this.yOffsets[3], 5, this.yOffsets[2], 5, this.yOffsets[1], frameDelay}, {5, this.yOffsets[0], 5, this.yOffsets[3], 5, this.yOffsets[2], frameDelay}, {5, this.yOffsets[1], 5, this.yOffsets[0], 5, this.yOffsets[3], frameDelay}, {5, this.yOffsets[2], 2, this.offsets[0], 5, this.yOffsets[0], frameDelay}, {5, this.yOffsets[3], 2, this.offsets[1], 5, this.yOffsets[1], frameDelay}, {5, this.yOffsets[0], 2, this.offsets[2], 5, this.yOffsets[2], frameDelay}, {5, this.yOffsets[1], 2, this.offsets[3], 5, this.yOffsets[3], frameDelay}, {5, this.yOffsets[2], 2, this.offsets[4], 5, this.yOffsets[0], frameDelay}, {5, this.yOffsets[3], 2, this.offsets[5], 5, this.yOffsets[1], frameDelay}, {3, this.offsets[0], 2, this.offsets[6], 5, this.yOffsets[2], frameDelay}, {3, this.offsets[1], 2, this.offsets[6], 5, this.yOffsets[3], frameDelay}, {3, this.offsets[2], 2, this.offsets[6], 5, this.yOffsets[0], frameDelay}, {3, this.offsets[3], 2, this.offsets[6], 5, this.yOffsets[1], frameDelay}, {3, this.offsets[4], 2, this.offsets[6], 5, this.yOffsets[2], frameDelay}, {3, this.offsets[5], 2, this.offsets[6], 5, this.yOffsets[3], frameDelay}, {4, this.offsets[0], 2, this.offsets[6], 3, this.offsets[6], frameDelay}, {4, this.offsets[1], 2, this.offsets[6], 3, this.offsets[6], frameDelay}, {4, this.offsets[2], 2, this.offsets[6], 3, this.offsets[6], frameDelay}, {4, this.offsets[6], 2, this.offsets[6], 3, this.offsets[6], 1000}};
    public Image logo51Image = null;
    public Image logo52Image = null;

    /**
     * Only the two soft keys act here; both end the sound prompt and record the music choice,
     * which takes effect later when applyMusicChoice runs at frame 0.
     */
    public final void postKeyEvent(int keyCode, int gameAction) {
        this.keyCode = keyCode;
        switch (this.keyCode) {
            // left soft key: sound on
            case -6: {
                GameRes.musicOn = true;
                GameRes.setFlags(true, false);
                musicEnabled = true;
                animating = true;
                // Clearing this flag ends the 200 ms polling loop in runGameLoop and switches
                // drawScreen from the prompt to the animation.
                showingPrompt = false;
                return;
            }
            // right soft key: sound off
            case -7: {
                GameRes.musicOn = false;
                GameRes.setFlags(true, false);
                musicEnabled = false;
                animating = true;
                showingPrompt = false;
                return;
            }
        }
    }

    /**
     * Blocks through all three phases and returns null once the last animation frame has been
     * shown.
     */
    public final BaseScreen runGameLoop() throws Exception {
        this.backgroundColor = 0;
        try {
            if (showingSplash) {
                // The splash stays on screen for one 2000 ms frame, and only on the first pass
                // because showingSplash is never set back.
                BaseScreen.runFrame(2000L);
                showingSplash = false;
            }
            // Waits in 200 ms steps until a soft key clears showingPrompt.
            while (showingPrompt) {
                BaseScreen.runFrame(200L);
            }
            while (animating) {
                if (frameIndex == 0) {
                    // The music choice is applied once, as the first animation frame is shown, so
                    // a player closed here is never reopened by this class.
                    this.applyMusicChoice();
                }
                // Index 6 of each row is that frame's display time: 500 ms for the first, 1000 ms
                // for the last, frameDelay for the rest.
                BaseScreen.runFrame(this.animationFrames[frameIndex][6]);
                ++frameIndex;
                if (this.lastFrameTime == 0L) {
                    this.lastFrameTime = System.currentTimeMillis();
                } else {
                    long elapsed;
                    // Example: if 25 ms have passed since the previous frame and frameDelay is 40,
                    // the thread sleeps 15 ms so frames are never closer than 40 ms.
                    if ((elapsed = System.currentTimeMillis() - this.lastFrameTime) < frameDelay) {
                        Thread.sleep(frameDelay - elapsed);
                    }
                    this.lastFrameTime = System.currentTimeMillis();
                }
                // frameIndex stays at the last valid index only while animating; once it reaches
                // the length, drawScreen must no longer call paintAnimation.
                if (frameIndex >= this.animationFrames.length) {
                    animating = false;
                }
            }
        }
        catch (Exception e) {
        }
        // Any exception in the phases above is swallowed and the intro ends early, returning null
        // just as a normal finish does.
        System.gc();
        return null;
    }

    /**
     * Any failed image leaves the remaining fields null, and drawScreen will then throw on the
     * first null image.
     */
    public final void loadImages() {
        // The images load in a fixed order, so a failure part way leaves every image after the
        // failing one unloaded.
        try {
            this.logoImage = RecordStorage.loadImage("gameLogo.png");
            this.soundAskImage = RecordStorage.loadImage("soundAsk.png");
            this.backgroundImage = RecordStorage.loadImage("bg001.png");
            // The index of each logoN.png matches the image codes 0 to 5 used in animationFrames.
            this.logoImages = new Image[6];
            for (int i = 0; i < 6; ++i) {
                this.logoImages[i] = RecordStorage.loadImage("logo" + i + ".png");
            }
            this.logo51Image = RecordStorage.loadImage("logo51.png");
            this.logo52Image = RecordStorage.loadImage("logo52.png");
            return;
        }
        catch (Exception e) {
            System.out.println("there is a error when init");
            return;
        }
    }

    public final void startMusic() {
        try {
            // The MIDI player is only realized here and not started; applyMusicChoice decides
            // whether it plays, and any failure leaves player null.
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("sound1.mid"), "audio/midi");
            this.player.realize();
            VolumeControl volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
            if (volumeControl != null) {
                // VolumeControl levels run from 0 to 100, so 60 sets a little over half volume.
                volumeControl.setLevel(60);
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * With music on this starts the prepared player; with music off it releases the player so it
     * holds no audio resources after the intro.
     */
    public final void applyMusicChoice() {
        try {
            if (musicEnabled) {
                if (this.player != null) {
                    this.player.start();
                }
            } else {
                this.player.close();
                // Clearing the reference marks the player as released.
                this.player = null;
            }
            return;
        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * Checks the phase flags in the same order runGameLoop clears them, so exactly one phase is
     * painted; after the animation it paints only black.
     */
    public final void drawScreen(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (showingSplash) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        if (showingPrompt) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            // The prompt image is centred horizontally against the bottom edge.
            graphics.drawImage(this.soundAskImage, this.screenWidth - this.soundAskImage.getWidth() >> 1, this.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
            return;
        }
        // The frameIndex bound keeps a repaint that happens after the final increment from
        // indexing past the end of animationFrames.
        if (animating && frameIndex < this.animationFrames.length) {
            this.paintAnimation(graphics);
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
    }

    /**
     * Paints one animation frame: each row holds an (image code, y value) pair per column, and a
     * code of -1 leaves that column empty.
     */
    public final void paintAnimation(Graphics graphics) {
        // the animation is laid out for 176x208 and centred on larger screens
        if (BaseScreen.getScreenWidth() > 176) {
            // Example: on a 240x320 screen the origin moves by ((240-176)>>1, (320-208)>>1) = (32,
            // 56).
            graphics.translate(BaseScreen.getScreenWidth() - 176 >> 1, BaseScreen.getScreenHeight() - 208 >> 1);
        }
        // The clip size is read after the translate, so the clip starts at the translated origin.
        graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setColor(0);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        // The background is drawn at the translated origin, filling the 176x208 area that the
        // column positions assume.
        graphics.drawImage(this.backgroundImage, 0, 0, 0);
        for (int i = 0; i < 3; ++i) {
            if (this.animationFrames[frameIndex][i * 2] == -1) continue;
            int x = this.logoX[i];
            // Codes 3 and 4 always take the first and third column positions, whichever column of
            // the row holds them.
            if (this.animationFrames[frameIndex][i * 2] == 3) {
                x = this.logoX[0];
            } else if (this.animationFrames[frameIndex][i * 2] == 4) {
                x = this.logoX[2];
            }
            // For code 5 the y value is a marker rather than an offset, and the fixed positions
            // used below ignore the baseline.
            if (this.animationFrames[frameIndex][i * 2] == 5) {
                // A one-pixel left shift for logo51Image and logo52Image in the second and third
                // columns, indexed by column.
                int[] xAdjust = new int[]{0, -1, -1};
                if (this.animationFrames[frameIndex][i * 2 + 1] == this.yOffsets[0]) {
                    graphics.drawImage(this.logo51Image, x + xAdjust[i], 73, Graphics.HCENTER | Graphics.TOP);
                    continue;
                }
                if (this.animationFrames[frameIndex][i * 2 + 1] == this.yOffsets[1]) {
                    graphics.drawImage(this.logoImages[this.animationFrames[frameIndex][i * 2]], x, 100, Graphics.HCENTER | Graphics.VCENTER);
                    continue;
                }
                if (this.animationFrames[frameIndex][i * 2 + 1] != this.yOffsets[2]) continue;
                graphics.drawImage(this.logo52Image, x + xAdjust[i], 72, Graphics.HCENTER | Graphics.TOP);
                continue;
            }
            // The y value is an offset from a baseline of 100, and the image is centred on that
            // point.
            graphics.drawImage(this.logoImages[this.animationFrames[frameIndex][i * 2]], x, this.animationFrames[frameIndex][i * 2 + 1] + 100, Graphics.HCENTER | Graphics.VCENTER);
        }
        // Reverses the translation applied at the start, so later drawing with the same Graphics
        // uses the real screen origin again.
        if (BaseScreen.getScreenWidth() > 176) {
            graphics.translate(-(BaseScreen.getScreenWidth() - 176) >> 1, -(BaseScreen.getScreenHeight() - 208) >> 1);
        }
    }

    /**
     * Images and the music player are prepared at construction, so the splash and prompt can be
     * drawn as soon as the screen is shown.
     */
    public IntroScreen() {
        this.screenWidth = BaseScreen.getScreenWidth();
        this.screenHeight = BaseScreen.getScreenHeight();
        this.loadImages();
        this.startMusic();
    }
}
