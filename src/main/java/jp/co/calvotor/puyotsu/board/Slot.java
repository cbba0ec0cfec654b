package jp.co.calvotor.puyotsu.board;

/**
 * Entry owned by a {@link Renderer}, with a five-element history array.
 */
public final class Slot {
    public int x;
    public int y;
    public boolean alive;
    public int width;
    public int height;
    public int type;
    public boolean hidden;
    public int[] history;
    final Renderer owner;

    Slot(Renderer renderer) {

        this(renderer, (byte)0);
    }

    /**
     * The byte argument is unused; the package-private constructor always passes 0.
     */
    private Slot(Renderer renderer, byte padding) {
        this.owner = renderer;
        this.history = new int[5];

    }

}
