package jp.co.calvotor.puyotsu.app;

/** Turns a key code into the bit that stands for it in the key state; 0 for other keys. */
public interface KeyMapper {
    int getBitMask(int keyCode);
}
