package jp.co.calvotor.puyotsu.board;

import jp.co.calvotor.puyotsu.field.action.Action;

/**
 * One cell of a {@link PuyoBoard} with its animation state: position, the running
 * {@link Action} (nextState) with its scratch values in links, and the lock count the views draw
 * from (0 idle, 1 landing, 2 group mark, 3 falling, 4 pop face, 5 pop body, 6 gone, 7 hidden).
 */
public final class PuyoPiece extends CellNode {
    final PuyoBoard board;

    /** x: (col - 1) << 17. */
    public int score;
    /** y: (row - 3) << 17 while at rest, the animated position while falling. */
    public int fallSpeed;
    public int[] links = new int[4];
    /** 0 until the cell has settled; resolveChains starts no search from it before. */
    public int stateFlag;
    private int lockCount;
    public Action nextState;
    /** Action a placed cell resumes; null leaves it at rest. */
    public Action currentState;
    public int landingTimer;
    /** Garbage drop size for the landing sound; 0x1000 marks a large drop. */
    public int flags;
    // View transform: x offset, scale (4096 = 1.0), angle and y offset.
    public int offsetZ;
    public int dropX;
    public int dropY;
    public int colorIndex;
    public int chainBonus;

    public PuyoPiece(PuyoBoard board) {
        this.board = board;
        resetOffsets();
    }

    public final void setLockCount(int lockCount) {
        this.lockCount = lockCount;
    }

    public final int getLockCount() {
        return lockCount;
    }

    public final void resetOffsets() {
        offsetZ = 0;
        dropX = 4096;
        dropY = 4096;
        colorIndex = 0;
        chainBonus = 0;
    }

    public final void resetState() {
        landingTimer = 0;
    }

    /** Landing: starts the landing count. */
    public final void spawnGarbage() {
        landingTimer = 1;
    }

    /** Temporary preview cell of resolveGarbage: hidden from the views. */
    public final void startFall() {
        lockCount = 7;
    }

    public final void finish() {
        lockCount = 0;
    }

    /** Landed: the moved mark is dropped and a colour (1-5) may start a group search; garbage never does. */
    public final void advance() {
        setColor(color());
        stateFlag = color() <= 5 ? 1 : 0;
    }

    public final void respawn() {
        lockCount = 0;
        nextState = currentState;
    }

    public final boolean isFieldFull() {
        return color() != 0;
    }

    /** Empties a cell. */
    public static void resetPiece(PuyoPiece piece) {
        piece.setColor(0);
        piece.stateFlag = 0;
        piece.lockCount = 0;
        piece.nextState = null;
        for (int i = 0; i < 4; i++) piece.links[i] = 0;
        piece.landingTimer = 0;
        piece.flags = 0;
        piece.resetOffsets();
    }
}
