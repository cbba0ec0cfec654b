package jp.co.calvotor.puyotsu.app;

/** The touch area under a point of the view. */
public interface BitMaskProvider {
    int getCellIndex(float x, float y);
}
