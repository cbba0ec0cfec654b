package jp.co.calvotor.puyotsu.board;

/**
 * One piece: up to four {@link Body} entries and time, the body count shifted left by 4 with the
 * shape in the low bits.
 */
public final class StateBuffer {
    public Body[] entries = new Body[4];
    public int time;

    public StateBuffer() {
        for (int i = 0; i < 4; i++) entries[i] = new Body();
    }

    public final void reset() {
        time = 0;
        for (int i = 0; i < 4; i++) {
            Body b = entries[i];
            b.kind = 0;
            b.col = 0;
            b.row = 0;
            b.prevRow = 0;
            b.pixelX = 0;
            b.pixelY = 0;
        }
    }

    public static void copy(StateBuffer src, StateBuffer dst) {
        dst.time = src.time;
        for (int i = 0; i < 4; i++) {
            Body s = src.entries[i];
            Body d = dst.entries[i];
            d.kind = s.kind;
            d.col = s.col;
            d.row = s.row;
            d.prevRow = s.prevRow;
            d.pixelX = s.pixelX;
            d.pixelY = s.pixelY;
        }
    }
}
