import javax.microedition.lcdui.Graphics;

/**
 * Menu screen with two layouts chosen by the static mode: mode 0 has four rows (cursor 0 to 3) and
 * mode 1 has three (0 to 2). runGameLoop polls input until a row or soft key sets done, then
 * builds the next screen from nextState.
 */
public final class SelectScreen extends BaseScreen {
    private int done;
   private int nextState;

   public static int mode = 0;
   public int tick;
   public static int[] slots;
   public static int[][] table;
   private int cursor;

   /**
    * The mode is static, so constructing a screen changes it for getMode and for every other
    * instance.
    */
   public SelectScreen(int mode) throws Exception {
      this.nextState = 0;
      this.cursor = 0;
      this.setMode(mode);
      this.setLabels("确定", "返回");
   }

   public final void drawScreen(Graphics g) {
      // A failure while drawing the menu is dropped so the soft-key labels below are still
      // painted.
      try {
         this.drawScreen(g, mode, this.cursor);
      } catch (Exception e) {}

      GameSettings.drawSoftKeys(g);
      BaseScreen.setColor(g, 16777215);
      BaseScreen.drawText(g, "确定", GameSettings.originX, GameSettings.originY + 252 + 2);
      // The right label ends at the 240-pixel edge because it starts labelWidth short of it.
      BaseScreen.drawText(g, "返回", GameSettings.originX + 240 - GameSettings.labelWidth, GameSettings.originY + 252 + 2);
   }

   private void handleInput() throws Exception {
      // Command -6 is turned into the confirm action 8, and -7 leaves with nextState 2. The switch
      // below still runs on whatever keyAction holds.
      if (commandCode == -6) {
         keyAction = 8;
      } else if (commandCode == -7) {
         this.nextState = 2;
         this.done = 1;
      }

      switch (keyAction) {
         case 1:
            if (mode == 0) {
               // Moving up wraps to the last row: from 0, (-1 + 4) % 4 gives 3.
               this.cursor = (--this.cursor + 4) % 4;
            } else {
               this.cursor = (--this.cursor + 3) % 3;
            }
            break;
         case 2:
            if (mode == 0) {
               if (this.cursor == 1) {
                  // presetIndex cycles through 1 to 4 and skips 0: from 1 the modulo gives 0,
                  // which is replaced by 4. levelSetting below follows the same rule.
                  GameSettings.presetIndex = (--GameSettings.presetIndex + 5) % 5;
                  if (GameSettings.presetIndex == 0) {
                     GameSettings.presetIndex = 4;
                  }
               } else if (this.cursor == 2) {
                  GameSettings.levelSetting = (--GameSettings.levelSetting + 5) % 5;
                  if (GameSettings.levelSetting == 0) {
                     GameSettings.levelSetting = 4;
                  }
               }
            } else if (mode == 1 && this.cursor == 1) {
               // rowIndex wraps over 0 to rowCount - 1. A rowCount of zero throws
               // ArithmeticException here.
               GameSettings.rowIndex = (--GameSettings.rowIndex + GameSettings.rowCount) % GameSettings.rowCount;
            }
            break;
         case 3:
         case 4:
         case 7:
         default:
            break;
         case 5:
            if (mode == 0) {
               if (this.cursor == 1) {
                  // Stepping up from 4 gives 0, which becomes 1, so 0 stays out of the cycle.
                  GameSettings.presetIndex = ++GameSettings.presetIndex % 5;
                  if (GameSettings.presetIndex == 0) {
                     GameSettings.presetIndex = 1;
                  }
               } else if (this.cursor == 2) {
                  GameSettings.levelSetting = ++GameSettings.levelSetting % 5;
                  if (GameSettings.levelSetting == 0) {
                     GameSettings.levelSetting = 1;
                  }
               }
            } else if (mode == 1 && this.cursor == 1) {
               GameSettings.rowIndex = ++GameSettings.rowIndex % GameSettings.rowCount;
            }
            break;
         case 6:
            if (mode == 0) {
               this.cursor = ++this.cursor % 4;
            } else {
               this.cursor = ++this.cursor % 3;
            }
            break;
         // Confirm leaves on the first and last rows, and on the middle rows it steps the value
         // the same way pressing right does.
         case 8:
            if (mode == 0) {
               if (this.cursor == 0) {
                  this.nextState = 3;
                  this.done = 1;
               }

               if (this.cursor == 1) {
                  GameSettings.presetIndex = ++GameSettings.presetIndex % 5;
                  if (GameSettings.presetIndex == 0) {
                     GameSettings.presetIndex = 1;
                  }
               } else if (this.cursor == 2) {
                  GameSettings.levelSetting = ++GameSettings.levelSetting % 5;
                  if (GameSettings.levelSetting == 0) {
                     GameSettings.levelSetting = 1;
                  }
               } else if (this.cursor == 3) {
                  this.nextState = 2;
                  this.done = 1;
               }
            } else if (mode == 1) {
               if (this.cursor == 0) {
                  this.nextState = 1;
                  this.done = 1;
               }

               if (this.cursor == 1) {
                  GameSettings.rowIndex = ++GameSettings.rowIndex % GameSettings.rowCount;
               } else if (this.cursor == 2) {
                  this.nextState = 2;
                  this.done = 1;
               }
            }
      }

      // This runs every frame, so the key state is cleared after each pass and one press is
      // handled once.
      this.clearKeyState();
   }

   public final BaseScreen runGameLoop() throws Exception {
      this.done = 0;

      while(this.done != 1) {
         // tick counts frames and drives the blinking arrows in drawScreen.
         ++this.tick;
         BaseScreen.runFrame(100L);
         this.handleInput();
      }

      // nextState 1 applies the chosen row before loading, 3 loads the same stage without it, and
      // 2 returns to LevelSelect.
      switch (this.nextState) {
         case 1:
            this.applySelection(GameSettings.rowIndex);
            Options.rowSelected = true;
            GameSettings.loadStage(2, null);
            TileGameScreen.loadTileSet(table, 3, null);
            return new TeamSelectScreen();
         case 2:
            return new LevelSelect(0);
         case 3:
            GameSettings.loadStage(2, null);
            TileGameScreen.loadTileSet(table, 3, null);
            return new TeamSelectScreen();
         default:
            return null;
      }
   }

   public final void applySelection(int index) {
      this.applyRow(index);
      this.resetState();
   }

   /**
    * Slot order becomes 0, 0, 1, 2, with three slots counted.
    */
   public final void resetState() {
      GameSettings.slotOrder[0] = 0;
      GameSettings.slotOrder[1] = 0;
      GameSettings.slotOrder[2] = 1;
      GameSettings.slotOrder[3] = 2;
      GameSettings.slotCount = 3;
   }

   public final void applyRow(int row) {
      // first slot takes the row's first value, the remaining three its second
      GameSettings.slotValues[0] = GameSettings.rowTable[row][0];

      for (int i = 1; i < 4; i++) {
         GameSettings.slotValues[i] = GameSettings.rowTable[row][1];
      }
   }

   public static final void setMode(int selectionMode) {
      mode = selectionMode;
   }

   public static final int getMode() {
      return mode;
   }

   public static final int[] getSlots() {
      return slots;
   }

   /**
    * The cursor for row i sits at originY + 54 + i * 36. For i = 2 that is originY + 126.
    */
   public final void drawScreen(Graphics g, int mode, int i) {
      if (mode == 0) {
         GameSettings.drawMenu(g, 0, 4, false, 0, 0);
         TileGameScreen.spriteSheets[28].paintFrame(g, 0, GameSettings.originX + 36, GameSettings.originY + 54 + i * 36);
         TileGameScreen.spriteSheets[27].paintFrame(g, 18, GameSettings.originX + 42, GameSettings.originY + 60);
         TileGameScreen.spriteSheets[27].paintFrame(g, 19, GameSettings.originX + 42, GameSettings.originY + 60 + 36);
         TileGameScreen.drawNumberWithSign(g, GameSettings.presetValues[GameSettings.presetIndex][0], 102, 96, 6);
         TileGameScreen.spriteSheets[2].paintFrame(g, 27, GameSettings.originX + 138, GameSettings.originY + 102);
         TileGameScreen.drawNumberWithSign(g, GameSettings.presetValues[GameSettings.presetIndex][1], 150, 96, 6);
         // Arrows alternate every three ticks: tick % 6 of 3 to 5 shows frames 29 and 30, and 0 to
         // 2 shows 31 and 32.
         TileGameScreen.spriteSheets[2].paintFrame(g, 29 + (this.tick % 6 > 2 ? 0 : 2), GameSettings.originX + 90, GameSettings.originY + 102);
         TileGameScreen.spriteSheets[2].paintFrame(g, 30 + (this.tick % 6 > 2 ? 0 : 2), GameSettings.originX + 186, GameSettings.originY + 102);
         TileGameScreen.spriteSheets[27].paintFrame(g, 20, GameSettings.originX + 42, GameSettings.originY + 132);
         // levelSetting stays within 1 to 4 and is used directly as the frame number.
         TileGameScreen.spriteSheets[2].paintFrame(g, GameSettings.levelSetting, GameSettings.originX + 138, GameSettings.originY + 138);
         TileGameScreen.spriteSheets[2].paintFrame(g, 29 + (this.tick % 6 > 2 ? 0 : 2), GameSettings.originX + 126, GameSettings.originY + 138);
         TileGameScreen.spriteSheets[2].paintFrame(g, 30 + (this.tick % 6 > 2 ? 0 : 2), GameSettings.originX + 150, GameSettings.originY + 138);
         TileGameScreen.spriteSheets[27].paintFrame(g, 8, GameSettings.originX + 42, GameSettings.originY + 168);
      } else if (mode == 1) {
         GameSettings.drawMenu(g, 0, 3, false, 0, 0);
         TileGameScreen.spriteSheets[28].paintFrame(g, 0, GameSettings.originX + 36, GameSettings.originY + 54 + i * 36);
         TileGameScreen.spriteSheets[27].paintFrame(g, 18, GameSettings.originX + 66, GameSettings.originY + 60);
         TileGameScreen.spriteSheets[27].paintFrame(g, 14, GameSettings.originX + 66, GameSettings.originY + 96);
         TileGameScreen.spriteSheets[27].paintFrame(g, 8, GameSettings.originX + 66, GameSettings.originY + 132);
         // Each rowIndex has its own frame, starting at 15.
         TileGameScreen.spriteSheets[27].paintFrame(g, GameSettings.rowIndex + 15, GameSettings.originX + 126, GameSettings.originY + 96);
         TileGameScreen.spriteSheets[2].paintFrame(g, 29 + (this.tick % 6 > 2 ? 0 : 2), GameSettings.originX + 114, GameSettings.originY + 102);
         TileGameScreen.spriteSheets[2].paintFrame(g, 30 + (this.tick % 6 > 2 ? 0 : 2), GameSettings.originX + 174, GameSettings.originY + 102);
      }
   }

   public final void cleanup() {
      GameSettings.releaseResources();
   }

   static {
      int[] initial = new int[]{0, 0};
      slots = new int[3];
      table = new int[][]{{0, 0, 0, 0, 0, 0}, {1, 0, 0, 0, 0, 0}, {2, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}};
   }
}
