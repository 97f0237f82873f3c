/**
 * Told when a sprite sheet has been loaded.
 */
public interface SpriteListener {
    /**
     * Receives the set whose sheet has just finished loading.
     */
    void onLoaded(SpriteSet spriteSet);
}
