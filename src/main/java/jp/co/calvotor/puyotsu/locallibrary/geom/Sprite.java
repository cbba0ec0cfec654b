package jp.co.calvotor.puyotsu.locallibrary.geom;

/** A rectangle: position and size in logical pixels. */
public class Sprite {
    public int x;
    public int y;
    public int width;
    public int height;

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
