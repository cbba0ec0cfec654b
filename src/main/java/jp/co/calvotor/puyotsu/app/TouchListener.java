package jp.co.calvotor.puyotsu.app;

public interface TouchListener {
    /** @return whether the event was taken */
    boolean onTouch(int type, int x, int y);
}
