/*
 * Builds and holds every per-player object for one player index, handing itself to those
 * constructors that take the context. Player, the board and the AI reach one another through it.
 * Mode queries read the flag word padState.tick, while hasDisabled and clearFlags work on
 * disabledMask, a separate bit set.
 */
package jp.co.calvotor.puyotsu.board;

import jp.co.calvotor.puyotsu.game.progress.PlayStatus;
import jp.co.calvotor.puyotsu.registry.Globals;

/**
 * Aggregates the per-player game-state objects (input, field, renderer, score,
 * AI, garbage) and exposes helper state accessors used during gameplay.
 */
public final class PlayerState {
    public PadInput input;
    public PuyoBoard garbage;
    public Renderer renderer;
    public Player player;
    public ScoreState scoreBoard;
    public Attack attackQueue;
    public GarbageSender2[] sprites;
    public FieldCounters leftBuffers;
    public FieldCounters rightBuffers;
    /**
     * Holds tick, the flag word behind isFastMode and hasFlag; Player tests bits 0x80, 2048, 8192
     * and 32768 of it.
     */
    public FallSpeed padState;
    public Timer nextBuffer;
    public CellGrid cellGrid;
    public AiPlayer opponentState;
    public GarbageSender gameUi;
    public PlayStatus status;

    public int playerIndex;
    public boolean isCpu;
    public int ticks;
    public boolean paused;

    public boolean gameOver;
    public int combo;
    public int chainStep;
    public int lineClearCount;
    public int hardDropCount;
    public int level;
    public int rank;
    public int stageLevel;
    public int stageStep;
    public int garbageCount;

    public int dropCounter;
    public int nextPieceIndex;
    public int leftBuffer;
    public int comboTimer;
    public int spawnTimer;
    public int disabledMask;

    public int rankBonus;

    public PlayerState(int playerIndex) {
        this.playerIndex = playerIndex;
        input = new PadInput(this);
        garbage = new PuyoBoard(this);
        renderer = new Renderer(this);
        player = new Player(this);
        scoreBoard = new ScoreState(this);
        attackQueue = new Attack(this);
        sprites = new GarbageSender2[2];
        for (int idx = 0; idx < 2; idx++) sprites[idx] = new GarbageSender2(this);
        leftBuffers = new FieldCounters();
        rightBuffers = new FieldCounters();
        padState = new FallSpeed(this);
        nextBuffer = new Timer();
        cellGrid = new CellGrid();
        opponentState = new AiPlayer(this);
        gameUi = new GarbageSender(this);
        status = new PlayStatus();
        ticks = 0;

    }

    /**
     * Starts sprites[index], so index must be 0 or 1. Size is 20 when compact, otherwise 8 when
     * mirrored and 16 when not. Compact shows the player sprite instead of drawing a slot at (x,
     * y).
     */
    public final void drawBlock(int x, int y, int index, boolean mirrored, int offsetX, int offsetY, boolean compact) {
        int size;

        if (compact) {
            size = 20;
        } else {
            size = mirrored ? 8 : 16;
        }

        sprites[index].start(index, mirrored, offsetX, offsetY, size);

        if (compact) {
            Globals.renderer.showPlayerSprite(playerIndex);
        } else {
            Globals.renderer.drawSlot(playerIndex, x, y, index, size);
        }

    }

    /**
     * Same test as hasFlag(0x80).
     */
    public final boolean isFastMode() {
        return ((padState.tick & 0x80) != 0);
    }

    public final boolean hasFlag(int flag) {
        return ((padState.tick & flag) != 0);
    }

    /**
     * Clears the given bits of disabledMask; with several bits, hasDisabled stays true while any
     * one of them remains set.
     */
    public final void clearFlags(int flags) {
        disabledMask &= ~flags;
    }

    public final boolean anyRunning() {
        for (int idx = 0; idx < 2; idx++) {
            if (sprites[idx].isActive()) return true;
        }
        return false;
    }

    public final boolean hasDisabled(int flags) {
        return ((disabledMask & flags) != 0);
    }
}
