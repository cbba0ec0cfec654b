package jp.co.calvotor.puyotsu.board;

/** Per-player owner of the {@link Slot} records; holds only its player. */
public final class Renderer {
    final PlayerState owner;

    public Renderer(PlayerState owner) {
        this.owner = owner;
    }
}
