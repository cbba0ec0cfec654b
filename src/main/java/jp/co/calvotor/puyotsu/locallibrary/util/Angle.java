package jp.co.calvotor.puyotsu.locallibrary.util;

/** Angles with 4096 as a full turn, as the renderer reads them. */
public final class Angle {
    private Angle() {
    }

    /** A frame-data angle (a signed short, 65536 a turn) in renderer units. */
    public static int convert(int raw) {
        return raw >> 4;
    }

    public static int normalize(int angle) {
        return angle & 0xfff;
    }
}
