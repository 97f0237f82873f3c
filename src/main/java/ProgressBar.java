/**
 * Turns loaded items into the width of an 81-unit bar. update and onLoaded each count one item
 * through advance, which clamps progress to total, derives a target width and runs frames until
 * the shown width catches up. step and counter form a slower clock beside it. complete can load a
 * sprite set with the static palette and restart the count for the items still left.
 */
public final class ProgressBar implements SpriteListener {
    public boolean finished;
    public int total;
    public int progress;
    public int target;
    public int shown = 0;
    public int step;
    public int maxValue;
    public int period;
    public int counter;
    public BaseScreen screen;
    public static final short[][] palette;

  private void advance() {
      // Because progress never passes total, target stays within 0 to 81; with total 10 and
      // progress 5 the target is 5 * 81 / 10 = 40.
      if (++this.progress > this.total) {
         this.progress = this.total;
      }

      // the bar is 81 units wide; step it forward until it reaches the target
      for (this.target = this.progress * 81 / this.total; this.shown < this.target; BaseScreen.runFrame(10L)) {
         if (++this.step > this.maxValue) {
            this.step = this.maxValue;
         }

         // shown grows by one only once step has caught up on the 0 to 81 scale, which takes about
         // three steps per unit; once step reaches maxValue, shown jumps to 81, which ends the
         // loop for any target.
         if (this.step * 81 / this.maxValue >= this.shown) {
            this.shown = this.step == this.maxValue ? 81 : this.shown + 1;
         }

         // Every fourth step bumps counter, and after period such bumps counter wraps to 0 and
         // finished is set.
         if (this.step % 4 == 0) {
            ++this.counter;
            if (this.counter == this.period) {
               this.counter = 0;
               if (!this.finished) {
                  this.finished = true;
               }
            }
         }
      }
   }

   public final void update(Object tag) {
      this.advance();
   }

   public final void onLoaded(SpriteSet spriteSet) {
      this.advance();
   }

   public final void complete(String resource, String label) {
      if (resource != null) {
         BaseScreen.runFrame(100L);

         try {
            SpriteSet.load(resource, palette, null);
         } catch (Exception e) {
         }

         this.target = 0;
         this.shown = 0;
         // total becomes the count still to come: total 30 with progress 12 leaves 18, and if
         // progress has reached total, total is kept.
         this.total = this.total > this.progress ? this.total - this.progress : this.total;
         this.progress = 0;
         this.step = 0;
      }

      BaseScreen.runFrame(100L);
   }

   public ProgressBar(BaseScreen screen, int total) {
      this.screen = screen;
      this.total = total;
      this.screen.backgroundColor = -1;
      this.maxValue = 250;
      this.period = 25;
   }

   static {
      palette = new short[][]{{168, 36, 0, 0}, {168, 24, 0, 36}, {6, 12, 168, 0}};
   }
}
