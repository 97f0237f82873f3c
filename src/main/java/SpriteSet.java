/*
 * Holds a single image and a table of source rectangles, one per frame, and paints a chosen frame
 * at a position. load reads the image and setFrames fills the four rectangle arrays, notifying the
 * optional listener only after every array is filled. paintFrame uses the set-wide transform when
 * it is nonzero; otherwise it draws the region unchanged.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSet {
    public int[] regionX;
    public int[] regionY;
    public Image image;
    public int transform = 0;
    public int[] regionWidth;
    public int[] regionHeight;

    /**
     * A nonzero transform applies to every frame.
     */
    public final void paintFrame(Graphics graphics, int frame, int x, int y) {
        if (this.transform != 0) {
            this.paintFrameWithTransform(graphics, frame, x, y, this.transform);
            return;
        }
        // The frame must be below the number of rows given to setFrames, and (x, y) sets the
        // top-left corner of the drawn region.
        graphics.drawRegion(this.image, this.regionX[frame], this.regionY[frame], this.regionWidth[frame], this.regionHeight[frame], Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void paintFrameWithTransform(Graphics graphics, int frame, int x, int y, int frameTransform) {
        graphics.drawRegion(this.image, this.regionX[frame], this.regionY[frame], this.regionWidth[frame], this.regionHeight[frame], frameTransform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static final SpriteSet load(String path, short[][] frames, SpriteListener listener) throws IOException {
        SpriteSet spriteSet;
        (spriteSet = new SpriteSet()).image = RecordStorage.loadImage(path);
        return SpriteSet.setFrames(spriteSet, frames, path, listener);
    }

    // each frame row holds width, height, x, y
    public static final SpriteSet setFrames(SpriteSet spriteSet, short[][] frames, String path, SpriteListener listener) throws IOException {
        spriteSet.regionX = new int[frames.length];
        spriteSet.regionY = new int[frames.length];
        spriteSet.regionWidth = new int[frames.length];
        spriteSet.regionHeight = new int[frames.length];
        int i = 0;
        while (i < frames.length) {
            // Example: the row {16, 24, 32, 0} gives a 16x24 region whose top-left corner is at
            // (32, 0) in the image.
            spriteSet.regionX[i] = frames[i][2];
            spriteSet.regionY[i] = frames[i][3];
            spriteSet.regionWidth[i] = frames[i][0];
            spriteSet.regionHeight[i] = frames[i][1];
            ++i;
        }
        if (listener != null) {
            // The listener runs only after the frame table is complete, so it can paint frames
            // straight away.
            listener.onLoaded(spriteSet);
        }
        return spriteSet;
    }
}
