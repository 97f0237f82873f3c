/*
 * Shows a settings menu in one of two layouts chosen by the static mode: mode 0 has four rows and
 * mode 1 three, where row 0 and the last row leave the screen and the middle rows cycle GameRes
 * values. runGameLoop runs a frame and handles one key action per pass, moving the cursor or
 * changing the value under it, until a row sets done. nextState then picks the screen to return,
 * first loading the game resources and character sprites when play goes on. drawScreen paints the
 * rows, a cursor marker and blinking arrows beside each value.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SelectScreen extends BaseScreen {
    /**
     * Set to 1 by any row or command that leaves the screen; runGameLoop keeps looping until then.
     */
    private int done;
   /**
    * Assigned 1, 2 or 3 only together with done = 1.
    */
   private int nextState;

   /**
    * Static, so the layout set by the last constructor or setMode call is shared by every
    * instance.
    */
   public static int mode = 0;
   /**
    * Counted once per frame; drawScreen uses it to blink the arrows.
    */
   public int tick;
   public static int[] slots;
   public static int[][] table;
   /**
    * Row index from 0 to 3 in mode 0 and 0 to 2 in mode 1; drawScreen moves the marker 36 pixels
    * down per row.
    */
   private int cursor;

   public SelectScreen(int mode) throws Exception {
      this.nextState = 0;
      this.cursor = 0;
      this.setMode(mode);
      this.setLabels("确定", "返回");
   }

   public final void drawScreen(Graphics g) {
      try {
         // A failure while drawing the rows is ignored, so the soft key bar below is still
         // painted.
         this.drawScreen(g, mode, this.cursor);
      } catch (Exception e) {}

      GameRes.drawSoftKeyBar(g);
      BaseScreen.setColor(g, 16777215);
      BaseScreen.drawText(g, "确定", GameRes.originX, GameRes.originY + 252 + 2);
      // The right label ends at the 240-pixel edge because it starts softKeyWidth short of it.
      BaseScreen.drawText(g, "返回", GameRes.originX + 240 - GameRes.softKeyWidth, GameRes.originY + 252 + 2);
   }

   private void handleInput() throws Exception {
      // Command -6 is turned into FIRE, and -7 leaves with nextState 2. The switch
      // below still runs on whatever keyAction holds.
      if (commandCode == -6) {
         keyAction = Canvas.FIRE;
      } else if (commandCode == -7) {
         this.nextState = 2;
         this.done = 1;
      }

      switch (keyAction) {
         case Canvas.UP:
            if (mode == 0) {
               // Moving up from row 0 wraps to the last row: in mode 0, (-1 + 4) % 4 = 3.
               this.cursor = (--this.cursor + 4) % 4;
            } else {
               this.cursor = (--this.cursor + 3) % 3;
            }
            break;
         case Canvas.LEFT:
            if (mode == 0) {
               if (this.cursor == 1) {
                  // roomIndex cycles through 1 to 4 and skips 0: from 1 the modulo gives 0,
                  // which is replaced by 4. rounds below follows the same rule.
                  GameRes.roomIndex = (--GameRes.roomIndex + 5) % 5;
                  if (GameRes.roomIndex == 0) {
                     GameRes.roomIndex = 4;
                  }
               } else if (this.cursor == 2) {
                  GameRes.rounds = (--GameRes.rounds + 5) % 5;
                  if (GameRes.rounds == 0) {
                     GameRes.rounds = 4;
                  }
               }
            } else if (mode == 1 && this.cursor == 1) {
               // stageIndex wraps over 0 to stageTable.length - 1.
               GameRes.stageIndex = (--GameRes.stageIndex + GameRes.stageTable.length) % GameRes.stageTable.length;
            }
            break;
         case 3:
         case 4:
         case 7:
         default:
            break;
         case Canvas.RIGHT:
            if (mode == 0) {
               if (this.cursor == 1) {
                  // RIGHT cycles 1, 2, 3, 4 and back to 1: from 4 the modulo gives 0, which is
                  // replaced by 1.
                  GameRes.roomIndex = ++GameRes.roomIndex % 5;
                  if (GameRes.roomIndex == 0) {
                     GameRes.roomIndex = 1;
                  }
               } else if (this.cursor == 2) {
                  GameRes.rounds = ++GameRes.rounds % 5;
                  if (GameRes.rounds == 0) {
                     GameRes.rounds = 1;
                  }
               }
            } else if (mode == 1 && this.cursor == 1) {
               // From the last stage RIGHT wraps to stage 0.
               GameRes.stageIndex = ++GameRes.stageIndex % GameRes.stageTable.length;
            }
            break;
         case Canvas.DOWN:
            if (mode == 0) {
               // Moving down from the last row wraps to row 0.
               this.cursor = ++this.cursor % 4;
            } else {
               this.cursor = ++this.cursor % 3;
            }
            break;
         case Canvas.FIRE:
            // FIRE on a value row cycles it as RIGHT does; on row 0 or the last row it ends the
            // loop.
            if (mode == 0) {
               if (this.cursor == 0) {
                  // Mode 0 goes on with nextState 3, so applySelection is not run for it.
                  this.nextState = 3;
                  this.done = 1;
               }

               if (this.cursor == 1) {
                  GameRes.roomIndex = ++GameRes.roomIndex % 5;
                  if (GameRes.roomIndex == 0) {
                     GameRes.roomIndex = 1;
                  }
               } else if (this.cursor == 2) {
                  GameRes.rounds = ++GameRes.rounds % 5;
                  if (GameRes.rounds == 0) {
                     GameRes.rounds = 1;
                  }
               } else if (this.cursor == 3) {
                  this.nextState = 2;
                  this.done = 1;
               }
            } else if (mode == 1) {
               if (this.cursor == 0) {
                  // Only mode 1 sets nextState 1, which makes runGameLoop apply stageIndex's row.
                  this.nextState = 1;
                  this.done = 1;
               }

               if (this.cursor == 1) {
                  GameRes.stageIndex = ++GameRes.stageIndex % GameRes.stageTable.length;
               } else if (this.cursor == 2) {
                  this.nextState = 2;
                  this.done = 1;
               }
            }
      }

      // Runs after every pass, including one that sets done.
      this.clearKeyState();
   }

   public final BaseScreen runGameLoop() throws Exception {
      // done is cleared on entry, so the loop always runs at least one frame and one input pass.
      this.done = 0;

      while(this.done != 1) {
         ++this.tick;
         BaseScreen.runFrame(100L);
         this.handleInput();
      }

      // nextState 1 applies the chosen row before loading, 3 loads the same stage without it, and
      // 2 returns to the main menu.
      switch (this.nextState) {
         case 1:
            this.applySelection(GameRes.stageIndex);
            GameRes.rowSelected = true;
            GameRes.load(2, null);
            TileGameScreen.loadCharacterSprites(table, 3, null);
            return new TeamSelectScreen();
         case 2:
            return new MenuScreen(0);
         case 3:
            // Both ways of going on load the same resources and character sprites before building
            // the team screen.
            GameRes.load(2, null);
            TileGameScreen.loadCharacterSprites(table, 3, null);
            return new TeamSelectScreen();
         default:
            return null;
      }
   }

   public final void applySelection(int index) {
      this.applyRow(index);
      this.resetOpponents();
   }

   /**
    * The opponent order becomes 0, 0, 1, 2, and opponent 3 of the eight comes next.
    */
   public final void resetOpponents() {
      GameRes.opponentOrder[0] = 0;
      GameRes.opponentOrder[1] = 0;
      GameRes.opponentOrder[2] = 1;
      GameRes.opponentOrder[3] = 2;
      GameRes.opponentIndex = 3;
   }

   /**
    * A row {5, 3} gives challengePoints {5, 3, 3, 3}, so each row needs at least two entries.
    */
   public final void applyRow(int row) {
      // first slot takes the row's first value, the remaining three its second
      GameRes.challengePoints[0] = GameRes.stageTable[row][0];

      for (int i = 1; i < 4; i++) {
         GameRes.challengePoints[i] = GameRes.stageTable[row][1];
      }
   }

   public static final void setMode(int selectionMode) {
      mode = selectionMode;
   }

   public static final int getMode() {
      return mode;
   }

   public static final int[] getSlots() {
      // Returns the shared static array itself, so a caller that writes into it changes slots for
      // everyone.
      return slots;
   }

   public final void drawScreen(Graphics g, int mode, int i) {
      // Rows sit 36 pixels apart from y 60, and the marker at 54 + i * 36 lands 6 pixels above row
      // i: i = 2 puts it at 126, over the row at 132.
      if (mode == 0) {
         GameRes.drawPanel(g, 0, 4, false, 0, 0);
         TileGameScreen.uiSprites[28].paintFrame(g, 0, GameRes.originX + 36, GameRes.originY + 54 + i * 36);
         TileGameScreen.uiSprites[27].paintFrame(g, 18, GameRes.originX + 42, GameRes.originY + 60);
         TileGameScreen.uiSprites[27].paintFrame(g, 19, GameRes.originX + 42, GameRes.originY + 60 + 36);
         // The two numbers come from roomTable's entry for roomIndex, with the frame drawn at x
         // 138 between them.
         TileGameScreen.drawNumber(g, GameRes.roomTable[GameRes.roomIndex][0], 102, 96, 6);
         TileGameScreen.uiSprites[2].paintFrame(g, 27, GameRes.originX + 138, GameRes.originY + 102);
         TileGameScreen.drawNumber(g, GameRes.roomTable[GameRes.roomIndex][1], 150, 96, 6);
         // The arrows blink: tick % 6 above 2 shows frames 29 and 30, otherwise 31 and 32, so each
         // look lasts three ticks.
         TileGameScreen.uiSprites[2].paintFrame(g, 29 + (this.tick % 6 > 2 ? 0 : 2), GameRes.originX + 90, GameRes.originY + 102);
         TileGameScreen.uiSprites[2].paintFrame(g, 30 + (this.tick % 6 > 2 ? 0 : 2), GameRes.originX + 186, GameRes.originY + 102);
         TileGameScreen.uiSprites[27].paintFrame(g, 20, GameRes.originX + 42, GameRes.originY + 132);
         // rounds stays within 1 to 4 and is used directly as the frame number.
         TileGameScreen.uiSprites[2].paintFrame(g, GameRes.rounds, GameRes.originX + 138, GameRes.originY + 138);
         TileGameScreen.uiSprites[2].paintFrame(g, 29 + (this.tick % 6 > 2 ? 0 : 2), GameRes.originX + 126, GameRes.originY + 138);
         TileGameScreen.uiSprites[2].paintFrame(g, 30 + (this.tick % 6 > 2 ? 0 : 2), GameRes.originX + 150, GameRes.originY + 138);
         TileGameScreen.uiSprites[27].paintFrame(g, 8, GameRes.originX + 42, GameRes.originY + 168);
      } else if (mode == 1) {
         // Mode 1 uses a three-row panel with labels at x 66 and the stage frame placed between
         // its two arrows.
         GameRes.drawPanel(g, 0, 3, false, 0, 0);
         TileGameScreen.uiSprites[28].paintFrame(g, 0, GameRes.originX + 36, GameRes.originY + 54 + i * 36);
         TileGameScreen.uiSprites[27].paintFrame(g, 18, GameRes.originX + 66, GameRes.originY + 60);
         TileGameScreen.uiSprites[27].paintFrame(g, 14, GameRes.originX + 66, GameRes.originY + 96);
         TileGameScreen.uiSprites[27].paintFrame(g, 8, GameRes.originX + 66, GameRes.originY + 132);
         // Each stage has its own frame, starting at 15.
         TileGameScreen.uiSprites[27].paintFrame(g, GameRes.stageIndex + 15, GameRes.originX + 126, GameRes.originY + 96);
         TileGameScreen.uiSprites[2].paintFrame(g, 29 + (this.tick % 6 > 2 ? 0 : 2), GameRes.originX + 114, GameRes.originY + 102);
         TileGameScreen.uiSprites[2].paintFrame(g, 30 + (this.tick % 6 > 2 ? 0 : 2), GameRes.originX + 174, GameRes.originY + 102);
      }
   }

   public final void cleanup() {
      GameRes.updateLayout();
   }

   static {
      // table's four rows differ only in their first value, 0 to 3, and runGameLoop passes table
      // to loadCharacterSprites with 3.
      slots = new int[3];
      table = new int[][]{{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
   }
}
