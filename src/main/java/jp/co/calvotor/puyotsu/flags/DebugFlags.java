/*
 * Holds a public static debug switch that starts false; update does nothing.
 */
package jp.co.calvotor.puyotsu.flags;

public final class DebugFlags {
    /** デバッグ設定 */
    public static boolean enabled = false;

    public static void update() {}
}
